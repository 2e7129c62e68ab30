/*
 * Stand-in for the Alipay secure-pay plug-in (package com.alipay.android.app), the app's billing,
 * which can't be had here. It takes the order and answers unpaid; only a test's own call of
 * setPaid(true) makes it answer paid.
 */
package com.alipay.android.app;

import android.app.Activity;

public class MobileSecurePayer {
	/** The plug-in's package, which MobileSecurePayHelper looks for. */
	public static final String PLUGIN_PACKAGE = "com.alipay.android.app";

	private static boolean sPaid = false;

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Pays the order; true when paid. */
	public boolean pay(Activity activity, String orderInfo) {
		return sPaid;
	}
}
