/*
 * Serializable comment record holding its text, its creation time as a string, the commenter, the
 * replied-to user, the FunwordModel or PostModel it concerns and a system-message flag.
 * Serializing an instance also serializes any non-null UserModel, FunwordModel and PostModel it
 * references, so those types must be serializable for that to succeed.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class CommentModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public String id;
    public String content;
    public String createtime;
    public int type;  //1 = 段子评论, 其它 = 帖子评论
    public UserModel user;  //评论者
    public UserModel replyuser;  //被回复者
    public FunwordModel funword;
    public PostModel post;
    public int fromSystem;  //系统消息 = 1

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

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public UserModel getReplyuser() {
        return replyuser;
    }

    public void setReplyuser(UserModel replyuser) {
        this.replyuser = replyuser;
    }

    public FunwordModel getFunword() {
        return funword;
    }

    public void setFunword(FunwordModel funword) {
        this.funword = funword;
    }

    public PostModel getPost() {
        return post;
    }

    public void setPost(PostModel post) {
        this.post = post;
    }

    public int getFromSystem() {
        return fromSystem;
    }

    public void setFromSystem(int fromSystem) {
        this.fromSystem = fromSystem;
    }
}
