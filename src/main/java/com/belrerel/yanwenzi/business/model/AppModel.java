/*
 * Serializable record of one app entry: its id, name, image, short and long introductions,
 * download url, package name, size, recommendation text, category, a new flag, and download
 * progress and install state. Every field is public and also has accessors, so callers may use
 * either.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class AppModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable as long as it stays the same;
     * changing it makes data serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 103L;

    public String appid;
    public String name;
    public String image;
    public String shortintro;
    public String intro;
    public String downloadurl;
    public String packagename;
    public long size;
    public String recommendintro;
    public String category;
    public int isnew;
    public int startdownloadflag;  //1 下载中, 2 暂停, 0 完成
    public int progress;
    public int downloadflag;
    public int installflag;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShortintro() {
        return shortintro;
    }

    public void setShortintro(String shortintro) {
        this.shortintro = shortintro;
    }

    /**
     * intro has a getter but no setter, so it can only be assigned through the public field.
     */
    public String getIntro() {
        return intro;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getRecommendintro() {
        return recommendintro;
    }

    public void setRecommendintro(String recommendintro) {
        this.recommendintro = recommendintro;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIsnew() {
        return isnew;
    }

    public void setIsnew(int isnew) {
        this.isnew = isnew;
    }

    public int getStartdownloadflag() {
        return startdownloadflag;
    }

    public void setStartdownloadflag(int startdownloadflag) {
        this.startdownloadflag = startdownloadflag;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadflag() {
        return downloadflag;
    }

    public void setDownloadflag(int downloadflag) {
        this.downloadflag = downloadflag;
    }

    public int getInstallflag() {
        return installflag;
    }

    public void setInstallflag(int installflag) {
        this.installflag = installflag;
    }
}
