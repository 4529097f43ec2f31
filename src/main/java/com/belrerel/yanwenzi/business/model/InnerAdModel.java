/*
 * Holds one in-app ad record in private fields that are reachable only through getters and
 * setters. No setter checks or converts its input, so null strings and zero numbers are stored as
 * given. The class is Serializable but declares no serialVersionUID, so Java derives one from the
 * class shape. Any change to the fields therefore alters that ID, and instances serialized before
 * the change can no longer be read. toString reports only four of the fields.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class InnerAdModel implements Serializable {

        /**
         * Primitive long, so an id that was never set reads as 0 rather than null.
         */
        private long id;
        private String advUrl;
        private String picture;
        /**
         * gender, osOver and operator are plain ints: 0 is both Java's default and a value a
         * setter can store, so unset and zero look the same.
         */
        private int gender;
        /**
         * Stored as a bare int; nothing in this class reads it or attaches a unit to it.
         */
        private int refreshTime;
        private int osOver;
        private String device;//设备平台
        private String pkgSize;//包大小
        private String interest;//兴趣
        private String subType;//子类别
        private String netType;//联网方式
        private String area;//地域
        private String advName;//分类名称
        private int advOrder;//排序
        /**
         * Any long is accepted; which numbers mean phone or tablet is not decided in this class.
         */
        private long resolution;//有用是手机|平板
        private int operator;//运营商
        private String pkgName;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public int getOsOver() {
            return osOver;
        }

        public void setOsOver(int osOver) {
            this.osOver = osOver;
        }

        public int getAdvOrder() {
            return advOrder;
        }

        public void setAdvOrder(int advOrder) {
            this.advOrder = advOrder;
        }

        public long getResolution() {
            return resolution;
        }

        public void setResolution(long resolution) {
            this.resolution = resolution;
        }

        public int getOperator() {
            return operator;
        }

        public void setOperator(int operator) {
            this.operator = operator;
        }

        public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAdvName() {
        return advName;
    }

    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }

    public String getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(String pkgSize) {
        this.pkgSize = pkgSize;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public int getRefreshTime() {
        return refreshTime;
    }

    public void setRefreshTime(int refreshTime) {
        this.refreshTime = refreshTime;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    @Override
    public String toString() {
        // Only pkgName, id, advUrl and picture appear. id is a long but is printed between single
        // quotes like the strings, so id 42 shows as id='42'. A null string prints as the text
        // null.
        return "InnerAdModel{" +
                "pkgName='" + pkgName + '\'' +
                ", id='" + id + '\'' +
                ", advUrl='" + advUrl + '\'' +
                ", picture='" + picture + '\'' +
                '}';
    }
}
