/*
 * Hands out SharedPreferences backed by PrefsFile, one cached instance per name. Each file sits
 * beside the platform's preference file but carries a .sp suffix. Before returning,
 * getSharedPreferences copies any data from the platform SharedPreferences of the same name into
 * the new file. This copy happens once per name, and the copied names are recorded in the
 * "sp_replace_flag" store.
 */
package com.lorvatec.monitor.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 	SharedPreferences封装类
 *
 */
public final class SharedPrefsProvider {
	
	/**
	 * Guarded by synchronized(cache) and keyed by preference name, so repeated calls return the
	 * same PrefsFile.
	 */
	private static final HashMap<String, Object> cache = new HashMap<String, Object>();

	/**
	 * 	提供SharedPreferences对象
	 *
	 */
	public static SharedPreferences getSharedPreferences(Context context,
			final String name) {
		// 处理之前的旧文件
		migrateOldPrefs(context, name);
		// 使用新的写入文件策略
		return getOrCreatePrefs(context, name);
	}
	
	/**
	 * 创建或从缓存获取PrefsFile对象
	 * @param context App上下文
	 * @param name 文件名
	 * @return PrefsFile对象
	 */
	private static SharedPreferences getOrCreatePrefs(Context context, String name) {
		SharedPreferences prefs = null;
		synchronized (cache) {
			if (cache.containsKey(name)) {
				prefs = (SharedPreferences) cache.get(name);
			} else {
				Object prefsFile = invokeMethod(context, "getSharedPrefsFile",
						new Class[] { String.class }, new Object[] { name });
				String path = prefsFile != null ? ((File) prefsFile).getAbsolutePath()
						: new File(new File(context.getApplicationInfo().dataDir, "shared_prefs"),
								name + ".xml").getAbsolutePath();
				// Drops the last four characters, e.g. ".../a.xml" becomes ".../a.sp".
				path = path.substring(0, path.length() - 4) + ".sp";// 替换后缀名:
				File file = new File(path);
				prefs = new PrefsFile(file);
				cache.put(name, prefs);
			}
		}
		return prefs;
	}

	/**
	 * 将原本的SP数据迁移到新文件中
	 * @param context App上下文
	 * @param name 文件名
	 */
	private static synchronized void migrateOldPrefs(Context context,
			final String name) {
		if (context != null) {
			// 以sp_replace_flag记录已迁移的文件
			SharedPreferences oldFeag = getOrCreatePrefs(context,
					"sp_replace_flag");
			if (!oldFeag.contains(name)) {
				SharedPreferences prefs = getOrCreatePrefs(context, name);
				final SharedPreferences.Editor editor = prefs.edit();
				// Only files with version 1 or lower receive the old values. The flag is set below
				// either way, so each name is checked once.
				if (((PrefsFile) prefs).getVersion() <= 1) {
					Map<String, ?> sps = context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
					if (sps.size() > 0) {
						for (Map.Entry<String, ?> entry : sps.entrySet()) {
							String key = entry.getKey();
							Object value = entry.getValue();
							// Blank keys and null values are skipped. Types other than the five
							// below, such as string sets, are not copied.
							if (key != null && key.trim().length() > 0 && value != null) {
								Class<?> class1 = value.getClass();
								if (class1 == String.class) {
									editor.putString(key, (String) value);
								} else if (class1 == Long.class) {
									editor.putLong(key, (Long) value);
								} else if (class1 == Integer.class) {
									editor.putInt(key, (Integer) value);
								} else if (class1 == Float.class) {
									editor.putFloat(key, (Float) value);
								} else if (class1 == Boolean.class) {
									editor.putBoolean(key, (Boolean) value);
								}
							}
						}
						editor.apply();
					}
				}
				// 替换完成标记
				oldFeag.edit().putBoolean(name, true).apply();
			}
		}
	}

	/**
	 * 通过反射调用方法
	 */
	private static Object invokeMethod(Object obj, String methodName,
			Class[] parameterTypes, Object[] args) {
		Object result = null;
		try {
			// getMethod only finds public methods. On any failure the stack trace is printed and
			// null is returned.
			Method method = obj.getClass().getMethod(methodName, parameterTypes);
			method.setAccessible(true);
			result = method.invoke(obj, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
