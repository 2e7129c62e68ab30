/*
 * Static wrapper over the private preferences file et_prefer; init must run before any get or put,
 * because prefer starts out null.
 */
package net.ot24.et.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 框架的配置文件，Et.init 时初始化，EtSetting 经由此读写
 */
public final class Settings {

	Settings() {
	}

	static SharedPreferences prefer = null;

	public static void init(Context ctx) {
		prefer = ctx.getSharedPreferences("et_prefer", Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return prefer.getString(key, defValue);
	}

	public static int getInt(String key, int defValue) {
		return prefer.getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefer.getBoolean(key, defValue);
	}

	public static void putString(String key, String value) {
		// commit writes synchronously, so the value is persisted when the setter returns, at the
		// cost of blocking the calling thread.
		prefer.edit().putString(key, value).commit();
	}

	public static void putInt(String key, int value) {
		prefer.edit().putInt(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		prefer.edit().putBoolean(key, value).commit();
	}
}
