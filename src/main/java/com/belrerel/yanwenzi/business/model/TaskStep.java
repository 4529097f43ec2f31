/*
 * Holds one task step's status, text and points, all set together in the constructor. There are no
 * setters, but the public fields can still be assigned directly.
 */
package com.belrerel.yanwenzi.business.model;

public class TaskStep {

    public int status;      //步骤状态，2 = 已完成
    public String content;  //步骤说明
    public int points;      //该步骤积分

    public TaskStep(int status, String content, int points) {
        this.status = status;
        this.content = content;
        this.points = points;
    }

    public int getStatus() {
        return status;
    }

    public String getContent() {
        return content;
    }

    public int getPoints() {
        return points;
    }
}
