/*
 * Sends a business value to the server through SetBusinessRequest and reports the outcome to one
 * listener through onSetBusinessFinish. execute stores the listener and the value, then starts the
 * task. doInBackground builds and posts the request, and onPostExecute, unless the task was
 * cancelled, maps the result code in handleResult. The type is "true", "unexist", "update" or
 * "false", and nothing is reported when no listener is set.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.SetBusinessRequest;
import cc.freecall.ipcall.util.UserTask;

public class SetBusinessTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private String mBusiness;
	private SetBusinessTaskListener mListener;
	private SetBusinessRequest mSetBusinessRequest;

	public SetBusinessTask(Context context) {
		this.mContext = context;
	}

	public SetBusinessTask execute(String business,
			SetBusinessTaskListener listener) {
		registerListener(listener);
		// Stored before execute(), because doInBackground passes it to the request.
		this.mBusiness = business;
		this.execute();
		return this;
	}

	private void registerListener(SetBusinessTaskListener listener) {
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
		// handleResult reads this field, so doInBackground must have run before onPostExecute.
		this.mSetBusinessRequest = new SetBusinessRequest(mContext, mBusiness);
		mSetBusinessRequest.post(this);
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
		int resultCode = mSetBusinessRequest.getResuleCode();
		String reason = mSetBusinessRequest.getReason();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			// On success the listener gets the request's reason as its message, not a value from
			// AppPreference.
			handleNormalResult(reason);
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			handleAccountUnExist(reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// For a forced update the message is the stored new-version text, not the request's
			// reason.
			String msg = AppPreference.getNewVersionMsg();
			handleUpdateResult(msg);
		} else {
			// Only NETWORK_EXCEPTION replaces the reason with the localized string; other
			// unmatched codes pass the server's reason through with type "false".
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				reason = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(reason);
		}
	}

	private void handleAccountUnExist(String reason) {
		if (mListener != null) {
			mListener.onSetBusinessFinish("unexist", reason);
		}
	}

	private void handleUpdateResult(String reason) {
		if (mListener != null) {
			mListener.onSetBusinessFinish("update", reason);
		}
	}

	private void handleNormalResult(String reason) {
		if (mListener != null) {
			mListener.onSetBusinessFinish("true", reason);
		}
	}

	private void handleNetWorkExceptionResult(String reason) {
		if (mListener != null) {
			mListener.onSetBusinessFinish("false", reason);
		}
	}

	public interface SetBusinessTaskListener {
		public void onSetBusinessFinish(String type, String msg);

	}

}
