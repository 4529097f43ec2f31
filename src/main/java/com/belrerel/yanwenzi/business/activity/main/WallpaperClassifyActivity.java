/*
 * Shows wallpaper categories as ViewPager pages, loading them as JSON from ApiConfig.wallpaperUrl.
 * A successful response is cached in prefs and parsed into wallpaperJson; if the request fails
 * while the network is unavailable, the cached copy is parsed instead. showWallpaperData fills
 * picTypes, the list the adapter shares, builds one indicator dot per category, and shows the
 * first category's name and blurred cover. Page changes move the selected dot and swap the name
 * and background. A page click looks up that category's id in wallpaperJson and passes the
 * resulting string to WallpaperSelectedActivity.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.adapter2.WallpaperTypePagerAdapter;
import com.belrerel.yanwenzi.business.model.WallpaperPicType;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.util.Logger;
import com.belrerel.yanwenzi.common.util.NetworkUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.ScreenUtil;
import com.squareup.okhttp.Request;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 壁纸主界面
 */

public class WallpaperClassifyActivity extends BaseActivity {
    @BindView(R.id.vp_classify_wallpaper)
    ViewPager mVpClassifyWallpaper;
    @BindView(R.id.iv_back)
    ImageView mIvBack;
    @BindView(R.id.ll_dots)
    LinearLayout mLlDots;
    @BindView(R.id.tv_theme)
    TextView mTvTheme;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.iv_blur)
    ImageView mIvBlur;
    @BindView(R.id.rl_bg)
    RelativeLayout mRlBg;
    private WallpaperTypePagerAdapter classifyAdapter;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place; assigning
     * a new list would leave the adapter showing the old one.
     */
    private List<WallpaperPicType> picTypes;//壁纸分类数据
    private static final int DOT_SIZE = ScreenUtil.dp2px(6);
    /**
     * One dot per category, indexed like pager positions; stays null until showWallpaperData first
     * finds categories.
     */
    private ImageView[] dotViews;
    /**
     * Parsed response read by key: "host", "picType", and each category id mapped to that
     * category's wallpapers. It is assigned by onResponse or loadCachedData and is null before
     * either succeeds.
     */
    private JSONObject wallpaperJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_classify);
        ButterKnife.bind(this);
        initData();
        setListeners();
    }

    private void initData() {
        setStatusBarColor(R.color.bg_wallpaper_classify_top);
        // A missing or empty extra leaves the layout's default title in place.
        String themeTitle = getIntent().getStringExtra("extraName");
        if (!TextUtils.isEmpty(themeTitle)) {
            mTvTitle.setText(themeTitle);
        }

        // Written before the request is made, so it is stored whether or not the fetch succeeds.
        PrefsUtil.putString2(mContext, "wallpaper_version", ApiConfig.wallpaperVersion);//替换壁纸版本号
        picTypes = new ArrayList<>();
        classifyAdapter = new WallpaperTypePagerAdapter(mContext, picTypes, new WallpaperTypePagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                try {
                    // Pager positions index picTypes directly, because the adapter pages over this
                    // same list.
                    WallpaperPicType picType = picTypes.get(position);
                    String themeId = picType.getId();//主题id

                    // Before any data has loaded, wallpaperJson is null and this throws; the catch
                    // below swallows it, so the click does nothing.
                    String themeWallpapers = wallpaperJson.getString(themeId);

                    Intent intent = new Intent(mContext, WallpaperSelectedActivity.class);
                    intent.putExtra("theme_wallpapers", themeWallpapers);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.error("saveImage", "0000000", e);
                }
            }
        });
        // Keeps two pages on each side of the current one alive instead of recreating them while
        // swiping.
        mVpClassifyWallpaper.setOffscreenPageLimit(2);
        mVpClassifyWallpaper.setAdapter(classifyAdapter);

        try {
            OkHttpUtils.get() //创建GET请求
                    .url(ApiConfig.wallpaperUrl) //设置请求网址
                    .tag(this) //设置标记，方便接下来取消请求
                    .build() //构造网络请求
                    .execute(new com.zhy.http.okhttp.callback.StringCallback() { //请求回调类
                        @Override
                        public void onError(Request call, Exception e) {//请求失败的回调
                            // The cache is used only when there is no network. Any other failure
                            // leaves the pager empty.
                            if (!NetworkUtil.isNetworkAvailable(mContext)) {//如果请求失败先看看网络是否可用
                                loadCachedData();
                            }
                        }

                        @Override
                        public void onResponse(String json) {//请求成功的回调
                            try {
                                // An empty body keeps whatever wallpaperJson already held, and the
                                // display is still refreshed below.
                                if (!TextUtils.isEmpty(json)) {
                                    PrefsUtil.putString2(mContext, "wallpaper_json_string", json);//缓存壁纸类型json数据
                                    wallpaperJson = JSON.parseObject(json);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Runs even if parsing threw; showWallpaperData then works with the
                            // previous wallpaperJson or does nothing if it is null.
                            showWallpaperData();

                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("WallpaperClassifyActivi", "exception", e);
        }
    }


    /**
     * 展示数据
     */
    private void showWallpaperData() {
        // Null means nothing has been parsed yet, so nothing is shown.
        if (wallpaperJson != null) {
            String host = wallpaperJson.getString("host");
            if (!TextUtils.isEmpty(host)) {//存储host地址
                // Later cover paths that do not start with "http" are prefixed with wallpaperHost.
                // Both config fields receive the host.
                ApiConfig.wallpaperHost = ApiConfig.imageBaseUrl = host;
            }

            List<WallpaperPicType> picTypeList = JSON.parseArray(wallpaperJson.getString("picType"), WallpaperPicType.class);//壁纸分类列表项
            // Clearing before adding keeps repeated calls, for example from a fresh response, from
            // duplicating pages.
            picTypes.clear();
            if (picTypeList != null) {
                picTypes.addAll(picTypeList);
            }
            classifyAdapter.notifyDataSetChanged();

            if (picTypeList != null && picTypeList.size() > 0) {
                //点滴
                dotViews = new ImageView[picTypeList.size()];
                // Each dot gets the same square size, and only index 0 starts selected because the
                // pager opens on page 0.
                for (int i = 0; i < picTypeList.size(); i++) {
                    ImageView dotView = new ImageView(mContext);
                    LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(DOT_SIZE, DOT_SIZE);
                    // These margins are raw pixel values, not converted like DOT_SIZE.
                    vp.setMargins(10, 0, 10, 0);
                    dotView.setLayoutParams(vp);

                    dotViews[i] = dotView;
                    if (i == 0) {//第一个被选中
                        dotViews[i].setBackgroundResource(R.drawable.shape_selected_dot);
                    } else {
                        dotViews[i].setBackgroundResource(R.drawable.shape_unselected_dot);
                    }

                    mLlDots.addView(dotViews[i]);

                }

                //主题
                WallpaperPicType picType = picTypeList.get(0);
                // The first category sets the initial theme text and background, matching page 0.
                String cover = picType.getCover();
                String theme = picType.getName();
                if (!TextUtils.isEmpty(theme)) {
                    mTvTheme.setText(theme);
                }
                String url = cover;
                // For example, a cover "img/1.jpg" with host H loads H + "img/1.jpg", while a
                // cover beginning with "http" is used unchanged.
                if (!TextUtils.isEmpty(cover) && !cover.startsWith("http")) {
                    url = ApiConfig.wallpaperHost + cover;
                }
                try {
                    // Loads the cover blurred into the background view, showing the placeholder
                    // until it arrives.
                    Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.ic_default_blur).crossFade()
                            .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(mContext, 25, 20))
                            .into(mIvBlur);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 加载缓存分类内容
     */
    private void loadCachedData() {
        try {
            // Reads the copy saved by the last non-empty response, or the "" default if none was
            // ever saved. A parse failure is caught below and leaves the screen as it is.
            String catchJson = PrefsUtil.getString(mContext, "wallpaper_json_string", "");

            wallpaperJson = JSON.parseObject(catchJson);
            showWallpaperData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void setListeners() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Keeps the dots, theme text and blurred background in step with the current page.
        mVpClassifyWallpaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                try {
                    // Marks the dot at position as selected and every other dot as unselected. If
                    // dotViews is still null, this throws and the catch skips the whole update.
                    for (int i = 0; i < dotViews.length; i++) {
                        dotViews[position].setBackgroundResource(R.drawable.shape_selected_dot);
                        if (position != i) {
                            dotViews[i].setBackgroundResource(R.drawable.shape_unselected_dot);
                        }
                    }

                    // Uses the same host-prefixing and blur as the initial display in
                    // showWallpaperData.
                    WallpaperPicType picType = picTypes.get(position);
                    String theme = picType.getName();
                    mTvTheme.setText(theme);
                    String cover = picType.getCover();
                    String url = cover;
                    if (!TextUtils.isEmpty(cover) && !cover.startsWith("http")) {
                        url = ApiConfig.wallpaperHost + cover;
                    }
                    Glide.with(mContext).load(url).diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .placeholder(R.drawable.ic_default_blur).crossFade()
                            .bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation(mContext, 25, 20))
                            .into(mIvBlur);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag set on the request, so its callbacks do not run after the
        // activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
