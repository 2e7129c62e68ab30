/*
 * Runs a GetBusinessRequest and reports the outcome to one listener as a type string plus a
 * message. execute(listener) stores the listener and starts the task, and doInBackground builds
 * and posts the request. Unless the task was cancelled, onPostExecute then maps the request's
 * result code in handleResult. Every branch ends in onGetBusinessFinish with "true", "unexist",
 * "update" or "false", and nothing is reported when no listener is set.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.GetBusinessRequest;
import cc.freecall.ipcall.util.UserTask;

public class GetBusinessTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private GetBusinessTaskListener mListener;
	private GetBusinessRequest mGetBusinessRequest;

	public GetBusinessTask(Context context) {
		this.mContext = context;
	}

	/**
	 * Registers the listener before starting, so the callbacks can reach it; the returned task can
	 * later be cancelled, which skips handleResult.
	 */
	public GetBusinessTask execute(GetBusinessTaskListener listener) {
		registerListener(listener);
		this.execute();
		return this;
	}

	private void registerListener(GetBusinessTaskListener listener) {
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
		// handleResult reads this field, so it relies on doInBackground having already run.
		this.mGetBusinessRequest = new GetBusinessRequest(mContext);
		mGetBusinessRequest.post(this);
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
		int resultCode = mGetBusinessRequest.getResuleCode();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			// On success the message is read from AppPreference.getM() rather than from the
			// request's reason.
			String m = AppPreference.getM();
			handleNormalResult(m);
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			String msg = mGetBusinessRequest.getReason();
			handleAccountUnExist(msg);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// For a forced update the listener receives the stored new-version message, not the
			// request's reason.
			String version = AppPreference.getNewVersionMsg();
			handleUpdateResult(version);
		} else {
			// A network failure swaps in the localized network_exception text. Any other unknown
			// code passes the request's reason through with type "false".
			String msg = mGetBusinessRequest.getReason();
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				msg = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(msg);
		}
	}

	private void handleAccountUnExist(String reason) {
		if (mListener != null) {
			mListener.onGetBusinessFinish("unexist", reason);
		}
	}

	private void handleUpdateResult(String version) {
		if (mListener != null) {
			mListener.onGetBusinessFinish("update", version);
		}
	}

	private void handleNormalResult(String m) {
		if (mListener != null) {
			mListener.onGetBusinessFinish("true", m);
		}
	}

	private void handleNetWorkExceptionResult(String msg) {
		if (mListener != null) {
			mListener.onGetBusinessFinish("false", msg);
		}
	}

	public interface GetBusinessTaskListener {
		public void onGetBusinessFinish(String type, String msg);

	}

}
