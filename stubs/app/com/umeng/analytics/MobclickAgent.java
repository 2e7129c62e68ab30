/*
 * STAND-IN for Umeng analytics (com.umeng.analytics), which no registry serves. It has only the
 * members the app calls, and records and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

	private MobclickAgent() {
	}

	/**
	 * Would report the app's crashes to the analytics service.
	 */
	public static void onError(Context context) {
	}

	/**
	 * Would count the named event.
	 */
	public static void onEvent(Context context, String eventId) {
	}
}
