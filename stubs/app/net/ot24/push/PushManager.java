/*
 * STAND-IN for the maker's push client (net.ot24.push), which no registry serves and whose server
 * address is hidden in the app's code. It has only the member the app calls, connects nowhere and
 * delivers nothing. A real client hands each push message to the app as the broadcast
 * "<package>.NOTIFY" with the extra "JSONObjectString" (broadcast.PushBroadcastListener).
 */
package net.ot24.push;

import android.content.Context;

public final class PushManager {

	private PushManager() {
	}

	/**
	 * Would start the push service on the server uri with the account a/p and subscribe to the
	 * given topics. The stand-in does nothing.
	 */
	public static void startService(Context context, String uri, String a, String p, String... topics) {
	}
}
