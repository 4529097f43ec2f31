/*
 * Gathers device, telephony, display and package details into public static fields that the rest
 * of the app reads directly, and logs each value. collectDeviceInfo fills every field in one pass.
 * When the telephony service returns no IMEI or IMSI, it uses a value saved in the default
 * SharedPreferences, or else generates a "wifi"-prefixed random id through AppUtils2.randomBetween
 * and saves it so later runs can load it. The save and load pairs work on two fixed preference
 * keys, and getStatusBarHeight reads the status bar size through reflection.
 */
package com.belrerel.yanwenzi.business;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.belrerel.yanwenzi.common.util.LogUtil;

import java.lang.reflect.Field;

public class DeviceInfo {
    public static int sdkVersion;
    public static String release, model, manufacturer;
    public static String imei, imsi, operator, macAddress;
    public static int screenWidth, screenHeight, statusBarHeight,densityDpi;
    public static double screenRatio,scaledDensity;

    public static int versionCode;
    public static String versionName;
    public static String packageName;
    public static long firstInstallTime;
    private static String TAG = DeviceInfo.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public synchronized static void collectDeviceInfo(Context context) {
        // The screen size doubles as the "already collected" flag: once both values are positive,
        // later calls return at once, and synchronized stops two first calls from running
        // together. A display that reports zero size makes every call collect again.
        if (screenWidth > 0 && screenHeight > 0) {
            return;
        }
        sdkVersion = android.os.Build.VERSION.SDK_INT;
        release = android.os.Build.VERSION.RELEASE;
        model = android.os.Build.MODEL;
        manufacturer = android.os.Build.MANUFACTURER;
        LogUtil.info(TAG, "系统版本号：" + sdkVersion);
        LogUtil.info(TAG, "系统版本名：" + release);
        LogUtil.info(TAG, "手机型号：" + model);
        LogUtil.info(TAG, "手机厂商：" + manufacturer);

        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null, and the fallback below then supplies a stored or generated
        // id.
        imei = tm.getDeviceId();
        if (imei == null) {
            if (loadImei(context) != "")
                imei = loadImei(context);
            else {
                // The generated id is "wifi" followed by three random numbers from 1 to 9998,
                // joined with no separators, so 12, 345 and 6789 give "wifi123456789". It is saved
                // at once so the next run loads it instead.
                imei = "wifi"
                        + AppUtils2.randomBetween(1, 9998)
                        + AppUtils2.randomBetween(1, 9998)
                        + AppUtils2.randomBetween(1, 9998);
                saveImei(context, imei);
            }
        }
        // The IMSI uses the same stored-or-generated fallback as the IMEI, under its own
        // preference key.
        imsi = tm.getSubscriberId();
        if (imsi == null) {
            if (loadImsi(context) != "")
                imsi = loadImsi(context);
            else {
                imsi = "wifi"
                        + AppUtils2.randomBetween(1, 9998)
                        + AppUtils2.randomBetween(1, 9998)
                        + AppUtils2.randomBetween(1, 9998);
                saveImsi(context, imsi);
            }
        }
        LogUtil.info(TAG, "IMEI：" + imei);
        LogUtil.info(TAG, "IMSI：" + imsi);

        operator = "";

        // This local hides the imsi field and holds the SIM operator code, while the field keeps
        // the subscriber id set above. Only the four codes listed map to an operator name; any
        // other code, or null, leaves operator empty.
        String imsi = tm.getSimOperator();
        if (imsi != null) {
            if (imsi.equals("46000") || imsi.equals("46002")) {
                operator = "中国移动";
            } else if (imsi.equals("46001")) {
                operator = "中国联通";
            } else if (imsi.equals("46003")) {
                operator = "中国电信";
            }
        }
        LogUtil.info(TAG, "OPERATOR：" + operator);

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        macAddress = wifiManager.getConnectionInfo().getMacAddress();
        LogUtil.info(TAG, "MAC：" + macAddress);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        densityDpi = dm.densityDpi;
        scaledDensity = dm.scaledDensity;
        // Height divided by width in pixels, so a 1080x1920 screen gives about 1.78.
        screenRatio  = (double)dm.heightPixels/dm.widthPixels;

        LogUtil.info(TAG, "屏幕宽度：" + screenWidth);
        LogUtil.info(TAG, "屏幕高度：" + screenHeight);
        LogUtil.info(TAG, "屏幕密度：" + densityDpi);
        LogUtil.info(TAG, "缩放比例：" + scaledDensity);
        LogUtil.info(TAG, "屏幕高宽比：" + screenRatio);

        // This is 0 when the reflective lookup fails.
        statusBarHeight = getStatusBarHeight(context);
        LogUtil.info(TAG, "状态栏高度：" + statusBarHeight);

        PackageManager packageManager = context.getPackageManager();
        packageName = context.getPackageName();
        LogUtil.info(TAG, "程序的包名：" + packageName);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            LogUtil.info(TAG, "程序版本号：" + versionCode);
            LogUtil.info(TAG, "程序版本名：" + versionName);

            firstInstallTime = packageInfo.firstInstallTime;
            // The time since install is logged as total hours:minutes:seconds, and hours do not
            // wrap at 24: 90061000 ms gives 25:1:1.
            long timeDiff = System.currentTimeMillis() - firstInstallTime;
            int h = (int) (timeDiff / 1000 / 60 / 60);
            int m = (int) (timeDiff / 1000 / 60 % 60);
            int s = (int) (timeDiff / 1000 % 60);
            LogUtil.info(TAG, "已安装时间：" + h + ":" + m + ":" + s);
        } catch (Exception e) {
            LogUtil.warn(TAG, "getPackageInfo:" + e.getMessage());
        }
    }

    /**
     * Reads the framework's internal status_bar_height dimension id through reflection and
     * converts it to pixels. Any failure logs a warning and returns 0.
     */
    private static int getStatusBarHeight(Context context) {
        Class<?> c;
        Object obj;
        Field field;
        int x;
        int statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            LogUtil.warn(TAG, "getStatusHeight failed");
        }
        return statusBarHeight;
    }

    /**
     * commit writes synchronously, and synchronized keeps concurrent saves in order.
     */
    public synchronized static void saveImsi(Context context, String imsi) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = preferences.edit();
        editor.putString("IMSI_DEFAULT_VALUE", imsi);
        editor.commit();
    }

    /**
     * Returns an empty string when nothing has been saved yet.
     */
    public static String loadImsi(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getString("IMSI_DEFAULT_VALUE", "");
    }

    public synchronized static void saveImei(Context context, String imei) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        Editor editor = preferences.edit();
        editor.putString("IMEI_DEFAULT_VALUE", imei);
        editor.commit();
    }

    public static String loadImei(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getString("IMEI_DEFAULT_VALUE", "");
    }
}
