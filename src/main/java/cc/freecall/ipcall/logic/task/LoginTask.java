/*
 * Logs in with an account and password as a background UserTask. execute stores both and starts
 * the task, doInBackground posts a LoginRequest with this task as its listener, and onPostExecute
 * maps the request's result code to one listener call.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.LoginRequest;
import cc.freecall.ipcall.util.UserTask;

/**
 * Logs in: sends the account and password through LoginRequest and reports "true", "update" or
 * "false" to the listener.
 */
public class LoginTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private String mAccount;
	private String mPassword;
	private LoginTaskListener mListener;
	private LoginRequest mLoginRequest;

	public LoginTask(Context context) {
		this.mContext = context;
	}

	public LoginTask execute(String account, String password,
			LoginTaskListener listener) {
		registerListener(listener);
		this.mAccount = account;
		// Both fields are set before this.execute() because doInBackground reads them.
		this.mPassword = password;
		this.execute();
		return this;
	}

	private void registerListener(LoginTaskListener listener) {
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public String doInBackground(Void... values) {
		this.mLoginRequest = new LoginRequest(mContext, mAccount, mPassword);
		mLoginRequest.post(this);
		return null;
	}

	@Override
	public void onRequestProcessInfo(String processInfo) {
	}

	@Override
	public void onPostExecute(String result) {
		// A cancelled task makes no listener call.
		if (!isCancelled())
			handleResult(result);
	}

	private void handleResult(String result) {
		int resultCode = mLoginRequest.getResuleCode();
		String reason = mLoginRequest.getReason();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			notifyListener("true", reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// The reason passed is the saved new-version message rather than the server's reason.
			notifyListener("update", AppPreference.getNewVersionMsg());
		} else {
			// Every code other than normal or forced update ends here, account errors included,
			// and is reported as "false".
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				reason = mContext.getString(R.string.network_exception);
			}
			notifyListener("false", reason);
		}
	}

	private void notifyListener(String option, String reason) {
		if (mListener != null) {
			mListener.onLoginFinish(option, reason);
		}
	}

	public interface LoginTaskListener {
		public void onLoginFinish(String option, String reason);
	}

}
