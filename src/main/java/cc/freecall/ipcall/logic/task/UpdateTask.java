/*
 * Checks for a newer app version through UpdateRequest and reports "force", "update" or "false" to
 * one listener. execute(listener) stores the listener and starts the task. doInBackground posts
 * the request, and onPostExecute, unless the task was cancelled, decides from the result code and
 * the version URL and message stored in AppPreference.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.UpdateRequest;
import cc.freecall.ipcall.util.UserTask;

public class UpdateTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private UpdateTaskListener mListener;
	private UpdateRequest mUpdateRequest;

	public UpdateTask(Context context) {
		this.mContext = context;
	}

	public UpdateTask execute(UpdateTaskListener listener) {
		registerListener(listener);
		this.execute();
		return this;
	}

	private void registerListener(UpdateTaskListener listener) {
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public void onRequestProcessInfo(String processMsg) {
	}

	@Override
	public String doInBackground(Void... params) {
		// handleResult reads this field, so it relies on doInBackground having run first.
		this.mUpdateRequest = new UpdateRequest(mContext);
		mUpdateRequest.post(this);
		return null;
	}

	@Override
	public void onPostExecute(String result) {
		if (!isCancelled()) {
			handleResult(result);
		}
	}

	private void handleResult(String result) {
		int resultCode = mUpdateRequest.getResuleCode();
		String reason = mUpdateRequest.getReason();
		String url = AppPreference.getNewVersionUrl();
		String msg = AppPreference.getNewVersionMsg();
		// A forced code wins regardless of the stored URL. In every other case an update is
		// offered only when both the URL and the message are non-empty.
		if (BaseRequest.UPDATE_FORCE == resultCode) {
			handleForceResult(msg);
		} else {
			// For example, a non-empty URL with an empty message is reported as "false" with the
			// request's reason.
			if (url != null && url.length() > 0 && msg != null
					&& msg.length() > 0) {
				handleUpdateResult(msg);
			} else {
				handleExceptionResult(reason);
			}
		}
	}

	private void handleExceptionResult(String reason) {
		if (mListener != null) {
			mListener.onUpdateFinish("false", reason);
		}
	}

	private void handleUpdateResult(String reason) {
		if (mListener != null) {
			mListener.onUpdateFinish("update", reason);
		}
	}

	private void handleForceResult(String reason) {
		if (mListener != null) {
			mListener.onUpdateFinish("force", reason);
		}
	}

	public interface UpdateTaskListener {
		public void onUpdateFinish(String type, String msg);
	}

}
