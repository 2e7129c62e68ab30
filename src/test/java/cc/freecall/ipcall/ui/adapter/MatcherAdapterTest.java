/*
 * Loads the contacts of ContactLoaderTest.SystemContacts, then drives a MatcherAdapter through its
 * EditText. It checks which OnViewChangeListener hooks fire and which part of a row is
 * highlighted. Typed digits filter the loaded contacts, and row 0 is 张三, whose name span and
 * number span are checked in turn. Clearing the text empties the match list.
 */
package cc.freecall.ipcall.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.ContactsContract;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.contact.ContactEntity;
import net.ot24.et.contact.ContactLoader;
import net.ot24.et.contact.ContactLoaderTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.freecall.ipcall.Host;
import cc.freecall.ipcall.R;

/** The matcher's listener calls and highlights, and empty input clearing the list (DialJobsTest takes the T9 listing). */
@RunWith(RobolectricTestRunner.class)
public class MatcherAdapterTest {

	@Test
	public void listenerHighlightsAndEmptyInputClears() throws Exception {
		Robolectric.setupContentProvider(ContactLoaderTest.SystemContacts.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		Et.Contact.startLoad(app);
		// The adapter searches the loaded contacts, so the load must have finished before any
		// digits are typed.
		Host.waitFor(() -> Et.Contact.getLoadState() == ContactLoader.CONTACT_FINISH);
		EditText digits = new EditText(app);
		ListView list = new ListView(app);
		MatcherAdapter adapter = new MatcherAdapter(app, new ArrayList<ContactEntity>(), digits, list);
		final List<String> calls = new ArrayList<String>();
		adapter.setonViewChangeListener(new MatcherAdapter.OnViewChangeListener() {
			public void onEditViewNoEmpty() {
				calls.add("noEmpty");
			}

			public void onEditTextIsEmpty() {
				calls.add("empty");
			}

			public void onEditViewChange() {
				calls.add("change");
			}
		});

		digits.setText("97"); // 张三's initials: both characters highlighted
		// Non-empty text fires onEditViewNoEmpty and then onEditViewChange, in that order.
		assertEquals(Arrays.asList("noEmpty", "change"), calls);
		Spanned name = (Spanned) ((TextView) adapter.getView(0, null, list).findViewById(R.id.name)).getText();
		// The first span found is the highlight; start 0 and end 2 cover the whole two-character
		// name.
		Object match = name.getSpans(0, name.length(), Object.class)[0];
		assertEquals(0, name.getSpanStart(match));
		assertEquals(2, name.getSpanEnd(match));

		digits.setText("0013"); // inside 张三's number 13800138000: highlighted
		TextView phone = (TextView) adapter.getView(0, null, list).findViewById(R.id.phone);
		Spanned shown = (Spanned) phone.getText();
		Object span = shown.getSpans(0, shown.length(), Object.class)[0];
		// 13800138000 has 0, 0, 1, 3 at indices 3 to 6, so the highlight runs from 3 to 7, with
		// the end exclusive.
		assertEquals(3, shown.getSpanStart(span));
		assertEquals(7, shown.getSpanEnd(span));

		calls.clear();
		digits.setText("");
		// Clearing the text fires only onEditTextIsEmpty, with no change hook, and leaves no
		// matches.
		assertEquals(Arrays.asList("empty"), calls);
		assertEquals(0, adapter.getMatcherList().size());
	}
}
