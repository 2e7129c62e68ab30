/*
 * Changes the password as a background UserTask. execute stores the old and new passwords and
 * starts the task, doInBackground posts a ModifyRequest with this task as its listener, and
 * onPostExecute maps the request's code and reason to a single listener call.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.ModifyRequest;
import cc.freecall.ipcall.util.UserTask;

/**
 * Changes the password: sends the old and the new password through ModifyRequest and reports
 * "true", "unexist", "update" or "false" to the listener.
 */
public class ModifyTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private String mOldPwd;
	private String mNewPwd;
	private ModifyListener mListener;
	private ModifyRequest mModifyRequest;

	public ModifyTask(Context context) {
		this.mContext = context;
	}

	public ModifyTask execute(String oldPwd, String newPwd,
			ModifyListener listener) {
		registerListener(listener);
		this.mOldPwd = oldPwd;
		// Both passwords are set before this.execute() so that doInBackground reads them.
		this.mNewPwd = newPwd;
		this.execute();
		return this;
	}

	private void registerListener(ModifyListener listener) {
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public String doInBackground(Void... values) {
		this.mModifyRequest = new ModifyRequest(mContext, mOldPwd, mNewPwd);
		mModifyRequest.post(this);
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
		int resultCode = mModifyRequest.getResuleCode();
		String reason = mModifyRequest.getReason();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			notifyListener("true", reason);
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			// An account error gets its own option here, where LoginTask would report "false".
			notifyListener("unexist", reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// The reason is the saved new-version message, not the server's reason.
			notifyListener("update", AppPreference.getNewVersionMsg());
		} else {
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				// On a network error the local text replaces the server reason before the "false"
				// callback.
				reason = mContext.getString(R.string.network_exception);
			}
			notifyListener("false", reason);
		}
	}

	private void notifyListener(String option, String reason) {
		if (mListener != null) {
			mListener.onModifyPwdFinish(option, reason);
		}
	}

	public interface ModifyListener {
		public void onModifyPwdFinish(String option, String reason);
	}

}
