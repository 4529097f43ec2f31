/*
 * Shows a list of wallpapers, passed as a JSON string in the "theme_wallpapers" extra, in a
 * ViewPager, and may add one ad chosen at random from the filtered ad config. Tapping a page shows
 * or hides the back button, the save bar and the VIP badge together. The save and set-as-wallpaper
 * buttons first go through checkVip, which requires a login and queries the user's VIP status;
 * only a positive VIP type reaches applyWallpaper. applyWallpaper resolves the image URL and
 * downloads a bitmap with Glide behind a modal loading dialog. It then saves the bitmap to the
 * media store after a storage permission request, or sets it as the system wallpaper on a worker
 * thread; preview instead starts PreviewWallpaperActivity with the URL. Shared state includes
 * settingWallpaper, which blocks overlapping set requests, savedPaths, which blocks saving the
 * same URL twice, and a per-month use counter kept in preferences.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter2.WallpaperPagerAdapter;
import com.belrerel.yanwenzi.business.helper.LoginHelper;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.business.model.VipResultModel;
import com.belrerel.yanwenzi.business.model.WallpaperAdsBean;
import com.belrerel.yanwenzi.business.model.WallpaperInfo;
import com.belrerel.yanwenzi.business.view.LoginDialog;
import com.belrerel.yanwenzi.business.view.OpenVipDialog;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.util.DateFormatUtil;
import com.belrerel.yanwenzi.common.util.ErrorReporter;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.ToastUtil2;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

/**
 * 精选壁纸
 */
