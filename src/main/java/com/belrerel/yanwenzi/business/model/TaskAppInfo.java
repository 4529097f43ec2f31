/*
 * Holds one app task record as five strings and implements Parcelable, so it can travel in an
 * Intent or a Bundle. The Parcel constructor reads the fields in the same order that writeToParcel
 * writes them.
 */
package com.belrerel.yanwenzi.business.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskAppInfo implements Parcelable {

    public String packageName;     //任务应用包名
    public String points;          //任务积分
    public String appPackageName;  //已记录的任务应用包名
    /**
     * isUpload and points are strings, so checks use string equality, such as
     * "1".equals(isUpload).
     */
    public String isUpload;        //"0" 未上报, "1" 已上报
    public String installedTime;   //安装时间 yyyy-MM-dd HH:mm:ss

    public TaskAppInfo() {
    }

    /**
     * These reads must match writeToParcel field for field. A new field has to go in at the same
     * position in both methods, or the later values shift into the wrong fields.
     */
    protected TaskAppInfo(Parcel in) {
        packageName = in.readString();
        points = in.readString();
        appPackageName = in.readString();
        isUpload = in.readString();
        installedTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(points);
        dest.writeString(appPackageName);
        dest.writeString(isUpload);
        dest.writeString(installedTime);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    public static final Creator<TaskAppInfo> CREATOR = new Creator<TaskAppInfo>() {
        @Override
        public TaskAppInfo createFromParcel(Parcel in) {
            return new TaskAppInfo(in);
        }

        @Override
        public TaskAppInfo[] newArray(int size) {
            return new TaskAppInfo[size];
        }
    };
}
