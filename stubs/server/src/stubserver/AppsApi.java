/*
 * Apps area of the stand-in server: wallpaper categories and their wallpapers (with the pictures,
 * small placeholder images made here), the game list, the box content and its click log, and the
 * APK files these point at.
 * Data in memory:
 *   table "wallpaperTypes"  id (String), name, cover (path under the wallpaper host)
 *   table "wallpapers"      id (int), typeId, pic (path under the wallpaper host), vip (int)
 *   table "games"           id, name, icon, word, url (APK), packageName, size (bytes, String),
 *                           recommendReason, category_name, showNew (int) - as the game list sends them
 *   table "boxItems"        id (long), name, picUrl, clickUrl, type (1 top, 2 middle, 3 bottom)
 *   table "boxClicks"       one row per click log received (the request's fields)
 * Server-relative addresses ("/...") in the rows are made absolute in each reply.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class AppsApi {

	public static void register() {
		addWallpaperType("101", "风景", 0x4A90C2, 0x6FB1DE, 0x2D6A99);
		addWallpaperType("102", "萌宠", 0xE0A458, 0xF2C48D, 0xB5762A);

		addGame("1", "跳跳喵", "com.example.game.jump", "3145728", "轻点屏幕跳过障碍", 1);
		addGame("2", "喵喵消消乐", "com.example.game.match", "5242880", "三个相同就消除", 0);
		addGame("3", "颜文字拼图", "com.example.game.puzzle", "2097152", "", 0);

		addBoxItem(1, "今日精选", 1);
		addBoxItem(2, "热门应用", 2);
		addBoxItem(3, "更多好玩", 3);

		StubServer.route("/api/wallpaper/config.do", r -> {
			JSONObject out = new JSONObject(true);
			out.put("host", StubServer.base() + "/wallpaper/");
			List<Map<String, Object>> types = new ArrayList<Map<String, Object>>(StubServer.table("wallpaperTypes"));
			out.put("picType", types);
			for (Map<String, Object> type : types) {
				List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> pic : StubServer.where("wallpapers", "typeId", type.get("id"))) {
					pics.add(StubServer.row("id", pic.get("id"), "pic", pic.get("pic"), "vip", pic.get("vip")));
				}
				out.put(String.valueOf(type.get("id")), pics);
			}
			return out.toJSONString();
		});

		StubServer.route("/api/getGameList.do", r -> {
			List<Map<String, Object>> games = StubServer.page(StubServer.table("games"), r.getInt("pageNumber", 1),
					r.getInt("pageSize", 20));
			return absolute(JSON.toJSONString(StubServer.row("games", games)));
		});

		// The body is a JSON object {imei, productId}; every product gets the same content.
		StubServer.route("/doc/getContentList.htm", r -> absolute(JSON.toJSONString(
				StubServer.row("data", new ArrayList<Map<String, Object>>(StubServer.table("boxItems"))))));

		StubServer.route("/doc/recordLog.htm", r -> {
			StubServer.insert("boxClicks", new java.util.LinkedHashMap<String, Object>(JSON.parseObject(r.body)));
			return JSON.toJSONString(StubServer.row("rc", 1));
		});
	}

	/** A category with a cover and one wallpaper per further colour; the pictures are served in png and jpg. */
	public static void addWallpaperType(String id, String name, int coverColor, int... wallpaperColors) {
		String cover = "cover/" + id + ".png";
		StubServer.insert("wallpaperTypes", StubServer.row("id", id, "name", name, "cover", cover));
		picture("/wallpaper/" + cover, coverColor);
		for (int color : wallpaperColors) {
			int wallpaperId = StubServer.table("wallpapers").size() + 1;
			String pic = "wp/" + wallpaperId + ".png";
			StubServer.insert("wallpapers", StubServer.row("id", wallpaperId, "typeId", id, "pic", pic, "vip", 0));
			picture("/wallpaper/" + pic, color);
			picture("/wallpaper/wp/" + wallpaperId + ".jpg", color);
		}
	}

	public static void addGame(String id, String name, String packageName, String size, String word, int showNew) {
		String icon = "/apps/icon/game" + id + ".png";
		String apk = "/apps/apk/" + packageName + ".apk";
		StubServer.insert("games", StubServer.row("id", id, "name", name, "icon", icon, "word", word, "url", apk,
				"packageName", packageName, "size", size, "recommendReason", word, "category_name", "休闲",
				"showNew", showNew));
		picture(icon, 0x3D7CC9 + Integer.parseInt(id) * 0x202000);
		StubServer.route(apk, r -> apk(packageName));
	}

	public static void addBoxItem(long id, String name, int type) {
		String pic = "/apps/icon/box" + id + ".png";
		String page = "/box/" + id + ".html";
		StubServer.insert("boxItems", StubServer.row("id", id, "name", name, "picUrl", pic, "clickUrl", page,
				"type", type));
		picture(pic, 0x8E6FC8);
		StubServer.route(page, r -> ("<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h1>"
				+ name + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
	}

	/** Serves a small one-colour picture under path. */
	private static void picture(String path, int rgb) {
		byte[] png = png(36, 64, rgb);
		StubServer.route(path, r -> png);
	}

	/** Server-relative addresses ("/...") in a reply become absolute ones on this server. */
	private static String absolute(String text) {
		return text.replace("\"/", "\"" + StubServer.base() + "/");
	}

	/** A PNG of w x h pixels of one colour. */
	static byte[] png(int w, int h, int rgb) {
		byte[] raw = new byte[(w * 3 + 1) * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int at = y * (w * 3 + 1) + 1 + x * 3;
				raw[at] = (byte) (rgb >> 16);
				raw[at + 1] = (byte) (rgb >> 8);
				raw[at + 2] = (byte) rgb;
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw);
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	/** A small APK-shaped archive (a zip naming the package) for a download. */
	private static byte[] apk(String packageName) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("package.txt"));
		zip.write(packageName.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
		zip.close();
		return bytes.toByteArray();
	}
}
