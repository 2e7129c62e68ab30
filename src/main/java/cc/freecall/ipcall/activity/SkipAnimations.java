/*
 * Picks a guide-page navigator by platform level: create returns SkipAnimationsNew when
 * AppPreference.isEclairOrLater() is true and SkipAnimationsOld otherwise, and each one starts a
 * guide activity and finishes the caller.
 */
package cc.freecall.ipcall.activity;

import android.app.Activity;

import cc.freecall.ipcall.application.AppPreference;

abstract public class SkipAnimations extends Activity {
	
	public static SkipAnimations create() {
		if (AppPreference.isEclairOrLater()) {
			return new SkipAnimationsNew();
		} else {
			return new SkipAnimationsOld();
		}
	}

	public abstract void onGetSecondAnimations(Activity activity);
	public abstract void onGetLeftDialAnimations(Activity activity);
	public abstract void onGetFirstAnimations(Activity activity);
	public abstract void onGetRightDialAnimations(Activity activity);
	
	
}
