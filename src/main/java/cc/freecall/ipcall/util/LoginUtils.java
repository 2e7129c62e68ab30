/*
 * Decides whether a login is needed by checking for a stored user id, and opens the login screen.
 * needsLogin does not read the context passed to it.
 */
package cc.freecall.ipcall.util;

import android.content.Context;
import android.content.Intent;

import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.login.LoginsActivity;

public class LoginUtils {

	/**
	 * 调用处的读法：没有登录的帐号时为 true，要先登录
	 */
	public static boolean needsLogin(Context context) {
		return Strings.isEmpty(AppPreference.getUserId());
	}

	public static void login(Context context) {
		context.startActivity(new Intent(context, LoginsActivity.class));
	}
}
