/*
 * Keeps one static QuickContactDbAdapter: initialize opens it, getDb returns it and terminate
 * closes it, so initialize must run first.
 */
package cc.freecall.ipcall.logic.entity;

import android.content.Context;

public class QuickContactDbHelper {

	static QuickContactDbAdapter mContacts;

	public static void initialize(Context context) {
		mContacts  = new QuickContactDbAdapter(context);
		mContacts = mContacts.open();
	}

	public static void terminate() {
		mContacts.close();
	}

	public static QuickContactDbAdapter getDb() {
		return mContacts;
	}

}
