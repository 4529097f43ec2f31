/*
 * Stand-in server endpoints of the expression library (the app's own server can't be had):
 * the catalogue sync (syncSysCategoryNew / syncSysExpressionNew), the order strings, the user's
 * favorites and DIY emoticons, the use counts and the avatar image. Data lives in memory.
 * Tables (rows are Maps):
 *   expr_categories  id(int), name, parent_id, status, isTop, ordering, hot, hotOrdering, tag, updated
 *   expr_expressions id(long), category_id, content, isShow, isTop, ordering, status, tag, updated
 *   expr_collections user_id, expression_id            (a user's favorites)
 *   expr_diy         id, user_id, tag, category_id, content, status   (a user's DIY emoticons)
 *   expr_counts      expression_id, count              (uses reported by uploadExpressionCount)
 * "updated" is "yyyy-MM-dd HH:mm:ss"; a sync answers the rows updated after the date it is sent.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ExpressionsApi {

	/** The path of the avatar image that the server serves to every user without an own photo. */
	public static final String DEFAULT_FACE = "/upload/face/default.png";

	/** Catalogue the server holds: the app's bundled one (updated when it was bundled) and newer rows. */
	private static final Object[][] CATEGORIES = {
			// id, name, parent_id, isTop, ordering, hot, hotOrdering, tag, updated
			{ 1, "开心", -1, 1, 1, 0, 0, "", "2014-05-14 00:00:00" },
			{ 2, "动物", -1, 0, 2, 0, 0, "", "2014-05-14 00:00:00" },
			{ 3, "日常", -1, 0, 3, 0, 0, "", "2014-05-14 00:00:00" },
			{ 11, "笑脸", 1, 0, 1, 1, 1, "笑 开心 smile", "2014-05-14 00:00:00" },
			{ 12, "大笑", 1, 0, 2, 0, 0, "哈哈 laugh", "2014-05-14 00:00:00" },
			{ 21, "猫咪", 2, 0, 1, 1, 2, "猫 喵 cat", "2014-05-14 00:00:00" },
			{ 22, "小熊", 2, 0, 2, 0, 0, "熊 bear", "2014-05-14 00:00:00" },
			{ 31, "问候", 3, 0, 1, 0, 0, "你好 hello 早安", "2014-05-14 00:00:00" },
			{ 32, "晚安", 3, 0, 2, 0, 0, "睡觉 sleep", "2014-05-14 00:00:00" },
			{ 13, "眨眼", 1, 0, 3, 0, 0, "眨眼 wink", "2020-06-01 00:00:00" } };

	private static final Object[][] EXPRESSIONS = {
			// id, category_id, content, tag, ordering, isShow, updated
			{ 1101L, 11, "(^_^)", "笑", 1, 0, "2014-05-14 00:00:00" },
			{ 1102L, 11, "(＾▽＾)", "笑", 2, 0, "2014-05-14 00:00:00" },
			{ 1103L, 11, "(*^ω^*)", "笑", 3, 0, "2014-05-14 00:00:00" },
			{ 1104L, 11, "(◕‿◕)", "笑", 4, 0, "2014-05-14 00:00:00" },
			{ 1105L, 11, "(^▽^)", "笑", 5, 0, "2014-05-14 00:00:00" },
			{ 1106L, 11, "(´∀`)", "笑", 6, 0, "2014-05-14 00:00:00" },
			{ 1107L, 11, "(^ｰ^)", "笑", 7, 0, "2014-05-14 00:00:00" },
			{ 1108L, 11, "(•‿•)", "笑", 8, 0, "2014-05-14 00:00:00" },
			{ 1201L, 12, "(≧▽≦)", "哈哈", 1, 0, "2014-05-14 00:00:00" },
			{ 1202L, 12, "ヽ(°▽°)ノ", "哈哈", 2, 0, "2014-05-14 00:00:00" },
			{ 2101L, 21, "(=^･ω･^=)", "猫", 1, 0, "2014-05-14 00:00:00" },
			{ 2102L, 21, "(^・x・^)", "猫", 2, 0, "2014-05-14 00:00:00" },
			{ 2103L, 21, "ฅ(^ω^)ฅ", "猫", 3, 0, "2014-05-14 00:00:00" },
			{ 2201L, 22, "ʕ•ᴥ•ʔ", "熊", 1, 0, "2014-05-14 00:00:00" },
			{ 3101L, 31, "(・ω・)ノ", "你好", 1, 0, "2014-05-14 00:00:00" },
			{ 3102L, 31, "ヾ(＾∇＾)", "你好", 2, 0, "2014-05-14 00:00:00" },
			{ 3201L, 32, "(-_-)zzZ", "晚安", 1, 0, "2014-05-14 00:00:00" },
			{ 1301L, 13, "(^_~)", "眨眼", 1, 1, "2020-06-01 00:00:00" },
			{ 1302L, 13, "(・ω<)", "眨眼", 2, 1, "2020-06-01 00:00:00" },
			{ 2202L, 22, "ʕ•̀ω•́ʔ", "熊", 2, 1, "2020-06-01 00:00:00" } };

	public static void register() {
		for (Object[] c : CATEGORIES) {
			StubServer.insert("expr_categories", StubServer.row("id", c[0], "name", c[1], "parent_id", c[2], "status", 1,
					"isTop", c[3], "ordering", c[4], "hot", c[5], "hotOrdering", c[6], "tag", c[7], "updated", c[8]));
		}
		for (Object[] e : EXPRESSIONS) {
			StubServer.insert("expr_expressions", StubServer.row("id", e[0], "category_id", e[1], "content", e[2],
					"tag", e[3], "ordering", e[4], "isShow", e[5], "isTop", 0, "status", 1, "updated", e[6]));
		}

		StubServer.route("/api/syncSysCategoryNew.do", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : updatedSince("expr_categories", r.get("date"))) {
				Map<String, Object> out = StubServer.row("count", StubServer.where("expr_expressions", "category_id", c.get("id")).size());
				out.putAll(c);
				out.remove("updated");
				list.add(out);
			}
			return StubServer.ok("list", list);
		});
		StubServer.route("/api/syncSysExpressionNew.do", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : updatedSince("expr_expressions", r.get("date"))) {
				list.add(json(e));
			}
			return StubServer.ok("list", list);
		});
		StubServer.route("/api/getCategoryOrderInfo.do", r -> StubServer.ok("orderInfo", orderInfo("expr_categories")));
		StubServer.route("/api/getExpressionOrderInfo.do", r -> StubServer.ok("orderInfo", orderInfo("expr_expressions")));

		StubServer.route("/api/collectExpression.do", r -> {
			if (StubServer.find("expr_expressions", "id", r.get("expression_id")) == null) {
				return StubServer.reply(0, "msg", "no such expression");
			}
			if (collection(r.get("user_id"), r.get("expression_id")) == null) {
				StubServer.insert("expr_collections", StubServer.row("user_id", r.get("user_id"), "expression_id", r.get("expression_id")));
			}
			return StubServer.ok();
		});
		StubServer.route("/api/cancelExpressionCollection.do", r -> {
			Map<String, Object> row = collection(r.get("user_id"), r.get("expression_id"));
			StubServer.table("expr_collections").remove(row);
			return row == null ? StubServer.reply(0, "msg", "not collected") : StubServer.ok();
		});
		StubServer.route("/api/getExpressionCollectionList.do", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : StubServer.where("expr_collections", "user_id", r.get("user_id"))) {
				Map<String, Object> e = StubServer.find("expr_expressions", "id", c.get("expression_id"));
				if (e != null) {
					list.add(StubServer.row("id", c.get("id"), "expression", json(e)));
				}
			}
			return StubServer.ok("collections", StubServer.page(list, r.getInt("pageNumber", 1), r.getInt("pageSize", 10)));
		});

		StubServer.route("/api/addDiyExpressionNew.do", r -> {
			if (r.get("content", null) == null) {
				return StubServer.reply(0, "msg", "empty content");
			}
			StubServer.insert("expr_diy", StubServer.row("user_id", r.get("user_id", ""), "tag", r.get("tag", ""),
					"category_id", r.getInt("category_id", 0), "content", r.get("content"), "status", 1));
			return StubServer.ok();
		});
		StubServer.route("/api/cancelDiyExpression.do", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : StubServer.where("expr_diy", "user_id", r.get("user_id"))) {
				if (d.get("content").equals(r.get("content"))) {
					rows.add(d);
				}
			}
			StubServer.table("expr_diy").removeAll(rows);
			return rows.isEmpty() ? StubServer.reply(0, "msg", "no such expression") : StubServer.ok();
		});
		StubServer.route("/api/getDiyExpressionList.do", r -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : StubServer.where("expr_diy", "user_id", r.get("user_id", ""))) {
				Map<String, Object> out = StubServer.row();
				out.putAll(d);
				out.remove("user_id");
				list.add(out);
			}
			return StubServer.ok("expressions", StubServer.page(list, r.getInt("pageNumber", 1), r.getInt("pageSize", 10)));
		});

		StubServer.route("/api/uploadExpressionCount.do", r -> {
			String data = r.get("data", "");
			List<long[]> counts = new ArrayList<long[]>();
			for (String item : data.split("\\*")) {
				String[] parts = item.split("_");
				if (parts.length != 2 || !parts[0].matches("-?\\d+") || !parts[1].matches("\\d+")) {
					return StubServer.reply(0, "msg", "bad data");
				}
				counts.add(new long[] { Long.parseLong(parts[0]), Long.parseLong(parts[1]) });
			}
			for (long[] c : counts) {
				Map<String, Object> row = StubServer.find("expr_counts", "expression_id", c[0]);
				if (row == null) {
					StubServer.insert("expr_counts", StubServer.row("expression_id", c[0], "count", c[1]));
				} else {
					row.put("count", (Long) row.get("count") + c[1]);
				}
			}
			return StubServer.ok();
		});

		StubServer.route(DEFAULT_FACE, r -> png(96, 96, 0x8FA3BF));
	}

	/** Rows whose "updated" is after date ("yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss"; empty = all). */
	private static List<Map<String, Object>> updatedSince(String table, String date) {
		String since = date == null ? "" : date.trim();
		if (since.length() == 10) {
			since += " 00:00:00";
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		synchronized (StubServer.table(table)) {
			for (Map<String, Object> row : StubServer.table(table)) {
				if (String.valueOf(row.get("updated")).compareTo(since) > 0) {
					out.add(row);
				}
			}
		}
		return out;
	}

	/** "id_ordering*id_ordering..." over a catalogue table. */
	private static String orderInfo(String table) {
		StringBuilder sb = new StringBuilder();
		synchronized (StubServer.table(table)) {
			for (Map<String, Object> row : StubServer.table(table)) {
				sb.append(sb.length() == 0 ? "" : "*").append(row.get("id")).append('_').append(row.get("ordering"));
			}
		}
		return sb.toString();
	}

	private static Map<String, Object> json(Map<String, Object> expression) {
		Map<String, Object> out = StubServer.row();
		out.putAll(expression);
		out.remove("updated");
		return out;
	}

	private static Map<String, Object> collection(String userId, String expressionId) {
		for (Map<String, Object> c : StubServer.where("expr_collections", "user_id", userId)) {
			if (String.valueOf(c.get("expression_id")).equals(expressionId)) {
				return c;
			}
		}
		return null;
	}

	/** A solid-colour PNG image of w x h pixels (RGB). */
	static byte[] png(int w, int h, int rgb) throws Exception {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 0xFF);
				raw.write(rgb >> 8 & 0xFF);
				raw.write(rgb & 0xFF);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!deflater.finished()) {
			idat.write(buf, 0, deflater.deflate(buf));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		byte[] t = type.getBytes("US-ASCII");
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
