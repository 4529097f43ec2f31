/*
 * Wraps the forum endpoints in blocking calls that each build a query string, send it through
 * fetchString with the application context, and turn the reply into models. List readers pull a
 * named array out of the reply with JsonUtil.parseList and copy each item's keys into new
 * ChannelModel, PostModel, CommentModel, UserModel or CollectUpdateModel objects, setting a field
 * only when its key is present. Write calls that report an outcome read an integer status from the
 * top-level JSON object and fall back to 0. The follow, collect and like calls send their request
 * and return nothing. The methods here share no fields of their own, so they can be called in any
 * order.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.remote.RemoteClient;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.CollectUpdateModel;
import com.belrerel.yanwenzi.business.model.CommentModel;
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
 * Client for the forum endpoints. Every call blocks on fetchString with the application context.
 * List getters return an empty list, never null, when the response fails isValidResponse.
 * Free-text values (content, tag) are percent-encoded; the other parameters are joined as given.
 */
public class ForumApi extends RemoteClient{
	public List<ChannelModel> getChannelList(int count,int page){
		List<ChannelModel> list = new ArrayList<ChannelModel>();
		// Page values are appended as given, so count 20 and page 2 give pageSize=20&pageNumber=2;
		// nothing here checks their range.
		String params = "pageSize="+count+"&pageNumber="+page;
		String content = fetchString(MyApplication.getInstance(), ApiUrls.channelListUrl, params);
		// When the response fails validation the loop is skipped and the empty list built above is
		// returned.
		if(isValidResponse(content)){
			List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("ywzChannels", content);
			for(int i=0;i<itemlist.size();i++){
				ChannelModel channel = new ChannelModel();
				// Values go through toString before parsing, so a JSON number 12 and a string "12"
				// both give channel id 12; an absent key leaves that field at the model's default.
				if(itemlist.get(i).containsKey("id"))
					channel.setChannelId(Integer.parseInt(itemlist.get(i).get("id").toString()));
				if(itemlist.get(i).containsKey("icon"))
					channel.setChannelFace(itemlist.get(i).get("icon").toString());
				if(itemlist.get(i).containsKey("name"))
					channel.setChannelName(itemlist.get(i).get("name").toString());
				if(itemlist.get(i).containsKey("postCount"))
					channel.setPostNumber(Long.parseLong(itemlist.get(i).get("postCount").toString()));
				if(itemlist.get(i).containsKey("summary"))
					channel.setChannelSummary(itemlist.get(i).get("summary").toString());
				if(itemlist.get(i).containsKey("tag"))
					channel.setChannelTag(itemlist.get(i).get("tag").toString());
				// Each item is added even if none of its keys matched, which gives a model holding
				// only default values.
				list.add(channel);
			}
		}
		return list;
	}
	
