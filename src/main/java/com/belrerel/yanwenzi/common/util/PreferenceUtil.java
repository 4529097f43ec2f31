/*
 * Typed get and put wrappers over one SharedPreferences file, plus named flags bound to fixed
 * keys. The many alias methods each funnel into one of getInt, putInt, getLong, putLong, getString
 * or putString, so the stored type depends only on which of those a call reaches. Every write uses
 * commit(), so the value is on disk when the call returns and the calling thread waits for it.
 * Boolean storage is private and is reached only through the named flag methods.
 */
package com.belrerel.yanwenzi.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings, all in one SharedPreferences file (the default one); PrefUtil, PrefsUtil and
 * SharedPreferencesUtil extend it. A missing String reads as "".
 */
public class PreferenceUtil {

	/**
	 * Every accessor goes through here and always uses the application context. Any Context that
	 * is passed in, Activity or not, therefore reaches the same file.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
	}

	/**
	 * defValue is returned only when the key is absent. Reading a key stored as another type
	 * throws ClassCastException from SharedPreferences, so a key written by putBoolean must not be
	 * read here.
	 */
	public static int getInt(Context context, String key, int defValue) {
		return prefs(context).getInt(key, defValue);
	}

	/**
	 * get, getValue and getPreference below are pure aliases of getInt.
	 */
	public static int get(Context context, String key, int defValue) {
		return getInt(context, key, defValue);
	}

	public static int getValue(Context context, String key, int defValue) {
		return getInt(context, key, defValue);
	}

