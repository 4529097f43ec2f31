/*
 * Keeps one shared AppStorage, created on the first getInstance call and reused; its database work
 * comes from AppDatabases.
 */
package com.belrerel.yanwenzi.business.dao;

import com.belrerel.yanwenzi.common.db.AppDatabases;

/**
 * 应用数据库管理类
 */
public class AppStorage extends AppDatabases {

	private static AppStorage instance;

	public static AppStorage getInstance() {
		if (instance == null)
			instance = new AppStorage();
		return instance;
	}

}
