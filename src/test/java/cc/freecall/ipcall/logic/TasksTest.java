/*
 * Runs the login, password, charge, balance and business tasks against the call-back server that
 * the Host rule provides, and checks what each task reports to its listener. A test signs in by
 * creating an account on that server and storing the account's id and password in AppPreference.
 * It then executes a task and waits on the main looper until the task is finished. Every listener
 * hook goes to one shared Listener, which keeps only the latest option and message in the test's
 * fields, so each assertion reads the outcome of the task run just before it.
 */
package cc.freecall.ipcall.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.application.AppPreference;
import cc.freecall.ipcall.logic.task.*;
import cc.freecall.ipcall.server.CallbackServer;
import cc.freecall.ipcall.util.UserTask;

/** The tasks' outcomes against the call-back server stand-in that no job test (jobs/*) takes. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {

	static final String PHONE = "13800000001";
	@Rule
	public Host host = new Host();
	CallbackServer server;
	Activity activity;
	/**
	 * JUnit builds a new test instance for each test, so both fields start null and only ever hold
	 * outcomes from that test's own tasks.
	 */
	String option, msg; // the last listener call

	@Before
	public void setUp() {
		activity = Robolectric.setupActivity(Activity.class);
		server = host.server;
	}

	/** Runs the main looper until the task has called back. */
	static void run(final UserTask<?, ?, ?> task) throws Exception {
		Host.waitFor(() -> task.getStatus() == UserTask.Status.FINISHED);
	}

	void signIn(String pwd) {
		// Stores the new account's id and its password as the signed-in user; without this step
		// ModifyTask and ChargeTask report "unexist", as unknownAccountAndServerDown shows.
		AppPreference.putUserId(server.addAccount(PHONE, pwd, 0));
		AppPreference.putPassword(pwd);
	}

	static String dialogText(int id) {
		// Reads a view of the most recently shown dialog, so it must be called right after the
		// step that shows the dialog being checked.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	@Test
	public void getBusinessStoresTheServersShowNumberFlag() throws Exception {
		signIn("123456");
		// The value is set on the server first, so that GetBusinessTask has "1" to fetch and store
		// locally.
		run(new SetBusinessTask(activity).execute("1", out));
		run(new GetBusinessTask(activity).execute(out));
		// getS is where the test expects GetBusinessTask to leave the fetched value.
		assertEquals("1", AppPreference.getS());
	}

	@Test
	public void forcedUpdateOpensTheNewVersion() throws Exception {
		signIn("123456");
		server.setNewestVersion("9.0", "必须升级到9.0", "http://127.0.0.1/ipcall.apk");
		// With a newer version announced and the force flag set, the login reports option "update"
		// and that version's message instead of a plain success.
		server.setForceUpdate(true);
		run(new LoginTask(activity).execute(PHONE, "123456", out));
		assertEquals("update 必须升级到9.0", option + " " + msg);

		// The yes button of the force-update dialog starts ACTION_VIEW on the download URL that
		// the server announced.
		new UpdateVersion(activity).handleForceUpdate(msg);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.dialog_yes).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/ipcall.apk", view.getDataString());
	}

	@Test
	public void unknownAccountAndServerDown() throws Exception {
		// No account has been created yet, so both tasks get "unexist" back from the server.
		run(new ModifyTask(activity).execute("123456", "654321", out));
		assertEquals("unexist", option);
		run(new ChargeTask(activity).execute("10000000002", "222222", out));
		assertEquals("unexist", option);

		signIn("123456");
		// With the server stopped, BalanceTask reports "false" with the network_exception text and
		// also shows that text in a dialog that stays open.
		server.stop();
		run(new BalanceTask(activity).execute(out));
		String down = activity.getString(R.string.network_exception);
		assertEquals("false " + down, option + " " + msg);
		assertEquals(down, dialogText(R.id.dialog_message_tv));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Declared after the tests, but as a field initializer it is set when the instance is built,
	 * before any test method runs.
	 */
	final Listener out = new Listener();

	/**
	 * One object serves as every task's listener: each result hook records its two arguments, and
	 * the hooks without arguments do nothing.
	 */
	class Listener implements LoginTask.LoginTaskListener, ModifyTask.ModifyListener, ChargeTask.ChargeTaskListener,
			BalanceTask.BalanceTaskListener, GetBusinessTask.GetBusinessTaskListener,
			SetBusinessTask.SetBusinessTaskListener {
		void set(String o, String m) {
			option = o;
			msg = m;
		}

		public void onLoginFinish(String o, String m) { set(o, m); }
		public void onModifyPwdFinish(String o, String m) { set(o, m); }
		public void onChargeFinish(String o, String m) { set(o, m); }
		public void onGetBalanceFinish(String o, String m) { set(o, m); }
		public void onNetWorkException(String o, String m) { set(o, m); }
		public void onGetBusinessFinish(String o, String m) { set(o, m); }
		public void onSetBusinessFinish(String o, String m) { set(o, m); }
		public void onCancelCharge() { }
		public void onInputMyNum() { }
		public void afterInputMyNum() { }
		public void onCancelGetBalance() { }
	}
}
