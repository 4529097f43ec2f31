/*
 * Keeps a key-to-int map as a JSON object string in the info column of the first download_info row
 * of download.db. AppInstallReceiver uses it to map package names to notification ids. handleKey
 * reads, parses, edits and writes back the whole object. A return of 0 covers absent keys, parse
 * or read failures and failed writes alike. Opening through DownloadDbHelper at version 2 adds the
 * missing tables to a version 1 file.
 */
package com.belrerel.yanwenzi.business.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrerel.yanwenzi.common.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadRecordStore {
	private static final String LOG_TAG = DownloadRecordStore.class.getName();

	private static int DB_VERSION = 2;

	private Context context = null;
	private DownloadDbHelper dbHelper = null;

	/**
	 * The open database is public, so other classes can query it directly. They then share the
	 * handle that close() shuts.
	 */
	public SQLiteDatabase database = null;

	public DownloadRecordStore(Context context) {
		this.context = context;
		this.openDatabase();
	}

	public synchronized void openDatabase() {
		dbHelper = new DownloadDbHelper(this.context, "download.db", null,
				DB_VERSION);
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			Log.d(LOG_TAG, "open:" + e.toString());
			database = dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		dbHelper.close();
		database.close();
	}

	public int removeKey(String key) {
		return handleKey(key, 0, 1);
	}

	public int getValue(String key) {
		return handleKey(key, 0, 2);
	}

	// type: 0 添加，1 删除，2 读取
	public synchronized int handleKey(String key, int value, int type){
		String temp;
		try {
			temp = readString("download_info", "info");
		} catch (Exception e) {
			Log.i(LOG_TAG, "handleKey: " + e.getMessage());
			return 0;
		}
		try {
			JSONObject jsonInfo = null;
			// readString returns "" when there is no row, so this check is enough.
			if (temp.equals("")) {
				jsonInfo = new JSONObject();
			} else {
				jsonInfo = new JSONObject(temp);
			}
			switch (type) {
			case 0:
				jsonInfo.put(key, value);
				if (!writeString("download_info", "info", jsonInfo.toString())) {
					return 0;
				}
				LogUtil.info(LOG_TAG, "add：" + key + "   " + value);
				return 1;
			case 1:
				if (jsonInfo.has(key)) {
					jsonInfo.remove(key);
					if (!writeString("download_info", "info", jsonInfo.toString())) {
						return 0;
					}
					LogUtil.info(LOG_TAG, "remove：" + key);
					return 1;
				}
				break;
			case 2:
				if (jsonInfo.has(key)) {
					LogUtil.info(LOG_TAG, "has：" + key);
					// A non-numeric value makes getInt throw; the catch below turns that into 0.
					return jsonInfo.getInt(key);
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
		
	/**
	 * Unlike DownloadInfoStore.queryString, a failed read also yields "", so failure and an empty
	 * table look the same.
	 */
	public String queryString(String tablename, String query) {
		String info = "";
		try {
			info = readString(tablename, query);
		} catch (Exception e) {
			Log.i(LOG_TAG, "queryString: " + e.getMessage());
		}
		return info;
	}

	private String readString(String tablename, String query) {
		Cursor cursor = database.query(tablename, null, null, null, null,
				null, null);
		try {
			if (cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex(query));
			}
			return "";
		} finally {
			cursor.close();
		}
	}

	public void updateString(String tablename, String key, String value) {
		writeString(tablename, key, value);
	}

	private boolean writeString(String tablename, String key, String value) {
		Cursor cursor = null;
		try {
			cursor = database.query(tablename, null, null, null, null,
					null, null);
			ContentValues values = new ContentValues();
			values.put(key, value);
			if (cursor.moveToNext()) {
				database.update(tablename, values, "id=?", new String[] { "1" });
				return true;
			} else {
				// A completed update always counts as success. An insert succeeds unless it
				// returns -1.
				return database.insert(tablename, key, values) != -1;
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "update: " + e.getMessage());
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
