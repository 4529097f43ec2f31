package com.belrerel.yanwenzi.common.util;

/* 与 PreferenceUtil 同一个设置文件 */
public class SharedPreferencesUtil extends PreferenceUtil {
}
