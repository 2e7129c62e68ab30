package cc.freecall.ipcall.application;

import cc.freecall.ipcall.util.Base64;
import cc.freecall.ipcall.util.Exceptions;

import java.io.UnsupportedEncodingException;

/**
 * 
 * @Description 编译后配置文件，编译后修改参数
 * 
 */
public class BuildConfig {

	// 回拨服务器配置是否为拨号器回拨服务器。
	public static boolean isCLDialog = true;

	/** 测试环境和正式环境开系口开关 */
	private static final boolean mRelease = true;

	/** 手机状态 true真实 false模拟 */
	private static final boolean mDevice = true;

	/** 是否为魅族M9 */
	private static final boolean mMeizuM9 = false;

	/** 是否测试没Sim卡的HTC即华为荣耀2,小米2等 */
	private static final boolean mHtc200 = false;

	/** 是否测试无IMSI的手机 */
	private static final boolean mTestNoneImsi = false;

	public static boolean debugOn() {
		return false;
	}

	public static boolean isRelease() {
		return mRelease;
	}

	public static boolean isDebug() {
		return mRelease || debugOn();
	}

	public static boolean isDevice() {
		return mDevice;
	}

	/** 是否开启监控true开启 */
	public static boolean isMonitor() {
		return false;
	}

	// ====================================================================================
	public final static String BROADCOSTRECIVER_PHONE_RESOVLE = "cc.freecall.ipcall.phone.resolve";
	public final static String BROADCOSTRECIVER_XML_RESOVLE = "cc.freecall.ipcall.xml.resolve";

	// ====================================================================================
	/** 正式环境API */
	private final static String API_POST_URL_RELEASE = "api.example";

	/** 测试环境API */
	private final static String API_POST_URL_TEST = "203.0.113.10:6018";

	public static String getPostUrl() {
		return isRelease() ? API_POST_URL_RELEASE : API_POST_URL_TEST;
	}

	// ====================================================================================

	/** API */
	private final static String API_POST_DOSQL = "dosql.aspx";

	/** api */
	public static String getPostDosql() {
		return API_POST_DOSQL;
	}

	// ====================================================================================
	/** PUSH测试 */
	private final static String PUSH_URL_TEST = "203.0.113.10:2318";

	/** 平台 正式 */
	private static String PUSH_URL_RELEASE;

	/** A */
	private static String PUSH_A_RELEASE;

	/** p */
	private static String PUSH_P_RELEASE;

	/** 平台 */
	public static String getPushUrl() {
		if (isDebug()) {
			try {
				PUSH_URL_RELEASE = new String(
						Base64.decode("YntfAK8ez1jbTOlXUowRSJ3eUONNTPqjToqNTnvXz19WALpRsui="));
			} catch (UnsupportedEncodingException e) {
				Exceptions.ignore(e);
			}
			return PUSH_URL_RELEASE;
		} else {
			return PUSH_URL_TEST;
		}
	}

	/** A */
	public static String getPushA() {
		try {
			PUSH_A_RELEASE = new String(Base64.decode("GyqhYytNUi=="));
		} catch (UnsupportedEncodingException e) {
			Exceptions.ignore(e);
		}
		return PUSH_A_RELEASE;
	}

	/** p */
	public static String getPushP() {
		try {
			PUSH_P_RELEASE = new String(Base64.decode("xRl0GyqhYytNULsQyC=="));
		} catch (UnsupportedEncodingException e) {
			Exceptions.ignore(e);
		}
		return PUSH_P_RELEASE;
	}

	// ====================================================================================
	/** 正式版-当前APP版本 */
	private final static String APP_VERSION_RELEASE = "2.1.5";

	/** 测试版-当前APP版本 */
	private final static String APP_VERSION_TEST = "2.1.2";

	public static String getAppVersion() {
		return isRelease() ? APP_VERSION_RELEASE : APP_VERSION_TEST;
	}

	// ====================================================================================
	/** 正式版-当前APP渠道 */
	private static final String APP_CHANNEL_RELEASE = "1";

	/** 测试版-当前APP渠道 */
	private static final String APP_CHANNEL_TEST = "1000";

	public static String getAppChannel() {
		return isRelease() ? APP_CHANNEL_RELEASE : APP_CHANNEL_TEST;
	}

	// ====================================================================================
	public static boolean isForTestNoneImsi() {
		return mTestNoneImsi;
	}

	public static boolean isMeizuM9() {
		return mMeizuM9;
	}

	public static boolean isTestingHtc200() {
		return mHtc200;
	}

}
