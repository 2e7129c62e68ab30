/*
 * Login screen: a digits-only account and password are checked locally, then sent through
 * LoginTask while a cancelable spinner shows. The task's listener decides the outcome: success
 * saves the password and caller number, opens MainActivity, broadcasts closeActivity and may start
 * push; "update" hands off to a forced update; anything else shows the reason in a dialog. The
 * back, register and forgot-password buttons lead to other screens.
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
import cc.freecall.ipcall.logic.task.LoginTask;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.setting.GetPwdActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

import net.ot24.push.PushManager;

public class LoginsActivity extends Activity {
	/**
	 * Extra key for a prefilled account number; RegisterManuActivity sends it when switching here.
	 */
	public static final String ACCOUNT = "ACCOUNT";

	/**
	 * Caches the account field for the forgot-password handler; this runs before initInput, so
	 * mAccount holds the field's text from before any prefilled number is set.
	 */
	private void initAccountEdit() {
		accountInput = (EditText) this.findViewById(R.id.login_name_input);
		mAccount = accountInput.getText().toString();
	}

	private ProgressDialog mLoginProgressDlg;
	private LoginTask mLoginTask;
	EditText accountInput;
	String mAccount;
	String mNumber;

	public static void startLoginsActivity(Activity ctx) {
		Intent intent = new Intent(ctx, LoginsActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	private BroadcastReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.logins_activity);

		if (Strings.notEmpty(ACCOUNT)) {
			// This is null when the launching intent has no ACCOUNT extra; initInput only fills
			// the field when the value is non-empty.
			mNumber = (String) getIntent().getSerializableExtra(ACCOUNT);
		}
		// accountInput must be assigned before any click handler reads it, so this runs before the
		// listeners are bound.
		initAccountEdit();
		initViews();

	}

	void initViews() {
		initInput();
		initLoginBtn();
		initForgetPwdView();
		initFetchButton();
		initRegister();
		initBack();

	}

	/**
	 * Leaves login by opening MainActivity and finishing, the same as the back key in onKeyDown.
	 */
	private void initBack() {
		final Button back = (Button) findViewById(R.id.login_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginsActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Switches to manual registration and finishes this screen so it leaves the stack.
	 */
	private void initRegister() {
		final Button regManu = (Button) findViewById(R.id.login_register);
		regManu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginsActivity.this, RegisterManuActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initInput() {

		EditText mInput = (EditText) findViewById(R.id.login_name_input);
		if (Strings.notEmpty(mNumber)) {
			mInput.setText(mNumber);
		}
	}

	private void initForgetPwdView() {
		Button login = (Button) findViewById(R.id.login_forget_pwd_btn);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onForgetPwdClick();
			}
		});

	}

	/**
	 * Rereads the field at click time so GetPwdActivity gets what is currently typed, under the
	 * key "ACCOUNT".
	 */
	private void onForgetPwdClick() {
		mAccount = accountInput.getText().toString();
		Intent intent = new Intent(this, GetPwdActivity.class);
		intent.putExtra("ACCOUNT", mAccount);
		startActivity(intent);
	}

	private void initLoginBtn() {
		Button mLogin = (Button) findViewById(R.id.login_login_btn);
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLoginBtnClick();
			}
		});
	}

	/**
	 * Stops at the first failed check with a modal dialog whose Yes does nothing: the name must
	 * pass validateLoginName, then the password must pass validateLoginPwd.
	 */
	private void onLoginBtnClick() {
		// 检查输入的合法性
		final EditText nameInput = (EditText) findViewById(R.id.login_name_input);
		String name = nameInput.getText().toString();
		if (!validateLoginName(name)) {
			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(R.string.common_input_error))
					.setMessage(getResources().getString(R.string.number_format_err))
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
						}
					}).setNoCancel(true).show();
			return;
		}
		EditText pwdInput = (EditText) findViewById(R.id.login_pwd_input);
		String pwd = pwdInput.getText().toString();
		if (!validateLoginPwd(pwd)) {

			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(R.string.common_input_error))
					.setMessage(getResources().getString(R.string.modify_password_length_error))
					.setYesListener(new BaseDialog.YesListener() {
						@Override
						public void doYes() {
						}
					}).setNoCancel(true).show();
			return;
		}

		String accountName = AppPreference.getAccount();
		// mNumber keeps the typed account so that resetCallerInfor can store it after a successful
		// login.
		mNumber = accountName = nameInput.getText().toString();
		String password = pwdInput.getText().toString();
		login(accountName, password);
	}

	/**
	 * checkAccount rejects empty values with a toast; when it passes, the task starts first and
	 * the spinner is shown next, and cancelling the spinner cancels the task.
	 */
	private void login(String accountName, String password) {
		boolean checkAccount = checkAccount(accountName, password);
		if (checkAccount) {
			startLoginTask(accountName, password);

			mLoginProgressDlg = new ProgressDialog(LoginsActivity.this);
			mLoginProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mLoginProgressDlg.setMessage(getString(R.string.login_connect));
			mLoginProgressDlg.setCancelable(true);
			mLoginProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelLoginTask();
				}
			});
			mLoginProgressDlg.show();
		}
	}

	private void startLoginTask(String account, final String password) {
		mLoginTask = new LoginTask(this).execute(account, password,
				new LoginTask.LoginTaskListener() {

					@Override
					public void onLoginFinish(String option, String reason) {
						// option is LoginTask's result code: "true" means logged in, "update"
						// means a forced update with reason passed to handleForceUpdate, and any
						// other value is an error shown with reason as the message.
						if (option.equals("true")) {
							mLoginProgressDlg.dismiss();
							resetCallerInfor();
							AppPreference.putPassword(password);
							Intent intent = new Intent(LoginsActivity.this, MainActivity.class);
							startActivity(intent);
							finish();
							// Sends msg=closeActivity on the cc.freecall.ipcall.xml.resolve action
							// to any receiver listening for it.
							Intent i = new Intent("cc.freecall.ipcall.xml.resolve");
							i.putExtra("msg", "closeActivity");
							sendBroadcast(i);
							String mUid = AppPreference.getUserId();
							String mUri = BuildConfig.getPushUrl();
							// Push only starts when both the stored user id and the configured
							// push URL are non-empty; the two paths are "/chv2_" plus the id (id
							// 42 gives "/chv2_42") and "/chv2/all".
							if (Strings.notEmpty(mUid) && Strings.notEmpty(mUri)) {
								String mA = BuildConfig.getPushA();
								String mP = BuildConfig.getPushP();
								PushManager.startService(LoginsActivity.this, mUri, mA, mP, "/chv2_"
										+ mUid, "/chv2/all");
								Log.i("see", "PushManager   is  start on  LoginsActivity!!");
							}

						} else if (option.equals("update")) {
							mLoginProgressDlg.dismiss();
							new UpdateVersion(LoginsActivity.this).handleForceUpdate(reason);
						} else {
							mLoginProgressDlg.dismiss();
							new BaseDialog.Builder(LoginsActivity.this)
									.setTitle(LoginsActivity.this.getString(R.string.exception))
									.setMessage(reason)
									.setYesListener(LoginsActivity.this.getString(R.string.ok),
											new BaseDialog.YesListener() {
												@Override
												public void doYes() {

												}
											}).setNoCancel(true).show();
						}
					}
				});
	}

	/**
	 * Cancels only a task that is still RUNNING, then drops the reference; a finished or absent
	 * task is left alone.
	 */
	private void cancelLoginTask() {
		if (mLoginTask != null && mLoginTask.getStatus() == UserTask.Status.RUNNING) {
			mLoginTask.cancel(true);
			mLoginTask = null;
		}
	}

	/**
	 * Only an 11-character account is saved as the caller number; "12345678901" is stored, while
	 * "1234567" clears it to an empty string.
	 */
	void resetCallerInfor() {
		if (mNumber.length() == 11) {
			AppPreference.putMyNum(mNumber);
		} else {
			AppPreference.putMyNum("");
		}
	}

	/**
	 * Returns false and shows a long toast when either value is empty; after onLoginBtnClick's
	 * checks, both already hold at least 6 digits.
	 */
	private boolean checkAccount(String accountName, String password) {
		boolean isSuccess = true;
		if ((accountName.length() == 0) || (password.length() == 0)) {
			Toast.makeText(this, getString(R.string.account_or_pwd_error), Toast.LENGTH_LONG).show();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Digits only, 6 to 13 characters inclusive: "12345" fails on length, "123456" passes, and
	 * "12a456" fails on digits.
	 */
	private boolean validateLoginName(String name) {
		return Strings.isISODigits(name) && name.length() >= 6 && name.length() <= 13;
	}

	/**
	 * The same digits-only rule, with a range of 6 to 12 characters.
	 */
	private boolean validateLoginPwd(String pwd) {
		return Strings.isISODigits(pwd) && pwd.length() >= 6 && pwd.length() <= 12;
	}

	private void loginSuccess() {
		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	private void initFetchButton() {

	}

	/**
	 * Binds a click that reads the account field and closes this screen.
	 */
	private void startRegister(final TextView register) {
		register.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mAccount = accountInput.getText().toString();
				finish();
			}
		});

	}

	/**
	 * A first press of the back key opens MainActivity and finishes, consuming the event; repeats
	 * and other keys get the default handling.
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
