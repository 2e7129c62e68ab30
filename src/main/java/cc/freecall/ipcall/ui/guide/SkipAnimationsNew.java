/*
 * Guide navigation for Eclair or later: each method starts a guide activity, sets a slide
 * transition and finishes the caller so the old screen leaves the back stack.
 */
package cc.freecall.ipcall.ui.guide;

import android.app.Activity;
import android.content.Intent;

import cc.freecall.ipcall.R;

public class SkipAnimationsNew extends SkipAnimations{

	@Override
	public void onGetSecondAnimations(Activity activity) {
		Intent intent=new Intent(activity,GuideSecondActivity.class);
    	activity.startActivity(intent);
    	// Forward moves slide the new screen in from the right; overridePendingTransition is
    	// called right after startActivity so it applies to this switch.
    	activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    activity.finish();
	
	}
	@Override
	public void onGetLeftDialAnimations(Activity activity) {
		Intent intent=new Intent(activity,GuideThirdActivity.class);
    	activity.startActivity(intent);
    	activity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	    activity.finish();
		
	}

	@Override
	public void onGetFirstAnimations(Activity activity) {
		Intent intent=new Intent(activity	,GuideFirstActivity.class);
	    activity.startActivity(intent);
	    // Backward moves use the mirrored in_from_left and out_to_right pair.
	    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	    activity.finish();
		
	}
	@Override
	public void onGetRightDialAnimations(Activity activity) {
		Intent intent=new Intent(activity	,GuideSecondActivity.class);
	    activity.startActivity(intent);
	    activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	    activity.finish();	
	}
}
