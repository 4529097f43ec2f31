/*
 * Supplies one pager page per wallpaper picture type, each an ImageView showing that type's cover
 * image loaded through Glide. instantiateItem builds the page, adds it to the container and
 * returns it as its own key, which isViewFromObject checks by identity. destroyItem cancels the
 * view's Glide load before removing it. The click handler is set straight away rather than from a
 * load callback, so a tap reports its position to the listener whether or not the cover has
 * loaded.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.model.WallpaperPicType;
import com.belrerel.yanwenzi.common.config.ApiConfig;

import java.util.List;

public class WallpaperTypePagerAdapter extends PagerAdapter {
    private Context context;
    private List<WallpaperPicType> wallpaperPicTypes;
    private OnPageClickListener listener;

    public WallpaperTypePagerAdapter(Context context, List<WallpaperPicType> wallpaperPicTypes,
            OnPageClickListener listener) {
        this.context = context;
        this.wallpaperPicTypes = wallpaperPicTypes;
        this.listener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    @Override
    public int getCount() {
        // A null list yields no pages.
        return wallpaperPicTypes == null ? 0 : wallpaperPicTypes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        String imgUrl = wallpaperPicTypes.get(position).getCover();
        // Relative paths are resolved against the image server
        if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
            imgUrl = ApiConfig.imageBaseUrl + imgUrl;
        }
        ImageView iv = (ImageView) LayoutInflater.from(context).inflate(R.layout.pic_type, container, false);
        try {
            AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(
                    R.drawable.loading_animated_drawable);
            animation.start();
            // Covers are cached on disk as fetched source data. A failed load shows the error
            // drawable, and no retry is offered.
            Glide.with(context).load(imgUrl).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(animation).
                    error(R.drawable.ic_load_img_error).dontAnimate().into(iv);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener may be null, in which case taps are ignored.
                        listener.onPageClick(position);
                    }
                }
            });
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // Added even when setup threw, so every position still gets a view.
        container.addView(iv);
        return iv;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object != null) {
            View view = (View) object;
            Glide.clear(view);
            container.removeView(view);
        }

    }
}
