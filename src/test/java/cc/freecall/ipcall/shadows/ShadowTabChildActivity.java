package cc.freecall.ipcall.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's ShadowActivity answers getParent() from a field of its own, null unless a test sets
 * it; here it is the parent that Activity.attach was given: a tab's activity gets its TabActivity
 * (see ShadowRealTabHost).
 */
@Implements(Activity.class)
public class ShadowTabChildActivity extends ShadowActivity {
	@RealObject
	Activity realActivity;

	@Implementation
	protected Activity getParent() {
		return ReflectionHelpers.getField(realActivity, "mParent");
	}
}
