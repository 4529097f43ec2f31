/*
 * Wraps the server endpoints for comments, replies, private messages and comment reports, and
 * turns their JSON replies into model objects for the app. Each method builds a form-style
 * parameter string from its arguments and sends it with the inherited fetchString, using the
 * application instance as context. The reply is parsed only when isValidResponse accepts it. The
 * three list methods parse an array of entries into CommentModel objects and attach nested user,
 * contribution and post objects. The action methods either return the server's integer "status" or
 * ignore the reply. The only shared state is the single cached instance handed out by getInstance.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.remote.RemoteClient;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits fetchString and isValidResponse from RemoteClient, so every request here goes through
 * the same transport and reply check.
 */
public class CommentService extends RemoteClient {
	 /**
	  * Holds the one instance that getInstance hands out; it stays null until the first call.
	  */
	 private static CommentService instance = null; 
	 
	 /**
	  * Creates the service on the first call and returns that same object on every later call.
	  */
	 public static CommentService getInstance( ){ 
		 if (instance == null) {           
			 instance = new CommentService(); 
		 }
		 return instance; 
	 } 
	 
	/**
	 * userId and commentId are concatenated as given, and type is written in decimal; for userId
	 * "7", commentId "42", type 1 the body is user_id=7&comment_id=42&type=1.
	 */
	public int deleteComment(String userId,String commentId,int type)
	{
		// Starts at 0 so a rejected reply, unparsable JSON or a reply without "status" all return
		// 0.
		int status=0;
		String param="user_id="+userId+"&comment_id="+commentId+"&type="+type;
		String response = fetchString(MyApplication.getInstance(), ApiUrls.deleteCommentUrl, param);
		if (isValidResponse(response)) {
			try {
				JSONObject jsStatus = new JSONObject(response);
				// A reply that parses but has no "status" key leaves the result at 0.
				if(jsStatus!=null&&jsStatus.has("status")){
					status = jsStatus.getInt("status");
				}
			} catch (JSONException e) {
				// A malformed reply is only logged, and control falls through to return the
				// default 0.
				e.printStackTrace();
			}
		}	
		return status;
	}
	
