/*
 * Wraps ForumApi calls so each one first checks network availability, then runs the request. The
 * outcome goes to a caller-supplied Handler as a Message whose what field encodes success, an
 * empty result, or -1 for no network. Post lists pass through markLikedPosts, which sets like
 * flags from the local ChannelPostDao. The two WithCache loaders read the DAO first and only go to
 * the server when it is empty. Operations without a Handler report nothing and are skipped
 * offline.
 */
package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.belrerel.yanwenzi.business.dao.ChannelPostDao;
import com.belrerel.yanwenzi.business.model.ChannelModel;
import com.belrerel.yanwenzi.business.model.CollectUpdateModel;
import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.business.model.PostModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区接口
 */
public class PostApi {

    /**
     * Single shared instance created lazily by getInstance(); the ForumApi client below belongs to
     * it.
     */
    private static PostApi instance;
    private com.belrerel.yanwenzi.api2.ForumApi api = new com.belrerel.yanwenzi.api2.ForumApi();

    public static PostApi getInstance()
    {
        if (instance == null) {
            instance = new PostApi();
        }
        return instance;
    }

    /**
     * 获取论坛列表
     */
    public void loadChannels(Handler handler, int pageSize, int pageNo) {
        // Replies with what 65798 and the list in obj when the server returns at least one
        // channel. Otherwise it replies 65799 with no obj, or -1 when offline. pageSize and pageNo
        // pass through unchanged for paging.
        Message message = new Message();
        List<ChannelModel> channels = new ArrayList<ChannelModel>();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            channels = api.getChannelList(pageSize, pageNo);

            if (channels.size() > 0) {
                message.what = 65798;
                message.obj = channels;
            } else {
                message.what = 65799;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    /**
     * 提交内容
     */
    public void submitPost(Handler handler, String usercode, int channelid, String title, String content) {
        Message message = new Message();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // Only a positive post id counts as success (what 1); zero or a negative id gives what
            // 0.
            int postid = api.createPost(usercode, channelid, title, content);

            if (postid > 0) {
                message.what = 1;
            } else {
                message.what = 0;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    /**
     * 获取论坛内容
     */
    public void loadPosts(Handler handler, int channelId, int pageSize, int pageNo, boolean isRefresh) {
        Message message = new Message();
        List<PostModel> posts = new ArrayList<PostModel>();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            posts = api.getChannelPosts(channelId, pageSize, pageNo);
            // Like flags are applied before the list reaches the Handler, so the receiver sees
            // local likes already merged in.
            posts = markLikedPosts(posts);

            message.obj = posts;

            if (posts.size() > 0) {
                message.what = 1;
            } else {
                // An empty page on refresh reports 0, but an empty page while loading more still
                // reports 1. For example, isRefresh false with zero posts gives what 1 and an
                // empty list in obj.
                message.what = isRefresh ? 0 : 1;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    /**
     * Sets likeflag to 1 on each post whose id ChannelPostDao records as liked, with one DAO
     * lookup per post, and returns the same list. Posts without a recorded like keep whatever flag
     * they had; the flag is never reset to 0. The list must be non-null.
     */
    public static List<PostModel> markLikedPosts(List<PostModel> posts) {

        for (int i = 0; i < posts.size(); ++i) {
            PostModel post = posts.get(i);
            boolean isLike = ChannelPostDao.getInstance().hasPostLike(
                    posts.get(i).getId());
            if (isLike){
                post.setLikeflag(1);
            }
            posts.set(i, post);
        }

        return posts;
    }

    /**
     * 获取评论内容
     */
    public void loadComments(Handler handler, int postId, int pageSize, int pageNo, boolean isRefresh) {
        Message message = new Message();
        List<CommentModel> comments = new ArrayList<CommentModel>();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            comments = api.getPostComments(postId, pageSize, pageNo);

            // Unlike loadPosts, no like marking is applied here; obj holds the list even when it
            // is empty.
            message.obj = comments;

            if (comments.size() > 0) {
                message.what = 1;
            } else {
                message.what = isRefresh ? 0 : 1;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    /**
     * 提交评论
     */
    public void submitComment(Handler handler, int postid, String usercode, String content,
            String images) {
        Message message = new Message();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // A positive comment id gives what 136 and anything else gives 137, the same codes as
            // submitReport in CommentService.
            int commentid = api.replyToComment(postid, usercode, content, images);

            if (commentid > 0) {
                message.what = 136;
            } else {
                message.what = 137;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    /**
     * 添加收藏
     */
    public void addFavorite(String usercode, int channelid) {
        // Fire-and-forget: with no Handler the caller gets no result, and calls made offline are
        // dropped.
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.followChannel(usercode, channelid);
        }
    }

    /**
     * 取消收藏
     */
    public void removeFavorite(String usercode, int channelid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.unfollowChannel(usercode, channelid);
        }
    }

    /**
     * 加载收藏的论坛
     */
    public void loadChannelsWithCache(Handler handler, String usercode, int pageSize, int pageNo) {
        Message message = new Message();
        List<ChannelModel> channels = new ArrayList<ChannelModel>();

        // The local cache wins. The server is asked only when the cache is empty, the network is
        // up and usercode is non-empty.
        channels = ChannelPostDao.getInstance().getChannels();

        if (channels.size() == 0) {
            if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance()) &&
                    !StringUtils.isEmpty(usercode)) {
                channels = api.getFollowedChannels(usercode, pageSize, pageNo);
            }
        }

        // Offline with an empty cache ends here with what 0, since this method never sends -1.
        // Non-empty results carry arg1 17.
        if (channels.size() > 0) {
            message.what = 1;
            message.arg1 = 17;
            message.obj = channels;
        } else {
            message.what = 0;
        }

        handler.sendMessage(message);
    }

    public void collectPost(String usercode, int postid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.collectPost(usercode, postid);
        }
    }

    public void uncollectPost(String usercode, int postid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.uncollectPost(usercode, postid);
        }
    }

    /**
     * 先读本地缓存，为空时再从服务器加载
     */
    public void loadPostsWithCache(Handler handler, String usercode, int pageSize, int pageNo) {
        Message message = new Message();
        List<PostModel> posts = new ArrayList<PostModel>();

        // Same cache-first order as loadChannelsWithCache; both cached and server posts get like
        // flags, and the reply carries arg1 18.
        posts = ChannelPostDao.getInstance().getPosts();

        if (posts.size() == 0) {
            if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance()) &&
                    !StringUtils.isEmpty(usercode)) {
                posts = api.getCollectedPosts(usercode, pageSize, pageNo);
            }
        }

        if (posts.size() > 0) {
            message.what = 1;
            message.arg1 = 18;
            message.obj = markLikedPosts(posts);
        } else {
            message.what = 0;
        }

        handler.sendMessage(message);
    }

    public void likePost(int postid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.likePost(postid);
        }
    }

    public void unlikePost(int postid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.unlikePost(postid);
        }
    }

