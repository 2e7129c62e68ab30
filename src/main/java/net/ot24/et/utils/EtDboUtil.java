/*
 * Has one static helper, whose result depends only on the package name and the device model, so
 * repeated calls agree.
 */
package net.ot24.et.utils;

import android.content.Context;
import android.os.Build;

public final class EtDboUtil {

	private EtDboUtil() {
	}

	/**
	 * 客户端标识（包名_机型），EtFileLog 用作上传文件名的开头
	 */
	public static String getAgent(Context context) {
		return context.getPackageName() + "_" + Build.MODEL;
	}
}
