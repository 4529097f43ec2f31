/*
 * Simple share content with an added title; UMYNoteHandler unwraps it and sends that title as the
 * note subject.
 */
package com.umeng.socialize.ynote.media;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.SimpleShareContent;

public class YNoteShareContent extends SimpleShareContent {

    private String mTitle;

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.YNOTE;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
