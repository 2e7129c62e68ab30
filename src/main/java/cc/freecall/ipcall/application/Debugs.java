/*
 * Debug switches gated by BuildConfig.debugOn(). Each switch passes its own value through only
 * while debugOn() is true.
 */
package cc.freecall.ipcall.application;

/**
 * 
 * @Description 自调试程序
 * 
 */
public final class Debugs {

	Debugs() {
	}

	static boolean debug(boolean on) {
		// debugOn() returns false, so every switch returns false; guide() passes true and still
		// gets false.
		return !BuildConfig.debugOn() ? false : on;
	}
	
	/** 是否强制进入引导页 */
	public static boolean guide() {
		return debug(true);
	}

	/** 是否强制进入注册页 */
	public static boolean register() {
		return debug(false);
	}

	/** 是否显示本机号码 */
	public static boolean getNum() {
		return debug(false);
	}

	/** 是否不使用IMSI */
	public static boolean noImsi() {
		return debug(false);
	}

	/** 是否强制更新 */
	public static boolean forceUpdate() {
		return debug(false);
	}

	/** 是否是新手 */
	public static boolean getNewbie() {
		return debug(false);
	}

}
