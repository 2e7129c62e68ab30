/*
 * Typed getters and setters over the preferences held by Settings, one key each, returning fixed
 * defaults until something is written; Settings.init must have run first.
 */
package net.ot24.et.db;

/**
 * 框架的各项设置
 */
public final class EtSetting {

	EtSetting() {
	}

	/**
	 * getUuid 在尚未保存 uuid 时返回的值
	 */
	public static final String uuid = null;

	/**
	 * These strings are the stored keys, so renaming one leaves the value saved under the old key
	 * unread.
	 */
	static final String KEY_ET_APP_FIRST_INIT = "et_app_first_init";
	static final String KEY_LAST_APP_VER = "et_last_app_ver";
	static final String KEY_CALL_ANSWER_MODE = "et_call_answer_mode";
	static final String KEY_LOG_TACTICS = "et_log_tactics";
	static final String KEY_UUID = "et_uuid";

	/**
	 * 是否已做过首次初始化
	 */
	public static boolean isEtAppFirstInit() {
		return Settings.getBoolean(KEY_ET_APP_FIRST_INIT, false);
	}

	public static void setEtAppFirstInit(boolean firstInit) {
		Settings.putBoolean(KEY_ET_APP_FIRST_INIT, firstInit);
	}

	/**
	 * 上次运行的版本号，没有时为 null
	 */
	public static String getLastAppVer() {
		return Settings.getString(KEY_LAST_APP_VER, null);
	}

	public static void setLastAppVer(String ver) {
		Settings.putString(KEY_LAST_APP_VER, ver);
	}

	/**
	 * 自动接听模式 normal 正常 quick 快速
	 */
	public static String getCallAnswerMode() {
		return Settings.getString(KEY_CALL_ANSWER_MODE, "normal");
	}

	/**
	 * 日志策略：各 EtLog.LogAction 位的并集，负数全部保存，默认 0
	 */
	public static int getLogTactics() {
		return Settings.getInt(KEY_LOG_TACTICS, 0);
	}

	public static void setLogTactics(int logTactics) {
		Settings.putInt(KEY_LOG_TACTICS, logTactics);
	}

	public static String getUuid() {
		// Falls back to the uuid constant, which is null, so callers get null until setUuid has
		// stored an id.
		return Settings.getString(KEY_UUID, uuid);
	}

	public static void setUuid(String uuid) {
		Settings.putString(KEY_UUID, uuid);
	}
}
