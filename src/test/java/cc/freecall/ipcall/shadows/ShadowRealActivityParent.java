package cc.freecall.ipcall.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets getParent() answer the parent that Android gave the activity (a tab's activity: the
 * TabActivity), where Robolectric's ShadowActivity answers only one set by setParent (see ShadowRealTabHost).
 */
@Implements(Activity.class)
public class ShadowRealActivityParent extends ShadowActivity {
	@RealObject
	Activity real;

	@Implementation
	@Override
	protected Activity getParent() {
		return ReflectionHelpers.getField(real, "mParent");
	}
}
