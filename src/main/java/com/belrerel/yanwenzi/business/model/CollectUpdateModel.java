/*
 * Serializable pair of a channel id and its post count.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class CollectUpdateModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public int id;  //频道 id
    public long count;  //频道帖子数

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
