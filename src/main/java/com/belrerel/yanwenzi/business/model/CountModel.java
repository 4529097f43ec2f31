/*
 * Serializable pair of a long id and a long count, with plain accessors.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class CountModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public long id;
    public long count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
