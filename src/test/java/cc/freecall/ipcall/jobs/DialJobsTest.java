/*
 * Drives the dial tab of MainActivity under Robolectric against a fake system contacts provider
 * and call log, checking the pad's T9 contact list and show/hide, call-back calls placed through
 * the Host rule's server, and the grouped call log with its deletes. setUp registers both
 * providers, signs in and seeds six call-log rows before MainActivity is built, then waits for the
 * contact loader to report finished. As a result, each test starts on the dial tab with contacts
 * loaded. The helpers tap, text, name and confirm click keys, read TextViews and answer the
 * confirm dialog.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import cc.freecall.ipcall.Screens;
import cc.freecall.ipcall.application.AppPreference;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactLoader;
import net.ot24.et.contact.ContactLoaderTest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.shadows.ShadowRealActivityGroup;
import cc.freecall.ipcall.shadows.ShadowTabChildActivity;
import cc.freecall.ipcall.shadows.ShadowRealTabActivity;
import cc.freecall.ipcall.shadows.ShadowRealTabHost;
import cc.freecall.ipcall.shadows.ShadowRealTabSpec;
import cc.freecall.ipcall.shadows.ShadowSdkSandboxActivityAuthority;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.call.DialActivity;

/** The dial tab: the pad with T9 contacts, call-back calls, the call log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabSpec.class, ShadowRealActivityGroup.class,
		ShadowRealTabActivity.class, ShadowTabChildActivity.class, ShadowSdkSandboxActivityAuthority.class })
public class DialJobsTest {

	/** The system's contacts (host data) of ContactLoaderTest; none has a photo. */
	public static class HostContacts extends ContactLoaderTest.SystemContacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// An empty MatrixCursor still carries the requested columns, so readers that look up
			// columns by name find them and simply get zero rows; every other URI falls through to
			// the parent's data.
			return uri.getLastPathSegment().equals("photo") ? new MatrixCursor(projection)
					: super.query(uri, projection, selection, args, order);
		}
	}

	/** The system's call log (host data), in SQLite so the app's own where clauses run. */
	public static class HostCallLog extends ContentProvider {
		/**
		 * In-memory SQLite database made in onCreate and shared by query, insert and delete for
		 * the life of this provider instance.
		 */
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path opens an in-memory database, so every provider set-up starts with an
			// empty table.
			db = SQLiteDatabase.create(null);
			// Columns are untyped, so SQLite keeps whatever ContentValues holds; the names match
			// the CallLog.Calls constants that logCall writes.
			db.execSQL("create table calls (_id integer primary key, number, name, type, date, duration)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI is ignored and the projection, selection, args and order go straight into
			// SQL, so the app's own where clauses and sort order really run.
			return db.query("calls", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Appends the new row id from SQLite to the given URI, as a provider's insert is
			// expected to return.
			return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			// Deletes the rows matching the app's where clause and returns how many went.
			return db.delete("calls", selection, args);
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// Updates change nothing and report zero rows.
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	// The Host rule supplies signIn, waitFor (used to wait for a condition to hold) and the fake
	// server whose recorded calls the tests read.
	@Rule
	public Host host = new Host();
	// These three fields are set fresh in setUp: the main activity, its current tab cast to
	// DialActivity, and the TextView that shows typed digits.
	MainActivity main;
	DialActivity dial;
	TextView digits;

	@Before
	public void setUp() throws Exception {
		// Registered before the activity is built so its first reads of contacts and the call log
		// reach these providers.
		Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(HostCallLog.class, CallLog.AUTHORITY);
		// 13500000000 becomes the signed-in user's own number, which the second test is refused
		// when it dials it.
		host.signIn("13500000000", "123456", 500);
		// Six rows for three numbers: 张三 at 10, 120, 1440 and 2880 minutes ago, 13700000000 at 5
		// and 10086 at 30. Ordered by newest call, the groups become 13700000000 (5), 张三 (10),
		// then 10086 (30).
		logCall("13800138000", "张三", CallLog.Calls.OUTGOING_TYPE, 10);
		logCall("13800138000", "张三", CallLog.Calls.INCOMING_TYPE, 120);
		logCall("13800138000", "张三", CallLog.Calls.MISSED_TYPE, 1440);
		logCall("13800138000", "张三", CallLog.Calls.OUTGOING_TYPE, 2880);
		logCall("13700000000", null, CallLog.Calls.MISSED_TYPE, 5);
		logCall("10086", null, CallLog.Calls.INCOMING_TYPE, 30);
		// setup() runs create, start and resume, so the tabs exist and the dial tab is current.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		dial = (DialActivity) main.getCurrentActivity();
		digits = (TextView) dial.findViewById(R.id.dialer_and_call_logs_title);
		// Without this wait, the T9 assertions could run against a contact list that is still
		// loading.
		Host.waitFor(() -> Et.Contact.getLoadState() == ContactLoader.CONTACT_FINISH);
	}

	// Dates the row minutesAgo before now, with a fixed 65-second duration; the L suffix does the
	// multiply in long, e.g. 2880 minutes gives 172,800,000 ms. The insert goes through the app's
	// resolver, so it lands in HostCallLog.
	static void logCall(String number, String name, int type, int minutesAgo) {
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, number);
		row.put(CallLog.Calls.CACHED_NAME, name);
		row.put(CallLog.Calls.TYPE, type);
		row.put(CallLog.Calls.DATE, System.currentTimeMillis() - minutesAgo * 60000L);
		row.put(CallLog.Calls.DURATION, 65);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
	}

	// Clicks each id in turn on the dial activity; for example, tap(R.id.num_7, R.id.num_2) types
	// 7 then 2.
	void tap(int... keys) {
		for (int key : keys) {
			dial.findViewById(key).performClick();
		}
	}

	// Reads the text of the TextView with the given id under root.
	String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void padShowsDigitsListsT9ContactsAndHidesWithTheTab() throws Exception {
		// With no digits typed, the contact button only shows a toast asking for a number first.
		tap(R.id.num_contact);
		assertEquals("请先输入号码吧~", ShadowToast.getTextOfLatestToast());
		// One digit matches two contacts, 李四 before 张三; the second digit narrows the list to the
		// single match with number 13800138000.
		tap(R.id.num_7);
		ListView list = (ListView) dial.findViewById(R.id.dialer_and_call_logs_contact_list);
		assertEquals("7", digits.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("李四", text(list.getAdapter().getView(0, null, list), R.id.name));
		assertEquals("张三", text(list.getAdapter().getView(1, null, list), R.id.name));
		tap(R.id.num_2);
		assertEquals("72", digits.getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("13800138000", text(list.getAdapter().getView(0, null, list), R.id.phone));

		View dialTab = main.getTabWidget().getChildAt(0);
		View pad = dial.findViewById(R.id.main_dial_pad_layout);
		// Touching the already-current dial tab toggles the pad: the first ACTION_DOWN hides it
		// and labels the tab 展开, and the second shows it again and labels it 收起.
		dialTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.GONE, pad.getVisibility());
		assertEquals("展开", text(dialTab, R.id.main_tab_title));
		dialTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(View.VISIBLE, pad.getVisibility());
		assertEquals("收起", text(dialTab, R.id.main_tab_title));

		digits.setText("139"); // no contact has it: add it to one that the contacts app picks
		// The contact pick is recorded on main, the tab host, while its result is delivered to
		// dial. The app then starts an edit intent carrying the typed digits as the PHONE extra.
		tap(R.id.add_number_old_contact);
		Intent pick = shadowOf((Activity) main).getNextStartedActivityForResult().intent;
		shadowOf((Activity) dial).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContactsContract.Contacts.CONTENT_URI));
		Intent edit = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals("139", edit.getStringExtra(ContactsContract.Intents.Insert.PHONE));
	}

	@Test
	public void callBackFromThePadAndAT9ContactIsAnsweredOrRefusedForAnEmptyBalance() throws Exception {
		// Turns on the auto-answer flag, the same one AutoAnswerActivity stores.
		AppPreference.putIsOpenCall(true);
		digits.setText("13500000000");
		// Dialing the signed-in number is refused with a toast, and no call screen opens.
		tap(R.id.num_call);
		assertEquals("不能拨打自己的接听号码", ShadowToast.getTextOfLatestToast());
		digits.setText("13900000000");
		tap(R.id.num_call);
		// The call screen opened by the call is fetched, and the test waits for its text saying
		// the server is calling back.
		Activity screen = Screens.next(0);
		Host.waitFor(() -> text(screen.getWindow().getDecorView(), R.id.calling_text).equals("服务器正在回拨您的手机，请注意接听来电"));
		// The server's first recorded call has the signed-in number as caller and the typed number
		// as called.
		assertEquals("13500000000 13900000000", host.server.getCalls().get(0).caller + " " + host.server.getCalls().get(0).called);
		Application app = RuntimeEnvironment.getApplication();
		// A RINGING state plus the PHONE_STATE_CHANGED broadcast stand for the call-back arriving;
		// after two seconds of looper time, the call screen is finishing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(screen.isFinishing());

		// Signing in again with a balance of 0 makes the first T9 match for 72 (张三) open a call
		// screen showing the name, then the low-balance text. The server still holds one call, so
		// no second call was placed.
		host.signIn("13600000000", "123456", 0);
		digits.setText("72");
		ListView list = (ListView) dial.findViewById(R.id.dialer_and_call_logs_contact_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity empty = Screens.next(0);
		assertEquals("张三", text(empty.getWindow().getDecorView(), R.id.calling_name));
		Host.waitFor(() -> text(empty.getWindow().getDecorView(), R.id.calling_text).equals("余额不足，请充值"));
		assertEquals(1, host.server.getCalls().size());
	}

	@Test
	public void callLogGroupedByNumberNewestFirstCallsAgainAndDeletesAnEntryAndAGroup() throws Exception {
		ExpandableListView logs = (ExpandableListView) dial.findViewById(R.id.dialer_call_logs_listView);
		ExpandableListAdapter groups = logs.getExpandableListAdapter();
		// Waits until the call log has loaded all three number groups.
		Host.waitFor(() -> groups.getGroupCount() == 3);
		// A group with a cached name shows that name plus its count, as in 张三(4); groups without
		// one show the number.
		assertEquals("13700000000", text(groups.getGroupView(0, false, null, logs), R.id.call_log_name));
		View zhang = groups.getGroupView(1, false, null, logs);
		assertEquals("张三(4)", name(zhang));
		View short10086 = groups.getGroupView(2, false, null, logs);
		assertEquals("10086", text(short10086, R.id.call_log_name));

		// Calling 10086 again is refused with a toast, while 张三's call button starts an activity
		// with 13800138000 as called_num.
		short10086.findViewById(R.id.call_log_call_layout).performClick();
		assertEquals("号码不正确，请输入至少3位号码", ShadowToast.getTextOfLatestToast());
		zhang.findViewById(R.id.call_log_call_layout).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("13800138000", call.getStringExtra("called_num"));

		((ViewGroup) groups.getChildView(1, 0, true, null, logs).findViewById(R.id.children_layout)).getChildAt(0).performClick();
		// Deleting the first entry of 张三's group, its 10-minute-old call, makes 120 minutes its
		// newest call. That is older than 10086's 30 minutes, so the group order changes.
		confirm("确定删除选中的通话记录吗？");
		// its newest call gone, 张三 (3 calls) moves behind 10086
		Host.waitFor(() -> name(groups.getGroupView(2, false, null, logs)).equals("张三(3)"));
		// A long press on the first group (13700000000) asks to delete all of its calls;
		// afterwards two groups remain, with 10086 first.
		groups.getGroupView(0, false, null, logs).findViewById(R.id.call_log_right_layout).performLongClick();
		confirm("将删除号码:13700000000 的全部通话记录，是否删除？");
		Host.waitFor(() -> groups.getGroupCount() == 2);
		// name() gives plain 10086 here, so a one-call group shows an empty count.
		assertEquals("10086", name(groups.getGroupView(0, false, null, logs)));
	}

	/** A call log group's name and count of calls. */
	String name(View group) {
		// Concatenates the two views; for example, 张三 and (4) give 张三(4).
		return text(group, R.id.call_log_name) + text(group, R.id.call_log_count);
	}

	/** Taps 确定 on the dialog showing, after checking its message. */
	static void confirm(String message) {
		// Reads the latest dialog through the library's message and button2 ids and checks that
		// button2 reads 确定 before clicking it.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(message, ((TextView) dialog.findViewById(net.ot24.et.R.id.message)).getText().toString());
		TextView yes = (TextView) dialog.findViewById(net.ot24.et.R.id.button2);
		assertEquals("确定", yes.getText().toString());
		yes.performClick();
	}
}
