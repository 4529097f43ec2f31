/*
 * Binds seven views of a WallpaperSelectedActivity from source via the Finder: the back icon,
 * three text actions, a RelativeLayout, a ViewPager and a VIP logo image. unbind() nulls them
 * again. Field names mix plain and m-prefixed styles, and each quoted string repeats its field's
 * exact name. That string is only used to label the failure raised when an id is absent during
 * construction.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.belrerel.yanwenzi.R;

public class WallpaperSelectedActivityUnbinder<T extends WallpaperSelectedActivity> implements Unbinder {
    protected T target;

    public WallpaperSelectedActivityUnbinder(T target, Finder finder, Object source) {
        this.target = target;

        target.ivBack = finder.findRequiredViewAsType(source, R.id.iv_back, "field 'ivBack'", ImageView.class);
        target.tvSaveToPhone = finder.findRequiredViewAsType(source, R.id.tv_save_to_phone, "field 'tvSaveToPhone'", TextView.class);
        target.tvSaveAsWallpaper = finder.findRequiredViewAsType(source, R.id.tv_save_as_wallpaper, "field 'tvSaveAsWallpaper'", TextView.class);
        // The id is tv_preview_lockscreen while the field is tvPreviewLockScreen; the id drives
        // the lookup and the string only labels errors.
        target.tvPreviewLockScreen = finder.findRequiredViewAsType(source, R.id.tv_preview_lockscreen, "field 'tvPreviewLockScreen'", TextView.class);
        target.rlSave = finder.findRequiredViewAsType(source, R.id.rl_save, "field 'rlSave'", RelativeLayout.class);
        target.vpWallpaper = finder.findRequiredViewAsType(source, R.id.vp_wallpaper, "field 'vpWallpaper'", ViewPager.class);
        target.mIvVipLogo = finder.findRequiredViewAsType(source, R.id.iv_vip_logo, "field 'mIvVipLogo'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) {
            return;
        }
        target.ivBack = null;
        target.tvSaveToPhone = null;
        target.tvSaveAsWallpaper = null;
        target.tvPreviewLockScreen = null;
        target.rlSave = null;
        target.vpWallpaper = null;
        target.mIvVipLogo = null;
        // Clearing target last makes any later unbind() call return at the null check.
        this.target = null;
    }
}
