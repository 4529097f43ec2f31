/*
 * Opens SQLite handles held in static fields, so every instance shares the same connections. The
 * no-argument constructor only uses the helper-managed database. The three-name constructor first
 * copies bundled asset databases into the app's database directory, then opens each of them by
 * name alongside the helper database.
 */
package com.belrerel.yanwenzi.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppDatabases {

	protected static SQLiteDatabase dbFirst;
	protected static SQLiteDatabase dbSecond;
	protected static SQLiteDatabase dbThird;
	protected static SQLiteDatabase helperDb;
	/**
	 * Created lazily by whichever constructor runs first; this needs MyApplication.getInstance()
	 * to be non-null by then.
	 */
	protected static DatabaseHelper helper;

	public AppDatabases() {
		if(helper==null){
			helper=new DatabaseHelper(MyApplication.getInstance());
		}
		if (dbFirst == null && helper!=null){
			dbFirst = helper.getWritableDatabase();
		}
		if (dbSecond == null && helper!=null){
			dbSecond = helper.getWritableDatabase();
		}
		if (helperDb == null && helper!=null) {
			helperDb = helper.getWritableDatabase();
		}
	}

	public AppDatabases(String firstDbName, String secondDbName, String thirdDbName) {
		try {
			copyAssetDatabase(MyApplication.getInstance(), firstDbName);
			copyAssetDatabase(MyApplication.getInstance(), secondDbName);
			copyAssetDatabase(MyApplication.getInstance(), thirdDbName);
			if(helper==null){
				helper=new DatabaseHelper(MyApplication.getInstance());
			}
			if (helperDb == null) {
				helperDb = helper.getWritableDatabase();
			}
			// These three handles are reopened on every call to this constructor, replacing any
			// earlier ones.
			dbFirst = MyApplication.getInstance().openOrCreateDatabase(firstDbName, Context.MODE_PRIVATE, null);
			dbSecond = MyApplication.getInstance().openOrCreateDatabase(secondDbName, Context.MODE_PRIVATE, null);
			dbThird = MyApplication.getInstance().openOrCreateDatabase(thirdDbName, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the named asset to the database path only when no file exists there yet, so an
	 * existing database keeps its data. The parent directory is created first, and the asset
	 * stream is closed in finally whether or not a copy happened.
	 */
	private void copyAssetDatabase(Context context, String databasename) throws IOException {
		InputStream assetDbInput = context.getAssets().open(databasename);
		File dbFile = MyApplication.getInstance().getDatabasePath(databasename);
		File dbDir = new File(dbFile.getParent());
		if (!dbDir.exists()) {
			dbDir.mkdirs();
		}
		try {
			if (!dbFile.exists()) {
				StreamUtil.copyStream(assetDbInput, new FileOutputStream(dbFile));
			}
		} finally {
			assetDbInput.close();
		}
	}
}
