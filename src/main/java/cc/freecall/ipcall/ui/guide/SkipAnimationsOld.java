/*
 * Guide navigation for versions before Eclair: the same four screen switches as the newer variant,
 * each starting the target guide activity and finishing the caller, but with no custom transition.
 */
package cc.freecall.ipcall.ui.guide;

import android.app.Activity;
import android.content.Intent;

public class SkipAnimationsOld extends SkipAnimations{

	@Override
	public void onGetSecondAnimations(Activity activity) {
		Intent intent=new Intent(activity,GuideSecondActivity.class);
    	// There is no overridePendingTransition here because that method only exists from API
    	// level 5 (Eclair), so the system default animation is used.
    	activity.startActivity(intent);
    	activity.finish();
	}

	@Override
	public void onGetLeftDialAnimations(Activity activity) {
		Intent intent=new Intent(activity,GuideThirdActivity.class);
    	activity.startActivity(intent);
    	activity.finish();
		
	}

	@Override
	public void onGetFirstAnimations(Activity activity) {
		Intent intent=new Intent(activity	,GuideFirstActivity.class);
	    activity.startActivity(intent);
	    activity.finish();

	}

	@Override
	public void onGetRightDialAnimations(Activity activity) {
		Intent intent=new Intent(activity	,GuideSecondActivity.class);
	    activity.startActivity(intent);
	    activity.finish();
	}

}
