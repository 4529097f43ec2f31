/*
 * Holds one wallpaper with an int id, a pic string and an int vip value. On a new instance these
 * are 0, null and 0.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class WallpaperInfo implements Serializable {
    private static final long serialVersionUID = 103L;

    public int id;
    public String pic;
    public int vip;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }
}
