/*
 * Holds a VIP query result: retcode 0 means non-VIP, and otherwise vipType picks one of three
 * tiers numbered 1 to 3, with the end time held as a long. A new instance is all zeros and so
 * reads as non-VIP.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class VipResultModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public int retcode;  //0 = 非 VIP
    public int vipType;  //1 体验, 2 中级, 3 高级
    public long vipEndTime;

    public int getRetcode() {
        return retcode;
    }

    public void setRetcode(int retcode) {
        this.retcode = retcode;
    }

    public int getVipType() {
        return vipType;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }
}
