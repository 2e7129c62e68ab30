/*
 * Keeps the user's account data and the app's flags under fixed keys in Settings, and hands out a
 * few built-in values taken from BuildConfig, Runtimes and the app's resources. Stored values are
 * read and written through static methods that go to Settings on every call and cache nothing, so
 * a put is seen by the next get. String reads fall back to "", and ints and booleans fall back to
 * fixed defaults, so callers get a value even before anything was saved.
 * IpcallApplication.onCreate initialises Settings and Runtimes before the framework starts, and
 * these methods depend on that.
 */
package cc.freecall.ipcall.application;

import android.content.Context;

import cc.freecall.ipcall.R;

/**
 * 
 * @Description 用户数据及程序配置，保存在Settings中；字符串取值不为null(未保存时为"")
 * 
 */
public final class AppPreference {

	/**
	 * These strings are the names under which values are saved; renaming one leaves any value
	 * saved under the old name unread.
	 */
	static final String KEY_USER_ID = "user_id";
	static final String KEY_ACCOUNT = "account";
	static final String KEY_PASSWORD = "password";
	static final String KEY_MY_NUM = "my_num";
	static final String KEY_USER_BALANCE = "user_balance";
	static final String KEY_USER_UBALANCE = "user_ubalance";
	static final String KEY_MVER = "mver";
	static final String KEY_VIP = "vip";
	static final String KEY_VIP_MSG = "vip_msg";
	/** 显号业务状态 "1"开 "0"关 */
	static final String KEY_S = "business_s";
	/** 显号业务说明 */
	static final String KEY_M = "business_m";
	static final String KEY_MONEY_SAVE_SECRET = "money_save_secret";
	static final String KEY_NEW_VERSION_MSG = "new_version_msg";
	static final String KEY_NEW_VERSION_URL = "new_version_url";
	/** 注册成功后是否提示 */
	static final String KEY_HINT_TIME = "hint_time";
	/** 是否自动接听回拨 */
	static final String KEY_OPEN_CALL = "open_call";
	static final String KEY_FIRST_BOOT = "first_boot";
	/** 通话记录统计是否已上报 */
	static final String KEY_CALL_LOG_RECORD = "call_log_record";

	/**
	 * Only static methods are offered, so no instance is ever made.
	 */
	private AppPreference() {
	}

	/**
	 * Missing keys read as the empty string; for example getUserId() before any putUserId call
	 * returns "".
	 */
	private static String get(String key) {
		return Settings.getString(key, "");
	}

	// ====================================================================================
	public static String getUserId() {
		return get(KEY_USER_ID);
	}

	public static void putUserId(String uid) {
		Settings.putString(KEY_USER_ID, uid);
	}

	/** 绑定的账号(手机号) */
	public static String getAccount() {
		return get(KEY_ACCOUNT);
	}

	public static void putAccount(String account) {
		Settings.putString(KEY_ACCOUNT, account);
	}

	public static String getPassword() {
		return get(KEY_PASSWORD);
	}

	public static void putPassword(String pwd) {
		Settings.putString(KEY_PASSWORD, pwd);
	}

	/** 回拨接听号码 */
	public static String getMyNum() {
		return get(KEY_MY_NUM);
	}

	public static void putMyNum(String num) {
		Settings.putString(KEY_MY_NUM, num);
	}

	/** 余额(分) */
	public static float getUserBalance() {
		// The value is stored as an int and widened on return, so a saved 1250 comes back as
		// 1250.0f, and an unsaved balance as 0.0f; this class has no matching put for the key.
		return Settings.getInt(KEY_USER_BALANCE, 0);
	}

	/** 服务器给出的余额说明 */
	public static String getUserUbalance() {
		return get(KEY_USER_UBALANCE);
	}

	public static void putUserUbalance(String ubalance) {
		Settings.putString(KEY_USER_UBALANCE, ubalance);
	}

	public static int getMver() {
		// Reads 0 until putMver stores a value.
		return Settings.getInt(KEY_MVER, 0);
	}

	public static void putMver(int mver) {
		Settings.putInt(KEY_MVER, mver);
	}

