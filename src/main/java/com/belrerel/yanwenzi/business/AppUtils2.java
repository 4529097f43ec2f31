/*
 * Static helpers that share no state: a random integer in an inclusive range, a readable byte
 * size, detaching a Drawable's callback, reading the Umeng channel and the app's version name, and
 * comparing dotted version strings. DeviceInfo uses randomBetween to build placeholder ids.
 */
package com.belrerel.yanwenzi.business;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.umeng.analytics.AnalyticsConfig;

import java.util.Random;

public class AppUtils2 {
    public static final String TAG = AppUtils2.class.getSimpleName();

    /**
     * Returns a value in the inclusive range between the two bounds, which may come in either
     * order, and equal bounds return that value. For example, randomBetween(5, 3) takes the second
     * branch, 3 + nextInt(3), which gives 3, 4 or 5.
     */
    public static int randomBetween(int min, int max) {
        if (max > min) {
            min = min + new Random().nextInt(max - min + 1);
        } else if (max < min) {
            min = max + new Random().nextInt(min - max + 1);
        }
        return min;
    }

    /**
     * Sizes of at least 1024*1024 bytes are shown in MB, sizes of at least 1024 in KB, and
     * anything smaller as a plain B count. The two-decimal value then loses its trailing zeros:
     * 1536 becomes 1.5, then "1.50", then "1.5KB"; 2097152 gives "2.00", then "2MB"; 500 gives
     * "500B".
     */
    public static String formatFileSize(long byteLength) {
        double content = 0.0;
        int mode = 0;
        if (byteLength >= 1024*1024) {
            mode = 1;
            content = byteLength / 1024.0 / 1024.0;
        } else if (byteLength >= 1024) {
            mode = 2;
            content = byteLength / 1024.0;
        }

        String formatString = "%.2f";

        String returnString = "";

        if (mode == 1 || mode == 2) {
            returnString = String.format(formatString, content);

            int index = returnString.indexOf(".");

            // A fraction of "00" drops the decimal point as well, while a single trailing zero
            // keeps one decimal.
            if (index > 0) {
                if (returnString.substring(index + 1, returnString.length()).equals("00")) {
                    returnString = returnString.substring(0, index);
                } else if (returnString.substring(index + 2, returnString.length()).equals("0")) {
                    returnString = returnString.substring(0, index + 2);
                }
            }
            if (mode == 1) {
                returnString += "MB";
            } else if (mode == 2) {
                returnString += "KB";
            }
        } else {
            returnString = byteLength + "B";
        }
        return returnString;
    }

    /**
     * Null is ignored, and any exception is printed and swallowed, so callers need no checks.
     */
    public static void releaseDrawable(Drawable drawable) {//将drawable的callback置为空
        try {
            if (drawable != null) {
                drawable.setCallback(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The channel name comes straight from the Umeng analytics configuration for this context.
     */
    public static String getChannel(Context context) {
        return AnalyticsConfig.getChannel(context);
    }

    /**
     * Returns the installed package's versionName, or an empty string when the name is null or
     * empty or the lookup throws.
     */
    public static String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            if (version == null || version.length() <= 0) {
                version = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns -1, 0 or 1. A null or empty version1 gives -1 even when version2 is also empty, and
     * after that a null or empty version2 gives 1. Parts that differ as strings must parse as
     * ints, or Integer.valueOf throws NumberFormatException.
     */
    public static int compareVersion(String version1, String version2){
        int result = 0;
        int index = 0;

        if (version1 == null || version1.isEmpty()){
            return -1;
        } else {
            if (version2 == null || version2.isEmpty()) {
                return 1;
            }
        }

        String[] v1 = version1.split("\\.");
        String[] v2 = version2.split("\\.");
        // Parts are compared as strings first and then as numbers, so "01" and "1" are equal here.
        while (index < v1.length && index < v2.length && (v1[index].equals(v2[index])
                || Integer.valueOf(v1[index]).intValue() == Integer.valueOf(v2[index]).intValue())){
            index++;
        }

        // The loop stopped on a part that differs, and that part decides the result. For example,
        // "1.10" against "1.9" stops at index 1, and 10 > 9 gives 1.
        if (index < v1.length && index < v2.length) {
            result = Integer.valueOf(v1[index]).intValue() < Integer.valueOf(v2[index]).intValue() ? -1 : 1;
        }
        else if (v1.length != v2.length){
            if(v1.length > v2.length){
                boolean zero = true;
                for(int i = v2.length; i < v1.length; i++){
                    if(Integer.valueOf(v1[i]).intValue() != 0){
                        zero = false;
                        break;
                    }
                }
                result = zero ? 0 : 1;
            }else{
                boolean zero = true;
                for(int i = v1.length; i < v2.length; i++){
                    if(Integer.valueOf(v2[i]).intValue() != 0){
                        zero = false;
                        break;
                    }
                }
                result = zero ? 0 : -1;
            }
        }
        return result;
    }
}
