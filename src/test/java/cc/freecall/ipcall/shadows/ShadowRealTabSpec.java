package cc.freecall.ipcall.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec's own code run (see ShadowRealTabHost). */
@Implements(TabHost.TabSpec.class)
public class ShadowRealTabSpec {
}