	public static int getPreference(Context context, String key, int defValue) {
		return getInt(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		// commit() writes synchronously and its boolean result is dropped, so a failed write goes
		// unreported. Every put in this class behaves the same way.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void putValue(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static void putPreference(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static void setPreference(Context context, String key, int value) {
		putInt(context, key, value);
	}

	public static long getLong(Context context, String key, long defValue) {
		return prefs(context).getLong(key, defValue);
	}

	/**
	 * The overload is chosen by defValue's type. getPreference(ctx, k, 0) reads an int, while
	 * getPreference(ctx, k, 0L) reads a long, and mixing them on one key throws
	 * ClassCastException.
	 */
	public static long getPreference(Context context, String key, long defValue) {
		return getLong(context, key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		prefs(context).edit().putLong(key, value).commit();
	}

	/**
	 * The same overload rule applies to setPreference: passing 5 stores an int, while passing 5L
	 * stores a long.
	 */
	public static void setPreference(Context context, String key, long value) {
		putLong(context, key, value);
	}

	public static String getString(Context context, String key) {
		// Editor.putString with a null value removes the key, so this reads "" rather than null
		// after such a write.
		return prefs(context).getString(key, "");
	}

	public static String getString(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	/**
	 * The two-argument getPreference is the String variant, with "" as its default.
	 */
	public static String getPreference(Context context, String key) {
		return getString(context, key);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setString(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void save(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void savePreference(Context context, String key, String value) {
		putString(context, key, value);
	}

	public static void setPreference(Context context, String key, String value) {
		putString(context, key, value);
	}

	private static boolean getBoolean(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	private static void putBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).commit();
	}

	/* 网页标签的小红点 */
	public static void setWebTabNew(Context context, boolean value) {
		// Defaults to true, so the badge counts as new until something stores false.
		putBoolean(context, "webtabnew", value);
	}

	public static boolean isWebTabNew(Context context) {
		return getBoolean(context, "webtabnew", true);
	}

	/**
	 * setRedDot and hasRedDot share the "webtabnew" key with the methods above.
	 */
	public static void setRedDot(Context context, boolean value) {
		setWebTabNew(context, value);
	}

	public static boolean hasRedDot(Context context) {
		return isWebTabNew(context);
	}

	public static void setFloatRemindNeeded(Context context, boolean value) {
		putBoolean(context, "floatremind", value);
	}

	public static boolean isFloatRemindNeeded(Context context) {
		return getBoolean(context, "floatremind", true);
	}

	public static void setTabFlag(Context context, boolean value) {
		// The boolean is stored as int 1 or 0, so "tabflag" must be read with getInt or
		// getTabFlag, never as a boolean. An unset flag reads 0.
		putInt(context, "tabflag", value ? 1 : 0);
	}

	public static int getTabFlag(Context context) {
		return getInt(context, "tabflag", 0);
	}

	public static void setPendingFlag(Context context, boolean value) {
		putBoolean(context, "pendingflag", value);
	}

	public static boolean hasPendingFlag(Context context) {
		return getBoolean(context, "pendingflag", false);
	}

	public static void setFastVersion(Context context, String version) {
		putString(context, "fastversion", version);
	}

	/* null when never set */
	public static String getFastVersion(Context context) {
		// This goes to prefs directly so a missing key gives null instead of the "" that getString
		// supplies.
		return prefs(context).getString("fastversion", null);
	}

	public static void setSplashEnabled(Context context, boolean value) {
		putBoolean(context, "splashenabled", value);
	}

	public static void setAdShown(Context context, boolean value) {
		putBoolean(context, "adshown", value);
	}

	public static void setAdAction(Context context, String adId, int action) {
		// Each ad gets its own key: adId "7" is stored under "adaction_7", and a null adId is
		// stored under "adaction_null".
		putInt(context, "adaction_" + adId, action);
	}

	public static void setVersionChanged(Context context, boolean value) {
		putBoolean(context, "versionchanged", value);
	}

	public static void setFastAd(Context context, boolean value) {
		putBoolean(context, "fastad", value);
	}

	public static void setSplashAd(Context context, boolean value) {
		putBoolean(context, "splashad", value);
	}

	public static void setSplashMode(Context context, boolean value) {
		putBoolean(context, "splashmode", value);
	}

	public static void setCurrentTab(Context context, int tab) {
		putInt(context, "currenttab", tab);
	}

	public static void setFunwordTabSelected(Context context, boolean value) {
		putBoolean(context, "funwordtabselected", value);
	}

	public static void setFunwordEntered(Context context, boolean value) {
		putBoolean(context, "funwordentered", value);
	}

	public static void setFloatAd(Context context, boolean value) {
		putBoolean(context, "floatad", value);
	}

	public static boolean isFloatAdEnabled(Context context) {
		// Float ads count as enabled until false is stored.
		return getBoolean(context, "floatad", true);
	}

	public static void setNativeAd(Context context, boolean value) {
		putBoolean(context, "nativead", value);
	}

	public static boolean isNativeAdEnabled(Context context) {
		return getBoolean(context, "nativead", true);
	}

	/* 配置"banner"为"1"时存false：存的是"关闭" */
	public static void setBannerAd(Context context, boolean closed) {
		putBoolean(context, "bannerclosed", closed);
	}

	public static boolean isBannerClosed(Context context) {
		// The banner counts as open until setBannerAd writes true.
		return getBoolean(context, "bannerclosed", false);
	}

	public static boolean isNativeAdLoaded(Context context) {
		// Only the reader appears here, so the value is false unless some other code writes
		// "nativeadloaded".
		return getBoolean(context, "nativeadloaded", false);
	}

	public static boolean isNoAdRedDotHidden(Context context) {
		return getBoolean(context, "noadreddothidden", false);
	}

	/* 有卡片网页地址时显示网页标签 */
	public static boolean isCardWebEnabled(Context context) {
		// A missing "cardweburl" reads "", so the card tab stays hidden.
		return !StringUtils.isEmpty(getString(context, "cardweburl"));
	}

	/* 去广告：adclose 或 newshowadflag 为 1 */
	public static boolean isAdClosed(Context context) {
		// Either int flag alone is enough. With adclose 0 and newshowadflag 1 the result is true.
		// With both unset, or a value of 2, the result is false. Both keys must hold ints.
		return getInt(context, "adclose", 0) == 1 || getInt(context, "newshowadflag", 0) == 1;
	}

	public static boolean isAdDisabled(Context context) {
		return isAdClosed(context);
	}

	public static String getDebugInfo(Context context) {
		// Returns the map's toString of every entry in the file, such as "{currenttab=2,
		// floatad=true}".
		return String.valueOf(prefs(context).getAll());
	}

	public static boolean isNetworkConnected(Context context) {
		return NetworkUtil2.isNetworkAvailable(context);
	}
}
