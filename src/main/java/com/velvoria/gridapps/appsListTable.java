/*
 * Holds the appsList schema and the static hooks the open helper calls. Creation does nothing if
 * the table exists, while an upgrade from any version drops the table and recreates it empty.
 */
package com.velvoria.gridapps;

import android.database.sqlite.SQLiteDatabase;

public class appsListTable {


    /**
     * The create statement spells out the table name itself, so both must change together.
     */
    private static final String TABLE_NAME = "appsList";
	/**
	 * Hidden and bookmarked flags are 0 when an insert leaves them out.
	 */
	private static final String DATABASE_CREATE =
            "create table  if not exists appsList (_id integer primary key autoincrement, packagename text not null, name text not null, " + 
            "activityname text not null, " +
            "state_hidden integer default 0, " + 
            "state_bookmarked integer default 0);";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);       
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
            int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(database);
    }

}
