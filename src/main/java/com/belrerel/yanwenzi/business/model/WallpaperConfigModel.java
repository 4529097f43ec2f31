/*
 * Holds a wallpaper configuration entry as four strings: the configuration address, a data
 * version, an id and a name.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class WallpaperConfigModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public String cfgurl;  //壁纸配置地址
    /**
     * The version is text, so deciding whether it is newer means comparing strings or parsing them
     * first, not comparing numbers.
     */
    public String newVer;  //壁纸数据版本
    public String id;
    public String name;

    public String getCfgurl() {
        return cfgurl;
    }

    public void setCfgurl(String cfgurl) {
        this.cfgurl = cfgurl;
    }

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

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
}
