/*
 * Refreshes category orders and then expression display orders from FunwordService and writes them
 * to the local database. When done it broadcasts "orderchangeaction" and stops. The steps run as a
 * chain through one main-thread Handler: load category orders, save them, load expression orders,
 * save them, broadcast. Loader messages use what 1 for a list and 0 for failure, with arg1 0 for
 * categories and any other value for expressions.
 */
package com.belrerel.yanwenzi.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.belrerel.yanwenzi.business.service.FunwordService;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.model.OrderModel;

import java.util.List;

/**
 * 加载排序信息并更新本地数据，完成后发送广播
 * 
 */
public class OrderChangeService extends Service {

	private Handler handler;

	/**
	 * Values far above 0 and 1, so internal steps never clash with the loader's message codes.
	 */
	private final int MSG_ORDERS_CHANGED = 0x00010101;
	private final int MSG_BROADCAST_DONE = 0x00010102;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initHandler();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start begins a full chain; overlapping starts run their chains independently
		// through the same handler.
		loadCategoryOrders();
		return super.onStartCommand(intent, flags, startId);
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				int type = msg.arg1;
				List<OrderModel> trackModels = null;
				switch (msg.what) {
				// A failed category load still moves on to expression orders; a failed expression
				// load goes straight to the broadcast.
				case 0:
					if (type == 0)
						loadExpressionOrders();
					else
						handler.sendEmptyMessage(MSG_BROADCAST_DONE);
					break;
				case 1:
					// Each branch breaks, so case 1 never falls through to MSG_ORDERS_CHANGED.
					trackModels = (List<OrderModel>) msg.obj;
					if (type == 0) {
						updateCategoryOrders(trackModels);
						break;
					} else {
						updateExpressionOrders(trackModels);
						break;
					}
				case MSG_ORDERS_CHANGED:
					loadExpressionOrders();
					break;
				case MSG_BROADCAST_DONE:
					Intent intent = new Intent();
					intent.setAction("orderchangeaction");
					sendBroadcast(intent);
					stopSelf();
					break;
				default:
					break;
				}
			}
		};
	}

	private void loadCategoryOrders() {
		new Thread() {
			public void run() {
				FunwordService.getInstance()
						.loadCategoryOrders(handler);
			};
		}.start();
	}

	private void loadExpressionOrders() {
		new Thread() {
			public void run() {
				FunwordService.getInstance()
						.loadExpressionOrders(handler);
			};
		}.start();
	}

	private void updateCategoryOrders(final List<OrderModel> trackModels) {
		new Thread() {
			public void run() {
				// Writes each id's order in turn and signals the next step only after all updates
				// are done.
				for (int i = 0; i < trackModels.size(); i++) {
					ExpressionDatabase.getInstance().updateCategoryOrdering(
							trackModels.get(i).getId(),
							trackModels.get(i).getOrder());
				}
				handler.sendEmptyMessage(MSG_ORDERS_CHANGED);
			};
		}.start();
	}

	private void updateExpressionOrders(final List<OrderModel> trackModels) {
		new Thread() {
			public void run() {
				for (int i = 0; i < trackModels.size(); i++) {
					ExpressionDatabase.getInstance().updateExpressionOrdering(
							trackModels.get(i).getId(),
							trackModels.get(i).getOrder());
				}
				handler.sendEmptyMessage(MSG_BROADCAST_DONE);
			};
		}.start();
	}

}
