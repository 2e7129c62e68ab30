package net.ot24.et;

/**
 * Build constants and mutable configuration shared across the SDK: debug switches, the version
 * string Et.initLazy compares, and project and channel values that Et.init may overwrite at
 * startup.
 */
public class EtBuildConfig {
	public final static boolean DEBUG = false;
	public final static boolean DEBUG_TEST_AUTO = false;
	public final static boolean DEBUG_LOG = false;
	public final static boolean DEBUG_ACTIVITY_CYCLE = false;
	public final static boolean log_EtFileLog = false;
	
	public final static String API = "1.0";	
	public final static String VER = "2.1.5";
	public static String PROJECT = "freecall";
	public final static int DB_VER = 2;

	/**
	 * Defaults to 1; Et.init overwrites it only for the EtSdkDemo project.
	 */
	public static String CHANNEL = "1";
	public static String SimpleFlag = "27d6118f-c928-422c-b73b-328d3a4a7b85Simple";//内嵌SDK的标志位
	public static String NormalFlag = "38d7118f-c928-422c-b73b-328d3a4a8b96Normal";//非企业定制版本
	public static String DIVIDER = "|";
	public static String SUBDIVIDER = ":";
	public static String imei = "";//和SDK切割的IMEI
	public static String [] ims = {"832828968846867","867064010004503"};
}
