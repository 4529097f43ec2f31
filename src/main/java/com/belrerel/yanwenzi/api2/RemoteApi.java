/*
 * Wraps the app's server calls for accounts, private messages, funword lists, sign-in records and
 * the server date behind one shared instance returned by getInstance. Each method builds its
 * parameters and sends them through the inherited fetchString, or through postForm with a file
 * part, passing the application object and an ApiUrls address. It checks the reply with
 * isValidResponse before parsing any JSON. Replies are copied key by key into UserModel,
 * MessageModel, FunwordModel or MessagecountModel; absent keys are skipped and leave the model's
 * own defaults. JSON errors in the parsing blocks are caught, so callers get a preset value, an
 * empty list or a partly filled model instead of an exception.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.remote.RemoteClient;
import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.MessageModel;
import com.belrerel.yanwenzi.business.model.MessagecountModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.JsonUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteApi extends RemoteClient {

	/**
	 * Cached instance, created on the first getInstance call and returned on every later one.
	 */
	private static RemoteApi instance;

	/**
	 * Returns the cached instance; only the first call, made while the field is still null,
	 * constructs it.
	 */
	public static RemoteApi getInstance() {
		if (instance == null) {
			instance = new RemoteApi();
		}
		return instance;
	}

	/**
	 * Creates an account by multipart post and returns a UserModel filled from the reply's top
	 * level and its nested ywzUser object.
	 */
	public UserModel register(String email, String passwd, String name, InputStream imgStream,
							  String signinDate) {
		UserModel user = new UserModel();
		// Status starts at 0 so that a failed request or an unparsable body still returns a
		// defined status.
		user.setStatus(0);

		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("passwd", passwd);
		params.put("name", name);
		params.put("signinDates", signinDate);
		Map<String, InputStream> imgList = new HashMap<String, InputStream>();
		// An empty file part is sent when no image is given
		if (imgStream == null){
			ByteArrayInputStream temp = new ByteArrayInputStream(new byte[]{});
			imgList.put("file", temp);
		} else {
			imgList.put("file", imgStream);
		}
		// The string fields go as form fields and the image map as the file part, always under the
		// key "file".
		String result =  postForm(MyApplication.getInstance(), ApiUrls.createUserUrl, params, imgList);
		// On a rejected reply only the fixed failure message is set, and status keeps the 0 preset
		// above.
		if (!isValidResponse(result)) {
			user.setMsg("请求失败~");
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					if (response.has("status")) {
						// Here status is read with getInt, whereas login and updateProfile parse
						// it from getString.
						user.setStatus(response.getInt("status"));
					}
					if (response.has("msg")) {
						user.setMsg(response.getString("msg"));
					}
					// ywzUser is required: getString throws JSONException when the key is absent,
					// which the catch below absorbs. Status and msg from the top level have
					// already been copied by then.
					JSONObject ywzUser = new JSONObject(response.getString("ywzUser"));
					if (ywzUser != null) {
						if (ywzUser.has("id")) {
							user.setId(ywzUser.getString("id"));
						}
						if (ywzUser.has("email")) {
							user.setEmail(ywzUser.getString("email"));
						}
						if (ywzUser.has("name")) {
							user.setNickname(ywzUser.getString("name"));
						}
						if (ywzUser.has("photo")) {
							user.setUserface(ywzUser.getString("photo"));
						}
						if (ywzUser.has("payed")) {
							user.setAdpay(ywzUser.getInt("payed"));
						}
						if (ywzUser.has("background")) {
							user.setHousebg(ywzUser.getString("background"));
						}
						if (ywzUser.has("sign")) {
							user.setMyword(ywzUser.getString("sign"));
						}
						// A msg inside ywzUser replaces the top-level msg copied earlier, so the
						// nested one wins when both exist.
						if (ywzUser.has("msg")) {
							user.setMsg(ywzUser.getString("msg"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return user;
	}

	/**
	 * Logs in with email and password by a query-string request and maps the reply into a
	 * UserModel. Unlike register, birthday and sex are copied too.
	 */
	public UserModel login(String email, String password, String signinDate) {
		UserModel user = new UserModel();
		// Each value goes through FunwordRepository.encodeParam before being joined with '&' into
		// the parameter string.
		String params = "email="+FunwordRepository.encodeParam(email)+"&passwd="+FunwordRepository.encodeParam(password)+"&signinDates="+FunwordRepository.encodeParam(signinDate);
		String result = fetchString(MyApplication.getInstance(), ApiUrls.userLoginUrl, params);
		if (!isValidResponse(result)) {
			// Only msg is set on a rejected reply; status is left at whatever UserModel starts
			// with.
			user.setMsg("请求失败~");
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					if (response.has("status")) {
						// Status is read as text and parsed. "1" gives 1, while text that is not
						// an integer throws NumberFormatException, which the JSONException catch
						// does not handle.
						user.setStatus(Integer.parseInt(response.getString("status")));
					}
					// If ywzUser is missing, getString throws before any user field is set, but
					// the status copied above survives.
					JSONObject ywzUser = new JSONObject(response.getString("ywzUser"));
					if (ywzUser.has("id")){
						user.setId(ywzUser.getString("id"));
					}
					if (ywzUser.has("email")){
						user.setEmail(ywzUser.getString("email"));
					}
					if (ywzUser.has("name")){
						user.setNickname(ywzUser.getString("name"));
					}
					if (ywzUser.has("photo")){
						user.setUserface(ywzUser.getString("photo"));
					}
					if (ywzUser.has("birthdayStr")){
						user.setBirthday(ywzUser.getString("birthdayStr"));
					}
					if (ywzUser.has("sex")){
						user.setSex(ywzUser.getInt("sex"));
					}
					if (ywzUser.has("payed")){
						user.setAdpay(ywzUser.getInt("payed"));
					}
					if (ywzUser.has("background")){
						user.setHousebg(ywzUser.getString("background"));
					}
					if (ywzUser.has("sign")){
						user.setMyword(ywzUser.getString("sign"));
					}
					if (ywzUser.has("msg")){
						user.setMsg(ywzUser.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Sends the edited nickname, sex, birthday and optional image for userId, and returns the user
	 * as the server now reports it.
	 */
	public UserModel updateProfile(InputStream imgStream, String userId, String nickName,int sex,String birthday) {
		UserModel user = new UserModel();
		user.setStatus(0);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", userId);
		params.put("name", nickName);
		// Sex travels as decimal text, so 1 is sent as "1".
		params.put("sex", String.valueOf(sex));
		params.put("birthdayStr", birthday);
		Map<String, InputStream> imgList = new HashMap<String, InputStream>();
		// An empty file part is sent when no image is given
		if (imgStream == null){
			ByteArrayInputStream temp = new ByteArrayInputStream(new byte[]{});
			imgList.put("file", temp);
		} else {
			imgList.put("file", imgStream);
		}
		// Same multipart form as register, posted to the profile-change address.
		String result = postForm(MyApplication.getInstance(), ApiUrls.modifyUserInfoUrl, params, imgList);
		if (!isValidResponse(result)) {
			user.setMsg("请求失败~");
		} else {
			// JSON errors here are swallowed without a stack trace. Fields copied before the
			// failure stay set, and status keeps its 0 preset if parsing fails first.
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					if (response.has("status")) {
						user.setStatus(Integer.parseInt(response.getString("status")));
					}
					if (response.has("msg")) {
						user.setMsg(response.getString("msg"));
					}
					JSONObject ywzUser = new JSONObject(response.getString("ywzUser"));
					if (ywzUser.has("id")){
						user.setId(ywzUser.getString("id"));
					}
					if (ywzUser.has("email")){
						user.setEmail(ywzUser.getString("email"));
					}
					if (ywzUser.has("name")){
						user.setNickname(ywzUser.getString("name"));
					}
					if (ywzUser.has("photo")){
						user.setUserface(ywzUser.getString("photo"));
					}
					if (ywzUser.has("birthdayStr")){
						user.setBirthday(ywzUser.getString("birthdayStr"));
					}
					if (ywzUser.has("sex")){
						user.setSex(ywzUser.getInt("sex"));
					}
					if (ywzUser.has("payed")){
						user.setAdpay(ywzUser.getInt("payed"));
					}
					if (ywzUser.has("background")){
						user.setHousebg(ywzUser.getString("background"));
					}
					if (ywzUser.has("sign")){
						user.setMyword(ywzUser.getString("sign"));
					}
					if (ywzUser.has("msg")){
						user.setMsg(ywzUser.getString("msg"));
					}
				}
			} catch (JSONException e) {
			}
		}

		return user;
	}

	/**
	 * Returns one page of the user's messages, or an empty list when the reply is rejected.
	 */
	public List<MessageModel> getMessages(String uid, int pageSize, int pageNum) {
		List<MessageModel> messageList = new ArrayList<MessageModel>();
		// Values are concatenated as given, without encodeParam. uid "42", pageSize 20 and pageNum
		// 1 give "user_id=42&pageSize=20&pageNumber=1".
		String params = "user_id="+uid+"&pageSize="+pageSize+"&pageNumber="+pageNum;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.newsListUrl, params);
		if (isValidResponse(result)) {
			// Each element of the reply's "contributions" array arrives as a string map, and each
			// map becomes one MessageModel in the same order.
			List<Map<String, String>> messagesData = JsonUtil.parseList("contributions", result);
			for (int i = 0; i < messagesData.size(); i++){
				MessageModel message = new MessageModel();
				if (messagesData.get(i).containsKey("id")){
					message.setId(messagesData.get(i).get("id").toString());
				}
				if (messagesData.get(i).containsKey("content")){
					message.setContent(messagesData.get(i).get("content").toString());
				}
				if (messagesData.get(i).containsKey("createTime")){
					message.setDate(messagesData.get(i).get("createTime").toString());
				}
				if (messagesData.get(i).containsKey("status")){
					// status is parsed with Integer.parseInt, so a non-integer value throws
					// NumberFormatException out of this method.
					message.setStatus(Integer.parseInt(messagesData.get(i).get("status").toString()));
				}

				messageList.add(message);
			}
		}
		return messageList;
	}

	/**
	 * Returns the server's unread message number, or 0 when the request fails, the body isn't JSON
	 * or the key is absent.
	 */
	public int getUnreadMessageCount(String uid) {
		int messageCount = 0;
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.unreadNewNumberUrl, params);
		if (isValidResponse(result)) {
			JSONObject response;
			try {
				response = new JSONObject(result);
				if (response != null) {
					if (response.has("unreadNumber")) {
						messageCount = response.getInt("unreadNumber");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return messageCount;
	}

	/**
	 * Sends news_id to ApiUrls.readNewsUrl. Neither branch acts on the reply, so the caller learns
	 * nothing of the outcome.
	 */
	public void deleteNews(String mid){
		String params = "news_id="+mid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.readNewsUrl, params);
		if(!isValidResponse(result)) {
		} else {
		}
	}

	/**
	 * Returns the server's status for a password change, or -1 when no usable reply came back.
	 */
	public int changePassword(String uid, String oldPwd, String newPwd) {
		int status = -1;
		// Both passwords go through encodeParam, while uid is joined as given.
		String params = "user_id="+uid+"&oldPwd="+FunwordRepository.encodeParam(oldPwd)+"&newPwd="+FunwordRepository.encodeParam(newPwd);
		String result = fetchString(MyApplication.getInstance(), ApiUrls.modifyUserPasswdUrl, params);
		if (isValidResponse(result)) {
			JSONObject response;
			try {
				response = new JSONObject(result);
				if (response != null) {
					if (response.has("status")){
						status = response.getInt("status");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return status;
	}

	/**
	 * Sends user_id and mac to ApiUrls.syncLocalMacUrl. The reply is checked but changes nothing,
	 * and the method returns nothing.
	 */
	public void bindMac(String uid, String mac) {
		String params = "user_id="+uid+"&mac="+mac;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.syncLocalMacUrl, params);
		if(!isValidResponse(result)) {
		} else {
		}
	}

	/**
	 * Posts user_id to ApiUrls.syncLocalPayedUrl and discards the result, so a failed call cannot
	 * be seen by the caller.
	 */
	public void logout(String uid) {
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.syncLocalPayedUrl, params);
		if(!isValidResponse(result)) {
		} else {

		}
	}

	/**
	 * Returns the reply's syncMac value. It defaults to 1 when the request fails, the body isn't
	 * JSON or the key is missing, so callers cannot tell a default from a real 1.
	 */
	public int getMacSyncStatus(String uid, String mac) {
		int syncStatus = 1;
		String params = "user_id="+uid+"&mac="+mac;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.checkLocalMacUrl, params);
		if (isValidResponse(result)) {
			JSONObject response;
			try {
				response = new JSONObject(result);
				if (response != null) {
					if (response.has("syncMac")) {
						syncStatus = response.getInt("syncMac");
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return syncStatus;
	}

	/**
	 * Sends the encoded email to ApiUrls.forgetUserPasswdUrl. The outcome is not reported back.
	 */
	public void resetPassword(String email) {
		String params = "email="+FunwordRepository.encodeParam(email);
		String result = fetchString(MyApplication.getInstance(), ApiUrls.forgetUserPasswdUrl, params);
		if(!isValidResponse(result)) {
		} else {
		}

	}

	/**
	 * Returns one page of funwords from the general list address, with no user filter, as an empty
	 * list when the reply is rejected.
	 */
	public List<FunwordModel> getFunwords(int pageSize, int pageNum) {
		List<FunwordModel> funwordList = new ArrayList<FunwordModel>();
		// pageSize 10 and pageNum 2 give "pageSize=10&pageNumber=2".
		String params = "pageSize="+pageSize+"&pageNumber="+pageNum;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.adminPublishContributionListUrl, params);
		if (isValidResponse(result)) {
			List<Map<String, String>> funwordsData = JsonUtil.parseList("contributions", result);
			for (int i = 0; i < funwordsData.size(); i++){
				FunwordModel funword = new FunwordModel();
				if (funwordsData.get(i).containsKey("id")){
					funword.setId(funwordsData.get(i).get("id").toString());
				}
				if (funwordsData.get(i).containsKey("user_id")){
					funword.setAuthorId(funwordsData.get(i).get("user_id").toString());
				}
				if (funwordsData.get(i).containsKey("name")){
					funword.setAuthorName(funwordsData.get(i).get("name").toString());
				}
				if (funwordsData.get(i).containsKey("title")){
					funword.setTitle(funwordsData.get(i).get("title").toString());
				}
				if (funwordsData.get(i).containsKey("photo")){
					funword.setAuthorFace(funwordsData.get(i).get("photo").toString());
				}
				if (funwordsData.get(i).containsKey("content")){
					funword.setContent(funwordsData.get(i).get("content").toString());
				}
				if (funwordsData.get(i).containsKey("createTime")){
					funword.setCreateTime(funwordsData.get(i).get("createTime").toString());
				}
				if (funwordsData.get(i).containsKey("publishTime")){
					funword.setPublishTime(funwordsData.get(i).get("publishTime").toString());
				}
				if (funwordsData.get(i).containsKey("share")){
					// share, zan, comment and status are parsed as integers; any non-integer value
					// throws NumberFormatException out of the method. share is stored through
					// setShreCount and zan through setLikeCount.
					funword.setShreCount(Integer.parseInt(funwordsData.get(i).get("share").toString()));
				}
				if (funwordsData.get(i).containsKey("zan")){
					funword.setLikeCount(Integer.parseInt(funwordsData.get(i).get("zan").toString()));
				}
				if (funwordsData.get(i).containsKey("comment")){
					funword.setCommentCount(Integer.parseInt(funwordsData.get(i).get("comment").toString()));
				}
				if (funwordsData.get(i).containsKey("status")){
					funword.setStatus(Integer.parseInt(funwordsData.get(i).get("status").toString()));
				}

				funwordList.add(funword);
			}
		}
		return funwordList;
	}

	/**
	 * Same key-to-field mapping as getFunwords, but adds user_id and calls the per-user list
	 * address. Changes to one mapping should be mirrored in the other.
	 */
	public List<FunwordModel> getUserFunwords(String uid, int pageSize, int pageNum) {
		List<FunwordModel> funwordList = new ArrayList<FunwordModel>();
		String params = "user_id="+uid+"&pageSize="+pageSize+"&pageNumber="+pageNum;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.userPublishContributionListUrl, params);
		if (isValidResponse(result)) {
			List<Map<String, String>> funwordsData = JsonUtil.parseList("contributions", result);
			for (int i = 0; i < funwordsData.size(); i++){
				FunwordModel funword = new FunwordModel();
				if (funwordsData.get(i).containsKey("id")){
					funword.setId(funwordsData.get(i).get("id").toString());
				}
				if (funwordsData.get(i).containsKey("user_id")){
					funword.setAuthorId(funwordsData.get(i).get("user_id").toString());
				}
				if (funwordsData.get(i).containsKey("name")){
					funword.setAuthorName(funwordsData.get(i).get("name").toString());
				}
				if (funwordsData.get(i).containsKey("title")){
					funword.setTitle(funwordsData.get(i).get("title").toString());
				}
				if (funwordsData.get(i).containsKey("photo")){
					funword.setAuthorFace(funwordsData.get(i).get("photo").toString());
				}
				if (funwordsData.get(i).containsKey("content")){
					funword.setContent(funwordsData.get(i).get("content").toString());
				}
				if (funwordsData.get(i).containsKey("createTime")){
					funword.setCreateTime(funwordsData.get(i).get("createTime").toString());
				}
				if (funwordsData.get(i).containsKey("publishTime")){
					funword.setPublishTime(funwordsData.get(i).get("publishTime").toString());
				}
				if (funwordsData.get(i).containsKey("share")){
					funword.setShreCount(Integer.parseInt(funwordsData.get(i).get("share").toString()));
				}
				if (funwordsData.get(i).containsKey("zan")){
					funword.setLikeCount(Integer.parseInt(funwordsData.get(i).get("zan").toString()));
				}
				if (funwordsData.get(i).containsKey("comment")){
					funword.setCommentCount(Integer.parseInt(funwordsData.get(i).get("comment").toString()));
				}
				if (funwordsData.get(i).containsKey("status")){
					funword.setStatus(Integer.parseInt(funwordsData.get(i).get("status").toString()));
				}

				funwordList.add(funword);
			}
		}
		return funwordList;
	}

	/**
	 * Sends the encoded signature for uid. The returned status stays 0 whatever the server
	 * replies, because the reply is not read.
	 */
	public int updateSignature(String uid, String signature) {
		int status = 0;
		String params = "user_id="+uid+"&sign="+FunwordRepository.encodeParam(signature);
		String result = fetchString(MyApplication.getInstance(), ApiUrls.modifyUserSignUrl, params);
		if(!isValidResponse(result)) {
		} else {
		}
		return status;
	}

	/**
	 * Fills a MessagecountModel with comment and private-message counts; fields whose keys are
	 * absent keep the model's defaults.
	 */
	public MessagecountModel getMessageCount(String uid) {
		MessagecountModel messageCount = new MessagecountModel();
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.unreadCommentListToUserNumberUrl, params);
		if (isValidResponse(result)) {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					if (response.has("commentsCount")){
						messageCount.commentsCount = response.getInt("commentsCount");
					}
					if (response.has("userNewsCount")){
						// The server's userNewsCount is stored as privatemsgCount.
						messageCount.privatemsgCount = response.getInt("userNewsCount");
					}
				}
			}catch(JSONException ex){
			}
		}
		return messageCount;
	}

	/**
	 * Posts user_id to ApiUrls.clearUnreadUserNewsUrl and ignores the result.
	 */
	public void clearCommentsCount(String uid) {
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.clearUnreadUserNewsUrl, params);
		if(!isValidResponse(result)) {
		} else {
		}
	}

	/**
	 * Posts user_id to ApiUrls.clearUnreadUserContributionCommentNumberUrl and ignores the result.
	 */
	public void clearNewsCount(String uid) {
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.clearUnreadUserContributionCommentNumberUrl, params);
		if(!isValidResponse(result)) {
		} else {
		}
	}

	/**
	 * Logs in with an external open id, nickname and face picture, using the same reply mapping as
	 * login.
	 */
	public UserModel thirdPartyLogin(String openid, String nickName, String pic, String signinDate) {
		UserModel user = new UserModel();
		String params = "open_id="+FunwordRepository.encodeParam(openid)+"&user_name="+FunwordRepository.encodeParam(nickName)+"&face_url="+FunwordRepository.encodeParam(pic)+"&signinDates="+FunwordRepository.encodeParam(signinDate);
		String result = fetchString(MyApplication.getInstance(), ApiUrls.userLoginByQQUrl, params);
		// On a rejected reply the model comes back untouched, with no failure message, unlike
		// login and register.
		if (!isValidResponse(result)) {
		} else {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					if (response.has("status")) {
						user.setStatus(Integer.parseInt(response.getString("status")));
					}
					JSONObject ywzUser = new JSONObject(response.getString("ywzUser"));
					if (ywzUser.has("id")){
						user.setId(ywzUser.getString("id"));
					}
					if (ywzUser.has("email")){
						user.setEmail(ywzUser.getString("email"));
					}
					if (ywzUser.has("name")){
						user.setNickname(ywzUser.getString("name"));
					}
					if (ywzUser.has("photo")){
						user.setUserface(ywzUser.getString("photo"));
					}
					if (ywzUser.has("birthdayStr")){
						user.setBirthday(ywzUser.getString("birthdayStr"));
					}
					if (ywzUser.has("sex")){
						user.setSex(ywzUser.getInt("sex"));
					}
					if (ywzUser.has("payed")){
						user.setAdpay(ywzUser.getInt("payed"));
					}
					if (ywzUser.has("background")){
						user.setHousebg(ywzUser.getString("background"));
					}
					if (ywzUser.has("sign")){
						user.setMyword(ywzUser.getString("sign"));
					}
					if (ywzUser.has("msg")){
						user.setMsg(ywzUser.getString("msg"));
					}
				}
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Requests the user's sign-in record and returns it through the signcount and signstaus fields
	 * of a UserModel.
	 */
	public UserModel getSignInInfo(String uid) {
		UserModel user = new UserModel();
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.addUserSigninInfoUrl, params);
		if (isValidResponse(result)) {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					// optInt gives 0 for a missing or non-numeric status, so only a positive
					// status copies the counts. {"status":1,"count":5,"signinStatus":0} yields
					// signcount 5 and signstaus 0, while {"status":0} yields signstaus -1.
					if (response.optInt("status")>0) {
						user.signcount = response.optInt("count");
						user.signstaus = response.optInt("signinStatus");
					} else {
						user.signstaus = -1;
					}
				}
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * Like getSignInInfo but queries the detail address and also stores the reply's type in adpay.
	 */
	public UserModel getSignInDetail(String uid) {
		UserModel user = new UserModel();
		String params = "user_id="+uid;
		String result = fetchString(MyApplication.getInstance(), ApiUrls.querySigninInfoUrl, params);
		if (isValidResponse(result)) {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					if (response.optInt("status")>0) {
						user.signcount = response.optInt("count");
						user.signstaus = response.optInt("signinStatus");
						user.adpay = response.optInt("type");
					} else {
						// -1 marks a reply whose status was not positive. A rejected request
						// leaves signstaus at the model's default instead.
						user.signstaus = -1;
					}
				}
			}catch(JSONException ex){
				ex.printStackTrace();
			}
		}
		return user;
	}

	public String getServerDate(){
		String date = "";
		// The date query sends no parameters.
		String result = fetchString(MyApplication.getInstance(), ApiUrls.querySysDateUrl, "");
		if (isValidResponse(result)) {
			try {
				JSONObject response = new JSONObject(result);
				if (response != null) {
					// optString gives an empty string when date is absent, matching the empty
					// result returned on any failure.
					date = response.optString("date");
				}
			}catch(JSONException ex){
			}
		}
		return date;
	}

}
