/*
 * Base FragmentActivity that records the display size and version code when created, and keeps
 * static handles to the clipboard, ExpressionService and ExpressionApi singletons for subclasses.
 * It also offers clipboard copy helpers with a toast, a network check with an optional error
 * toast, and Umeng resume and pause reporting.
 */
package com.belrerel.yanwenzi.business.activity.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api2.ExpressionApi;
import com.belrerel.yanwenzi.business.service.ExpressionService;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.update.UpdateManager;
import com.belrerel.yanwenzi.common.util.NetworkUtil2;
import com.belrerel.yanwenzi.common.util.PrefsUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity2 extends FragmentActivity {



    protected Context context;
    public int screenWidth = 0;
    public int screenHeight = 0;
    public int appMode = 1;
    /**
     * Static and reassigned in each onCreate, so the copy helpers need at least one BaseActivity2
     * to have been created; until then this is null.
     */
    public static ClipboardManager clipboardManager;

    // 业务管理器
    public static ExpressionService businessManager = ExpressionService.getInstance();
    public static ExpressionApi cacheManager = ExpressionApi.getInstance();

    public UpdateManager adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        // 获取分辨率

        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Width and height come from the default display's metrics in pixels, measured once at
        // creation.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        // appMode holds the application's version code, replacing the default of 1.
        appMode = MyApplication.getInstance().getVersionCode();

        // Taken from the application context so the static field does not keep a reference to one
        // activity.
        clipboardManager = (ClipboardManager) MyApplication.getInstance().getSystemService(
                MyApplication.getInstance().CLIPBOARD_SERVICE);

    }

    @Override
    protected void onResume() {
        super.onResume();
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


    /**
     * Both copy helpers use the shared static clipboard and differ only in the toast text, which
     * here includes the copied string.
     */
    public static void copyToClipboard(Context context, String copy) {
        clipboardManager.setText(copy);
        Toast.makeText(context, "已复制到剪贴板:" + copy, Toast.LENGTH_SHORT).show();
    }


    public static void copySectionToClipboard(Context context, String copy) {
        clipboardManager.setText(copy);
        Toast.makeText(context, "段子已复制到剪贴板~", Toast.LENGTH_SHORT).show();
    }


    /**
     * Returns the connectivity result either way; showTip only controls whether the network_fail
     * toast appears when there is no connection.
     */
    public boolean checkNetwork(Context context, boolean showTip) {
        boolean connected = NetworkUtil2.isNetworkAvailable(context);
        if (!connected && showTip) {
            Toast.makeText(context, R.string.network_fail, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }
}
