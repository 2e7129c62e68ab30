/*
 * Requests a forgotten password for a phone account. The account can arrive as a serializable
 * intent extra under ACCOUNT, which prefills the input. On submit, the number is checked against
 * three phone formats, a GetPasswordTask is started with it, and a cancelable spinner is shown.
 * The task's result code picks the outcome: a confirmation that closes the screen, a forced
 * update, an error dialog, or a generic failure handler. The spinner and task are kept in fields
 * so that cancelling the spinner and onDestroy can stop them.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.logic.task.GetPasswordTask;
import cc.freecall.ipcall.logic.task.GetPasswordTask.GetPasswordListener;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.ui.util.BaseDialog.YesListener;
import cc.freecall.ipcall.ui.util.ToastUtils;
import cc.freecall.ipcall.ui.view.HandleDialog;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * forget the password 
 */
public class GetPwdActivity extends Activity {
	private ProgressDialog mProgressDlg;
	
	/**
	 * Intent extra key under which a caller passes the account number used to prefill the input.
	 */
	public static final String ACCOUNT = "ACCOUNT";
	
	String mNumber;
	String mAccount;
	
	EditText accountInput;
	
	private GetPasswordTask mGetPasswordTask;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd_activity);
		
		if(Strings.notEmpty(ACCOUNT)) {
			// getSerializableExtra returns null when the extra is absent.
			mNumber = (String) getIntent().getSerializableExtra(ACCOUNT);
		}
		inputNum();
		initBtn();
	}
	
	private void initBtn() {
		Button submit =(Button)findViewById(R.id.forget_ok_btn);
		fetchPwdHandle(submit);
		
		Button back =(Button)findViewById(R.id.forget_back);
		backHandle(back);
	}

	private void backHandle(Button back) {
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void inputNum() {
		accountInput = (EditText)findViewById(R.id.forget_num_input);
		if(Strings.notEmpty(mNumber)) {
			accountInput.setText(mNumber);
		}
	}

	private void fetchPwdHandle(Button submit) {
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkAccount();
			}
		});
	}

	private void checkAccount() {
		TextView numberInput =(TextView)findViewById(R.id.forget_num_input);
		String number = numberInput.getText().toString();
		
		boolean check = check(number);
		if(!check){
			ToastUtils.showShort(this, R.string.number_format_err);
		}else{
			// The task is started before the spinner is created. The spinner is then shown, and
			// cancelling it only stops the task.
			fetchPwd(number);
			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.get_password));
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelFetchPwdTask();
					}
			});
			mProgressDlg.show();
		}	
	}
	
	private void fetchPwd(String number) {
		
		startGetPasswordTask(number);
	}

	
	private void startGetPasswordTask(String number) {
		mGetPasswordTask = new GetPasswordTask(this).execute(number, 
				new GetPasswordListener(){
					@Override
					public void onGetPasswordFinish(String option, String reason) {
						// Result codes map as follows. "0" means the request was accepted, and
						// "update" hands reason to the forced-update handler. "3" shows reason in
						// an exception dialog whose OK button only closes the dialog, and any
						// other code goes to HandleDialog.handleFailResult. Every path dismisses
						// the spinner first.
						if (option.equals("0")) {
							cancelProgress();
							handleSuccessResult();
						} else if (option.equals("update")) {
							cancelProgress();
							new UpdateVersion(GetPwdActivity.this).handleForceUpdate(reason);
						} else {
							cancelProgress();
							if(option.equals("3")) {
								new BaseDialog.Builder(GetPwdActivity.this)
								.setTitle(getString(R.string.exception))
								.setMessage(reason)
								.setYesListener(getString(R.string.ok), new YesListener() {
									@Override
									public void doYes() {
									}
								})
								.setNoCancel(true)
								.show();
							} else {
								HandleDialog.handleFailResult(GetPwdActivity.this, reason);
							}
						}
					}
				});

	}
	
	
	private void handleSuccessResult() {	
		toResultActivity();
	}
	
	/**
	 * Shows a non-cancelable dialog saying the request was received; its OK button closes this
	 * screen.
	 */
	private void toResultActivity() {
		new BaseDialog.Builder(this)
		.setTitle(getResources().getString(R.string.wrong))
		.setMessage(getResources().getString(R.string.request_received))
		.setYesListener(new YesListener() {
			@Override
			public void doYes() {
				finish();
			}
		})
		.setNoCancel(true)
		.show();
	}

	/**
	 * Uses the same three patterns as the answer-number screen: 0 plus 9 to 11 digits, 1 plus
	 * exactly 10 digits, or 00 plus 9 to 14 digits. For example, 008613800138000 (00 followed by
	 * 13 digits) passes only the third.
	 */
	private boolean check(String phone){
		Pattern pattern = Pattern.compile("^(0)\\d{9,11}$");
		Matcher matcher = pattern.matcher(phone);
		return (matcher.matches()
				 || Pattern.compile("^(1)\\d{10}$").matcher(phone).matches()
				|| Pattern.compile("^(00)\\d{9,14}$").matcher(phone).matches());
	}
	
	private void cancelFetchPwdTask() {
		
		// Cancels the task only while it is still running.
		if (mGetPasswordTask != null
				&& mGetPasswordTask.getStatus() == UserTask.Status.RUNNING) {
			mGetPasswordTask.cancel(true);
			mGetPasswordTask = null;
		}
	}
	
	private void cancelProgress() {
		// Skips dismissal while the activity is finishing or before any spinner has been created.
		if (!isFinishing() && mProgressDlg != null)
			mProgressDlg.dismiss();
	}
	
	/**
	 * Shows a non-cancelable dialog built from two string resources, and its OK button closes the
	 * screen. Nothing is shown once the activity is finishing.
	 */
	void fetchResultTip(int resId, int msgId) {
		if (!isFinishing()) {
			new BaseDialog.Builder(this)
			.setTitle(getResources().getString(resId))
			.setMessage(getResources().getString(msgId))
			.setYesListener(new YesListener() {
				@Override
				public void doYes() {
					finish();
				}
			})
			.setNoCancel(true)
			.show();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a password request that is still running when the screen is destroyed.
		cancelFetchPwdTask();
		cancelProgress();
	}
}
