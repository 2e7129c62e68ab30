/*
 * Stores call-log rows (name, number, time and a contact id column) in one SQLite table and
 * exposes insert, delete and query methods over it. A caller builds the adapter with a Context,
 * must call open before any other method, because open creates the helper and the writable
 * database every method uses, and calls close when done. The nested helper creates the table on
 * first use and adds the cid column when an older schema is upgraded.
 */
package cc.freecall.ipcall.record;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CallLogDbAdapter {    
   
    public static final String KEY_ROWID = "_id";
    
    public static final String KEY_NAME = "name";
    
    public static final String KEY_NUMBER = "number";
    
    public static final String KEY_TIME = "time";
    
    public static final String KEY_CID ="cid";
   
    /**
     * name, number and time are declared not null, so an insert whose entry yields null for any of
     * them fails; cid may be null.
     */
    private static final String DATABASE_CREATE =
        "create table logs (_id integer primary key autoincrement, "
        + "name text not null, number text not null, "
        + " time text not null, cid integer);";
    
    private static final String DATABASE_NAME = "call_log_db";
    
    private static final String DATABASE_TABLE = "logs";
    
    private static final int DATABASE_VERSION = 2;
  
    private final Context mCtx;

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
              // Runs for any stored version below DATABASE_VERSION: adds cid with no declared
              // type, then writes 0 into every existing row so old entries read a contact id of
              // zero rather than null.
              db.execSQL("alter table logs add cid");  
              db.execSQL("update logs set cid = 0");   
        }
    }
    
    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    
    public CallLogDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }
    
    public CallLogDbAdapter open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }
    
    public long createlog(CallLogEntity entry) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME, entry.getName());
        initialValues.put(KEY_NUMBER, entry.getNumber());
        initialValues.put(KEY_TIME, entry.getTime());
        // The entry's getId value goes into cid, not _id; the row id comes from autoincrement and
        // is what insert returns, or -1 when the insert fails.
        initialValues.put(KEY_CID, entry.getId());
        return mDb.insert(DATABASE_TABLE, null, initialValues);
    }
    
    public boolean deletelog(long rowId) {
        // True only when a row with that _id existed and was removed.
        return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }
   
    
    public boolean deleteAllLogs() {
        // The "1" clause matches every row and makes delete report how many rows it removed, so
        // the result is false on an empty table.
        return mDb.delete(DATABASE_TABLE, "1", null) > 0;
    }
    
    public Cursor fetchAlllogs() {
        // Newest rows come first, ordered by descending _id.
        return mDb.query(DATABASE_TABLE, new String[] {KEY_ROWID, KEY_NAME, 
                KEY_NUMBER,KEY_TIME,KEY_CID}, null, null, null, null, KEY_ROWID+" DESC");
    }
    
    public Cursor fetchlog(long rowId) throws SQLException {
        Cursor mCursor =
                mDb.query(true, DATABASE_TABLE, new String[] {KEY_ROWID,
                    		KEY_NAME,KEY_NUMBER,KEY_TIME,KEY_CID}, KEY_ROWID + "=" + rowId, null,
                        null, null, null, null);
        if (mCursor != null) {
            // On no match the cursor is empty and moveToFirst leaves it unpositioned, so callers
            // should check getCount before reading columns.
            mCursor.moveToFirst();
        }
        return mCursor;
    }
}
