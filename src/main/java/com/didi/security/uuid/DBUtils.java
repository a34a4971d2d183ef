/*
 * Stores one string value in a single-table SQLite database, kept in the row whose _id is 1. A
 * caller builds it with a Context and calls open() to get a writable database. It then uses
 * putDuuidToDB to insert or overwrite that row, getDuuidFromDB to read it back, and close() to
 * release the database. Every query helper goes through the mDb handle that open() sets, so
 * calling one before open() finds mDb null.
 */
package com.didi.security.uuid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBUtils {

	private static final String TAG = "DatabaseUtil";

	private final Context mCtx;
	public static final String KEY_ROWID_YHE = "_id";
    public static final String KEY_YHE = "yhe";

	private static final String DATABASE_NAME = "bgm_database1";
	private static final String DATABASE_TABLE_UUID = "tb_yhe";
	private static final int DATABASE_VERSION = 1;
	

	/**
	 * The autoincrement _id gives the first row ever inserted into the table the id 1, which is
	 * the row the put and get methods work on.
	 */
	private static final String CREATE_YHE_TABLE =
			"create table "+DATABASE_TABLE_UUID+" (" +
					"_id integer primary key autoincrement, " +
					"yhe text not null);";


	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_YHE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion);
		}
	}

	public DBUtils(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * On the first run, getWritableDatabase creates the database file and calls onCreate.
	 * Returning this lets the open be chained onto the constructor.
	 */
	public DBUtils open() throws SQLException {
		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

    public long createDuuid(String yhe) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_YHE, yhe);
        // insert returns the new row id, or -1 if the insert fails.
        return mDb.insert(DATABASE_TABLE_UUID, null, initialValues);
    }

	public boolean deleteDuuid(long rowId) {

		// The id is concatenated into the where clause, and the method returns true only when at
		// least one row was removed.
		return mDb.delete(DATABASE_TABLE_UUID, KEY_ROWID_YHE + "=" + rowId, null) > 0;
	}

	public Cursor fetchAllDuuid() {

		return mDb.query(DATABASE_TABLE_UUID, new String[] { KEY_ROWID_YHE,
                KEY_YHE }, null, null, null, null, null);
	}

	public Cursor fetchDuuid(long rowId) throws SQLException {

		// Runs a distinct query on one id and moves the cursor to its first row so callers can
		// read at once; if no row matches, the cursor has no current row.
		Cursor mCursor = mDb.query(true, DATABASE_TABLE_UUID, new String[] {
				KEY_ROWID_YHE, KEY_YHE }, KEY_ROWID_YHE + "=" + rowId, null,
				null, null, null, null);

		if (mCursor != null) {
			mCursor.moveToFirst();
		}

		return mCursor;
	}

	public boolean updateDuuid(int rowId, String yhe) {
		ContentValues args = new ContentValues();
		args.put(KEY_YHE, yhe);
		return mDb.update(DATABASE_TABLE_UUID, args, KEY_ROWID_YHE + "=" + rowId, null) > 0;
	}

	/**
	 * Updates row 1 if it exists and inserts otherwise. SQLite autoincrement never reuses ids, so
	 * an insert gets id 1 only while the table has never held a row.
	 */
	public void putDuuidToDB(String newDuuid) {

		Cursor cursor = fetchDuuid(1);

		if(cursor != null) {

			if(cursor.moveToFirst() && cursor.getCount() > 0) {
				updateDuuid(1, newDuuid);
			} else {
				createDuuid(newDuuid);
			}
			cursor.close();
		} else {
			createDuuid(newDuuid);
		}
	}

	/**
	 * Reads the yhe column of row 1 and stops at the first non-null value; returns null when row 1
	 * is absent.
	 */
	public String getDuuidFromDB() {

		String deviceUuid = null;
		Cursor cursor = fetchDuuid(1);
		
		if(cursor != null) { 
		 while(!cursor.isAfterLast()) {
				if((deviceUuid = cursor.getString(cursor.getColumnIndex(KEY_YHE))) != null) {
					break;
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
		return deviceUuid;
	}
}
