/*
 * Runs a card recharge as a background UserTask. execute stores the card number and password and
 * starts the task, doInBackground builds a ChargeRequest and posts it with this task as its
 * listener, and onPostExecute turns the request's result code into dialogs and listener calls. The
 * spinner made in onPreExecute is dismissed in both onPostExecute and onCancelled. Outcomes are
 * read from the request object, not from the task result, which doInBackground returns as null.
 */
package cc.freecall.ipcall.logic.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.entity.BaseRequest;
import cc.freecall.ipcall.logic.task.entity.ChargeRequest;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.UserTask;

/**
 * Recharges with a card: sends the card number and password through ChargeRequest. A progress
 * dialog shows while it runs, and the task shows the result in a dialog of its own. The listener
 * gets "true", "unexist" or "false", onInputMyNum when the own number is needed, and
 * onCancelCharge when the progress dialog is cancelled.
 */
public class ChargeTask extends UserTask<Void, Void, String> implements
		BaseRequest.RequestListener {

	private Context mContext;
	private String mSerialNum;
	private String mPassword;
	private ChargeTaskListener mListener;
	private ChargeRequest mChargeRequest;
	/**
	 * Created in onPreExecute; onCancelled and onPostExecute dismiss it, so both rely on
	 * onPreExecute having run first.
	 */
	private ProgressDialog mProgressDlg;

	public ChargeTask(Context context) {
		this.mContext = context;
	}

	public ChargeTask execute(String serialNum, String password,
			ChargeTaskListener listener) {
		// The fields are set before this.execute() because doInBackground reads them once the task
		// starts.
		registerListener(listener);
		this.mSerialNum = serialNum;
		this.mPassword = password;
		this.execute();
		return this;
	}

	private void registerListener(ChargeTaskListener listener) {
		// Replaces any earlier listener; with a null listener the dialogs still show, but no
		// callback is made.
		unRegisterListener();
		mListener = listener;
	}

	private void unRegisterListener() {
		mListener = null;
	}

	@Override
	public void onPreExecute() {
		mProgressDlg = new ProgressDialog(mContext);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setMessage(mContext.getString(R.string.charge_is_running));
		mProgressDlg.setCancelable(true);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Back or an outside tap closes the spinner and reports onCancelCharge to the
				// current listener, if there is one.
				if (mListener != null) {
					mListener.onCancelCharge();
				}
			}
		});
		mProgressDlg.show();
	}

	@Override
	public void onCancelled() {
		mProgressDlg.dismiss();
	}

	@Override
	public String doInBackground(Void... values) {
		this.mChargeRequest = new ChargeRequest(mContext, mSerialNum, mPassword);
		mChargeRequest.post(this);
		return null;
	}

	@Override
	public void onRequestProcessInfo(String processInfo) {
	}

	@Override
	public void onPostExecute(String result) {
		mProgressDlg.dismiss();
		// A cancelled task gets neither a result dialog nor a listener call.
		if (!isCancelled())
			handleResult(result);
	}

	private void handleResult(String result) {
		int resultCode = mChargeRequest.getResuleCode();
		String reason = mChargeRequest.getReason();
		if (resultCode == BaseRequest.NORMAL_STATUS) {
			// On success the tip dialog is shown first, then the listener gets "true" with the
			// server's reason.
			showTip(mContext.getString(R.string.charge_success_title),
					mContext.getString(R.string.charge_success_msg));
			notifyListener("true", reason);
		} else if (BaseRequest.NEED_INPUT_NUM_STATUS == resultCode) {
			// For this code the listener gets onInputMyNum instead of onChargeFinish, and no
			// dialog is shown.
			if (mListener != null) {
				mListener.onInputMyNum();
			}
		} else if (BaseRequest.ACCOUNT_EXCEPTION_STATUS == resultCode) {
			notifyListener("unexist", reason);
		} else if (BaseRequest.UPDATE_FORCE == resultCode) {
			// A forced update shows the upgrade dialog with the saved new-version message, and the
			// listener hears nothing.
			new UpdateVersion(mContext).handleForceUpdate(AppPreference
					.getNewVersionMsg());
		} else {
			if (BaseRequest.NETWORK_EXCEPTION == resultCode) {
				// On a network error the server reason is replaced by the local text, which both
				// the dialog and the "false" callback then carry.
				reason = mContext.getString(R.string.network_exception);
			}
			showTip(mContext.getString(R.string.wrong), reason);
			notifyListener("false", reason);
		}
	}

	private void showTip(String title, String msg) {
		new BaseDialog.Builder(mContext).setTitle(title).setMessage(msg)
				.setYesListener(mContext.getString(R.string.ok), null)
				.setNoCancel(true).show();
	}

	private void notifyListener(String result, String reason) {
		if (mListener != null) {
			mListener.onChargeFinish(result, reason);
		}
	}

	public interface ChargeTaskListener {
		public void onChargeFinish(String result, String reason);

		public void onCancelCharge();

		public void onInputMyNum();
	}

}
