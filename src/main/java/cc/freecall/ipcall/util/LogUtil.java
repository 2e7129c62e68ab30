package cc.freecall.ipcall.util;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public final class LogUtil {
	static final String TAG = "ipcall";

	private LogUtil() {
	}

	public static void w(String msg) {
		Log.w(TAG, msg);
	}
}
