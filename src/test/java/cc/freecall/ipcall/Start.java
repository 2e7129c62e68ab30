package cc.freecall.ipcall;

import android.app.Activity;

import cc.freecall.ipcall.shadows.ShadowRealActivityGroup;
import cc.freecall.ipcall.shadows.ShadowRealTabActivity;
import cc.freecall.ipcall.shadows.ShadowRealTabHost;
import cc.freecall.ipcall.shadows.ShadowRealTabSpec;
import cc.freecall.ipcall.shadows.ShadowSdkSandboxActivityAuthority;
import cc.freecall.ipcall.shadows.ShadowTabChildActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric (not a test; the test run leaves it out):
 *
 *     mvn -B test -Dtest=Start
 *
 * The call-back server stand-in runs on loopback and the app's host setting points at it; the
 * manifest's launcher screen opens and moves on to the next. Each screen's class is printed and
 * its picture saved as target/screen-N-Class.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabSpec.class, ShadowRealActivityGroup.class,
		ShadowRealTabActivity.class, ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Rule
	public Host host = new Host();

	@Test
	public void start() throws Exception {
		System.out.println("server stand-in at " + host.server.getHost());
		Activity screen = Screens.launch();
		for (int n = 1; screen != null && n <= 5; n++) {
			String name = screen.getClass().getSimpleName();
			System.out.println("screen " + n + ": " + screen.getClass().getName());
			Screens.savePng(screen, "target/screen-" + n + "-" + name + ".png");
			screen = Screens.next(2000);
		}
	}
}
