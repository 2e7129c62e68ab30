/*
 * Static wrapper around one private SharedPreferences file named "ipcall_main_prefer". init must
 * run once before any get or put, and a second init fails the Contract invariant. Every accessor
 * requires a non-empty key. Each put commits its single value at once.
 */
package cc.freecall.ipcall.application;

import android.content.Context;
import android.content.SharedPreferences;

import cc.freecall.ipcall.util.Contract;
import cc.freecall.ipcall.util.Strings;

/**
 * 
 * @Description Settings配置文件
 * 
 */
public final class Settings {

	Settings() {
	}

	static SharedPreferences prefer = null;

	public static void init(Context ctx) {
		// Checked before the assignment, so a repeated init leaves the first preferences object in
		// place.
		Contract.invariant(prefer == null, "init is called");
		prefer = ctx.getSharedPreferences("ipcall_main_prefer",
				Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		Contract.require(Strings.notEmpty(key), "key is nullOrEmpty");
		// Before init, prefer is null and every accessor fails here with a NullPointerException.
		return prefer.getString(key, defValue);

	}

	public static int getInt(String key, int defValue) {
		Contract.require(Strings.notEmpty(key), "key is nullOrEmpty");
		return prefer.getInt(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		Contract.require(Strings.notEmpty(key), "key is nullOrEmpty");
		return prefer.getBoolean(key, defValue);
	}

	public static void putString(String key, String value) {
		Contract.require(Strings.notEmpty(key), "key is nullOrEmpty");
		// Only strings are guarded against null; int and boolean values cannot be null.
		Contract.require(value != null, "value == null");
		SharedPreferences.Editor edit = prefer.edit();
		// commit writes synchronously before returning. A value such as WelcomeActivity's
		// "shortcut" = 1 is therefore stored before its onStop finishes.
		edit.putString(key, value).commit();

	}

	public static void putInt(String key, int value) {
		Contract.require(Strings.notEmpty(key), "key is nullOrEmpty");
		SharedPreferences.Editor edit = prefer.edit();
		edit.putInt(key, value).commit();
	}

	public static void putBoolean(String key, boolean value) {
		Contract.require(Strings.notEmpty(key), "key is nullOrEmpty");
		SharedPreferences.Editor edit = prefer.edit();
		edit.putBoolean(key, value).commit();
	}

}
