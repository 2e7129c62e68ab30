package cc.freecall.ipcall.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets a tab's activity find its TabActivity: Robolectric's ShadowActivity answers getParent() from
 * its own field, which LocalActivityManager never sets (see ShadowRealTabHost).
 */
@Implements(Activity.class)
public class ShadowRealParentActivity extends ShadowActivity {

	@Implementation
	protected Activity getParent() {
		Activity parent = super.getParent();
		return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
	}
}
