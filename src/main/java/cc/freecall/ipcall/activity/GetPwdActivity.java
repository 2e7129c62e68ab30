/*
 * Requests a password for a phone number. A valid number starts GetPasswordTask together with a
 * cancelable spinner, and cancelling the spinner cancels the task. The task's listener dismisses
 * the spinner, then branches on the option code: it shows a non-cancelable success dialog that
 * finishes the activity, runs a forced update, shows an exception dialog, or passes the failure to
 * HandleDialog. mProgressDlg and mGetPasswordTask are shared between checkAccount, the listener
 * and cancelFetchPwdTask.
 */
package cc.freecall.ipcall.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.login.HandleDialog;
import cc.freecall.ipcall.provider.GetPasswordTask;
import cc.freecall.ipcall.provider.UpdateVersion;
import cc.freecall.ipcall.util.BaseDialog;
import cc.freecall.ipcall.util.BaseDialog.YesListener;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.ToastUtils;
import cc.freecall.ipcall.util.UserTask;

import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetPwdActivity extends StatisticsActivity {

	/**
	 * Intent extra key for a number to prefill, read in onCreate.
	 */
	public static final String ACCOUNT = "ACCOUNT";

	EditText accountInput;
	String mNumber;
	String mAccount;

	private ProgressDialog mProgressDlg;

	private GetPasswordTask mGetPasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.get_pwd_activity);

		if (Strings.notEmpty(ACCOUNT)) {
			// getSerializableExtra returns null when the extra is absent, and mNumber then stays
			// null.
			mNumber = (String) getIntent().getSerializableExtra(ACCOUNT);
		}

		// inputNum looks up the view, so it has to run after setContentView.
		inputNum();

		initBtn();
	}

	private void initBtn() {
		final Button fetchPwdBtn = (Button) findViewById(R.id.forget_ok_btn);
		fetchPwdHandle(fetchPwdBtn);

		final Button backBtn = (Button) findViewById(R.id.forget_back);
		backHandle(backBtn);
	}

	private void backHandle(final Button backBtn) {
		backBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void inputNum() {
		accountInput = (EditText) findViewById(R.id.forget_num_input);

		if (Strings.notEmpty(mNumber)) {
			accountInput.setText(mNumber);
		}
	}

	private void fetchPwdHandle(final Button fetchPwdBtn) {
		fetchPwdBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				checkAccount();
			}
		});
	}

	private void checkAccount() {
		// This reads the same view that accountInput holds, fetched again by id.
		final TextView name = (TextView) findViewById(R.id.forget_num_input);
		final String number = name.getText().toString();
		boolean flag = check(number);
		if (!flag) {
			ToastUtils.showShort(this, R.string.number_format_err);
		} else {
			fetchPwd(number);

			MobclickAgent.onEvent(this, "ch024");

			mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setMessage(getString(R.string.get_password));
			// A back press on the spinner cancels it, which stops the running task through
			// cancelFetchPwdTask.
			mProgressDlg.setCancelable(true);
			mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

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
		// The value returned by execute is kept so that cancelFetchPwdTask can check its status
		// and cancel it.
		mGetPasswordTask = new GetPasswordTask(this).execute(number,
				new GetPasswordTask.GetPasswordListener() {
					public void onGetPasswordFinish(String option, String result) {
						// Option codes: "0" is success; "update" carries a forced-update payload
						// in result; "3" shows result in a dialog whose single cancel button only
						// closes it. Any other code goes to HandleDialog with result.
						if (option.equals("0")) {
							mProgressDlg.dismiss();
							handleSuccessResult();
						} else if (option.equals("update")) {
							mProgressDlg.dismiss();

							UpdateVersion um = new UpdateVersion(GetPwdActivity.this);
							um.handleForceUpdate(result);
						} else {
							mProgressDlg.dismiss();
							if (option.equals("3")) {
								new BaseDialog.Builder(GetPwdActivity.this)
										.setTitle(getString(R.string.exception))
										.setMessage(result)
										.setYesListener(getString(R.string.cancel),
												new YesListener() {
													public void doYes() {
													}
												}).show();
							} else {
								HandleDialog.handleFailResult(GetPwdActivity.this, result);
							}
						}
					}
				});
	}

	private void handleSuccessResult() {
		toResultActivity();
	}

	/**
	 * The success dialog cannot be cancelled, and its one button finishes the activity.
	 */
	private void toResultActivity() {
		new BaseDialog.Builder(this).setTitle(getResources().getString(R.string.wrong))
				.setMessage(getResources().getString(R.string.request_received))
				.setYesListener(new YesListener() {
					public void doYes() {
						finish();
					}
				}).setNoCancel(true).show();
	}

	/**
	 * Accepts three shapes: "0" plus 9 to 11 digits, "1" plus exactly 10 digits, or "00" plus 9 to
	 * 14 digits. For example "0123456789" matches the first shape, while "123456789" (nine digits
	 * starting with 1) matches none.
	 */
	private boolean check(String number) {
		Pattern pattern0 = Pattern.compile("^(0)\\d{9,11}$");
		Matcher matcher0 = pattern0.matcher(number);

		return matcher0.matches()
				|| Pattern.compile("^(1)\\d{10}$").matcher(number).matches()
				|| Pattern.compile("^(00)\\d{9,14}$").matcher(number).matches();
	}

	/**
	 * Only a running task is cancelled and its reference cleared, and in any other state the
	 * reference is kept.
	 */
	private void cancelFetchPwdTask() {
		if (mGetPasswordTask != null && mGetPasswordTask.getStatus() == UserTask.Status.RUNNING) {
			mGetPasswordTask.cancel(true);
			mGetPasswordTask = null;
		}
	}

	/**
	 * Takes string resource ids, and it shows nothing once the activity is finishing, so no dialog
	 * is attached to a window that is going away.
	 */
	void fetchResultTip(int title, int message) {
		if (!isFinishing()) {
			new BaseDialog.Builder(this).setTitle(getResources().getString(title))
					.setMessage(getResources().getString(message))
					.setYesListener(new YesListener() {
						public void doYes() {
							finish();
						}
					}).setNoCancel(true).show();
		}
	}
}
