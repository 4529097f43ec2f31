/*
 * Runs the splash screen: a background thread fetches the ad config, saves ad switches to
 * preferences, and posts a splash mode to the main-thread handler, which calls showSplash. Mode
 * "2" shows a random self-promoted splash image with a countdown, mode "1" always falls through to
 * "2", and any other value plays a fade-in image. Both paths end by starting MainActivity and
 * finishing. The loader thread and the UI share splashArray, thirdPartyAd and fastVersion, and
 * splashArray must be set before the mode message is sent. onStop pauses the countdown and
 * onResume resumes it.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.AppUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.AppUtils2;
import com.belrerel.yanwenzi.business.helper.Logger;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.model.WallpaperConfigModel;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.service.DownloadApkService;
import com.belrerel.yanwenzi.common.util.HttpClientUtil;
import com.belrerel.yanwenzi.common.util.PayAdUtil;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.ScreenUtil;
import com.belrerel.yanwenzi.common.util.StatusBarHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity2 {
    private LinearLayout countAdLayout;
    private RelativeLayout bottomLayout;
    private ImageView adImage;
    private ImageView welcomeImage;
    private TextView timeText;
    private TextView adResourceText;
    private ImageView xfImage;
    /**
     * Filled by the loader thread from "splash_yd", then replaced by filterSplashAds with a
     * filtered copy before an entry is picked.
     */
    private JSONArray splashArray;
    /**
     * Seconds left on the ad countdown; each tick of message 1 shows it, then lowers it by one.
     */
    private int countdown = 5;
    /**
     * Used when the matching channel entry has no "splash" key; it then keeps its default of "2".
     */
    private String splashType = "2";
    private String fastVersion;
    Animation alphaAnimation;
    /**
     * Read from "3rdAd"; mode "1" compares it, but every branch there leads to mode "2".
     */
    private String thirdPartyAd;
    /**
     * firstResume lets the first onResume after onCreate pass without ticking; webOpened is set
     * when a URL ad is opened, so returning from it skips to MainActivity.
     */
    private boolean firstResume = false, webOpened = false;
    private Context context2;
    /**
     * Created on the main thread, so messages posted from the loader thread run here on the UI
     * thread; what 1 is a countdown tick, and what 2 carries the splash mode string in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With countdown 5, five ticks show 5, 4, 3, 2, 1 one second apart, and the
                    // sixth shows 0 and leaves.
                    if (countdown > 0) {
                        timeText.setText(String.valueOf(countdown));
                        countdown--;
                        // Schedules the next tick, so the count is driven by a chain of delayed
                        // messages rather than a timer.
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        timeText.setText(String.valueOf(countdown));
                        Intent intent = new Intent(WelcomeActivity.this, com.belrerel.yanwenzi.business.activity.main.MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the splash from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }
                    break;
                case 2:
                    // loadConfig always sets obj to a String mode, either "0", "1" or "2" or the
                    // channel's "splash" value.
                    String splash = (String) msg.obj;
                    showSplash(splash);

                    break;
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("ppppp", "onResume: ");
        // Returning from the WebActivity opened by an ad click goes straight to the main screen
        // and skips the rest of the countdown.
        if (webOpened) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            // onStop clears pending ticks, so each later resume sends a new tick to carry on from
            // the remaining count.
            if (firstResume) {
                handler.sendEmptyMessageDelayed(1, 1000);
            } else {
                firstResume = true;
            }

        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending ticks so a delayed message cannot start MainActivity after this activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("ppppp", "onStop: ");
        // Pauses the countdown while the screen is hidden; countdown keeps its value for when
        // onResume restarts it.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Rounds a number up to the next multiple of a thousand using string slicing; it needs at
     * least four digits, or substring gets a negative index and throws. For 101001: last three
     * digits "001" are non-zero, so the leading "101" is raised to 102, giving "102" + "000" =
     * "102000".
     */
    public String roundToThousand(int number) {
        // 将整型数字转换为字符串
        String numStr = String.valueOf(number);

        // 获取要处理的后三位数字字符串
        int numLength = numStr.length();
        String lastThreeDigits = numStr.substring(numLength - 3);

        // 获取前面的数字部分字符串
        int fourthLastDigit = Integer.parseInt(String.valueOf(numStr.charAt(numLength - 4)));
        String frontDigits = numStr.substring(0, numLength - 4);

        // 判断后三位数字是否为0
        if (Integer.parseInt(lastThreeDigits) != 0) {
            // 后三位不为0时向千位进一
            return (Integer.parseInt(numStr.substring(0, numLength - 3)) + 1) + "000";
        } else {
            // 后三位为0时不需要进位
            return frontDigits + fourthLastDigit + "000";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("initTest", "onCreate: 2");
        context2 = this;
        // Resets shared flags on every launch; loadConfig may turn adEnabled back on (ygsdk == 1)
        // or featureEnabled off (mode "0").
        AppConfig.adEnabled = false;
        ApiConfig.featureEnabled = true;


        // The result is only logged; for this input it is "102000".
        String roundedDigits= roundToThousand(101001);
        Log.e("qwe",roundedDigits);

        StatusBarHelper statusBarHelper = new StatusBarHelper(this);
        int statusBarHeight = statusBarHelper.getBarConfig().getStatusBarHeight();


        ApiConfig.imageWidth= ScreenUtil.getScreenWidth();
        // The stored height is the status bar height added to ScreenUtil's screen height.
        ApiConfig.imageHeight= statusBarHeight + ScreenUtil.getScreenHeight();
        Logger.logInfo("screen_info","SCREEN_WIDTH="+ ApiConfig.imageWidth+"    SCREEN_HEIGHT="+ ApiConfig.imageHeight);


        PreferenceUtil.setSplashEnabled(this, true);
        PreferenceUtil.setAdShown(this, false);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.welcome);
        MobclickAgent.updateOnlineConfig(this);
        adImage = (ImageView) findViewById(R.id.welcome_ad);
        welcomeImage = (ImageView) findViewById(R.id.welcome_img);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        timeText = (TextView) findViewById(R.id.tv_time);
        countAdLayout = (LinearLayout) findViewById(R.id.count_ad);
        xfImage = (ImageView) findViewById(R.id.iv_xf);
        adResourceText = (TextView) findViewById(R.id.ad_resource);


        // Started last so all view fields are bound before the loader thread can trigger
        // showSplash.
        loadConfig();
    }


    /**
     * Shows the splash for one mode: "2" picks a self-promoted ad, "1" redirects to "2", and
     * anything else plays the fade animation. Failures inside mode "2" call back in with "0", so
     * every path ends either in the countdown or in the animation, both of which open
     * MainActivity.
     */
    private void showSplash(String splash) {
        Log.d("ppppp", "initView: " + splash);
        if (splash.equals("2")) {
            countAdLayout.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.VISIBLE);
            welcomeImage.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.VISIBLE);
            // Filtering runs before the pick so apps that are already installed are never chosen.
            filterSplashAds();
            Log.d("ppppp", "==" + splashArray);
            // With no usable entries it falls back to the plain fade-in splash.
            if (splashArray == null || splashArray.length() == 0) {
                showSplash("0");
                return;
            }


            // Random index in [0, length), so each remaining entry is equally likely; a 3-entry
            // array gives 0, 1 or 2.
            int num = new Random().nextInt(splashArray.length());

            try {
                JSONObject jsonObject = splashArray.getJSONObject(num);
                // getString throws JSONException when a key is missing, which jumps to the catch
                // below and shows mode "0" instead.
                String id = jsonObject.getString("id");
                String type = jsonObject.getString("type");
                String imgurl = jsonObject.getString("pic");
                String url = jsonObject.getString("url");
                if (imgurl != null) {

                    // Loads the ad image into adImage and keeps the source in Glide's disk cache.
                    Glide.with(this)
                            .load(imgurl)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(adImage);
                    MobclickAgent.onEvent(this, "slpash_selfAd_show", id);
                    adImage.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Records the click with action code 8 for this ad id.
                            PreferenceUtil.setAdAction(WelcomeActivity.this, id, 8);
                            MobclickAgent.onEvent(WelcomeActivity.this, "slpash_selfAd_click", id);
                            if (type != null) {
                                if (type.equals("url")) {
                                    // Set before starting WebActivity so the onResume that runs on
                                    // return sends the user straight to MainActivity.
                                    webOpened = true;
                                    Intent intent = new Intent(WelcomeActivity.this, WebActivity.class);
                                    if (id != null) {
                                        intent.putExtra("id", id);
                                    }
                                    intent.putExtra("web_loading_url", url);

                                    startActivity(intent);

                                    // Stops the countdown so it cannot navigate away while the web
                                    // page is open.
                                    handler.removeCallbacksAndMessages(null);

                                } else if (type.equals("apk")) {


                                    try {
                                        // Download ads need "icon", "name" and "pkgname"; if any
                                        // is missing only the stack trace is printed and no
                                        // download starts.
                                        String icon = jsonObject.getString("icon");
                                        String name = jsonObject.getString("name");
                                        String pkg = jsonObject.getString("pkgname");
                                        Toast.makeText(WelcomeActivity.this,
                                                "开始下载", Toast.LENGTH_SHORT)
                                                .show();
                                        //开启服务下载应用
                                        Intent intent = new Intent(WelcomeActivity.this,
                                                DownloadApkService.class);
                                        intent.putExtra("PKG", pkg);
                                        intent.putExtra("NAME", name);
                                        intent.putExtra("URL", url);
                                        intent.putExtra("ICON", icon);
                                        startService(intent);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            }
                        }
                    });
                    // Clears pending ticks before sending one at once, so the countdown starts
                    // from 5 right after the image is requested.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(1);
                }else{
                    showSplash("0");
                }


            } catch (JSONException e) {
                e.printStackTrace();
                showSplash("0");
            }
        } else if (splash.equals("1")) {

            // All three branches go to mode "2", so thirdPartyAd does not change what is shown.
            if (TextUtils.equals(thirdPartyAd, "xunfei")) {
                showSplash("2");
            } else if (TextUtils.equals(thirdPartyAd, "duiba")) {
                showSplash("2");
            } else {
                showSplash("2");
            }

        } else {

            // Posted with runOnUiThread because loadConfig's error path calls this method from its
            // background thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.setVisibility(View.GONE);
                    countAdLayout.setVisibility(View.GONE);
                    adImage.setVisibility(View.GONE);
                    welcomeImage.setVisibility(View.VISIBLE);


                    // The splash lasts only as long as this fade animation; its end listener opens
                    // MainActivity.
                    alphaAnimation = AnimationUtils.loadAnimation(WelcomeActivity.this, R.anim.welcome_alpha);

                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation arg0) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation arg0) {
                        }

                        @Override
                        public void onAnimationEnd(Animation arg0) {
                            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit);
                            finish();

                        }
                    });
                    welcomeImage.startAnimation(alphaAnimation);
                }
            });

        }

        // Runs at the end of every showSplash call, nested ones included, so "1" leading to "2"
        // and then "0" reaches this line three times.
        SignInManager.getInstance().loadUmengConfig(this);
    }

    /**
     * Fetches the config on a new thread, because the network call cannot run on the UI thread.
     * There are four outcomes: an empty response sets every ad switch to true and shows mode
     * "0"; any exception shows mode "0" with fixed defaults; a server "ver" that differs from
     * the app's version lets PayAdUtil choose the mode; a matching version takes the mode and
     * switches from this channel's entry in "data".
     */
    private void loadConfig() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpClientUtil.fetchAdConfig();
                Log.e("result", result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        String version = AppUtils2.getVersionName(WelcomeActivity.this);
                        String channelCode = AppUtils2.getChannel(WelcomeActivity.this);

                        JSONObject object = new JSONObject(result);
                        thirdPartyAd = object.optString("3rdAd");
                        object.optInt("popad");
                        // The "ygsdk" value is saved under "sp_key_yg_switch", and only the value
                        // 1 sets adEnabled.
                        int ygSwitch = object.optInt("ygsdk");
                        //优果开关
                        PrefsUtil.putInt2(context2, "sp_key_yg_switch", ygSwitch);
                        if (ygSwitch == 1) {
                            AppConfig.adEnabled = true;

                        }

                        try {
                            // Parsed in its own try block, so a bad "wallpaper" value does not
                            // stop the rest of the config from loading.
                            WallpaperConfigModel wallpaperConfigModel = JSON.parseObject(object.optString("wallpaper"), WallpaperConfigModel.class);
                            if (wallpaperConfigModel != null) {
                                String cfgurl = wallpaperConfigModel.getCfgurl();
                                if (!TextUtils.isEmpty(cfgurl)) {
                                    ApiConfig.wallpaperUrl = cfgurl;
                                }
                                ApiConfig.wallpaperVersion = wallpaperConfigModel.getNewVer();
                                wallpaperConfigModel.getId();
                                wallpaperConfigModel.getName();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ApiConfig.adConfigJson = object.optString("wallpaperAds");
                        // "ver" and the "fast" object are required; if either is missing,
                        // getString or getJSONObject throws and the outer catch shows mode "0".
                        String newVersion = object.getString("ver");

                        if (object.getJSONObject("fast").has("ver")) {
                            fastVersion = object.getJSONObject("fast").getString("ver");
                        }

                        String fastUrl = object.getJSONObject("fast").getString("url");
                        PreferenceUtil.setString(WelcomeActivity.this, "fastUrl", fastUrl);
                        // Assigned before any mode message is sent, so showSplash on the UI thread
                        // sees this array when it runs.
                        splashArray = object.getJSONArray("splash_yd");
                        //保存以供以后展示
                        String bannerAdStr = object.getString("banner");
                        PrefsUtil.putString2(context2, "sp_key_banner_ad_str", bannerAdStr);

                        // Marks the version as changed when none is stored yet or the stored one
                        // differs; stored "3" with server "4" sets the flag and then stores "4".
                        if (PreferenceUtil.getFastVersion(WelcomeActivity.this) == null) {
                            PreferenceUtil.setVersionChanged(WelcomeActivity.this, true);
                        } else if (!PreferenceUtil.getFastVersion(WelcomeActivity.this).equals(fastVersion)) {
                            PreferenceUtil.setVersionChanged(WelcomeActivity.this, true);
                        }
                        if (fastVersion != null) {
                            PreferenceUtil.setFastVersion(WelcomeActivity.this, fastVersion);
                        }
                        // A non-zero compare result means the server's "ver" differs from the
                        // installed version name, in either direction.
                        if (AppUtils2.compareVersion(newVersion, version) != 0) {
                            Message msg = new Message();
                            msg.what = 2;

                            String codeVersion = object.optString("no3rdADVerCode");
                            int adType = object.optInt("no3rdADType");
                            // The resolved type maps 0 to mode "0" (also turning featureEnabled
                            // off), 2 to mode "2", and any other value to mode "1".
                            int type = PayAdUtil.resolveNoAdType(WelcomeActivity.this, codeVersion, adType);

                            if (type == 0) {
                                ApiConfig.featureEnabled = false;
                                msg.obj = "0";
                            } else if (type == 2) {
                                msg.obj = "2";
                            } else {
                                msg.obj = "1";
                            }
                            handler.sendMessage(msg);
                        } else {
                            JSONArray dataArray = object.getJSONArray("data");
                            if (dataArray.length() > 0) {
                                int i = 0;
                                for (; i < dataArray.length(); i++) {
                                    JSONObject jsonObject = dataArray.getJSONObject(i);
                                    // Only the first entry whose "channel" equals this build's
                                    // channel is used; if none matches, mode "0" is shown.
                                    if (channelCode.equals(jsonObject.getString("channel"))) {
                                        String jsondata = jsonObject.getString("native");
                                        String jsonfloat = jsonObject.getString("float");
                                        String jsonfast = jsonObject.getString("fast");
                                        String jsonbanner = jsonObject.getString("banner");
                                        try {
                                            // "splash" is optional here, so a missing key is
                                            // printed and splashType stays at its current value.
                                            splashType = jsonObject.getString("splash");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (TextUtils.equals(splashType, "0")) {
                                            ApiConfig.featureEnabled = false;
                                        }
                                        Message msg = new Message();
                                        msg.what = 2;
                                        msg.obj = splashType;

                                        handler.sendMessage(msg);

                                        if ("1".equals(jsonfast)) {
                                            PreferenceUtil.setFastAd(WelcomeActivity.this, true);
                                        } else {
                                            PreferenceUtil.setFastAd(WelcomeActivity.this, false);
                                        }
                                        if ("1".equals(jsonfloat)) {
                                            PreferenceUtil.setFloatAd(WelcomeActivity.this, true);
                                        } else {
                                            PreferenceUtil.setFloatAd(WelcomeActivity.this, false);
                                        }
                                        if ("1".equals(jsondata)) {
                                            PreferenceUtil.setNativeAd(WelcomeActivity.this, true);
                                        } else {
                                            PreferenceUtil.setNativeAd(WelcomeActivity.this, false);
                                        }
                                        // Banner mapping as written: "1" stores false, and any
                                        // other value stores true.
                                        if ("1".equals(jsonbanner)) {
                                            PreferenceUtil.setBannerAd(WelcomeActivity.this, false);
                                        } else {
                                            PreferenceUtil.setBannerAd(WelcomeActivity.this, true);
                                        }
                                        break;
                                    }
                                }
                                if (i == dataArray.length()) {
                                    handler.obtainMessage(2, "0").sendToTarget();
                                }
                            } else {
                                // With an empty "data" array, mode "1" is shown through the
                                // handler, on the UI thread.
                                handler.obtainMessage(2, "1").sendToTarget();
                                PreferenceUtil.setFloatAd(WelcomeActivity.this, true);
                                PreferenceUtil.setSplashAd(WelcomeActivity.this, false);
                                PreferenceUtil.setNativeAd(WelcomeActivity.this, true);
                                PreferenceUtil.setSplashMode(WelcomeActivity.this, false);
                                PreferenceUtil.setBannerAd(WelcomeActivity.this, false);
                                PreferenceUtil.setFastAd(WelcomeActivity.this, true);
                            }
                        }
                    } catch (Exception e) {
                        // Any parsing failure falls back to the plain splash and fixed ad switch
                        // defaults.
                        e.printStackTrace();
                        showSplash("0");

                        PreferenceUtil.setFloatAd(WelcomeActivity.this, true);
                        PreferenceUtil.setSplashAd(WelcomeActivity.this, false);
                        PreferenceUtil.setNativeAd(WelcomeActivity.this, true);
                        PreferenceUtil.setSplashMode(WelcomeActivity.this, false);
                        PreferenceUtil.setBannerAd(WelcomeActivity.this, false);
                        PreferenceUtil.setFastAd(WelcomeActivity.this, true);
                    }
                } else {
                    // An empty or null response leaves every ad switch on and shows mode "0".
                    handler.obtainMessage(2, "0").sendToTarget();
                    PreferenceUtil.setFloatAd(WelcomeActivity.this, true);
                    PreferenceUtil.setSplashAd(WelcomeActivity.this, true);
                    PreferenceUtil.setNativeAd(WelcomeActivity.this, true);
                    PreferenceUtil.setSplashMode(WelcomeActivity.this, true);
                    PreferenceUtil.setBannerAd(WelcomeActivity.this, true);
                    PreferenceUtil.setFastAd(WelcomeActivity.this, true);
                }
            }
        }).start();
    }

    /**
     * Rebuilds splashArray, keeping every non-"apk" entry and each "apk" entry whose "pkgname" is
     * not installed, and drops null slots. For example, [url, apk (installed), apk (not
     * installed)] becomes [url, apk (not installed)].
     */
    private void filterSplashAds() {
        JSONArray temp = new JSONArray();
        Log.d("ppppp", "splashArraylen==" + splashArray.length());
        for (int i = 0; i < splashArray.length(); i++) {
            JSONObject obj = splashArray.optJSONObject(i);
            if (obj != null) {
                obj.optString("id");
                // 跳过已安装的应用推广
                if (!"apk".equals(obj.optString("type"))
                        || !AppUtils.isInstallApp(obj.optString("pkgname"))) {
                    temp.put(obj);
                }
            }
        }
        // Replaces the shared field rather than editing it, so indexes picked later refer to the
        // filtered list.
        splashArray = temp;
    }


}
