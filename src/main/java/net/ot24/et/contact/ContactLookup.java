/*
 * Queries the phone rows of the system contacts for contact id, display name and number, and
 * builds a contact's URI from its id. Each index field is that column's position in PROJECTION, so
 * the fields and the projection must change together.
 */
package net.ot24.et.contact;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * 读取系统通讯录的号码行：联系人 id、显示名、号码（indexId、indexName、indexNumber 列）
 */
public class ContactLookup {
	static final String[] PROJECTION = { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER };

	public final int indexId = 0;
	public final int indexName = 1;
	public final int indexNumber = 2;
	private final Context context;

	private ContactLookup(Context context) {
		this.context = context;
	}

	public static ContactLookup create(Context context) {
		return new ContactLookup(context);
	}

	/**
	 * 所有号码行，游标已在第一行；由调用者关闭
	 */
	public Cursor queryAll() {
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, null, null, null);
		if (cursor != null) {
			// The cursor is moved to the first row up front, so callers read a row before moving
			// on. With no rows, moveToFirst returns false and the cursor is left without a current
			// row.
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * 联系人的 URI，用来读取它的头像
	 */
	public String getPhotoUri(String contactId) {
		// contactId must be a decimal number in text form; anything else throws
		// NumberFormatException. For example, "42" gives the Contacts URI ending in /42.
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(contactId)).toString();
	}
}