	public static String getVip() {
		return get(KEY_VIP);
	}

	public static void putVip(String vip) {
		Settings.putString(KEY_VIP, vip);
	}

	public static String getVipMsg() {
		return get(KEY_VIP_MSG);
	}

	public static void putVipMsg(String msg) {
		Settings.putString(KEY_VIP_MSG, msg);
	}

	public static String getS() {
		return get(KEY_S);
	}

	public static void putS(String s) {
		Settings.putString(KEY_S, s);
	}

	public static String getM() {
		return get(KEY_M);
	}

	public static void putM(String m) {
		Settings.putString(KEY_M, m);
	}

	/** 显号设置页保存的业务说明，与putM同一值 */
	public static void putSm(String m) {
		// Writes the same key as putM, so getM() returns whichever of the two was called last.
		putM(m);
	}

	public static String getMoneySaveSecret() {
		return get(KEY_MONEY_SAVE_SECRET);
	}

	public static void putMoneySaveSecret(String secret) {
		Settings.putString(KEY_MONEY_SAVE_SECRET, secret);
	}

	public static String getNewVersionMsg() {
		return get(KEY_NEW_VERSION_MSG);
	}

	public static void putNewVersionMsg(String msg) {
		Settings.putString(KEY_NEW_VERSION_MSG, msg);
	}

	public static String getNewVersionUrl() {
		return get(KEY_NEW_VERSION_URL);
	}

	public static void putNewVersionUrl(String url) {
		Settings.putString(KEY_NEW_VERSION_URL, url);
	}

	public static boolean getHintTime() {
		// Reads false until putHintTime(true) is called.
		return Settings.getBoolean(KEY_HINT_TIME, false);
	}

	public static void putHintTime(boolean hint) {
		Settings.putBoolean(KEY_HINT_TIME, hint);
	}

	public static boolean getIsOpenCall() {
		return Settings.getBoolean(KEY_OPEN_CALL, false);
	}

	/** 设置是否自动接听，getIsOpenCall()读取 */
	public static void putIsOpenCall(boolean open) {
		Settings.putBoolean(KEY_OPEN_CALL, open);
	}

	public static boolean isFirstBoot() {
		// Defaults to true, so every launch counts as the first until finishFirstBoot stores
		// false.
		return Settings.getBoolean(KEY_FIRST_BOOT, true);
	}

	/** 首次启动完成后以false调用，isFirstBoot()读取 */
	public static void finishFirstBoot(boolean firstBoot) {
		// The stored flag is whatever is passed; passing true makes isFirstBoot() report a first
		// boot again.
		Settings.putBoolean(KEY_FIRST_BOOT, firstBoot);
	}

	public static boolean isCallLogRecord() {
		// Reads false until setCallLogRecord(true) is called.
		return Settings.getBoolean(KEY_CALL_LOG_RECORD, false);
	}

	public static void setCallLogRecord(boolean record) {
		Settings.putBoolean(KEY_CALL_LOG_RECORD, record);
	}

	// ====================================================================================
	// 以下为程序内置值

	public static String getVersion() {
		// The values from here down are not kept in Settings; each call asks the build or runtime
		// source again.
		return BuildConfig.getAppVersion();
	}

	public static String getChannel() {
		return BuildConfig.getAppChannel();
	}

	public static String getPhoneModel() {
		return Runtimes.getPhoneModel();
	}

	public static String getImei() {
		// A null IMEI from Runtimes becomes "", which keeps this getter in line with the stored
		// strings.
		return notNull(Runtimes.Imei.get());
	}

	public static String getImsi() {
		return notNull(Runtimes.Imsi.get());
	}

	public static boolean isEclairOrLater() {
		return Runtimes.Sdk.isEclairOrLater();
	}

	/** 客服电话 */
	public static String getServiceCallNum() {
		// Reads the resource through the application Context from Runtimes, so it works only after
		// Runtimes.init.
		return getContext().getString(R.string.config_servicePhone);
	}

	/** 全局应用程序Context */
	public static Context getContext() {
		return Runtimes.getContext();
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}
}
