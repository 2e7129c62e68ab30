/*
 * Shows the callback screen for one called number. onCreate reads the name, number and contact id
 * from the Intent, fills in the views and starts a CallTask, which posts a CallRequest off the UI
 * thread and hands the result code to handleResult. On success the page tells the user to wait
 * and, if auto-answer is on, lets CallAutoAnswer pick up the incoming call for up to LISTEN_TIME
 * seconds. onDestroy cancels a running task and stops any listening.
 */
package cc.freecall.ipcall.ui.call;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.UpdateVersion;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.CallRequest;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.Strings;
import cc.freecall.ipcall.util.UserTask;

import net.ot24.et.Et;
import net.ot24.et.call.CallAutoAnswer;

/**
 * 回拨通话页：向服务器发出回拨请求(CallRequest)，提示服务器正在回拨本机；
 * 开启了自动接听时由 CallAutoAnswer 接听回拨来电。取消按钮结束本页。
 */
public class CallScreenActivity extends Activity {
	static final String EXTRA_NAME = "called_name";
	static final String EXTRA_NUMBER = "called_num";
	/**
	 * The Intent extra keys used by start() and read back in onCreate.
	 */
	static final String EXTRA_CONTACT_ID = "contact_id";
	/** 等待回拨来电的时长，单位秒 */
	static final int LISTEN_TIME = 60;

	String mName;
	String mNumber;
	TextView mCallingText;
	CallTask mCallTask = null;
	/**
	 * True only while a CallAutoAnswer listen started here is running; onDestroy uses it to decide
	 * whether to stop listening.
	 */
	boolean mListening = false;

	public static void start(Context context, String name, String number, long contactId) {
		Intent intent = new Intent(context, CallScreenActivity.class);
		intent.putExtra(EXTRA_NAME, name);
		intent.putExtra(EXTRA_NUMBER, number);
		// A contactId of 0 or less leaves the screen with no contact photo.
		intent.putExtra(EXTRA_CONTACT_ID, contactId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.call_screen_activity);
		mName = getIntent().getStringExtra(EXTRA_NAME);
		mNumber = getIntent().getStringExtra(EXTRA_NUMBER);
		// A missing id reads as 0, which initViews treats as no contact.
		initViews(getIntent().getLongExtra(EXTRA_CONTACT_ID, 0));
		// One callback request is sent for each onCreate.
		mCallTask = new CallTask();
		mCallTask.execute();
	}

	private void initViews(long contactId) {
		TextView name = (TextView) findViewById(R.id.calling_name);
		// 没有名字时显示号码
		name.setText(Strings.isEmpty(mName) ? mNumber : mName);
		mCallingText = (TextView) findViewById(R.id.calling_text);
		mCallingText.setText(getString(R.string.calling_wait));
		ImageView photo = (ImageView) findViewById(R.id.Callingmage);
		Uri photoUri = null;
		// Only a positive id forms a contact URI; otherwise loadPhoto gets null.
		if (contactId > 0) {
			photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		}
		Et.Contact.loadPhoto(photo, photoUri, -1, false);
		Button cancel = (Button) findViewById(R.id.call_screen_cancel_btn);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 请求已送达服务器，服务器正在回拨本机
	 */
	void onCallBack() {
		mCallingText.setText(getString(R.string.calling_back_notify));
		// With auto-answer off, the page keeps showing the notice until the user presses cancel.
		if (AppPreference.getIsOpenCall()) {
			mListening = true;
			CallAutoAnswer.getInstance(this).listenAndAnswer(new CallAutoAnswer.AutoAnswerListener() {
				@Override
				public void onListenTimeOut() {
					mListening = false;
					// On timeout the page stays open and shows the time-over text.
					mCallingText.setText(getString(R.string.calling_time_over));
				}

				@Override
				public void onCallAnswered() {
					// Once the call is answered the page closes itself.
					mListening = false;
					finish();
				}
			}, LISTEN_TIME);
		}
	}

	/**
	 * Success starts the callback wait, an account error offers login or register, a forced update
	 * shows the upgrade dialog, and any other code shows an error dialog whose OK closes the page.
	 */
	void handleResult(int resultCode, String reason) {
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			onCallBack();
		} else if (resultCode == BaseRequest.ACCOUNT_EXCEPTION_STATUS) {
			// 帐号不存在：可登录已有帐号或注册
			new BaseDialog.Builder(this)
					.setTitle(getString(R.string.land_tip))
					.setMessage(reason)
					.setYesListener(getString(R.string.already_account), new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							startActivity(new Intent(CallScreenActivity.this, LoginsActivity.class));
							finish();
						}
					})
					.setCancelListener(getString(R.string.regist), new BaseDialog.CancelListener() {
						@Override
						public void doCancel() {
							startActivity(new Intent(CallScreenActivity.this, RegisterManuActivity.class));
							finish();
						}
					}).show();
		} else if (resultCode == BaseRequest.UPDATE_FORCE) {
			new UpdateVersion(this).handleForceUpdate(AppPreference.getNewVersionMsg());
		} else {
			// On a network error the local text replaces the server reason.
			if (resultCode == BaseRequest.NETWORK_EXCEPTION) {
				reason = getString(R.string.network_exception);
			}
			// The reason also goes on the page itself, behind the dialog.
			mCallingText.setText(reason);
			new BaseDialog.Builder(this)
					.setTitle(getString(R.string.wrong))
					.setMessage(reason)
					.setYesListener(getString(R.string.ok), new BaseDialog.YesListener() {
						@Override
						public void doYes() {
							finish();
						}
					}).setNoCancel(true).show();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling makes CallTask.onPostExecute skip handleResult, so no dialog is built for a
		// destroyed page.
		if (mCallTask != null && mCallTask.getStatus() == UserTask.Status.RUNNING) {
			mCallTask.cancel(true);
		}
		if (mListening) {
			// Only stops a listen this page started.
			CallAutoAnswer.getInstance(this).removeListen();
		}
		super.onDestroy();
	}

	/**
	 * 发出回拨请求：被叫为所拨号码，主叫为本机号码
	 */
	class CallTask extends UserTask<Void, Void, String> implements BaseRequest.RequestListener {
		CallRequest mRequest;

		@Override
		public String doInBackground(Void... values) {
			// getMyNum() is "" when no number was ever saved.
			mRequest = new CallRequest(CallScreenActivity.this, mNumber, AppPreference.getMyNum());
			mRequest.post(this);
			return null;
		}

		@Override
		public void onRequestProcessInfo(String msg) {
		}

		@Override
		public void onPostExecute(String result) {
			if (!isCancelled()) {
				// Code and reason come from the request, not from the task result, which is null.
				handleResult(mRequest.getResuleCode(), mRequest.getReason());
			}
		}
	}
}
