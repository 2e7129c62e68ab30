/*
 * Runs account flows through the real activities against the server that the Host rule starts for
 * each test. Each test opens a screen, types into its fields and clicks. It then waits on the main
 * looper either for a started activity or for a BaseDialog message. At the end it checks both the
 * server's records and what AppPreference stored. The helpers below open screens, fill text
 * fields, read the newest dialog and wait for a start.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.login.LoginsActivity;
import cc.freecall.ipcall.ui.login.RegisterManuActivity;
import cc.freecall.ipcall.ui.setting.GetPwdActivity;
import cc.freecall.ipcall.ui.setting.ModifyPwdActivity;
import cc.freecall.ipcall.ui.util.BaseDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, log in, get the password back, modify it. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
	@Rule
	public Host host = new Host();

	/**
	 * setup drives the activity through create, start and resume, so its views exist and accept
	 * clicks at once.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns null unless the latest dialog is a BaseDialog that is showing, so a waitFor
	 * condition stays false while an older or different dialog is on screen.
	 */
	static String dialogText(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof BaseDialog && d.isShowing() ? ((TextView) d.findViewById(id)).getText().toString() : null;
	}

	/**
	 * The one-slot array lets the lambda store the intent it fetched; getNextStartedActivity
	 * removes what it returns, so the same start is never seen twice.
	 */
	static Intent waitForStart(final Activity a) throws Exception {
		final Intent[] started = new Intent[1];
		Host.waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void registerCreatesTheAccountAndOpensTheMainTabsWithTheHint() throws Exception {
		RegisterManuActivity reg = open(RegisterManuActivity.class);
		type(reg, R.id.register_num_edit, "1381234567"); // one digit short
		reg.findViewById(R.id.register_register_btn).performClick();
		// The length check fails at once with a toast, without waiting on the server.
		assertEquals(reg.getString(R.string.number_format_err), ShadowToast.getTextOfLatestToast());
		type(reg, R.id.register_num_edit, "13812345678");
		reg.findViewById(R.id.register_register_btn).performClick();
		// Registration runs in the background; the wait ends when it starts MainActivity.
		Intent main = waitForStart(reg);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The app keeps the uid and password that the server holds for the new number.
		assertEquals(host.server.getUid("13812345678"), AppPreference.getUserId());
		assertEquals(host.server.getPassword("13812345678"), AppPreference.getPassword());
		// The rejected number never became an account on the server.
		assertNull(host.server.getUid("1381234567"));
		assertTrue(AppPreference.getHintTime()); // MainActivity shows it once, then clears it
	}

	@Test
	public void loginWithAWrongPasswordShowsTheReasonThenOpensTheMainTabs() throws Exception {
		// An account that exists only on the server, with 500 cents, so the app stores nothing
		// until the login succeeds.
		String uid = host.server.addAccount("13800000001", "123456", 500);
		LoginsActivity login = open(LoginsActivity.class);
		type(login, R.id.login_name_input, "13800000001");
		type(login, R.id.login_pwd_input, "654321");
		login.findViewById(R.id.login_login_btn).performClick();
		// The server's reason for the failure appears as the dialog's message.
		Host.waitFor(() -> "密码错误".equals(dialogText(R.id.dialog_message_tv)));
		// A failed login starts no screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_pwd_input, "123456");
		login.findViewById(R.id.login_login_btn).performClick();
		// The retry with the right password opens the main tabs.
		assertEquals(MainActivity.class.getName(), waitForStart(login).getComponent().getClassName());
		assertEquals(uid, AppPreference.getUserId());
		assertEquals("123456", AppPreference.getPassword());
	}

	@Test
	public void getPasswordBackReachesTheServerAndSaysItWasReceived() throws Exception {
		host.server.addAccount("13800000002", "123456", 0);
		GetPwdActivity get = open(GetPwdActivity.class);
		get.findViewById(R.id.forget_ok_btn).performClick(); // empty number
		// An empty number fails the same format check as a short one.
		assertEquals(get.getString(R.string.number_format_err), ShadowToast.getTextOfLatestToast());
		type(get, R.id.forget_num_input, "13800000002");
		get.findViewById(R.id.forget_ok_btn).performClick();
		Host.waitFor(() -> get.getString(R.string.request_received).equals(dialogText(R.id.dialog_message_tv)));
		// The server recorded exactly one reminder, for this number.
		assertEquals("[13800000002]", host.server.getReminders().toString());
	}

	@Test
	public void modifyPasswordWithAWrongOldOneShowsTheReasonThenChangesIt() throws Exception {
		// Stores 123456 as the app's password, the old one the screen must match.
		host.signIn("13800000003", "123456", 0);
		ModifyPwdActivity modify = open(ModifyPwdActivity.class);
		type(modify, R.id.modify_pwd_old_pwd_input, "111111");
		type(modify, R.id.modify_pwd_new_pwd_input, "654321");
		type(modify, R.id.modify_pwd_new_pwd_input_again, "654321");
		modify.findViewById(R.id.modify_pwd_btn_ok).performClick();
		Host.waitFor(() -> "原密码错误".equals(dialogText(R.id.dialog_message_tv)));
		// The wrong old password left the server's password unchanged.
		assertEquals("123456", host.server.getPassword("13800000003"));
		type(modify, R.id.modify_pwd_old_pwd_input, "123456");
		modify.findViewById(R.id.modify_pwd_btn_ok).performClick();
		// Success shows in the dialog's title view, not in its message view.
		Host.waitFor(() -> modify.getString(R.string.modify_password_modify_success).equals(dialogText(R.id.dialog_title_text)));
		assertEquals("654321", host.server.getPassword("13800000003"));
		// The app's stored password follows the server's change.
		assertEquals("654321", AppPreference.getPassword());
	}
}