public class WallpaperSelectedActivity extends BaseActivity {
    /**
     * These views are injected by ButterKnife.bind in onCreate and stay null until that call.
     */
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.vp_wallpaper)
    ViewPager vpWallpaper;
    @BindView(R.id.tv_save_to_phone)
    TextView tvSaveToPhone;
    @BindView(R.id.tv_save_as_wallpaper)
    TextView tvSaveAsWallpaper;
    @BindView(R.id.tv_preview_lockscreen)
    TextView tvPreviewLockScreen;
    @BindView(R.id.iv_vip_logo)
    ImageView mIvVipLogo;
    @BindView(R.id.rl_save)
    RelativeLayout rlSave;

    /**
     * Holds one ad picked at random, or null when ads are off, the config is empty, parsing or
     * filtering throws, or the filter leaves nothing; it is passed to the pager adapter.
     */
    private WallpaperAdsBean adInfo;
    /**
     * Parsed from the intent extra; the click handlers check it for null or empty before they
     * index into it.
     */
    private ArrayList<WallpaperInfo> wallpapers;

    /**
     * Both dialogs are created on first use, reused afterwards and dismissed in onDestroy.
     */
    private Dialog loginDialog;
    private Dialog vipDialog;

    /**
     * Holds the resolved image URLs, not file paths, that were saved successfully while this
     * activity lives; applyWallpaper(0) refuses a URL already in it.
     */
    private List<String> savedPaths;
    /**
     * Built once on the first download and shared by every later download; it cannot be cancelled
     * by the user.
     */
    private MaterialDialog loadingDialog;
    /**
     * 是否正在设置壁纸
     */
    private boolean settingWallpaper = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_selected);
        // Binding must come before initData and bindListeners, because both dereference the bound
        // views.
        ButterKnife.bind(this);

        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
        if (vipDialog != null && vipDialog.isShowing()) {
            vipDialog.dismiss();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initData() {
        //设置状态栏颜色为透明
        setStatusBarColor(android.R.color.transparent);

        // 接收图片列表参数
        String wallpapersStr = getIntent().getStringExtra("theme_wallpapers");
        // If this yields null or an empty list, the adapter setup below is skipped and the pager
        // stays empty.
        wallpapers = (ArrayList<WallpaperInfo>) JSON.parseArray(wallpapersStr, WallpaperInfo.class);

        // 解析广告信息
        if (ApiConfig.adEnabled && !TextUtils.isEmpty(ApiConfig.adConfigJson)) {
            // Any parse or filter error is swallowed here, so adInfo stays null and the pager
            // shows wallpapers only.
            try {
                List<WallpaperAdsBean> ads = JSON.parseArray(ApiConfig.adConfigJson,
                        WallpaperAdsBean.class);
                List<WallpaperAdsBean> fileredAds = PayAdUtil.filterAds(context, ads);
                if (fileredAds != null && fileredAds.size() > 0) {
                    int count = fileredAds.size();
                    if (count > 0) {
                        Random random = new Random();
                        // nextInt(count) gives an index in [0, count - 1]; for example, three ads
                        // give 0, 1 or 2 with equal chance.
                        int index = random.nextInt(count);
                        adInfo = fileredAds.get(index);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (wallpapers != null && wallpapers.size() > 0) {
            // 点击页面时切换控件的显示
            WallpaperPagerAdapter adapter = new WallpaperPagerAdapter(context, wallpapers,
                    adInfo, new WallpaperPagerAdapter.OnPageClickListener() {
                // The visibility of ivBack stands for the state of all three controls: if it is
                // gone, all three are shown, otherwise all three are hidden.
                @Override
                public void onPageClick(int position) {
                    if (ivBack.getVisibility() == View.GONE) {
                        ivBack.setVisibility(View.VISIBLE);
                        rlSave.setVisibility(View.VISIBLE);
                        mIvVipLogo.setVisibility(View.VISIBLE);
                        // An out-of-range position, such as the ad page after the last wallpaper,
                        // throws here and is caught, so the badge image is left as it was.
                        try {
                            wallpapers.get(position).getVip();
                            mIvVipLogo.setImageResource(R.drawable.ic_free_logo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        ivBack.setVisibility(View.GONE);
                        rlSave.setVisibility(View.GONE);
                        mIvVipLogo.setVisibility(View.GONE);
                    }
                }
            });

            // Keeps two pages on each side alive, so neighbouring images are not reloaded while
            // swiping.
            vpWallpaper.setOffscreenPageLimit(2);
            vpWallpaper.setAdapter(adapter);
        }
    }

    private void bindListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WallpaperSelectedActivity.this.finish();
            }
        });

        vpWallpaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // This only hides the controls; coming back to a wallpaper page does not show them
                // again, which is left to onPageClick.
                if (wallpapers != null && wallpapers.size() > 0) {
                    if (position >= wallpapers.size()) {
                        //超出壁纸列表的页面
                        ivBack.setVisibility(View.GONE);
                        mIvVipLogo.setVisibility(View.GONE);
                        rlSave.setVisibility(View.GONE);
                        return;
                    }
                    try {
                        wallpapers.get(position).getVip();
                        mIvVipLogo.setImageResource(R.drawable.ic_free_logo);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ivBack.setVisibility(View.GONE);
                    mIvVipLogo.setVisibility(View.GONE);
                    rlSave.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 保存壁纸到本地
        tvSaveToPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCurrentItem is the pager position, and it indexes wallpapers directly only
                // while it is below wallpapers.size().
                int currentIndex = vpWallpaper.getCurrentItem();
                if (wallpapers != null && wallpapers.size() > 0 && currentIndex < wallpapers.size()) {
                    // The current item must be a wallpaper page; the trailing ad page is skipped
                    // by the index check above.
                    WallpaperInfo wallpaperBean = wallpapers.get(currentIndex);
                    wallpaperBean.getVip();
                    int wallpaperId = wallpaperBean.getId();

                    // checkVip may never call back: without a login it shows the login dialog, and
                    // for a non-VIP it shows the open-VIP dialog.
                    checkVip(new VipCallback() {
                        @Override
                        public void onVipType(int type) {
                            long currentTime = System.currentTimeMillis();
                            // A default of 0L stands for "never used"; the month of that stored
                            // time is compared with the month of now to decide the reset.
                            long lastUseTime = PrefsUtil.getLong(context, "sp_key_last_use_wallpaper_time", 0L);
                            int currentMonth = DateFormatUtil.getMonth(currentTime);
                            int lastUseMonth = DateFormatUtil.getMonth(lastUseTime);
                            if (currentMonth != lastUseMonth) {
                                // 与上次使用时间不一致时重置次数
                                PrefsUtil.putInt2(context, "sp_key_use_wallpaper_times", 0);
                            }
                            // The counter is read here only for the debug toast; whether the save
                            // goes ahead rests on type alone.
                            int useWallpaperTimes = PrefsUtil.getInt(context, "sp_key_use_wallpaper_times", 0);
                            ToastUtil2.showDebug(context, "type=" + type + "   useWallpaperTimes=" + useWallpaperTimes);
                            // A type of zero or below gets the VIP-only error, and a positive type
                            // saves the image to the album through applyWallpaper(0).
                            if (type <= 0) {
                                ToastUtil2.showError(context, "该壁纸为VIP用户特权壁纸！");
                            } else {
                                applyWallpaper(0);
                            }
                        }
                    });
                    // This event is logged for every click that passes the index check, whatever
                    // the VIP outcome turns out to be.
                    ErrorReporter.reportEvent(context, "saveWallpaper", "wallpaperId", String.valueOf(wallpaperId));
                }
            }
        });

        // 保存壁纸为手机壁纸
        tvSaveAsWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentIndex = vpWallpaper.getCurrentItem();
                if (wallpapers != null && wallpapers.size() > 0 && currentIndex < wallpapers.size()) {
                    WallpaperInfo wallpaperBean = wallpapers.get(currentIndex);
                    wallpaperBean.getVip();
                    int wallpaperId = wallpaperBean.getId();

                    // This uses the same login, VIP and monthly-reset gate as the save button, but
                    // a positive type leads to applyWallpaper(1), which sets the system wallpaper.
                    checkVip(new VipCallback() {
                        @Override
                        public void onVipType(int type) {
                            long currentTime = System.currentTimeMillis();
                            long lastUseTime = PrefsUtil.getLong(context, "sp_key_last_use_wallpaper_time", 0L);
                            int currentMonth = DateFormatUtil.getMonth(currentTime);
                            int lastUseMonth = DateFormatUtil.getMonth(lastUseTime);
                            if (currentMonth != lastUseMonth) {
                                // 与上次使用时间不一致时重置次数
                                PrefsUtil.putInt2(context, "sp_key_use_wallpaper_times", 0);
                            }
                            int useWallpaperTimes = PrefsUtil.getInt(context, "sp_key_use_wallpaper_times", 0);
                            ToastUtil2.showDebug(context, "type=" + type + "   useWallpaperTimes=" + useWallpaperTimes);
                            if (type <= 0) {
                                ToastUtil2.showError(context, "该壁纸为VIP用户特权壁纸！");
                            } else {
                                applyWallpaper(1);
                            }
                        }
                    });
                    // This event is logged on each valid click, before and apart from the
                    // asynchronous VIP result.
                    ErrorReporter.reportEvent(context, "setWallpaper", "wallpaperId", String.valueOf(wallpaperId));
                }
            }
        });

        // 预览锁屏
        tvPreviewLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Preview needs no login or VIP check.
                applyWallpaper(2);
            }
        });

        // Shows the current wallpaper id. Returning false leaves the long press unconsumed, so the
        // click listener can still fire on release and open the preview.
        tvPreviewLockScreen.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int currentIndex = vpWallpaper.getCurrentItem();
                if (wallpapers != null && wallpapers.size() > 0 && currentIndex < wallpapers.size()) {
                    WallpaperInfo wallpaperBean = wallpapers.get(currentIndex);
                    int wallpaperId = wallpaperBean.getId();
                    ToastUtil2.show(context, "" + wallpaperId);
                }
                return false;
            }
        });
    }

    /**
     * 应用壁纸
     *
     * @param type 0-保存到本地相册，1-保存为手机壁纸，2-预览锁屏
     */
    private void applyWallpaper(final int type) {
        // The outer catch turns any failure into a reset of settingWallpaper and a dismissed
        // loading dialog, so a failed attempt does not block later set requests.
        try {
            int currentIndex = vpWallpaper.getCurrentItem();
            if (wallpapers != null && wallpapers.size() > 0) {
                WallpaperInfo wallpaperInfo = wallpapers.get(currentIndex);
                final int wallpaperId = wallpaperInfo.getId();
                String imgUrl = wallpaperInfo.getPic();
                if (!TextUtils.isEmpty(imgUrl)) {
                    // A relative path gets the base URL in front; for example, "a/b.png" becomes
                    // imageBaseUrl + "a/b.png", while anything starting with "http", including
                    // https, is kept as it is.
                    if (!imgUrl.startsWith("http")) {
                        imgUrl = ApiConfig.imageBaseUrl + imgUrl;
                    }
                    if (type == 2) {
                        // 预览锁屏
                        Intent intent = new Intent(context, PreviewWallpaperActivity.class);
                        // The extra carries the URL string, not a bitmap.
                        intent.putExtra("lock_wallpaper_bitmap", imgUrl);
                        startActivity(intent);
                    } else if (type == 1 && settingWallpaper) {
                        ToastUtil2.show(context, "正在设置壁纸...");
                    } else if (type == 0 && savedPaths != null && savedPaths.contains(imgUrl)) {
                        ToastUtil2.show(context, "已保存该图片！");
                    } else {
                        // 将图片后缀换成jpg后加载
                        String jpegUrl = imgUrl;
                        try {
                            // For example, "x/y.png" becomes "x/y.jpg"; a URL with no dot is left
                            // unchanged.
                            int dotIndex = jpegUrl.lastIndexOf(".");
                            if (dotIndex >= 0) {
                                jpegUrl = jpegUrl.substring(0, dotIndex) + ".jpg";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (type == 1) {
                            // The flag is set before the asynchronous download, so a second tap
                            // during the download is refused at the check above.
                            settingWallpaper = true;
                        }

                        if (loadingDialog == null) {
                            loadingDialog = new MaterialDialog.Builder(this).content("高清图下载中...")
                                    .progress(true, 0).cancelable(false).build();
                        }
                        loadingDialog.show();
                        // It is the original URL, not jpegUrl, that goes into savedPaths, which
                        // keeps it in line with the duplicate check.
                        final String finalImgUrl = imgUrl;
                        // Decodes to a full-colour bitmap, caches the source on disk and
                        // centre-crops it to imageWidth by imageHeight before it reaches the
                        // target.
                        Glide.with(context).load(jpegUrl)
                                .asBitmap()
                                .format(DecodeFormat.PREFER_ARGB_8888)
                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                .centerCrop()
                                .listener(new RequestListener<String, Bitmap>() {
                                    @Override
                                    public boolean onException(Exception e, String model, Target<Bitmap> target,
                                                               boolean isFirstResource) {
                                        // On a download failure the flag is cleared and the dialog
                                        // is closed, so the user can retry.
                                        settingWallpaper = false;
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }
                                        ToastUtil2.showError(context, "下载壁纸失败！");
                                        // Returning false lets Glide go on with its normal failure
                                        // handling for the target.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                                        // Returning false lets the bitmap go on to the target's
                                        // onResourceReady below.
                                        return false;
                                    }
                                })
                                .into(new SimpleTarget<Bitmap>(ApiConfig.imageWidth, ApiConfig.imageHeight) {
                                    @Override
                                    public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                        // The dialog is closed once the bitmap arrives, before the
                                        // save or set work starts.
                                        if (loadingDialog != null && loadingDialog.isShowing()) {
                                            loadingDialog.dismiss();
                                        }

                                        if (bitmap != null) {
                                            try {
                                                if (type == 0) {
                                                    // Asks for storage permission, then inserts the
                                                    // bitmap into the media store on the io scheduler;
                                                    // the subscriber gets the content URI string.
                                                    new com.tbruyelle.rxpermissions.RxPermissions(WallpaperSelectedActivity.this)
                                                            .request(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})
                                                            .flatMap(new Func1<Boolean, Observable<String>>() {
                                                                @Override
                                                                public Observable<String> call(Boolean granted) {
                                                                    if (granted) {
                                                                        return Observable.create(new Observable.OnSubscribe<String>() {
                                                                            @Override
                                                                            public void call(Subscriber<? super String> subscriber) {
                                                                                // If insertImage throws, path stays empty, and
                                                                                // onNext treats an empty path as a failure.
                                                                                String path = "";
                                                                                try {
                                                                                    path = MediaStore.Images.Media.insertImage(getContentResolver(),
                                                                                            bitmap, "", "");
                                                                                } catch (Exception e) {
                                                                                    e.printStackTrace();
                                                                                }
                                                                                subscriber.onNext(path);
                                                                            }
                                                                        });
                                                                    }
                                                                    return null;
                                                                }
                                                            })
                                                            .subscribeOn(rx.schedulers.Schedulers.io())
                                                            .subscribe(new Subscriber<String>() {
                                                                @Override
                                                                public void onCompleted() {

                                                                }

                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    e.printStackTrace();
                                                                    ToastUtil2.show(context, "保存图片失败！");
                                                                }

                                                                @Override
                                                                public void onNext(String path) {
                                                                    // On success this resolves the file path, updates
                                                                    // the last-use time, raises the counter, reports the
                                                                    // event, remembers the URL and asks the media
                                                                    // scanner to index the file.
                                                                    if (!TextUtils.isEmpty(path)) {
                                                                        // Turns the content URI into a filesystem path; the
                                                                        // result can be null, see getImagePath.
                                                                        String finalPath = getImagePath(context, Uri.parse(path));
                                                                        // 保存成功
                                                                        ToastUtil2.show(context, "保存图片成功！");
                                                                        // Storing the current time means the next click
                                                                        // compares against this month; the counter goes up
                                                                        // by one, for example from 2 to 3.
                                                                        PrefsUtil.putLong2(context, "sp_key_last_use_wallpaper_time",
                                                                                System.currentTimeMillis());
                                                                        int useWallpaperTimes = PrefsUtil.getInt(context,
                                                                                "sp_key_use_wallpaper_times", 0);
                                                                        PrefsUtil.putInt2(context, "sp_key_use_wallpaper_times",
                                                                                useWallpaperTimes + 1);
                                                                        ErrorReporter.reportEvent(context, "saveWallpaperSucceed",
                                                                                "wallpaperId", String.valueOf(wallpaperId));

                                                                        if (savedPaths == null) {
                                                                            savedPaths = new ArrayList<String>();
                                                                        }
                                                                        savedPaths.add(finalImgUrl);

                                                                        try {
                                                                            // 通知相册刷新
                                                                            String[] paths = new String[]{finalPath};
                                                                            String[] types = new String[]{"image/jpeg"};
                                                                            // Uses the application context, so the scan is not
                                                                            // tied to this activity; the completion callback
                                                                            // does nothing.
                                                                            MediaScannerConnection.scanFile(context.getApplicationContext(),
                                                                                    paths, types,
                                                                                    new MediaScannerConnection.OnScanCompletedListener() {
                                                                                        @Override
                                                                                        public void onScanCompleted(String path, Uri uri) {
                                                                                        }
                                                                                    });
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else {
                                                                        ToastUtil2.show(context, "保存图片失败！");
                                                                    }
                                                                }
                                                            });
                                                }

                                                if (type == 1) {
                                                    // 设置桌面壁纸
                                                    Thread th = new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                WallpaperManager wpm = WallpaperManager.getInstance(context);
                                                                wpm.setBitmap(bitmap);

                                                                ToastUtil2.show(context, "设置壁纸成功！");
                                                                // A successful set updates the same last-use time
                                                                // and monthly counter as a save.
                                                                PrefsUtil.putLong2(context, "sp_key_last_use_wallpaper_time",
                                                                        System.currentTimeMillis());
                                                                int useWallpaperTimes = PrefsUtil.getInt(context,
                                                                        "sp_key_use_wallpaper_times", 0);
                                                                PrefsUtil.putInt2(context, "sp_key_use_wallpaper_times",
                                                                        useWallpaperTimes + 1);
                                                                ErrorReporter.reportEvent(context, "setWallpaperSucceed",
                                                                        "wallpaperId", String.valueOf(wallpaperId));
                                                            } catch (Exception e1) {
                                                                e1.printStackTrace();
                                                                ToastUtil2.show(context, "操作失败！");
                                                            } finally {
                                                                // Cleared whether setBitmap succeeded or failed,
                                                                // which lets set requests through again.
                                                                settingWallpaper = false;
                                                            }
                                                        }
                                                    });
                                                    th.start();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                // A failure while starting the save or set work also
                                                // clears the flag.
                                                settingWallpaper = false;
                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    // Reached when the wallpaper has an empty pic URL; nothing is downloaded.
                    ToastUtil2.showError(context, "壁纸资源链接出错！");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            settingWallpaper = false;
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Queries the URI and returns the DATA column only when exactly one row comes back; a null
     * URI, zero or several rows, or any exception give null. The cursor is closed in finally on
     * every path.
     */
    private String getImagePath(Context ctx, Uri uri) {
        String path = null;
        if (uri != null) {
            Cursor cs = null;
            try {
                cs = ctx.getContentResolver()
                        .query(uri, null, null, null, null);
                if (cs != null) {
                    if (cs.getCount() == 1) {
                        if (cs.moveToFirst()) {
                            int idx = cs.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
                            path = cs.getString(idx);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cs != null)
                    cs.close();
            }
        }

        return path;
    }

    private void showLoginDialog() {
        // The login dialog is created once and reused; the error toast shows on every call.
        if (loginDialog == null) {
            loginDialog = new LoginDialog(WallpaperSelectedActivity.this);
        }
        loginDialog.show();
        ToastUtil2.showError(context, "当前壁纸仅对VIP用户开放，请先登录！");
    }

    private void showOpenVipDialog(Activity activity) {
        // Only the first call's activity is used to build the dialog; later calls reuse it.
        if (vipDialog == null) {
            vipDialog = new OpenVipDialog(activity);
        }
        vipDialog.show();
    }

    /**
     * 检查Vip
     *
     * @param callback 查询结果
     */
    private void checkVip(final VipCallback callback) {
        // Checks the login without prompting for it, since a missing login leads to the login
        // dialog below.
        boolean success = LoginHelper.checkLogin(context, false);
        if (!success) {
            // 未登录
            showLoginDialog();
        } else {
            PayAdUtil.queryUserVip(this, new PayAdUtil.StringCallback() {
                @Override
                public void onResult(String response) {
                    // The VIP query is asynchronous; the callback runs only from this result
                    // handler.
                    Logger.logDebug("vipResult", "response: " + response);
                    try {
                        VipResultModel vipModel = JSON.parseObject(response, VipResultModel.class);
                        if (vipModel != null) {
                            // A non-zero retcode counts as VIP, and its vipType goes to the
                            // callback, whose callers treat zero or below as no access.
                            if (vipModel.getRetcode() == 0) {
                                // 未开通会员
                                ToastUtil2.showDebug(context, "非VIP用户");
                                showOpenVipDialog(WallpaperSelectedActivity.this);
                            } else {
                                ToastUtil2.showDebug(context, "VIP用户");
                                int vipType = vipModel.getVipType();
                                vipModel.getVipEndTime();
                                if (callback != null) {
                                    callback.onVipType(vipType);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure, like a null model, ends with no callback and no dialog.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Receives the VIP type from checkVip; callers refuse types of zero or below and apply the
     * wallpaper for positive ones.
     */
    interface VipCallback {
        void onVipType(int type);
    }
}
