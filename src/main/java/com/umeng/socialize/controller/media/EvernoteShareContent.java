/*
 * Holds content for sharing to Evernote: an image or a text body, plus a note author and a tag
 * list. It also writes the author to an Android Parcel after the base class's own fields and
 * restores it from there.
 */
package com.umeng.socialize.controller.media;

import android.os.Parcel;
import android.os.Parcelable;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;

public class EvernoteShareContent extends BaseShareContent {

    private ArrayList<String> mTags = new ArrayList<String>();
    private String            mAuthor;

    public ArrayList<String> getNoteTag() {
        // Returns the live list, so callers' changes to it reach this object.
        return mTags;
    }

    public EvernoteShareContent(UMImage image) {
        mShareMedia = image;
    }
    
    protected EvernoteShareContent(Parcel in) {
		super(in);
		// With a null parcel only the base constructor runs and the author stays null.
		if(in != null){
			mAuthor = in.readString();
		}
	}

    public EvernoteShareContent(String content) {
        mShareContent = content;
    }

    public void setNoteTags(ArrayList<String> tags) {
        // Appends rather than replaces, so repeated calls accumulate tags. A null argument makes
        // addAll throw.
        mTags.addAll(tags);
    }

    public String getNoteAuthor() {
        return mAuthor;
    }

    public void setNoteAuthor(String author) {
        mAuthor = author;
    }

    @Override
    public SHARE_MEDIA getTargetPlatform() {
        return SHARE_MEDIA.EVERNOTE;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	super.writeToParcel(dest, flags);
    	// Written after the base fields because the Parcel constructor reads it last, after
    	// super(in).
    	dest.writeString(mAuthor);
    }
    
    public static final Parcelable.Creator<EvernoteShareContent> CREATOR = new Parcelable.Creator<EvernoteShareContent>() {
		public EvernoteShareContent createFromParcel(Parcel in) {
			return new EvernoteShareContent(in);
		}

		public EvernoteShareContent[] newArray(int size) {
			return new EvernoteShareContent[size];
		}
	};

}
