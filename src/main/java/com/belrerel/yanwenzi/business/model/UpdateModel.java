/*
 * Holds two int values, newflag and count, both starting at 0, with getters and setters and no
 * other logic.
 */
package com.belrerel.yanwenzi.business.model;

public class UpdateModel {

    public int newflag = 0;
    public int count = 0;

    public int getNewflag() {
        return newflag;
    }

    public void setNewflag(int newflag) {
        this.newflag = newflag;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
