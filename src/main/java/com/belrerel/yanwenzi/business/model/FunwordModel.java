/*
 * Holds one content entry: its text, publication times, counters for likes, shares and comments,
 * the author's profile details, and per-viewer flags for collected and liked. Every field is
 * public and also has a getter and setter, except isotherlogin, which has only a setter. Being
 * Serializable, an instance can be passed whole between screens or written to a stream.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class FunwordModel implements Serializable {
    /**
     * Fixed at 103L, the same value as the other models here. Java serialization then accepts data
     * written before compatible field changes, but removing a field or changing its type can still
     * break reading that data.
     */
    private static final long serialVersionUID = 103L;

    public String id;
    /**
     * collectid is an identifier separate from id, so one entry can carry both its own id and the
     * id of its collect record.
     */
    public String collectid;  //收藏记录 id
    public String title;
    public String content;
    public String createTime;
    public String publishTime;
    /**
     * The counters are int, so no value above 2147483647 fits; PostModel uses long for its
     * counters instead.
     */
    public int likeCount;
    public int shreCount;  //分享数
    public int commentCount;
    public int status;
    public String authorId;
    public String authorName;
    public String authorFace;
    public String authorword;
    public String authorbackground;
    /**
     * Each int flag below uses 1 for yes; any other value, including the 0 a new instance starts
     * with, reads as no.
     */
    public int isotherlogin;  //第三方登录作者 = 1
    public int showdate;  //当天第一条 = 1
    public int collect;  //已收藏 = 1
    public int likeflag;  //已赞 = 1

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCollectid() {
        return collectid;
    }

    public void setCollectid(String collectid) {
        this.collectid = collectid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getShreCount() {
        return shreCount;
    }

    public void setShreCount(int shreCount) {
        this.shreCount = shreCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorFace() {
        return authorFace;
    }

    public void setAuthorFace(String authorFace) {
        this.authorFace = authorFace;
    }

    public String getAuthorword() {
        return authorword;
    }

    public void setAuthorword(String authorword) {
        this.authorword = authorword;
    }

    public String getAuthorbackground() {
        return authorbackground;
    }

    public void setAuthorbackground(String authorbackground) {
        this.authorbackground = authorbackground;
    }

    /**
     * There is no matching getter, so code that needs this value reads the public field directly.
     */
    public void setIsotherlogin(int isotherlogin) {
        this.isotherlogin = isotherlogin;
    }

    public int getShowdate() {
        return showdate;
    }

    public void setShowdate(int showdate) {
        this.showdate = showdate;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getLikeflag() {
        return likeflag;
    }

    public void setLikeflag(int likeflag) {
        this.likeflag = likeflag;
    }
}
