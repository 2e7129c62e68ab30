/*
 * Lets a logged-in user change their password from a form of old password, new password and a
 * repeat of the new one. A submit click sends a user who needs to log in to the login flow;
 * otherwise checkPwd validates the three inputs and, only when all pass, modify shows a
 * non-cancelable spinner and starts a ModifyTask. The task's listener branches on the returned
 * option string to store the new password and confirm it, offer registration, hand off to a forced
 * update or show the failure. onDestroy stops a task that is still running.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.ModifyTask;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.ui.view.HandleDialog;
import cc.freecall.ipcall.util.LoginUtils;
import cc.freecall.ipcall.util.UserTask;

import java.util.regex.Pattern;

public class ModifyPwdActivity extends Activity {
	private TextView oldPwd;

	boolean finish = false;

	/**
	 * Kept so cancelModifyTask can stop the request if the screen is destroyed while it runs.
	 */
	ModifyTask modifyTask = null;

	private ProgressDialog mProgressDlg;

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
		AppPreference.getPassword();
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
		back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}
	private void modifyHandle(Button submit) {
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checked on every click, so a user who needs to log in is sent there instead of
				// having the form submitted.
				if (LoginUtils.needsLogin(ModifyPwdActivity.this)) {
					LoginUtils.login(ModifyPwdActivity.this);
				} else {
					String oldPassword = oldPwd.getText().toString();
					TextView newPwd = (TextView) findViewById(R.id.modify_pwd_new_pwd_input);
					String newPassword = newPwd.getText().toString();
					TextView newPwdAgain = (TextView) findViewById(R.id.modify_pwd_new_pwd_input_again);
					String newPasswordAgain = newPwdAgain.getText()
							.toString();
					checkPwd(oldPassword, newPassword, newPasswordAgain);

				}
			}
		});

	}

	private void checkPwd(String oldPassword, String newPassword,
			String newPasswordAgain) {
		// With matches() the whole input must be 1 to 12 digits, so "12ab56" or an empty field
		// fails here and shows modify_password_point.
		Pattern pattern = Pattern.compile("[0-9]{1,12}?$");

		if (pattern.matcher(oldPassword).matches() == false) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (pattern.matcher(newPassword).matches() == false) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (pattern.matcher(newPasswordAgain).matches() == false) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else if (newPassword.equals(oldPassword)
				&& newPasswordAgain.equals(oldPassword)) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_input_err);
		} else if (oldPassword.length() == 0) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.old_password_empty);
		} else if (newPassword.length() == 0 || newPasswordAgain.length() == 0) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_empty);
		} else if (!newPassword.equals(newPasswordAgain)) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_input_pwd_err);
		} else if (oldPassword.length() < 6 || oldPassword.length() > 12
				|| newPassword.length() < 6 || newPassword.length() > 12
				|| newPasswordAgain.length() < 6
				|| newPasswordAgain.length() > 12) {
			showAlertDialog(this, R.string.common_input_error,
					R.string.modify_password_point);
		} else {
			modify(oldPassword, newPassword);
		}
	}

	/**
	 * Shows a one-button dialog with the given title and message resources; its yes action does
	 * nothing further.
	 */
	private void showAlertDialog(Activity activity, int title, int content) {
		new BaseDialog.Builder(activity)
				.setTitle(getResources().getString(title))
				.setMessage(getResources().getString(content))
				.setYesListener(new BaseDialog.YesListener() {

					@Override
					public void doYes() {

					}
				}).setNoCancel(true).show();
	}

	private void modify(String oldPwd, final String newPwd) {

		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setMessage(getString(R.string.modifying));
		// The spinner cannot be canceled by the user; each branch of the task listener calls
		// cancelProgress to remove it.
		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
		startModifyTask(oldPwd, newPwd);
	}

	private void startModifyTask(String oldPwd, final String newPwd) {
		modifyTask = new ModifyTask(this).execute(oldPwd, newPwd,
				new ModifyTask.ModifyListener() {
					@Override
					public void onModifyPwdFinish(String option, String reason) {

						if (option.equals("true")) {
							AppPreference.putPassword(newPwd);
							cancelProgress();

							handleSuccessResult(newPwd);
						} else if (option.equals("unexist")) {
							cancelProgress();

							new BaseDialog.Builder(ModifyPwdActivity.this)
									.setTitle(reason)
									.setMessage(
											getString(R.string.whether_register))
									.setYesListener(
											getString(R.string.regist),
											new BaseDialog.YesListener() {

												@Override
												public void doYes() {
													Intent intent = new Intent(
															ModifyPwdActivity.this,
															RegisterManuActivity.class);
													startActivity(intent);
													// Finishes this screen after opening registration,
													// so going back does not return to the password
													// form.
													finish();
												}
											})
									.setCancelListener(
											getString(R.string.cancel), null)
									.show();
						} else if (option.equals("update")) {
							cancelProgress();

							new UpdateVersion(ModifyPwdActivity.this)
									.handleForceUpdate(reason);
						} else {
							cancelProgress();

							HandleDialog.handleFailResult(
									ModifyPwdActivity.this, reason);
						}

					}
				});

	}

	/**
	 * Stores the new password and opens the success dialog that displays it.
	 */
	private void handleSuccessResult(final String newPwd) {

		AppPreference.putPassword(newPwd);
		toResultActivity(true, newPwd);

	}

	/**
	 * cancel modify task
	 */
	void cancelModifyTask() {
		// Only a task still RUNNING is canceled and cleared; any other task reference is left as
		// is.
		if (modifyTask != null
				&& modifyTask.getStatus() == UserTask.Status.RUNNING) {
			modifyTask.cancel(true);
			modifyTask = null;
		}
	}

	/**
	 * modify the connect account password success
	 * 
	 * @param pwd
	 *            the user inputed password
	 */
	private void modifySuccess(String pwd) {
		toResultActivity(true, pwd);
		initEditText();
	}

	/**
	 * Skipped once the activity is finishing; otherwise shows the new password, and pressing yes
	 * closes the screen.
	 */
	private void toResultActivity(boolean success, String pwd) {
		if (!isFinishing()) {

			new BaseDialog.Builder(this)
					.setTitle(
							getResources().getString(
									R.string.modify_password_modify_success))
					.setMessage(
							getResources().getString(
									R.string.modify_new_password)
									+ pwd)
					.setYesListener(new BaseDialog.YesListener() {

						@Override
						public void doYes() {
							finish();

						}
					}).setNoCancel(true).show();
		}
	}

	/**
	 * Same closing dialog as toResultActivity, but with title and message taken from resource ids.
	 */
	void modifyResultTip(int resId, int msgId) {
		if (!isFinishing()) {

			new BaseDialog.Builder(this)
					.setTitle(getResources().getString(resId))
					.setMessage(getResources().getString(msgId))
					.setYesListener(new BaseDialog.YesListener() {

						@Override
						public void doYes() {
							finish();

						}
					}).setNoCancel(true).show();
		}
	}

	void initForgetPwdView() {
		TextView getBackPwd = (TextView) findViewById(R.id.modify_pwd_forget_pwd);
		// Underlined text styled as a link; the click is handled by the listener set below rather
		// than by a link target.
		getBackPwd.setText(Html.fromHtml("<a><u>忘记密码？</u></a>"));
		getBackPwd.setMovementMethod(LinkMovementMethod.getInstance());
		getBackPwd.setTextColor(getResources().getColor(R.color.light_blue));
		onForgetPwdClick(getBackPwd);

	}

	protected void onForgetPwdClick(final TextView getBackPwd) {
		getBackPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ModifyPwdActivity.this,
						GetPwdActivity.class);
				startActivity(intent);
			}
		});

	}

	private void cancelProgress() {
		// Dismisses only while the activity is not finishing and only after modify has created the
		// dialog.
		if (!isFinishing() && mProgressDlg != null) {
			mProgressDlg.dismiss();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a password request still running when the screen is destroyed.
		cancelModifyTask();
		cancelProgress();

	}

}
