/*
 * Serializable box entry holding its id, name, picture url, click url and position type, plus
 * imei, version and serviceId, which BoxFragment fills in before it records a click.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class BoxModel implements Serializable {
    /**
     * Changing this id makes data serialized with the old value fail to deserialize.
     */
    private static final long serialVersionUID = 103L;

    public long id;
    public String name;
    public String picUrl;
    public String clickUrl;
    public int type;  //1 上, 2 中, 3 下
    public String imei;
    public String version;
    public int serviceId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
