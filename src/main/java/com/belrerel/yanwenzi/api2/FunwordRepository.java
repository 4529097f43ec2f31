/*
 * Wraps the app's contribution server endpoints. Each public method builds a query string of
 * key=value pairs joined by &, sends it with the inherited fetchString using the application
 * instance as context, and checks the reply with isValidResponse. It then turns the JSON into
 * FunwordModel, CommentModel, OrderModel or ActivityModel objects, or a status integer. The two
 * public list loaders getPagedFunwords and getDatedFunwords share a persisted "lastdate"
 * preference so day headers carry on across pages and calls. An invalid reply yields an empty
 * list, a zero status or an unfilled model; a JSONException caught in a method is printed, not
 * rethrown, while a NumberFormatException from count parsing reaches the caller.
 */
package com.belrerel.yanwenzi.api2;

import com.belrerel.yanwenzi.api.ApiUrls;
import com.belrerel.yanwenzi.remote.RemoteClient;
import com.belrerel.yanwenzi.business.model.ActivityModel;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.OrderModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.JsonUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 趣文Repository
 */
public class FunwordRepository extends RemoteClient {

    /**
     * Shared instance, created lazily by getInstance. The class declares no other fields, so
     * callers differ only in the arguments they pass.
     */
    private static FunwordRepository instance;
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FunwordRepository getInstance() {
        if (instance == null) {
            instance = new FunwordRepository();
        }

        return instance;
    }

    /**
     * Percent-encodes free text as UTF-8 so that characters such as &, = or spaces cannot split or
     * corrupt the query string. URLEncoder turns a space into + and "a&b" into "a%26b". A null
     * input comes back as null, and concatenating it yields the literal text null in the query.
     */
    static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        // Every Java platform must support UTF-8, so the catch below only satisfies the checked
        // exception and wraps it unchecked.
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // 获取精品趣文列表
    public List<FunwordModel> getPagedFunwords(int pageSize, int pageNumber) {
        // The result is filled in place and returned even when the request fails, so callers get
        // an empty list rather than null.
        List<FunwordModel> list = new ArrayList<>();
        // Paging values are plain ints, so they need no encoding; pageSize=20, pageNumber=2 gives
        // "pageSize=20&pageNumber=2".
        String params = "pageSize=" + pageSize + "&pageNumber=" + pageNumber;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.niceContributionListUrl, params);
        // On an invalid reply nothing is parsed and the empty list is returned.
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                // 版主置顶的趣文
                if (resultObj.has("adminContribution")) {
                    // getString returns the nested object's JSON text, which is parsed again into
                    // its own JSONObject.
                    JSONObject funOBJ = new JSONObject(resultObj.getString("adminContribution"));
                    FunwordModel funword = new FunwordModel();
                    if (funOBJ.has("id")) {
                        funword.setId(funOBJ.getString("id"));
                    }
                    if (funOBJ.has("title")) {
                        funword.setTitle((funOBJ.getString("title")));
                    }
                    if (funOBJ.has("content")) {
                        funword.setContent(funOBJ.getString("content"));
                    }
                    if (funOBJ.has("createTime")) {
                        funword.setCreateTime(funOBJ.getString("createTime"));
                    }
                    if (funOBJ.has("publishTime")) {
                        funword.setPublishTime(funOBJ.getString("publishTime"));
                    }
                    // Counts are read with getInt, which accepts numbers and numeric strings.
                    if (funOBJ.has("zan")) {
                        funword.setLikeCount(funOBJ.getInt("zan"));
                    }
                    if (funOBJ.has("share")) {
                        funword.setShreCount(funOBJ.getInt("share"));
                    }
                    if (funOBJ.has("comment")) {
                        funword.setCommentCount(funOBJ.getInt("comment"));
                    }
                    if (funOBJ.has("status")) {
                        funword.setStatus(funOBJ.getInt("status"));
                    }
                    if (funOBJ.has("user_id")) {
                        funword.setAuthorId(funOBJ.getString("user_id"));
                    }
                    if (funOBJ.has("name")) {
                        funword.setAuthorName(funOBJ.getString("name"));
                    }
                    if (funOBJ.has("photo")) {
                        funword.setAuthorFace(funOBJ.getString("photo"));
                    }
                    if (funOBJ.has("sign")) {
                        funword.setAuthorword(funOBJ.getString("sign"));
                    }
                    if (funOBJ.has("background")) {
                        funword.setAuthorbackground(funOBJ.getString("background"));
                    }
                    // Only the presence of "openid" is tested, not its value; entries without it
                    // leave the login flag at the model's default.
                    if (funOBJ.has("openid")) {
                        funword.setIsotherlogin(1);
                    }
                    // Inserted at index 0 while the list is still empty, so the pinned entry leads
                    // the page. It is not run through the day-header logic below, so it never sets
                    // showdate or moves "lastdate".
                    list.add(0, funword);
                }

