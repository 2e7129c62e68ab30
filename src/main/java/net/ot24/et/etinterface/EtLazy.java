/*
 * Declares the hooks a host app supplies to the library. Navigation, key activity classes, call
 * intents, the base URL and first-run setup are abstract and must be implemented, while the
 * lifecycle, message, cache, database-wipe and version-change callbacks are no-ops that subclasses
 * override only as needed.
 */
package net.ot24.et.etinterface;

import android.content.Context;
import android.content.Intent;

public abstract class EtLazy {
    public abstract Class getMainActivityClass();

    public abstract Class getCallServiceClass();

    public abstract void toRegisterManuActivity();

    public abstract void toLoginActivity();

    public abstract void toCallSetting();

    public abstract Intent showCallActivity();

    public abstract Intent getMissCallIntent(Context context);

    public abstract String getBaseUrl();

    public abstract void appFirstInit();

    public void mainOnCreate(Context context) {
    }

    public void mainOnDestory(Context context) {
    }

    public String getOS() {
        // The default OS code is the fixed string "1"; a subclass overrides this to report another
        // platform code.
        return "1";
    }

    /**
     * 获取消息后缀，如xx为您提供专业的语音通信服务
     */
    @SuppressWarnings("unused")
    public String getDialogMessageEnd() {
        return "";
    }

    @SuppressWarnings("unused")
    public void receiveNewMag(String num, boolean isReceiveIm) {
    }

    public void cancleAllMsg() {
    }

    @SuppressWarnings("unused")
    public void downloadImageToCatch(String url) {

    }

    public void dbWillAllDel() {
    }

    @SuppressWarnings("unused")
    public void appVerChange(String oldVer, String newVer) {
    }
}
