/*
 * Static logging helpers over android.util.Log that share one tag; join builds each message, and
 * getStackTraceElements turns frames into text that callers can pass to i or e.
 */
package net.ot24.et.utils;

import android.util.Log;

import net.ot24.et.EtBuildConfig;

/**
 * 调试日志：i 只在 EtBuildConfig.DEBUG_LOG 时输出，e 总输出；多个参数以空格相连
 */
public final class D {
	static final String TAG = "D";

	private D() {
	}

	public static void i(Object... msgs) {
		if (EtBuildConfig.DEBUG_LOG) {
			Log.i(TAG, join(msgs));
		}
	}

	public static void e(Object... msgs) {
		Log.e(TAG, join(msgs));
	}

	/**
	 * 每个栈帧一行
	 */
	public static String getStackTraceElements(StackTraceElement[] stes) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement ste : stes) {
			sb.append("\tat ").append(ste).append("\n");
		}
		return sb.toString();
	}

	private static String join(Object... msgs) {
		StringBuilder sb = new StringBuilder();
		for (Object o : msgs) {
			// The separator goes before every argument except the first, so there is no leading or
			// trailing space; a null argument prints as "null".
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(o);
		}
		return sb.toString();
	}
}
