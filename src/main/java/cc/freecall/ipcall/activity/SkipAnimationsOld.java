/*
 * Makes the same guide-page moves as SkipAnimationsNew but with the default transition, for
 * platforms where create finds isEclairOrLater false; each method starts the target activity and
 * finishes the caller, so the previous page is not kept behind it.
 */
package cc.freecall.ipcall.activity;

import android.app.Activity;
import android.content.Intent;

public class SkipAnimationsOld extends SkipAnimations {

	@Override
	public  void onGetSecondAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideSecondActivity.class);
		activity.startActivity(intent);
		// Finishing here keeps Back from returning to the page just left.
		activity.finish();
	}
	
	@Override
	public  void onGetLeftDialAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideThirdActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public  void onGetFirstAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideFirstActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}
	
	@Override
	public  void onGetRightDialAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideSecondActivity.class);
		activity.startActivity(intent);
		activity.finish();
	}

}
