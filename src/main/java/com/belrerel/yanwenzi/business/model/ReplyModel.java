/*
 * Describes the target of a reply: the comment being answered, the content it belongs to, and the
 * user addressed. contentId can hold an id of either content kind, so type must be read to know
 * which kind it is. A new instance has type 0.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class ReplyModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public String commentId;
    public String contentId;  //段子 id 或帖子 id
    public String toUserId;
    public String toUserName;
    public int type;  //0 段子, 1 帖子

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
