/*
 * Builds the schema of download.db: three tables, each with an autoincrement id and one data
 * column. onCreate runs all three statements in array order. An upgrade from version 1 runs only
 * the second and third, because index 0 is the table version 1 already had.
 */
package com.belrerel.yanwenzi.business.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadDbHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = DownloadDbHelper.class.getName();

	private final String[] createStatements = new String[] {
			"CREATE TABLE download_info(id integer PRIMARY KEY AUTOINCREMENT,info varchar(20))",
			"CREATE TABLE download_apk(id integer PRIMARY KEY AUTOINCREMENT,apks varchar(20))",
			"CREATE TABLE download_notify(id integer PRIMARY KEY AUTOINCREMENT,notifyid integer)" };

	public DownloadDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	private void executeStatements(SQLiteDatabase db, String[] statements) {
		Log.i(LOG_TAG, "i=");
		for (int i = 0; i < statements.length; i++) {
			db.execSQL(statements[i]);
			Log.i(LOG_TAG, "i=" + i);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeStatements(db, createStatements);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		System.out.println("oldVersion = " + oldVersion + " newVersion = "
				+ newVersion);
		// Only an old version of 1 adds tables. Any other old version leaves the schema unchanged,
		// and case 1 simply falls through to the break.
		switch (oldVersion) {
		case 1:
			// 版本1只有第一张表，补建其余的表
			for (int i = 1; i < createStatements.length; i++) {
				db.execSQL(createStatements[i]);
			}
		default:
			break;
		}
	}
}
