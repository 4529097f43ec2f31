/*
 * Drives a daily sign-in flow and an interstitial ad. Each request method stores the calling
 * activity, builds a new Handler, shows a progress dialog and starts a background service call.
 * The handler gets the reply on the thread that built it, dismisses the progress dialog and opens
 * a 15-slot sign-in dialog, whose button leads back into startSignIn or requestSignIn. As a
 * result, the activity, handler and progressDialog fields are shared by all these paths and
 * overwritten by each networked request. Separately, refreshAdState uses preference counters and
 * times to set adShowing, and loadInnerAd fetches an ad and hands it to showInnerAd on the UI
 * thread.
 */
package com.belrerel.yanwenzi.business.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.InnerAdModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.business.service.AccountService;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.service.ApkDownloadService;
import com.belrerel.yanwenzi.common.util.DateUtil;
import com.belrerel.yanwenzi.common.util.HttpClientUtil;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.belrerel.yanwenzi.common.util.StringUtils;
import com.belrerel.yanwenzi.common.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SignInManager instance;
    private static final String logTag = SignInManager.class.getName();

    private ProgressDialog progressDialog;
    private Dialog signDialog;
    private String[] redmiModels = new String[]{"红米手机1s", "MI 3", "MI 4LTE", "MI 2S", "MI 2SC", "红米手机", "MI 3W", "小米M1(MIUI)", "MI 2", "MI 3C", "MI 2A", "MI 4W", "MI 1S", "MI PAD", "MI 4C",
            "MI NOTE LTE", "MI 2A", "HM NOTE 1LTE", "HM NOTE 1TD", "HM 1SC", "HM NOTE 1LTETD", "HM NOTE 1S", "HM 1SW", "HM NOTE 1W", "HM NOTE 1W", "HM NOTE 1LTEW"};
    /**
     * Set true by refreshAdState while shows remain for the day. It goes back to false when the ad
     * JSON fails to parse, the ad has no picture, or the ad is clicked or closed. It is volatile
     * because the fetch thread writes it as well as the UI thread.
     */
    public volatile boolean adShowing = false;
    /**
     * Filled in place by loadInnerAd's worker thread and read by showInnerAd and its click
     * listeners; a fetch with no matching entry leaves the earlier values in it.
     */
    public InnerAdModel innerAd = new InnerAdModel();
    Dialog adDialog = null;
    ImageView adImageView;

    private Activity activity;
    /**
     * Rebuilt by initHandler on each networked request and passed into the AccountService calls.
     */
    private Handler handler;

    public static SignInManager getInstance() {
        if (instance == null) {
            instance = new SignInManager();
        }
        return instance;
    }

    public void initHandler() {

        // A Handler built with no Looper argument binds to the Looper of the thread calling
        // initHandler, so handleMessage runs on that thread and the request methods must be called
        // from a thread with a Looper.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Every case except 1995 dismisses progressDialog first, which relies on a request
                // method having created it before the reply arrives.
                switch (msg.what) {
                    case 3:

                        progressDialog.dismiss();
                        // An arg1 of 0 marks success, with the token string in obj. The token is
                        // recorded locally only once, so a repeated reply for the same token shows
                        // the dialog without adding a sign or a toast.
                        if (msg.arg1 == 0) {
                            String token = (String) msg.obj;
                            if (UserStatsDao.getInstance().hasSign(token)) {
                                int signDay = UserStatsDao.getInstance().getSignCount();
                                showSignInDialog(activity, signDay, false);
                            } else {
                                UserStatsDao.getInstance().addSign(token);
                                int signDay = UserStatsDao.getInstance().getSignCount();
                                showSignInDialog(activity, signDay, false);
                                ToastUtil.show(MyApplication.getInstance(), "签到成功~");
                            }
                        } else {
                            ToastUtil.show(activity, "服务端验证失败，请重试！");
                        }
                        break;
                    case 258:

                        progressDialog.dismiss();
                        UserModel signUser = (UserModel) msg.obj;
                        // A negative signstaus means the request failed. A value of 0 opens the
                        // dialog with can true, and any positive value opens it with can false.
                        if (signUser.getSignstaus() >= 0) {
                            boolean signFlag = signUser.getSignstaus() == 0;
                            showSignInDialog(activity, signUser.getSigncount(), signFlag);
                        } else {
                            ToastUtil.show(MyApplication.getInstance(), "请求信息失败，请重试！");
                        }
                        break;
                    case 257:

                        progressDialog.dismiss();
                        UserModel signToken = (UserModel) msg.obj;
                        // Only signstaus 0 is treated as a new sign-in. A count of exactly 15 also
                        // stores 1 under "adclose" and "newshowadflag", any other count just shows
                        // the dialog, and a positive signstaus does nothing.
                        if (signToken.signstaus >= 0) {
                            if (signToken.signstaus == 0) {
                                if (signToken.getSigncount() == 15) {
                                    ToastUtil.show(MyApplication.getInstance(),"签到成功,恭喜你成功去除所有广告~");
                                    showSignInDialog(activity, signToken.signcount, false);
                                    PreferenceUtil.putInt(activity, "adclose", 1);
                                    PreferenceUtil.putInt(activity, "newshowadflag", 1);
                                } else {
                                    ToastUtil.show(MyApplication.getInstance(), "签到成功~");
                                    showSignInDialog(activity, signToken.signcount, false);
                                }
                            }
                        }else{
                            ToastUtil.show(MyApplication.getInstance(), "请求信息失败，请重试！");
                        }
                        break;
                    // Message 1995 carries the ad type in arg1 and starts the interstitial fetch
                    // for the stored activity.
                    case 1995:
                        int adType = msg.arg1;
                        loadInnerAd(activity, adType);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Runs the ad-wall query on a new thread, passing the caller's handler through rather than the
     * handler field.
     */
    public void queryAdStatus(final Handler handler, final String token) {
        new Thread() {
            @Override
            public void run() {
                ExpressionService.getInstance().loadAdWall(handler, token);
            }
        }.start();
    }

    /**
     * Runs the service call off the calling thread; nothing is reported back to the caller.
     */
    public void postAdShow(final Context context, final String userId) {
        new Thread() {
            @Override
            public void run() {
                ExpressionService.getInstance().updateCardWebUrl(context, userId);
            }
        }.start();
    }

    /**
     * The first call stores the current time under "firstusernoadflag" and returns true. Later
     * calls return false once 86400000 ms (one day) have passed since then. For example, with a
     * first call at time T, a call at T plus 3 hours returns true and one at T plus 25 hours
     * returns false.
     */
    public boolean isWithinFreeAdWindow(Activity activity) {

        boolean isWithinFreeAdWindowFlag = true;
        long firstTime = PreferenceUtil.getLong(activity, "firstusernoadflag", 0L);
        if (firstTime == 0) {
            PreferenceUtil.putLong(activity, "firstusernoadflag", System.currentTimeMillis());
        } else {
            if (System.currentTimeMillis() - PreferenceUtil.getLong(activity, "firstusernoadflag", 0L) >= 86400000L) {
                isWithinFreeAdWindowFlag = false;
            }
        }
        return isWithinFreeAdWindowFlag;
    }

    public void refreshAdState(Activity activity, String type) {

        // Nothing changes without a network or within that first day; the isWithinFreeAdWindow
        // check itself stores the start time on its very first call.
        if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance()) && !isWithinFreeAdWindow(activity)) {
            long startTime = System.currentTimeMillis();
            // The last check time is kept as a string. An empty value becomes 0, so the first
            // check's difference is the whole current epoch time, which always exceeds any int gap
            // below.
            String dbTimeStr = PreferenceUtil.getString(activity, "checktadservicetime");
            if (StringUtils.isEmpty(dbTimeStr)) {
                dbTimeStr = "0";
            }
            long dbTime = Long.parseLong(dbTimeStr);
            long timeVal = startTime - dbTime;

            int adDefaultTime = 0;
            // The stored show count picks the minimum gap in milliseconds since the last check. A
            // count of 2 uses "firstadtime", 1 uses "secondadtime", and any other value, including
            // the default 3, uses no gap. For example, with a count of 2 and firstadtime 60000, a
            // check 30 s after the last one changes nothing, while a check 90 s after passes.
            int adShowTimes = PreferenceUtil.getInt(activity, "currentadshowtimes", 3);

            if (adShowTimes == 2) {
                adDefaultTime = PreferenceUtil.getInt(activity, "firstadtime", 0);
            }
            if (adShowTimes == 1) {
                adDefaultTime = PreferenceUtil.getInt(activity, "secondadtime", 0);
            }

            // Math.abs measures a stored time later than now by its distance, so a stored time 5 s
            // ahead gives 5000 and is compared like 5 s elapsed.
            long absTimeLong = Math.abs(timeVal);
            if (absTimeLong > adDefaultTime) {

                Calendar calendar = Calendar.getInstance();
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int currentDate = PreferenceUtil.getInt(activity, "currentdate", 0);
                // Only the day of month is compared, so a new day resets the count to 3, but the
                // same day in another month does not.
                if (day != currentDate) {

                    PreferenceUtil.putInt(activity, "currentadshowtimes", 3);
                    PreferenceUtil.putInt(activity, "currentdate", day);
                }
                // The count is only read here: adShowing becomes true while it is above 0, and
                // this method never lowers it.
                int showCount = PreferenceUtil.getInt(activity, "currentadshowtimes", 3);
                if (showCount > 0) {
                    adShowing = true;
                }
                // The check time is refreshed only when the gap was passed, so checks inside the
                // gap do not push the next allowed time further out.
                PreferenceUtil.putString(activity, "checktadservicetime", String.valueOf(System.currentTimeMillis()));
            }
        }
    }

    public void startSignIn(Activity activity) {
        this.activity = activity;
        // Each request method stores the activity first because the handler opens its dialogs on
        // this field rather than on a parameter.
        if (!NetworkUtil2.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.network_fail));
        } else {
            // Only a logged-in user with a non-empty id gets a progress dialog and a user request
            // on a new thread; with an empty id the call shows nothing.
            if (LoginHelper.checkLogin(activity, true)) {
                initHandler();
                final UserModel userModel = UserStatsDao.getInstance().getUser();
                if (!StringUtils.isEmpty(userModel.getId())) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在发送签到请求...");
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            AccountService.getInstance().loadUser(handler, userModel.getId());
                        }
                    }.start();
                }
            }
        }

    }

    public void requestSignIn(Activity activity) {
        this.activity = activity;
        if (!NetworkUtil2.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.network_fail));
        } else {
            // Unlike startSignIn, this path requires neither a login nor a user id before the
            // token request starts.
            initHandler();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("正在发送签到请求...");
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
            new Thread() {
                public void run() {
                    AccountService.getInstance().loadToken(handler);
                }
            }.start();
        }
    }

    public void querySignInInfo(Activity activity) {
        this.activity = activity;
        if (!NetworkUtil2.isNetworkAvailable(activity)) {
            ToastUtil.show(activity, activity.getString(R.string.network_fail));
        } else {
            // A logged-in user's status comes from the server. Otherwise it is worked out locally
            // from the stored count: if today's date from DateUtil is already recorded as signed,
            // the dialog opens with can false, otherwise with can true.
            if (LoginHelper.checkLogin(activity, false)) {
                initHandler();
                final UserModel userModel = UserStatsDao.getInstance().getUser();
                if (!StringUtils.isEmpty(userModel.getId())) {
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("正在查询签到信息...");
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            AccountService.getInstance().loadUserDetail(handler, userModel.getId());
                        }
                    }.start();
                }
            } else {
                int signDay = UserStatsDao.getInstance().getSignCount();
                String signTime = DateUtil.getCurrentDate();
                if (UserStatsDao.getInstance().hasSign(signTime)) {
                    showSignInDialog(activity, signDay, false);
                } else {
                    showSignInDialog(activity, signDay, true);
                }
            }
        }
    }

    /**
     * can sets both the button label and what a click does, while realSignTimes decides how many
     * of the 15 slots show a check mark.
     */
    public void showSignInDialog(final Activity activity, int realSignTimes, final boolean can) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_signin, null);
        ImageView signClose = (ImageView) v.findViewById(R.id.signin_close);
        signClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (signDialog.isShowing()) {
                    signDialog.dismiss();
                }
            }
        });

        TextView signTextView = (TextView) v.findViewById(R.id.btn_signin);
        signTextView.setEnabled(true);
        if (can) {
            signTextView.setText("今日签到");
        } else {
            signTextView.setText("今日已签到");
        }

        signTextView.setBackgroundResource(R.drawable.theme4_btn_bg);
        signTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With can true, a click closes this dialog and then starts the server path when
                // logged in or the token path otherwise. The login check reads the activity field,
                // while the request gets the activity parameter.
                if (can) {
                    MobclickAgent.onEvent(activity, "sign_click");
                    if (signDialog.isShowing()) {
                        signDialog.dismiss();
                    }
                    if (LoginHelper.checkLogin(SignInManager.this.activity, false)) {
                        startSignIn(activity);
                    } else {
                        requestSignIn(activity);
                    }
                } else {
                    ToastUtil.show(activity, "今日已签到");
                }
            }
        });

        // At 15 or more sign-ins without a login, both the label and the click listener set above
        // are replaced, so the button opens LoginActivity whatever can is.
        if (realSignTimes >= 15 && !LoginHelper.checkLogin(activity, false)) {
            signTextView.setText("任务已完成,点击登录");
            signTextView.setEnabled(true);
            signTextView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (signDialog.isShowing()) {
                        signDialog.dismiss();
                    }
                    Intent intent = new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            });
        }

        LinearLayout signLayoutTop = (LinearLayout) v.findViewById(R.id.layout_sing_top);
        LinearLayout signLayoutMiddle = (LinearLayout) v.findViewById(R.id.layout_sing_middle);
        LinearLayout signLayoutBottom = (LinearLayout) v.findViewById(R.id.layout_sing_bottom);
        // Rows are emptied before the 15 slots are added.
        signLayoutTop.removeAllViews();
        signLayoutMiddle.removeAllViews();
        signLayoutBottom.removeAllViews();
        for (int i = 1; i <= 15; i++) {
            View singItemView = LayoutInflater.from(activity).inflate(R.layout.dialog_signin_item, null);
            TextView signTextNumber = (TextView) singItemView.findViewById(R.id.sign_item_num);
            ImageView signImageCheck = (ImageView) singItemView.findViewById(R.id.sign_item_check);
            LinearLayout signLine = (LinearLayout) singItemView.findViewById(R.id.sign_left_line);
            signTextNumber.setText(i + "");
            // A slot is checked when its number is at most realSignTimes; for example, 9 checks
            // slots 1 to 9 and leaves 10 to 15 unchecked.
            if (i <= realSignTimes) {
                signImageCheck.setVisibility(View.VISIBLE);
            } else {
                signImageCheck.setVisibility(View.GONE);
            }


        // Slots 1 to 7 fill the top row, 8 to 14 the middle row, and 15 alone the bottom row,
        // where its connecting line is hidden.
        if(i <= 7){
            signLayoutTop.addView(singItemView);
        }else if(i > 7 && i < 15){
            signLayoutMiddle.addView(singItemView);
        }else{
            signLayoutBottom.addView(singItemView);
            signLine.setVisibility(View.GONE);
        }
    }

    builder.setView(v);
    // signDialog is assigned here, before any of the listeners above can run, and replaces any
    // earlier dialog held in the field.
    signDialog =builder.create();
    if(!signDialog.isShowing()){
        signDialog.show();
    }
}

    /**
     * Copies three remote config values into preferences as ints. An empty value keeps the old
     * stored value, and a non-numeric one makes Integer.parseInt throw NumberFormatException. The
     * stored "firstadtime" and "secondadtime" become the gaps read by refreshAdState.
     */
    public void loadUmengConfig(Context activity){
        String adControlTime = MobclickAgent.getConfigParams(activity, "adshowtime");
        String firstAdControlTime = MobclickAgent.getConfigParams(activity, "firstadtime");
        String secondAdControlTime = MobclickAgent.getConfigParams(activity, "secondadtime");
        if (!StringUtils.isEmpty(adControlTime)) {
            PreferenceUtil.putInt(activity, "adcontroltime", Integer.parseInt(adControlTime));
        }

        if (!StringUtils.isEmpty(firstAdControlTime)) {
            PreferenceUtil.putInt(activity, "firstadtime", Integer.parseInt(firstAdControlTime));
        }

        if (!StringUtils.isEmpty(secondAdControlTime)) {
            PreferenceUtil.putInt(activity, "secondadtime", Integer.parseInt(secondAdControlTime));
        }

    }

    /**
     * Fetches the ad on a worker thread, then reads whatever innerAd holds on the UI thread once
     * the fetch has ended; a failed fetch leaves the earlier ad or none.
     */
    public void loadInnerAd(final Activity activity, final int adType){
        //加载插屏广告
        new Thread(new Runnable() {
            @Override
            public void run() {
                String json = HttpClientUtil.fetchInnerAd();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    String rc = jsonObject.getString("rc");
                    // Any rc other than the string "1" returns early; the finally block below
                    // still runs.
                    if(!"1".equals(rc)){
                        return;
                    }else {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        JSONArray array = jsonData.getJSONArray("ywz");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject ad = array.getJSONObject(i);
                            // Only the first entry whose subType is 2 is copied, and the loop
                            // returns right after it.
                            if (2 == ad.getInt("subType")) {
                                innerAd.setPicture(ad.getString("picture"));
                                innerAd.setAdvUrl(ad.getString("advUrl"));
                                innerAd.setPkgName(ad.getString("pkgName"));
                                innerAd.setAdvName(ad.getString("advName"));
                                innerAd.setId(ad.getLong("id"));
                                return;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    adShowing = false;
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showInnerAd(activity);
                        }
                    });
                }
            }
        }).start();
    }

    private void showInnerAd(final Activity activity) {

        String picture = innerAd.getPicture();
        // A null or empty picture URL means there is no ad, so adShowing is cleared and no dialog
        // is built.
        if(null == picture || "".equals(picture)){
            adShowing = false;
            return;
        }
        adDialog = new Dialog(activity,R.style.notitleDialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_inner_ad, null);
        adImageView = (ImageView) view.findViewById(R.id.iv_ad);
        ImageView closeImageView = (ImageView) view.findViewById(R.id.iv_close);

        // Glide loads the picture asynchronously and shows the login_userface drawable while
        // loading and when the load fails.
        Glide.with(activity).load(picture)
                .placeholder(R.drawable.login_userface)
                .error(R.drawable.login_userface)
                .into(adImageView);
        // A click on the ad clears adShowing and closes the dialog. It then starts
        // ApkDownloadService with the ad's name, URL, id and package name, and reports the ad with
        // the value 2 on a new thread.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adShowing = false;
                adDialog.dismiss();
                Intent service = new Intent(activity, ApkDownloadService.class);
                service.putExtra("appName", innerAd.getAdvName());
                service.putExtra("appUrl", innerAd.getAdvUrl());
                service.putExtra("appId", innerAd.getId());
                service.putExtra("appPkgName", innerAd.getPkgName());
                activity.startService(service);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpClientUtil.reportAdEvent(innerAd.getPkgName(),innerAd.getId(),2);
                    }
                }).start();

                adDialog = null;
            }
        });
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing dismisses the dialog, drops the field and clears adShowing.
                adDialog.dismiss();
                adDialog = null;
                adShowing = false;
            }
        });
        adDialog.setContentView(view);

        // The window is centered and sized to wrap the ad view.
        Window window = adDialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

    }
}
