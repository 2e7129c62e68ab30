package net.ot24.et.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import net.ot24.et.etinterface.EtQDialog;
import net.ot24.et.ui.debug.DebugActivity;
import net.ot24.et.ui.dialog.EtQDialogImpl;
import net.ot24.et.ui.dialog.MyDialog;
import net.ot24.et.ui.notification.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameworkUiTest {

	@Test
	public void pushedNotificationOpensItsIntent() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, DebugActivity.class).putExtra("what", "balance");

		NotificationUtil.getInstance(app).showNotification("话费", "余额 10 元", false, intent);

		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("话费", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DebugActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("balance", opened.getStringExtra("what"));
	}

	@Test
	public void newerDialogWithTheSameKeyReplacesTheShownOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EtQDialog.EtDialog first = new MyDialog(activity).setTitle("A").createInfoDialog();
		EtQDialog.EtDialog other = new MyDialog(activity).setTitle("B").createInfoDialog();
		EtQDialog.EtDialog newer = new MyDialog(activity).setTitle("A").createInfoDialog();

		EtQDialogImpl.getInstance().show(0, first, false);
		EtQDialogImpl.getInstance().show(0, other, false);
		EtQDialogImpl.getInstance().show(0, newer, false);

		assertFalse(first.isShowing());
		assertTrue(other.isShowing());
		assertTrue(newer.isShowing());
	}
}
