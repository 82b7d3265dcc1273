/*
 * Opens and versions the SQLite database file named by DATABASE_NAME, passing table creation and
 * upgrade on to appsListTable, and can also build a folder tree on external storage whose base may
 * come from a stored preference. The constructor must run first: it fills the static context and
 * database directory that openSqliteDb and setDefaultPath read. checkSD sets shared static storage
 * flags that initSDDir then reads to decide whether to create folders.
 */
package com.velvoria.gridapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;

public class appsListDatabaseHelper extends SQLiteOpenHelper {

	private final static String TAG = "AppsBeam_Helper";
	private final static String DATABASE_NAME = "appsbeamdata";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops and recreates the table, so
	 * stored rows are lost.
	 */
	private final static int DATABASE_VERSION = 2;
	/**
	 * Set by the constructor, ending in a slash so openSqliteDb can append the file name directly.
	 */
	private static String DATABASE_PATH = "";
	private SQLiteDatabase db;
	private static File fdirDB, fdirVelvoria, fdirAppsBeam, fdirHdpi, fdirMdpi,
			fdirLdpi, fDB;
	private static File SDCardRoot;
	/**
	 * Index 0 means readable and index 1 means writable; every checkSD call refills and returns
	 * this same array.
	 */
	private static boolean[] sdAvailable = { false, false };
	private static boolean mExternalStorageAvailable = false,
			mExternalStorageWriteable = false;
	private static SharedPreferences gridappsPrefs;
	private static Context context;

	public appsListDatabaseHelper(Context ctx) {
		super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
		context = ctx;
		// getParent gives the folder holding the database file, which differs per device and app.
		DATABASE_PATH = ctx.getDatabasePath(DATABASE_NAME).getParent() + "/";
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		appsListTable.onCreate(database);
	}

	/**
	 * Opens the file by its path rather than through the helper, without the create flag, so the
	 * file must already exist, for example after getWritableDatabase has run.
	 */
	public SQLiteDatabase openSqliteDb() {
		// open database in reading/writing mode
		return SQLiteDatabase.openDatabase(DATABASE_PATH + DATABASE_NAME, null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		appsListTable.onUpgrade(database, oldVersion, newVersion);
	}

	/**
	 * A mounted card gives readable and writable, a read-only mount gives readable only, and any
	 * other state gives neither.
	 */
	private boolean[] checkSD() {

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
			mExternalStorageAvailable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but
			// all we need
			// to know is we can neither read nor write
			mExternalStorageWriteable = false;
			mExternalStorageAvailable = false;
		}
		sdAvailable[0] = mExternalStorageAvailable;
		sdAvailable[1] = mExternalStorageWriteable;

		return sdAvailable;
	}

	private boolean initSDDir() {

		boolean success = false;

		// initialize the sdcard dir 
		checkSD();
		// These paths are only built here; the folders are created further down only when storage
		// is writable.
		SDCardRoot = Environment.getExternalStorageDirectory();
		fdirVelvoria = new File(SDCardRoot, "/velvoria");
		fdirAppsBeam = new File(fdirVelvoria, "/appsbeam");
		// Must come after the default appsbeam folder and before its subfolders, so that a stored
		// custom path replaces the base that hdpi, mdpi, ldpi and databases are built from, while
		// fdirVelvoria stays under the card root.
		setDefaultPath("");
		fdirHdpi = new File(fdirAppsBeam, "/hdpi");
		fdirMdpi = new File(fdirAppsBeam, "/mdpi");
		fdirLdpi = new File(fdirAppsBeam, "/ldpi");
		fdirDB = new File(fdirAppsBeam, "/databases");
		// A file path inside the databases folder; only the folders are created, not this file.
		fDB = new File(fdirDB, "/appsbeam");

		// try to create the tree
		try {

			// On a read-only or unmounted card nothing is created and the method returns false.
			if (mExternalStorageWriteable) {
				if (!fdirVelvoria.exists()) {
					fdirVelvoria.mkdirs();
				}
				if (!fdirAppsBeam.exists()) {
					fdirAppsBeam.mkdirs();
				}
				if (!fdirHdpi.exists()) {
					fdirHdpi.mkdirs();
				}
				if (!fdirMdpi.exists()) {
					fdirMdpi.mkdirs();
				}
				if (!fdirLdpi.exists()) {
					fdirLdpi.mkdirs();
				}
				if (!fdirDB.exists()) {
					fdirDB.mkdirs();
				}
				// success follows from writability alone; the mkdirs return values are not read.
				success = true;
			}

		} catch (Exception E) {
			Log.i(TAG, "########## error in creating storage dir");
			success = false;
		}

		return success;
	}

	/**
	 * An empty myPath loads the stored custom path into fdirAppsBeam; a non-empty one only saves
	 * it and enables it, leaving fdirAppsBeam unchanged until the next empty call.
	 */
	private void setDefaultPath(String myPath) {

		gridappsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean customPathEnabled = gridappsPrefs.getBoolean(
				"customPathEnabled", false);

		if (myPath.equals("")) { // read the stored folder path to initialize
									// the fdirAppsBeam

			if (customPathEnabled) { // Custom path for appsbeam enabled

				String customPath = gridappsPrefs.getString(
						"customPath", "");

				// An enabled but empty stored path keeps the default folder.
				if (!customPath.equals("")) {
					fdirAppsBeam = new File(customPath); // overwrite the default
															// path
				}
			}

		} else { // update the settings with the new path value

			SharedPreferences.Editor prefsEditor = gridappsPrefs.edit();
			prefsEditor.putString("customPath", myPath);
			prefsEditor.putBoolean("customPathEnabled", true);
			// commit writes the change before returning.
			prefsEditor.commit();
		}

	}

}
