package cc.freecall.ipcall.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets ActivityGroup's own code run, so getCurrentActivity() is the tab's activity (see ShadowRealTabHost). */
@Implements(ActivityGroup.class)
public class ShadowRealActivityGroup extends ShadowActivity {
}
