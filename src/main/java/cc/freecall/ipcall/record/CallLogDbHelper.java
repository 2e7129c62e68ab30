/*
 * Holds one shared call-log adapter: initialize creates and opens it, getDb hands it out and
 * terminate closes it; getDb returns null before initialize has run.
 */
package cc.freecall.ipcall.record;

import android.content.Context;

public class CallLogDbHelper {
	static CallLogDbAdapter mCallLog;
	public static void initialize(Context context){
		mCallLog = new CallLogDbAdapter(context);
		mCallLog = mCallLog.open();
	}
	
	public static void terminate(){
		mCallLog.close();
	}
	
	public static CallLogDbAdapter getDb(){
		return mCallLog;
	}
}
