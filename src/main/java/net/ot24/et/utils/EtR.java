/*
 * Resolves string resource names to ids through the platform's getIdentifier lookup.
 */
package net.ot24.et.utils;

import android.content.Context;

/**
 * 按名字查资源 id。init 之前（Et.init 开头）用 Runtimes 的 context
 */
public final class EtR {
	static Context context;

	private EtR() {
	}

	public static void init(Context ctx) {
		context = ctx;
	}

	/**
	 * 没有该字符串时为 0
	 */
	public static int getStringId(String name) {
		// The field is read on every call, so a later init takes effect at once.
		Context ctx = context != null ? context : Runtimes.getContext();
		return ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
	}
}
