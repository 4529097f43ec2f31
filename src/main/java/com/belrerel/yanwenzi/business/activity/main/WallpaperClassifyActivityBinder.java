/*
 * Fills seven view fields of a WallpaperClassifyActivity, among them a ViewPager and a
 * LinearLayout of dots, by finding each id in source through the Finder. unbind() clears them
 * again, so this class does both the binding and the releasing. Every lookup is required, so the
 * layout must contain all seven ids.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class WallpaperClassifyActivityBinder<T extends WallpaperClassifyActivity> implements Unbinder {
    protected T target;

    public WallpaperClassifyActivityBinder(T target, Finder finder, Object source) {
        this.target = target;

        target.mIvBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'mIvBack'", ImageView.class);
        target.mTvTheme = finder.findRequiredViewAsType(source, R.id.tv_theme, "field 'mTvTheme'", TextView.class);
        // The pager is requested as android.support.v4.view.ViewPager, so the layout's view must
        // be that class or a subclass for the typed lookup to succeed.
        target.mVpClassifyWallpaper = finder.findRequiredViewAsType(source, R.id.vp_classify_wallpaper, "field 'mVpClassifyWallpaper'", ViewPager.class);
        target.mTvTitle = finder.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
        target.mRlBg = finder.findRequiredViewAsType(source, R.id.rl_bg, "field 'mRlBg'", RelativeLayout.class);
        target.mLlDots = finder.findRequiredViewAsType(source, R.id.ll_dots, "field 'mLlDots'", LinearLayout.class);
        target.mIvBlur = finder.findRequiredViewAsType(source, R.id.iv_blur, "field 'mIvBlur'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            return;
        }
        target.mIvBack = null;
        target.mTvTheme = null;
        target.mVpClassifyWallpaper = null;
        target.mTvTitle = null;
        target.mRlBg = null;
        target.mLlDots = null;
        target.mIvBlur = null;
        this.target = null;
    }
}
