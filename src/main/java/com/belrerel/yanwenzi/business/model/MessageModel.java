/*
 * Holds one message: an id, its text, a 14-character timestamp string and an int read state. A new
 * instance starts with status 0, which the field note treats as unread.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class MessageModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public String id;
    public String content;
    /**
     * Its fixed-width fields run from year down to second, so comparing these strings as text
     * orders them by time.
     */
    public String date;  //yyyyMMddHHmmss
    public int status;  //0 未读, 1 已读

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
