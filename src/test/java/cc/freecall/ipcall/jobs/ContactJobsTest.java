/*
 * Registers a contacts provider with fixed rows under the ContactsContract authority and reloads
 * the app's contact cache from it before each test. It then drives the contacts tab and the SMS
 * recommend screens. The first test covers pinyin order, the quick index bar, search by initials,
 * the detail screen's call and recommend buttons, and the removal of the observer when the tabs
 * are destroyed. The second test picks three contacts and expects one SMS for each.
 */
package cc.freecall.ipcall.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;
import cc.freecall.ipcall.shadows.ShadowRealActivityGroup;
import cc.freecall.ipcall.shadows.ShadowRealTabActivity;
import cc.freecall.ipcall.shadows.ShadowRealTabHost;
import cc.freecall.ipcall.shadows.ShadowRealTabSpec;
import cc.freecall.ipcall.shadows.ShadowSdkSandboxActivityAuthority;
import cc.freecall.ipcall.shadows.ShadowTabChildActivity;
import cc.freecall.ipcall.ui.MainActivity;
import cc.freecall.ipcall.ui.call.CallScreenActivity;
import cc.freecall.ipcall.ui.contact.ContactDetailActivity;
import cc.freecall.ipcall.ui.contact.ContactRecommedActivity;
import cc.freecall.ipcall.ui.contact.RecommendActivity;
import net.ot24.et.Et;
import net.ot24.et.contact.ContactLoaderTest;

