/*
 * Keeps the application Context, set once through init, and reads device and environment details
 * from it: phone model, screen size, Wi-Fi MAC, IMEI, SDK level, a network-type code and the IMSI.
 * Every system-service lookup goes through getContext, which throws until init has been called.
 * The nested classes group these readers. Sdk fixes its version once when the class loads. Net
 * turns the active network and the mobile APN into a two-character code. When a service or value
 * is missing, the readers fall back to empty strings or "00".
 */
package cc.freecall.ipcall.application;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import cc.freecall.ipcall.util.Exceptions;
import cc.freecall.ipcall.util.ReflectionUtils;
import cc.freecall.ipcall.util.Strings;

/**
 * @Description 运行时全局setting程序
 * 
 */
public final class Runtimes {

    /**
     * Shared process-wide and package-visible. It is written only by init and read through
     * getContext.
     */
    static Context appContext = null;

    /**
     * 程序初始化时调用一次
     * 
     * @param ctx 全局应用程序Context
     */
    public static void init(Context ctx) {
        appContext = ctx;
    }

    private Runtimes() {
    }

    /**
     * 获取全局应用程序Context，可以通过Runtimes.getContext()获取此全局变量
     * 
     * @return Context
     */
    public static final Context getContext() {
        if (appContext == null) {
            throw new RuntimeException("You should init Runtime once by call Runtime.init().");
        }
        return appContext;
    }

