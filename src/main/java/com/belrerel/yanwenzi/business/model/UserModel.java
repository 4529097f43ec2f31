/*
 * Holds a user's profile, VIP state and sign-in figures as public fields. status has only a
 * setter, and signcount and signstaus have only getters, so any other access to those goes through
 * the fields. PostModel.parseFromSqlite fills just id, nickname and userface, so a user that comes
 * from that path has defaults everywhere else.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class UserModel implements Serializable {
    private static final long serialVersionUID = 103L;

    public String id;
    public String nickname;
    public String userface;  //头像路径（相对 primaryHost）
    public String email;
    public String birthday;
    /**
     * The int default is 0, so a UserModel whose sex is never set reads 0, not -1.
     */
    public int sex;  //-1 未知, 0 女, 1 男
    public int adpay;  //1 = 已付费去广告
    public String housebg;  //个人主页背景
    public String myword;  //签名
    public String msg;
    public int status;
    /**
     * VIP means any value above 0. A newly built instance has vipStatus 0 and therefore counts as
     * non-VIP.
     */
    public int vipStatus;  //VIP 类型，>0 为 VIP
    public long vipEndTime;
    public int signcount;  //签到天数
    /**
     * The default here is also 0, which is distinct from the -1 that marks a failed query.
     */
    public int signstaus;  //签到状态，-1 = 查询失败

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUserface() {
        return userface;
    }

    public void setUserface(String userface) {
        this.userface = userface;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAdpay() {
        return adpay;
    }

    public void setAdpay(int adpay) {
        this.adpay = adpay;
    }

    public String getHousebg() {
        return housebg;
    }

    public void setHousebg(String housebg) {
        this.housebg = housebg;
    }

    public String getMyword() {
        return myword;
    }

    public void setMyword(String myword) {
        this.myword = myword;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(int vipStatus) {
        this.vipStatus = vipStatus;
    }

    public long getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public int getSigncount() {
        return signcount;
    }

    public int getSignstaus() {
        return signstaus;
    }
}
