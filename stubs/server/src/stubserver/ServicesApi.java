/*
 * Services area of the stand-in server: the float-window ad list that FloatWindowView fetches when
 * the screen goes off (GET /adsw/miaowu.html, {"float":[...]}, no status field), and the APK
 * files that the download services fetch (ApkDownloadService, DownloadApkService and
 * DownloadService: GET /apk/<name>.apk, raw bytes with their Content-Length). Also the statistics
 * plug-in's upload (OfflineLogSender, POST /mivinex/report.do, a gzipped log as its body): any
 * upload is accepted with HTTP 200, after which the sender deletes its cached log; the request
 * stays in StubServer.requests().
 * Data in memory:
 *   table "floatAds"   type ("apk" | "url"), name, icon, url, pkgname (apk only); icon and url
 *                      are server-relative ("/...") and made absolute per reply
 */
package stubserver;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ServicesApi {

	public static void register() {
		StubServer.insert("floatAds", StubServer.row("type", "url", "name", "喵呜精选",
				"icon", "/img/community/channel1.png", "url", "/card/index.html"));
		StubServer.insert("floatAds", StubServer.row("type", "apk", "name", "喵呜小游戏",
				"icon", "/img/community/channel2.png", "url", apk("miaowu_game"), "pkgname", "com.miaowu.game"));

		StubServer.route("/adsw/miaowu.html", r -> {
			List<Object> ads = new ArrayList<Object>();
			synchronized (StubServer.table("floatAds")) {
				for (Map<String, Object> row : StubServer.table("floatAds")) {
					Map<String, Object> ad = new LinkedHashMap<String, Object>(row);
					ad.remove("id");
					ad.put("icon", absolute(row.get("icon")));
					ad.put("url", absolute(row.get("url")));
					ads.add(ad);
				}
			}
			return JSON.toJSONString(StubServer.row("float", ads));
		});

		StubServer.route("/mivinex/report.do", r -> StubServer.ok());
	}

	/** Serves a small APK-shaped archive (a zip naming the app) as /apk/<name>.apk; returns that path. */
	public static String apk(String name) {
		final String path = "/apk/" + name + ".apk";
		StubServer.route(path, r -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			zip.putNextEntry(new ZipEntry("app.txt"));
			zip.write(name.getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
			zip.close();
			return bytes.toByteArray();
		});
		return path;
	}

	private static String absolute(Object path) {
		String p = String.valueOf(path);
		return p.startsWith("/") ? StubServer.base() + p : p;
	}
}
