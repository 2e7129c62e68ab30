package cc.freecall.ipcall.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets TabActivity's own code run (see ShadowRealTabHost). */
@Implements(TabActivity.class)
public class ShadowRealTabActivity extends ShadowActivity {
}
