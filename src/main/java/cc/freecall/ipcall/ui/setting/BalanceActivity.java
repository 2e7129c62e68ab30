/*
 * Shows the account balance. A spinner dialog opens and a BalanceTask starts when the screen is
 * created, and again on each refresh tap. On success, the callbacks close the spinner, keep the
 * returned text in balaceValue and redraw it. A result of "unexist" instead offers a choice
 * between login and registration. The spinner and task are held in fields, so cancelling the
 * spinner, every callback and onDestroy all stop them through cancelBalanceTask.
 */
package cc.freecall.ipcall.ui.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.BalanceTask;
import cc.freecall.ipcall.logic.task.BalanceTask.BalanceTaskListener;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.ui.util.BaseDialog.CancelListener;
import cc.freecall.ipcall.ui.util.BaseDialog.YesListener;
import cc.freecall.ipcall.util.ResourceUtils;
import cc.freecall.ipcall.util.UserTask;

/*
 * 查询余额 
 */
public class BalanceActivity extends Activity {
	
	BalanceTask mBalanceTask = null;
	/**
	 * Null until a query succeeds, so the first initText call leaves the balance label as laid
	 * out.
	 */
	String balaceValue = null;
	ProgressDialog mProgressDlg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.balance_activity);
		getBalance();
		initView();
	}
	
	void initView() {
		initBackButtons();
		refreshInfor();
		initText();
	}
	
	private void refreshInfor() {
		Button refresh = (Button)findViewById(R.id.balance_refresh);
		refresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBalance();
			}
		});
		
	}
	
	void initBackButtons(){
		Button back = (Button)findViewById(R.id.balance_back);
		backHandle(back);
		
		Button button_ok = (Button)findViewById(R.id.balance_info_button);
		backHandle(button_ok);
		
	}

	private void backHandle(Button back) {
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	void initText() {
		TextView text =(TextView)findViewById(R.id.balance_info);
		if (balaceValue != null) {
			text.setText(balaceValue);
		}
		
		TextView textNews =(TextView)findViewById(R.id.balance_charge_news_item);
		String message = AppPreference.getMoneySaveSecret();
		// A missing saved message, or one under ten characters (for example nine), is replaced by
		// text read from a raw resource.
		if (message == null || message.length() < 10) {
			message = new ResourceUtils(this).getStringFromRawResource(R.raw.secret_txt);
		}
		textNews.setText(message);
	}

	void getBalance() {
		// Each call builds a new dialog, and the field then points to the latest one.
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setMessage(getString(R.string.fetching_balance));
		mProgressDlg.setCancelable(true);
		mProgressDlg.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelBalanceTask();
			}
		});
		mProgressDlg.show();
		// 调用查询 余额 接口
		startBalanceTask();
	}

	private void startBalanceTask() {
		// The BalanceTask returned by execute is kept so cancelBalanceTask can stop it later.
		mBalanceTask = new BalanceTask(this).execute(new BalanceTaskListener() {
			@Override
			public void onCancelGetBalance() {
				cancelBalanceTask();
			}
			
			@Override
			public void afterInputMyNum() {
				cancelBalanceTask();
			}
			
			@Override
			public void onGetBalanceFinish(String result, String reason) {
				// Closes the spinner before looking at the result. Results other than "unexist"
				// and "success" end here with nothing shown.
				cancelBalanceTask();
				if (result.equals("unexist")) {
					new BaseDialog.Builder(BalanceActivity.this)
					.setTitle(getResources().getString(R.string.land_tip))
					.setMessage(reason)
					.setYesListener("已有账号", new YesListener() {
						@Override
						public void doYes() {
							Intent intent = new Intent(BalanceActivity.this, LoginsActivity.class);
							startActivity(intent);
							finish();
						}
					})
					.setCancelListener("立即注册", new CancelListener() {
						@Override
						public void doCancel() {
							Intent intent = new Intent(BalanceActivity.this, RegisterManuActivity.class);
							startActivity(intent);	
							finish();
						}
					})
					.show();
				}
				else if (result.equals("success")){
					// On success, reason carries the balance text itself, and initText writes it
					// to the label.
					balaceValue = reason;
					initText();
				}
			}
			
			@Override
			public void onNetWorkException(String string, String reason) {
				cancelBalanceTask();
			}
		});
	}

	private void cancelBalanceTask() {
		// Each field is cleared only after its dialog was dismissed or its task cancelled, so
		// repeated calls change nothing further.
		if (mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.cancel();
			mProgressDlg = null;
		}
		if (mBalanceTask != null
				&& mBalanceTask.getStatus() == UserTask.Status.RUNNING) {
			mBalanceTask.cancel(true);
			mBalanceTask = null;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a query that is still running and closes the spinner when the screen is destroyed.
		cancelBalanceTask();
	}
}
