/*
 * Holds one wallpaper category as three strings: id, name and cover. All three are null until set,
 * and the class uses the shared serialVersionUID 103L.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class WallpaperPicType implements Serializable {
    private static final long serialVersionUID = 103L;

    public String id;
    public String name;
    public String cover;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }
}