                // Each element is a map of one contribution's fields, read below by key.
                List<Map<String, Object>> resultlist = JsonUtil.parseList(
                        "contributions", result);
                // Starts from the day stored by the previous load, so a page that continues the
                // same day as the last item of the previous page shows no new header.
                String date = PreferenceUtil.getString(
                        MyApplication.getInstance(), "lastdate");
                for (int i = 0; i < resultlist.size(); i++) {
                    FunwordModel funword = new FunwordModel();
                    // Each field is copied only when its key is present; absent keys leave the
                    // model's defaults, and present values are converted with toString().
                    if (resultlist.get(i).containsKey("id")) {
                        funword.setId(resultlist.get(i).get("id").toString());
                    }
                    if (resultlist.get(i).containsKey("title")) {
                        funword.setTitle((resultlist.get(i).get("title").toString()));
                    }
                    if (resultlist.get(i).containsKey("content")) {
                        funword.setContent((resultlist.get(i).get("content").toString()));
                    }
                    if (resultlist.get(i).containsKey("createTime")) {
                        funword.setCreateTime(resultlist.get(i).get("createTime").toString());
                    }
                    if (resultlist.get(i).containsKey("publishTime")) {
                        funword.setPublishTime(resultlist.get(i).get("publishTime").toString());
                    }
                    if (resultlist.get(i).containsKey("zan")) {
                        // Integer.parseInt throws NumberFormatException on a non-numeric value;
                        // the handler in this method only catches JSONException, so that error
                        // leaves the method and drops the whole page.
                        funword.setLikeCount(Integer.parseInt(resultlist.get(i).get("zan").toString()));
                    }
                    if (resultlist.get(i).containsKey("share")) {
                        funword.setShreCount(Integer.parseInt(resultlist.get(i).get("share").toString()));
                    }
                    if (resultlist.get(i).containsKey("comment")) {
                        funword.setCommentCount(Integer.parseInt(resultlist.get(i).get("comment").toString()));
                    }
                    if (resultlist.get(i).containsKey("status")) {
                        funword.setStatus(Integer.parseInt(resultlist.get(i).get("status").toString()));
                    }
                    if (resultlist.get(i).containsKey("user_id")) {
                        funword.setAuthorId(resultlist.get(i).get("user_id").toString());
                    }
                    if (resultlist.get(i).containsKey("name")) {
                        funword.setAuthorName(resultlist.get(i).get("name").toString());
                    }
                    if (resultlist.get(i).containsKey("photo")) {
                        funword.setAuthorFace(resultlist.get(i).get("photo").toString());
                    }
                    if (resultlist.get(i).containsKey("sign")) {
                        funword.setAuthorword(resultlist.get(i).get("sign").toString());
                    }
                    if (resultlist.get(i).containsKey("background")) {
                        funword.setAuthorbackground((resultlist.get(i).get("background").toString()));
                    }
                    if (resultlist.get(i).containsKey("openid")) {
                        funword.setIsotherlogin(1);
                    }

                    // Reduces the "yyyyMMddHHmmss" publish time to its "yyyy-MM-dd" day and flags
                    // the item with showdate 1 when its day differs from the previous item's day.
                    // Example: stored day A, items published on A, A, B. The first two match and
                    // get no flag. The third flags, sets the local date to B and stores B. This
                    // makes one header per day in server order.
                    try {
                        String publishsTime = DateUtil.format2(DateUtil.parse2(
                                funword.getPublishTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd");
                        if (!publishsTime.equals(date)) {
                            date = publishsTime;
                            funword.setShowdate(1);
                            // Stored at once, per item, so the next page and getDatedFunwords
                            // continue from the last day seen, even if this loop later stops.
                            PreferenceUtil.putString(MyApplication.getInstance(),
                                    "lastdate", date);
                        }
                    } catch (ParseException e) {
                        // A publish time that cannot be parsed clears the stored day. The local
                        // date is left unchanged, so later items on this page still compare
                        // against it. On the next load, the first item with a valid time will
                        // differ from the empty value and get a header.
                        PreferenceUtil.putString(MyApplication.getInstance(), "lastdate",
                                "");
                    }
                    // Every contribution is added, whether or not its date parsed.
                    list.add(funword);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // 获取趣文列表（时间优先）
    public List<FunwordModel> getDatedFunwords(int pageSize, int pageNumber) {
        // Same field mapping and day-header logic as getPagedFunwords, but with no pinned entry
        // and no JSON parsing of its own.
        List<FunwordModel> list = new ArrayList<>();

        String params = "pageSize=" + pageSize + "&pageNumber=" + pageNumber;
        // Differs from the paged list only in the endpoint queried.
        String result = fetchString(MyApplication.getInstance(), ApiUrls.newContributionListUrl, params);
        if (isValidResponse(result)) {
            List<Map<String, Object>> resultlist = JsonUtil.parseList(
                    "contributions", result);
            // Reads the same "lastdate" key that getPagedFunwords writes. Whichever list loaded
            // last decides whether the first item here gets a header.
            String date = PreferenceUtil.getString(
                    MyApplication.getInstance(), "lastdate");
            for (int i = 0; i < resultlist.size(); i++) {
                FunwordModel funword = new FunwordModel();
                if (resultlist.get(i).containsKey("id")) {
                    funword.setId(resultlist.get(i).get("id").toString());
                }
                if (resultlist.get(i).containsKey("title")) {
                    funword.setTitle((resultlist.get(i).get("title").toString()));
                }
                if (resultlist.get(i).containsKey("content")) {
                    funword.setContent((resultlist.get(i).get("content").toString()));
                }
                if (resultlist.get(i).containsKey("createTime")) {
                    funword.setCreateTime(resultlist.get(i).get("createTime").toString());
                }
                if (resultlist.get(i).containsKey("publishTime")) {
                    funword.setPublishTime(resultlist.get(i).get("publishTime").toString());
                }
                if (resultlist.get(i).containsKey("zan")) {
                    funword.setLikeCount(Integer.parseInt(resultlist.get(i).get("zan").toString()));
                }
                if (resultlist.get(i).containsKey("share")) {
                    funword.setShreCount(Integer.parseInt(resultlist.get(i).get("share").toString()));
                }
                if (resultlist.get(i).containsKey("comment")) {
                    funword.setCommentCount(Integer.parseInt(resultlist.get(i).get("comment").toString()));
                }
                if (resultlist.get(i).containsKey("status")) {
                    funword.setStatus(Integer.parseInt(resultlist.get(i).get("status").toString()));
                }
                if (resultlist.get(i).containsKey("user_id")) {
                    funword.setAuthorId(resultlist.get(i).get("user_id").toString());
                }
                if (resultlist.get(i).containsKey("name")) {
                    funword.setAuthorName(resultlist.get(i).get("name").toString());
                }
                if (resultlist.get(i).containsKey("photo")) {
                    funword.setAuthorFace(resultlist.get(i).get("photo").toString());
                }
                if (resultlist.get(i).containsKey("sign")) {
                    funword.setAuthorword(resultlist.get(i).get("sign").toString());
                }
                if (resultlist.get(i).containsKey("background")) {
                    funword.setAuthorbackground(resultlist.get(i)
                            .get("background").toString());
                }
                if (resultlist.get(i).containsKey("openid")) {
                    funword.setIsotherlogin(1);
                }
                // Same day comparison as the paged list: flag and store when the day changes,
                // clear the stored day when the time cannot be parsed.
                try {
                    String publishsTime = DateUtil.format2(DateUtil.parse2(
                            funword.getPublishTime(), "yyyyMMddHHmmss"), "yyyy-MM-dd");
                    if (!publishsTime.equals(date)) {
                        date = publishsTime;
                        funword.setShowdate(1);
                        PreferenceUtil.putString(MyApplication.getInstance(),
                                "lastdate", date);
                    }
                } catch (ParseException e) {
                    PreferenceUtil.putString(MyApplication.getInstance(), "lastdate",
                            "");
                }
                list.add(funword);
            }
        }

        return list;
    }

    // 提交趣文
    public int submitContribution(String userId, String type, String tag, String content) {
        // Stays 0 when the reply is invalid, cannot be parsed or has no "status", so those cases
        // read the same as a server status of 0.
        int status = 0;

        // The user id is sent as given, while content, type and tag go through encodeParam, so
        // free text containing & or = stays a single value.
        String params = "user_id=" + userId + "&content=" + encodeParam(content) + "&type=" + encodeParam(type) + "&tag=" + encodeParam(tag);
        String result = fetchString(MyApplication.getInstance(), ApiUrls.createContributionUrl, params);
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                // Only the top-level "status" integer is read; any other fields in the reply are
                // ignored.
                if (resultObj != null && resultObj.has("status")) {
                    status = resultObj.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    // 获取个人趣文列表（服务端）
    public List<FunwordModel> getUserFunwords(String userId, int pageSize, int pageNumber) {
        // Lists one user's own contributions, page by page.
        List<FunwordModel> list = new ArrayList<>();

        // pageSize and pageNumber follow the same paging form as the public lists; only user_id is
        // added.
        String params = "user_id=" + userId + "&pageSize=" + pageSize + "&pageNumber=" + pageNumber;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.myContributionUrl, params);
        if (isValidResponse(result)) {
            List<Map<String, Object>> resultlist = JsonUtil.parseList(
                    "contributions", result);
            // Maps fewer fields than the public lists: no title, background or openid. There is no
            // day-header logic, so "lastdate" is neither read nor changed.
            for (int i = 0; i < resultlist.size(); i++) {
                FunwordModel funword = new FunwordModel();
                if (resultlist.get(i).containsKey("id")) {
                    funword.setId(resultlist.get(i).get("id").toString());
                }
                if (resultlist.get(i).containsKey("content")) {
                    funword.setContent((resultlist.get(i).get("content").toString()));
                }
                if (resultlist.get(i).containsKey("createTime")) {
                    funword.setCreateTime(resultlist.get(i).get("createTime").toString());
                }
                if (resultlist.get(i).containsKey("publishTime")) {
                    funword.setPublishTime(resultlist.get(i).get("publishTime").toString());
                }
                if (resultlist.get(i).containsKey("zan")) {
                    funword.setLikeCount(Integer.parseInt(resultlist.get(i)
                            .get("zan").toString()));
                }
                if (resultlist.get(i).containsKey("share")) {
                    funword.setShreCount(Integer.parseInt(resultlist.get(i)
                            .get("share").toString()));
                }
                if (resultlist.get(i).containsKey("comment")) {
                    funword.setCommentCount(Integer.parseInt(resultlist.get(i)
                            .get("comment").toString()));
                }
                if (resultlist.get(i).containsKey("user_id")) {
                    funword.setAuthorId(resultlist.get(i).get("user_id").toString());
                }
                if (resultlist.get(i).containsKey("name")) {
                    funword.setAuthorName(resultlist.get(i).get("name").toString());
                }
                if (resultlist.get(i).containsKey("photo")) {
                    funword.setAuthorFace(resultlist.get(i).get("photo").toString());
                }
                if (resultlist.get(i).containsKey("sign")) {
                    funword.setAuthorword(resultlist.get(i).get("sign").toString());
                }
                // Status is kept per item, so the caller can tell the user's contributions apart
                // by state.
                if (resultlist.get(i).containsKey("status")) {
                    funword.setStatus(Integer.parseInt(resultlist.get(i)
                            .get("status").toString()));
                }
                list.add(funword);
            }
        }
        return list;
    }

    /**
     * Sends the delete request; the reply is checked but not read, so the caller gets no outcome.
     * The same holds for every void request method below.
     */
    public void deleteMyFunword(String userId, String contributionId) {
        // Both ids are inserted as given, without encodeParam.
        String params = "user_id=" + userId + "&contribution_id=" + contributionId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.deleteMyContributionUrl, params);
        if (isValidResponse(result)) {
        }
    }

    /**
     * Sends a like for one contribution by id; no user id is part of the request.
     */
    public void likeFunword(String id) {
        String params = "id=" + id;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.zanContributionUrl, params);
        if (isValidResponse(result)) {
        }

    }

    /**
     * The reverse of likeFunword, posted to its own endpoint with the same single "id" parameter.
     */
    public void unlikeFunword(String id) {
        String params = "id=" + id;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.cancelZanContributionUrl, params);
        if (isValidResponse(result)) {
        }


    }

    /**
     * Reports one share of a contribution so the server can raise its share count; the new count
     * is not read back.
     */
    public void countFunwordShare(String id) {
        String params = "id=" + id;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.shareContributionUrl, params);
        if (isValidResponse(result)) {
        }
    }

