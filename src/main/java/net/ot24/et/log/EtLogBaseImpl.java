/*
 * Turns each logged event into one AppInfo entry in the file log: the action name, a colon, the
 * numeric value and a newline before the text. isNeedSave decides whether it is written at all,
 * and a tactics change is stored in EtSetting.
 */
package net.ot24.et.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import net.ot24.et.Et;
import net.ot24.et.db.EtSetting;
import net.ot24.et.etinterface.EtLog;

/**
 * 默认的 EtLog：isNeedSave 允许的日志存入 Et.FileLog（AppInfo 类），日志策略存入 EtSetting。
 * 代码中没有这些日志的上报地址，故不上报。
 */
public class EtLogBaseImpl extends EtLog {
	static EtLogBaseImpl instance;

	private EtLogBaseImpl(Context context) {
		super(context);
	}

	/**
	 * 单例，只用第一次传入的 context
	 */
	public static synchronized EtLogBaseImpl getInstance(Context context) {
		if (instance == null) {
			instance = new EtLogBaseImpl(context);
		}
		return instance;
	}

	@Override
	public void launcherOpenApp(Activity activity, Bundle savedInstanceState) {
		log(LogAction.open, activity.getClass().getName());
	}

	@Override
	public void mainOnDestory() {
		log(LogAction.mainOnDestroy, "");
	}

	/**
	 * @param when 附带的数值（如 onEventEnd 的耗时毫秒）
	 */
	@Override
	public void log(LogAction logActions, String log, long when) {
		if (isNeedSave(logActions)) {
			// For example log(open, "x", 0) stores "open:0", a newline, then "x".
			Et.FileLog.log(EtFileLog.FileLogType.AppInfo, logActions.name() + ":" + when + "\n" + log);
		}
	}

	@Override
	public void logTacticsChange(int logTactics) {
		EtSetting.setLogTactics(logTactics);
	}
}
