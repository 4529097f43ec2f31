/*
 * Drives funword lists, contributions, comments, collections, likes, audit and activity features
 * by calling FunwordRepository and keeping local state in FunwordDao and UserStatsDao. Each load
 * method makes one pass and sends one Message to the given Handler. Those that check the network
 * report -1 when offline, except loadUserFunwords, which falls back to cached works. Local collect
 * and like state from FunwordDao is stamped onto models by markCollectStatus and markLikeStatus
 * before they are sent. A refresh clears the matching cache before saving, while later pages add
 * to it.
 */
package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.belrerel.yanwenzi.api2.FunwordRepository;
import com.belrerel.yanwenzi.business.dao.FunwordDao;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.ActivityModel;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.OrderModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FunwordService {

	private static FunwordService instance;
	private FunwordRepository dataSource;

	public FunwordService() {
		dataSource = FunwordRepository.getInstance();
	}

	public static FunwordService getInstance() {
		if(instance==null){
			instance=new FunwordService();
		}
		return instance;
	}

	/**
	 * Non-empty pages send 65794 on refresh and 65795 for later pages. An empty refresh sends 0,
	 * while an empty later page still sends 65795 with the empty list in obj.
	 */
	public void loadFunwords(Handler handler, int pageSize, int pageNo, boolean refresh) {
		Message message = new Message();
		List<FunwordModel> models = new ArrayList<FunwordModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getPagedFunwords(pageSize, pageNo);
			models = markCollectStatus(models);
			message.obj = models;
			if(models.size()>0){
				message.what = refresh?65794:65795;
				// Clearing only on refresh means the cache holds what was fetched since the last
				// refresh; an empty refresh leaves the old cache untouched.
				if(refresh){
					FunwordDao.getInstance().clearCache();
			    }
			    FunwordDao.getInstance().saveCache(models);
			}else{
				message.what = refresh?0:65795;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	/**
	 * Same codes and cache rules as loadFunwords, but it reads getDatedFunwords and writes the
	 * separate newest cache.
	 */
	public void loadFunwordList(Handler handler, int pageSize, int pageNo, boolean refresh) {
		Message message = new Message();
		List<FunwordModel> models = new ArrayList<FunwordModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getDatedFunwords(pageSize, pageNo);
			models = markCollectStatus(models);
			message.obj = models;
			if(models.size()>0){
				message.what = refresh?65794:65795;
				if(refresh){
					FunwordDao.getInstance().clearNewestCache();
			    }
			    FunwordDao.getInstance().saveNewestCache(models);
			}else{
				message.what = refresh?0:65795;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void submitFunword(Handler handler, String userId, String type , String tag , String content){
		Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			long id = dataSource.submitContribution(userId, type, tag, content);
			// A positive id from the server counts as success (1); zero or less sends 0.
			if(id>0){
				message.what = 1;
			}else{
				message.what = 0;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}

	public void loadUserFunwords(Handler handler, String userId, int pageSize, int pageNo, boolean refresh, int function) {
		Message message = new Message();
		// function is echoed back unchanged in every outcome so the caller can match the reply to
		// its request.
		message.arg1 = function;
		List<FunwordModel> models = new ArrayList<FunwordModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getUserFunwords(userId, pageSize, pageNo);
			models = markLikeStatus(models);
			// With server data, what is 1 on refresh and 34 for later pages. An empty server
			// reply, or no network, falls back to the saved works and sends 65794, or 0 if none
			// are saved, so -1 is never sent here.
			if(models.size()>0){
				message.what = refresh?1:34;
				message.obj = models;
				// Works are replaced on refresh and added to for later pages, which is what the
				// fallback branches read back.
				if(refresh){
					FunwordDao.getInstance().clearWorks();
			    }
			    FunwordDao.getInstance().saveWorks(models);
			}else{
				models = FunwordDao.getInstance().getWorks();
				if(models.size()>0){
					message.what = 65794;
					models = markLikeStatus(models);
					message.obj = models;
				}else{
					message.what = 0;
				}
			}
		}else{
			models = FunwordDao.getInstance().getWorks();
			if(models.size()>0){
				message.what = 65794;
				models = markLikeStatus(models);
				message.obj = models;
			}else{
				message.what = 0;
			}
		}
		handler.sendMessage(message);
	}
	
	public void deleteMyFunword(String userId, String contributionId){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.deleteMyFunword(userId, contributionId);
		}
	}
	
	public void loadCollections(Handler handler){
		Message message = new Message();
		List<FunwordModel> models = new ArrayList<FunwordModel>();
	    // Local collections come first; the server is asked only when none are stored locally.
	    models = FunwordDao.getInstance().getCollections();
	    if(models.size()>0){
	    	message.what = 1;
	    	message.arg1 = 19;
	    	models = markLikeStatus(models);
		    message.obj = models;
	    }else{
	    	UserModel user = UserStatsDao.getInstance().getUser();
			// Without a logged-in user id, models stays the empty local list and the result is
			// what 0.
			if(user!=null&&!StringUtils.isEmpty(user.getId())){
			    String mOpenid = user.getId();
				// Fetches one page of up to 200 and stores each item locally, so the next call is
				// served from FunwordDao.
				models = FunwordRepository.getInstance().getCollectedFunwords(mOpenid, 200, 1);
			}
			if(models.size()>0){
				for(int i=0;i<models.size();i++){
				    FunwordDao.getInstance().insertCollection(models.get(i));
			    }
				message.what = 1;
			    message.arg1 = 19;
				models = markLikeStatus(models);
			    message.obj = models;
			}else{
				message.what = 0;
			}
	    }
	    handler.sendMessage(message);
	}
	
	public void likeFunword(String contenthash){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.likeFunword(contenthash);
		}
	}
	
	public void unlikeFunword(String contenthash){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.unlikeFunword(contenthash);
		}
	}
	
	/**
	 * Resets both flags to 0 before checking FunwordDao, so only local state decides them. The
	 * list is changed in place and the same list is returned.
	 */
	public List<FunwordModel> markCollectStatus(List<FunwordModel> models){
		for(int i=0;i<models.size();i++){
			 FunwordModel model = models.get(i);
			 model.setCollect(0);
			 model.setLikeflag(0);
			 if(FunwordDao.getInstance().isCollected(model.getId())){
				 model.setCollect(1);
			 }
			 if(FunwordDao.getInstance().isLiked(model.getId())){
				 model.setLikeflag(1);
			 }
			 models.set(i, model);
		 }
		return models;
	}
	
	/**
	 * Only raises likeflag to 1 and never resets it, unlike markCollectStatus, so a flag already
	 * set on the model stays set.
	 */
	public List<FunwordModel> markLikeStatus(List<FunwordModel> models){
		for(int i=0;i<models.size();i++){
			 FunwordModel model = models.get(i);
			 if(FunwordDao.getInstance().isLiked(model.getId())){
				 model.setLikeflag(1);
			 }
			 models.set(i, model);
		}
		return models;
	}

	public void collectFunword(String userId , String contributionId){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.collectFunword(userId, contributionId);
		}
	}
	
	public void uncollectFunword(String userId , String contributionId){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.uncollectFunword(userId, contributionId);
		}
	}
	
	public void countFunwordShare(String contenthash){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.countFunwordShare(contenthash);
		}
	}
	
	/**
	 * On refresh, sends 1 with comments or 0 if none; for later pages, 65796 with comments or
	 * 65797 if none.
	 */
	public void loadComments(Handler handler, String contenthash, int pageSize, int pageNo ,boolean refresh){
		Message message = new Message();
		List<CommentModel> models = new ArrayList<CommentModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getFunwordComments(contenthash, pageSize, pageNo);
			if(models.size()>0){
				message.obj = models;
				message.what = refresh?1:65796;
			}else{
				message.what = refresh?0:65797;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void addComment(Handler handler, String contenthash, String replyFromId, String replyToId, String content){
		Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			long id = dataSource.submitComment(contenthash, replyFromId, replyToId, content);
			// A positive id sends 136, anything else 137.
			if(id>0){
				message.what = 136;
			}else{
				message.what = 137;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	/**
	 * On success, arg1 = 0 marks the written list. clearReceivedComments uses arg1 = 1 with the same
	 * what codes.
	 */
	public void clearWrittenComments(Handler handler,String userId){
		Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			int rc = dataSource.clearWrittenComments(userId);
			if(rc>0){
				message.what = 4097;
				message.arg1 = 0;
			}else{
				// On failure arg1 stays 0 in both clear methods, so only the 4097 success code can
				// be told apart by arg1.
				message.what = 4098;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void clearReceivedComments(Handler handler, String userId){
		Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			int rc = dataSource.clearReceivedComments(userId);
			if(rc>0){
				message.what = 4097;
				message.arg1 = 1;
			}else{
				message.what = 4098;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	public void loadAuditFunwords(Handler handler, String userId){
		Message message = new Message();
		List<FunwordModel> models = new ArrayList<FunwordModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getAuditFunwords(userId);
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
	
	public void auditFunword(Handler handler, String userId, String contributionId, int status){
		Message message = new Message();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.auditFunword(userId, contributionId, status);
		}else{
			message.what = -1;
		}
	}
	
	public void loadCategoryOrders(Handler handler){
		Message message = new Message();
		List<OrderModel> models = new ArrayList<OrderModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getCategoryOrders();
			// arg1 is 0 here and 1 in loadExpressionOrders, so one handler can tell the two order
			// lists apart, including when what is 0.
			message.arg1 = 0;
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
	
	public void loadExpressionOrders(Handler handler){
		Message message = new Message();
		List<OrderModel> models = new ArrayList<OrderModel>();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			models = dataSource.getExpressionOrders();
			message.arg1 = 1;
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
	
	public void loadActivity(Handler handler){
		Message message = new Message();
		ActivityModel model = new ActivityModel();
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			model = dataSource.getActivity();
			// A non-empty id means an activity was returned, and it is sent with 65796; an empty
			// id sends 65797 with no model.
			if(!StringUtils.isEmpty(model.getId())){
				message.what = 65796;
				message.obj = model;
			}else{
				message.what = 65797;
			}
		}else{
			message.what = -1;
		}
		handler.sendMessage(message);
	}
	
	/**
	 * This method and the two after it forward only when online and report nothing back to the
	 * caller.
	 */
	public void addActivityCount(String id){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.addActivityCount(id);
		}
	}
	
	public void submitActivityFunword(String hdId, String userId, String contributionId){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.submitActivityFunword(hdId, userId, contributionId);
		}
	}
	
	public void reportFunword(String userId, String contributionId, String content){
		if(NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())){
			dataSource.reportFunword(userId, contributionId, content);
		}
	}
}
