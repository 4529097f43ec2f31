/*
 * Pairs an id string with an int order value; a new instance has a null id and order 0.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class OrderModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public String id;
    public int order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
