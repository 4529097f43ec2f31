/*
 * Fetches the comments for a given date from the server and turns each JSON entry into a
 * CommentModel. One shared instance serves callers: it is created on the first getInstance call.
 * getComments sends the date as a query parameter, parses the "list" array and copies only the
 * keys each entry holds, putting the "name" value into a new UserModel attached to the comment.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.JsonUtil;
import com.belrerel.yanwenzi.remote.RemoteClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 评论
 */

public class CommentApi extends RemoteClient{
	
	/**
	 * Built on the first getInstance call and returned to every later caller.
	 */
	private static CommentApi instance;
	
	public static CommentApi getInstance() {
		if(instance == null) {
			instance = new CommentApi();
		}
		return instance;
	}
	
	/**获取官方评论
	 * 参数：date
	 * @return 官方评论
	 */
	public List<CommentModel> getComments(String date) {
		List<CommentModel> comments = new ArrayList<CommentModel>();
		String u = ApiUrls.sysNewsListUrl;
		String q = "date=" + date;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		// When the response is not valid, the empty list is returned, so callers never get null.
		if(isValidResponse(json)){
			List<Map<String, Object>> result = JsonUtil.parseList("list", json);
			for (int i = 0; i < result.size(); i++) {
				CommentModel comment = new CommentModel();
				// Every comment built here gets fromSystem 1, whatever the entry holds.
				comment.setFromSystem(1);
				
				if(result.get(i).containsKey("id")) 
					comment.setId(result.get(i).get("id").toString());
				
				if(result.get(i).containsKey("content")) 
					comment.setContent(result.get(i).get("content").toString());

				if(result.get(i).containsKey("modifiedTime")) 
					comment.setCreatetime(result.get(i).get("modifiedTime").toString());
				
				if(result.get(i).containsKey("name")) {
					UserModel user = new UserModel();
					user.setNickname(result.get(i).get("name").toString());
					comment.setUser(user);
				}
				
				
				comments.add(comment);
			}
	    }
		
		return comments;
	}
}
