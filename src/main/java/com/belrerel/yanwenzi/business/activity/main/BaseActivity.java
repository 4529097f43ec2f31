/*
 * Base activity that applies the app theme, makes the status bar translucent and colors it on API
 * 19 and above, and reports resume and pause to Umeng analytics. Subclasses get context and a
 * status bar helper that is null below API 19.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.belrerel.yanwenzi.common.util.StatusBarHelper;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Activity基类
 */
public abstract class BaseActivity extends AutoLayoutActivity {
    private String pageName;

    protected Context context;
    protected Context mContext;
    /**
     * Emits once in onDestroy; bindToLifecycle ends subscriptions there.
     */
    private final PublishSubject<Object> destroyed = PublishSubject.create();
    protected StatusBarHelper statusBarHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate, or it will not apply to the window decor.
        setTheme(R.style.AppTheme2);
        super.onCreate(savedInstanceState);

        context = this;
        mContext = this;
        try {
            pageName = getClass().getSimpleName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Below API 19 statusBarHelper stays null, so setStatusBarColor does nothing on those
        // devices.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            statusBarHelper = new StatusBarHelper(this);
            statusBarHelper.setStatusBarEnabled(true);
            statusBarHelper.setStatusBarColor(R.color.custom_actionbar_color);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    /**
     * 设置状态栏颜色
     */

    protected void setStatusBarColor(int status) {
        // Null check needed because the helper exists only on API 19 and above.
        if (statusBarHelper != null) {
            statusBarHelper.setStatusBarColor(status);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are reported in pairs so the analytics library can measure how long
        // each page is shown.
        MobclickAgent.onResume(this);
        try {
            PrefsUtil.getInt(context, "sp_key_yg_switch", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        try {
            PrefsUtil.getInt(context, "sp_key_yg_switch", 1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        destroyed.onNext(null);
        super.onDestroy();
    }

    /**
     * Lets a stream run until this activity is destroyed.
     */
    public <T> Observable.Transformer<T, T> bindToLifecycle() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                return source.takeUntil(destroyed);
            }
        };
    }

}
