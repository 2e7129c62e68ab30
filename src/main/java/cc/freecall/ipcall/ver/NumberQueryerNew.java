/*
 * Reads phone numbers from the ContactsContract Phone data table, as the NumberColumn variant for
 * the newer contacts API. onQuery returns the non-empty numbers whose CONTACT_ID matches.
 * onQueryAll returns one {contactId, number, contactUri} triple per phone row. Each method closes
 * its cursor in a finally block and returns an empty list when the query yields no cursor.
 */
package cc.freecall.ipcall.ver;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;

import net.ot24.et.utils.Strings;

/**
 * 读取手机通讯录里的手机号码（ContactsContract接口）
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
class NumberQueryerNew extends NumberColumn {

	NumberQueryerNew(Context context) {
		super(context);
	}

	@Override
	protected ArrayList<String> onQuery(long contactId) {
		ArrayList<String> nums = new ArrayList<String>();
		ContentResolver cr = context.getContentResolver();
		// All columns are requested but only NUMBER is read; getColumnIndex returns -1 instead of
		// throwing when the column is absent.
		Cursor numc = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);
		if (numc != null) {
			try {
				if (numc.moveToFirst()) {
					do {
						String number = numc.getString(numc.getColumnIndex(Phone.NUMBER));
						if (Strings.notEmpty(number)) {
							nums.add(number);
						}
					} while (numc.moveToNext());
				}
			} finally {
				numc.close();
			}
		}
		return nums;
	}

	@Override
	protected ArrayList<String[]> onQueryAll() {
		ArrayList<String[]> nums = new ArrayList<String[]>();
		ContentResolver cr = context.getContentResolver();
		// The projection order fixes the indexes read below: 0 is NUMBER and 1 is CONTACT_ID.
		Cursor numc = cr.query(Phone.CONTENT_URI, new String[] {Phone.NUMBER, Phone.CONTACT_ID}, null, null, null);
		if (numc != null) {
			try {
				if (numc.moveToFirst()) {
					do {
						String number = numc.getString(0);
						String contactId = numc.getString(1);
						// The URI points at the contact entry under Contacts.CONTENT_URI; a null
						// or non-numeric id throws NumberFormatException and ends the scan.
						String photoUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId)).toString();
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
