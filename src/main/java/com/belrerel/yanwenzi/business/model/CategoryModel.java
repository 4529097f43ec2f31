/*
 * Serializable category record with its parent link, hot ranking, pin flag, ordering, status, tag,
 * an item count and a selection flag. parseFromSqlite builds one from the current row of a Cursor
 * whose column names differ from several field names. Fields are public and mostly paired with
 * accessors.
 */
package com.belrerel.yanwenzi.business.model;

import android.database.Cursor;

import java.io.Serializable;

public class CategoryModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public int id;
    public String name;
    public int parentid;  //-1 = 一级分类
    public int hot;
    public int hot_order;
    public int istop;
    public int order;
    public int status;
    public String tag;
    /**
     * count has a setter but no getter and is not read by parseFromSqlite, so it stays 0 until
     * setCount or a direct assignment sets it.
     */
    public long count;
    /**
     * parseFromSqlite does not read this either, so a freshly parsed category starts unselected at
     * 0.
     */
    public int select;  //1 = 选中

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

    public int getParentid() {
        return parentid;
    }

    public void setParentid(int parentid) {
        this.parentid = parentid;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getHot_order() {
        return hot_order;
    }

    public void setHot_order(int hot_order) {
        this.hot_order = hot_order;
    }

    public int getIstop() {
        return istop;
    }

    public void setIstop(int istop) {
        this.istop = istop;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    /**
     * Reads the row the cursor currently points at, so the caller positions the cursor first;
     * every column named below must be in the query's result.
     */
    public static CategoryModel parseFromSqlite(Cursor cursor)
    {
        CategoryModel model = new CategoryModel();
        model.setId(cursor.getInt(cursor.getColumnIndex("id")));
        model.setName(cursor.getString(cursor.getColumnIndex("name")));
        // Column names map onto differently named fields: parent_id to parentid, hot_ordering to
        // hot_order, is_top to istop and ordering to order.
        model.setParentid(cursor.getInt(cursor.getColumnIndex("parent_id")));
        model.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
        model.setHot_order(cursor.getInt(cursor.getColumnIndex("hot_ordering")));
        model.setIstop(cursor.getInt(cursor.getColumnIndex("is_top")));
        model.setOrder(cursor.getInt(cursor.getColumnIndex("ordering")));
        model.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        model.setTag(cursor.getString(cursor.getColumnIndex("tag")));
        return model;
    }
}
