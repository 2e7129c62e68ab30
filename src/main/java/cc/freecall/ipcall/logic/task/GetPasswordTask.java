/*
 * Asks the server, through GetPasswordRequest, to recover the password for a number, as a
 * background UserTask. execute stores the number and starts the task; doInBackground posts the
 * request with this task as its listener, and onPostExecute reads the request's code and reason
 * and passes them to the listener.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.GetPasswordRequest;
import cc.freecall.ipcall.util.UserTask;

/**
 * Gets the password back: sends the number through GetPasswordRequest. The option the listener
 * gets is the result code as text ("0" on success, "3" for other errors), or "update" for a
 * forced update.
 */
public class GetPasswordTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private String mNumber;
	private GetPasswordListener mListener;
	private GetPasswordRequest mGetPasswordRequest;

	public GetPasswordTask(Context context) {
		this.mContext = context;
	}

	public GetPasswordTask execute(String number, GetPasswordListener listener) {
		registerListener(listener);
		// Set before this.execute() so that doInBackground sees it.
		this.mNumber = number;
		this.execute();
		return this;
	}

	private void registerListener(GetPasswordListener listener) {
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public String doInBackground(Void... values) {
		this.mGetPasswordRequest = new GetPasswordRequest(mContext, mNumber);
		mGetPasswordRequest.post(this);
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
		int resultCode = mGetPasswordRequest.getResuleCode();
		String reason = mGetPasswordRequest.getReason();
		if (BaseRequest.UPDATE_FORCE == resultCode) {
			// Here the reason is the saved new-version message, not the server's reason.
			notifyListener("update", AppPreference.getNewVersionMsg());
		} else {
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				reason = mContext.getString(R.string.network_exception);
			}
			// Any other code is passed on as decimal text, so a code of 7 gives option "7"; on a
			// network error the option stays the numeric code while the reason becomes the local
			// message.
			notifyListener(String.valueOf(resultCode), reason);
		}
	}

	private void notifyListener(String option, String reason) {
		if (mListener != null) {
			mListener.onGetPasswordFinish(option, reason);
		}
	}

	public interface GetPasswordListener {
		public void onGetPasswordFinish(String option, String reason);
	}

}
