/*
 * Serializable record of one expression text with its category, last use time, collection id,
 * custom flag, tag, hot value, status, ordering, top and new flags. copy builds a field-by-field
 * duplicate, and parseFromSqlite builds one from the current row of a Cursor. Fields are public,
 * and most also have accessors.
 */
package com.belrerel.yanwenzi.business.model;

import android.database.Cursor;

import java.io.Serializable;

public class ExpressionModel implements Serializable {
    private static final long serialVersionUID = 103L;

    /**
     * id is a boxed Long, so unlike the other numeric fields it can be null; copy passes it
     * through as is, and parseFromSqlite always sets it.
     */
    public Long id;
    public String content;
    public int categoryid;
    public String categoryname;
    public long used_time;
    public String collectid;
    public int diyflag;  //0 收藏, 1 自定义
    public String tag;
    public int hot;
    public int status;
    public long ordering;
    public int top;
    public int isnew;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public long getUsed_time() {
        return used_time;
    }

    public void setUsed_time(long used_time) {
        this.used_time = used_time;
    }

    public String getCollectid() {
        return collectid;
    }

    public void setCollectid(String collectid) {
        this.collectid = collectid;
    }

    public int getDiyflag() {
        return diyflag;
    }

    public void setDiyflag(int diyflag) {
        this.diyflag = diyflag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * hot has no setter and parseFromSqlite does not read it, so it changes only through the
     * public field or copy.
     */
    public int getHot() {
        return hot;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getOrdering() {
        return ordering;
    }

    public void setOrdering(long ordering) {
        this.ordering = ordering;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    /**
     * Copies all 13 fields; each is a primitive, a String or a Long, so editing a field of the
     * copy never affects the source. source must not be null.
     */
    public static ExpressionModel copy(ExpressionModel source)
    {
        ExpressionModel model = new ExpressionModel();
        model.id = source.id;
        model.content = source.content;
        model.categoryid = source.categoryid;
        model.categoryname = source.categoryname;
        model.used_time = source.used_time;
        model.collectid = source.collectid;
        model.diyflag = source.diyflag;
        model.tag = source.tag;
        model.hot = source.hot;
        model.status = source.status;
        model.ordering = source.ordering;
        model.top = source.top;
        model.isnew = source.isnew;
        return model;
    }

    /**
     * Fills 8 fields from the current row: id, tag, categoryid, content, status, ordering, top and
     * isnew; categoryname, used_time, collectid, diyflag and hot keep their defaults of null or 0.
     */
    public static ExpressionModel parseFromSqlite(Cursor cursor)
    {
        ExpressionModel model = new ExpressionModel();
        model.setId(cursor.getLong(cursor.getColumnIndex("id")));
        model.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        model.setCategoryid(cursor.getInt(cursor.getColumnIndex("category_id")));
        model.setContent(cursor.getString(cursor.getColumnIndex("content")));
        model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        model.setOrdering(cursor.getLong(cursor.getColumnIndex("ordering")));
        model.setTop(cursor.getInt(cursor.getColumnIndex("is_top")));
        // isnew comes from the is_show column, and top, on the line before, from is_top.
        model.setIsnew(cursor.getInt(cursor.getColumnIndex("is_show")));
        return model;
    }
}
