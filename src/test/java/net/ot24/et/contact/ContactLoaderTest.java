/*
 * Loads contacts through ContactLoader from a test ContentProvider registered under the contacts
 * authority, then checks their order, letter index, phone format and T9 matching. load registers
 * the provider, sets up Et with a DB and the ContactLoader singleton, and starts the load. It then
 * waits for CONTACT_FINISH and returns the names in loaded order. The provider answers every query
 * with fixed rows, and a subclass swaps those rows to add a contact with an empty name.
 */
package net.ot24.et.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.ot24.et.Et;
import net.ot24.et.db.DB;

import org.junit.Test;

import cc.freecall.ipcall.Host;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactLoaderTest {

	/** The system's contacts (host data): number rows of contact id, display name, number. */
	public static class SystemContacts extends ContentProvider {
		/**
		 * Each row holds contact id, display name and number, in that order; 王五's number is empty,
		 * and the test expects that contact to be left out.
		 */
		static final String[][] ROWS = { { "1", "张三", "138-0013-8000" }, { "2", "Bob", "+86 139 0000 0000" },
				{ "3", "李四", "13700000000" }, { "4", "王五", "" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			List<String> columns = Arrays.asList(ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER);
			// The cursor's columns follow the caller's projection, in whatever order it asks for
			// them.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows()) {
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					values[i] = row[columns.indexOf(projection[i])];
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		/**
		 * The only source of the rows, so a subclass can change them without repeating query.
		 */
		String[][] rows() {
			return ROWS;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Loads the contacts that the given provider holds as the system's, and gives their names. */
	private List<String> load(Class<? extends ContentProvider> systemContacts) throws Exception {
		Robolectric.setupContentProvider(systemContacts, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// Et gets its DB and the ContactLoader singleton before Et.Contact is used to load.
		Et.initDB(DB.getInstance(app, "ContactLoaderTest", 1, null));
		Et.initContact(ContactLoader.getInstance());

		Et.Contact.startLoad(app);
		Host.waitFor(() -> Et.Contact.getLoadState() == ContactLoader.CONTACT_FINISH);

		List<String> names = new ArrayList<String>();
		for (ContactEntity contact : Et.Contact.getContacts()) {
			names.add(contact.getName());
		}
		return names;
	}

	@Test
	public void systemContactsLoadSortedByPinyinWithIndexAndMatchT9() throws Exception {
		List<String> names = load(SystemContacts.class);
		List<ContactEntity> contacts = Et.Contact.getContacts();
		// bob < li si < zhang san; 王五 has no number
		assertEquals(Arrays.asList("Bob", "李四", "张三"), names);
		// "+86 139 0000 0000" comes back with its spaces removed.
		assertEquals("+8613900000000", contacts.get(0).getPhone());
		// Bob sorts first, so 李四 at position 1 is L's first row and 张三 at position 2 is Z's.
		assertEquals(Integer.valueOf(1), Et.Contact.getFirstIndexer().get("L"));
		assertEquals(Integer.valueOf(2), Et.Contact.getFirstIndexer().get("Z"));

		ContactEntity zhang = contacts.get(2);
		// The URI is built from 张三's contact id, 1.
		assertEquals("content://com.android.contacts/contacts/1", zhang.getContactUri());
		assertTrue(zhang.isMatcher("942647")); // full pinyin: zhang + s
		assertTrue(zhang.isMatcher("726")); // full pinyin from the second syllable: san
		assertTrue(zhang.isMatcher("97")); // initials: z s
		assertTrue(zhang.isMatcher("13800138")); // number
		// 4264 is h, a, n, g on the keypad; it starts inside the syllable zhang, so it does not
		// match.
		assertFalse(zhang.isMatcher("4264")); // inside a syllable
		// matcher returns the matching contacts directly.
		assertEquals(Arrays.asList(zhang), ContactLoader.getInstance().matcher("97"));

		// each background search delivers its own list
		List<List<ContactEntity>> results = Collections.synchronizedList(new ArrayList<List<ContactEntity>>());
		// 262 spells bob on the keypad; both searches run in the background, so their callbacks
		// add to a synchronized list.
		ContactLoader.getInstance().matcherNew("97", results::add);
		ContactLoader.getInstance().matcherNew("262", results::add);
		Host.waitFor(() -> results.size() == 2);
		// The first list delivered is expected to be the one for 97.
		assertEquals(Arrays.asList(zhang), results.get(0));
	}

	/** The system's contacts with one whose display name is empty, read second. */
	public static class NamelessContact extends SystemContacts {
		@Override
		String[][] rows() {
			// The nameless contact is second in the rows, but the expected list has it loaded
			// first, ahead of Bob.
			return new String[][] { ROWS[0], { "5", "", "13600000000" }, ROWS[1], ROWS[2] };
		}
	}

	@Test
	public void aContactWithAnEmptyNameLoadsWithTheOthersSorted() throws Exception {
		assertEquals(Arrays.asList("", "Bob", "李四", "张三"), load(NamelessContact.class));
	}
}
