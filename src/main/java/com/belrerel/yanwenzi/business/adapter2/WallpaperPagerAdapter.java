/*
 * Supplies the pages of a swipeable wallpaper viewer. Each wallpaper in the list becomes an
 * ImageView loaded through Glide, and when an ad object was passed in, one more page after the
 * last wallpaper shows the ad image. instantiateItem inflates a page, picks the ad path or the
 * wallpaper path by position, adds the view to the container and returns that same view as the
 * page key, which isViewFromObject compares by identity. Click handlers are attached only from
 * Glide callbacks, so a page ignores taps until its image load has finished. destroyItem cancels
 * the page's Glide request before removing the view.
 */
package com.belrerel.yanwenzi.business.adapter2;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.yanwenzi.business.activity.main.WebActivity;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.business.model.WallpaperAdsBean;
import com.belrerel.yanwenzi.business.model.WallpaperInfo;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.service.DownloadApkService;
import com.belrerel.yanwenzi.common.util.AdRecordStore;
import com.belrerel.yanwenzi.common.util.ErrorReporter;

import java.util.List;

public class WallpaperPagerAdapter extends PagerAdapter {
    private Context context;
    private List<WallpaperInfo> wallpaperInfos;
    private OnPageClickListener listener;

    /**
     * Optional ad. When it is null, no ad page is added; otherwise the ad page sits at index
     * wallpaperInfos.size().
     */
    private WallpaperAdsBean ad;

    public WallpaperPagerAdapter(Context context, List<WallpaperInfo> wallpaperInfos, WallpaperAdsBean ad,
            OnPageClickListener listener) {
        this.context = context;
        this.wallpaperInfos = wallpaperInfos;
        this.ad = ad;
        this.listener = listener;
    }

    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    @Override
    public int getCount() {
        // A null or empty list gives 0 pages even when an ad exists. Otherwise there is one page
        // per wallpaper plus one for the ad: 5 wallpapers and a non-null ad give 6 pages, with the
        // ad at position 5.
        return wallpaperInfos == null || wallpaperInfos.size() < 1 ? 0 : ad == null ? wallpaperInfos.size() : wallpaperInfos.size() + 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView iv = (ImageView) LayoutInflater.from(context).inflate(
                com.belrerel.yanwenzi.R.layout.wallpaper_selected, container, false);

        // The extra page after the wallpapers shows the ad
        if (position == wallpaperInfos.size()) {
            final String adId = ad.getId();
            final String name = ad.getName();
            String imgUrl = ad.getPic();
            final String pkgName = ad.getPkgName();
            final String type = ad.getType();
            final String url = ad.getUrl();
            final String icon = ad.getIcon();

            // The ad is recorded each time its page is created, whether or not the image shows;
            // the display event further down waits for a successful load.
            AdRecordStore.addRecord(context, adId);
            try {
                // Started here so the placeholder animates while the ad image is loading.
                AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(
                        com.belrerel.yanwenzi.R.drawable.loading_animated_drawable);
                animation.start();
                Glide.with(context).load(imgUrl).placeholder(animation).dontAnimate().listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        ErrorReporter.onEvent(context, "myWallpaperAdDisp", "adId", adId);
                        // The click handler is installed only after the image is ready, so an ad
                        // whose image fails to load leaves the page unclickable.
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A type other than "apk" or "url" starts nothing, but the click
                                // is still logged and the ad is still marked clicked below.
                                switch (type) {
                                    case "apk": {
                                        // The download is handed to DownloadApkService with the
                                        // URL, name, icon and package extras.
                                        Intent serviceIntent = new Intent(context, DownloadApkService.class);
                                        serviceIntent.putExtra("URL", url);
                                        serviceIntent.putExtra("NAME", name);
                                        serviceIntent.putExtra("ICON", icon);
                                        serviceIntent.putExtra("PKG", pkgName);
                                        context.startService(serviceIntent);
                                        break;
                                    }
                                    case "url": {
                                        Intent intent = new Intent(context, WebActivity.class);
                                        intent.putExtra("web_loading_url", url);
                                        context.startActivity(intent);

                                        break;
                                    }
                                }
                                ErrorReporter.onEvent(context, "myWallpaperAdClick", "adId", adId);
                                AdRecordStore.setClicked(context, adId, true);
                            }
                        });
                        // Returning false lets Glide go on and set the resource into the
                        // ImageView.
                        return false;
                    }
                }).into(iv);
            } catch (Exception ee) {
                // A failure while setting up the load is only printed; the view is still added so
                // the pager gets its page.
                ee.printStackTrace();
            }
            container.addView(iv);
        } else {
            // A relative pic path gets ApiConfig.imageBaseUrl prepended. Values that start with
            // "http", and empty values, pass through unchanged.
            String imgUrl = wallpaperInfos.get(position).getPic();
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.startsWith("http")) {
                imgUrl = ApiConfig.imageBaseUrl + imgUrl;
            }
            Logger.logInfo("yyyyyy", "imgUrl=" + imgUrl);
            loadImage(position, iv, imgUrl);
            container.addView(iv);
        }

        return iv;
    }

    /**
     * Starts a Glide load with the loading animation as placeholder and an error image, caching
     * the source on disk. The outcome decides what a click does: after a failure a click reruns
     * this method with the same arguments, and after success a click reports the position to the
     * listener.
     */
    private void loadImage(final int position, final ImageView imageView, final String imgUrl) {
        try {
            AnimationDrawable animation = (AnimationDrawable) context.getResources().getDrawable(
                    com.belrerel.yanwenzi.R.drawable.loading_animated_drawable);
            animation.start();
            Glide.with(context).load(imgUrl).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(animation).
                    error(com.belrerel.yanwenzi.R.drawable.ic_load_img_error).listener(new RequestListener<String, com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                        boolean isFirstResource) {
                    // After a failed load, a click retries it
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadImage(position, imageView, imgUrl);
                        }
                    });
                    return false;
                }

                @Override
                public boolean onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, String s, Target<com.bumptech.glide.load.resource.drawable.GlideDrawable> target,
                        boolean isFromMemoryCache, boolean isFirstResource) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener may be null; clicks then do nothing.
                            if (listener != null) {
                                listener.onPageClick(position);
                            }
                        }
                    });
                    return false;
                }
            }).
                    into(imageView);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Glide.clear cancels the view's pending load, so a late callback does not rebind a page
        // that has been removed.
        if (object != null) {
            View view = (View) object;
            Glide.clear(view);
            container.removeView(view);
        }

    }
}
