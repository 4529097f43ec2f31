/*
 * Fetches expression data changed since a date on a background thread and merges it into the local
 * expression database. onStartCommand builds a main-thread Handler.
 * ExpressionService.loadExpressions posts back what 1 with a list, or what 0, and the handler
 * saves the list and stops the service. Saving inserts new ids, updates existing ones, counts new
 * active expressions per category and records update flags in preferences.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.util.DateUtils;
import com.belrerel.yanwenzi.common.util.PrefUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 根据最后的更新日期，拉取表情等信息
 * 
 */
public class ExpressionUpdateService extends Service {
	/**
	 * Expression加载的类
	 */
	private ExpressionService expressionLoader = ExpressionService.getInstance();

	/**
	 * 本地数据存储管理类
	 */
	private ExpressionDatabase localDataStore = ExpressionDatabase.getInstance();

	private Handler handler;

	DecimalFormat decimalFormat = new DecimalFormat("#.00");

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Created here on the main thread, so results posted from the loader thread are handled
		// there.
		initHandler();
		// Without a "date" extra the default update date is used; a null intent loads nothing.
		String date = AppConfig.DEFAULT_UPDATE_DATE;
		if (intent != null) {
			if (intent.hasExtra("date")) {
				date = intent.getStringExtra("date");
			}
			loadExpressions(handler, date);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					List<ExpressionModel> expressions = (List<ExpressionModel>) msg.obj;
					saveExpressions(expressions);
					// Called right after the save thread starts; that thread keeps running on its
					// own after the service stops.
					stopSelf();
					break;
				case 0:
					stopSelf();
					break;
				default:
					break;
				}
			}
		};
	}

	private void loadExpressions(final Handler handler, final String date) {
		new Thread() {
			public void run() {
				expressionLoader.loadExpressions(handler, date);
			};
		}.start();
	}

	private void saveExpressions(final List<ExpressionModel> expressions) {
		new Thread() {
			public void run() {
				for (int i = 1; i <= expressions.size(); i++) {
					ExpressionModel expressionModel = expressions.get(i - 1);
					// Inserts or updates by id, so an id repeated within one list ends as an
					// update.
					if (!localDataStore.hasExpression(expressionModel.getId())) {
						localDataStore.insertExpression(expressionModel);
					} else {
						localDataStore.updateExpression(
								expressionModel);
					}

					// Only expressions flagged new and with positive status add to their
					// category's update count.
					if (expressionModel.getIsnew() > 0
							&& expressionModel.getStatus() > 0) {
						UserStatsDao.getInstance().increaseUpdate(expressionModel.getCategoryid());
					}

					// Written inside the loop, so an empty list leaves all these preferences
					// untouched.
					String date = DateUtils.getCurrentDate();
					PrefUtil.putString(getApplicationContext(),
							"updatedatenew", date);
					PrefUtil.putInt(getApplicationContext(), "expressionupdateflag", 0);
					PrefUtil.putInt(getApplicationContext(), "updateflag", 1);
					PrefUtil.putInt(getApplicationContext(), "categoryupdate1", 0);
				}
			};
		}.start();
	}
}
