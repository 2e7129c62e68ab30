/*
 * Drives SettingActivity after sign-in with VIP value 12, mounted external storage and a newer
 * version on the fake server. It checks the account rows, the update check both ways, the hotline
 * call, the help screen picked by device model, the about screen and the VIP page. tap() sends
 * down and up touches, and next() checks which screen was started and builds it.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.setting.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings tab and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Rule
	public Host host = new Host();

	/** A finger on a settings row: the rows act on touch, not on click. */
	static void tap(Activity a, int id) {
		View row = a.findViewById(id);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Fails if a different class was started; the built activity gets the same intent, so its
	 * extras reach it.
	 */
	static Activity next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void accountUpdateHotlineHelpAboutAndVip() throws Exception {
		String uid = host.signIn("13800138000", "123456", 500);
		// VIP value 12 shows the level_vip2 badge and hides level_vip1.
		AppPreference.putVip("12");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host.server.setNewestVersion("9.9.9", "修正了回拨", "http://127.0.0.1/ipcall-9.9.9.apk");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("账号： " + uid, text(s, R.id.setting_account_ID_item));
		assertEquals("绑定号码： 13800138000", text(s, R.id.setting_phone_number_item));
		assertEquals(View.VISIBLE, s.findViewById(R.id.level_vip2).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.level_vip1).getVisibility());

		s.findViewById(R.id.setting_account_btn).performClick();
		next(s, LoginsActivity.class);

		tap(s, R.id.setting_check_update_layout);
		// A check in progress shows a ProgressDialog; once the latest alert is something else, the
		// update dialog with the server's notes has come up.
		Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("修正了回拨", shadowOf(update).getMessage().toString());
		// Agreeing to the update starts a view of the apk URL.
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1/ipcall-9.9.9.apk", shadowOf(s).getNextStartedActivity().getDataString());
		// With empty version data, the next check only toasts that this version is already the
		// newest.
		host.server.setNewestVersion("", "", "");
		tap(s, R.id.setting_check_update_layout);
		Host.waitFor(() -> "当前版本已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// The hotline row places ACTION_CALL to tel:4000000000 directly.
		tap(s, R.id.setting_service_layout);
		Intent call = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:4000000000", call.getAction() + " " + call.getDataString());

		tap(s, R.id.setting_help_info_layout);
		ExpandableListView help = next(s, cc.freecall.ipcall.ui.setting.HelpActivity.class)
				.findViewById(R.id.help_expandableListView);
		assertEquals("什么是回拨电话？", ((TextView) help.getChildAt(0)).getText().toString());
		// On model C8500, help opens HelpSimpleActivity instead, and its text holds the raw JSON
		// entries.
		ShadowBuild.setModel("C8500");
		tap(s, R.id.setting_help_info_layout);
		Activity simple = next(s, cc.freecall.ipcall.ui.setting.HelpSimpleActivity.class);
		assertTrue(text(simple, R.id.help_text).contains("\"title\":\"拨打后多久会有来电？\""));

		tap(s, R.id.setting_about_us_layout);
		Activity about = next(s, cc.freecall.ipcall.ui.setting.AboutUsActivity.class);
		about.findViewById(R.id.about_us_service_layout).performClick();
		assertEquals("tel:4000000000", shadowOf(about).getNextStartedActivity().getDataString());

		// A plain click on the account ID row opens the VIP page; its button finishes it.
		s.findViewById(R.id.setting_account_ID_layout).performClick();
		Activity vip = next(s, cc.freecall.ipcall.ui.setting.VipDeclareActivity.class);
		ArrayList<View> found = new ArrayList<View>();
		vip.getWindow().getDecorView().findViewsWithText(found, "VIP等级说明", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		vip.findViewById(R.id.vip_declare_btn).performClick();
		assertTrue(vip.isFinishing());
	}
}
