/*
 * Holds one post with its counters and an embedded UserModel author. parseFromSqlite builds a post
 * from the cursor's current row and fills the author from that row's userid, username and userface
 * columns.
 */
package com.belrerel.yanwenzi.business.model;

import android.database.Cursor;

import java.io.Serializable;

public class PostModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public int id;
    public String name;
    public String content;
    public String createtime;
    public String tag;
    /**
     * comments and likes are long here, unlike the int counters in FunwordModel.
     */
    public long comments;  //评论数
    public long likes;  //赞数
    public int likeflag;  //已赞 = 1
    public UserModel user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public int getLikeflag() {
        return likeflag;
    }

    public void setLikeflag(int likeflag) {
        this.likeflag = likeflag;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    /**
     * The cursor must already be on a row. Each column is looked up by name, and a name missing
     * from the query yields index -1, which makes the Cursor getter fail. likeflag is not read
     * from the row, so it stays 0. The author gets only id, nickname and userface, and every other
     * UserModel field keeps its default.
     */
    public static PostModel parseFromSqlite(Cursor cursor)
    {
        PostModel model = new PostModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setName(cursor.getString(cursor.getColumnIndex("name")));
        model.setContent(cursor.getString(cursor.getColumnIndex("content")));
        model.setCreatetime(cursor.getString(cursor.getColumnIndex("createtime")));
        model.setComments(cursor.getLong(cursor.getColumnIndex("comments")));
        model.setLikes(cursor.getLong(cursor.getColumnIndex("likes")));
        model.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        // Each call builds a fresh UserModel, so two posts read from the same user's rows do not
        // share an author object.
        UserModel user = new UserModel();
        user.setId(cursor.getString(cursor.getColumnIndex("userid")));
        user.setNickname(cursor.getString(cursor.getColumnIndex("username")));
        user.setUserface(cursor.getString(cursor.getColumnIndex("userface")));
        model.setUser(user);
        return model;
    }
}
