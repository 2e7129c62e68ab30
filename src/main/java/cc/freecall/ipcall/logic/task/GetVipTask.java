/*
 * Runs a GetVipRequest and reports the outcome to one listener as a type string plus a message.
 * execute(listener) stores the listener and starts the task, and doInBackground builds and posts
 * the request. Unless the task was cancelled, onPostExecute then maps the request's result code in
 * handleResult. Every branch ends in onGetVipFinish with "true", "unexist", "update" or "false",
 * and nothing is reported when no listener is set.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.GetVipRequest;
import cc.freecall.ipcall.util.UserTask;

public class GetVipTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private GetVipTaskListener mListener;
	private GetVipRequest mGetVipRequest;

	public GetVipTask(Context context) {
		this.mContext = context;
	}

	/**
	 * Registers the listener first and returns the task, so the caller can cancel it; a cancelled
	 * task skips handleResult.
	 */
	public GetVipTask execute(GetVipTaskListener listener) {
		registerListener(listener);
		this.execute();
		return this;
	}

	private void registerListener(GetVipTaskListener listener) {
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
		// handleResult reads this field, so it relies on doInBackground having run before
		// onPostExecute.
		this.mGetVipRequest = new GetVipRequest(mContext);
		mGetVipRequest.post(this);
		return null;
	}

	@Override
	public void onRequestProcessInfo(String processMsg) {
	}

	@Override
	public void onProgressUpdate(Void... values) {

	}

	@Override
	public void onPostExecute(String result) {
		if (!isCancelled()) {
			handleResult(result);
		}
	}

	private void handleResult(String result) {
		int resultCode = mGetVipRequest.getResuleCode();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			// On success the message is the stored VIP text from AppPreference, not the request's
			// reason.
			String m = AppPreference.getVipMsg();
			handleNormalResult(m);
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			String msg = mGetVipRequest.getReason();
			handleAccountUnExist(msg);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// A forced update reports the stored new-version message with type "update".
			String version = AppPreference.getNewVersionMsg();
			handleUpdateResult(version);
		} else {
			// Only NETWORK_EXCEPTION replaces the request's reason with the localized text; other
			// unmatched codes keep the reason as returned.
			String msg = mGetVipRequest.getReason();
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				msg = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(msg);
		}
	}

	private void handleAccountUnExist(String reason) {
		if (mListener != null) {
			mListener.onGetVipFinish("unexist", reason);
		}
	}

	private void handleUpdateResult(String version) {
		if (mListener != null) {
			mListener.onGetVipFinish("update", version);
		}
	}

	private void handleNormalResult(String m) {
		if (mListener != null) {
			mListener.onGetVipFinish("true", m);
		}
	}

	private void handleNetWorkExceptionResult(String msg) {
		if (mListener != null) {
			mListener.onGetVipFinish("false", msg);
		}
	}

	public interface GetVipTaskListener {
		public void onGetVipFinish(String type, String msg);

	}

}
