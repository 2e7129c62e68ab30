/*
 * Builds a settings screen from AppPreference values and wires each row to a destination activity,
 * a phone call or a version check. onCreate inflates the layout and runs initView, which loads the
 * seven VIP badge images, fills the account card and then installs the row listeners; onResume
 * repeats only the account-card fill. Most rows share one hand-written touch protocol that swaps
 * between pressed and resting backgrounds and acts on release. The ID and bound-number rows switch
 * between a static form and a pressable form, depending on whether a user id and an account are
 * stored. The update row shows a spinner while UpdateTask runs, then branches on the option string
 * passed to its callback.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.UpdateTask;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.ui.base.ExitHintActivity;
import cc.freecall.ipcall.ui.contact.RecommendActivity;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.Strings;
import net.ot24.et.utils.WebUtils;

import net.ot24.et.log.LogDebug;

public class SettingActivity extends ExitHintActivity {
	boolean newMsgAcount = true;
	/**
	 * Holds whatever UpdateTask.execute returned for the most recent version check started from
	 * this screen.
	 */
	UpdateTask mUpdateTask;
	/**
	 * Spinner shown while a version check runs; startUpdataTask creates a new one on each call,
	 * and each branch of the finish callback dismisses it.
	 */
	ProgressDialog mUpdateProgressDlg;
	// VIP
	ImageView mVipGroup[];
	final int SQT = 3;
	String mReason = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity); // 加载Layout对象
		// Must follow setContentView, since every findViewById inside initView resolves against
		// the inflated layout.
		initView();
	}

	private void initView() {
		// Must run before populateUserInfor, because checkVipView indexes into the mVipGroup array
		// created here; in the other order that array would still be null.
		initVipView();

		populateUserInfor();
		infoItemListener();
		setItemListener();
		otherItemListener();
	}

	// VIP
	void initVipView() {
		// Seven slots. gifId and drawableId below each list seven entries in matching order, so
		// slot i gets view gifId[i] and image drawableId[i].
		mVipGroup = new ImageView[7];
		int[] gifId = { R.id.level_vip1, R.id.level_vip2, R.id.level_vip3,
				R.id.level_vip1_failure, R.id.level_vip2_failure,
				R.id.level_vip3_failure, R.id.level_new };
		for (int i = 0; i < mVipGroup.length; i++) {
			mVipGroup[i] = (ImageView) findViewById(gifId[i]);
		}

		int[] drawableId = { R.drawable.level_vip1, R.drawable.level_vip2,
				R.drawable.level_vip3, R.drawable.level_vip1_failure,
				R.drawable.level_vip2_failure, R.drawable.level_vip3_failure,
				R.drawable.level_new, };
		// Sets the image of every badge in code; whether each badge is shown is decided separately
		// by checkVipView.
		for (int i = 0; i < mVipGroup.length; i++) {
			viewHandle(mVipGroup[i], drawableId[i]);
		}
	}

	void viewHandle(ImageView mVip, int id) {
		mVip.setImageResource(id);
	}

	/**
	 * Shows the one badge whose level code equals the stored VIP value and hides the other six.
	 * For example, a stored "12" matches index 1, so only the level_vip2 image stays visible. When
	 * no code matches, all seven are hidden. With an empty user id nothing is changed, so the
	 * badges keep whatever visibility they already had.
	 */
	private void checkVipView() {
		// VIP
		int paramId[] = { View.VISIBLE, View.GONE };
		String mLvId[] = { "11", "12", "13", "01", "02", "03", "00" };
		String mVip = AppPreference.getVip();
		String mUid = AppPreference.getUserId();

		if (Strings.notEmpty(mUid)) {
			for (int i = 0; i < mLvId.length; i++) {
				if (Strings.equals(mVip, mLvId[i])) {
					setViewVisible(mVipGroup[i], paramId[0]);
				} else {
					setViewVisible(mVipGroup[i], paramId[1]);
				}
			}
		}
	}

	void setViewVisible(ImageView mVip, int mParam) {
		mVip.setVisibility(mParam);
	}

	/**
	 * Refreshes the account card from AppPreference. It is called once from initView and again on
	 * every onResume, and each call reinstalls the listeners of the ID row and the bound-number
	 * row to match the current login state.
	 */
	public void populateUserInfor() {
		// VIP
		checkVipView();

		showUserID();

		showBindNum();

		showAndwerNum();
	}

	/**
	 * Shows the first non-empty value of the stored own number and the bound account, after the
	 * caller label. For example, an empty myNum and an account of "123456" give the label followed
	 * by "123456". When both are empty, the placeholder string is shown alone.
	 */
	void showAndwerNum() {
		TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_item);
		String myNum = AppPreference.getMyNum();
		String account = AppPreference.getAccount();
		if (Strings.notEmpty(myNum)) {
			callNumText.setText(getString(R.string.setting_mcaller) + myNum);
		} else if (Strings.notEmpty(account)) {
			callNumText.setText(getString(R.string.setting_mcaller) + account);
		} else {
			callNumText.setText(getString(R.string.setting_mcaller_empty));
		}
	}

	/**
	 * With a non-empty id, the row shows the id on the plain top background, drops any touch
	 * listener and gets a click that opens VipDeclareActivity. With an empty id, it shows the
	 * empty label on the extend-style background and gets the pressable handler from uidItemInit.
	 */
	void showUserID() {
		TextView accountID = (TextView) findViewById(R.id.setting_account_ID_item);
		LinearLayout accountLy = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		String id = AppPreference.getUserId();
		if (id.length() != 0) {
			accountID.setText(getString(R.string.setting_ID) + " " + id);
			setBackgroundResource(accountLy, R.drawable.support_card_top_bk);
			// Clearing matters because uidItemInit may have installed a listener on an earlier
			// pass. While a touch listener returns true, the view skips its own click handling, so
			// the click set by showVipInfo would never fire.
			accountLy.setOnTouchListener(null);
			showVipInfo();
		} else {
			accountID.setText(getString(R.string.setting_ID_empty) + " ");
			setBackgroundResource(accountLy,
					R.drawable.support_card_extend_top_src);
			uidItemInit();
		}
	}

	/**
	 * Same two-state pattern as showUserID, applied to the bound account. With an account the row
	 * is static text; without one it becomes pressable and leads to login.
	 */
	void showBindNum() {
		final TextView phoneNumber = (TextView) findViewById(R.id.setting_phone_number_item);
		final LinearLayout bindnumLy = (LinearLayout) findViewById(R.id.setting_phone_number_layout);
		String bindnum = AppPreference.getAccount();
		if (bindnum.length() != 0) {
			phoneNumber.setText(getString(R.string.setting_phone_number) + " "
					+ bindnum);
			setBackgroundResource(bindnumLy,
					R.drawable.support_card_middle_bk);
			bindnumLy.setOnTouchListener(null);
		} else {
			phoneNumber.setText(getString(R.string.setting_phone_number_empty));
			setBackgroundResource(bindnumLy,
					R.drawable.support_card_extend_middle_src);
			// Touch protocol shared by every pressable row here. DOWN shows the pressed background
			// with white text and returns true, so the row keeps receiving the rest of the
			// gesture. UP restores the resting look and acts. MOVE is consumed with no change. Any
			// other action, such as cancel, only restores the resting look. UP acts wherever the
			// finger lifts, since no bounds check is made.
			bindnumLy.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean ret = false;
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setBackgroundResource(bindnumLy,
								R.drawable.support_card_extend_middle_bk_click);
						phoneNumber.setTextColor(getResources().getColor(
								R.color.white));
						ret = true;
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						setBackgroundResource(bindnumLy,
								R.drawable.support_card_extend_middle_bk);
						phoneNumber.setTextColor(getResources().getColor(
								R.color.black));
						// Reads the id at release time rather than when the listener was built, so
						// a login made in the meantime is respected; with an id present, the
						// release does nothing further.
						String uid = AppPreference.getUserId();
						if (uid != null && uid.length() >= 1) {
						} else {
							startIntent(SettingActivity.this,
									LoginsActivity.class);
						}
						ret = true;
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
						ret = true;
					} else {
						setBackgroundResource(bindnumLy,
								R.drawable.support_card_extend_middle_bk);
						phoneNumber.setTextColor(getResources().getColor(
								R.color.black));
					}
					return ret;
				}
			});
		}
	}

	/**
	 * Uses a plain click listener instead of the touch protocol, so this row has no custom pressed
	 * look.
	 */
	void showVipInfo() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingActivity.this,VipDeclareActivity.class);
			}
		});
	}

	/**
	 * Pressable form of the ID row, installed only while no user id is stored. Release opens
	 * LoginsActivity unless an id has appeared since the listener was installed.
	 */
	void uidItemInit() {
		final LinearLayout mIdLy = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		final TextView mIdText = (TextView) findViewById(R.id.setting_account_ID_item);
		mIdLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mIdLy,
							R.drawable.support_card_extend_top_bk_click);
					mIdText.setTextColor(getResources().getColor(R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(mIdLy,
							R.drawable.support_card_extend_top_bk);
					mIdText.setTextColor(getResources()
							.getColor(R.color.black));
					ret = true;
					String uid = AppPreference.getUserId();
					if (uid != null && uid.length() >= 1) {
					} else {
						startIntent(SettingActivity.this, LoginsActivity.class);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(mIdLy,
							R.drawable.support_card_extend_top_bk);
					mIdText.setTextColor(getResources()
							.getColor(R.color.black));
				}
				return ret;
			}
		});
	}

	void infoItemListener() {
		balanceItemInit();
	}

	/**
	 * The balance row is pressable whatever the login state. On release, a non-empty user id opens
	 * BalanceActivity and anything else opens LoginsActivity.
	 */
	void balanceItemInit() {
		final LinearLayout balanceLy = (LinearLayout) findViewById(R.id.setting_total_amount_layout);
		final TextView balanceText = (TextView) findViewById(R.id.setting_total_amount_item);
		balanceLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(balanceLy,
							R.drawable.support_card_extend_foot_bk_click);
					balanceText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(balanceLy,
							R.drawable.support_card_extend_foot_bk);
					balanceText.setTextColor(getResources().getColor(
							R.color.black));
					String userId = AppPreference.getUserId();
					if (userId != null && userId.length() > 0) {
						startIntent(SettingActivity.this,
								BalanceActivity.class);
						ret = true;
					} else {
						startIntent(SettingActivity.this, LoginsActivity.class);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(balanceLy,
							R.drawable.support_card_extend_foot_bk);
					balanceText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Wires the rows of the settings card and the switch-account button. None of these depend on
	 * login state, so initView installs them once and onResume does not refresh them.
	 */
	void setItemListener() {
		answerNumItemInit();

		getPwdItemInit();
		modifyPwdItemInit();
		switchAccountItemInit();

		callSetItemInit();
		showNumberItemInit();
	}

	/**
	 * Release opens AnswerNumberActivity; the row's text is filled separately by showAndwerNum.
	 */
	void answerNumItemInit() {
		final LinearLayout callNumLy = (LinearLayout) findViewById(R.id.setting_local_phone_number_layout);
		final TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_item);
		callNumLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callNumLy,
							R.drawable.support_card_extend_top_bk_click);
					callNumText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callNumLy,
							R.drawable.support_card_extend_top_bk);
					callNumText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					startIntent(SettingActivity.this, AnswerNumberActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(callNumLy,
							R.drawable.support_card_extend_top_bk);
					callNumText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Release opens GetPwdActivity, with the middle-position pressed and resting backgrounds.
	 */
	void getPwdItemInit() {
		final LinearLayout getPwdLy = (LinearLayout) findViewById(R.id.setting_getback_password_layout);
		final TextView getPwdText = (TextView) findViewById(R.id.setting_getback_password_item);
		getPwdLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(getPwdLy,
							R.drawable.support_card_extend_middle_bk_click);
					getPwdText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(getPwdLy,
							R.drawable.support_card_extend_middle_bk);
					getPwdText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					startIntent(SettingActivity.this, GetPwdActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(getPwdLy,
							R.drawable.support_card_extend_middle_bk);
					getPwdText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Release opens ModifyPwdActivity, with the same press feedback as the row above.
	 */
	void modifyPwdItemInit() {
		final LinearLayout modifyPwdLy = (LinearLayout) findViewById(R.id.setting_modify_password_layout);
		final TextView modifyText = (TextView) findViewById(R.id.setting_modify_password_item);
		modifyPwdLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(modifyPwdLy,
							R.drawable.support_card_extend_middle_bk_click);
					modifyText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(modifyPwdLy,
							R.drawable.support_card_extend_middle_bk);
					modifyText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					startIntent(SettingActivity.this, ModifyPwdActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(modifyPwdLy,
							R.drawable.support_card_extend_middle_bk);
					modifyText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Plain click that opens LoginsActivity whether or not a user id is already stored.
	 */
	void switchAccountItemInit() {
		final Button btn = (Button) findViewById(R.id.setting_account_btn);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startIntent(SettingActivity.this, LoginsActivity.class);
			}
		});
	}

	/**
	 * Release opens AutoAnswerActivity.
	 */
	void callSetItemInit() {
		final LinearLayout callAutoLy = (LinearLayout) findViewById(R.id.setting_call_auto_layout);
		final TextView callAutoText = (TextView) findViewById(R.id.setting_call_auto_item);
		callAutoLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callAutoLy,
							R.drawable.support_card_extend_middle_bk_click);
					callAutoText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callAutoLy,
							R.drawable.support_card_extend_middle_bk);
					callAutoText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					startIntent(SettingActivity.this, AutoAnswerActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(callAutoLy,
							R.drawable.support_card_extend_middle_bk);
					callAutoText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Release opens ShowNumberActivity, using the foot-position backgrounds.
	 */
	void showNumberItemInit() {
		final LinearLayout showNumLy = (LinearLayout) findViewById(R.id.setting_call_out_show_number_layout);
		final TextView showNumText = (TextView) findViewById(R.id.setting_call_out_show_number_item);
		showNumLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(showNumLy,
							R.drawable.support_card_extend_foot_bk_click);
					showNumText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(showNumLy,
							R.drawable.support_card_extend_foot_bk);
					showNumText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					startIntent(SettingActivity.this, ShowNumberActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(showNumLy,
							R.drawable.support_card_extend_foot_bk);
					showNumText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	// 其他
	void otherItemListener() {
		// Wires the bottom card: service call, recommend, help, update check and about.
		callItemInit();

		putFriend();

		helpInfoInit();

		updateItemInit();

		aboutItemInit();
	}

	void putFriend() {
		final LinearLayout friendLay = (LinearLayout) findViewById(R.id.setting_recommend_friend_layout);
		final TextView friendText = (TextView) findViewById(R.id.setting_recommend_friend_item);
		friendLay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(friendLay,
							R.drawable.support_card_extend_top_bk_click);
					friendText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(friendLay,
							R.drawable.support_card_extend_top_bk);
					friendText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					startIntent(SettingActivity.this, RecommendActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(friendLay,
							R.drawable.support_card_extend_top_bk);
					friendText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Release places a direct call to the stored service number, but only when that number has at
	 * least 8 characters. A null value, an empty value or a 7-character value makes the tap do
	 * nothing beyond resetting the look.
	 */
	void callItemInit() {
		final LinearLayout serviceLy = (LinearLayout) findViewById(R.id.setting_service_layout);
		final TextView serviceText = (TextView) findViewById(R.id.setting_service_item);
		serviceLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(serviceLy,
							R.drawable.support_card_extend_middle_bk_click);
					serviceText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(serviceLy,
							R.drawable.support_card_extend_middle_bk);
					serviceText.setTextColor(getResources().getColor(
							R.color.black));
					ret = true;
					String num = AppPreference.getServiceCallNum();
					// Starting the CALL intent can throw, for instance when no activity handles it
					// or the call permission is missing. Any exception is handed to
					// Exceptions.ignore, so the touch handler still returns normally.
					try {
						if (num != null && num.length() >= 8) {
							Intent phoneIntent = new Intent(
									"android.intent.action.CALL",
									Uri.parse("tel:" + num));
							startActivity(phoneIntent);
						}
					} catch (Exception e) {
						Exceptions.ignore(e);
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(serviceLy,
							R.drawable.support_card_extend_middle_bk);
					serviceText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Release opens HelpSimpleActivity when the device model equals "C8500" and HelpActivity for
	 * every other model.
	 */
	void helpInfoInit() {
		final LinearLayout mHelpLy = (LinearLayout) findViewById(R.id.setting_help_info_layout);
		final TextView mHelpText = (TextView) findViewById(R.id.setting_help_info_item);
		mHelpLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mHelpLy,
							R.drawable.support_card_extend_middle_bk_click);
					mHelpText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Calls the view's own setBackgroundResource directly, which has the same
					// effect as the class helper used elsewhere.
					mHelpLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
					mHelpText.setTextColor(getResources().getColor(
							R.color.black));
					// The C8500 model gets the simplified help screen
					String mPhoneModel = getPhoneModel();
					if (Strings.equals("C8500", mPhoneModel)) {
						Intent helpDclare = new Intent(SettingActivity.this,
								HelpSimpleActivity.class);
						startActivity(helpDclare);
					} else {
						Intent helpDclare = new Intent(SettingActivity.this,
								HelpActivity.class);
						startActivity(helpDclare);
					}

					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(mHelpLy,
							R.drawable.support_card_extend_middle_bk);
					mHelpText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Opens the full help screen through startIntent, without the model check done in
	 * helpInfoInit.
	 */
	private void handleHelpOptionItemSelected() {
		startIntent(SettingActivity.this, HelpActivity.class);
	}

	/**
	 * Returns Build.MODEL unchanged; helpInfoInit compares this value against the model string.
	 */
	public static final String getPhoneModel() {
		return Build.MODEL;
	}

	// 更新升级 start
	void updateItemInit() {
		// Release starts a version check through startUpdataTask; the press feedback follows the
		// shared protocol.
		final LinearLayout mUpdateLy = (LinearLayout) findViewById(R.id.setting_check_update_layout);
		final TextView mUpdateText = (TextView) findViewById(R.id.setting_check_update_item);
		mUpdateLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mUpdateLy,
							R.drawable.support_card_extend_middle_bk_click);
					mUpdateText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mUpdateLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
					mUpdateText.setTextColor(getResources().getColor(
							R.color.black));
					startUpdataTask();
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(mUpdateLy,
							R.drawable.support_card_extend_middle_bk);
					mUpdateText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	protected void handleForceUpdate(String reason) {
	}

	/**
	 * Opens url through WebUtils only when LogDebug.checkSDCard passes. Otherwise it shows a
	 * dialog saying storage is not ready, whose confirm does nothing. Because the caller clears
	 * the stored URL right after this call, a failed check leaves nothing to retry except a new
	 * version check.
	 */
	protected void download(final String url) {
		if (!LogDebug.checkSDCard()) {
			new BaseDialog.Builder(this)
					.setTitle(
							this.getResources().getString(R.string.land_tip))
					.setMessage(
							this.getResources().getString(
									R.string.sdcard_not_ready))
					.setYesListener(new BaseDialog.YesListener() {
						public void doYes() {
						}
					}).setNoCancel(true).show();
		} else {
			WebUtils.open(SettingActivity.this, url);
		}

	}

	private void cancelUpdateTask() {
	}

	/**
	 * Shows a cancelable spinner, then starts UpdateTask with a listener that dismisses the
	 * spinner in every outcome. Option "force" hands the reason to
	 * UpdateVersion.handleForceUpdate. Option "update" shows a prompt built from the stored
	 * new-version message and URL. Any other value shows a long toast saying the current version
	 * is already the newest.
	 */
	protected void startUpdataTask() {
		mUpdateProgressDlg = new ProgressDialog(this);
		mUpdateProgressDlg
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mUpdateProgressDlg
				.setMessage(getString(R.string.fetching_version));
		// Cancelling the spinner runs cancelUpdateTask through the listener set below.
		mUpdateProgressDlg.setCancelable(true);
		mUpdateProgressDlg
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					/**
					 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
					 */
					public void onCancel(DialogInterface dialog) {
						cancelUpdateTask();
					}
				});
		mUpdateProgressDlg.show();
		mUpdateTask = new UpdateTask(this)
				.execute(new UpdateTask.UpdateTaskListener() {
					/**
					 * @see cc.freecall.ipcall.logic.task.UpdateTask.UpdateTaskListener#onUpdateFinish(java.lang.String,
					 *      java.lang.String)
					 */
					public void onUpdateFinish(String option, String reason) {
						// option is used as the receiver of equals, so the callback needs a
						// non-null value here.
						if (option.equals("force")) {
							mUpdateProgressDlg.dismiss();
							new UpdateVersion(SettingActivity.this)
									.handleForceUpdate(reason);
						} else if (option.equals("update")) {
							mUpdateProgressDlg.dismiss();

							new AlertDialog.Builder(SettingActivity.this)
									.setTitle(
											getString(R.string.new_version_hint))
									.setMessage(
											AppPreference.getNewVersionMsg())
									.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The URL is read before the two put calls below
													// empty both stored values, so the message and link
													// do not outlive this prompt.
													String url = AppPreference
															.getNewVersionUrl();
													download(url);
													AppPreference
															.putNewVersionMsg("");
													AppPreference
															.putNewVersionUrl("");
												}
											})
									.setNegativeButton(
											getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Declining clears the same two values, so both
													// buttons leave the preferences in the same state.
													AppPreference
															.putNewVersionMsg("");
													AppPreference
															.putNewVersionUrl("");
												}
											})
									.setOnKeyListener(
											new DialogInterface.OnKeyListener() {
												@Override
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {

													// Consumes the first back press and every search
													// press, so neither key closes the prompt. A back
													// event with a nonzero repeat count returns false
													// and falls through to default handling.
													if (keyCode == KeyEvent.KEYCODE_BACK
															&& event.getRepeatCount() == 0) {
														return true;
													}
													if (keyCode == KeyEvent.KEYCODE_SEARCH) {
														return true;
													}
													return false;
												}
											}).show();
						} else {
							mUpdateProgressDlg.dismiss();
							Toast.makeText(SettingActivity.this,
									"当前版本已经是最新版本", Toast.LENGTH_LONG).show();
						}
					}
				});
	}
	// 更新升级 end

	void aboutItemInit() {
		// Release opens AboutUsActivity with startActivity directly, which matches what
		// startIntent does.
		final LinearLayout mAboutLy = (LinearLayout) findViewById(R.id.setting_about_us_layout);
		final TextView mAboutText = (TextView) findViewById(R.id.setting_about_us_item);
		mAboutLy.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mAboutLy,
							R.drawable.support_card_extend_foot_bk_click);
					mAboutText.setTextColor(getResources().getColor(
							R.color.white));
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAboutLy.setBackgroundResource(R.drawable.support_card_extend_foot_bk);
					mAboutText.setTextColor(getResources().getColor(
							R.color.black));
					Intent intent = new Intent(SettingActivity.this,
							AboutUsActivity.class);
					startActivity(intent);
					ret = true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					ret = true;
				} else {
					setBackgroundResource(mAboutLy,
							R.drawable.support_card_extend_foot_bk);
					mAboutText.setTextColor(getResources().getColor(
							R.color.black));
				}
				return ret;
			}
		});
	}

	/**
	 * Opens the same about screen through startIntent.
	 */
	private void handleAboutOptionItemSelected() {
		startIntent(SettingActivity.this, AboutUsActivity.class);
	}



	/**
	 * Thin wrapper over View.setBackgroundResource that most listeners use to switch pressed and
	 * resting states.
	 */
	void setBackgroundResource(View v, int id) {
		v.setBackgroundResource(id);
	}

	/**
	 * Starts toClass from fromCtx with a plain explicit intent that carries no extras or flags.
	 */
	void startIntent(Context fromCtx, Class<?> toClass) {
		Intent intent = new Intent(fromCtx, toClass);
		startActivity(intent);
	}

	/**
	 * Rebuilds the account card each time the screen returns to the foreground, so changes made
	 * elsewhere to the stored user id, account, own number or VIP level show on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		this.populateUserInfor();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
