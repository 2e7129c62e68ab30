/*
 * Checks whether the secure-pay plugin package is installed and, if it is not, offers to install
 * it. Results go back as broadcasts of ACTION_RECOVERY_SPINNER with an alipaykey extra. Cancelling
 * the offer sends 0 at once. Accepting registers a package-added listener on the application
 * context and opens the market page; when that package is added, the listener removes itself and
 * sends 1.
 */
package cc.freecall.ipcall.ui.recharge.alipay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;

import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.util.BaseDialog;
import cc.freecall.ipcall.util.Exceptions;

import com.alipay.android.app.MobileSecurePayer;

/**
 * 检测支付宝安全支付插件：未安装时提示安装。
 * 充值页(ChargeEntryActivity)收听 "recovery.prior.spinner.item"：alipaykey 为 0 时回到手机充值卡，
 * 否则转入支付宝流程。
 */
public class MobileSecurePayHelper {
	static final String ACTION_RECOVERY_SPINNER = "recovery.prior.spinner.item";

	Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	/**
	 * 安全支付插件已安装时为 true；否则提示安装并返回 false
	 */
	public boolean detectMobile_sp() {
		if (isInstalled()) {
			return true;
		}
		// False is returned as soon as the dialog is shown. The user's choice arrives later
		// through the listeners, not through this return value.
		new BaseDialog.Builder(mContext)
				.setTitle(mContext.getString(R.string.wrong))
				.setMessage(mContext.getString(R.string.confirm_install_hint))
				.setYesListener(mContext.getString(R.string.confirm_install), new BaseDialog.YesListener() {
					@Override
					public void doYes() {
						install();
					}
				})
				.setCancelListener(mContext.getString(R.string.cancel), new BaseDialog.CancelListener() {
					@Override
					public void doCancel() {
						recoverySpinner(mContext, 0);
					}
				}).show();
		return false;
	}

	boolean isInstalled() {
		try {
			// Installation is judged only by whether the package manager knows the package name.
			// Flags 0 ask for no extra package details.
			mContext.getPackageManager().getPackageInfo(MobileSecurePayer.PLUGIN_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 打开插件的安装页；装好后通知充值页转入支付宝流程
	 */
	void install() {
		// The listener is registered before the market opens, and on the application context, so
		// that it keeps listening after the screen that showed the dialog is gone.
		listenInstalled(mContext.getApplicationContext());
		try {
			mContext.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + MobileSecurePayer.PLUGIN_PACKAGE)));
		} catch (Exception e) {
			// If starting the market activity throws, the exception is dropped and the receiver
			// registered above stays in place until that package is added.
			Exceptions.ignore(e);
		}
	}

	static void listenInstalled(final Context appContext) {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// ACTION_PACKAGE_ADDED carries the package name in a package: URI, so the filter must name
		// this scheme for any event to match.
		filter.addDataScheme("package");
		appContext.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Any package install reaches this receiver; only the plugin's name, taken from
				// the URI's scheme-specific part, gets past this check. The receiver unregisters
				// itself before broadcasting, so later add events are not delivered to it.
				if (MobileSecurePayer.PLUGIN_PACKAGE.equals(intent.getData().getSchemeSpecificPart())) {
					appContext.unregisterReceiver(this);
					recoverySpinner(appContext, 1);
				}
			}
		}, filter);
	}

	/**
	 * Sent as an ordinary broadcast from the given context: the dialog's context when cancelling,
	 * and the application context after an install.
	 */
	static void recoverySpinner(Context context, int alipaykey) {
		Intent intent = new Intent(ACTION_RECOVERY_SPINNER);
		intent.putExtra("alipaykey", alipaykey);
		context.sendBroadcast(intent);
	}
}