	public int createPost(String userid,int channelid,String content, String tag){
		int status = 0;
		// Only content and tag are encoded; userid is joined as given, so it must not contain
		// characters such as & or = that would split the query.
		String params = "user_id="+userid+"&channel_id="+channelid+"&content="+FunwordRepository.encodeParam(content)+"&tag="+FunwordRepository.encodeParam(tag);
		String result = fetchString(MyApplication.getInstance(), ApiUrls.createPostUrl, params);
		// Without a valid response the request still counts as sent, but the method returns 0.
		if(isValidResponse(result)){
			try{
				JSONObject obj = new JSONObject(result);
				if(obj != null){
					if(obj.has("status")){
						// status stays 0 when the reply has no status key or cannot be parsed as a
						// JSON object; a reply of {"status":1} returns 1.
						status = obj.getInt("status");
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public List<PostModel> getChannelPosts(int channelid,int count,int page){
		List<PostModel> list = new ArrayList<PostModel>();
		// The channel id narrows the listing; paging works as in getChannelList.
		String params = "channel_id="+channelid+"&pageSize="+count+"&pageNumber="+page;
		String content = fetchString(MyApplication.getInstance(), ApiUrls.postListUrl, params);
		if(isValidResponse(content)){
			// Each item in the ywzPosts array holds the post fields and its author's fields side
			// by side.
			List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("ywzPosts", content);
			for(int i=0;i<itemlist.size();i++){
				PostModel postmodel = new PostModel();
				// Numeric fields use the same toString-then-parse path as getChannelList, so both
				// numbers and numeric strings are accepted.
				if(itemlist.get(i).containsKey("id"))
					postmodel.setId(Integer.parseInt(itemlist.get(i).get("id").toString()));
				if(itemlist.get(i).containsKey("name"))
					postmodel.setName(itemlist.get(i).get("name").toString());
				if(itemlist.get(i).containsKey("content"))
					postmodel.setContent(itemlist.get(i).get("content").toString());
				if(itemlist.get(i).containsKey("createTime"))
					postmodel.setCreatetime(itemlist.get(i).get("createTime").toString());
				if(itemlist.get(i).containsKey("comment"))
					postmodel.setComments(Long.parseLong(itemlist.get(i).get("comment").toString()));
				if(itemlist.get(i).containsKey("tag"))
					postmodel.setTag(itemlist.get(i).get("tag").toString());
				if(itemlist.get(i).containsKey("zan"))
					postmodel.setLikes(Long.parseLong(itemlist.get(i).get("zan").toString()));

				// The author is built from flat user_ keys on the same item, not from a nested
				// object, and a UserModel is attached even when none of those keys exist.
				UserModel usermodel = new UserModel();
				if(itemlist.get(i).containsKey("user_id"))
					usermodel.setId(itemlist.get(i).get("user_id").toString());
				if(itemlist.get(i).containsKey("user_name"))
					usermodel.setNickname(itemlist.get(i).get("user_name").toString());
				if(itemlist.get(i).containsKey("user_photo"))
					usermodel.setUserface(itemlist.get(i).get("user_photo").toString());
				if(itemlist.get(i).containsKey("user_sign"))
					usermodel.setMyword(itemlist.get(i).get("user_sign").toString());
				if(itemlist.get(i).containsKey("user_background"))
					usermodel.setHousebg(itemlist.get(i).get("user_background").toString());
				postmodel.setUser(usermodel);
				list.add(postmodel);
			}
		}
		return list;
	}
	
	public List<CommentModel> getPostComments(int postid,int count,int page){
		List<CommentModel> list = new ArrayList<CommentModel>();
		String params = "post_id="+postid+"&pageSize="+count+"&pageNumber="+page;
		// The comment listing is read from the reply under the ywzPosts key, the same key used for
		// post lists.
		String content = fetchString(MyApplication.getInstance(), ApiUrls.channelCommentListUrl, params);
		if(isValidResponse(content)){
			try{
				List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("ywzPosts", content);
				// A JSONException from any nested object ends the whole loop, and the method
				// returns the comments added before the failing item.
				for(int i=0;i<itemlist.size();i++){
					CommentModel cm = new CommentModel();
					if(itemlist.get(i).containsKey("id"))
						cm.setId(itemlist.get(i).get("id").toString());
					if(itemlist.get(i).containsKey("content"))
						cm.setContent(itemlist.get(i).get("content").toString());
					if(itemlist.get(i).containsKey("createTime"))
						cm.setCreatetime(itemlist.get(i).get("createTime").toString());
					if(itemlist.get(i).containsKey("channelPost")){
						// Nested objects arrive as map values and are turned back into JSONObject
						// through their string form so has and typed getters can be used; only the
						// parent post's id and content are kept.
						JSONObject post = new JSONObject(itemlist.get(i).get("channelPost").toString());
						PostModel pm = new PostModel();
						if(post.has("id"))
							pm.setId(post.getInt("id"));
						if(post.has("content"))
							pm.setContent(post.getString("content"));
						cm.setPost(pm);
					}
					// replyFromUser becomes the comment's author through setUser, while
					// replyToUser below is stored through setReplyuser.
					if(itemlist.get(i).containsKey("replyFromUser")){
						JSONObject replyfrom = new JSONObject(itemlist.get(i).get("replyFromUser").toString());
						UserModel um = new UserModel();
						if(replyfrom.has("id"))
							um.setId(replyfrom.getString("id"));
						if(replyfrom.has("name"))
							um.setNickname(replyfrom.getString("name"));
						if(replyfrom.has("photo"))
							um.setUserface(replyfrom.getString("photo"));
						if(replyfrom.has("sign"))
							um.setMyword(replyfrom.getString("sign"));
						if(replyfrom.has("background"))
							um.setHousebg(replyfrom.getString("background"));
						cm.setUser(um);
					}
					if(itemlist.get(i).containsKey("replyToUser")){
						// Reads the same five keys as replyFromUser; a comment with no replyToUser
						// leaves the reply user unset.
						JSONObject replyto = new JSONObject(itemlist.get(i).get("replyToUser").toString());
						UserModel replyToUser = new UserModel();
						if(replyto.has("id"))
							replyToUser.setId(replyto.getString("id"));
						if(replyto.has("name"))
							replyToUser.setNickname(replyto.getString("name"));
						if(replyto.has("photo"))
							replyToUser.setUserface(replyto.getString("photo"));
						if(replyto.has("sign"))
							replyToUser.setMyword(replyto.getString("sign"));
						if(replyto.has("background"))
							replyToUser.setHousebg(replyto.getString("background"));
						cm.setReplyuser(replyToUser);
					}
					list.add(cm);
				}
			}catch(JSONException e){	}
		}
		return list;
	}
	
	public int replyToComment(int postid,String userfrom,String userto,String comment){
		int status = 0;
		// reply_from_id and reply_to_id are joined as given; only the comment text is encoded.
		String params = "post_id="+postid+"&reply_from_id="+userfrom+"&reply_to_id="+userto+"&content="+FunwordRepository.encodeParam(comment);
		String content = fetchString(MyApplication.getInstance(), ApiUrls.createChannelCommentUrl, params);
		if(isValidResponse(content)){
			try{
				JSONObject obj = new JSONObject(content);
				// Same status rule as createPost: the result is 0 unless a status key is read.
				if(obj.has("status")){
					status = obj.getInt("status");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public void followChannel(String usrid,int channelid){
		// The outcome is not passed back, so a caller cannot tell from this method whether the
		// follow took effect.
		String params = "user_id="+usrid+"&channel_id="+channelid;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.createChannelCollectionUrl, params);
		if(!isValidResponse(content)){
			
		}
	}
	
	public void unfollowChannel(String usrid,int channelid){
		// Same parameters as followChannel, posted to the cancel endpoint instead.
		String params = "user_id="+usrid+"&channel_id="+channelid;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.cancelChannelCollectionUrl, params);
		if(!isValidResponse(content)){
			
		}
	}
	
	public List<ChannelModel> getFollowedChannels(String usrid,int count,int page){
		List<ChannelModel> list = new ArrayList<ChannelModel>();
		String params = "user_id="+usrid+"&pageSize="+count+"&pageNumber="+page;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.userChannelCollectionListUrl, params);
		if(isValidResponse(content)){
			// Each entry in the collections array wraps its channel under ywzChannel, and the
			// channel fields are read there with typed getters rather than by parsing strings.
			List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("collections", content);
			try {
				// As in getPostComments, a JSONException ends the loop and the channels gathered
				// up to that point are returned.
				for(int i=0;i<itemlist.size();i++){
					
					ChannelModel cm = new ChannelModel();
					if(itemlist.get(i).containsKey("ywzChannel")){
						JSONObject ywchannel = new JSONObject(itemlist.get(i).get("ywzChannel").toString());
						if(ywchannel.has("id"))
							cm.setChannelId(ywchannel.getInt("id"));
						if(ywchannel.has("icon"))
							cm.setChannelFace(ywchannel.getString("icon"));
						if(ywchannel.has("name"))
							cm.setChannelName(ywchannel.getString("name"));
						if(ywchannel.has("postCount"))
							cm.setPostNumber(ywchannel.getLong("postCount"));
						if(ywchannel.has("summary"))
							cm.setChannelSummary(ywchannel.getString("summary"));
						if(ywchannel.has("tag"))
							cm.setChannelTag(ywchannel.getString("tag"));
					}
					// An entry without ywzChannel still adds an empty ChannelModel, so each
					// collection entry before any parse failure yields one list element.
					list.add(cm);
				}
			} catch (JSONException e) {	}
		}
		return list;
	}

	public void collectPost(String usrid,int postid){
		String params = "user_id="+usrid+"&post_id="+postid;
		// Shares the user and post parameters with uncollectPost; only the endpoint differs.
		String content = fetchString(MyApplication.getInstance(),ApiUrls.createPostCollectionUrl, params);
		if(!isValidResponse(content)){
			
		}
	}
	
	public void uncollectPost(String usrid,int postid){
		String params = "user_id="+usrid+"&post_id="+postid;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.cancelPostCollectionUrl, params);
		if(!isValidResponse(content)){
			
		}
	}
	
	public List<PostModel> getCollectedPosts(String usrid,int count,int page){
		List<PostModel> list = new ArrayList<PostModel>();
		String params = "user_id="+usrid+"&pageSize="+count+"&pageNumber="+page;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.userPostCollectionListUrl, params);
		if(isValidResponse(content)){
			// Collected posts come from the collections array, each wrapping its post under
			// ywzChannelPost.
			List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("collections", content);
			try {
				for(int i=0;i<itemlist.size();i++){
					
					PostModel post = new PostModel();
					// Unlike getChannelPosts, no name is read here, and the user_ keys are taken
					// from the inner post object instead of the outer entry.
					if(itemlist.get(i).containsKey("ywzChannelPost")){
						JSONObject ywcposts = new JSONObject(itemlist.get(i).get("ywzChannelPost").toString());
						if(ywcposts.has("id"))
							post.setId(ywcposts.getInt("id"));
						if(ywcposts.has("comment"))
							post.setComments(ywcposts.getLong("comment"));
						if(ywcposts.has("content"))
							post.setContent(ywcposts.getString("content"));
						if(ywcposts.has("createTime"))
							post.setCreatetime(ywcposts.getString("createTime"));
						if(ywcposts.has("tag"))
							post.setTag(ywcposts.getString("tag"));
						if(ywcposts.has("zan"))
							post.setLikes(ywcposts.getLong("zan"));

						UserModel usermodel = new UserModel();
						if(ywcposts.has("user_id"))
							usermodel.setId(ywcposts.getString("user_id"));
						if(ywcposts.has("user_name"))
							usermodel.setNickname(ywcposts.getString("user_name"));
						if(ywcposts.has("user_photo"))
							usermodel.setUserface(ywcposts.getString("user_photo"));
						if(ywcposts.has("user_sign"))
							usermodel.setMyword(ywcposts.getString("user_sign"));
						if(ywcposts.has("user_background"))
							usermodel.setHousebg(ywcposts.getString("user_background"));
						post.setUser(usermodel);
					}
					// An entry lacking ywzChannelPost adds a PostModel with no user attached.
					list.add(post);
				}
			} catch (JSONException e) {	}
		}
		return list;
	}

	public void likePost(int postid){
		// Only the post id is sent; the request names no user.
		String params = "post_id="+postid;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.createPostZanUrl, params);
		if(!isValidResponse(content)){
			
		}
	}
	
	public void unlikePost(int postid){
		String params = "post_id="+postid;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.cancelPostZanUrl, params);
		if(!isValidResponse(content)){
			
		}
	}
	
	public List<PostModel> getUserPosts(String usrid,int count,int page){
		List<PostModel> list = new ArrayList<PostModel>();
		String params = "user_id="+usrid+"&pageSize="+count+"&pageNumber="+page;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.userPostListUrl, params);
		if(isValidResponse(content)){
			// The mapping matches getChannelPosts key for key and only the endpoint and user_id
			// filter differ, so a key change has to be made in both places to keep their output
			// alike.
			List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("ywzPosts", content);
			for(int i=0;i<itemlist.size();i++){
				PostModel postmodel = new PostModel();
				if(itemlist.get(i).containsKey("id"))
					postmodel.setId(Integer.parseInt(itemlist.get(i).get("id").toString()));
				if(itemlist.get(i).containsKey("name"))
					postmodel.setName(itemlist.get(i).get("name").toString());
				if(itemlist.get(i).containsKey("content"))
					postmodel.setContent(itemlist.get(i).get("content").toString());
				if(itemlist.get(i).containsKey("createTime"))
					postmodel.setCreatetime(itemlist.get(i).get("createTime").toString());
				if(itemlist.get(i).containsKey("comment"))
					postmodel.setComments(Long.parseLong(itemlist.get(i).get("comment").toString()));
				if(itemlist.get(i).containsKey("tag"))
					postmodel.setTag(itemlist.get(i).get("tag").toString());
				if(itemlist.get(i).containsKey("zan"))
					postmodel.setLikes(Long.parseLong(itemlist.get(i).get("zan").toString()));

				UserModel usermodel = new UserModel();
				if(itemlist.get(i).containsKey("user_id"))
					usermodel.setId(itemlist.get(i).get("user_id").toString());
				if(itemlist.get(i).containsKey("user_name"))
					usermodel.setNickname(itemlist.get(i).get("user_name").toString());
				if(itemlist.get(i).containsKey("user_photo"))
					usermodel.setUserface(itemlist.get(i).get("user_photo").toString());
				if(itemlist.get(i).containsKey("user_sign"))
					usermodel.setMyword(itemlist.get(i).get("user_sign").toString());
				if(itemlist.get(i).containsKey("user_background"))
					usermodel.setHousebg(itemlist.get(i).get("user_background").toString());
				postmodel.setUser(usermodel);
				list.add(postmodel);
			}
		}
		return list;
	}
	
	public int submitPost(String usrid,int postid,String report){
		int status = 0;
		// The postid argument is sent under channel_id, and the report text is the only encoded
		// value.
		String params = "user_id="+usrid+"&channel_id="+postid+"&content="+FunwordRepository.encodeParam(report);
		String content = fetchString(MyApplication.getInstance(),ApiUrls.createChannelReportUrl, params);
		if(isValidResponse(content)){
			try{
				JSONObject obj = new JSONObject(content);
				// 0 again means that no status was read.
				if(obj.has("status")){
					status = obj.getInt("status");
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return status;
	}
	
	public List<CollectUpdateModel> getPostCounts(String posts){
		List<CollectUpdateModel> list = new ArrayList<CollectUpdateModel>();
		// posts is joined as given under channelIds, so it must already be in the form the
		// endpoint expects and hold no characters that need escaping.
		String params = "channelIds="+posts;
		String content = fetchString(MyApplication.getInstance(),ApiUrls.channelPostCountsUrl, params);
		if(isValidResponse(content)){
			// Each postCountList entry pairs an id with a count; {"id":5,"count":40} gives a model
			// with id 5 and count 40.
			List<Map<String, Object>> itemlist = (List<Map<String, Object>>) JsonUtil.parseList("postCountList", content);
			for(int i=0;i<itemlist.size();i++){
				CollectUpdateModel m = new CollectUpdateModel();
				if(itemlist.get(i).containsKey("id"))
					m.setId(Integer.parseInt(itemlist.get(i).get("id").toString()));
				if(itemlist.get(i).containsKey("count"))
					m.setCount(Long.parseLong(itemlist.get(i).get("count").toString()));
				list.add(m);
			}
		}
		return list;
	}
	
}