/** The contacts tab with a contact's detail, and recommending the app by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ContactJobsTest {

	@Rule
	public Host host = new Host();

	/** The host's contacts: ContactLoaderTest's (张三, Bob, 李四, 王五 without a number) and 钱七 with a short number; no photos. */
	public static class Contacts extends ContactLoaderTest.SystemContacts {
		/**
		 * Photo queries return null, so no contact has a picture; any other query gets the
		 * parent's rows plus 钱七, with contact id 5 and the two-digit number 12.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			if (uri.getPath().endsWith("/photo")) {
				return null;
			}
			// The cast requires the parent to return a MatrixCursor.
			MatrixCursor rows = (MatrixCursor) super.query(uri, projection, selection, args, order);
			// The row is added to every query that is not for a photo, not only phone queries.
			rows.newRow().add(Phone.CONTACT_ID, "5").add(Phone.DISPLAY_NAME, "钱七").add(Phone.NUMBER, "12");
			return rows;
		}
	}

	@Before
	public void hostContacts() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// the loader outlives a test: it reads this host's contacts again
		Et.Contact.startLoad(RuntimeEnvironment.getApplication());
		// Host.waitFor idles the main looper up to 1000 times, 10 ms apart, until the loader
		// reports this state.
		Host.waitFor(() -> Et.Contact.getLoadState() == 2);
	}

	static String row(ListView list, int position, int textId) {
		// Builds a fresh row view straight from the adapter, so no layout pass of the list is
		// needed.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	@Test
	@Config(shadows = { ShadowRealTabHost.class, ShadowRealTabSpec.class, ShadowRealActivityGroup.class,
			ShadowRealTabActivity.class, ShadowSdkSandboxActivityAuthority.class, ShadowTabChildActivity.class })
	public void contactsSortedByPinyinIndexedAndSearchedTheDetailCallsAndRecommends() throws Exception {
		host.signIn("13900000001", "pwd", 1000);
		// Touch mode is set before any screen opens; the hasFocus check below depends on it.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		ActivityController<MainActivity> opened = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = opened.get();
		// Tab index 1 hosts the contacts screen.
		main.getTabWidget().getChildTabViewAt(1).performClick();
		// Lets the tab's content activity finish its posted work.
		shadowOf(Looper.getMainLooper()).idle();
		Activity tab = main.getCurrentActivity();
		ListView list = (ListView) tab.findViewById(R.id.contact_listView);
		EditText search = (EditText) tab.findViewById(R.id.contact_search_edit);
		// Four counted: 钱七 counts, and 王五, who has no number, does not.
		assertEquals("点击搜索，一共4位联系人", search.getHint().toString());
		assertFalse(search.hasFocus());
		String names = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names += row(list, i, R.id.contact_item_name) + " ";
		}
		// Sorted by pinyin: Bob, li si, qian qi, zhang san.
		assertEquals("Bob 李四 钱七 张三 ", names);
		View bar = tab.findViewById(R.id.contact_quickbar);
		// The touch is at 26.5/28 of the bar's height; the overlay must read Z, and
		// contact_second_textView1 must show 张.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 26.5f / 28, 0));
		assertEquals("Z", ((TextView) tab.findViewById(R.id.contact_seek_overlay)).getText().toString());
		assertEquals("张", ((TextView) tab.findViewById(R.id.contact_second_textView1)).getText().toString());

		// Position 2 in the sorted list above.
		list.performItemClick(null, 2, 2); // 钱七: a number too short to call
		Activity card = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		card.findViewById(R.id.contact_detail_phone_layout).performClick();
		assertEquals("号码格式不正确，请您确认！", ShadowToast.getTextOfLatestToast());
		// The bad number starts no call screen.
		assertNull(shadowOf(card).getNextStartedActivity());

		// "zs" matches 张三 by the initials of zhang san.
		search.setText("zs");
		assertEquals("匹配1位联系人", ((TextView) tab.findViewById(R.id.contact_search_result)).getText().toString());
		// Position 0 of the filtered list, which holds the one match.
		list.performItemClick(null, 0, 0);
		card = Robolectric.buildActivity(ContactDetailActivity.class, shadowOf(tab).getNextStartedActivity()).setup().get();
		assertEquals("张三", ((TextView) card.findViewById(R.id.contact_detail_name_textView)).getText().toString());
		assertEquals("13800138000", ((TextView) card.findViewById(R.id.contact_detail_phone_textview)).getText().toString());
		card.findViewById(R.id.contact_detail_phone_layout).performClick();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(CallScreenActivity.class.getName(), call.getComponent().getClassName());
		// The call screen receives the number in the called_num extra.
		assertEquals("13800138000", call.getStringExtra("called_num"));
		card.findViewById(R.id.contact_detail_recommend_button).performClick(); // the SMS that recommends the app
		Activity sms = Robolectric.buildActivity(RecommendActivity.class, shadowOf(card).getNextStartedActivity()).setup().get();
		// The recipient field is prefilled in the form ;###number; for this contact.
		assertEquals(";###13800138000;", ((TextView) sms.findViewById(R.id.recommend_send_smspeople_edit)).getText().toString());

		opened.destroy(); // the tab no longer watches the contacts
		// No observer on the contacts URI is left once the main screen is destroyed.
		assertTrue(shadowOf(tab.getContentResolver()).getContentObservers(ContactsContract.Contacts.CONTENT_URI).isEmpty());
	}

	@Test
	public void pickedContactsGetOneSmsEach() throws Exception {
		host.signIn("13900000001", "pwd", 1000);
		// Opened with no extras, so it starts with no recipients.
		Activity send = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		send.findViewById(R.id.recommend_send_ok).performClick();
		// Sending with no recipients only shows a toast.
		assertEquals("没有号码", ShadowToast.getTextOfLatestToast());

		send.findViewById(R.id.recommend_send_select_contact).performClick();
		Intent pick = shadowOf(send).getNextStartedActivity();
		Activity picker = Robolectric.buildActivity(ContactRecommedActivity.class, pick).setup().get();
		ListView list = (ListView) picker.findViewById(R.id.contact_listView);
		// Makes the list create its rows so that item clicks reach them.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0); // Bob, stored with a leading '+'
		shadowOf(list).performItemClick(1);
		// Three picks in all, at positions 0, 1 and 3; the toasts below name their numbers.
		shadowOf(list).performItemClick(3);
		picker.findViewById(R.id.recommend_ok_btn).performClick();
		// Delivers the picker's result back by hand, as the framework would when the picker
		// closes.
		shadowOf(send).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		send.findViewById(R.id.recommend_send_ok).performClick();
		assertTrue(ShadowToast.showedToast("--总计发送给3个联系人"));
		// Bob's number keeps its leading + in the send.
		assertTrue(ShadowToast.showedToast("向+8613900000000发送操作完毕"));
		assertTrue(ShadowToast.showedToast("向13700000000发送操作完毕"));
		assertTrue(ShadowToast.showedToast("向13800138000发送操作完毕"));
		// The shadow SmsManager keeps only the last message's parameters, here those of the send
		// to 13800138000.
		assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
	}
}
