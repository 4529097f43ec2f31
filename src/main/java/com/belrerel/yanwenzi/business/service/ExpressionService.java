/*
 * Connects expression features to ExpressionApi and to the local ExpressionDatabase and
 * UserStatsDao stores. Loaders fetch remotely and report through one Handler Message each, with
 * what = -1 when offline; the usage, favorite and record calls are fire-and-forget and are skipped
 * offline. The cache methods copy server expressions into the database only when their content is
 * not already there. assignCategoryIds then links every stored expression to a stored category by
 * name, so categories written by loadCategories decide which expressions keep their category.
 * uploadCounts drains locally kept usage counts to the server.
 */
package com.belrerel.yanwenzi.business.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belrerel.yanwenzi.api2.ExpressionApi;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.AdWallModel;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.CountModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressionService {

	private static ExpressionService instance;
	private ExpressionApi dataSource;

	public ExpressionService() {
		dataSource = ExpressionApi.getInstance();
	}

	public static ExpressionService getInstance() {
		if(instance==null){
			instance=new ExpressionService();
		}
		return instance;
	}
	
	/**
	 * Sends what 1 with the list, 0 for an empty list with obj left null, or -1 offline.
	 */
	public void loadExpressions(Handler handler, String categoryid){
		Message message = new Message();
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getExpressions(categoryid);
			if(models.size()>0){
				message.what = 1;
				message.obj = models;
			}else{
				message.what = 0;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void loadCategories(Handler handler, String docType){
		Message message = new Message();
		List<CategoryModel> models = new ArrayList<CategoryModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getCategories(docType);
			if(models.size()>0){
				// Upserts by id: a category already stored is updated, a new one inserted, so
				// reloading does not add a second row for the same id.
				for(int i=0;i<models.size();i++){
					if(ExpressionDatabase.getInstance().hasCategory(models.get(i).getId())){
						ExpressionDatabase.getInstance().updateCategory(models.get(i));
					}else{
						ExpressionDatabase.getInstance().insertCategory(models.get(i));
					}
				}
				// With an empty server list, what stays 0 and nothing is written.
				message.what = 65797;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void loadAdWall(Handler handler, String adType){
		Message message = new Message();
		AdWallModel adWallModel = new AdWallModel();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			// Online, 4113 is sent with whatever model getAdWall returned, without checking it for
			// content.
			adWallModel = dataSource.getAdWall(adType);
			message.what = 4113;
			message.obj = adWallModel;
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void updateCardWebUrl(Context context, String coopKey){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			String url = dataSource.getMenu(coopKey);
			Log.e("getCardWebUrl", url);
			Log.e("getCardWebUrl", coopKey);
			if(!StringUtils.isEmpty(url)){
			    // The menu value is read as title;url: "A;B" stores A as cardwebtitle and B as
			    // cardweburl. Any other number of parts, such as no semicolon or three fields,
			    // changes nothing.
			    String[] items = url.split(";");
			    if(items.length==2){
			    	// Each preference is written, and its broadcast sent, only when the value
			    	// differs. Title and URL are compared independently, so receivers hear only of
			    	// the part that changed.
			    	if(!PreferenceUtil.getString(context, "cardwebtitle").equals(items[0])){
	    				PreferenceUtil.putString(context, "cardwebtitle", items[0]);
	    				Intent intent = new Intent();
						intent.setAction("cardwebtitlechangeaction");
						context.sendBroadcast(intent);
			    	}
	    			if(!PreferenceUtil.getString(context, "cardweburl").equals(items[1])){
	    				PreferenceUtil.putString(context, "cardweburl", items[1]);
	    				Intent intent = new Intent();
						intent.setAction("cardweburlchangeaction");
						context.sendBroadcast(intent);
	    			}
			    }
			}
		}
	}
	
	public void loadCount(Handler handler){
		Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			// obj carries the returned int boxed as an Integer, with arg2 set to 2 alongside what
			// 1.
			int rc = dataSource.getVersionCode();
			message.what = 1;
			message.arg2 = 2;
			message.obj = rc;
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	/**
	 * This method and the three after it return nothing and do nothing offline, so a change made
	 * offline is not queued for later.
	 */
	public void recordUsage(String collectionid, String coopkey){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.addFavorite(collectionid, coopkey);
		}
	}
	
	public void removeUsage(String collectionid, String coopkey){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.removeFavorite(collectionid, coopkey);
		}
	}
	
	public void addRecord(String userId, String content, String type, String coopkey){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.submitExpression(userId, content, type, coopkey);
		}
	}
	
	public void updateRecord(String userId, String like){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.submitSuggestion(userId, like);
		}
	}
	
	public void cacheExpressions(String coopkey, int start, int rn){
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getCollections(coopkey, start, rn);
			// Skips contents already stored as official expressions. Each new one gets diyflag 0
			// and the current time as used_time, which mutates the model returned by the API
			// before it is inserted.
			for(int i=0;i<models.size();i++){
				if(!ExpressionDatabase.getInstance().hasOfficialExpression(models.get(i).getContent())){
					ExpressionModel model = models.get(i);
					model.setDiyflag(0);
					model.setUsed_time(System.currentTimeMillis());
					ExpressionDatabase.getInstance().insertDiyExpression(model);
				}
			}
		}
	}
	
	public void cacheDiyExpressions(String openid, int start, int rn){
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getUserExpressions(openid, start, rn);
			for(int i=0;i<models.size();i++){
				// Same flow as cacheExpressions, but the check is hasExpressionContent and new
				// rows get diyflag 1.
				if(!ExpressionDatabase.getInstance().hasExpressionContent(models.get(i).getContent())){
					ExpressionModel model = new ExpressionModel();
					model = models.get(i);
					model.setDiyflag(1);
					model.setUsed_time(System.currentTimeMillis());
					ExpressionDatabase.getInstance().insertDiyExpression(model);
				}
			}
		}
	}
	
	/**
	 * Runs entirely on local data, with no network check.
	 */
	public void assignCategoryIds(){
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		models = ExpressionDatabase.getInstance().getAllExpressions();
		for(int i=0;i<models.size();i++){
			ExpressionModel model = new ExpressionModel();
			model = models.get(i);
			CategoryModel categoryModel = new CategoryModel();
			categoryModel = ExpressionDatabase.getInstance().getCategoryByName(model.getCategoryname());
			// An id of zero or less counts as no match: the expression is moved to category id 0
			// with the name "其它". Both branches rewrite every row.
			if(categoryModel.getId()>0){
				model.setCategoryid(categoryModel.getId());
				ExpressionDatabase.getInstance().updateDiyExpression(model);
			}else{
				model.setCategoryid(0);
				model.setCategoryname("其它");
				ExpressionDatabase.getInstance().updateDiyExpression(model);
			}
		}
	}
	
	public void uploadCounts(){

		List<CountModel> models = new ArrayList<CountModel>();
		models = UserStatsDao.getInstance().getAllCounts();
		// Builds id_count pairs joined by "*": ids 3 and 7 with counts 5 and 2 give "3_5*7_2".
		String rates = "";
		for(int i=0;i<models.size();i++){
			if(i==0){
				rates += models.get(i).getId() + "_" + models.get(i).getCount();
			}else{
				rates += "*" + models.get(i).getId() + "_" + models.get(i).getCount();
			}
		}
		// An empty counts table gives an empty string and no request. Counts are cleared only when
		// checkStatus returns a positive value, so a failed upload keeps them for the next call.
		if(!StringUtils.isEmpty(rates)){
			int rc = dataSource.checkStatus(rates);
			if(rc>0){
				UserStatsDao.getInstance().clearCounts();
			}
		}
	}
	
	/**
	 * Reads only the database, so it works offline and always sends 65796, with an empty list when
	 * nothing is stored.
	 */
	public void loadRecentExpressions(Handler handler){
		Message message = new Message();
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		List<ExpressionModel> recentExpressions = new ArrayList<ExpressionModel>();
		List<ExpressionModel> sortedModels = new ArrayList<ExpressionModel>();
		recentExpressions = ExpressionDatabase.getInstance().getRecentExpressions();
		models = ExpressionDatabase.getInstance().getUsedExpressions();
		// Recent and used lists are concatenated without removing entries that appear in both.
		sortedModels.addAll(recentExpressions);
		sortedModels.addAll(models);
		// Bubble sort on used_time, newest first. The strict < keeps equal times in concatenated
		// order, and times 5, 9, 7 become 9, 7, 5. Cost grows with the square of the combined
		// size.
		for(int i=0;i<sortedModels.size();i++){
			for(int j=0;j<sortedModels.size()-1-i;j++){
				if(sortedModels.get(j).getUsed_time()<sortedModels.get(j+1).getUsed_time()){
					ExpressionModel mExpressionModel = sortedModels.get(j);
					sortedModels.set(j, sortedModels.get(j+1));
					sortedModels.set(j+1, mExpressionModel);
				}
			}
		}
		message.obj = sortedModels;
		message.what = 65796;
		handler.sendMessage(message);
	}
}
