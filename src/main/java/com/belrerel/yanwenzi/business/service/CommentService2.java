/*
 * Fetches the comments for an id through CommentApi and passes only their number to the caller's
 * Handler.
 */
package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.belrerel.yanwenzi.business.model.CommentModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.api2.CommentApi;

import java.util.ArrayList;
import java.util.List;

public class CommentService2 {
    private CommentApi commentApi = CommentApi.getInstance();
    private static CommentService2 instance;

    public static CommentService2 getInstance() {
        if (instance == null) {
            instance = new CommentService2();
        }
        return instance;
    }

    /**
     * On success, what is 69893 and obj holds the count as a boxed Integer, not the list; offline
     * sends what 0 with no obj.
     */
    public void loadComments(Handler handler, String id) {
        Message msg = new Message();
        //判断网络是否为可用
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            List<CommentModel> comments = new ArrayList<CommentModel>();
            // The API result replaces the empty list above, and its size is read directly.
            comments = commentApi.getComments(id);
            msg.what = 69893;
            msg.obj = comments.size();
        }
        handler.sendMessage(msg);
    }
}
