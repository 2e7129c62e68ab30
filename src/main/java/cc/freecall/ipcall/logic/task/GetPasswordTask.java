package cc.freecall.ipcall.logic.task;

import android.content.Context;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.GetPasswordRequest;
import cc.freecall.ipcall.util.UserTask;

/**
 * 找回密码：通过GetPasswordRequest发送号码。监听者收到的option是结果码的文字（成功为"0"，
 * 其他错误为"3"），强制更新为"update"。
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
		if (!isCancelled())
			handleResult(result);
	}

	private void handleResult(String result) {
		int resultCode = mGetPasswordRequest.getResuleCode();
		String reason = mGetPasswordRequest.getReason();
		if (4 == resultCode) {
			notifyListener("update", AppPreference.getNewVersionMsg());
		} else {
			if (100 == resultCode) {
				reason = mContext.getString(R.string.network_exception);
			}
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
