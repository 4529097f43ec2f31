/*
 * Tumblr share content that adds a title to simple text-and-image content; UMTumblrHandler unwraps
 * its text and image and sends the title as the subject.
 */
package com.umeng.socialize.tumblr.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SimpleShareContent;

public class TumblrShareContent extends SimpleShareContent {
    
    private String mTitle;

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.TUMBLR;
    }
    
    public void setTitle(String title) {
        mTitle = title;
    }
    
    public String getTitle() {
        return mTitle;
    }

}
