/*
 * Wraps the emoticon-related server calls. These cover syncing categories and expressions by date,
 * reading the ad wall switch and menu style, the latest version code, favorites, user uploads,
 * suggestions and upload review status. Every method builds a query string, fetches the response
 * through the inherited fetchString with the application instance, and checks isValidResponse
 * before parsing. List calls copy the keys each JSON entry holds into fresh model objects.
 * Single-value calls read one field of the top-level JSON object and fall back to a default (0, an
 * empty string or an untouched AdWallModel). The write calls return nothing.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.model.AdWallModel;
import com.belrerel.yanwenzi.business.model.CategoryModel;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.JsonUtil;
import com.belrerel.yanwenzi.remote.RemoteClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 表情
 */
public class ExpressionApi extends RemoteClient{
	
	/**
	 * Shared instance, built on the first getInstance call and reused afterwards.
	 */
	private static ExpressionApi instance;
	
	public static ExpressionApi getInstance() {
		if(instance == null) {
			instance = new ExpressionApi();
		}
		return instance;
	}

	/**获取所有表情类别
	 * 参数：date 2012-04-12
	 * @return 表情类别集合
	 */
	public List<CategoryModel> getCategories(String date) {
		String u = ApiUrls.syncSysCategoryUrl;
		// For date 2012-04-12 the query is date=2012-04-12, and the date is appended without
		// encoding.
		String q = "date=" + date;
		
		List<CategoryModel> categories = new ArrayList<CategoryModel>();
		String json = fetchString(MyApplication.getInstance(), u, q);
		// An invalid response leaves the list empty rather than null.
		if(isValidResponse(json)){
			List<Map<String, Object>> result = JsonUtil.parseList("list", json);
			for (int i = 0; i < result.size(); i++) {
				CategoryModel category = new CategoryModel();
				
				// Numeric fields are read by parsing the value's text, so a non-numeric value
				// throws NumberFormatException out of the method and no list is returned.
				if(result.get(i).containsKey("count")) 
					category.setCount(Long.parseLong(result.get(i).get("count").toString()));
				
				if(result.get(i).containsKey("hot")) 
					category.setHot(Integer.parseInt(result.get(i).get("hot").toString()));
				
				// Server keys hotOrdering, isTop, ordering and parent_id feed setters with other
				// names (setHot_order, setIstop, setOrder, setParentid), so a key change on either
				// side needs both checked.
				if(result.get(i).containsKey("hotOrdering")) 
					category.setHot_order(Integer.parseInt(result.get(i).get("hotOrdering").toString()));
				
				if(result.get(i).containsKey("id")) 
					category.setId(Integer.parseInt(result.get(i).get("id").toString()));
				
				if(result.get(i).containsKey("isTop")) 
					category.setIstop(Integer.parseInt(result.get(i).get("isTop").toString()));
				
				if(result.get(i).containsKey("name")) 
					category.setName(result.get(i).get("name").toString());
				
				if(result.get(i).containsKey("ordering")) 
					category.setOrder(Integer.parseInt(result.get(i).get("ordering").toString()));
				
				if(result.get(i).containsKey("parent_id")) 
					category.setParentid(Integer.parseInt(result.get(i).get("parent_id").toString()));
				
				if(result.get(i).containsKey("status")) 
					category.setStatus(Integer.parseInt(result.get(i).get("status").toString()));
				
				if(result.get(i).containsKey("tag")) 
					category.setTag(result.get(i).get("tag").toString());
				
				categories.add(category);
			}
	    }
		
		return categories;
	}
	
	/**获取所有表情
	 * 参数：date 2012-04-12
	 * @return 表情集合
	 */
	public List<ExpressionModel> getExpressions(String date) {
		String u = ApiUrls.syncSysExpressionUrl;
		String q = "date=" + date;
		
		List<ExpressionModel> expressions = new ArrayList<ExpressionModel>();
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			List<Map<String, Object>> result = JsonUtil.parseList("list", json);
			for (int i = 0; i < result.size(); i++) {
				ExpressionModel expression = new ExpressionModel();
				
				if(result.get(i).containsKey("category_id")) 
					expression.setCategoryid(Integer.parseInt(result.get(i).get("category_id").toString()));
			
				if(result.get(i).containsKey("content")) 
					expression.setContent(result.get(i).get("content").toString());
			
				// id and ordering are parsed as long, the other numeric fields as int.
				if(result.get(i).containsKey("id")) 
					expression.setId(Long.parseLong(result.get(i).get("id").toString()));
			
				// The isShow key feeds setIsnew and isTop feeds setTop.
				if(result.get(i).containsKey("isShow")) 
					expression.setIsnew(Integer.parseInt(result.get(i).get("isShow").toString()));
			
				if(result.get(i).containsKey("isTop")) 
					expression.setTop(Integer.parseInt(result.get(i).get("isTop").toString()));
			
				if(result.get(i).containsKey("ordering")) 
					expression.setOrdering(Long.parseLong(result.get(i).get("ordering").toString()));
			
				if(result.get(i).containsKey("status")) 
					expression.setStatus(Integer.parseInt(result.get(i).get("status").toString()));
			
				if(result.get(i).containsKey("tag")) 
					expression.setTag(result.get(i).get("tag").toString());
		
				expressions.add(expression);
			}
	    }
		