    /**
     * 获取移动终端信息数据库管理类
     * 
     * @return TelephonyManager
     */
    final static TelephonyManager getTelephoneManager() {
        // getSystemService may return null, which is why the Imei and Imsi readers test for null.
        return (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 手机型号和操作系统版本号
     * 
     * @return String
     */
    public final static String getPhoneModel() {
        // Joins the model and release with a slash; a model X1 on release 4.4 gives "X1/4.4".
        return Build.MODEL + "/" + Build.VERSION.RELEASE;
    }

    /**
     * 终端类型
     * 
     * @return String
     */
    public static String getOsName() {
        return "android";
    }

    /**
     * 手机屏幕大小
     * 
     * @return String
     */
    public static String getScreenSize() {
        WindowManager windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

        // A missing window manager gives an empty string instead of a size.
        return windowManager == null ? "" : transferSize(windowManager.getDefaultDisplay());
    }

    /**
     * getWidth and getHeight are deprecated on newer SDKs, hence the suppression. They give the
     * default display's size in pixels.
     */
    @SuppressWarnings("deprecation")
    private static String transferSize(Display display) {
        int w = display.getWidth();
        int h = display.getHeight();

        // A 720 by 1280 display gives "720x1280".
        return w + "x" + h;
    }

    /**
     * 获取mac当前网卡ID地址
     * 
     * @return String
     */
    public static String getLocalMacAddress() {
        WifiManager wifiManager = (WifiManager)getContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            return "";
        }

        // Any failure, such as a null WifiInfo, is swallowed and yields "". An address that
        // Strings.isEmpty rejects also becomes "".
        try {
            WifiInfo wi = wifiManager.getConnectionInfo();
            String macAddress = wi.getMacAddress();

            return Strings.isEmpty(macAddress) ? "" : macAddress;
        } catch (Exception ex) {
            Exceptions.ignore(ex);
            return "";
        }
    }

    /**
     * 
     * @Description 设备IMEI
     * 
     */
    public final static class Imei {

        static final String DEFAULT_IMEI = "";

        private Imei() {
        }

        public static final String get() {
            TelephonyManager tm = getTelephoneManager();
            // Without a TelephonyManager the empty DEFAULT_IMEI is returned.
            return tm != null ? tm.getDeviceId() : DEFAULT_IMEI;
        }
    }

    /**
     * 
     * @Description SDK版本
     * 
     */
    public final static class Sdk {

        static final int DEFAULT_VERSION = 3;
        static final int ECLAIR_VERSION = 5;
        static final int FROYO_VERSION = 8;
        static final int GINGERBREAD_VERSION = 9;
        /**
         * Starts at 3 and is overwritten by the static block below when the class first loads.
         */
        static int version = DEFAULT_VERSION;

        private Sdk() {
        }

        static {
            // The reflection check uses SDK_INT when the field exists. Otherwise it parses the
            // string Build.VERSION.SDK, and a non-numeric value falls back to 3.
            if (ReflectionUtils.isFieldExist(Build.VERSION.class, "SDK_INT")) {
                version = Build.VERSION.SDK_INT;
            } else {
                try {
                    version = Integer.parseInt(Build.VERSION.SDK);
                } catch (NumberFormatException e) {
                    version = DEFAULT_VERSION;
                }

            }
        }

        public static final int getVersionCode() {
            return version;
        }

        public static final boolean isEclairOrLater() {
            // With version 8, isEclairOrLater is true (8 >= 5) and isGingerbreadOrLater is false
            // (8 < 9).
            return getVersionCode() >= ECLAIR_VERSION;
        }

        public static final boolean isGingerbreadOrLater() {
            return getVersionCode() >= GINGERBREAD_VERSION;
        }
    }

    /**
     * 
     * @Description 网络类型
     * 
     */
    public final static class Net {
        private Net() {
        }

        static final String DEFAULT_NET = "";
        static final String MOBILE_SERVICE_CM_NET = "12";
        static final String MOBILE_SERVICE_CM_WAP = "11";
        static final String MOBILE_SERVICE_UN_NET = "22";
        static final String MOBILE_SERVICE_UN_WAP = "21";
        static final String MOBILE_SERVICE_CT_NET = "32";
        static final String MOBILE_SERVICE_CT_WAP = "31";
        static final String MOBILE_SERVICE_UNKNOW = "00";
        static final String MOBILE_SERVICE_WIFI = "01";

        public final static String get() {
            String result = "";
            try {
                // A null ConnectivityManager or no active network causes a NullPointerException,
                // which the catch below turns into "00".
                ConnectivityManager conn = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileInfor = conn.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo activeInfo = conn.getActiveNetworkInfo();

                // The APN is lower-cased before matching. With no mobile network or no extra info it
                // is empty, which gives "00" unless Wi-Fi is active.
                String info = mobileInfor == null || mobileInfor.getExtraInfo() == null ? "" : mobileInfor.getExtraInfo().toLowerCase();
                // Wi-Fi is tested first, so an active Wi-Fi connection gives "01" even when a
                // mobile APN is also present.
                if ("WIFI".equalsIgnoreCase(activeInfo.getTypeName())) {
                    result = MOBILE_SERVICE_WIFI;
                } else if ("cmnet".equals(info)) {
                    result = MOBILE_SERVICE_CM_NET;
                } else if ("cmwap".equals(info)) {
                    result = MOBILE_SERVICE_CM_WAP;
                } else if ("3gnet".equals(info) || "uninet".equals(info)) {
                    result = MOBILE_SERVICE_UN_NET;
                } else if ("3gwap".equals(info) || "uniwap".equals(info)) {
                    result = MOBILE_SERVICE_UN_WAP;
                } else if ("ctnet".equals(info)) {
                    result = MOBILE_SERVICE_CT_NET;
                } else if ("ctwap".equals(info)) {
                    result = MOBILE_SERVICE_CT_WAP;
                } else {
                    result = MOBILE_SERVICE_UNKNOW;
                }
            } catch (Exception e) {
                Exceptions.ignore(e);
                // The same log line is written whatever the exception was, not only for a null
                // manager.
                Log.i("see", "ConnectivityManager is null");
                result = MOBILE_SERVICE_UNKNOW;
            }
            return result;
        }
    }

    /**
     * 
     * @Description 移动商相关信息数据库
     * 
     */
    public final static class Imsi {

        private Imsi() {
        }

        static final String DEFAULT_IMSI = "";

        public static final String get() {
            // Debugs.noImsi() is false unless debugOn() is true, so normally the subscriber id
            // comes from TelephonyManager.
            if (Debugs.noImsi()) {
                return DEFAULT_IMSI;
            }
            TelephonyManager telephoneManager = getTelephoneManager();
            return telephoneManager != null ? telephoneManager.getSubscriberId() : DEFAULT_IMSI;
        }

    }
}
