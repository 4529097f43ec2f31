/*
 * Creates vip_download.db with a single download_info table that has info and pkg columns.
 * onUpgrade only logs the versions, so raising the version number leaves an existing schema as it
 * is.
 */
package com.belrerel.yanwenzi.business.download;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DownloadInfoDbHelper extends SQLiteOpenHelper {

	private static final String LOG_TAG = DownloadInfoDbHelper.class.getName();

	private final String[] createStatements = new String[] {
			"CREATE TABLE download_info(id integer PRIMARY KEY AUTOINCREMENT,info varchar(20),pkg varchar(20))",
	};

	public DownloadInfoDbHelper(Context context, String name,
								SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		executeStatements(db, createStatements);
	}

	private void executeStatements(SQLiteDatabase db, String[] statements) {
		Log.i(LOG_TAG, "creatTable");
		for (int i = 0; i < statements.length; i++) {
			db.execSQL(statements[i]);
			Log.i(LOG_TAG, "creatTable i = " + i);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No statement runs here, so tables created under an older layout keep their columns.
		Log.i(LOG_TAG, "oldVersion = " + oldVersion + " newVersion = " + newVersion);
	}
}
