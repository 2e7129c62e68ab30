/*
 * Supplies the app's own screens and settings to the framework hooks that Et.initLazy receives.
 * Each navigation hook starts the matching activity from the application Context through start(),
 * the base URL is built from HttpManager's host, and an upgrade clears the saved new-version
 * message and URL.
 */
package cc.freecall.ipcall.application;

import android.content.Context;
import android.content.Intent;

import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.setting.AutoAnswerActivity;
import cc.freecall.ipcall.util.HttpManager;

import net.ot24.et.etinterface.EtLazy;

/**
 * 本程序提供给框架(Et.initLazy)的界面与配置
 */
public class IpcallEtLazy extends EtLazy {
	private final Context mContext;

	public IpcallEtLazy(Context context) {
		// Keeps the application Context rather than the given one, so holding it does not keep an
		// activity alive.
		mContext = context.getApplicationContext();
	}

	@Override
	public Class getMainActivityClass() {
		return MainActivity.class;
	}

	/**
	 * 本程序经回拨页(CallScreenActivity)通话，没有通话服务
	 */
	@Override
	public Class getCallServiceClass() {
		return null;
	}

	@Override
	public void toRegisterManuActivity() {
		start(RegisterManuActivity.class);
	}

	@Override
	public void toLoginActivity() {
		start(LoginsActivity.class);
	}

	@Override
	public void toCallSetting() {
		start(AutoAnswerActivity.class);
	}

	/**
	 * 回拨页要有被叫号码才能打开，这里没有
	 */
	@Override
	public Intent showCallActivity() {
		return null;
	}

	/** 未接来电在主界面拨号页的通话记录中 */
	@Override
	public Intent getMissCallIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	@Override
	public String getBaseUrl() {
		return "http://" + HttpManager.getHost();
	}

	/** 首次安装：设置都取默认值，无需准备 */
	@Override
	public void appFirstInit() {
	}

	/** 升级后，保存的新版本提示已是当前版本的，清除 */
	@Override
	public void appVerChange(String oldVer, String newVer) {
		AppPreference.putNewVersionMsg("");
		AppPreference.putNewVersionUrl("");
	}

	private void start(Class<?> c) {
		Intent intent = new Intent(mContext, c);
		// The Context is not an Activity, so the new activity needs FLAG_ACTIVITY_NEW_TASK to be
		// started from it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
