/*
 * Reads phone numbers from the device contacts through the older Contacts.Phones provider, as the
 * NumberColumn variant for that API. onQuery collects the non-empty numbers of one person.
 * onQueryAll walks every phone row and pairs each number with its person id and that person's
 * content URI. Both close their cursor in a finally block and return an empty list when the query
 * gives no cursor.
 */
package cc.freecall.ipcall.ver;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;
import android.provider.Contacts.Phones;

import java.util.ArrayList;

import net.ot24.et.utils.Strings;

/**
 * 读取手机通讯录里的手机号码（旧版通讯录接口）
 */
class NumberColumnOld extends NumberColumn {

	NumberColumnOld(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<String> onQuery(long contactId) {
		ArrayList<String> nums = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		// The person id is concatenated into the selection, so only the NUMBER column of that
		// person's rows comes back.
		Cursor c = cr.query(Phones.CONTENT_URI, 
				new String[] {Phones.NUMBER}, 
				Phones.PERSON_ID + " = " + contactId, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						String number = c.getString(c.getColumnIndexOrThrow(Phones.NUMBER));
						// Blank numbers are dropped here, while onQueryAll keeps every row.
						if (Strings.notEmpty(number)) {
							nums.add(number);
						}
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}
		return nums;
	}

	@Override
	protected ArrayList<String[]> onQueryAll() {
		ArrayList<String[]> nums = new ArrayList<String[]>();
		ContentResolver cr = context.getContentResolver();
		// All columns are fetched, and each row becomes {personId, number, peopleUri}; for
		// example, person 7 gives a URI ending in /7.
		Cursor numc = cr.query(Phones.CONTENT_URI, null, null, null, null);
		if (numc != null) {
			try {
				if (numc.moveToFirst()) {
					do {
						String number = numc.getString(numc
								.getColumnIndexOrThrow(Phones.NUMBER));
						String contactId = numc.getString(numc
								.getColumnIndexOrThrow(Phones.PERSON_ID));
						// A null or non-numeric PERSON_ID makes parseLong throw
						// NumberFormatException, which ends the scan after the cursor is closed.
						String photoUri = ContentUris.withAppendedId(
								Contacts.People.CONTENT_URI,
								Long.parseLong(contactId)).toString();
						String[] contact = {contactId, number, photoUri};
						nums.add(contact);
					} while (numc.moveToNext());
				}
			} finally {
				numc.close();
			}
		}
		return nums;
	}
}
