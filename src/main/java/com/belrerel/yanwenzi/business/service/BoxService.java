/*
 * Talks to the app-list and box-content back end and hands each outcome to an Android Handler as
 * one Message, with what = -1 when no network is available. loadApps gets its list from
 * GameListApi inside the method itself. loadBoxContent and recordBoxClick post JSON bodies with
 * OkHttpUtils and send their Message from the request callback. boxGroups is instance state
 * rebuilt by every loadBoxContent response. getInstance lazily creates one shared service.
 */
package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrerel.yanwenzi.api2.GameListApi;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.model.BoxModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.constant.AppConstants;
import com.belrerel.yanwenzi.common.util.JsonUtil;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxService {

	private static BoxService instance;
	private GameListApi dataSource;
	/**
	 * Holds the three box lists from the latest content response. Each response clears and refills
	 * this same list, which is also the object handed out as message.obj, so a receiver still
	 * holding it sees it emptied and refilled on the next load.
	 */
	List<List<BoxModel>> boxGroups = new ArrayList<>();

	public BoxService() {
		dataSource = GameListApi.getInstance();
	}

	public static BoxService getInstance() {
		if(instance==null){
			instance=new BoxService();
		}
		return instance;
	}

	/**
	 * what is 1 when games came back, or when none did and showEmpty is false. It is 0 only for an
	 * empty result with showEmpty true, and -1 offline. When online, arg1 echoes refresh as 1 or
	 * 0, and obj carries the list after attachAppStatus.
	 */
	public void loadApps(Handler handler, int start, int rn, boolean showEmpty, boolean refresh) {
		Message message = new Message();
		List<AppModel> models = new ArrayList<AppModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getGames(start, rn);
			message.obj = MyApplication.getInstance().attachAppStatus(models);
			message.arg1 = refresh? 1 : 0;
			if(models.size()>0){
				message.what = 1;
			}else{
				message.what = showEmpty?0:1;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}

	//获取盒子内容
	public void loadBoxContent(final Handler handler, String imei, int productId) {
		final Message message = new Message();
		// Offline, the method reports -1 and stops before any request is built; a null handler
		// means nobody is told.
		if (!NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
			message.what = -1;
			if(handler!=null){
				handler.sendMessage(message);
			}
			return;
		}
		try {
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("imei", imei);
			parameterMap.put("productId", productId);
			OkHttpUtils.postString()
					.url(AppConstants.MAIN_HOST + "/doc/getContentList.htm")
					.content(JSON.toJSONString(new JSONObject(parameterMap)))
					.build()
					.execute(new com.zhy.http.okhttp.callback.StringCallback() {
						@Override
						public void onError(Request request, Exception e) {
							message.what = 0;
							if(handler!=null){
								handler.sendMessage(message);
							}
						}

						@Override
						public void onResponse(String response) {
							// Clearing first keeps a previous response's groups from staying ahead
							// of the three new lists.
							boxGroups.clear();
							List<Map> list = JsonUtil.parseList("data", response);
							List<BoxModel> topList = new ArrayList<>();
							List<BoxModel> middleList = new ArrayList<>();
							List<BoxModel> bottomList = new ArrayList<>();

							for (int i = 0; i < list.size(); i++) {
								BoxModel boxModel = new BoxModel();
								// Each field is copied only when its key exists. id and type go
								// through toString and a parse, so a non-numeric value throws
								// NumberFormatException inside the callback.
								if (list.get(i).containsKey("id")) {
									boxModel.setId(Long.parseLong((list.get(i).get("id")).toString()));
								}
								if (list.get(i).containsKey("name")) {
									boxModel.setName((list.get(i).get("name")).toString());
								}
								if (list.get(i).containsKey("picUrl")) {
									boxModel.setPicUrl((list.get(i).get("picUrl")).toString());
								}
								if (list.get(i).containsKey("clickUrl")) {
									boxModel.setClickUrl((list.get(i).get("clickUrl")).toString());
								}
								if (list.get(i).containsKey("type")) {
									boxModel.setType(Integer.parseInt((list.get(i).get("type")).toString()));
								}

								// Types 1, 2 and 3 go to top, middle and bottom, and any other
								// type is dropped. add(0, …) prepends, so each list is reversed
								// from response order: items a then b of type 1 give [b, a].
								if(boxModel.getType()==1){
									topList.add(0, boxModel);
								}else if(boxModel.getType()==2){
									middleList.add(0, boxModel);
								}else if(boxModel.getType()==3){
									bottomList.add(0, boxModel);
								}
							}

							boxGroups.add(topList);
							boxGroups.add(middleList);
							boxGroups.add(bottomList);

							// Three lists were just added, so size is 3 here and what is 1 even
							// when all three are empty; what = 0 reaches the handler only from
							// onError.
							if(boxGroups.size()>0){
								message.what = 1;
								message.obj = boxGroups;
							}else{
								message.what = 0;
							}
							if(handler!=null){
								handler.sendMessage(message);
							}
						}
					});


		} catch (Exception e) {
			// Errors raised while building or starting the request are only printed, and no
			// Message is sent for them.
			e.printStackTrace();
		}

	}

	//记录广告点击
	public void recordBoxClick(final Handler handler, BoxModel model, long timeStamp, String token){
		// Offline, nothing is sent at all. Unlike loadBoxContent, handler is used without a null
		// check, so callers must pass one.
		final Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			Map<String, Object> parameterMap = new HashMap<String, Object>();
			parameterMap.put("imei", model.getImei());
			parameterMap.put("clickName", model.getName());
			parameterMap.put("clickUrl", model.getClickUrl());
			parameterMap.put("version", model.getVersion());
			parameterMap.put("productId", model.getServiceId());
			parameterMap.put("timeStamp", timeStamp);
			parameterMap.put("token", token);
			try {
				OkHttpUtils.postString()
						.url(AppConstants.MAIN_HOST + "/doc/recordLog.htm")
						.content(JSON.toJSONString(new JSONObject(parameterMap)))
						.build()
						.execute(new com.zhy.http.okhttp.callback.StringCallback() {
							@Override
							public void onError(Request request, Exception e) {
								message.what = 0;
								handler.sendMessage(message);
							}

							@Override
							public void onResponse(String response) {
								JSONObject respJsonObject = JSON.parseObject(response);
								if (respJsonObject.containsKey("rc")) {
									try {
										// what stays at the int default 0 unless rc is 1, so a
										// missing rc, any other value or a failed read all report
										// 0.
										if (respJsonObject.getIntValue("rc") == 1) {
											message.what = 1;
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								handler.sendMessage(message);
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
