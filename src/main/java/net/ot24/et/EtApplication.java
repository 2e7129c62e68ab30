/*
 * Keeps the application context in a static field for code that has no context of its own.
 * getContext returns null until onCreate has run.
 */
package net.ot24.et;

import android.app.Application;
import android.content.Context;

/**
 * 框架的 Application：getContext() 给出应用的 context（onCreate 之后有值）
 */
public class EtApplication extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}
}
