/*
 * Stand-in for Umeng analytics' MobclickAgent (the served 6.0.1 lacks updateOnlineConfig and
 * getConfigParams). No analytics service is reached: events are counted locally in the
 * preferences file "mobclick_agent_events" (count under the event id, last label or attributes
 * under "<id>.last", time in the foreground under "session_millis"). The online parameters are
 * fetched from the app's server (GET <yanwenzi.server>/umeng/onlineConfig.do?channel=..., answer
 * {"status":1,"params":{key:value}}) and kept in "mobclick_agent_online_setting".
 */
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final String EVENTS = "mobclick_agent_events";
	private static final String ONLINE = "mobclick_agent_online_setting";

	private static boolean debugMode;
	private static long resumedAt;
	private static String currentPage;

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onEvent(Context context, String eventId) {
		record(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record(context, eventId, label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		record(context, eventId, attributes == null ? null : new JSONObject(attributes).toString());
	}

	private static void record(Context context, String eventId, String value) {
		if (context == null || eventId == null) {
			return;
		}
		SharedPreferences events = context.getSharedPreferences(EVENTS, Context.MODE_PRIVATE);
		events.edit().putInt(eventId, events.getInt(eventId, 0) + 1).putString(eventId + ".last", value).apply();
		if (debugMode) {
			Log.d(TAG, "event " + eventId + (value == null ? "" : " " + value));
		}
	}

	public static void onResume(Context context) {
		resumedAt = System.currentTimeMillis();
	}

	public static void onPause(Context context) {
		if (context == null || resumedAt == 0) {
			return;
		}
		SharedPreferences events = context.getSharedPreferences(EVENTS, Context.MODE_PRIVATE);
		long spent = System.currentTimeMillis() - resumedAt;
		resumedAt = 0;
		events.edit().putLong("session_millis", events.getLong("session_millis", 0) + spent).apply();
	}

	public static void onPageStart(String pageName) {
		currentPage = pageName;
	}

	public static void onPageEnd(String pageName) {
		if (pageName != null && pageName.equals(currentPage)) {
			currentPage = null;
		}
	}

	/** Fetches the online parameters on a worker thread; failures keep the ones already held. */
	public static void updateOnlineConfig(Context context) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String channel = AnalyticsConfig.getChannel(app);
					URL url = new URL(System.getProperty("yanwenzi.server", "http://127.0.0.1:8080")
							+ "/umeng/onlineConfig.do?channel=" + URLEncoder.encode(channel == null ? "" : channel, "UTF-8"));
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int read; (read = in.read(buffer)) != -1;) {
						body.write(buffer, 0, read);
					}
					in.close();
					JSONObject params = new JSONObject(body.toString("UTF-8")).optJSONObject("params");
					if (params == null) {
						return;
					}
					SharedPreferences.Editor editor = app.getSharedPreferences(ONLINE, Context.MODE_PRIVATE).edit();
					for (Iterator<String> keys = params.keys(); keys.hasNext();) {
						String key = keys.next();
						editor.putString(key, params.optString(key));
					}
					editor.apply();
				} catch (Exception e) {
					if (debugMode) {
						Log.w(TAG, "online config not updated", e);
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/** The online parameter last fetched under the key, or "" when there is none. */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE, Context.MODE_PRIVATE).getString(key, "");
	}
}
