/*
 * Serves comments, replies, reports and news in the same pattern as PostApi. Each method checks
 * network availability, calls the remote CommentService singleton and, where a Handler is given,
 * reports through a Message, with -1 meaning offline. List loaders use 1 or 0 on refresh and 34 or
 * 35 when loading more, and put the list in obj only when it is non-empty. Methods without a
 * Handler are fire-and-forget and do nothing offline.
 */
package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.AppConstants;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentService {

    /**
     * Lazily created shared instance; it holds the remote CommentService obtained once, when the
     * instance is built.
     */
    private static CommentService instance;
    private com.belrerel.yanwenzi.api2.CommentService commentApi = com.belrerel.yanwenzi.api2.CommentService.getInstance();

    public static CommentService getInstance()
    {
        if (instance == null) {
            instance = new CommentService();
        }
        return instance;
    }

    public void saveAction(String usercode, String target, int action) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            commentApi.deleteComment(usercode, target, action);
        }
    }

    /**
     * Codes by case: refresh with items gives 1, refresh empty 0, load more with items 34, load
     * more empty 35, offline -1. For example, isRefresh false with three comments gives 34 and the
     * list in obj.
     */
    public void loadCommentList(Handler handler, String usercode, int pageSize, int pageNo,
            boolean isRefresh) {
        Message message = new Message();
        List<CommentModel> com = new ArrayList<CommentModel>();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            com = commentApi.getUserComments(usercode, pageSize, pageNo);
            if (com.size() > 0) {
                message.what = isRefresh ? 1 : 34;
                message.obj = com;
            } else {
                message.what = isRefresh ? 0 : 35;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    public void loadReplies(Handler handler, String usercode, int pageSize, int pageNo, boolean isRefresh) {
        Message message = new Message();
        List<CommentModel> com = new ArrayList<CommentModel>();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // Same result codes as loadCommentList, but the list comes from the user's replies.
            com = commentApi.getUserReplies(usercode, pageSize, pageNo);
            if (com.size() > 0) {
                message.what = isRefresh ? 1 : 34;
                message.obj = com;
            } else {
                message.what = isRefresh ? 0 : 35;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    public void saveTag(String usercode, String target, String memo) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            commentApi.reportPostComment(usercode, target, memo);
        }
    }

    public void removeTag(String usercode, String feature, String tagid) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            commentApi.reportFunwordComment(usercode, feature, tagid);
        }
    }

    public void submitReport(Handler handler, String usercode, String target, String memo) {
        Message message = new Message();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // A positive id from the remote call gives what 136, otherwise 137.
            int commentid = commentApi.sendMessage(usercode, target, memo);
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

    public void loadMessages(Handler handler, String usercode, int pageSize, int pageNo, boolean isRefresh) {
        Message message = new Message();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            List messages = commentApi.getUserNews(usercode, pageSize,
                    pageNo);
            List<CommentModel> comments = new ArrayList<CommentModel>();

            // The cut-off date for system messages comes from the sysmsgupdate preference, falling
            // back to AppConstants.sysmsgUpdateDate when that is empty.
            String sysmsgdate = PreferenceUtil.getString(MyApplication.getInstance(),
                    "sysmsgupdate");
            if (StringUtils.isEmpty(sysmsgdate)) {
                sysmsgdate = AppConstants.sysmsgUpdateDate;
            }
            // system messages are placed before the user's own news, on the first page only
            comments = com.belrerel.yanwenzi.api2.CommentApi.getInstance().getComments(sysmsgdate);
            // addAll at index 0 keeps system messages in their own order ahead of the news. For
            // example, two system messages and three news items give five entries, system ones
            // first.
            if (isRefresh && comments.size() > 0)
                messages.addAll(0, comments);

            // The count includes system messages, so a user with no news still gets 1 when any
            // system message exists.
            if (messages.size() > 0) {
                message.what = isRefresh ? 1 : 34;
                message.obj = messages;
            } else {
                message.what = isRefresh ? 0 : 35;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

    public void deleteComments(Handler handler, String usercode) {
        Message message = new Message();

        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // Clears the user's private notes on the server. A positive status sends 4097 with
            // arg1 1; zero or less sends 4098.
            int status = commentApi.clearUserNews(usercode);

            if (status > 0) {
                message.what = 4097;
                message.arg1 = 1;
            } else {
                message.what = 4098;
            }
        } else {
            message.what = -1;
        }

        handler.sendMessage(message);
    }

}
