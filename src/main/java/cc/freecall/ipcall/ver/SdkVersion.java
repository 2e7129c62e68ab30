package cc.freecall.ipcall.ver;

import android.os.Build.VERSION;

import net.ot24.et.utils.ReflectionUtils;

/**
 * SDK Version common util
 */
public class SdkVersion {
    /**
     * default sdk version
     */
    static final int DEFAULT_VERSION = 3;
    /**
     * android-2.0 sdk version
     */
    static final int ECLAIR_VERSION = 5;
    /**
     * android-2.2 sdk version
     */
    static final int FROYO_VERSION = 8;
    /**
     * android-2.3 sdk version
     */
    static final int GINGERBREAD_VERSION = 9;
	
    /**
     * Holds DEFAULT_VERSION (3) until the static block below runs. Callers read it through
     * getVersionCode.
     */
    static int version = DEFAULT_VERSION;
	
    public static final int getVersionCode() {
        return version;
    }

    static {
        /**
         * "SDK_INT" may be missing on old platforms
         */
        if (ReflectionUtils.isFieldExist(VERSION.class, "SDK_INT")) {
        	version = VERSION.SDK_INT;
    	} else {
    		/**
    		 * fall back to the string field "SDK"
    		 */
			try {
				// SDK is a string, so "4" gives 4. Any non-numeric value falls back to 3.
				version = Integer.parseInt(VERSION.SDK);
			} catch (NumberFormatException e) {
				version = DEFAULT_VERSION;
			}
    	}
    }

    /**
     * @return true, 当前SDK版本是否 == 5 OR > 5
     */
    public static final boolean isEclairOrLater() {
        // API 5 is the level NumberQueryerNew is annotated for with @TargetApi(ECLAIR).
        return getVersionCode() >= ECLAIR_VERSION;
    }
	
    /**
     * @return true, 当前SDK版本是否 == 9 OR > 9
     */
    public static final boolean isGingerbreadOrLater() {
        return getVersionCode() >= GINGERBREAD_VERSION;
    }
	
    private SdkVersion() {
        // don't allow instantiations
    }
}
