package net.ot24.et.call;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.EtBuildConfig;
import net.ot24.et.etinterface.EtCall;
import net.ot24.et.log.EtFileLog;
import net.ot24.et.log.LogDebug;
import net.ot24.et.ui.debug.DebugActivity;
import net.ot24.et.ui.debug.DebugDPMeasure;
import net.ot24.et.ui.debug.TouchSpendTime;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.utils.Runtimes;

/**
 * Default EtCall that turns a dial request into special-code handling or a call service start.
 */
public class EtCallBaseImpl extends EtCall {
	private static EtCallBaseImpl etCallBaseImpl;
	protected EtCallBaseImpl(Context context) {
		super(context);
	}

	/**
	 * Lazy singleton; only the first caller's context is used.
	 */
	public static EtCall getInstance(Context context) {
		if (etCallBaseImpl == null) {
			etCallBaseImpl = new EtCallBaseImpl(context);
		}
		return etCallBaseImpl;
	}

	@Override
	public void groupCall(List<String> num, final CallTactics callTactics, boolean isVideo, String callfrom) {
		Context context = Runtimes.getContext();
		StringBuffer phoneSB = new StringBuffer();
		for(String number : num){
			// Each number is followed by "\n", so a single "*8888" becomes "*8888\n". The codes
			// below match only one-number calls, and an empty list gives "".
			phoneSB.append(number).append("\n");
		}
		String phones = phoneSB.toString();
		// callTactics must not be null.
		LogDebug.log(LogDebug.LogType.Call, "UICALL\u4e3b\u53eb\n\u53f7\u7801\uff1a" + phones + "\n\u7b56\u7565:" + callTactics.name());
		//调试界面
		if (Et.config_debug_activity_channel().equals(EtBuildConfig.CHANNEL)) {
			if ("*8888\n".equals(phones)) {
				Intent debugIntent = new Intent(context, DebugActivity.class);
				// context may not be an Activity, and starting an Activity from a non-Activity
				// context needs FLAG_ACTIVITY_NEW_TASK.
				debugIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(debugIntent);
				return;
			} else if ("*6789\n".equals(phones)) {
				TouchSpendTime.get().listen();
				return;
			} else if ("*9876\n".equals(phones)) {
				TouchSpendTime.get().unListen();
				return;
			} else if ("*5555\n".equals(phones)) {
				DebugDPMeasure.get().showDpMeasureTools();
				return;
			} else if ("*6666\n".equals(phones)) {
				DebugDPMeasure.get().unListen();
				return;
			}
		}
		// *1234 works in every channel and uploads the log files instead of calling.
		if ("*1234\n".equals(phones)) {
			Activity mainActivity = Et.UiMar.get(Et.Lazy.getMainActivityClass());
			// Falls back to mContext when no main activity exists; the last argument tells upload
			// whether one was found.
			EtFileLog.getInstance().upload(mainActivity == null ? mContext : mainActivity, new EtFileLog.FileLogUpLoadCallBack() {
				@Override
				public void success() {
					Et.QDialog.show(0,new MyDialog(mContext,true).setTitle("\u65e5\u5fd7\u4e0a\u4f20\u6210\u529f")
							.setMessage("\u611f\u8c22\u60a8\u7684\u914d\u5408\uff0c\u6211\u4eec\u5c06\u5c3d\u5feb\u5904\u7406\u60a8\u53cd\u9988\u7684\u95ee\u9898\u3002").createInfoDialog());
				}

				@Override
				public void err() {
					Et.QDialog.show(0,new MyDialog(mContext,true).setTitle("\u65e5\u5fd7\u4e0a\u4f20\u5931\u8d25")
							.setMessage("\u7531\u4e8e\u65e5\u5fd7\u6587\u4ef6\u8f83\u5927\uff0c\u8bf7\u786e\u4fdd\u7f51\u7edc\u73af\u5883\u826f\u597d\uff0c\u7136\u540e\u518d\u8bd5\u4e00\u6b21*1234", 0).createInfoDialog());
				}

				@Override
				public void err400() {
					Et.QDialog.show(0,new MyDialog(mContext,true).setTitle("\u65e5\u5fd7\u5f02\u5e38")
							.setMessage("\u8bf7\u518d\u64cd\u4f5c\u4e00\u6b21\uff0c\u4ee5\u4fbf\u91cd\u65b0\u8bb0\u5f55\u65e5\u5fd7\uff0c\u64cd\u4f5c\u5b8c\u540e\u518d\u6b21\u5c1d\u8bd5*1234", 0).createInfoDialog());
				}
			}, mainActivity != null);
		} else {
			if (phones.equals("80089")) {
			}
			Intent intent = new Intent(context, Et.Lazy.getCallServiceClass());
			intent.putExtra("isCaller", true);
			intent.putExtra("phones", phones);
			intent.putExtra("isVideo", isVideo);
			intent.putExtra("callfrom", callfrom);
			// Only the ordinal is sent, so reordering CallTactics changes what the service
			// receives.
			intent.putExtra("callTactics", callTactics.ordinal());
			context.startService(intent);
		}
	}
}
