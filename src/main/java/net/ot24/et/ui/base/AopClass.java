/*
 * Redirects navigation by mapping activity class names to replacement intents. initMap fills the
 * table and stores the context. aopIntent rewrites an explicit intent whose target is in the
 * table, and aopClass builds an intent for a class; both go through change, which copies the
 * stored intent and adds the caller's extras. The single instance from getInstance holds the table
 * for the whole process.
 */
package net.ot24.et.ui.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import net.ot24.et.utils.EtR;
import net.ot24.et.utils.Runtimes;

/**
 * AOP关键类(非公开)不建议用户修改这里的说明
 */
public class AopClass {

	private static AopClass self = new AopClass();
	/**
	 * Keyed by the fully qualified class name, as returned by Class.getName and
	 * ComponentName.getClassName.
	 */
	private Map<String, Intent> mChangeMap = new HashMap<String, Intent>();
	private Context context;

	// 更改map，key为要改变的class，value为要改变成的class或intent
	public void initMap(Context context, Map<Class, Object> changeClassMap) {
		this.context = context;
		if (changeClassMap != null && changeClassMap.size() > 0) {
			for (Map.Entry<Class, Object> entry : changeClassMap.entrySet()) {
				if (entry.getValue() instanceof Class) {

					mChangeMap.put(entry.getKey().getName(), new Intent(context, (Class) entry.getValue()));
				} else if (entry.getValue() instanceof Intent) {

					mChangeMap.put(entry.getKey().getName(), (Intent) entry.getValue());
				} else {
					throw new RuntimeException(Runtimes.getContext().getString(EtR.getStringId("aop_view_aop")));
				}
			}
		}
	}

	private boolean isNeedChange(String className) {
		return mChangeMap.get(className) != null ? true : false;
	}

	// change方法返回对应跳转的intent类
	private Intent change(Intent intent, String className) {
		Intent i;
		if (mChangeMap.get(className) != null) {
			// Returns a copy of the stored intent with the caller's extras added, so extras do not
			// build up across calls for the same class.
			i = new Intent(mChangeMap.get(className));
			if (intent != null) {
				if (intent.getExtras() != null) {
					i.putExtras(intent.getExtras());
				}
			}
		} else {
			i = null;
		}
		return i;

	}

	// 按映射替换intent的跳转目标
	public Intent aopIntent(Intent intent) {
		// Intents without an explicit component are returned unchanged.
		ComponentName componentName = intent.getComponent();
		if (componentName != null) {
			String cls = componentName.getClassName();
			if (AopClass.getInstance().isNeedChange(cls)) {
				return AopClass.getInstance().change(intent, cls);
			} else {
				return intent;
			}
		} else {
			return intent;
		}
	}

	// 按映射返回class对应的跳转intent
	public Intent aopClass(Class<?> cls) {
		// Needs initMap to have run, since the fallback intent uses the context stored there.
		Intent intent = change(null, cls.getName());
		if (intent == null) {
			intent = new Intent(context, cls);
		}
		return intent;
	}

	public static AopClass getInstance() {
		return self;
	}

	private AopClass() {

	}

}
