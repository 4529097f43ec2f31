/*
 * Looks up the five lock-screen preview views (time, date and week text, plus two images) by id
 * through the Finder and stores them in PreviewWallpaperActivity's fields. unbind() reverses this
 * by nulling each field and dropping the target reference. A missing id makes
 * findRequiredViewAsType fail during construction, naming the field.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class PreviewWallpaperActivityUnbinder<T extends PreviewWallpaperActivity> implements Unbinder {
    protected T target;

    public PreviewWallpaperActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.mTvTime = finder.findRequiredViewAsType(source, R.id.tv_time, "field 'mTvTime'", TextView.class);
        target.mTvDate = finder.findRequiredViewAsType(source, R.id.tv_date, "field 'mTvDate'", TextView.class);
        target.mTvWeek = finder.findRequiredViewAsType(source, R.id.tv_week, "field 'mTvWeek'", TextView.class);
        target.mIvLockBg = finder.findRequiredViewAsType(source, R.id.iv_lock_bg, "field 'mIvLockBg'", ImageView.class);
        target.mIvLockIcon = finder.findRequiredViewAsType(source, R.id.iv_lock_icon, "field 'mIvLockIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // Only the first unbind() clears fields; later calls see a null target and do nothing.
        T target = this.target;
        if (target == null) {
            return;
        }
        target.mTvTime = null;
        target.mTvDate = null;
        target.mTvWeek = null;
        target.mIvLockBg = null;
        target.mIvLockIcon = null;
        this.target = null;
    }
}