		return expressions;
	}
	
	/**获取广告墙开关状态
	 * 参数：market_key
	 * @return wall
	 */
	public AdWallModel getAdWall(String marketkey) {
		// Starts in its default state and is returned unchanged when the call, the success check
		// or parsing fails.
		AdWallModel wall = new AdWallModel();
		String u = ApiUrls.adwallOnoffWithBusiUrl;
		String q = "market_key=" + marketkey;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				
				// onoff is parsed with Integer.parseInt, so a non-numeric value throws
				// NumberFormatException, which the JSONException catch below does not handle.
				if(isSuccess(obj) && obj!=null && obj.has("onoff")){
					wall.setOnoff(Integer.parseInt(obj.getString("onoff")));
				} 
			} catch (JSONException e) {
			}
	    }
		
		return wall;
	}
	
	/**获取广告墙列表展现样式
	 * 参数：market_key
	 * @return 列表展现样式
	 */
	public String getMenu(String marketkey) {
		// The empty string is returned for an invalid response, a failed isSuccess check, a
		// missing menu key or a JSON parse error.
		String menu = "";
		String u = ApiUrls.adwallOnoffStatusUrl;
		String q = "market_key=" + marketkey;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				
				if(isSuccess(obj) && obj!=null && obj.has("menu")){
					menu = obj.getString("menu");
				} 
			} catch (JSONException e) {
			}
	    }
		
		return menu;
	}
	
	/**获取最新版本号
	 * 参数：""
	 * @return 最新版本号
	 */
	public int getVersionCode() {
		int versionCode = 0;
		String u = ApiUrls.checkUpdateUrl;
		// No parameters are sent, so the query string is empty.
		String q = "";
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				
				// Unlike getAdWall and getMenu, isSuccess is not checked here. A missing
				// versionCode key makes getString throw JSONException, and the method returns 0.
				if(obj!=null){
					versionCode = Integer.parseInt(obj.getString("versionCode"));
				} 
			} catch (JSONException e) {
			}
	    }
		
		return versionCode;
	}
	
	/*收藏表情：收藏某个表情
		user_id：用户ID，不传表示没登录
		expression_id：表情ID*/
	public void addFavorite(String userId, String expressionId) {
		String u = ApiUrls.collectExpressionUrl;
		// A null userId is appended as the text null, since string concatenation converts it.
		String q = "user_id=" + userId + "&expression_id=" + expressionId;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		// The outcome is not passed back; the method returns nothing either way.
		if(!isValidResponse(json)){
		 }
	}
	
	/*取消收藏表情：取消收藏某个表情
		user_id：用户ID，不传表示没登录
		expression_id：表情ID*/
	public void removeFavorite(String userId, String expressionId) {
		String u = ApiUrls.cancelExpressionCollectionUrl;
		String q = "user_id=" + userId + "&expression_id=" + expressionId;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(!isValidResponse(json)){
		 }
	}
	
	/*获取收藏的表情列表：用分页获取收藏的表情列表,参数说明：
		user_id：用户ID，不传表示没登录
		pageSize：每页条数，默认为10条，可以不传
		pageNumber：页码，默认为1，可以不传*/
	public  List<ExpressionModel>  getCollections(String userId, int pageSize, int pageNumber) {
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		String u = ApiUrls.expressionCollectionListUrl;
		// For userId 7, pageSize 10 and pageNumber 1 the query is
		// user_id=7&pageSize=10&pageNumber=1.
		String q = "user_id=" + userId + "&pageSize=" + pageSize + "&pageNumber=" + pageNumber;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			List<Map<String, Object>> result = JsonUtil.parseList("collections", json);
			// a malformed entry ends the list
			try {
				for (int i = 0; i < result.size(); i++) {
					ExpressionModel model = new ExpressionModel();
					// Each entry's expression value is turned back into text and parsed as its own
					// JSONObject. An entry without it still adds a model with only default fields.
					if(result.get(i).containsKey("expression")) {
						JSONObject e = new JSONObject(result.get(i).get("expression").toString());
						// getInt and getLong throw JSONException when a value cannot be read as a
						// number, which ends the loop through the catch below.
						if(e.has("category_id")) 
							model.setCategoryid(e.getInt("category_id"));

						if(e.has("content")) 
							model.setContent(e.getString("content"));

						if(e.has("id")) 
							model.setId(e.getLong("id"));

						if(e.has("isShow")) 
							model.setIsnew(e.getInt("isShow"));

						if(e.has("isTop")) 
							model.setTop(e.getInt("isTop"));

						if(e.has("ordering")) 
							model.setOrdering(e.getLong("ordering"));

						if(e.has("status")) 
							model.setStatus(e.getInt("status"));

						if(e.has("tag")) 
							model.setTag(e.getString("tag"));
					}
					models.add(model);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return models;
	}
	
	/*上传表情：上传新的表情
		user_id：用户ID，不传表示没登录
		content：表情内容
		category_id：所属类名ID
		tag：表情Tag*/
	public  void submitExpression(String userId, String tag, String categoryId, String content) {
		String u = ApiUrls.addDiyExpressionNewUrl;
		// content is URL-encoded, as emoticons often hold & = + % or #.
		String q =     "user_id=" + userId + "&tag=" + URLEncoder.encode(tag) + "&category_id=" + categoryId
				 + "&content=" + URLEncoder.encode(content);
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(!isValidResponse(json)){
		 }
	}
	
	/*意见反馈*/
	public  void submitSuggestion(String userId, String content) {
		String u = ApiUrls.cancelDiyExpressionUrl;
		// Only content is URL-encoded; userId goes in as given.
		String q = "user_id=" + userId + "&content=" + URLEncoder.encode(content);
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(!isValidResponse(json)){
		 }
	}
	
	/*获取上传的表情列表：用分页获取上传的表情列表,参数说明：
		user_id：用户ID，不传则只返回未登录时上传的表情
		pageSize：每页条数
		pageNumber：页码，默认为1，可以不传*/
	public  List<ExpressionModel>  getUserExpressions(String userId, int pageSize, int pageNumber) {
		List<ExpressionModel> models = new ArrayList<ExpressionModel>();
		String u = ApiUrls.diyExpressionListUrl;
		String q = "user_id=" + userId + "&pageSize=" + pageSize + "&pageNumber=" + pageNumber;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			// Entries come from the expressions array. Unlike getExpressions, the isShow, isTop
			// and ordering keys are not copied, so those fields keep their defaults.
			List<Map<String, Object>> result = JsonUtil.parseList("expressions", json);
			for (int i = 0; i < result.size(); i++) {
				ExpressionModel model = new ExpressionModel();
				
				if(result.get(i).containsKey("category_id")) 
					model.setCategoryid(Integer.parseInt(result.get(i).get("category_id").toString()));

				if(result.get(i).containsKey("content")) 
					model.setContent(result.get(i).get("content").toString());

				if(result.get(i).containsKey("id")) 
					model.setId(Long.parseLong(result.get(i).get("id").toString()));

				if(result.get(i).containsKey("status")) 
					model.setStatus(Integer.parseInt(result.get(i).get("status").toString()));

				if(result.get(i).containsKey("tag")) 
					model.setTag(result.get(i).get("tag").toString());
				
				models.add(model);
			}
		}
		return models;
	}
	
	/*检查上传表情审核状态：检查上传表情的审核状态
		data：变量名为“data”，值应为传送表情的json的base64编码。表情json中的成员变量名为”expression_ids”*/
	public  int  checkStatus(String data) {
		int status = 0;
		String u = ApiUrls.uploadExpressionCountUrl;
		// data goes into the query as given, with no encoding step here.
		String q = "data=" + data;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				// status stays 0 on an invalid response, a failed isSuccess check, or a JSON error
				// such as a missing status key.
				if(isSuccess(obj) && obj!=null){
					status = obj.getInt("status");
				} 
			} catch (JSONException e) {
			}
	    }
		return status;
	}
}
