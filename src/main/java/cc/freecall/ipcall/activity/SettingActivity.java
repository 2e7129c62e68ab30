/*
 * Runs the settings screen: it inflates setting_activity, then initView loads the seven level
 * badge images, fills the account rows from AppPreference and attaches a touch or click handler to
 * every row. Most rows turn white-on-highlight on ACTION_DOWN and start another activity on
 * ACTION_UP, and the account, bound-number and balance rows send the user to LoginsActivity when
 * no user id is stored. The check-update row runs an UpdateTask behind a cancelable spinner and
 * routes its result to a forced update, an optional download dialog or a toast. onResume calls
 * populateUserInfor again, so the badge and account rows follow login changes made on other
 * screens.
 */
package cc.freecall.ipcall.activity;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.provider.UpdateTask;
import cc.freecall.ipcall.provider.UpdateVersion;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.FileUtils;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.WebUtils;

import com.umeng.analytics.MobclickAgent;

public class SettingActivity extends ExitHintActivity {

	/**
	 * Seven level badge views, in the same index order as the id and drawable tables in
	 * initVipView and the level-code table in checkVipView; filled in initVipView before any
	 * visibility change.
	 */
	ImageView[] mVipGroup;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		initView();
	}

	/**
	 * initVipView must run before populateUserInfor, because checkVipView indexes mVipGroup and
	 * would fail on a null array otherwise. The row listeners are installed only here, while the
	 * account text is refreshed again in onResume.
	 */
	private void initView() {
		initVipView();
		populateUserInfor();
		infoItemListener();
		setItemListener();
		otherItemListener();
	}

	boolean newMsgAcount = true;

	void initVipView() {
		mVipGroup = new ImageView[7];
		// This id table and the drawable table below are parallel: entry i of each pairs with
		// mVipGroup[i], so both tables must keep the same order and length of seven.
		int[] gifId = new int[] { R.id.level_vip1, R.id.level_vip2,
				R.id.level_vip3, R.id.level_vip1_failure,
				R.id.level_vip2_failure, R.id.level_vip3_failure,
				R.id.level_new };

		int i = 0;
		while (i < mVipGroup.length) {
			mVipGroup[i] = (ImageView) findViewById(gifId[i]);
			i++;
		}
		int[] drawableId = new int[] { R.drawable.level_vip1,
				R.drawable.level_vip2, R.drawable.level_vip3,
				R.drawable.level_vip1_failure, R.drawable.level_vip2_failure,
				R.drawable.level_vip3_failure, R.drawable.level_new };

		for (i = 0; i < mVipGroup.length; i++) {
			viewHandle(mVipGroup[i], drawableId[i]);
		}
	}

	void viewHandle(ImageView mVip, int id) {
		mVip.setImageResource(id);
	}

	final int SQT = 3;

	String mReason = "";

	private void checkVipView() {
		// Index 0 is the shown state and index 1 the hidden state used in the loop below.
		int[] visibilities = new int[] { View.VISIBLE, View.GONE };
		// Level codes parallel to mVipGroup: "11" selects level_vip1, "01" selects
		// level_vip1_failure, "00" selects level_new.
		String[] mLvId = new String[] { "11", "12", "13", "01", "02", "03",
				"00" };

		String mVip = AppPreference.getVip();
		String mUid = AppPreference.getUserId();

		// With no stored user id nothing is changed, so the badges keep whatever visibility they
		// had from the layout or an earlier call.
		if (Strings.notEmpty(mUid)) {
			for (int i = 0; i < mLvId.length; i++) {
				// Shows only the badge whose code equals the stored level. For example, a stored
				// level of "12" matches index 1, so level_vip2 becomes visible and the other six
				// are set to GONE. A level matching no code hides all seven.
				if (Strings.equals(mVip, mLvId[i])) {
					setViewVisible(mVipGroup[i], visibilities[0]);
				} else {
					setViewVisible(mVipGroup[i], visibilities[1]);
				}
			}
		}
	}

	void setViewVisible(ImageView mVip, int mParam) {
		mVip.setVisibility(mParam);
	}

	/**
	 * Reads AppPreference on every call, which is why onResume can call it again to pick up a
	 * login or a changed number.
	 */
	public void populateUserInfor() {
		checkVipView();
		showUserID();
		showBindNum();
		showAndwerNum();
	}

	/**
	 * Chooses the number shown after the setting_mcaller label: the stored answer number first,
	 * then the account, then the setting_mcaller_empty text when both are empty.
	 */
	void showAndwerNum() {
		TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_item);
		String mClaller = AppPreference.getMyNum();
		String account = AppPreference.getAccount();
		if (Strings.notEmpty(mClaller)) {
			callNumText.setText(getString(R.string.setting_mcaller) + mClaller);

		} else if (Strings.notEmpty(account)) {
			callNumText.setText(getString(R.string.setting_mcaller) + account);
		} else
			callNumText.setText(getString(R.string.setting_mcaller_empty));
	}

	void showUserID() {
		TextView accountID = (TextView) findViewById(R.id.setting_account_ID_item);
		LinearLayout accountLy = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		String id = AppPreference.getUserId();
		// A stored id marks the user as logged in: the row shows the id, loses its login touch
		// handler and opens the VIP declaration on click.
		if (id.length() != 0) {
			accountID
					.setText(getString(R.string.setting_ID) + " " + id);

			setBackgroundResource(accountLy, R.drawable.support_card_top_bk);
			
			  // Clears the login handler that uidItemInit may have set on an earlier pass; while
			  // that handler returns true for DOWN and UP, the view's own click handling never
			  // runs, so the click listener from showVipInfo would never fire.
			  accountLy.setOnTouchListener(null); 
			  showVipInfo();
		}

		else {
			accountID
					.setText(getString(R.string.setting_ID_empty) + " ");
			setBackgroundResource(accountLy,
					R.drawable.support_card_extend_top_src);
			// With no id the row shows the empty-id text and becomes a touch target that opens the
			// login screen.
			uidItemInit();
		}
	}

	void showBindNum() {

		TextView phoneNumber = (TextView) findViewById(R.id.setting_phone_number_item);
		final LinearLayout bindnumLy = (LinearLayout) findViewById(R.id.setting_phone_number_layout);
		String bindnum = AppPreference.getAccount();
		// A non-empty account means a number is bound, so the row only displays it and takes no
		// touches.
		if (bindnum.length() != 0) {
			phoneNumber.setText(getString(R.string.setting_phone_number) + " "
					+ bindnum);
			setBackgroundResource(bindnumLy,
					R.drawable.support_card_middle_bk);
			bindnumLy.setOnTouchListener(null);
		}

		else {
			phoneNumber.setText(getString(R.string.setting_phone_number_empty));
			setBackgroundResource(bindnumLy,
					R.drawable.support_card_extend_middle_src);

			// Every row handler below uses the same pattern. It returns true on ACTION_DOWN so the
			// view keeps receiving the rest of the gesture, highlights on DOWN, and restores the
			// colors and acts on UP. MOVE is ignored and still returns true, so the action fires
			// on release even after the finger moves. Any other action, such as a cancel, restores
			// the normal look and returns false.
			bindnumLy.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						setBackgroundResource(bindnumLy,
								R.drawable.support_card_extend_middle_bk_click);
						phoneNumber.setTextColor(getResources().getColor(
								R.color.white));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						setBackgroundResource(bindnumLy,
								R.drawable.support_card_extend_middle_bk);
						phoneNumber.setTextColor(getResources().getColor(
								R.color.black));
						String uid = AppPreference.getUserId();
						// Starts LoginsActivity only if no user id is stored at release time.
						if (uid == null || uid.length() < 1) {
							startIntent(SettingActivity.this, LoginsActivity.class);
						}
					} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					} else {

						setBackgroundResource(bindnumLy,
								R.drawable.support_card_extend_middle_bk);
						phoneNumber.setTextColor(getResources().getColor(
								R.color.black));
						return false;
					}
					return true;
				}
			});
		}
	}

	/**
	 * Installs the click handler for a logged-in account row; it takes effect only once showUserID
	 * has removed the touch listener.
	 */
	void showVipInfo() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(SettingActivity.this, VipDeclareActivity.class);
			}
		});
	}

	/**
	 * Touch handler for the account row while no user id is stored; on release it opens
	 * LoginsActivity if the id is still empty.
	 */
	void uidItemInit() {
		final LinearLayout mIdLy = (LinearLayout) findViewById(R.id.setting_account_ID_layout);
		final TextView mIdText = (TextView) findViewById(R.id.setting_account_ID_item);
		mIdLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mIdLy,
							R.drawable.support_card_extend_top_bk_click);
					mIdText.setTextColor(getResources()
							.getColor(R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(mIdLy,
							R.drawable.support_card_extend_top_bk);
					mIdText.setTextColor(getResources()
							.getColor(R.color.black));
					String uid = AppPreference.getUserId();
					if (uid == null || uid.length() < 1) {
						startIntent(SettingActivity.this, LoginsActivity.class);
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(mIdLy,
							R.drawable.support_card_extend_top_bk);
					mIdText.setTextColor(getResources()
							.getColor(R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	void infoItemListener() {
		balanceItemInit();
	}

	/**
	 * The balance row opens BalanceActivity and logs analytics event "ch021" when a user id
	 * exists, and otherwise opens LoginsActivity.
	 */
	void balanceItemInit() {
		final LinearLayout balanceLy = (LinearLayout) findViewById(R.id.setting_total_amount_layout);
		final TextView balanceText = (TextView) findViewById(R.id.setting_total_amount_item);
		balanceLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(balanceLy,
							R.drawable.support_card_extend_foot_bk_click);
					balanceText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(balanceLy,
							R.drawable.support_card_extend_foot_bk);
					balanceText.setTextColor(getResources().getColor(
							R.color.black));
					String account = AppPreference.getUserId();
					if(account != null && account.length() > 0){
						startIntent(SettingActivity.this, BalanceActivity.class);
						MobclickAgent.onEvent(SettingActivity.this, "ch021");
					}else{
						startIntent(SettingActivity.this, LoginsActivity.class);
						// The logged-out release returns false instead of the usual true, after
						// the login screen has been started.
						return false;
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(balanceLy,
							R.drawable.support_card_extend_foot_bk);
					balanceText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * The handlers for the call-setting rows are attached once from initView; their targets do not
	 * depend on login state.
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
	 * The answer-number row opens AnswerNumberActivity on every release, with no login check.
	 */
	void answerNumItemInit() {
		final LinearLayout callNumLy = (LinearLayout) findViewById(R.id.setting_local_phone_number_layout);
		final TextView callNumText = (TextView) findViewById(R.id.setting_local_phone_number_item);
		callNumLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callNumLy,
							R.drawable.support_card_extend_top_bk_click);
					callNumText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callNumLy,
							R.drawable.support_card_extend_top_bk);
					callNumText.setTextColor(getResources().getColor(
							R.color.black));
					startIntent(SettingActivity.this, AnswerNumberActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(callNumLy,
							R.drawable.support_card_extend_top_bk);
					callNumText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Opens GetPwdActivity on release and logs analytics event "ch023".
	 */
	void getPwdItemInit() {
		final LinearLayout getPwdLy = (LinearLayout) findViewById(R.id.setting_getback_password_layout);
		final TextView getPwdText = (TextView) findViewById(R.id.setting_getback_password_item);
		getPwdLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(getPwdLy,
							R.drawable.support_card_extend_middle_bk_click);
					getPwdText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(getPwdLy,
							R.drawable.support_card_extend_middle_bk);
					getPwdText.setTextColor(getResources().getColor(
							R.color.black));
					startIntent(SettingActivity.this, GetPwdActivity.class);
					MobclickAgent.onEvent(SettingActivity.this, "ch023");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(getPwdLy,
							R.drawable.support_card_extend_middle_bk);
					getPwdText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Opens ModifyPwdActivity on release and logs analytics event "ch025".
	 */
	void modifyPwdItemInit() {

		final LinearLayout modifyPwdLy = (LinearLayout) findViewById(R.id.setting_modify_password_layout);
		final TextView modifyText = (TextView) findViewById(R.id.setting_modify_password_item);
		modifyPwdLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(modifyPwdLy,
							R.drawable.support_card_extend_middle_bk_click);
					modifyText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(modifyPwdLy,
							R.drawable.support_card_extend_middle_bk);
					modifyText.setTextColor(getResources().getColor(
							R.color.black));
					startIntent(SettingActivity.this, ModifyPwdActivity.class);
					MobclickAgent.onEvent(SettingActivity.this, "ch025");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else {
					setBackgroundResource(modifyPwdLy,
							R.drawable.support_card_extend_middle_bk);
					modifyText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * A plain click listener, not the touch pattern: the button opens LoginsActivity whether or
	 * not a user is logged in.
	 */
	void switchAccountItemInit() {
		Button btn = (Button) findViewById(R.id.setting_account_btn);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startIntent(SettingActivity.this, LoginsActivity.class);
			}
		});
	}

	/**
	 * Opens CallHandleActivity on release.
	 */
	void callSetItemInit() {

		final LinearLayout callAutoLy = (LinearLayout) findViewById(R.id.setting_call_auto_layout);
		final TextView callAutoText = (TextView) findViewById(R.id.setting_call_auto_item);
		callAutoLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(callAutoLy,
							R.drawable.support_card_extend_middle_bk_click);
					callAutoText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(callAutoLy,
							R.drawable.support_card_extend_middle_bk);
					callAutoText.setTextColor(getResources().getColor(
							R.color.black));
					startIntent(SettingActivity.this, CallHandleActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else {
					setBackgroundResource(callAutoLy,
							R.drawable.support_card_extend_middle_bk);
					callAutoText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Opens ShowNumberActivity on release.
	 */
	void showNumberItemInit() {
		final LinearLayout showNumLy = (LinearLayout) findViewById(R.id.setting_call_out_show_number_layout);
		final TextView showNumText = (TextView) findViewById(R.id.setting_call_out_show_number_item);
		showNumLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(showNumLy,
							R.drawable.support_card_extend_foot_bk_click);
					showNumText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(showNumLy,
							R.drawable.support_card_extend_foot_bk);

					showNumText.setTextColor(getResources().getColor(
							R.color.black));
					startIntent(SettingActivity.this, ShowNumberActivity.class);
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else {
					setBackgroundResource(showNumLy,
							R.drawable.support_card_extend_foot_bk);
					showNumText.setTextColor(getResources().getColor(
							R.color.black));

					return false;
				}
				return true;
			}
		});
	}

	void otherItemListener() {
		callItemInit();
		putFriend();
		helpInfoInit();
		updateItemInit();
		aboutItemInit();
	}

	/**
	 * Opens RecommendActivity on release and logs analytics event "ch029".
	 */
	void putFriend() {
		final LinearLayout friendLay = (LinearLayout) findViewById(R.id.setting_recommend_friend_layout);
		final TextView friendText = (TextView) findViewById(R.id.setting_recommend_friend_item);
		friendLay.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(friendLay,
							R.drawable.support_card_extend_top_bk_click);
					friendText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(friendLay,
							R.drawable.support_card_extend_top_bk);
					friendText.setTextColor(getResources().getColor(
							R.color.black));
					startIntent(SettingActivity.this, RecommendActivity.class);
					MobclickAgent.onEvent(SettingActivity.this, "ch029");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else {
					setBackgroundResource(friendLay,
							R.drawable.support_card_extend_top_bk);
					friendText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * The service row places a phone call to the number stored by AppPreference.getServiceCallNum.
	 */
	void callItemInit() {
		final LinearLayout serviceLy = (LinearLayout) findViewById(R.id.setting_service_layout);
		final TextView serviceText = (TextView) findViewById(R.id.setting_service_item);
		serviceLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(serviceLy,
							R.drawable.support_card_extend_middle_bk_click);
					serviceText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					setBackgroundResource(serviceLy,
							R.drawable.support_card_extend_middle_bk);
					serviceText.setTextColor(getResources().getColor(
							R.color.black));
					// The number is read at release time, so a value stored after the screen
					// opened is still used.
					String num = AppPreference.getServiceCallNum();

					try {
						// A number that is null or shorter than eight characters does nothing. For
						// example, "12345678" passes and "1234567" is skipped.
						if (num != null && num.length() >= 8) {
							// ACTION_CALL starts the call directly instead of opening the dialer.
							// Any exception from starting it goes to Exceptions.ignore, and in
							// that case the "ch032" event is not logged.
							Intent phoneIntent = new Intent(Intent.ACTION_CALL,
									Uri.parse("tel:" + num));
							startActivity(phoneIntent);
							MobclickAgent.onEvent(SettingActivity.this, "ch032");
						}
					} catch (Exception e) {
						Exceptions.ignore(e);
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				} else {
					setBackgroundResource(serviceLy,
							R.drawable.support_card_extend_middle_bk);
					serviceText.setTextColor(getResources().getColor(
							R.color.black));
					return false;

				}
				return true;
			}
		});
	}

	/**
	 * The help row picks the help screen by device model and logs analytics event "ch031" in both
	 * branches.
	 */
	void helpInfoInit() {
		final LinearLayout mHelpLy = (LinearLayout) findViewById(R.id.setting_help_info_layout);
		final TextView mHelpText = (TextView) findViewById(R.id.setting_help_info_item);
		mHelpLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mHelpLy,
							R.drawable.support_card_extend_middle_bk_click);
					mHelpText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Calls the View method directly; this has the same effect as the
					// setBackgroundResource helper used elsewhere.
					mHelpLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
					mHelpText.setTextColor(getResources().getColor(
							R.color.black));
					String mPhoneModel = getPhoneModel();
					// Only a device whose Build.MODEL equals "C8500" gets HelpSimpleActivity;
					// every other model gets HelpActivity.
					if(Strings.equals("C8500", mPhoneModel)){
						Intent helpDclare = new Intent(SettingActivity.this, HelpSimpleActivity.class);
						startActivity(helpDclare);
						MobclickAgent.onEvent(SettingActivity.this, "ch031");
					}else{
						Intent helpDclare = new Intent(SettingActivity.this, HelpActivity.class);
						startActivity(helpDclare);
						MobclickAgent.onEvent(SettingActivity.this, "ch031");
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(mHelpLy,
							R.drawable.support_card_extend_middle_bk);
					mHelpText.setTextColor(getResources().getColor(
							R.color.black));
					return false;

				}
				return true;
			}
		});
	}

	/**
	 * Opens HelpActivity through startIntent, without the model check that helpInfoInit applies.
	 */
	private void handleHelpOptionItemSelected() {
		startIntent(this, HelpActivity.class);
	}

	/**
	 * Returns Build.MODEL, the device model string that helpInfoInit compares against.
	 */
	public static final String getPhoneModel() {
		return Build.MODEL;
	}

	/**
	 * On release the update row starts the version check and logs analytics event "ch033".
	 */
	void updateItemInit() {
		final LinearLayout mUpdateLy = (LinearLayout) findViewById(R.id.setting_check_update_layout);
		final TextView mUpdateText = (TextView) findViewById(R.id.setting_check_update_item);
		mUpdateLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mUpdateLy,
							R.drawable.support_card_extend_middle_bk_click);
					mUpdateText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mUpdateLy.setBackgroundResource(R.drawable.support_card_extend_middle_bk);
					mUpdateText.setTextColor(getResources().getColor(
							R.color.black));
					startUpdataTask();
					MobclickAgent.onEvent(SettingActivity.this, "ch033");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(mUpdateLy,
							R.drawable.support_card_extend_middle_bk);
					mUpdateText.setTextColor(getResources().getColor(
							R.color.black));
					return false;

				}
				return true;
			}
		});

	}

	/**
	 * Spinner shown while the version check runs; each result branch dismisses it before showing
	 * the next dialog or toast.
	 */
	ProgressDialog mUpdateProgressDlg;

	/**
	 * Holds the task returned by execute for the check currently running; a new check replaces it.
	 */
	UpdateTask mUpdateTask;

	/**
	 * Shows the progress dialog first, then starts the check, so the spinner is already up when
	 * the listener reports back.
	 */
	protected void startUpdataTask() {
		mUpdateProgressDlg = new ProgressDialog(this);
		mUpdateProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mUpdateProgressDlg.setMessage(getString(R.string.fetching_version));
		// Back or touching outside the dialog cancels it, which calls cancelUpdateTask.
		mUpdateProgressDlg.setCancelable(true);
		mUpdateProgressDlg
				.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface d) {
						cancelUpdateTask();
					}
				});
		mUpdateProgressDlg.show();

		// The listener receives an option string and a reason. "force" hands the reason to
		// UpdateVersion.handleForceUpdate, "update" shows the new-version dialog, and any other
		// value means no update.
		mUpdateTask = new UpdateTask(this)
				.execute(new UpdateTask.UpdateTaskListener() {//异步操作
					@Override
					public void onUpdateFinish(String option, String reason) {
						if (option.equals("force")) {
							mUpdateProgressDlg.dismiss();
							new UpdateVersion(SettingActivity.this).handleForceUpdate(reason);
						} else if (option.equals("update")){
							// The dialog text comes from AppPreference.getNewVersionMsg, which is
							// read when the dialog is built.
							mUpdateProgressDlg.dismiss();
							new AlertDialog.Builder(SettingActivity.this)
									.setTitle(
											SettingActivity.this
													.getString(R.string.new_version_hint))
									.setMessage(AppPreference.getNewVersionMsg())
									.setPositiveButton(
											SettingActivity.this
													.getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// The URL is read before the stored message and URL
													// are cleared; reversing the order would pass an
													// empty URL to download.
													String url = AppPreference
															.getNewVersionUrl();
													SettingActivity.this
															.download(url);
													AppPreference
															.putNewVersionMsg("");
													AppPreference
															.putNewVersionUrl("");
												}
											})
									.setNegativeButton(
											SettingActivity.this
													.getString(R.string.cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Cancel also clears the stored message and URL, so
													// either answer uses up the stored offer.
													AppPreference
															.putNewVersionMsg("");
													AppPreference
															.putNewVersionUrl("");
												}
											})
									.setOnKeyListener(
											new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													// Consumes Back key events with a repeat count of
													// zero and every Search key event, so those keys
													// cannot close the dialog; the user has to pick OK
													// or Cancel.
													if ((keyCode == KeyEvent.KEYCODE_BACK && event
															.getRepeatCount() == 0)
															|| keyCode == KeyEvent.KEYCODE_SEARCH) {
														return true;
													}
													return false;
												}
											}).show();
						} else {
							// Reached for any option other than "force" or "update"; shows a long
							// toast saying the installed version is already the latest.
							mUpdateProgressDlg.dismiss();
							Toast.makeText(SettingActivity.this, "当前版本已经是最新版本", Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	protected void handleForceUpdate(String reason) {
	}

	/**
	 * Opens the download URL only when FileUtils reports the SD card ready. Otherwise it shows a
	 * notice dialog whose yes action does nothing beyond closing it.
	 */
	protected void download(final String url) {
		if (!FileUtils.isSDCardReady()) {
			new BaseDialog.Builder(this)
					.setTitle(
							this.getResources().getString(R.string.land_tip))
					.setMessage(
							this.getResources().getString(
									R.string.update_sdcard_not_ready))
					.setYesListener(new BaseDialog.YesListener() {
						public void doYes() {
						}
					}).setNoCancel(true).show();
		} else {
			// Passes the URL to WebUtils.open with this activity as the context.
			WebUtils.open(SettingActivity.this, url);
		}

	}

	private void cancelUpdateTask() {
	}

	/**
	 * Opens AboutUsActivity on release and logs analytics event "ch034".
	 */
	void aboutItemInit() {
		final LinearLayout mAboutLy = (LinearLayout) findViewById(R.id.setting_about_us_layout);
		final TextView mAboutText = (TextView) findViewById(R.id.setting_about_us_item);
		mAboutLy.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					setBackgroundResource(mAboutLy,
							R.drawable.support_card_extend_foot_bk_click);
					mAboutText.setTextColor(getResources().getColor(
							R.color.white));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mAboutLy.setBackgroundResource(R.drawable.support_card_extend_foot_bk);
					mAboutText.setTextColor(getResources().getColor(
							R.color.black));
					Intent intent = new Intent(SettingActivity.this,
							AboutUsActivity.class);
					startActivity(intent);
					MobclickAgent.onEvent(SettingActivity.this, "ch034");
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else {
					setBackgroundResource(mAboutLy,
							R.drawable.support_card_extend_foot_bk);
					mAboutText.setTextColor(getResources().getColor(
							R.color.black));
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * Opens AboutUsActivity through startIntent; it has the same target as the about row.
	 */
	private void handleAboutOptionItemSelected() {
		startIntent(this, AboutUsActivity.class);
	}

	/**
	 * Shared helper that sets a row's background drawable by resource id; the touch handlers use
	 * it to switch between the normal and _click drawables.
	 */
	void setBackgroundResource(View v, int id) {
		v.setBackgroundResource(id);
	}

	/**
	 * Builds an explicit intent from fromCtx to the given activity class and starts it through
	 * this activity.
	 */
	void startIntent(Context fromCtx, Class<?> toCtx) {
		Intent intent = new Intent(fromCtx, toCtx);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes the badge and account rows each time the screen returns to the foreground,
		// such as after LoginsActivity. On first launch this follows the same call already made
		// from initView.
		populateUserInfor();
		// Starts the Umeng analytics session for this screen; it is paired with
		// MobclickAgent.onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the Umeng analytics session opened in onResume.
		MobclickAgent.onPause(this);
	}

}
