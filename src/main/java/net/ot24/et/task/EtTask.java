/*
 * Runs one JSON POST request off the main thread and reports the result on the UI thread. A
 * subclass fills the request in initCommonRequest and then in initParamsRequest. doInBackground
 * sends it through Session.post and may repeat it as a poll. onPostExecute then either passes the
 * response to handleResponse or turns the stored exception into a dialog hook and an optional
 * onError callback. Callers start it with execute(NetListener) so that mListener is set before any
 * callback runs, while the static block flag and set of running single-task classes are shared by
 * all tasks and released in onPostExecute or onCancelled.
 */
package net.ot24.et.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.DataFormatException;

import net.ot24.et.Et;
import net.ot24.et.http.Session;
import net.ot24.et.utils.Contract;
import net.ot24.et.utils.D;
import net.ot24.et.utils.EtR;
import net.ot24.et.utils.Exceptions;
import net.ot24.et.utils.NetUtils;
import net.ot24.et.utils.Runtimes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EtTask extends AsyncTask<Void, Void, String> {

	/**
	 * Checked after each poll round; returning true ends the loop even if poll rounds remain.
	 */
	public interface OnPollListener {
		boolean isResponseOk(JSONObject response);
	}

	/**
	 * Passed as the code to onError for each reported failure when callBackWhenNetError is set.
	 */
	public static final String ERROR_NET_CODE = "-1";

	public static final String ERROR_COMMON_CODE = "-2";

	JSONArray[] mModifyArray;

	String mFriendMD5;

	private long intervalTime;

	/**
	 * Set by doInBackground whenever it clears response; onPostExecute reads it only when response
	 * is null.
	 */
	private Exception mE;
	public Context mContext;

	/**
	 * A null value after doInBackground marks failure, and onPostExecute chooses the error or
	 * success path on this alone.
	 */
	private JSONObject response;

	private OnPollListener onPollListener;

	private int pollTimes;

	private String url;

	// 联网异常时是否回调onError
	private boolean callBackWhenNetError = false;

	private boolean showLoading;

	protected boolean showLoadingCancelable = true;

	protected boolean showLoadingOutsideCancelable = false;

	protected boolean showDialogWhenCommonError = true;

	private boolean showDialogWhenNetError = true;

	/**
	 * Set in onPreExecute and cleared in onPostExecute or onCancelled; volatile so a read from
	 * another thread sees the latest value.
	 */
	private volatile boolean running = false;

	public boolean isRunning() {
		return running;
	}

	/**
	 * Only acts on a task that is already running and was started without a loading dialog; it
	 * also replaces the listener that later receives onError and onCancelled.
	 */
	public void showLoading(NetListener listener) {
		if (isRunning() && !showLoading) {
			this.mListener = listener;
			this.showLoading = true;
			showProcess();
		}
	}

	public EtTask setCancelable(boolean isShowLoadingCancelable) {
		showLoadingCancelable = isShowLoadingCancelable;
		return this;
	}

	public EtTask setCanceledOnTouchOutside(boolean b) {
		showLoadingOutsideCancelable = b;
		return this;
	}

	public EtTask setShowLoading(boolean showLoading) {
		this.showLoading = showLoading;
		return this;
	}

	public EtTask setCallBackWhenNetError(boolean callBackWhenNetError) {
		this.callBackWhenNetError = callBackWhenNetError;
		return this;
	}

	public EtTask setShowDialogWhenCommonError(boolean showDialogWhenCommonError) {
		this.showDialogWhenCommonError = showDialogWhenCommonError;
		return this;
	}

	public EtTask setShowDialogWhenNetError(boolean showDialogWhenNetError) {
		this.showDialogWhenNetError = showDialogWhenNetError;
		return this;
	}

	public abstract EtTask setCallBackWhenCommonError(boolean callBackWhenCommonError);

	/**
	 * 联网异常且callBackWhenNetError为true时调用，code为-1
	 */
	protected void onError(String code, String name, String errstr) {
		// Uses mListener, so execute(NetListener) must have been called first.
		mListener.onError(code, name, errstr);
	}

	protected interface NetListener {

		/** 网络cancled */
		void onCancelled();

		/**
		 * 网络处理过程发生异常的回调 code 为错误码 title为错误标题 ,message为错误描述
		 * 
		 * @param code
		 *            错误码
		 * @param name
		 *            错误标题
		 * @param errstr
		 *            错误消息
		 */
		void onError(String code, String name, String errstr);

	}

	public NetListener mListener;

	/**
	 * 填充公共请求参数，调用前 request 为空的 {}
	 */
	public abstract void initCommonRequest(JSONObject request) throws JSONException;

	protected abstract void initParamsRequest(JSONObject request) throws JSONException;

	/** 已弃用，网络回调统一为handleResponse */
	protected abstract void onSuccess(JSONObject responseObject) throws JSONException;

	public abstract void handleResponse(JSONObject responseObject) throws JSONException, ParseException;

	/**
	 * The dialog is shown on the calling thread before AsyncTask.execute() is called, so this must
	 * be called from the UI thread. The return value is an unchecked cast of this task to whatever
	 * type the caller assigns it to.
	 */
	public <T> T execute(NetListener listener) {
		Contract.require(listener != null, "listener == null");
		this.mListener = listener;
		if (showLoading) {
			showProcess();
		}
		execute();
		return (T) this;
	}

	private static volatile boolean sIsblock = false;

	private boolean mIsblock = false;

	/**
	 * Sets both flags: the instance flag lets this task pass the wait loop in doInBackground,
	 * while the static flag makes every other task wait there.
	 */
	public EtTask setBlock(boolean isblock) {
		this.mIsblock = isblock;
		sIsblock = isblock;
		return this;
	}

	public EtTask(Context context, String url, boolean showLoading, Session.ZipType zipType, String base64Key) {
		this.mContext = context;
		this.url = url;
		this.showLoading = showLoading;
		this.zipType = zipType;
		this.base64key = base64Key;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	Session.ZipType zipType = Session.ZipType.zipLib;

	String base64key = "BASE64_KEY_PLACEHOLDER";

	private boolean mIsSingleTask = false;

	/**
	 * Holds the concrete classes of tasks now running in single-task mode, so two instances of one
	 * subclass exclude each other but different subclasses do not.
	 */
	private static volatile Set<Class> sRuningTask = new HashSet<Class>();

	/**
	 * True only for the instance that added its class to sRuningTask, so a rejected duplicate
	 * never removes the entry of the task still running.
	 */
	private boolean mIsInRuningTask = false;

	public EtTask setSingleTask(boolean isSingleTask) {
		this.mIsSingleTask = isSingleTask;
		return this;
	}

	@Override
	protected String doInBackground(Void... params) {

		// When NetUtils reports state 1, nothing is sent and onPostExecute takes the
		// NoNetworkException path.
		if (NetUtils.getNetState(mContext) == 1) {
			mE = new NoNetworkException();
			response = null;
			return null;
		}
		try {
			// While single-task mode is on, only one task of a given concrete class may run. A
			// second one fails with SingleTaskIsRuningException and is only logged. The task that
			// added the class removes it again in onPostExecute or onCancelled.
			if (mIsSingleTask) {
				if (sRuningTask.contains(getClass())) {
					throw new SingleTaskIsRuningException();
				}
				sRuningTask.add(getClass());
				mIsInRuningTask = true;
			}

			try {
				// Waits in 500 ms steps while another task holds the shared block flag. sIsblock is
				// static, so one blocking task holds back every other task until its own
				// onPostExecute or onCancelled clears it. An interrupt, such as from cancel(true),
				// is reported as HTTP code "500".
				while (sIsblock && !mIsblock) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e) {
				throw new Session.HttpCodeException("500");
			}
			// Common parameters go in first, so a key that initParamsRequest puts again replaces
			// the common value.
			JSONObject request = new JSONObject();
			initCommonRequest(request);
			initParamsRequest(request);

			// A do-while, so the request is posted once even when polling is off.
			do {
				long starttime = System.currentTimeMillis();
				response = Session.post(mContext, getBaseUrl(), this.url, request, zipType, base64key);
				long endtime = System.currentTimeMillis();
				if (isPollRequest) {
					// Keeps rounds at least intervalTime apart: with intervalTime 2000 and a post
					// taking 500 ms, the thread sleeps 1500 ms.
					if (endtime - starttime < intervalTime) {
						// 如果开启轮询并且配置轮询间隔大于请求本身所用时间，等待
						Thread.sleep(intervalTime - (endtime - starttime));
					}
				}

				// The loop repeats only while polling is on, a listener is set, the listener
				// rejects the response and rounds remain; after setPoll(3, ...) at most three
				// posts are made.
				pollTimes--;
			} while (isPollRequest && onPollListener != null && !onPollListener.isResponseOk(response) && pollTimes > 0);
		} catch (SingleTaskIsRuningException e) {
			mE = e;
			response = null;
		} catch (IOException e) {
			mE = e;
			response = null;
		} catch (JSONException e) {
			Exceptions.toRuntime(Runtimes.getContext().getString(EtR.getStringId("ettask_pact_error")), e);
		} catch (DataFormatException e) {
			e.printStackTrace();
			mE = e;
			response = null;
		} catch (Session.HttpCodeException e) {
			e.printStackTrace();
			mE = e;
			response = null;
		} catch (Exception e) {
			mE = e;
			response = null;
		}
		return null;

	}

	private boolean isPollRequest = false;

	/**
	 * A negative count becomes 20 rounds; a count of 0 still posts once because the loop checks
	 * pollTimes after the first post.
	 */
	public EtTask setPoll(int pollTimes, long intervalTime, OnPollListener onPollListener) {
		if (pollTimes < 0) {
			this.pollTimes = 20;
		} else {
			this.pollTimes = pollTimes;
		}
		this.intervalTime = intervalTime;
		isPollRequest = true;
		this.onPollListener = onPollListener;
		return this;
	}

	public String getBaseUrl() {
		return Et.Lazy.getBaseUrl();
	}

	/**
	 * Releases the block flag and the single-task entry as onPostExecute does, so a cancelled task
	 * does not hold back other tasks.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		running = false;
		if (mIsblock) {
			this.setBlock(false);
		}
		if (mIsInRuningTask) {
			sRuningTask.remove(getClass());
		}
		mListener.onCancelled();
	}

	/**
	 * When false, the loading dialog stays open after the task ends and the caller must call
	 * dismissProgress.
	 */
	boolean autoDismissProgress = true;

	public EtTask setAutoDismissProgress(boolean autoDismissProgress) {
		this.autoDismissProgress = autoDismissProgress;
		return this;
	}

	@Override
	protected void onPreExecute() {
		running = true;
		super.onPreExecute();
	}

	/**
	 * Shared state is released before any callback, so a new task started from handleResponse or a
	 * dialog hook is neither blocked nor rejected by this one.
	 */
	@Override
	public void onPostExecute(String result) {
		running = false;
		if (mIsblock) {
			this.setBlock(false);
		}
		if (mIsInRuningTask) {
			sRuningTask.remove(getClass());
		}
		if (response == null) {
			if (autoDismissProgress && showLoading) {
				dismissProgress();
			}
			mE.printStackTrace();
			// A rejected duplicate is only logged, with no dialog and no onError.
			if (mE instanceof SingleTaskIsRuningException) {
				D.e("多次请求");
			} else {
				// The first matching branch wins, so the order of these checks decides which
				// dialog hook runs for an exception.
				if (mE instanceof NoNetworkException) {
					if (showDialogWhenNetError) {
						dialogNoNetworkException();
					}
				} else if (mE instanceof Session.HttpCodeException) {
					if (showDialogWhenCommonError) {
						dialogHttpException(mE.getMessage());
					}
				} else if (mE instanceof DataFormatException) {
					if (showDialogWhenCommonError) {
						dialogDataFormatException();
					}
				} else if (mE instanceof IOException) {// IOE网络异常的父类
					if (showDialogWhenCommonError) {
						dialogNetException();
					}
				}
				// 框架的守护的最底线exception
				else if (mE instanceof Exception) {
					if (showDialogWhenCommonError) {
						dialogNetException();
					}
				}
				// Skipped only in the single-task case; every other failure type reaches onError
				// with code "-1".
				if (callBackWhenNetError) {
					onError(ERROR_NET_CODE, "联网异常", mE.getMessage());
				}
			}
		} else {
			try {
				// The dialog is dismissed after handleResponse returns, so it stays visible while
				// the response is handled.
				handleResponse(response);
			} catch (JSONException e) {
				Exceptions.toRuntime("协议json解析错误", e);
			} catch (ParseException e) {
				Exceptions.toRuntime("协议日期格式错误", e);
			}
			if (autoDismissProgress && showLoading) {
				dismissProgress();
			}
		}

	}

	class NoNetworkException extends RuntimeException {

	}

	class SingleTaskIsRuningException extends Exception {

	}

	protected String mProcessMessage = "Loading...";

	protected ProgressDialog mProcess;

	/**
	 * Builds a new dialog on each call. Cancelling it calls cancel(true), which can interrupt the
	 * block wait or a poll sleep and leads to onCancelled instead of onPostExecute.
	 */
	protected void showProcess() {
		mProcess = new ProgressDialog(mContext);
		mProcess.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProcess.setMessage(mProcessMessage);
		mProcess.setCancelable(showLoadingCancelable);
		mProcess.setCanceledOnTouchOutside(showLoadingOutsideCancelable);
		mProcess.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (EtTask.this.mListener != null) {
					EtTask.this.cancel(true);
				}
			}
		});

		mProcess.show();
	}

	public void setProcessMessage(String processMessage) {
		this.mProcessMessage = processMessage;
	}

	/**
	 * Swallows errors from dismiss and always clears the field, so repeated calls do nothing.
	 */
	public void dismissProgress() {
		if (mProcess != null) {
			try {
				mProcess.dismiss();
			} catch (Exception e) {
				Exceptions.ignore(e);
			} finally {
				mProcess = null;
			}
		}
	}

	public abstract void dialogNoNetworkException();

	public abstract void dialogHttpException(String msg);

	public abstract void dialogNetException();

	/**
	 * Does nothing unless a subclass overrides it.
	 */
	public void dialogDataFormatException() {

	}

}
