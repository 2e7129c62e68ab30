/*
 * Holds the process-wide service objects (database, contacts, call, log, quick dialog, lazy hooks)
 * as public static fields, so other code reaches them through Et. init must run first with a
 * Context. It sets up settings and the runtime context, builds the default log, call and dialog
 * implementations, shows a dialog when MemoryUtil reports too little size, and pins the channel
 * for the demo project. The initX methods then let the host app replace those defaults; initLazy
 * also fires first-install or version-change callbacks.
 */
package net.ot24.et;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Map;

import net.ot24.et.call.EtCallBaseImpl;
import net.ot24.et.db.EtSetting;
import net.ot24.et.db.MDB;
import net.ot24.et.db.Settings;
import net.ot24.et.etinterface.EtCall;
import net.ot24.et.etinterface.EtContact;
import net.ot24.et.etinterface.EtDb;
import net.ot24.et.etinterface.EtLazy;
import net.ot24.et.etinterface.EtLog;
import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.log.EtFileLog;
import net.ot24.et.log.EtLogBaseImpl;
import net.ot24.et.ui.base.AopClass;
import net.ot24.et.ui.base.EtUiMar;
import net.ot24.et.ui.dialog.EtQDialogImpl;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.utils.D;
import net.ot24.et.utils.EtR;
import net.ot24.et.utils.MemoryUtil;
import net.ot24.et.utils.Runtimes;
import cc.freecall.ipcall.util.Strings;

public class Et {
	/**
	 * Stays null until initDB is called, because init does not set it; Lazy and Contact likewise
	 * wait for their own init methods.
	 */
	public static EtDb DB;
	public static MDB MDB = net.ot24.et.db.MDB.getInstance();
	public static EtLazy Lazy;
	public static EtContact Contact;
	public static EtCall Call;
	public static EtLog Log;
	public static EtQDialog QDialog;
	public static EtUiMar UiMar = EtUiMar.getInstance();
	public static EtFileLog FileLog = EtFileLog.getInstance();
	private static String config_debug_activity_channel;

	public static void init(Context ctx) {
		Settings.init(ctx);
		Runtimes.init(ctx);
		AopClass.getInstance().initMap(ctx, null);
		Log = EtLogBaseImpl.getInstance(ctx);
		Call = EtCallBaseImpl.getInstance(ctx);
		QDialog = EtQDialogImpl.getInstance();
		// Runs after QDialog is assigned because checkSize shows its dialog through QDialog; it
		// uses the context that Runtimes.init stored just above.
		checkSize(Runtimes.getContext());
		EtR.init(ctx);

		// Only the EtSdkDemo project reads config_channel from resources; any value outside the
		// five accepted codes falls back to 1017.
		if ("EtSdkDemo".equals(EtBuildConfig.PROJECT)) {
			String setChannel = ctx.getString(EtR.getStringId("config_channel"));
			if (("1017".equals(setChannel)) 
				|| ("1024".equals(setChannel))
				|| ("1005".equals(setChannel))
				|| ("1026".equals(setChannel))
				|| ("1032".equals(setChannel))
				) {
				EtBuildConfig.CHANNEL = setChannel;
			} else {
				EtBuildConfig.CHANNEL = "1017";
			}
		}
	}

	public static void initLazy(EtLazy etLazy) {
		Lazy = etLazy;
		// On the first run appFirstInit fires once and VER is stored. Later runs call appVerChange
		// only when the stored version differs, for example 2.1.4 to 2.1.5, and then store the new
		// one so the callback does not repeat. A null etLazy throws here.
		if (!EtSetting.isEtAppFirstInit()) {
			Lazy.appFirstInit();
			EtSetting.setEtAppFirstInit(true);
			EtSetting.setLastAppVer(EtBuildConfig.VER);
		} else if (!EtBuildConfig.VER.equals(EtSetting.getLastAppVer())) {
			Lazy.appVerChange(EtSetting.getLastAppVer(), EtBuildConfig.VER);
			EtSetting.setLastAppVer(EtBuildConfig.VER);
		}
	}

	public static void initDB(EtDb etDb) {
		DB = etDb;
	}
	
	public static void initContact(EtContact etContact) {
		Contact = etContact;
	}
	
	public static void initLog(EtLog etLog) {
		Log = etLog;
	}

	public static void initCall(EtCall etCall) {
		Call = etCall;
	}
	
	public static void initQDialog(EtQDialog etQDialog) {
		QDialog = etQDialog;
	}

	/**
	 * Replaces the null map passed during init; it relies on the Runtimes context, so init must
	 * have run.
	 */
	public static void initAop(Map<Class, Object> changeClassMap) {
		AopClass.getInstance().initMap(Runtimes.getContext(), changeClassMap);
	}

	private static void checkSize(final Context context) {
		if (!MemoryUtil.isEnoughSize()) {
			QDialog.show(0, new MyDialog(context, true).
					setTitle(context.getString(EtR.getStringId("et_memlow_notify"))).
					setMessage(context.getString(EtR.getStringId("et_memlow_msg"))).
					setOkButtomText(context.getString(EtR.getStringId("et_memlow_ok"))).
					setCancelButtomText(context.getString(EtR.getStringId("et_memlow_cancel"))).
					createConfirmDialog(new MyDialog.ConfirmListener() {
						@Override
						public void ok() {
							Intent intent =  new Intent();
							intent.setAction(Intent.ACTION_MAIN);
							// Opens the system Settings app-management screen; NEW_TASK lets
							// startActivity work from a context that is not an Activity.
							intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}));
		}
	}

	private static void checkEmulator(Context context) {
		// Exits the process on a detected emulator unless the channel is 1000.
		if (isEmulator(context) && !"1000".equals(EtBuildConfig.CHANNEL)) {
			System.exit(0);
		}
	}

	private static boolean isEmulator(Context context) {
		String android_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		D.i("EmulatorCheck", "ANDROID_ID: " + android_id);
		D.i("EmulatorCheck", "Build.PRODUCT: " + Build.PRODUCT);
		D.i("EmulatorCheck", "Build.BRAND: " + Build.BRAND);
		// An emulator is inferred from an empty ANDROID_ID or a PRODUCT of google_sdk or sdk.
		return Strings.isEmpty(android_id) || "google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT);
	}

	public static String config_debug_activity_channel() {
		// The value is looked up once and cached; any Error thrown while resolving the string
		// resource caches 1000 instead.
		if (config_debug_activity_channel == null) {
			try {
				config_debug_activity_channel = Runtimes.getContext().getString(EtR.getStringId("config_debug_activity_channel"));
			} catch (Error e) {
				config_debug_activity_channel = "1000";
			}
		}
		return config_debug_activity_channel;
	}
}
