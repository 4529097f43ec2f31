/*
 * Holds unread reply and private-message counts and adds them into a combined total.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class MessagecountModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public int commentsCount = 0; //回复消息数
    public int privatemsgCount = 0;  //私信消息数

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getPrivatemsgCount() {
        return privatemsgCount;
    }

    public void setPrivatemsgCount(int privatemsgCount) {
        this.privatemsgCount = privatemsgCount;
    }

    /**
     * Computed on each call rather than stored, so it always matches the two fields; for 3 replies
     * and 2 private messages it returns 5.
     */
    public int getTotalCount()
    {
        return commentsCount + privatemsgCount;
    }
}
