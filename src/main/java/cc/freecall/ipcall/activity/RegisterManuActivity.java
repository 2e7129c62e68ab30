/*
 * Handles manual registration with a phone number and offers links to the login and main screens.
 * The number field starts from the ACCOUNT extra. The register button checks the number against
 * three patterns and, on a match, runs a RegisterTask behind a cancelable spinner. The task's
 * listener decides the next step: on "true" the number is saved to AppPreference, MainActivity
 * opens with number, id and password, a close broadcast is sent and this screen finishes; on
 * "update" a forced update is handled; otherwise the reason is shown.
 */
package cc.freecall.ipcall.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.provider.RegisterTask;
import cc.freecall.ipcall.provider.UpdateVersion;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.ToastUtils;
import cc.freecall.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterManuActivity extends StatisticsActivity {

	ProgressDialog mProcess = null;
	boolean keeping = true;
	String mNumber = "";
	String msg = "";
	private RegisterTask mRegisterTask;
	private ProgressDialog mRegister;
	EditText accountInput;
	private BroadcastReceiver mReceiver;

	String mAccount;

	public final static String ACCOUNT = "ACCOUNT";

	 

	/**
	 * getSerializableExtra returns null when the intent has no ACCOUNT extra, and initInput then
	 * decides whether to show mNumber.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		setContentView(R.layout.register_manu_activity);

		if (Strings.notEmpty(ACCOUNT)) {
			mNumber = (String) getIntent().getSerializableExtra(ACCOUNT);
		}

		initViews();
	}

	/**
	 * initInput runs first because the later click handlers read accountInput.
	 */
	void initViews() {
		initInput();
		startRegManu();
		initLoginButton();
		initMainBtn();
	}

	private void initInput() {
		accountInput = (EditText) findViewById(R.id.register_num_edit);

		if (Strings.notEmpty(mNumber)) {
			accountInput.setText(mNumber);
		}
	}

	private void startRegManu() {
		initRegisterManu();
	}

	void gotoMainActivity() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	// 手动注册
	private void initRegisterManu() {
		Button register = (Button) findViewById(R.id.register_register_btn);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The number is read from the field at click time, so any edits made after the
				// screen opened are used.
				TextView name = (TextView) findViewById(R.id.register_num_edit);

				mNumber = name.getText().toString();

				checkNum(mNumber);
			}
		});

		// Opens LoginsActivity and closes this screen, recording the same analytics event as the
		// already_account button.
		Button login = (Button) findViewById(R.id.reg_login_btn);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mAccount = accountInput.getText().toString();

				Intent i = new Intent(RegisterManuActivity.this,
						LoginsActivity.class);
				startActivity(i);

				finish();

				MobclickAgent.onEvent(RegisterManuActivity.this, "ch004");

			}
		});
	}

	protected void checkNum(String number) {
		boolean check = check(number);
		if (!check)
			ToastUtils.showShort(this, R.string.number_format_err);
		else
			register(number);
	}

	/**
	 * Accepts only ISO digits with a length of 6 to 12, so "123456" passes and "12345" fails.
	 */
	private boolean validateLoginPwd(String pwd) {
		return Strings.isISODigits(pwd) && pwd.length() >= 6
				&& pwd.length() <= 12;
	}

	private void register(final String number) {
		startRegisterManuTask(number);
		MobclickAgent.onEvent(this, "ch003");
	}

	/**
	 * The spinner is shown before the task starts, and cancelling the spinner cancels the task if
	 * it is still running.
	 */
	private void startRegisterManuTask(final String number) {
		mRegister = new ProgressDialog(this);
		mRegister.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mRegister.setMessage(getString(R.string.register_progress));
		mRegister.setCancelable(true);
		mRegister.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRegisterTask();
			}
		});
		mRegister.show();
		mRegisterTask = (RegisterTask) new RegisterTask(this).execute(number,
				new RegisterTask.RegisterTaskListener() {
					@Override
					public void onRegisterFinish(String option,String reason) {
						// Every branch dismisses the spinner before acting on the result.
						if (option.equals("true")) {
							mRegister.dismiss();

							AppPreference.putAccount(number);
							AppPreference.putMyNum(number);
							AppPreference.putHintTime(true);

							// After success, id and password are read back from AppPreference and
							// passed on to MainActivity.
							String id = AppPreference.getUserId();
							String password = AppPreference.getPassword();

							Intent intent = new Intent(RegisterManuActivity.this,
									MainActivity.class);
							intent.putExtra("number", number);
							intent.putExtra("id", id);
							intent.putExtra("password", password);
							startActivity(intent);
							// Sends msg "closeActivity" to any receivers of this action before
							// finishing.
							sendBroadcast(new Intent("cc.freecall.ipcall.xml.resolve").putExtra(
									"msg",
									"closeActivity"));
							finish();
						} else if(option.equals("update")){
							mRegister.dismiss();
							new UpdateVersion(RegisterManuActivity.this).handleForceUpdate(reason);
						}else {
							mRegister.dismiss();
							Toast.makeText(RegisterManuActivity.this, reason,Toast.LENGTH_LONG).show();
						}

					}
				});
	}

	private void initLoginButton() {
		Button login = (Button) findViewById(R.id.already_account);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mAccount = accountInput.getText().toString();

				Intent i = new Intent(RegisterManuActivity.this,
						LoginsActivity.class);
				startActivity(i);

				finish();

				MobclickAgent.onEvent(RegisterManuActivity.this, "ch004");

			}
		});
	}

	private void initMainBtn() {
		Button mMain = (Button) findViewById(R.id.reg_main);
		mMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(RegisterManuActivity.this,
						MainActivity.class);
				startActivity(i);

				finish();

			}
		});
	}

	/**
	 * Cancels only a task that is still RUNNING and clears the reference in that case; a finished
	 * task is left as is.
	 */
	private void cancelRegisterTask() {
		if (mRegisterTask != null
				&& mRegisterTask.getStatus() == UserTask.Status.RUNNING) {
			mRegisterTask.cancel(true);
			mRegisterTask = null;
		}
	}

	/**
	 * check our phone format
	 */
	private boolean check(String text) {
		// Accepts a 0 followed by 9 to 11 digits, a 1 followed by exactly 10 digits (so
		// "13800000000", 11 digits, passes), or 00 followed by 9 to 14 digits. Any other text
		// fails, including text with spaces or a leading +.
		Pattern p1 = Pattern.compile("^(0)\\d{9,11}$");// 以0开头座机、小灵通等
		Matcher m1 = p1.matcher(text);

		Pattern p2 = Pattern.compile("^(1)\\d{10}$");// 以1开头手机号
		Matcher m2 = p2.matcher(text);

		Pattern pZero = Pattern.compile("^(00)\\d{9,14}$");// 以00开头
		Matcher mZero = pZero.matcher(text);

		if (m1.matches() || m2.matches() || mZero.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A first back press opens MainActivity and finishes, consuming the event; repeated key events
	 * and other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event != null && event.getRepeatCount() == 0) {
				
				 Intent i = new Intent(RegisterManuActivity.this,
				 MainActivity.class);
				 startActivity(i);
				 finish();
				
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
