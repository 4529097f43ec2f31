/*
 * Static checks of device and process state: connectivity, Wi-Fi, permission grants, class
 * presence and running services. A further helper runs a command and collects its output. The
 * methods share no state. Most of them swallow failures and report false or null instead.
 */
package com.lorvatec.monitor.support;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 服务状态检查器
 *
 */
public final class ServiceChecker {

    public static final int DEFAULT_TIMEOUT_MS = 10000;

    /**
     * 判断网络是否可用
     *
     * @param context 上下文
     * @return 可用返回true，否则返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        boolean bisConnFlag = false;
        // With no active network the result is false. Otherwise it is isAvailable(), which does
        // not by itself mean connected.
        if (null != cm && null != cm.getActiveNetworkInfo()) {
            // 判断当前网络是否已经连接
            bisConnFlag = cm.getActiveNetworkInfo().isAvailable();
        }
        return bisConnFlag;
    }

    /**
     * 权限检查
     *
     * @param context    上下文
     * @param permission 需要的权限
     */
    public static boolean hasPermission(Context context, String permission) {
        boolean hasPermission = false;
        // From API 23 on, the Context method checkSelfPermission is reached by reflection, and any
        // reflective failure counts as not granted.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> contextCompat = Class.forName("android.content.Context");
                Method checkSelfPermissionMethod = contextCompat.getMethod("checkSelfPermission", String.class);
                int result = (int) checkSelfPermissionMethod.invoke(context, permission);
                hasPermission = (result == PackageManager.PERMISSION_GRANTED);
            } catch (Exception e) {
                hasPermission = false;
            }
        } else {
            PackageManager pm = context.getPackageManager();
            // Below API 23 the grant is checked through PackageManager against this app's own
            // package name.
            boolean has = (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (has) {
                hasPermission = true;
            } else {
                hasPermission = false;
            }

        }

        return hasPermission;
    }

    /**
     * 检测类是否存在
     *
     * @param className 类名
     */
    public static boolean classExists(String className) {
        try {
            // Only Exception subclasses are caught, so a missing class returns false while an
            // Error from class loading propagates.
            Class.forName(className);
            return true;
        } catch (Exception localException) {
        }
        return false;
    }

    /**
     * 执行cmd命令
     *
     * @param cmd 命令
     */
    public static String execShell(String cmd) {
        String result = null;
        // A null or empty cmd returns null, while a failed run returns whatever output was read,
        // possibly "".
        if (TextUtils.isEmpty(cmd)) {
            System.err.println("\u547d\u4ee4\u662f\u7a7a\u7684,\u4eb2~");
        } else {
            BufferedReader reader = null;
            BufferedInputStream input = null;
            StringBuilder str = new StringBuilder();
            Process process = null;

            try {
                // exec splits cmd on whitespace and runs no shell, so pipes and redirects are
                // passed as plain arguments.
                process = Runtime.getRuntime().exec(cmd);
                input = new BufferedInputStream(process.getInputStream());

                reader = new BufferedReader(new InputStreamReader(input));
                String s = "";

                // Only standard output is read, and its lines are joined without separators. The
                // method does not wait for the process to exit.
                while ((s = reader.readLine()) != null) {
                    str.append(s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                if (process != null) {
                    try {
                        process.getErrorStream().close();
                        process.getOutputStream().close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    process.destroy();
                }
            }
            result = str.toString();
        }
        return result;
    }


    /**
     * 判断wifi是否已连接
     *
     * @param context 上下文
     * @return true:已连接 false：未连接
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // Returns true only when the active network is connected and its type is TYPE_WIFI.
            // Any exception yields false.
            if (info != null && info.isConnected()) {
                NetworkInfo wifiNetInfo = info;
                if (wifiNetInfo != null && ConnectivityManager.TYPE_WIFI == wifiNetInfo.getType()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * 判断服务是否开启
     *
     * @param context      上下文
     * @param serviceClass 判断的服务的类名
     * @return true:已开启 false：未开启
     */
    public static boolean isServiceRunning(Context context, String serviceClass) {
        ActivityManager manager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service. The match is an exact comparison with
        // the fully qualified class name.
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServiceInfos == null || runningServiceInfos.isEmpty()) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceInfo.service.getClassName().equals(serviceClass)) {
                return true;
            }
        }
        return false;
    }
}
