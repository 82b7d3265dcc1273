package com.velvoria.gridapps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Thin wrapper over the appsList table; call open() first, since it sets the helper and database
 * every other method uses.
 */
public class appsListDbAdapter {

	public static final String KEY_ROWID = "_id";
	public static final String KEY_PACKAGENAME = "packagename";
	public static final String KEY_ACTIVITYNAME = "activityname";
	public static final String KEY_NAME = "name";
	public static final String KEY_STATE_HIDDEN = "state_hidden";
	public static final String KEY_STATE_BOOKMARKED = "state_bookmarked";

	private appsListDatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static final String DB_TABLE = "appsList";

	private Context context;

	// Constructor - takes the context to allow the database to be
	// opened/created
	public appsListDbAdapter(Context context) {
		this.context = context;
	}

	// Open the database. If it cannot be opened, try to create a new
	// instance of the database. If it cannot be created, throw an exception to
	// signal the failure
	public appsListDbAdapter open() throws SQLException {
		dbHelper = new appsListDatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Whatever versions are passed, this drops and recreates the table, deleting all apps.
	 */
	public void upgradeDb(int oldversion, int currentversion) {
		dbHelper.onUpgrade(db, oldversion, currentversion);
	}

	public boolean isOpen() {
		return db.isOpen();
	}

	public void execSQL(String req) {
		db.execSQL(req);
	}

	// Insert a new app
	public long createApp(String pn, String acn, String nm, int hd, int bk) {
		ContentValues initialValues = createContentValues(pn, acn, nm, hd, bk);

		return db.insert(DB_TABLE, null, initialValues);
	}

	// Return a Cursor over the apps matching the where clause
	public Cursor fetchAppsList(String where, String orderby) throws SQLException {

		// Rows are distinct, and orderby is followed by COLLATE NOCASE, so it must name a sort
		// column; where is used as given, with no bound arguments.
		Cursor mCursor = db.query(true, DB_TABLE, new String[] { KEY_ROWID,
				KEY_PACKAGENAME, KEY_NAME, KEY_ACTIVITYNAME, KEY_STATE_HIDDEN,
				KEY_STATE_BOOKMARKED }, where, null, null, null, orderby + " COLLATE NOCASE",
				null);
		return mCursor;
	}

	// update an app
	public boolean updateApps(String where, ContentValues updateValues) {

		// True only if at least one row changed.
		return db.update(DB_TABLE, updateValues, where, null) > 0;

	}

	private ContentValues createContentValues(String pn, String acn, String nm, int hd, int bk) {
		ContentValues values = new ContentValues();
		values.put(KEY_PACKAGENAME, pn);
		values.put(KEY_ACTIVITYNAME, acn);
		values.put(KEY_NAME, nm);
		values.put(KEY_STATE_HIDDEN, hd);
		values.put(KEY_STATE_BOOKMARKED, bk);

		return values;
	}

}
