/*
 * Holds one activity's data as public fields with matching getters and setters, and is
 * Serializable so an instance can be passed or stored as a whole. The static copy method builds a
 * second instance field by field. It copies the reference to the participant list rather than the
 * list's contents, so the original and the copy end up sharing one list.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;
import java.util.List;

public class ActivityModel implements Serializable {
    /**
     * Fixed serial version: serialized instances stay readable only while this value and the field
     * layout remain compatible with what was written.
     */
    private static final long serialVersionUID = 1112L;

    public String id;            //活动ID
    public String title;         //活动名称
    public String sharecontent;   //分享说明
    public String bannerimg;     //活动图片
    public String detailsimg;    //活动详情图片
    public int count;            //活动热度
    public String introduction;  //活动详情简介
    public List<FunwordModel> funlist;  //活动参与列表

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSharecontent() {
        return sharecontent;
    }

    public void setSharecontent(String sharecontent) {
        this.sharecontent = sharecontent;
    }

    public String getBannerimg() {
        return bannerimg;
    }

    public void setBannerimg(String bannerimg) {
        this.bannerimg = bannerimg;
    }

    public String getDetailsimg() {
        return detailsimg;
    }

    public void setDetailsimg(String detailsimg) {
        this.detailsimg = detailsimg;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<FunwordModel> getFunlist() {
        return funlist;
    }

    public void setFunlist(List<FunwordModel> funlist) {
        this.funlist = funlist;
    }

    /**
     * A null argument throws NullPointerException at the first getter call. Sharing the strings is
     * harmless because they are immutable. Adding to or removing from funlist through either
     * instance changes the list seen by the other.
     */
    public static ActivityModel copy(ActivityModel model) {

        ActivityModel newmodel = new ActivityModel();
        newmodel.setId(model.getId());
        newmodel.setTitle(model.getTitle());
        newmodel.setSharecontent(model.getSharecontent());
        newmodel.setBannerimg(model.getBannerimg());
        newmodel.setDetailsimg(model.getDetailsimg());
        newmodel.setCount(model.getCount());
        newmodel.setIntroduction(model.getIntroduction());
        newmodel.setFunlist(model.getFunlist());
        return  newmodel;
    }
}
