/*
 * Abstract base for moving between guide screens: each of the four methods starts a guide activity
 * from the one it is given, and create picks an implementation by AppPreference.isEclairOrLater().
 */
package cc.freecall.ipcall.ui.guide;

import android.app.Activity;

import cc.freecall.ipcall.application.AppPreference;

public abstract class SkipAnimations extends Activity{
	
	public abstract void onGetFirstAnimations(Activity activity);
	
	public abstract void onGetLeftDialAnimations(Activity activity);
	
	public abstract void onGetRightDialAnimations(Activity activity);
	
	public abstract void onGetSecondAnimations(Activity activity);
	
	public static SkipAnimations create(){
		return AppPreference.isEclairOrLater()
		                    ?new SkipAnimationsNew(): new SkipAnimationsOld();
	}
}
