/*
 * Sends two post actions to the server, reporting a post with text and deleting a post, and
 * returns the status number the response carries. One instance is created on the first getInstance
 * call and reused. Each method builds a query with the user and post IDs, fetches the response and
 * reads the top-level status field, keeping 0 when that fails.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.remote.RemoteClient;

import org.json.JSONException;
import org.json.JSONObject;

public class PostApi extends RemoteClient{
	
	private static PostApi instance;
	
	public static PostApi getInstance() {
		if(instance == null) {
			instance = new PostApi();
		}
		return instance;
	}
	
	/*举报帖子*/
	public  int submitComment(String userId, int postId, String content) {
		int status = 0;
		String u = ApiUrls.createPostReportUrl;
		// content passes through FunwordRepository.encodeParam, while userId and postId are
		// appended as is.
		String q = "user_id=" + userId + "&post_id=" + postId + "&content=" + FunwordRepository.encodeParam(content);
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				
				// status stays 0 when the response is invalid, lacks a status key or fails to
				// parse; isSuccess is not consulted.
				if(obj!=null && obj.has("status")){
					status = obj.getInt("status");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		return status;
	}
	
	/*删除帖子*/
	public  int deletePost(String userId, int postId) {
		int status = 0;
		String u = ApiUrls.deletePostUrl;
		String q = "user_id=" + userId + "&post_id=" + postId;
		
		String json = fetchString(MyApplication.getInstance(), u, q);
		if(isValidResponse(json)){
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				
				// Same rule as the report call: 0 unless a valid response carries a readable
				// status.
				if(obj!=null && obj.has("status")){
					status = obj.getInt("status");
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		return status;
	}
}
