/*
 * Core area of the stand-in server: the start configuration that the splash reads
 * (HttpClientUtil.fetchAdConfig), the inner ad and ad events, the ad-wall switch and card-web menu
 * (getAdwallOnoff.do, answered by market_key), the update check with its APK, and the card-web
 * pages that the web tab shows.
 * Data in memory:
 *   config               the start configuration (one JSON object; tests may change it)
 *   table "marketKeys"   market_key, onoff (String of an int), menu ("title;url") - per ad-wall key
 *   table "releases"     versionCode, versionName, versionDetail, versionFilename - newest last
 *   table "innerAds"     subType (int), picture, advUrl, pkgName, advName, id (long)
 *   table "adEvents"     pkg_name, ad_id, type (2 click, 3 downloaded, 4 installed) - as reported
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CoreApi {

	/** The released app version and the build channel the stand-in app is made with. */
	static final String VERSION_NAME = "1.0";
	static final String CHANNEL = "local";

	/** The start configuration; URLs in it are relative to the server and made absolute per reply. */
	public static final JSONObject config = new JSONObject(true);

	public static void register() {
		config.put("3rdAd", "");
		config.put("popad", 0);
		config.put("ygsdk", 0);
		config.put("wallpaper", StubServer.row("cfgurl", "/api/wallpaper/config.do", "newVer", "1", "id", "1", "name", "壁纸"));
		config.put("wallpaperAds", "[]");
		config.put("ver", VERSION_NAME);
		config.put("fast", StubServer.row("ver", "1", "url", "/card/index.html"));
		config.put("splash_yd", new ArrayList<Object>());
		config.put("banner", "[]");
		List<Object> channels = new ArrayList<Object>();
		channels.add(StubServer.row("channel", CHANNEL, "native", "0", "float", "0", "fast", "0", "banner", "0", "splash", "0"));
		config.put("data", channels);

		StubServer.insert("marketKeys", StubServer.row("market_key", "apporbanner0818", "onoff", "1"));
		StubServer.insert("marketKeys", StubServer.row("market_key", "webUrlAndTitle", "menu", "优品精选;/card/index.html"));
		StubServer.insert("releases", StubServer.row("versionCode", "1", "versionName", VERSION_NAME,
				"versionDetail", "", "versionFilename", "yanwenzi-1.0.apk"));

		StubServer.route("/api/getAppConfig.do", r -> appConfig());

		// One path for both the ad-wall switch and the card-web menu: the market key chooses the entry.
		StubServer.route("/api/getAdwallOnoff.do", r -> {
			Map<String, Object> entry = StubServer.find("marketKeys", "market_key", r.get("market_key"));
			if (entry == null) {
				return StubServer.reply(0, "msg", "unknown market_key");
			}
			JSONObject out = new JSONObject(true);
			out.put("status", 1);
			for (String key : new String[] { "onoff", "menu" }) {
				if (entry.get(key) != null) {
					out.put(key, absolute(String.valueOf(entry.get(key))));
				}
			}
			return out.toJSONString();
		});

		StubServer.route("/api/checkForUpdate.do", r -> {
			Map<String, Object> release = newestRelease();
			JSONObject out = new JSONObject(true);
			out.putAll(release);
			out.put("versionPath", StubServer.base() + "/download/" + release.get("versionFilename"));
			return out.toJSONString();
		});

		// The file of the newest release, or 404 for any other name.
		StubServer.route("/download/yanwenzi-1.0.apk", r -> apk(r.path));

		StubServer.route("/api/getInnerAd.do", r -> {
			List<Map<String, Object>> ads = new ArrayList<Map<String, Object>>(StubServer.table("innerAds"));
			return JSON.toJSONString(StubServer.row("rc", "1", "data", StubServer.row("ywz", ads)));
		});

		StubServer.route("/api/reportAdEvent.do", r -> {
			StubServer.insert("adEvents", StubServer.row("pkg_name", r.get("pkg_name"), "ad_id", r.get("ad_id"),
					"type", r.getInt("type", 0)));
			return StubServer.ok();
		});

		StubServer.route("/card/index.html", r -> page("优品精选", "<a href=\"/card/more.html\">更多精选</a>"));
		StubServer.route("/card/more.html", r -> page("更多精选", "<a href=\"/card/index.html\">返回首页</a>"));
	}

	/** The reply of /api/getAppConfig.do: the start configuration. */
	public static String appConfig() {
		return absolute(config.toJSONString());
	}

	/** Adds a newer release (its APK is served under its file name), as a test or the start may. */
	public static void release(int versionCode, String versionName, String versionDetail) {
		String file = "yanwenzi-" + versionName + ".apk";
		StubServer.insert("releases", StubServer.row("versionCode", String.valueOf(versionCode), "versionName",
				versionName, "versionDetail", versionDetail, "versionFilename", file));
		StubServer.route("/download/" + file, r -> apk(r.path));
	}

	private static Map<String, Object> newestRelease() {
		List<Map<String, Object>> releases = StubServer.table("releases");
		synchronized (releases) {
			return releases.get(releases.size() - 1);
		}
	}

	/** Server-relative addresses ("/card/...") in a reply become absolute ones on this server. */
	private static String absolute(String text) {
		return text.replace("\"/", "\"" + StubServer.base() + "/").replace(";/", ";" + StubServer.base() + "/");
	}

	private static byte[] page(String title, String body) {
		return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A small APK-shaped archive (a zip holding the release's name) for the download. */
	private static byte[] apk(String path) throws java.io.IOException {
		String file = path.substring(path.lastIndexOf('/') + 1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("release.txt"));
		zip.write(file.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
