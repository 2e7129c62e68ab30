/*
 * Fetches the user's balance by posting a BalanceRequest and turning its result code into listener
 * callbacks, a dialog or a forced-update prompt. execute(listener) stores the listener and starts
 * the task. doInBackground creates and posts the request, and onPostExecute reads that request's
 * code and reason through handleResult, so the request field links the two phases. The balance
 * text comes from AppPreference, not from the request object.
 */
package cc.freecall.ipcall.logic.task;

import android.content.Context;
import android.content.Intent;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BalanceRequest;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.UserTask;

public class BalanceTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private BalanceTaskListener mListener;
	private BalanceRequest mGetBalanceRequest;

	public BalanceTask(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns the task itself so the caller can keep a handle to it; a cancelled task never
	 * reaches handleResult.
	 */
	public BalanceTask execute(BalanceTaskListener listener) {
		registerListener(listener);
		this.execute();
		return this;
	}

	private void registerListener(BalanceTaskListener listener) {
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
		// handleResult reads this field, so it must be set here before onPostExecute runs. The
		// task passes itself as the request listener, and its progress callback ignores the
		// messages.
		this.mGetBalanceRequest = new BalanceRequest(mContext);
		mGetBalanceRequest.post(this);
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

		// This broadcast goes out on every non-cancelled completion, before the result code is
		// checked, so receivers hear of it even when the request failed.
		Intent intent = new Intent("cc.freecall.ipcall.xml.resolve");
		intent.putExtra("msg", "bal");
		mContext.sendBroadcast(intent);

		int resultCode = mGetBalanceRequest.getResuleCode();
		String reason = mGetBalanceRequest.getReason();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			handleNormalResult();
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			handleAccountUnExist(reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			String version = AppPreference.getNewVersionMsg();
			UpdateVersion updateVersion = new UpdateVersion(mContext);
			updateVersion.handleForceUpdate(version);
		} else {
			// Only a network failure replaces the server's reason with the localized text; any
			// other unmatched code shows the reason as returned.
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				reason = mContext.getString(R.string.network_exception);
			}
			handleNetWorkExceptionResult(reason);
		}
	}

	private void handleAccountUnExist(String reason) {
		if (mListener != null) {
			mListener.onGetBalanceFinish("unexist", reason);
		}
	}

	private void handleNormalResult() {

		float userCents = AppPreference.getUserBalance();
		// The stored value is in cents: 1234 becomes 12.34, which is then formatted into the
		// your_balance_is string.
		float userBalance = (float) (userCents / 100.0);

		String str = mContext.getString(R.string.your_balance_is);
		String yourBalanceIs = String.format(str, userBalance);
		String ubal = AppPreference.getUserUbalance();
		// A non-empty stored ubal string takes precedence over the formatted amount.
		if (ubal == null || ubal.length() == 0 || "".equals(ubal)) {
			ubal = yourBalanceIs;
		}
		if (mListener != null) {
			mListener.onGetBalanceFinish("success", ubal);
		}
	}

	private void handleNetWorkExceptionResult(String msg) {
		// The dialog's OK action does nothing. The listener is told of the failure right after
		// show(), with type "false".
		new BaseDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.wrong))
				.setMessage(msg)
				.setYesListener(mContext.getString(R.string.ok),
						new BaseDialog.YesListener() {

							@Override
							public void doYes() {

							}
						}).setNoCancel(true).show();
		if (mListener != null) {
			mListener.onNetWorkException("false", msg);
		}
	}

	/**
	 * This class reports "success" or "unexist" through onGetBalanceFinish and "false" through
	 * onNetWorkException; it calls neither of the other two methods.
	 */
	public interface BalanceTaskListener {
		public void onGetBalanceFinish(String type, String msg);

		public void afterInputMyNum();

		public void onCancelGetBalance();

		public void onNetWorkException(String type, String msg);
	}

}
