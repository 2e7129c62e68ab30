/*
 * init installs this object as the process-wide default handler and remembers the previous one; on
 * a crash the subclass is asked first, and the exception either goes on to that previous handler
 * or the process is killed.
 */
package net.ot24.et.etinterface;

import android.content.Context;

/**
 * 未捕获异常的接管：init 后成为默认处理者并保留原来的处理者；handleException 返回 false 时异常交给原来的
 * 处理者（系统），返回 true 表示已处理，进程安静退出
 */
public abstract class EtUncaughtException implements Thread.UncaughtExceptionHandler {
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The process is killed when the subclass handled the crash, or when there was no earlier
		// handler to forward it to.
		if (!handleException(mContext, ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * @return true 已处理，不再交给原来的处理者
	 */
	protected abstract boolean handleException(Context context, Throwable ex);
}
