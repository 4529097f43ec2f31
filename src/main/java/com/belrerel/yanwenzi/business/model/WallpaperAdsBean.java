/*
 * Describes one wallpaper-screen ad as seven strings: id, name, pic and icon, a package name, a
 * url, and a type. Every field is null until it is set.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class WallpaperAdsBean implements Serializable {
    private static final long serialVersionUID = 103L;

    public String id;
    public String name;
    public String pic;
    public String pkgName;
    /**
     * type is a String, so callers compare it with equals against "apk" or "url". A null type, or
     * any other text, matches neither.
     */
    public String type;  //apk 或 url
    public String url;
    public String icon;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
