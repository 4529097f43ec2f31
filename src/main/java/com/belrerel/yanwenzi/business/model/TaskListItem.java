/*
 * Pairs an AppSummaryObject with a Bitmap icon. Unlike most models here, this class is neither
 * Serializable nor Parcelable.
 */
package com.belrerel.yanwenzi.business.model;

import android.graphics.Bitmap;

import xm.w.ts.os.df.AppSummaryObject;

public class TaskListItem {
    public AppSummaryObject summary;
    public Bitmap icon;

    public AppSummaryObject getSummary() {
        return summary;
    }

    public void setSummary(AppSummaryObject summary) {
        this.summary = summary;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
