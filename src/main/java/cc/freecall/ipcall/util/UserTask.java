package cc.freecall.ipcall.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A background job in the manner of android.os.AsyncTask: {@link #doInBackground} runs on a worker
 * thread; {@link #onPreExecute}, {@link #onProgressUpdate}, {@link #onPostExecute} and
 * {@link #onCancelled} run on the main thread. A cancelled task gets onCancelled instead of
 * onPostExecute. Each task runs once.
 */
public abstract class UserTask<Params, Progress, Result> {

	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final Executor sExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "UserTask #" + mCount.getAndIncrement());
			t.setDaemon(true);
			return t;
		}
	});

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile Status mStatus = Status.PENDING;
	private volatile boolean mCancelled = false;
	private Params[] mParams;
	private final FutureTask<Result> mFuture;

	public UserTask() {
		mFuture = new FutureTask<Result>(new Callable<Result>() {
			@Override
			public Result call() {
				return doInBackground(mParams);
			}
		}) {
			@Override
			protected void done() {
				Result result = null;
				try {
					result = get();
				} catch (InterruptedException e) {
					Exceptions.ignore(e);
				} catch (CancellationException e) {
					Exceptions.ignore(e);
				} catch (ExecutionException e) {
					throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
				}
				final Result r = result;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(r);
					}
				});
			}
		};
	}

	/** Main thread, before doInBackground. */
	protected void onPreExecute() {
	}

	/** Worker thread. */
	protected abstract Result doInBackground(Params... params);

	/** Main thread, with what the task publishes while it runs. */
	protected void onProgressUpdate(Progress... values) {
	}

	/** Main thread, after doInBackground, unless the task was cancelled. */
	protected void onPostExecute(Result result) {
	}

	/** Main thread, in place of onPostExecute when the task was cancelled. */
	protected void onCancelled() {
	}

	public final Status getStatus() {
		return mStatus;
	}

	public final boolean isCancelled() {
		return mCancelled;
	}

	/**
	 * Stops the task: onPostExecute will not be called. With mayInterruptIfRunning the worker thread
	 * is interrupted. Returns false when the task had already finished or been cancelled.
	 */
	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled = true;
		return mFuture.cancel(mayInterruptIfRunning);
	}

	/** Call on the main thread: runs onPreExecute, then doInBackground on a worker thread. */
	@SafeVarargs
	public final UserTask<Params, Progress, Result> execute(Params... params) {
		if (mStatus != Status.PENDING) {
			throw new IllegalStateException("Cannot execute task: it is " + mStatus);
		}
		mStatus = Status.RUNNING;
		onPreExecute();
		mParams = params;
		sExecutor.execute(mFuture);
		return this;
	}

	private void finish(Result result) {
		if (isCancelled()) {
			onCancelled();
		} else {
			onPostExecute(result);
		}
		mStatus = Status.FINISHED;
	}
}
