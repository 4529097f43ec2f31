/*
 * Plain holder for a push entry's id, content, status, submit time and on/off value, with no logic
 * beyond getters and setters.
 */
package com.belrerel.yanwenzi.business.model;

public class AdWallModel {

    public String festivalId;
    public String festivalContent; //推送内容
    /**
     * Starts at 0, so a freshly built instance reads as the not-yet-pushed state until
     * setFestivalStatus changes it.
     */
    public int festivalStatus = 0; //是否已经推送
    public String festivalSubmit; //推送时间
    /**
     * Starts at -1 instead of Java's default 0, so a value never set can be told apart from an
     * explicit 0 or 1.
     */
    public int onoff = -1; //是否开启

    public String getFestivalId() {
        return festivalId;
    }

    public void setFestivalId(String festivalId) {
        this.festivalId = festivalId;
    }

    public String getFestivalContent() {
        return festivalContent;
    }

    public void setFestivalContent(String festivalContent) {
        this.festivalContent = festivalContent;
    }

    public int getFestivalStatus() {
        return festivalStatus;
    }

    public void setFestivalStatus(int festivalStatus) {
        this.festivalStatus = festivalStatus;
    }

    public String getFestivalSubmit() {
        return festivalSubmit;
    }

    public void setFestivalSubmit(String festivalSubmit) {
        this.festivalSubmit = festivalSubmit;
    }

    public int getOnoff() {
        return onoff;
    }

    public void setOnoff(int onoff) {
        this.onoff = onoff;
    }
}
