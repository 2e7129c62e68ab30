/*
 * Sends push messages as NOTIFY broadcasts with a JSON extra and reads back the notifications
 * posted. The field t picks the kind (prefer, activity.pay, upgrade, notify), and the tap intents
 * differ by kind. A stamp already seen leaves the earlier notification in place. Plain
 * notifications use id 1 with no tag, while one with an icon uses the tag secondMsg.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cc.freecall.ipcall.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, as the push client hands them to the app (broadcast <package>.NOTIFY). */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	static final String STANDARD = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	static final String ICON_TABLE = "56jKLMNOPDEFstABCu01789!.dVWXYZhivwefgQRSTUabcxyzGHIJklmnopqr234";
	/** A 1x1 PNG. */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Idling the main looper lets the receiver handle the broadcast and post its notification
	 * before the test asserts.
	 */
	void push(String json) {
		app.sendBroadcast(new Intent("cc.freecall.ipcall.NOTIFY").putExtra("JSONObjectString", json));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent that tapping the (plain) notification starts. */
	Intent opens() {
		// Id 1 without a tag is replaced by each plain push, so this reflects the latest one.
		Notification n = shadowOf(nm).getNotification(1);
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	@Test
	public void preferPayUpgradeNotifyAndRepeatedStamp() {
		// A prefer push opens MainActivity with what=balance, the extra MainTabsJobsTest turns
		// into BalanceActivity.
		push("{\"t\":\"prefer\",\"title\":\"话费变动\",\"body\":\"余额5.00元\",\"stamp\":\"p1\"}");
		assertEquals(MainActivity.class.getName(), opens().getComponent().getClassName());
		assertEquals("balance", opens().getStringExtra("what"));
		// Stamp p1 was already used, so this push changes nothing and the tap still opens balance;
		// with the new stamp p2, it opens charge.
		push("{\"t\":\"activity.pay\",\"title\":\"充值送话费\",\"stamp\":\"p1\"}");
		assertEquals("balance", opens().getStringExtra("what"));
		push("{\"t\":\"activity.pay\",\"title\":\"充值送话费\",\"stamp\":\"p2\"}");
		assertEquals("charge", opens().getStringExtra("what"));

		push("{\"t\":\"upgrade\",\"title\":\"新版本\",\"url\":\"http://127.0.0.1/ipcall.apk\",\"v\":\"2.2.0\",\"stamp\":\"p3\"}");
		// An upgrade push opens its url with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW + " http://127.0.0.1/ipcall.apk", opens().getAction() + " " + opens().getDataString());

		// Swaps each character of the PNG's base64 for the ICON_TABLE character at that
		// character's index in STANDARD, keeping '=' padding, to make the icon string the push
		// carries.
		StringBuilder icon = new StringBuilder();
		for (char c : PNG.toCharArray()) {
			icon.append(c == '=' ? c : ICON_TABLE.charAt(STANDARD.indexOf(c)));
		}
		push("{\"t\":\"notify\",\"title\":\"公告\",\"body\":\"今晚维护\",\"icon\":\"" + icon + "\",\"stamp\":\"p4\"}");
		Notification withIcon = shadowOf(nm).getNotification("secondMsg", 1);
		assertEquals("公告", withIcon.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今晚维护", withIcon.extras.getString(Notification.EXTRA_TEXT));
	}
}
