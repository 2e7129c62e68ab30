/*
 * Manual registration screen: the typed number must match one of three local formats, then
 * RegisterTask runs behind a cancelable spinner. On success the number is stored as account and
 * caller number, and MainActivity opens with number, id and password extras; the screen then
 * broadcasts closeActivity, may start push and finishes. "update" leads to a forced update, and
 * any other result leads to a toast with the reason. Other buttons switch to LoginsActivity or
 * MainActivity.
 */
package cc.freecall.ipcall.ui.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.application.BuildConfig;
import cc.freecall.ipcall.logic.task.RegisterTask;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.util.ToastUtils;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.ot24.push.PushManager;

public class RegisterManuActivity extends Activity {
	EditText accountInput;
	public static final String ACCOUNT = "ACCOUNT";
	String mAccount;
	ProgressDialog mProcess = null;
	boolean keeping = true;
	private ProgressDialog mRegister;
	private RegisterTask mRegisterTask;
	/**
	 * Starts empty, but onCreate replaces it with the ACCOUNT extra, which is null when absent;
	 * initInput checks for that before filling the field.
	 */
	String mNumber = "";
	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register_manu_activity);
		if (Strings.notEmpty(ACCOUNT)) {
			mNumber = (String) getIntent().getSerializableExtra(ACCOUNT);
		}
		initViews();

	}

	String msg = "";

	void initViews() {
		initInput();
		startRegManu();
		initLoginButton();
		initMainBtn();
	}

	/**
	 * Both handlers that switch to login read accountInput, which is assigned here.
	 */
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

	/**
	 * The register button rereads the number field at click time; reg_login_btn carries the typed
	 * text to LoginsActivity under "ACCOUNT", the same as initLoginButton.
	 */
	private void initRegisterManu() {
		Button register = (Button) findViewById(R.id.register_register_btn);
		register.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TextView numberInput = (TextView) findViewById(R.id.register_num_edit);
				mNumber = numberInput.getText().toString();
				checkNum(mNumber);
			}

		});
		Button login = (Button) findViewById(R.id.reg_login_btn);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccount = accountInput.getText().toString();
				Intent i = new Intent(RegisterManuActivity.this, LoginsActivity.class);
				i.putExtra("ACCOUNT", mAccount);
				startActivity(i);
				finish();
			}

		});

	}

	/**
	 * Invalid numbers get a short toast and no request; only numbers that pass check reach the
	 * network task.
	 */
	protected void checkNum(String number) {
		boolean check = check(number);
		if (!check) {
			
			ToastUtils.showShort(this, R.string.number_format_err);

		} else {
			register(number);
		}

	}

	private boolean validateLoginPwd(String pwd) {
		return Strings.isISODigits(pwd) && pwd.length() >= 6 && pwd.length() <= 12;
	}

	private void register(String number) {
		startRegisterManuTask(number);

	}

	/**
	 * The spinner is shown before the task starts, so it already exists when the listener
	 * dismisses it; cancelling it cancels the task.
	 */
	private void startRegisterManuTask(final String number) {
		mRegister = new ProgressDialog(RegisterManuActivity.this);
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

		mRegisterTask = new RegisterTask(this).execute(number,
				new RegisterTask.RegisterTaskListener() {
					@Override
					public void onRegisterFinish(String option, String reason) {
						if (option.equals("true")) {
							mRegister.dismiss();
							// Saves the registered number both as the account and as the caller
							// number, then sets the hint-time flag.
							AppPreference.putAccount(number);
							AppPreference.putMyNum(number);
							AppPreference.putHintTime(true);
							String id = AppPreference.getUserId();
							String password = AppPreference.getPassword();
							// id and password are read from preferences after the task has
							// finished, then passed to MainActivity as extras.
							Intent intent = new Intent(RegisterManuActivity.this, MainActivity.class);
							intent.putExtra("number", number);
							intent.putExtra("id", id);
							intent.putExtra("password", password);
							startActivity(intent);
							Intent i = new Intent("cc.freecall.ipcall.xml.resolve");
							i.putExtra("msg", "closeActivity");
							sendBroadcast(i);
							String mUid = AppPreference.getUserId();
							String mUri = BuildConfig.getPushUrl();
							if (Strings.notEmpty(mUid) && Strings.notEmpty(mUri)) {
								String mA = BuildConfig.getPushA();
								String mP = BuildConfig.getPushP();
								PushManager.startService(RegisterManuActivity.this, mUri, mA, mP,
										"/chv2_" + mUid, "/chv2/all");
								Log.i("see", "PushManager   is  start on RegisterManuActivity !!");
							}
							// finish comes after the broadcast and the push start, so those calls
							// still run while this activity is alive.
							finish();

						} else if (option.equals("update")) {
							mRegister.dismiss();
							new UpdateVersion(RegisterManuActivity.this).handleForceUpdate(reason);
						} else {
							// Any option other than "true" or "update" counts as a failure, with
							// reason shown as a long toast.
							mRegister.dismiss();
							Toast.makeText(RegisterManuActivity.this, reason, Toast.LENGTH_LONG)
									.show();
						}
					}
				});

	}

	/**
	 * Opens LoginsActivity with the typed account prefilled and closes this screen.
	 */
	private void initLoginButton() {
		Button login = (Button) findViewById(R.id.already_account);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAccount = accountInput.getText().toString();
				Intent i = new Intent(RegisterManuActivity.this, LoginsActivity.class);
				i.putExtra(LoginsActivity.ACCOUNT, mAccount);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Skips registration: opens MainActivity and finishes.
	 */
	private void initMainBtn() {
		Button mMain = (Button) findViewById(R.id.reg_main);
		mMain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(RegisterManuActivity.this, MainActivity.class);
				startActivity(i);
				finish();
			}
		});
	}

	/**
	 * Cancels only while the task is RUNNING, then clears the reference.
	 */
	private void cancelRegisterTask() {
		if (mRegisterTask != null && mRegisterTask.getStatus() == UserTask.Status.RUNNING) {
			mRegisterTask.cancel(true);
			mRegisterTask = null;
		}
	}

	/**
	 * Accepts a number matching any of three patterns, tried in order: "0" plus 9 to 11 digits (10
	 * to 12 characters), "1" plus exactly 10 digits (11 characters), or "00" plus 9 to 14 digits
	 * (11 to 16 characters). For example, "0012345678901" has 13 characters, too long for the
	 * first pattern, so only the third accepts it; "12345" fails all three.
	 */
	private boolean check(String mNum) { 		 
		Pattern p = Pattern.compile("^(0)\\d{9,11}$"); 
		Matcher m = p.matcher(mNum);
		if (m.matches()) {	 		 
			return true;
		} else { 		 		 
			Pattern p1 = Pattern.compile("^(1)\\d{10}$");		 
			Matcher m1 = p1.matcher(mNum); 	 	  
			if (m1.matches()) {		 
				return true;
			} else { 		 		 		 
				Pattern p2 = Pattern.compile("^(00)\\d{9,14}$");		 
				Matcher m2 = p2.matcher(mNum); 		 
				if (m2.matches()) {			 
					return true;
				} else { 		 
					return false; 
				}
			}
		}
	}

	/**
	 * The first back press returns to MainActivity and finishes; repeated events and other keys
	 * use the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.getRepeatCount() == 0) {

			Intent i = new Intent(this, MainActivity.class);
			startActivity(i);
			finish();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