    public void loadLikes(Handler handler, String usercode, int pageSize, int pageNo, boolean isRefresh, int pagemode) {
        Message message = new Message();
        // arg1 is set before the network check, so pagemode comes back on every reply, including
        // the offline -1.
        message.arg1 = pagemode;

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            List<PostModel> list = new ArrayList<PostModel>();
            list = api.getUserPosts(usercode, pageSize, pageNo);
            list = markLikedPosts(list);
            message.obj = list;

            if (list.size() > 0) {
                // On refresh the code is 1 or 0 depending on list size; when loading more it is
                // always 34. For example, isRefresh false with 0 posts still gives 34 and an empty
                // list.
                message.what = isRefresh ? 1 : 34;
            } else {
                message.what = isRefresh ? 0 : 34;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    public void saveRecord(String usercode, int channelId, String words) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            api.submitPost(usercode, channelId, words);
        }
    }

    /**
     * 获取收藏更新
     */
    public void loadCollectUpdates(Handler handler, String usercode) {
        Message message = new Message();
        List<CollectUpdateModel> updates = new ArrayList<CollectUpdateModel>();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            updates = api.getPostCounts(usercode);

            // Code 69889 is sent whenever the network is up, even if the update list is empty.
            message.what = 69889;
            message.obj = updates;
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

}