	//获取用户的评论列表
	public List<CommentModel> getUserComments(String user_id,int pageSize,int pageNumber)
	{
		// The list is created before the request, so the caller always gets a non-null list, which
		// is empty when the reply is rejected.
		List<CommentModel>commentList=new ArrayList<CommentModel>();

		String param="user_id="+user_id+"&pageSize="+pageSize+"&pageNumber="+pageNumber;

		// pageSize and pageNumber go to the server unchanged; paging is done entirely on the
		// server side.
		String response = fetchString(MyApplication.getInstance(), ApiUrls.commentListToUserUrl, param);			

		// When the reply is not valid, parsing is skipped and the empty list from above is
		// returned.
		if (isValidResponse(response)) {
			try {
				//转成Map数组
				List<? extends Map<String, ?>>mapList=JsonUtil.parseList("comments",response);

				// Each entry becomes one CommentModel, in reply order. Every field is copied only
				// when its key is present, so absent keys leave the model's defaults in place.
				for (int i = 0; i < mapList.size(); i++) {
					CommentModel comment=new CommentModel();

					if(mapList.get(i).containsKey("id")){
						comment.setId(mapList.get(i).get("id").toString());
					}

					if(mapList.get(i).containsKey("content")){
						comment.setContent(mapList.get(i).get("content").toString());
					}
					
					if(mapList.get(i).containsKey("type")){
						// The type value is read through its string form. A value such as "3"
						// becomes 3, but a non-numeric value throws NumberFormatException, which
						// the JSONException handler below does not catch, so it reaches the
						// caller.
						comment.setType(Integer.parseInt(mapList.get(i).get("type").toString()));
					}
					if(mapList.get(i).containsKey("createTime")){
						comment.setCreatetime(mapList.get(i).get("createTime").toString());
					}

					// The nested value is turned back into text and re-parsed as a JSONObject, so
					// its toString must yield JSON text; otherwise a JSONException ends the whole
					// loop.
					if(mapList.get(i).containsKey("replyFromUser")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("replyFromUser").toString());
						UserModel user=new UserModel();
						if(jsobject.has("id")){
							user.setId(jsobject.getString("id"));
						}
						if(jsobject.has("name")){
							user.setNickname(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							user.setUserface(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							user.setMyword(jsobject.getString("sign"));
						}
						if(jsobject.has("background")){
							user.setHousebg(jsobject.getString("background"));
						}
						// The sender of the reply is stored as the comment's user, while
						// replyToUser below goes into the separate replyuser slot.
						comment.setUser(user);
					}

					if(mapList.get(i).containsKey("replyToUser")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("replyToUser").toString());
						UserModel user=new UserModel();
						if(jsobject.has("id")){
							user.setId(jsobject.getString("id"));
						}
						if(jsobject.has("name")){
							user.setNickname(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							user.setUserface(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							user.setMyword(jsobject.getString("sign"));
						}
						if(jsobject.has("background")){
							user.setHousebg(jsobject.getString("background"));
						}
						comment.setReplyuser(user);
					}

					// A comment on a contribution carries that contribution here; it is mapped
					// into a FunwordModel, and the author's fields sit at the same level as the
					// contribution's own fields.
					if(mapList.get(i).containsKey("ywzContribution")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("ywzContribution").toString());
						FunwordModel funword=new FunwordModel();
						if(jsobject.has("id")){
							funword.setId(jsobject.getString("id"));
						}
						if(jsobject.has("content")){
							funword.setContent(jsobject.getString("content"));
						}
						if(jsobject.has("createTime")){
							funword.setCreateTime(jsobject.getString("createTime"));
						}
						if(jsobject.has("publishTime")){
							funword.setPublishTime(jsobject.getString("publishTime"));
						}

						// getInt also accepts numeric strings, so a "zan" of "15" sets a like
						// count of 15; a non-numeric value throws JSONException.
						if(jsobject.has("zan")){
							funword.setLikeCount(jsobject.getInt("zan"));
						}
						if(jsobject.has("share")){
							funword.setShreCount(jsobject.getInt("share"));
						}
						if(jsobject.has("comment")){
							funword.setCommentCount(jsobject.getInt("comment"));
						}
						if(jsobject.has("status")){
							funword.setStatus(jsobject.getInt("status"));
						}
						if(jsobject.has("user_id")){
							funword.setAuthorId(jsobject.getString("user_id"));
						}

						if(jsobject.has("name")){
							funword.setAuthorName(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							funword.setAuthorFace(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							funword.setAuthorword(jsobject.getString("sign"));
						}
						// Only the presence of "openid" matters; its value is never read, and the
						// flag is set to 1 even when the value is empty.
						if(jsobject.has("openid")){
							funword.setIsotherlogin(1);
						}
						comment.setFunword(funword);
					}
					// A comment on a channel post carries the post here instead; one entry can
					// fill both the funword and the post when both keys are present.
					if(mapList.get(i).containsKey("ywzChannelPost")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("ywzChannelPost").toString());
						PostModel post=new PostModel();
						if(jsobject.has("id")){
							// Post ids are read as int, unlike the string ids used for users and
							// contributions.
							post.setId(jsobject.getInt("id"));
						}
						if(jsobject.has("name")){
							post.setName(jsobject.getString("name"));
						}
						if(jsobject.has("content")){
							post.setContent(jsobject.getString("content"));
						}
						if(jsobject.has("createTime")){
							post.setCreatetime(jsobject.getString("createTime"));
						}
						if(jsobject.has("comment")){
							post.setComments(jsobject.getInt("comment"));
						}
						if(jsobject.has("tag")){
							post.setTag(jsobject.getString("tag"));
						}
						if(jsobject.has("zan")){
							// Likes are read as long here, while the contribution's like count
							// above uses getInt.
							post.setLikes(jsobject.getLong("zan"));
						}
						//帖子用户					
						UserModel user= new UserModel();							
						// The post's author is spread over prefixed "user_" keys in the same
						// object rather than nested.
						if (jsobject.has("user_id")) {
							user.setId(jsobject.getString("user_id"));
						}
						if (jsobject.has("user_name")) {
							user.setNickname(jsobject.getString("user_name"));
						}
						if (jsobject.has("user_photo")) {
							user.setUserface(jsobject.getString("user_photo"));
						}
						if (jsobject.has("user_sign")) {
							user.setMyword(jsobject.getString("user_sign"));
						}
						if (jsobject.has("user_background")) {
							user.setHousebg(jsobject.getString("user_background"));
						}
						// A UserModel is attached even when none of the user_ keys exist, so a
						// post's user is never null after this block.
						post.setUser(user);

						comment.setPost(post);
					}

					// The comment is added only after all its nested objects parse. If a later
					// entry fails, the entries already added are kept; for example, a bad third
					// entry returns a list of two.
					commentList.add(comment);
				}	
			} catch (JSONException e) {
				// The partial list built so far is still returned after this log call.
				e.printStackTrace();
			}
		}
		return commentList;
	}
	
	//获取未读回复列表
	public List<CommentModel> getUserReplies(String user_id,int pageSize,int pageNumber)
	{
		// Reads the same "comments" array shape as getUserComments and maps it field for field the
		// same way; only the endpoint differs.
		List<CommentModel>commentList=new ArrayList<CommentModel>();

		String param="user_id="+user_id+"&pageSize="+pageSize+"&pageNumber="+pageNumber;

		String response = fetchString(MyApplication.getInstance(), ApiUrls.unreadCommentListFromUserUrl, param);			

		if (isValidResponse(response)) {
			try {
				//转成Map数组
				List<? extends Map<String, ?>>mapList=JsonUtil.parseList("comments",response);

				// Each entry is mapped with the same key checks as in getUserComments, so a change
				// to one mapping has to be made in both methods.
				for (int i = 0; i < mapList.size(); i++) {
					CommentModel comment=new CommentModel();

					if(mapList.get(i).containsKey("id")){
						comment.setId(mapList.get(i).get("id").toString());
					}

					if(mapList.get(i).containsKey("content")){
						comment.setContent(mapList.get(i).get("content").toString());
					}
					
					if(mapList.get(i).containsKey("type")){
						comment.setType(Integer.parseInt(mapList.get(i).get("type").toString()));
					}
					if(mapList.get(i).containsKey("createTime")){
						comment.setCreatetime(mapList.get(i).get("createTime").toString());
					}


					if(mapList.get(i).containsKey("replyFromUser")){
						// As above, the nested value must stringify to JSON text, or the loop
						// stops and the list holds only the earlier entries.
						JSONObject jsobject=new JSONObject(mapList.get(i).get("replyFromUser").toString());
						UserModel user=new UserModel();
						if(jsobject.has("id")){
							user.setId(jsobject.getString("id"));
						}
						if(jsobject.has("name")){
							user.setNickname(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							user.setUserface(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							user.setMyword(jsobject.getString("sign"));
						}
						if(jsobject.has("background")){
							user.setHousebg(jsobject.getString("background"));
						}
						comment.setUser(user);
					}

					if(mapList.get(i).containsKey("replyToUser")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("replyToUser").toString());
						UserModel user=new UserModel();
						if(jsobject.has("id")){
							user.setId(jsobject.getString("id"));
						}
						if(jsobject.has("name")){
							user.setNickname(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							user.setUserface(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							user.setMyword(jsobject.getString("sign"));
						}
						if(jsobject.has("background")){
							user.setHousebg(jsobject.getString("background"));
						}
						comment.setReplyuser(user);
					}

					// The contribution mapping matches getUserComments, including the openid flag
					// that depends only on the key's presence.
					if(mapList.get(i).containsKey("ywzContribution")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("ywzContribution").toString());
						FunwordModel funword=new FunwordModel();
						if(jsobject.has("id")){
							funword.setId(jsobject.getString("id"));
						}
						if(jsobject.has("content")){
							funword.setContent(jsobject.getString("content"));
						}
						if(jsobject.has("createTime")){
							funword.setCreateTime(jsobject.getString("createTime"));
						}
						if(jsobject.has("publishTime")){
							funword.setPublishTime(jsobject.getString("publishTime"));
						}

						if(jsobject.has("zan")){
							funword.setLikeCount(jsobject.getInt("zan"));
						}
						if(jsobject.has("share")){
							funword.setShreCount(jsobject.getInt("share"));
						}
						if(jsobject.has("comment")){
							funword.setCommentCount(jsobject.getInt("comment"));
						}
						if(jsobject.has("status")){
							funword.setStatus(jsobject.getInt("status"));
						}
						if(jsobject.has("user_id")){
							funword.setAuthorId(jsobject.getString("user_id"));
						}

						if(jsobject.has("name")){
							funword.setAuthorName(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							funword.setAuthorFace(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							funword.setAuthorword(jsobject.getString("sign"));
						}
						if(jsobject.has("openid")){
							funword.setIsotherlogin(1);
						}
						comment.setFunword(funword);
					}
					// The post mapping also always attaches a UserModel built from the prefixed
					// user_ keys.
					if(mapList.get(i).containsKey("ywzChannelPost")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("ywzChannelPost").toString());
						PostModel post=new PostModel();
						if(jsobject.has("id")){
							post.setId(jsobject.getInt("id"));
						}
						if(jsobject.has("name")){
							post.setName(jsobject.getString("name"));
						}
						if(jsobject.has("content")){
							post.setContent(jsobject.getString("content"));
						}
						if(jsobject.has("createTime")){
							post.setCreatetime(jsobject.getString("createTime"));
						}
						if(jsobject.has("comment")){
							post.setComments(jsobject.getInt("comment"));
						}
						if(jsobject.has("tag")){
							post.setTag(jsobject.getString("tag"));
						}
						if(jsobject.has("zan")){
							post.setLikes(jsobject.getLong("zan"));
						}
						//帖子用户					
						UserModel user= new UserModel();							
						if (jsobject.has("user_id")) {
							user.setId(jsobject.getString("user_id"));
						}
						if (jsobject.has("user_name")) {
							user.setNickname(jsobject.getString("user_name"));
						}
						if (jsobject.has("user_photo")) {
							user.setUserface(jsobject.getString("user_photo"));
						}
						if (jsobject.has("user_sign")) {
							user.setMyword(jsobject.getString("user_sign"));
						}
						if (jsobject.has("user_background")) {
							user.setHousebg(jsobject.getString("user_background"));
						}
						post.setUser(user);

						comment.setPost(post);
					}

					// A NumberFormatException from the type field escapes here exactly as in
					// getUserComments.
					commentList.add(comment);
				}	
			} catch (JSONException e) {
				// A malformed entry ends the loop, and the entries parsed before it are returned.
				e.printStackTrace();
			}
		}
		return commentList;
	}
	
	//获取用户消息列表
	public List<CommentModel> getUserNews(String user_id,int pageSize,int pageNumber)
	{
		// Messages come from a different array key ("userNews") and reuse CommentModel, but only
		// id, content, creation time and the two users are filled in.
		List<CommentModel>commentList=new ArrayList<CommentModel>();

		String param="user_id="+user_id+"&pageSize="+pageSize+"&pageNumber="+pageNumber;

		// The same paging parameters are sent as for the comment lists.
		String response = fetchString(MyApplication.getInstance(), ApiUrls.userNewsListUrl, param);			

		if (isValidResponse(response)) {
			try {
				//转成Map数组
				List<? extends Map<String, ?>>mapList=JsonUtil.parseList("userNews",response);

				// There is no type field in this mapping, so each model keeps its default type.
				for (int i = 0; i < mapList.size(); i++) {
					CommentModel comment=new CommentModel();

					if(mapList.get(i).containsKey("id")){
						comment.setId(mapList.get(i).get("id").toString());
					}
					if(mapList.get(i).containsKey("content")){
						comment.setContent(mapList.get(i).get("content").toString());
					}

					if(mapList.get(i).containsKey("createTime")){
						comment.setCreatetime(mapList.get(i).get("createTime").toString());
					}

					// The sender fills the same user slot that replyFromUser fills for comments,
					// so a view can treat both lists alike.
					if(mapList.get(i).containsKey("sender")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("sender").toString());
						UserModel user=new UserModel();
						if(jsobject.has("id")){
							user.setId(jsobject.getString("id"));
						}
						if(jsobject.has("name")){
							user.setNickname(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							user.setUserface(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							user.setMyword(jsobject.getString("sign"));
						}
						if(jsobject.has("background")){
							user.setHousebg(jsobject.getString("background"));
						}
						comment.setUser(user);
					}

					// The receiver goes into the replyuser slot, mirroring replyToUser for
					// comments.
					if(mapList.get(i).containsKey("receiver")){
						JSONObject jsobject=new JSONObject(mapList.get(i).get("receiver").toString());
						UserModel user=new UserModel();
						if(jsobject.has("id")){
							user.setId(jsobject.getString("id"));
						}
						if(jsobject.has("name")){
							user.setNickname(jsobject.getString("name"));
						}
						if(jsobject.has("photo")){
							user.setUserface(jsobject.getString("photo"));
						}
						if(jsobject.has("sign")){
							user.setMyword(jsobject.getString("sign"));
						}
						if(jsobject.has("background")){
							user.setHousebg(jsobject.getString("background"));
						}
						comment.setReplyuser(user);
					}

					// Each message is added only after both nested users parse; a failure here
					// keeps the earlier messages.
					commentList.add(comment);
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Empty on a rejected reply, and possibly partial after a parse error.
		return commentList;
	}
	//举报帖子评论
	public void reportPostComment(String user_id,String comment_id,String content)
	{
		// The content is URL-encoded before it is added to the parameter string.
		String param="user_id="+user_id+"&comment_id="+comment_id+"&content="+FunwordRepository.encodeParam(content);
		// Reports go to the post-comment report endpoint; the caller gets no result back.
		String response = fetchString(MyApplication.getInstance(), ApiUrls.createPostCommentReportUrl, param);
		// The reply is checked but nothing is read from it, so success and failure look the same
		// to the caller.
		if (isValidResponse(response)) { 			 

		}	
	}
	
	//举报表情评论
	public void reportFunwordComment(String user_id,String comment_id,String content)
	{
		// As in reportPostComment, the content is URL-encoded in the parameter string.
		String param="user_id="+user_id+"&comment_id="+comment_id+"&content="+FunwordRepository.encodeParam(content);
		// This uses the contribution-comment endpoint; the parameters are the same as in
		// reportPostComment.
		String response = fetchString(MyApplication.getInstance(), ApiUrls.createContributionCommentReportUrl, param);
		// As with post comment reports, the reply's content is never used.
		if (isValidResponse(response)) { 			 

		}	
	}
	
	//发简讯
	public int sendMessage(String sender_id,String receiver_id,String content)
	{
		// 0 is returned unless a valid reply carries an integer "status".
		int status=0;
		// Only the content is passed through encodeParam; both ids are concatenated as given.
		String param="sender_id="+sender_id+"&receiver_id="+receiver_id+"&content="+FunwordRepository.encodeParam(content);
		String response = fetchString(MyApplication.getInstance(), ApiUrls.createUserNewsUrl, param);
		if (isValidResponse(response)) {
			try {
				JSONObject jsStatus = new JSONObject(response); 
				// Without a "status" key the method still returns 0, the same as a failed request.
				if (jsStatus.has("status")) {
					status=jsStatus.getInt("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}	
		// Callers can only tell success from the server's own status code; any local failure
		// collapses to 0.
		return status;
	}
	
	//清除信息
	public int clearUserNews(String user_id)
	{
		// This deletes the user's private notes and returns the server's "status" field. The
		// result is 0 on any failure.
		int status=0;
		// Only the user id is sent, so this request has no paging or per-message selection.
		String param="user_id="+user_id;
		String response = fetchString(MyApplication.getInstance(), ApiUrls.clearUserNewsUrl, param);	
		if (isValidResponse(response)) {
			try {
				JSONObject jsStatus = new JSONObject(response); 
				// As in sendMessage, a reply that parses but lacks "status" returns 0.
				if (jsStatus.has("status")) {
					status=jsStatus.getInt("status");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A malformed reply is logged above and the default 0 is returned.
		return status;
	}

}
