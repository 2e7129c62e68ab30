/*
 * Runs a change-password screen that validates an old and a new digit-only password and, if they
 * pass, starts a background ModifyTask that sends them. A modal spinner stays up while the task
 * runs. The task's callback then branches on a result string: it stores the password and confirms,
 * offers registration, forces an app update, or shows a failure. A link on the screen opens
 * password recovery.
 */
package cc.freecall.ipcall.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.login.HandleDialog;
import cc.freecall.ipcall.provider.ModifyTask;
import cc.freecall.ipcall.provider.UpdateVersion;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.BaseDialog.YesListener;
import cc.freecall.ipcall.util.LoginUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Pattern;

public class ModifyPwdActivity extends StatisticsActivity {

	/**
	 * A new spinner is created on each submission, and every branch of the task callback dismisses
	 * it.
	 */
	private ProgressDialog mProgressDlg;
	boolean finish = false;
	/**
	 * The old-password field is looked up once in initEditText. The two new-password fields are
	 * looked up again on each submit click.
	 */
	private TextView oldPwd;
	ModifyTask modifyTask = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_pwd_activty);
		initViews();
	}

	void initViews() {
		initView();
		initEditText();
		initForgetPwdView();
	}

	private void initEditText() {
		oldPwd = (TextView) findViewById(R.id.modify_pwd_old_pwd_input);
	}



	private void initView() {
		submitHandle();
		backHandle();
	}

	void submitHandle() {
		Button submit = (Button) findViewById(R.id.modify_pwd_btn_ok);
		modifyHandle(submit);
	}

	void backHandle() {
		Button back = (Button) findViewById(R.id.modify_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void modifyHandle(Button submit) {
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users who are not logged in are sent to login instead, and no validation runs.
				if (LoginUtils.needsLogin(ModifyPwdActivity.this)) {
					LoginUtils.login(ModifyPwdActivity.this);
				} else {
					String oldPassword = oldPwd.getText().toString();
					TextView newPwd = (TextView) findViewById(R.id.modify_pwd_new_pwd_input);
					String newPassword = newPwd.getText().toString();
					TextView newPwdAgain = (TextView) findViewById(R.id.modify_pwd_new_pwd_input_again);
					String newPasswordAgain = newPwdAgain.getText().toString();
					checkPwd(oldPassword, newPassword, newPasswordAgain);
				}
			}
		});
	}

	private void checkPwd(String oldPassword, String newPassword,
			String newPasswordAgain) {

		// Passwords must consist of digits only
		Pattern pattern = Pattern.compile("[0-9]{1,12}?$");
		// matches() must consume the whole string, so the reluctant quantifier has no effect. Only
		// 1 to 12 digits pass: "12ab" fails, and so does "". The first failure shows
		// modify_password_point and stops the checks.
		if (!pattern.matcher(oldPassword).matches()) {
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (!pattern.matcher(newPassword).matches()) {
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (!pattern.matcher(newPasswordAgain).matches()) {
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (newPassword.equals(oldPassword)
				&& newPasswordAgain.equals(oldPassword)) {
			// Reached only when both new fields equal the old one, for example old "123456" and
			// new "123456" twice. If just one new field differs, the input falls through to the
			// mismatch check below.
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_input_err);
		} else if (oldPassword.length() == 0) {
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error, R.string.old_password_empty);
		} else if (newPassword.length() == 0 || newPasswordAgain.length() == 0) {
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_password_empty);
		} else if (!newPassword.equals(newPasswordAgain)) {
			// The two new entries must be identical. For example, "123456" against "1234567" is
			// rejected here.
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_input_pwd_err);
		} else if (oldPassword.length() < 6 || oldPassword.length() > 12
				|| newPassword.length() < 6 || newPassword.length() > 12
				|| newPasswordAgain.length() < 6
				|| newPasswordAgain.length() > 12) {
			// The pattern already caps length at 12, so this branch rejects 1 to 5 digits. For
			// example, "12345" passes the pattern but fails here.
			mAlarDialog(ModifyPwdActivity.this, R.string.common_input_error,
					R.string.modify_password_point);
		} else {
			// The analytics event is recorded as soon as the task starts, before any result from
			// the server.
			modify(oldPassword, newPassword);
			MobclickAgent.onEvent(ModifyPwdActivity.this, "ch026");
		}
	}

	/**
	 * The Yes handler does nothing, so dismissing the dialog leaves the user on the form to
	 * correct the input.
	 */
	private void mAlarDialog(Activity context, int title, int content) {
		new BaseDialog.Builder(context)
				.setTitle(getResources().getString(title))
				.setMessage(getResources().getString(content))
				.setYesListener(new YesListener() {

					@Override
					public void doYes() {
					}
				}).setNoCancel(true).show();
	}

	private void modify(String oldPwd, String newPwd) {
		// Setting it non-cancelable keeps the user from dismissing the spinner while the task is
		// still running.
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setMessage(getString(R.string.modifying));
		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
		startModifyTask(oldPwd, newPwd);
	}

	private void startModifyTask(final String oldPwd, final String newPwd) {
		// The callback receives a result string (option) and a message (reason). The exact strings
		// "true", "unexist" and "update" choose the branch, and anything else counts as failure.
		new ModifyTask(ModifyPwdActivity.this).execute(oldPwd, newPwd,
				new ModifyTask.ModifyListener() {

					@Override
					public void onModifyPwdFinish(String option, String reason) {
						// The password is stored before the success dialog appears, so it is
						// already saved even if the user never taps Yes.
						if (option.equals("true")) {
							AppPreference.putPassword(newPwd);
							mProgressDlg.dismiss();
							handleSuccessResult(newPwd);
						} else if (option.equals("unexist")) {
							mProgressDlg.dismiss();
							new BaseDialog.Builder(ModifyPwdActivity.this)
									.setTitle(reason)
									.setMessage(
											getString(R.string.whether_register))
									.setYesListener(getString(R.string.regist),
											new YesListener() {

												@Override
												public void doYes() {
													Intent intent = new Intent();
													intent.setClass(
															ModifyPwdActivity.this,
															RegisterManuActivity.class);
													startActivity(intent);
													finish();
												}
											})
									.setCancelListener(getString(R.string.cancel), null)
									.show();
						} else if (option.equals("update")) {
							mProgressDlg.dismiss();
							// The reason text is handed to UpdateVersion to drive a forced update.
							new UpdateVersion(ModifyPwdActivity.this).handleForceUpdate(reason);
						} else {
							mProgressDlg.dismiss();
							// Any other option is treated as a failure, and the reason is shown
							// through HandleDialog.
							HandleDialog.handleFailResult(ModifyPwdActivity.this, reason);
						}
					}
				});

	}

	/**
	 * Saves the password again, then shows the confirmation that includes the new password.
	 */
	private void handleSuccessResult(String newPwd) {
		AppPreference.putPassword(newPwd);
		toResultActivity(true, newPwd);
	}

	void cancelModifyTask() {

	}

	private void modifySuccess(String newPwd) {
		toResultActivity(true, newPwd);
		initEditText();
	}

	private void toResultActivity(boolean success, String newPwd) {
		// Skips the dialog if the activity is already finishing, so no window is attached to a
		// closing activity. Tapping Yes closes the screen.
		if(!isFinishing()) {
			new BaseDialog.Builder(ModifyPwdActivity.this)
			.setTitle(
					getResources().getString(
							R.string.modify_password_modify_success))
			.setMessage(
					getResources().getString(R.string.modify_new_password)
							+ newPwd)
			.setYesListener(new YesListener() {

				@Override
				public void doYes() {
					finish();
				}
			}).setNoCancel(true).show();
		}

	}

	void modifyResultTip(int resId, int msgId) {
		// Uses the same isFinishing guard and close-on-Yes behavior, but takes string resource ids
		// for the title and message.
		if(!isFinishing()) {
			new BaseDialog.Builder(ModifyPwdActivity.this)
			.setTitle(getResources().getString(resId))
			.setMessage(getResources().getString(msgId))
			.setYesListener(new YesListener() {

				@Override
				public void doYes() {
					finish();
				}
			}).setNoCancel(true).show();
		}
	}

	void initForgetPwdView() {
		TextView getBackPwd = (TextView) findViewById(R.id.modify_pwd_forget_pwd);
		// The text is wrapped in an underlined anchor so it looks like a link. The click itself is
		// handled by the listener set in onForgetPwdClick.
		getBackPwd.setText(Html.fromHtml("<a><u>忘记密码？</u></a>"));
		getBackPwd.setMovementMethod(LinkMovementMethod.getInstance());
		getBackPwd.setTextColor(getResources().getColor(R.color.light_blue));
		onForgetPwdClick(getBackPwd);
	}

	protected void onForgetPwdClick(TextView getBackPwd) {
		getBackPwd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens GetPwdActivity without finishing this screen, so pressing back returns
				// here.
				Intent intent = new Intent();
				intent.setClass(ModifyPwdActivity.this, GetPwdActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Calls finish directly, matching the on-screen back button.
		finish();
	}

}
