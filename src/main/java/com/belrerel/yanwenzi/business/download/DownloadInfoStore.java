/*
 * Keeps download records as one JSON array string in the info column of the first download_info
 * row. Each call in handleInfo reads the whole string through queryString, parses it, edits or
 * reads the array, and writes the whole string back through updateString. Records carry apk, url,
 * total, state, time and pkg, and they are matched by apk. Because handleInfo is synchronized,
 * read-modify-write steps are serialized only within one store instance.
 */
package com.belrerel.yanwenzi.business.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.belrerel.yanwenzi.common.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfoStore {
	private static final String LOG_TAG = DownloadInfoStore.class.getName();

	/**
	 * DownloadInfoDbHelper.onUpgrade only logs, so changing this number alters no tables.
	 */
	private static int DB_VERSION = 1;

	private Context context = null;
	private DownloadInfoDbHelper dbHelper = null;
	private SQLiteDatabase database = null;

	public DownloadInfoStore(Context context) {
		this.context = context;
		this.openDatabase();
	}

	/**
	 * If the writable open throws, the store falls back to a read-only handle. Writes then fail
	 * inside updateString's catch and are only logged.
	 */
	public synchronized void openDatabase() {
		dbHelper = new DownloadInfoDbHelper(this.context, "vip_download.db",
				null, DB_VERSION);
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			database = dbHelper.getReadableDatabase();
		}
	}

	public void close() {
		dbHelper.close();
		database.close();
	}

	public JSONArray upsertInfo(String apk, String url, long total, int state,
			String pkg) {
		return handleInfo(1, apk, url, total, state, pkg);
	}

	/**
	 * The type codes are 1 upsert, 2 delete (everything when apk is null), 3 set state and 4 get.
	 * A non-null result comes back only from type 4, either for a match or when apk is null.
	 */
	public synchronized JSONArray handleInfo(int type, String apk, String url,
			long total, int state, String pkg) {
		JSONArray result = null;

		String temp = queryString("download_info", "info");
		// null means the query failed, so nothing is written. An empty string means no row exists
		// yet and is treated as an empty list.
		if (temp == null) {
			return result;
		}
		try {
			JSONArray jsonInfo = null;
			if (temp.equals("")) {
				jsonInfo = new JSONArray();
			} else {
				jsonInfo = new JSONArray(temp);
			}
			int size = jsonInfo.length();

			switch (type) {
			// 1 新增或更新
			case 1:
				boolean newInfo = true;
				for (int i = 0; i < size; i++) {
					// A record without apk makes getString throw; the catch below then returns
					// null before anything is written.
					if (jsonInfo.getJSONObject(i).getString("apk").equals(apk)) {
						jsonInfo.getJSONObject(i).put("state", state);
						jsonInfo.getJSONObject(i).put("url", url);
						jsonInfo.getJSONObject(i).put("total", total);
						jsonInfo.getJSONObject(i).put("time",
								System.currentTimeMillis());
						jsonInfo.getJSONObject(i).put("pkg", pkg);

						updateString("download_info", "info",
								jsonInfo.toString());

						LogUtil.info(LOG_TAG, "updateInfo：" + apk + " | "
								+ state + " | " + total + " | " + url + " | "
								+ pkg);

						newInfo = false;
						break;
					}
				}
				// 没找到，新增
				if (newInfo) {
					JSONObject appInfo = new JSONObject();
					appInfo.put("apk", apk);
					appInfo.put("url", url);
					appInfo.put("total", total);
					appInfo.put("state", state);
					appInfo.put("time", System.currentTimeMillis());
					appInfo.put("pkg", pkg);
					jsonInfo.put(appInfo);

					updateString("download_info", "info", jsonInfo.toString());

					LogUtil.info(LOG_TAG, "addInfo：" + apk + " | " + state
							+ " | " + total + " | " + url);

				}

				break;
			// 2 删除
			case 2:
				// 删除所有
				if (apk == null) {
					// Storing "" instead of "[]" still works, because the next read turns "" into
					// an empty array.
					updateString("download_info", "info", "");
					break;
				}

				JSONArray filtered = new JSONArray();
				for (int i = 0; i < size; i++) {
					if (!jsonInfo.getJSONObject(i).getString("apk")
							.equals(apk)) {
						filtered.put(jsonInfo.getJSONObject(i));
					}
				}

				updateString("download_info", "info", filtered.toString());
				break;
			// 3 设置Info的状态
			case 3:
				// 设置所有，但状态为3的不变
				if (apk == null) {
					for (int i = 0; i < size; i++) {
						// This bulk branch leaves time untouched, while the single-apk branch
						// below refreshes it.
						if (jsonInfo.getJSONObject(i).getInt("state") != 3) {
							jsonInfo.getJSONObject(i).put("state", state);
						}
					}

					updateString("download_info", "info", jsonInfo.toString());
					break;
				}

				// Only the first record with a matching apk is considered.
				for (int i = 0; i < size; i++) {
					if (jsonInfo.getJSONObject(i).getString("apk").equals(apk)) {
						// 设置状态，状态为3的不变
						if (jsonInfo.getJSONObject(i).getInt("state") != 3) {
							jsonInfo.getJSONObject(i).put("state", state);
							jsonInfo.getJSONObject(i).put("time",
									System.currentTimeMillis());

							updateString("download_info", "info",
									jsonInfo.toString());

							LogUtil.info(LOG_TAG, "setInfo：" + apk + " | "
									+ state);
						}
						break;
					}
				}
				break;
			// 4 获取指定Info
			case 4:
				// 获取所有
				if (apk == null) {
					// The parsed array is returned as it is, so an empty store gives an empty
					// array rather than null.
					result = jsonInfo;
					break;
				}

				for (int i = 0; i < size; i++) {
					if (jsonInfo.getJSONObject(i).getString("apk").equals(apk)) {
						result = new JSONArray();
						result.put(jsonInfo.getJSONObject(i));
						break;
					}
				}
				break;
			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Reads the column from the first row only; returns "" when the table is empty and null when
	 * the query fails.
	 */
	public String queryString(String tablename, String query) {
		String info = "";
		try {
			Cursor cursor = database.query(tablename, null, null, null, null,
					null, null);
			if (cursor.moveToNext()) {
				info = cursor.getString(cursor.getColumnIndex(query));
				if (info == null) {
					info = "";
				}
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(LOG_TAG, "queryString: " + e.getMessage());
			info = null;
		}

		return info;
	}

	public void updateString(String tablename, String key, String value) {
		try {
			Cursor cursor = database.query(tablename, null, null, null, null,
					null, null);
			ContentValues values = new ContentValues();
			values.put(key, value);
			boolean hasRow = cursor.moveToNext();
			cursor.close();
			if (hasRow) {
				// The update targets id 1, the id that the first insert into the empty
				// autoincrement table receives.
				database.update(tablename, values, "id=?", new String[] { "1" });
			} else {
				database.insert(tablename, key, values);
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "update: " + e.getMessage());
		}
	}

	public JSONArray setState(String apk, int state) {
		// url, total and pkg are ignored by type 3, so null and 0 are passed.
		return handleInfo(3, apk, null, 0, state, null);
	}

	/**
	 * Returns the first element of the type 4 result. With apk null this is the first stored
	 * record. For an empty list, getJSONObject(0) throws, which is caught, and null is returned.
	 */
	public JSONObject getInfo(String apk) {
		JSONObject result = null;
		JSONArray temp = handleInfo(4, apk, null, 0, 0, null);
		if (temp != null) {
			try {
				result = temp.getJSONObject(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
