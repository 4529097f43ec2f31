package com.belrerel.yanwenzi.business.service;

import android.os.Handler;
import android.os.Message;

import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.api2.PostApi;

/**
 * Singleton wrapping the post API for reporting and deleting a post.
 */
public class RecordService {
    private PostApi recordDao = PostApi.getInstance();
    private static RecordService instance;

    public static RecordService getInstance() {
        if (instance == null) {
            instance = new RecordService();
        }
        return instance;
    }

    /**
     * Fire-and-forget: with no network the record is dropped silently and nothing reports back.
     */
    public void saveRecord(String id, int type, String content) {
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            recordDao.submitComment(id, type, content);
        }
    }

    public void deletePost(Handler handler, String newsId, int type) {
        Message msg = new Message();
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance())) {
            // Any positive status from the server means the post was deleted; zero or negative
            // gives the failure code.
            if (recordDao.deletePost(newsId, type) > 0) {
                msg.what = 65793;
            } else {
                msg.what = 65794;
            }
        } else {
            // -1 is the shared "no network" code across these services.
            msg.what = -1;
        }
        handler.sendMessage(msg);
    }

}
