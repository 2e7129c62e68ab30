/*
 * Moves between guide pages with slide transitions, where each method starts the target guide
 * activity, sets the transition and finishes the caller. The second-page and left-dial moves slide
 * in from the right, and the first-page and right-dial moves slide in from the left.
 */
package cc.freecall.ipcall.activity;

import android.app.Activity;
import android.content.Intent;

import cc.freecall.ipcall.R;

public class SkipAnimationsNew extends SkipAnimations {

	@Override
	public  void onGetSecondAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideSecondActivity.class);
		activity.startActivity(intent);
		// overridePendingTransition applies to the switch just started and exists only from
		// Android 2.0 on, which matches the check in SkipAnimations.create.
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		activity.finish();
	}
	
	@Override
	public  void onGetLeftDialAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideThirdActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);	
		activity.finish();
	}

	@Override
	public  void onGetFirstAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideFirstActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
		activity.finish();
	}
	
	@Override
	public  void onGetRightDialAnimations(Activity activity) {
		Intent intent = new Intent(activity, GuideSecondActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);	
		activity.finish();
	}

}
