/*
 * Tracks which app ids have a running download service, in table tb_download, through the helperDb
 * handle inherited from AppDatabases. getInstance hands out one shared instance, created on the
 * first call.
 */
package com.belrerel.yanwenzi.business.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.common.db.AppDatabases;

/**
 * 下载记录DAO<br>
 * 
 * 表名：tb_download：
 * <ul>
 * <li>appid：应用id
 * <li>serviceid：下载服务的启动id
 * </ul>
 */
public class DownloadDao extends AppDatabases {

	private static DownloadDao instance;

	public static DownloadDao getInstance() {
		if (instance == null) {
			instance = new DownloadDao();
		}
		return instance;
	}

	/**
	 * 记录开始下载的应用
	 */
	public void insertDownload(String appId, int serviceId) {
		// Deleting any earlier row first keeps at most one row per appid, so a restart replaces
		// the stored serviceid instead of adding a duplicate.
		deleteDownload(appId);
		ContentValues values = new ContentValues();
		values.put("appid", appId);
		// The service id is stored as text; for example, 7 becomes "7".
		values.put("serviceid", String.valueOf(serviceId));
		helperDb.insert("tb_download", null, values);
	}

	/**
	 * 查询下载记录，没有记录时返回appid为空的AppModel
	 */
	public AppModel queryDownload(String appId) {
		// When no row matches, this freshly built AppModel is returned with setAppid never called,
		// so callers detect "not found" by its appid.
		AppModel model = new AppModel();
		Cursor cursor = helperDb.query("tb_download", new String[] { "appid" },
				"appid = ?", new String[] { appId }, null, null, null);
		if (cursor.moveToFirst()) {
			model.setAppid(cursor.getString(0));
		}
		cursor.close();
		return model;
	}

	public void deleteDownload(String appId) {
		helperDb.delete("tb_download", "appid = ?", new String[] { appId });
	}
}
