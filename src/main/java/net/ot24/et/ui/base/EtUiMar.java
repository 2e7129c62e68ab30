/*
 * Tracks live activities through the application's lifecycle callbacks, so code with no Activity
 * reference can find one by class; only created and destroyed events change the list.
 */
package net.ot24.et.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import net.ot24.et.EtApplication;

/**
 * 活着的 Activity 的登记处：创建时登记，销毁时注销
 */
public class EtUiMar implements Application.ActivityLifecycleCallbacks {
	private static EtUiMar instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	/**
	 * 第一次调用时向应用登记，此后应用里的 Activity 都记在这里
	 */
	public static synchronized EtUiMar getInstance() {
		if (instance == null) {
			instance = new EtUiMar();
			Context context = EtApplication.getContext();
			// Registers only when the shared context is an Application; otherwise the list stays
			// empty and get returns null.
			if (context instanceof Application) {
				((Application) context).registerActivityLifecycleCallbacks(instance);
			}
		}
		return instance;
	}

	/**
	 * 该类最近创建的、还活着的 Activity；没有时为 null
	 */
	public synchronized Activity get(Class<?> clazz) {
		// Searching from the end returns the newest of several live instances; the class must
		// match exactly, so subclasses do not count.
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (activities.get(i).getClass() == clazz) {
				return activities.get(i);
			}
		}
		return null;
	}

	@Override
	public synchronized void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		activities.add(activity);
	}

	@Override
	public synchronized void onActivityDestroyed(Activity activity) {
		activities.remove(activity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
