/*
 * Screen for entering a prepaid charge card's serial number and password, and for switching
 * between card types through a drop-down popup. onCreate wires everything in a fixed order: the
 * spinner popup must exist before the title, tip and item listeners use it. Tapping OK reads both
 * fields into serialNum and password, then starts a ChargeTask with them. The Alipay and "more"
 * items leave this screen for other activities. A broadcast receiver registered in onCreate and
 * unregistered in onDestroy lets other screens reset the selected item or jump to Alipay.
 */
package cc.freecall.ipcall.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.alixpay.MobileSecurePayHelper;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.provider.ChargeTask;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;
import cc.freecall.ipcall.util.WebUtils;

public class ChargeEntryActivity extends StatisticsActivity {
	/**
	 * Milliseconds for which a repeated empty-field toast is suppressed after one is shown.
	 */
	final int CLICKDELAY = 5000;
	/**
	 * Cleared when a toast is shown and set again by a delayed runnable on handler, so a burst of
	 * taps yields one toast.
	 */
	boolean isToastShow = true;
	private ChargeTask mChargeTask = null;
	/**
	 * Filled by checkIsValidInfo and read by startChargeTask, so validation must run before a task
	 * starts.
	 */
	String serialNum = "";
	String password = "";
	BroadcastReceiver receiver = null;
	TextView mSpinner = null;
	LinearLayout mSpinners;
	/**
	 * Tip text of the selected card type, kept in step with tipView by setTitleTip.
	 */
	String typeTip = "";
	private PopupWindow mPopWindow;
	View contentView;
	Handler handler = new Handler();
	TextView titleView;
	TextView tipView;
	TextView tipView2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_entry_activity);
		register();
		// initSetupSpinner must run before parseInput and setupItemListener, because setTitleTip
		// writes to mSpinner and the item listeners are looked up in contentView.
		initView();
		initSetupSpinner();
		parseInput();
		setupItemListener();
		setupChargeBtn();
		editItemListener();

	}

	/**
	 * @description set up the back button
	 */
	private void initView() {
		Button mBack = (Button) findViewById(R.id.charge_entry_back);
		mBack.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void editItemListener() {
		fetchSerialNum();
		fetchPwdNum();
	}

	private String fetchSerialNum() {
		EditText edit = (EditText) findViewById(R.id.charge_serial_number_editview);
		return edit.getText().toString();
	}

	private String fetchPwdNum() {
		EditText edit = (EditText) findViewById(R.id.charge_password_editview);
		return edit.getText().toString();
	}

	void register() {
		IntentFilter filter = new IntentFilter("recovery.prior.spinner.item");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle bundle = intent.getExtras();
				// Zero puts the spinner back to the mobile-card label; any other value opens the
				// Alipay screen and closes this one.
				int id = bundle.getInt("alipaykey");
				if (id == 0) {
					mSpinner.setText(getString(R.string.charge_mobile_card));
				} else {
					Intent alipay = new Intent(ChargeEntryActivity.this, AlipyActivity.class);
					startActivity(alipay);
					finish();
				}
			}
		};
		registerReceiver(receiver, filter);
	}

	/**
	 * @description initialize the spinner & popupwindow view
	 */
	void initSetupSpinner() {
		int width = LayoutParams.FILL_PARENT, height = LayoutParams.WRAP_CONTENT;
		contentView = getLayoutInflater().inflate(R.layout.spinner_list_layout, null, true);
		// The popup is focusable; a background drawable is set because PopupWindow needs one to
		// dismiss on outside touches or the back key.
		mPopWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopWindow.setWidth(width);
		mPopWindow.setHeight(height);
		mSpinner = (TextView) findViewById(R.id.charge_spinner);
		mSpinners = (LinearLayout) findViewById(R.id.charge_spinner_layout);
		final ImageView mSpinnersImage = (ImageView) findViewById(R.id.charge_spinner_image);
		mSpinners.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN shows the pressed look; UP restores it and toggles the popup; MOVE is
				// consumed so the press is not dropped; any other action, such as CANCEL, restores
				// the look and returns false.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mSpinners.setBackgroundResource(R.drawable.support_card_bk_press);
					mSpinnersImage.setBackgroundResource(R.drawable.spinner_triangle_click);
					mSpinner.setTextColor(getResources().getColor(R.color.white));
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mSpinners.setBackgroundResource(R.drawable.support_card_bk);
					mSpinnersImage.setBackgroundResource(R.drawable.spinner_triangle);
					mSpinner.setTextColor(getResources().getColor(R.color.black));
					if (mPopWindow.isShowing()) {
						mPopWindow.dismiss();
					} else {
						mPopWindow.showAsDropDown(mSpinner);
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				} else {
					mSpinners.setBackgroundResource(R.drawable.support_card_bk);
					mSpinnersImage.setBackgroundResource(R.drawable.spinner_triangle);
					mSpinner.setTextColor(getResources().getColor(R.color.black));
				}
				return false;
			}
		});
	}

	void parseInput() {
		Intent intent = getIntent();
		// A missing extra gives null, which is passed to setTitleTip as is.
		String titleStr = intent.getStringExtra("charge_title");
		String tipStr = intent.getStringExtra("charge_infor");
		setTitleTip(titleStr, tipStr);
	}

	/**
	 * @description setup the prompt text to different spinner item
	 */
	void setTitleTip(String title, String tip) {
		// Title and tip views are looked up again on each call; the spinner label is set to the
		// same title so it shows the current card type.
		titleView = (TextView) findViewById(R.id.charge_title);
		titleView.setText(title);
		tipView = (TextView) findViewById(R.id.charge_tip_text);
		tipView.setText(tip);
		typeTip = tip;
		mSpinner.setText(title);
	}

	void setupItemListener() {
		int[] ids = new int[] { R.id.spinner_mobile, R.id.spinner_union, R.id.spinner_telecom, R.id.spinner_sqt, R.id.spinner_alipay,
				R.id.spinner_more };
		// Each id is captured as final so its listener passes the item's own id to
		// handleSpinnerItemTouch.
		for (final int id : ids) {
			contentView.findViewById(id).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					handleSpinnerItemTouch(id);
				}
			});
		}
	}

	void handleSpinnerItemTouch(int id) {
		// Both stay -1 for the Alipay and "more" items, which return early, and for any id the
		// switch does not list, which then changes nothing.
		int titleId = -1;
		int tipResId = -1;
		switch (id) {
		case R.id.spinner_mobile:
			titleId = R.string.charge_mobile_card;
			tipResId = R.string.charge_mobile_info;
			break;
		case R.id.spinner_union:
			titleId = R.string.charge_union_card;
			tipResId = R.string.charge_union_info;
			break;
		case R.id.spinner_telecom:
			titleId = R.string.charge_telecom_card;
			tipResId = R.string.charge_telecom_info;
			break;
		case R.id.spinner_sqt:
			titleId = R.string.charge_ch_card;
			tipResId = R.string.charge_sqt_info;
			break;
		case R.id.spinner_alipay:
			mPopWindow.dismiss();
			detectalipayService();
			return;
		case R.id.spinner_more:
			mPopWindow.dismiss();
			// moreCharge opens an external page, and finish runs even when opening fails because
			// that method swallows the exception.
			moreCharge();
			finish();
			return;
		}
		if (tipResId != -1) {
			mPopWindow.dismiss();
			setTitleTip(getString(titleId), getString(tipResId));
		}
	}

	void detectalipayService() {
		final MobileSecurePayHelper secureHelper = new MobileSecurePayHelper(this);
		// The Alipay screen opens only when the helper reports success; otherwise the user stays
		// here with the popup already dismissed.
		if (secureHelper.detectMobile_sp()) {
			Intent intent = new Intent(ChargeEntryActivity.this, AlipyActivity.class);
			startActivity(intent);
			finish();
		}
		return;
	}

	void moreCharge() {
		StringBuilder urlBuilder = new StringBuilder();
		// The query carries the stored user id and password from AppPreference.
		urlBuilder.append("http://pay.example/czwap/r.aspx?").append("userid=").append(AppPreference.getUserId());
		urlBuilder.append("&pwd=").append(AppPreference.getPassword());
		String url = urlBuilder.toString();

		try {
			WebUtils.open(this, url);
		} catch (Exception e) {
			// Any failure opening the page is ignored, so the user gets no error message.
			Exceptions.ignore(e);
		}
	}

	void setupChargeBtn() {
		Button button = (Button) findViewById(R.id.charge_ok_button);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkIsValidInfo returns true when a field is empty, so the task starts only
				// when both fields have text.
				if (!checkIsValidInfo()) {
					startChargeTask();
				}
				return;
			}
		});
	}

	boolean checkIsValidInfo() {
		EditText serial = (EditText) findViewById(R.id.charge_serial_number_editview);
		serialNum = serial.getText().toString();
		// The serial check is stored before the password check runs, so both fields are always
		// read into serialNum and password and both get checked; the short-circuit || cannot skip
		// the second check.
		final boolean flagSerial = popUpCaution(serialNum.length(), R.string.charge_serial_pwd_error);
		EditText pwd = (EditText) findViewById(R.id.charge_password_editview);
		password = pwd.getText().toString();
		// Example: both fields empty, the serial check shows the toast and clears isToastShow, the
		// password check finds it cleared and shows none, and true is returned.
		return popUpCaution(password.length(), R.string.charge_serial_pwd_error) || flagSerial;
	}

	boolean popUpCaution(int len, int resId) {
		boolean err = false;
		// Length 0 is the only error; whitespace-only text passes.
		if (len < 1) {
			err = true;
			if (isToastShow) {
				isToastShow = false;
				Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
				// Re-enables the toast after CLICKDELAY; the error flag is returned whatever the
				// toast state.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isToastShow = true;
					}
				}, CLICKDELAY);
			}
		}
		return err;
	}

	void startChargeTask() {
		// Any running task is cancelled first, so two charges never run at once from this screen.
		cancelChargeTask();
		writeType();
		mChargeTask = new ChargeTask(this).execute(serialNum, password, new ChargeTask.ChargeTaskListener() {
			@Override
			public void onInputMyNum() {

			}

			@Override
			public void onCancelCharge() {
				cancelChargeTask();
			}

			@Override
			public void onChargeFinish(String result, String reason) {
				// Only the "unexist" result gets handling here, a dialog titled with the reason
				// that offers registration; the other results do nothing in this listener.
				if (result.equals("unexist")) {
					new BaseDialog.Builder(ChargeEntryActivity.this).setTitle(reason).setMessage(getString(R.string.whether_register))
							.setYesListener(getString(R.string.regist), new BaseDialog.YesListener() {
								@Override
								public void doYes() {
									Intent intent = new Intent(ChargeEntryActivity.this, RegisterManuActivity.class);
									startActivity(intent);
									finish();
								}
							}).setNoCancel(true).show();
				}
			}
		});
	}

	/**
	 * @description compare the current tip with the known card types; the result is not stored
	 */
	private void writeType() {
		if (Strings.notEmpty(typeTip)) {
			String mobileTip = getString(R.string.charge_mobile_info);
			String unionTip = getString(R.string.charge_union_info);
			String telecomTip = getString(R.string.charge_telecom_info);
			String chCardTitle = getString(R.string.charge_ch_card);
			if (!Strings.equals(mobileTip, typeTip) && !Strings.equals(unionTip, typeTip) && !Strings.equals(telecomTip, typeTip)) {
				Strings.equals(chCardTitle, typeTip);
			}
		}
	}

	/**
	 * show the charge result
	 */
	void chargeResultTip(int title, int content) {

		// Skips the dialog once the activity is finishing, when showing a window would fail.
		if (!isFinishing()) {
			new BaseDialog.Builder(this).setTitle(getResources().getString(title)).setMessage(getResources().getString(content))
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {

						}
					}).setNoCancel(true).show();
		}
	}

	void cancelTask() {

	}

	private void cancelChargeTask() {
		// Only a RUNNING task is cancelled and cleared; a task in any other state keeps its
		// reference until startChargeTask replaces it.
		if (mChargeTask != null && mChargeTask.getStatus() == UserTask.Status.RUNNING) {
			mChargeTask.cancel(true);
			mChargeTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches registerReceiver in register, so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
