/*
 * Drives the app from its launcher screen, with the Host rule and the shadow classes listed in
 * @Config, and checks which screen opens next. Without a stored account, the splash leads to the
 * guide and finishes. With an account stored by signIn, the main tab screen opens, and each of its
 * four tabs shows its expected activity. Each check follows the activity that Screens.next picks
 * up after idling the main looper.
 */
package cc.freecall.ipcall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.Screens;
import cc.freecall.ipcall.shadows.ShadowRealActivityGroup;
import cc.freecall.ipcall.shadows.ShadowRealTabActivity;
import cc.freecall.ipcall.shadows.ShadowRealTabHost;
import cc.freecall.ipcall.shadows.ShadowRealTabSpec;
import cc.freecall.ipcall.shadows.ShadowSdkSandboxActivityAuthority;
import cc.freecall.ipcall.shadows.ShadowTabChildActivity;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.call.DialActivity;
import cc.freecall.ipcall.ui.contact.ContactActivity;
import cc.freecall.ipcall.ui.guide.GuideFirstActivity;
import cc.freecall.ipcall.ui.login.AccountIsFirst;
import cc.freecall.ipcall.ui.recharge.ChargesActivity;
import cc.freecall.ipcall.ui.setting.SettingActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The start's path: the launcher (splash) opens the guide for a new user, the main tabs for a stored account. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabSpec.class, ShadowRealActivityGroup.class,
		ShadowRealTabActivity.class, ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class })
public class WelcomeActivityTest {
	@Rule
	public Host host = new Host();

	@Before
	public void setUp() {
		// Without this reset, a value left by an earlier test in the same class loader would carry
		// over into this one.
		AccountIsFirst.isIdNotNull = false; // a static: as in a new process
	}

	@Test
	public void newUserSeesTheSplashThenTheGuide() throws Exception {
		Activity splash = Screens.launch();
		assertEquals(WelcomeActivity.class, splash.getClass());
		// next(1000) idles the main looper for one second of virtual time and opens the activity
		// started last, so the splash must start the guide within that second.
		assertEquals(GuideFirstActivity.class, Screens.next(1000).getClass());
		// The splash finishes itself once it has started the guide.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void storedAccountOpensTheMainTabsAndEachTabsScreen() throws Exception {
		// The account goes into AppPreference before launch, so the splash sees it stored; 1000 is
		// the balance in cents.
		host.signIn("13800000000", "123456", 1000);
		Screens.launch();
		// The cast fails the test if any screen other than the main tabs opens.
		MainActivity main = (MainActivity) Screens.next(1000);
		TabHost tabs = main.getTabHost();
		Class<?>[] screens = { DialActivity.class, ContactActivity.class, ChargesActivity.class, SettingActivity.class };
		// Exactly four tabs, one for each expected class.
		assertEquals(screens.length, tabs.getTabWidget().getTabCount());
		// Visits the tabs from the last one down to index 0, checking after each switch both the
		// index and the class of the activity the tab now hosts.
		for (int i = screens.length - 1; i >= 0; i--) {
			tabs.setCurrentTab(i);
			assertEquals(i, tabs.getCurrentTab());
			assertEquals(screens[i], main.getCurrentActivity().getClass());
		}
	}
}
