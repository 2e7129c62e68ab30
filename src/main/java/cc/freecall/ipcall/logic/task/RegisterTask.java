/*
 * Registers the given number by posting a RegisterRequest and reports the outcome to one listener
 * through onRegisterFinish. execute stores the listener and the number, then starts the task.
 * doInBackground builds and posts the request, and onPostExecute, unless the task was cancelled,
 * maps its result code to "true", "update" or "false".
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.RegisterRequest;
import cc.freecall.ipcall.util.UserTask;

public class RegisterTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mCtx;
	private String mNumber;
	private RegisterTaskListener mListener;
	private RegisterRequest mRegisterRequest;

	public RegisterTask(Context ctx) {
		this.mCtx = ctx;
	}

	public RegisterTask execute(String number, RegisterTaskListener listener) {
		registerListener(listener);
		// The number must be stored before execute(), because doInBackground reads it to build the
		// request.
		this.mNumber = number;
		this.execute();
		return this;
	}

	private void registerListener(RegisterTaskListener listener) {
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public void onPreExecute() {

	}

	@Override
	public void onCancelled() {

	}

	@Override
	public String doInBackground(Void... values) {
		// handleResult reads this field, so it depends on this call having run first.
		this.mRegisterRequest = new RegisterRequest(mCtx, mNumber);
		mRegisterRequest.post(this);
		return null;
	}

	@Override
	public void onRequestProcessInfo(String processInfo) {
	}

	@Override
	public void onProgressUpdate(Void... prog) {

	}

	@Override
	public void onPostExecute(String result) {
		if (!isCancelled())
			handleResult(result);
	}

	private void handleResult(String result) {
		int resultCode = mRegisterRequest.getResuleCode();
		String reason = mRegisterRequest.getReason();
		// There is no account-exception branch here, so that code falls through to the last branch
		// and is reported as "false" with the server's reason.
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			// On success the request's reason is passed on as the message.
			handleNormalResult(reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			String version = AppPreference.getNewVersionMsg();
			handleUpdateResult(version);
		} else {
			// A network failure swaps in the localized network_exception text; other codes keep
			// the reason from the request.
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				reason = mCtx.getString(R.string.network_exception);
			}
			handleExceptionResult(reason);
		}
	}

	private void handleUpdateResult(String reason) {
		if (mListener != null) {
			mListener.onRegisterFinish("update", reason);
		}
	}

	private void handleNormalResult(String reason) {
		if (mListener != null) {
			mListener.onRegisterFinish("true", reason);
		}
	}

	private void handleExceptionResult(String reason) {
		if (mListener != null) {
			mListener.onRegisterFinish("false", reason);
		}
	}

	public interface RegisterTaskListener {
		public void onRegisterFinish(String type, String msg);

	}

}
