/*
 * Checks how MainActivity switches tabs: through tab clicks, the three screen broadcasts, a what
 * extra or a tel: link delivered as a new intent. It also checks that back on a tab shows an exit
 * question, which cancel dismisses. Each test signs in through the Host rule before building
 * MainActivity. tab() idles the main looper before reading the current tab, and started() takes
 * the next activity started from main.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.call.CallScreenActivity;
import cc.freecall.ipcall.ui.call.DialActivity;
import cc.freecall.ipcall.ui.contact.ContactActivity;
import cc.freecall.ipcall.ui.recharge.ChargesActivity;
import cc.freecall.ipcall.ui.setting.BalanceActivity;
import cc.freecall.ipcall.ui.setting.SettingActivity;
import cc.freecall.ipcall.shadows.ShadowRealActivityGroup;
import cc.freecall.ipcall.shadows.ShadowRealTabActivity;
import cc.freecall.ipcall.shadows.ShadowRealTabHost;
import cc.freecall.ipcall.shadows.ShadowRealTabSpec;
import cc.freecall.ipcall.shadows.ShadowSdkSandboxActivityAuthority;
import cc.freecall.ipcall.shadows.ShadowTabChildActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main tabs, and back on a tab. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabSpec.class, ShadowRealActivityGroup.class,
		ShadowRealTabActivity.class, ShadowSdkSandboxActivityAuthority.class, ShadowTabChildActivity.class })
public class MainTabsJobsTest {

	@Rule
	public Host host = new Host();

	// Idling first lets switches posted by broadcasts and new intents run before the current tab's
	// class is read.
	static Class<?> tab(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		return main.getCurrentActivity().getClass();
	}

	// Returns the class name of the next activity started from main, or null if none was started;
	// each call consumes one started intent.
	static String started(MainActivity main) {
		Intent next = shadowOf((Activity) main).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void tabsBroadcastsBalanceChargeAndTel() {
		host.signIn("13800138000", "123456", 500);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		assertEquals(DialActivity.class, tab(main));
		// Tab index 1 is contacts and index 3 is settings; after setup the dial tab is current.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(ContactActivity.class, tab(main));
		main.getTabWidget().getChildTabViewAt(3).performClick();
		assertEquals(SettingActivity.class, tab(main));

		// Each action switches to its own tab: CHARGE_SCREEN goes to charges, CALL_SCREEN to dial,
		// SETTING_SCREEN to settings.
		main.sendBroadcast(new Intent(MainActivity.CHARGE_SCREEN));
		assertEquals(ChargesActivity.class, tab(main));
		main.sendBroadcast(new Intent(MainActivity.CALL_SCREEN));
		assertEquals(DialActivity.class, tab(main));
		main.sendBroadcast(new Intent(MainActivity.SETTING_SCREEN));
		assertEquals(SettingActivity.class, tab(main));

		// A what of balance starts BalanceActivity as a separate activity, while charge only
		// switches the tab.
		controller.newIntent(new Intent().putExtra("what", "balance"));
		assertEquals(BalanceActivity.class.getName(), started(main));
		controller.newIntent(new Intent().putExtra("what", "charge"));
		assertEquals(ChargesActivity.class, tab(main));

		// A tel: URI holding only a dash starts nothing.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:-")));
		assertNull(started(main));
		Intent tel = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:138-0013-8001")); // a tel: link in another app
		// The manifest routes ACTION_VIEW on tel: to MainActivity.
		assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(tel, 0).activityInfo.name);
		// The dashes are dropped: 138-0013-8001 is dialed as 13800138001 from the dial tab through
		// CallScreenActivity.
		controller.newIntent(tel);
		assertEquals(DialActivity.class, tab(main));
		Intent call = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		assertEquals("13800138001", call.getStringExtra("called_num"));
	}

	@Test
	public void backOnATabAsksWhetherToExit() {
		host.signIn("13800138000", "123456", 500);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getTabWidget().getChildTabViewAt(3).performClick();
		assertEquals(SettingActivity.class, tab(main));
		// Back on the settings tab asks before exiting; cancel closes the dialog and leaves main
		// running.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", ((TextView) ask.findViewById(R.id.dialog_message_tv)).getText().toString());
		ask.findViewById(R.id.dialog_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());
	}
}
