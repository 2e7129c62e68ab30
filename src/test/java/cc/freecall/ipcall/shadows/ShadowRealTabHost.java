package cc.freecall.ipcall.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost's own code run: Robolectric's ShadowTabHost replaces it and starts no tab activity.
 * Use with ShadowRealTabSpec, ShadowRealActivityGroup, ShadowRealTabActivity, ShadowTabChildActivity
 * and ShadowSdkSandboxActivityAuthority.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
}
