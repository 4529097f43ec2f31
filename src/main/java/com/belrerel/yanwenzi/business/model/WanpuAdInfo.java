/*
 * Exposes ad details through getters only: name, text, a file size string that its note gives in
 * megabytes, a description and image URLs.
 */
package com.belrerel.yanwenzi.business.model;

import java.io.Serializable;

public class WanpuAdInfo implements Serializable {
    private static final long serialVersionUID = 103L;

    public String adName;
    public String adText;
    public String filesize;  //单位 M
    public String description;
    public String[] imageUrls;

    public String getAdName() {
        return adName;
    }

    public String getAdText() {
        return adText;
    }

    public String getFilesize() {
        return filesize;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the array itself rather than a copy, so changes a caller makes to it show up in this
     * object.
     */
    public String[] getImageUrls() {
        return imageUrls;
    }
}