    // 收藏趣文
    public void collectFunword(String userId, String contributionId) {
        // The user and contribution ids are sent unencoded.
        String params = "user_id=" + userId + "&contribution_id=" + contributionId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.collectContributionUrl, params);
        if (isValidResponse(result)) {
        }
    }

    // 取消趣文收藏
    public void uncollectFunword(String userId, String contributionId) {
        // Uses the same two parameters as collectFunword, but a different endpoint.
        String params = "user_id=" + userId + "&contribution_id=" + contributionId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.cancelContributionUrl, params);
        if (isValidResponse(result)) {
        }
    }

    // 获取收藏的趣文列表
    public List<FunwordModel> getCollectedFunwords(String userId, int pageSize, int pageNumber) {
        // Each returned model carries two ids: the collection record id in collectid and the
        // contribution id in id.
        List<FunwordModel> list = new ArrayList<>();

        String params = "user_id=" + userId + "&pageSize=" + pageSize + "&pageNumber=" + pageNumber;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.collectionListUrl, params);
        if (isValidResponse(result)) {
            try {
                // Items here sit under "collections", each wrapping the contribution as a nested
                // "contribution" value.
                List<Map<String, Object>> resultlist = JsonUtil.parseList(
                        "collections", result);
                for (int i = 0; i < resultlist.size(); i++) {
                    FunwordModel funword = new FunwordModel();
                    if (resultlist.get(i).containsKey("id")) {
                        // The outer "id" belongs to the collection record, not the contribution.
                        funword.setCollectid(resultlist.get(i).get("id").toString());
                    }
                    // A record without a nested contribution is skipped entirely, so the list can
                    // be shorter than the server's page.
                    if (resultlist.get(i).containsKey("contribution")) {
                        // The nested value is parsed again from its toString() form, so it must be
                        // JSON object text.
                        JSONObject funOBJ = new JSONObject(resultlist.get(i).get("contribution").toString());
                        if (funOBJ.has("id")) {
                            funword.setId(funOBJ.getString("id"));
                        }
                        if (funOBJ.has("title")) {
                            funword.setTitle((funOBJ.getString("title")));
                        }
                        if (funOBJ.has("content")) {
                            funword.setContent(funOBJ.getString("content"));
                        }
                        if (funOBJ.has("user_id")) {
                            funword.setAuthorId(funOBJ.getString("user_id"));
                        }
                        if (funOBJ.has("name")) {
                            funword.setAuthorName(funOBJ.getString("name"));
                        }
                        if (funOBJ.has("photo")) {
                            funword.setAuthorFace(funOBJ.getString("photo"));
                        }
                        if (funOBJ.has("background")) {
                            funword.setAuthorbackground(funOBJ.getString("background"));
                        }
                        if (funOBJ.has("sign")) {
                            funword.setAuthorword(funOBJ.getString("sign"));
                        }
                        if (funOBJ.has("zan")) {
                            funword.setLikeCount(funOBJ.getInt("zan"));
                        }
                        if (funOBJ.has("share")) {
                            funword.setShreCount(funOBJ.getInt("share"));
                        }
                        if (funOBJ.has("comment")) {
                            funword.setCommentCount(funOBJ.getInt("comment"));
                        }
                        // Each item goes to the front, which reverses server order: records A, B,
                        // C become C, B, A. A JSONException on any record stops the loop, and the
                        // records already added are returned.
                        list.add(0, funword);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    // 获取趣文评论列表
    public List<CommentModel> getFunwordComments(String contributionId, int pageSize, int pageNumber) {
        // Loads one page of comments on a contribution, each with its author, the user replied to,
        // and a minimal contribution reference.
        List<CommentModel> list = new ArrayList<>();

        String params = "contribution_id=" + contributionId + "&pageSize=" + pageSize + "&pageNumber=" + pageNumber;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.commentListUrl, params);
        if (isValidResponse(result)) {
            try {
                List<Map<String, Object>> resultlist = JsonUtil.parseList(
                        "comments", result);
                for (int i = 0; i < resultlist.size(); i++) {
                    CommentModel comment = new CommentModel();
                    if (resultlist.get(i).containsKey("id")) {
                        comment.setId(resultlist.get(i).get("id").toString());
                    }
                    if (resultlist.get(i).containsKey("content")) {
                        comment.setContent(resultlist.get(i).get("content").toString());
                    }
                    if (resultlist.get(i).containsKey("createTime")) {
                        comment.setCreatetime(resultlist.get(i).get("createTime").toString());
                    }
                    // The comment's author becomes the comment's user. Server keys are renamed
                    // here: name to nickname, photo to userface, sign to myword, background to
                    // housebg.
                    if (resultlist.get(i).containsKey("replyFromUser")) {
                        JSONObject useOBJ = new JSONObject(resultlist.get(i).get("replyFromUser").toString());
                        UserModel user = new UserModel();
                        if (useOBJ.has("id")) {
                            user.setId(useOBJ.getString("id"));
                        }
                        if (useOBJ.has("name")) {
                            user.setNickname(useOBJ.getString("name"));
                        }
                        if (useOBJ.has("photo")) {
                            user.setUserface(useOBJ.getString("photo"));
                        }
                        if (useOBJ.has("sign")) {
                            user.setMyword(useOBJ.getString("sign"));
                        }
                        if (useOBJ.has("background")) {
                            user.setHousebg(useOBJ.getString("background"));
                        }
                        comment.setUser(user);
                    }
                    // The user being replied to uses the same renaming as the author but is stored
                    // as replyuser. It stays unset when the key is absent.
                    if (resultlist.get(i).containsKey("replyToUser")) {
                        JSONObject useOBJ = new JSONObject(resultlist.get(i)
                                .get("replyToUser").toString());
                        UserModel user = new UserModel();
                        if (useOBJ.has("id")) {
                            user.setId(useOBJ.getString("id"));
                        }
                        if (useOBJ.has("name")) {
                            user.setNickname(useOBJ.getString("name"));
                        }
                        if (useOBJ.has("photo")) {
                            user.setUserface(useOBJ.getString("photo"));
                        }
                        if (useOBJ.has("sign")) {
                            user.setMyword(useOBJ.getString("sign"));
                        }
                        if (useOBJ.has("background")) {
                            user.setHousebg(useOBJ.getString("background"));
                        }
                        comment.setReplyuser(user);
                    }
                    // Only id and content of the commented contribution are copied, enough to
                    // identify and preview it.
                    if (resultlist.get(i).containsKey("contribution")) {
                        JSONObject funOBJ = new JSONObject(resultlist.get(i)
                                .get("contribution").toString());
                        FunwordModel funword = new FunwordModel();
                        if (funOBJ.has("id")) {
                            funword.setId(funOBJ.getString("id"));
                        }
                        if (funOBJ.has("content")) {
                            funword.setContent(funOBJ.getString("content"));
                        }
                        comment.setFunword(funword);
                    }
                    list.add(comment);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // 发表评论
    public int submitComment(String contributionId, String replyFromId, String replyToId, String content) {
        int status = 0;

        // Only content is encoded; the contribution and both user ids go in as given.
        String params = "contribution_id=" + contributionId +
                "&reply_from_id=" + replyFromId + "&reply_to_id=" + replyToId +
                "&content=" + encodeParam(content);
        String result = fetchString(MyApplication.getInstance(), ApiUrls.createCommentUrl, params);
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                // Returns the server's "status", or 0 when it is absent or the reply could not be
                // read.
                if (resultObj.has("status")) {
                    status = resultObj.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * Clears the comments this user has written. It returns the server status, or 0 on any
     * failure.
     */
    public int clearWrittenComments(String userId) {
        int status = 0;

        String params = "user_id=" + userId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.clearCommentListFromUserUrl, params);
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has("status")) {
                    status = resultObj.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * The counterpart of clearWrittenComments for comments this user has received, using the same
     * parameter and status handling.
     */
    public int clearReceivedComments(String userId) {
        int status = 0;

        String params = "user_id=" + userId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.clearCommentListToUserUrl, params);
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has("status")) {
                    status = resultObj.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    // 获取待审核的趣文（仅 id 与内容）
    public List<FunwordModel> getAuditFunwords(String userId) {
        // Loads contributions waiting for this user to audit; only id and content are mapped.
        List<FunwordModel> list = new ArrayList<>();

        String params = "user_id=" + userId;
        // Takes no paging parameters, so the size of the batch is up to the server.
        String result = fetchString(MyApplication.getInstance(), ApiUrls.randomAuditContributionListUrl, params);
        if (isValidResponse(result)) {
            List<Map<String, Object>> resultlist = JsonUtil.parseList(
                    "contributions", result);
            for (int i = 0; i < resultlist.size(); i++) {
                FunwordModel funword = new FunwordModel();
                if (resultlist.get(i).containsKey("id")) {
                    funword.setId(resultlist.get(i).get("id").toString());
                }
                if (resultlist.get(i).containsKey("content")) {
                    funword.setContent((resultlist.get(i).get("content").toString()));
                }
                list.add(funword);
            }
        }
        return list;
    }

    // 更新趣文状态
    public int auditFunword(String userId, String contributionId, int status) {
        // Returns the server's status for the audit call, kept apart from the status argument
        // being submitted.
        int resultStatus = 0;

        // The requested status is sent as its decimal form. Its meaning is set by the server and
        // is not checked here.
        String params = "user_id=" + userId + "&contribution_id=" + contributionId +
                "&status=" + status;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.auditContributionUrl, params);
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has("status")) {
                    resultStatus = resultObj.getInt("status");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultStatus;
    }

    // orderInfo 格式：以 * 分隔的 "id_order" 项
    public List<OrderModel> getCategoryOrders() {
        // Reads an ordering list from a single string field, not from a JSON array.
        List<OrderModel> list = new ArrayList<OrderModel>();

        // The endpoint takes no parameters, so an empty query string is sent.
        String result = fetchString(MyApplication.getInstance(), ApiUrls.categoryOrderInfoUrl, "");
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has("orderInfo")) {
                    String orderInfo = resultObj.getString("orderInfo");
                    if (!StringUtils.isEmpty(orderInfo)) {
                        // String.split takes a regular expression, so the * separator must be
                        // escaped.
                        String[] classInfoArray = orderInfo.split("\\*");
                        for (String aClassInfoArray : classInfoArray) {
                            OrderModel order = new OrderModel();
                            // Empty segments, such as those from "**", are skipped.
                            if (!StringUtils.isEmpty(aClassInfoArray)) {
                                // Example: "3_1*5_2*7*8_" gives orders (3,1) and (5,2). "7" has no
                                // order part. "8_" splits to just "8", because split drops
                                // trailing empty strings. Both are left out. An OrderModel is only
                                // added once an order number is set.
                                order.setId(aClassInfoArray.split("_")[0]);
                                if (aClassInfoArray.split("_").length > 1 && !StringUtils.isEmpty(aClassInfoArray.split("_")[1])) {
                                    // A non-numeric order throws NumberFormatException, which the
                                    // JSONException handler does not catch.
                                    order.setOrder(Integer.parseInt(aClassInfoArray
                                            .split("_")[1]));
                                    list.add(order);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    // orderInfo 格式：以 * 分隔的 "id_order" 项
    public List<OrderModel> getExpressionOrders() {
        List<OrderModel> list = new ArrayList<>();

        // Same format and parsing as getCategoryOrders, but read from a different endpoint.
        String result = fetchString(MyApplication.getInstance(), ApiUrls.expressionOrderInfoUrl, "");
        // Parsing matches getCategoryOrders line for line, including the skipped entries and the
        // uncaught NumberFormatException.
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj.has("orderInfo")) {
                    String orderInfo = resultObj.getString("orderInfo");
                    if (!StringUtils.isEmpty(orderInfo)) {
                        String[] classInfoArray = orderInfo.split("\\*");
                        for (String aClassInfoArray : classInfoArray) {
                            OrderModel order = new OrderModel();
                            if (!StringUtils.isEmpty(aClassInfoArray)) {
                                order.setId(aClassInfoArray.split("_")[0]);
                                if (aClassInfoArray.split("_").length > 1 && !StringUtils.isEmpty(aClassInfoArray.split("_")[1])) {
                                    order.setOrder(Integer.parseInt(aClassInfoArray
                                            .split("_")[1]));
                                    list.add(order);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    // 获取活动配置及其趣文列表
    public ActivityModel getActivity() {
        // Created before the request and always returned, so on an invalid reply, a missing
        // "hdConfig" or a JSON error the caller gets an empty or partly filled model, never null.
        ActivityModel activity = new ActivityModel();

        List<FunwordModel> list = new ArrayList<>();
        String result = fetchString(MyApplication.getInstance(), ApiUrls.validHdConfigUrl, "");
        if (isValidResponse(result)) {
            try {
                JSONObject resultObj = new JSONObject(result);
                if (resultObj != null && resultObj.has("hdConfig")) {
                    // The contribution list is read from inside the "hdConfig" text, not from the
                    // top level of the reply.
                    List<Map<String, Object>> resultlist = JsonUtil.parseList(
                            "contributions", resultObj.getString("hdConfig"));
                    for (int i = 0; i < resultlist.size(); i++) {
                        FunwordModel funword = new FunwordModel();
                        if (resultlist.get(i).containsKey("id")) {
                            funword.setId(resultlist.get(i).get("id").toString());
                        }
                        if (resultlist.get(i).containsKey("title")) {
                            funword.setTitle((resultlist.get(i).get("title").toString()));
                        }
                        if (resultlist.get(i).containsKey("content")) {
                            funword.setContent((resultlist.get(i).get("content").toString()));
                        }
                        if (resultlist.get(i).containsKey("createTime")) {
                            funword.setCreateTime(resultlist.get(i).get("createTime").toString());
                        }
                        if (resultlist.get(i).containsKey("publishTime")) {
                            funword.setPublishTime(resultlist.get(i).get("publishTime").toString());
                        }
                        // Unlike the other lists, no comment count, sign, background or openid is
                        // read for activity entries.
                        if (resultlist.get(i).containsKey("zan")) {
                            funword.setLikeCount(Integer.parseInt(resultlist.get(i).get("zan").toString()));
                        }
                        if (resultlist.get(i).containsKey("share")) {
                            funword.setShreCount(Integer.parseInt(resultlist.get(i).get("share").toString()));
                        }
                        if (resultlist.get(i).containsKey("status")) {
                            funword.setStatus(Integer.parseInt(resultlist.get(i).get("status").toString()));
                        }
                        if (resultlist.get(i).containsKey("user_id")) {
                            funword.setAuthorId(resultlist.get(i).get("user_id").toString());
                        }
                        if (resultlist.get(i).containsKey("name")) {
                            funword.setAuthorName(resultlist.get(i).get("name").toString());
                        }
                        if (resultlist.get(i).containsKey("photo")) {
                            funword.setAuthorFace(resultlist.get(i).get("photo").toString());
                        }
                        list.add(funword);
                    }
                    // The list is attached before the config fields are read, so a later
                    // JSONException still leaves the entries on the model.
                    activity.setFunlist(list);
                    // "hdConfig" is parsed a second time as an object for its own fields.
                    JSONObject resultOBJ = new JSONObject(resultObj.getString("hdConfig"));
                    if (resultOBJ.has("id")) {
                        activity.setId(resultOBJ.getString("id"));
                    }
                    if (resultOBJ.has("bannerImg")) {
                        activity.setBannerimg(resultOBJ.getString("bannerImg"));
                    }
                    if (resultOBJ.has("content")) {
                        // Server "content" is stored as the introduction, and server
                        // "introduction" below is stored as the share content; the keys cross
                        // over.
                        activity.setIntroduction(resultOBJ.getString("content"));
                    }
                    if (resultOBJ.has("count")) {
                        // getInt accepts a number or a numeric string; anything else throws
                        // JSONException, and fields after it stay unset.
                        activity.setCount(resultOBJ.getInt("count"));
                    }
                    if (resultOBJ.has("introduction")) {
                        activity.setSharecontent(resultOBJ.getString("introduction"));
                    }
                    if (resultOBJ.has("title")) {
                        activity.setTitle(resultOBJ.getString("title"));
                    }
                    if (resultOBJ.has("topImg")) {
                        activity.setDetailsimg(resultOBJ.getString("topImg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return activity;
    }

    /**
     * Asks the server to raise the activity's count by activity id; the new count is not read
     * back.
     */
    public void addActivityCount(String hdId) {
        String params = "hd_id=" + hdId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.addHdCountUrl, params);
        if (isValidResponse(result)) {

        }
    }

    // 以趣文参加活动
    public void submitActivityFunword(String hdId, String userId, String contributionId) {
        // Enters an existing contribution into an activity; all three ids are sent as given.
        String params = "hd_id=" + hdId + "&user_id=" + userId + "&contribution_id=" + contributionId;
        String result = fetchString(MyApplication.getInstance(), ApiUrls.addHdJoinUrl, params);
        if (isValidResponse(result)) {
        }
    }

    public void reportFunword(String userId, String contributionId, String content) {
        // The report text is encoded, while both ids are sent unencoded.
        String params = "contribution_id=" + contributionId + "&user_id=" + userId + "&content=" + encodeParam(content);
        String result = fetchString(MyApplication.getInstance(), ApiUrls.createReportUrl, params);
        if (isValidResponse(result)) {
        }
    }
}
