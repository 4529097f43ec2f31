/*
 * Holds one channel's data and can build an instance from a SQLite query row. parseFromSqlite
 * reads the id, name, face, tag, summary and postnumber columns from the cursor's current row.
 * postUpdateNumber has no column there, so it keeps its initial 0 and changes only through its
 * setter.
 */
package com.belrerel.yanwenzi.business.model;

import android.database.Cursor;

import java.io.Serializable;

public class ChannelModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public int channelId;      //频道ID分类
    public String channelName;  //频道名称
    public String channelFace;  //频道封面
    public String channelTag;   //频道标签
    public String channelSummary;  //频道简介
    /**
     * Stored as long, unlike channelId, so large post counts read from the postnumber column are
     * kept whole.
     */
    public long postNumber;        //频道下帖子数量
    public long postUpdateNumber = 0;  //频道最近一次帖子数量记录

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelFace() {
        return channelFace;
    }

    public void setChannelFace(String channelFace) {
        this.channelFace = channelFace;
    }

    public String getChannelTag() {
        return channelTag;
    }

    public void setChannelTag(String channelTag) {
        this.channelTag = channelTag;
    }

    public String getChannelSummary() {
        return channelSummary;
    }

    public void setChannelSummary(String channelSummary) {
        this.channelSummary = channelSummary;
    }

    public long getPostNumber() {
        return postNumber;
    }

    public void setPostNumber(long postNumber) {
        this.postNumber = postNumber;
    }

    public long getPostUpdateNumber() {
        return postUpdateNumber;
    }

    public void setPostUpdateNumber(long postUpdateNumber) {
        this.postUpdateNumber = postUpdateNumber;
    }

    /**
     * The caller must already have moved the cursor onto a row and remains its owner, because this
     * method neither moves nor closes it. Each column is looked up by name on every call, so the
     * query must select all six column names used below.
     */
    public static ChannelModel parseFromSqlite(Cursor cursor)
    {
        ChannelModel model = new ChannelModel();
        model.setChannelId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setChannelName(cursor.getString(cursor.getColumnIndex("name")));
        model.setChannelFace(cursor.getString(cursor.getColumnIndex("face")));
        model.setChannelTag(cursor.getString(cursor.getColumnIndex("tag")));
        model.setChannelSummary(cursor.getString(cursor.getColumnIndex("summary")));
        model.setPostNumber(cursor.getLong(cursor.getColumnIndex("postnumber")));
        return model;
    }
}
