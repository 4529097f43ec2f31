/*
 * Stand-in for the app's own server, community part: funwords with their review state, comments,
 * likes, collections, the activity (hd), channels, posts and reports, kept in memory in
 * StubServer's tables. The request and reply shapes are the ones the app's api2.FunwordRepository,
 * api2.ForumApi and api2.PostApi send and read.
 *
 * Rows this area keeps (other areas may read them through these keys):
 * - "funwords": id, user_id, title, content, type (category name), tag, status (0 waiting for
 *   review, 3 published, 4 rejected), createTime, publishTime ("yyyy-MM-dd HH:mm:ss"), zan, share,
 *   comment (ints), pinned (Boolean, the recommend list's admin item).
 * - "verdicts": user_id, contribution_id, status (0 pass, 1 up, 2 down).
 * - "comments": id, kind ("funword" | "post"), content_id (funword or post id), from_id, to_id,
 *   content, createTime.
 * - "collections": id, user_id, kind ("funword" | "channel" | "post"), target_id.
 * - "reports": user_id, kind ("funword" | "channel" | "post"), target_id, content.
 * - "channels": id, name, icon, summary, tag.
 * - "posts": id, channel_id, user_id, content, tag, createTime, zan, comment.
 * - "activities": id, title, bannerImg, topImg, content, introduction, count, joined (List of
 *   funword ids).
 * Users are read from account's "users" rows: id, nickname, userface, myword, housebg.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Serves the community routes from StubServer's in-memory tables: register first seeds sample
 * users, funwords, channels, a post and an activity, then maps each path to a handler that checks
 * its request fields and answers through StubServer.ok, or mostly reply(0) when a row or field is
 * missing. A new funword starts as WAITING, and the review routes offer a user only waiting
 * funwords they neither wrote nor judged. Once one funword's up or down verdicts reach
 * VOTES_TO_DECIDE, it turns PUBLISHED, with its publish time set, or REJECTED. List routes page
 * their rows through StubServer.page and fill author fields from the users rows.
 */
public class CommunityApi {

	/** A waiting funword is published after this many "up" verdicts and rejected after as many "down" ones. */
	public static final int VOTES_TO_DECIDE = 2;
	public static final int WAITING = 0, PUBLISHED = 3, REJECTED = 4;

	public static void register() {
		seed();
		// funwords
		StubServer.route("/api/getNiceContributionList.do", r -> {
			List<Map<String, Object>> rows = published(false);
			Collections.sort(rows, (a, b) -> num(b, "zan") != num(a, "zan") ? num(b, "zan") - num(a, "zan")
					: str(b, "publishTime").compareTo(str(a, "publishTime")));
			int page = r.getInt("pageNumber", 1);
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> f : StubServer.page(rows, page, r.getInt("pageSize", 10))) {
				list.add(funword(f, true));
			}
			Map<String, Object> pinned = pinned();
			return pinned != null && page == 1 ? StubServer.ok("adminContribution", funword(pinned, true), "contributions", list)
					: StubServer.ok("contributions", list);
		});
		StubServer.route("/api/getNewContributionList.do", r -> {
			List<Map<String, Object>> rows = published(true);
			Collections.sort(rows, (a, b) -> str(b, "publishTime").compareTo(str(a, "publishTime")));
			return StubServer.ok("contributions", funwords(StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 10))));
		});
		StubServer.route("/api/createContributionNew.do", r -> {
			if (r.get("user_id", "").isEmpty() || r.get("content", "").trim().isEmpty()) {
				return StubServer.reply(0);
			}
			StubServer.insert("funwords", StubServer.row("user_id", r.get("user_id"), "title", "", "content", encoded(r, "content"),
					"type", encoded(r, "type"), "tag", encoded(r, "tag"), "status", WAITING, "createTime", now(), "zan", 0,
					"share", 0, "comment", 0, "pinned", false));
			return StubServer.ok();
		});
		StubServer.route("/api/myContribution.do", r -> {
			List<Map<String, Object>> rows = StubServer.where("funwords", "user_id", r.get("user_id"));
			Collections.reverse(rows);
			return StubServer.ok("contributions", funwords(StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 20))));
		});
		StubServer.route("/api/deleteMyContribution.do", r -> {
			Map<String, Object> f = StubServer.find("funwords", "id", r.get("contribution_id"));
			if (f == null || !String.valueOf(f.get("user_id")).equals(r.get("user_id"))) {
				return StubServer.reply(0);
			}
			StubServer.table("funwords").remove(f);
			return StubServer.ok();
		});
		StubServer.route("/api/zanContribution.do", r -> count("funwords", r.get("id"), "zan", 1));
		StubServer.route("/api/cancelZanContribution.do", r -> count("funwords", r.get("id"), "zan", -1));
		StubServer.route("/api/shareContribution.do", r -> count("funwords", r.get("id"), "share", 1));
		StubServer.route("/api/collectContribution.do", r -> collect(r.get("user_id"), "funword", r.get("contribution_id")));
		StubServer.route("/api/cancelContribution.do", r -> uncollect(r.get("user_id"), "funword", r.get("contribution_id")));
		StubServer.route("/api/getCollectionList.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : collected(r, "funword")) {
				Map<String, Object> f = StubServer.find("funwords", "id", c.get("target_id"));
				if (f != null) {
					list.add(StubServer.row("id", c.get("id"), "contribution", funword(f, true)));
				}
			}
			return StubServer.ok("collections", list);
		});
		StubServer.route("/api/getCommentList.do", r -> comments("funword", r.get("contribution_id"), r, "comments"));
		StubServer.route("/api/createComment.do", r -> comment("funword", "funwords", r.get("contribution_id"), r));
		StubServer.route("/api/createReport.do", r -> report(r.get("user_id"), "funword", r.get("contribution_id"), encoded(r, "content")));
		// reading review
		StubServer.route("/api/getRandomAuditContributionList.do", r -> {
			String user = r.get("user_id", "");
			List<Object> list = new ArrayList<Object>();
			List<Map<String, Object>> rows = StubServer.where("funwords", "status", WAITING);
			Collections.shuffle(rows);
			for (Map<String, Object> f : rows) {
				if (list.size() < 10 && !user.equals(String.valueOf(f.get("user_id"))) && verdict(user, f.get("id")) == null) {
					list.add(StubServer.row("id", f.get("id"), "content", f.get("content")));
				}
			}
			return StubServer.ok("contributions", list);
		});
		StubServer.route("/api/auditContribution.do", r -> {
			Map<String, Object> f = StubServer.find("funwords", "id", r.get("contribution_id"));
			int status = r.getInt("status", -1);
			if (f == null || r.get("user_id", "").isEmpty() || status < 0 || status > 2 || verdict(r.get("user_id"), f.get("id")) != null) {
				return StubServer.reply(0);
			}
			StubServer.table("verdicts").add(StubServer.row("user_id", r.get("user_id"), "contribution_id", f.get("id"), "status", status));
			int up = 0, down = 0;
			for (Map<String, Object> v : StubServer.where("verdicts", "contribution_id", f.get("id"))) {
				up += num(v, "status") == 1 ? 1 : 0;
				down += num(v, "status") == 2 ? 1 : 0;
			}
			if (num(f, "status") == WAITING && up >= VOTES_TO_DECIDE) {
				f.put("status", PUBLISHED);
				f.put("publishTime", now());
			} else if (num(f, "status") == WAITING && down >= VOTES_TO_DECIDE) {
				f.put("status", REJECTED);
			}
			return StubServer.ok();
		});
		// the activity
		StubServer.route("/api/getValidHdConfig.do", r -> {
			synchronized (StubServer.table("activities")) {
				if (StubServer.table("activities").isEmpty()) {
					return StubServer.ok();
				}
				Map<String, Object> hd = StubServer.table("activities").get(0);
				List<Object> list = new ArrayList<Object>();
				for (Object id : (List<?>) hd.get("joined")) {
					Map<String, Object> f = StubServer.find("funwords", "id", id);
					if (f != null) {
						list.add(funword(f, false));
					}
				}
				return StubServer.ok("hdConfig", StubServer.row("id", hd.get("id"), "title", hd.get("title"), "bannerImg", hd.get("bannerImg"),
						"topImg", hd.get("topImg"), "content", hd.get("content"), "introduction", hd.get("introduction"),
						"count", hd.get("count"), "contributions", list));
			}
		});
		StubServer.route("/api/addHdCount.do", r -> count("activities", r.get("hd_id"), "count", 1));
		StubServer.route("/api/addHdJoin.do", r -> {
			Map<String, Object> hd = StubServer.find("activities", "id", r.get("hd_id"));
			if (hd == null || StubServer.find("funwords", "id", r.get("contribution_id")) == null || r.get("user_id", "").isEmpty()) {
				return StubServer.reply(0);
			}
			@SuppressWarnings("unchecked")
			List<Object> joined = (List<Object>) hd.get("joined");
			if (!joined.contains(r.get("contribution_id"))) {
				joined.add(r.get("contribution_id"));
			}
			return StubServer.ok();
		});
		// channels and posts
		StubServer.route("/api/channel/getChannelList.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : StubServer.page(new ArrayList<Map<String, Object>>(StubServer.table("channels")),
					r.getInt("pageNumber", 1), r.getInt("pageSize", 200))) {
				list.add(channel(c));
			}
			return StubServer.ok("ywzChannels", list);
		});
		StubServer.route("/api/channel/createPost.do", r -> {
			if (r.get("user_id", "").isEmpty() || r.get("content", "").trim().isEmpty()
					|| StubServer.find("channels", "id", r.get("channel_id")) == null) {
				return StubServer.reply(0);
			}
			StubServer.insert("posts", StubServer.row("channel_id", r.get("channel_id"), "user_id", r.get("user_id"),
					"content", r.get("content"), "tag", r.get("tag", ""), "createTime", now(), "zan", 0, "comment", 0));
			return StubServer.ok();
		});
		StubServer.route("/api/channel/getPostList.do", r -> {
			List<Map<String, Object>> rows = StubServer.where("posts", "channel_id", r.get("channel_id"));
			Collections.reverse(rows);
			return StubServer.ok("ywzPosts", posts(StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 20))));
		});
		StubServer.route("/api/channel/getUserPostList.do", r -> {
			List<Map<String, Object>> rows = StubServer.where("posts", "user_id", r.get("user_id"));
			Collections.reverse(rows);
			return StubServer.ok("ywzPosts", posts(StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 20))));
		});
		StubServer.route("/api/channel/getCommentList.do", r -> comments("post", r.get("post_id"), r, "ywzPosts"));
		StubServer.route("/api/channel/createComment.do", r -> comment("post", "posts", r.get("post_id"), r));
		StubServer.route("/api/channel/createPostZan.do", r -> count("posts", r.get("post_id"), "zan", 1));
		StubServer.route("/api/channel/cancelPostZan.do", r -> count("posts", r.get("post_id"), "zan", -1));
		StubServer.route("/api/channel/createChannelCollection.do", r -> collect(r.get("user_id"), "channel", r.get("channel_id")));
		StubServer.route("/api/channel/cancelChannelCollection.do", r -> uncollect(r.get("user_id"), "channel", r.get("channel_id")));
		StubServer.route("/api/channel/createPostCollection.do", r -> collect(r.get("user_id"), "post", r.get("post_id")));
		StubServer.route("/api/channel/cancelPostCollection.do", r -> uncollect(r.get("user_id"), "post", r.get("post_id")));
		StubServer.route("/api/channel/getUserChannelCollectionList.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : collected(r, "channel")) {
				Map<String, Object> ch = StubServer.find("channels", "id", c.get("target_id"));
				if (ch != null) {
					list.add(StubServer.row("ywzChannel", channel(ch)));
				}
			}
			return StubServer.ok("collections", list);
		});
		StubServer.route("/api/channel/getUserPostCollectionList.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : collected(r, "post")) {
				Map<String, Object> p = StubServer.find("posts", "id", c.get("target_id"));
				if (p != null) {
					list.add(StubServer.row("ywzChannelPost", post(p)));
				}
			}
			return StubServer.ok("collections", list);
		});
		StubServer.route("/api/channel/getChannelPostCounts.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (String id : r.get("channelIds", "").split(",")) {
				if (StubServer.find("channels", "id", id.trim()) != null) {
					list.add(StubServer.row("id", Integer.parseInt(id.trim()), "count", StubServer.where("posts", "channel_id", id.trim()).size()));
				}
			}
			return StubServer.ok("postCountList", list);
		});
		StubServer.route("/api/channel/createChannelReport.do", r -> report(r.get("user_id"), "channel", r.get("channel_id"), r.get("content")));
		StubServer.route("/api/channel/createPostReport.do", r -> report(r.get("user_id"), "post", r.get("post_id"), r.get("content")));
		StubServer.route("/api/channel/deletePost.do", r -> {
			Map<String, Object> p = StubServer.find("posts", "id", r.get("post_id"));
			if (p == null || !String.valueOf(p.get("user_id")).equals(r.get("user_id"))) {
				return StubServer.reply(0);
			}
			StubServer.table("posts").remove(p);
			return StubServer.ok();
		});
		for (String img : new String[] { "face1", "face2", "channel1", "channel2", "banner", "top" }) {
			final byte[] png = png(img.hashCode());
			StubServer.route("/img/community/" + img + ".png", r -> png);
		}
	}

	/** A few rows so that a fresh server shows a community. */
	private static void seed() {
		if (StubServer.find("users", "id", "9001") == null) {
			StubServer.insert("users", StubServer.row("id", "9001", "nickname", "喵呜君", "userface", "/img/community/face1.png",
					"myword", "每天一个颜文字段子", "housebg", ""));
			StubServer.insert("users", StubServer.row("id", "9002", "nickname", "段子手小白", "userface", "/img/community/face2.png",
					"myword", "(｡･ω･｡)", "housebg", ""));
		}
		if (!StubServer.table("funwords").isEmpty()) {
			return;
		}
		String[][] seeds = { { "1001", "9001", "3", "本周精选", "上班第一天：(╯°□°）╯︵ ┻━┻ 下班前一秒：┬─┬ ノ( ゜-゜ノ)", "12" },
				{ "1002", "9002", "3", "", "老师：你为什么迟到？我：路上看到一只猫 (=^･ω･^=) 它看了我一眼，我就走不动了", "8" },
				{ "1003", "9001", "3", "", "减肥第一天 (ง •̀_•́)ง 减肥第二天 ( ˘•ω•˘ ) 减肥第三天 (〃'▽'〃)吃点什么好呢", "5" },
				{ "1004", "9002", "3", "", "朋友说要请我吃饭 ヽ(✿ﾟ▽ﾟ)ノ 然后让我先把钱转给他 (￣▽￣)", "3" },
				{ "1005", "9002", "0", "", "周一的我 (｡ì _ í｡) 周五的我 ٩(๑>◡<๑)۶", "0" } };
		for (int i = 0; i < seeds.length; i++) {
			String[] s = seeds[i];
			String time = "2026-12-1" + i + " 10:00:00";
			StubServer.insert("funwords", StubServer.row("id", s[0], "user_id", s[1], "title", s[3], "content", s[4], "type", "搞笑",
					"tag", "", "status", Integer.parseInt(s[2]), "createTime", time, "publishTime", "0".equals(s[2]) ? null : time,
					"zan", Integer.parseInt(s[5]), "share", 0, "comment", 0, "pinned", i == 0));
		}
		StubServer.insert("channels", StubServer.row("id", "2001", "name", "日常吐槽", "icon", "/img/community/channel1.png",
				"summary", "生活里的大事小事，都可以来这里吐槽一下 (╬ Ò ‸ Ó)", "tag", "吐槽"));
		StubServer.insert("channels", StubServer.row("id", "2002", "name", "颜文字交流", "icon", "/img/community/channel2.png",
				"summary", "分享你收藏的颜文字，一起做颜文字达人 ヾ(≧▽≦*)o", "tag", "颜文字"));
		StubServer.insert("posts", StubServer.row("id", "3001", "channel_id", "2001", "user_id", "9002", "content",
				"今天又下雨了，没带伞 (´;ω;`)", "tag", "天气", "createTime", "2026-12-15 09:30:00", "zan", 2, "comment", 0));
		List<Object> joined = Collections.synchronizedList(new ArrayList<Object>());
		joined.add("1002");
		StubServer.insert("activities", StubServer.row("id", "4001", "title", "颜文字段子大赛", "bannerImg", "/img/community/banner.png",
				"topImg", "/img/community/top.png", "content", "用颜文字写一个小段子，分享即可参加本期大赛！",
				"introduction", "我在喵呜颜文字参加了段子大赛，快来看看吧~", "count", 1, "joined", joined));
	}

	private static List<Map<String, Object>> published(boolean withPinned) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : StubServer.where("funwords", "status", PUBLISHED)) {
			if (withPinned || !Boolean.TRUE.equals(f.get("pinned"))) {
				out.add(f);
			}
		}
		return out;
	}

	private static Map<String, Object> pinned() {
		for (Map<String, Object> f : StubServer.where("funwords", "status", PUBLISHED)) {
			if (Boolean.TRUE.equals(f.get("pinned"))) {
				return f;
			}
		}
		return null;
	}

	/** The funword item the app parses (FunwordRepository); absent values stay absent. */
	private static Map<String, Object> funword(Map<String, Object> f, boolean withComments) {
		Map<String, Object> m = StubServer.row("id", f.get("id"), "content", f.get("content"), "createTime", f.get("createTime"),
				"zan", f.get("zan"), "share", f.get("share"), "status", f.get("status"), "user_id", f.get("user_id"));
		if (!str(f, "title").isEmpty()) {
			m.put("title", f.get("title"));
		}
		if (f.get("publishTime") != null) {
			m.put("publishTime", f.get("publishTime"));
		}
		if (withComments) {
			m.put("comment", f.get("comment"));
		}
		Map<String, Object> u = user(str(f, "user_id"));
		m.put("name", u.get("name"));
		m.put("photo", u.get("photo"));
		m.put("sign", u.get("sign"));
		m.put("background", u.get("background"));
		return m;
	}

	private static List<Object> funwords(List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> f : rows) {
			list.add(funword(f, true));
		}
		return list;
	}

	/** A user object {id, name, photo, sign, background} from account's users row. */
	private static Map<String, Object> user(String id) {
		Map<String, Object> u = StubServer.find("users", "id", id);
		Map<String, Object> m = StubServer.row("id", id, "name", "", "photo", "", "sign", "", "background", "");
		if (u != null) {
			m.put("name", u.get("nickname") == null ? "" : u.get("nickname"));
			m.put("photo", u.get("userface") == null ? "" : u.get("userface"));
			m.put("sign", u.get("myword") == null ? "" : u.get("myword"));
			m.put("background", u.get("housebg") == null ? "" : u.get("housebg"));
		}
		return m;
	}

	private static Map<String, Object> channel(Map<String, Object> c) {
		return StubServer.row("id", Integer.parseInt(str(c, "id")), "icon", c.get("icon"), "name", c.get("name"),
				"postCount", StubServer.where("posts", "channel_id", c.get("id")).size(), "summary", c.get("summary"), "tag", c.get("tag"));
	}

	private static Map<String, Object> post(Map<String, Object> p) {
		Map<String, Object> u = user(str(p, "user_id"));
		Map<String, Object> c = StubServer.find("channels", "id", p.get("channel_id"));
		return StubServer.row("id", Integer.parseInt(str(p, "id")), "name", c == null ? "" : c.get("name"), "content", p.get("content"),
				"createTime", p.get("createTime"), "comment", p.get("comment"), "tag", p.get("tag"), "zan", p.get("zan"),
				"user_id", u.get("id"), "user_name", u.get("name"), "user_photo", u.get("photo"), "user_sign", u.get("sign"),
				"user_background", u.get("background"));
	}

	private static List<Object> posts(List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> p : rows) {
			list.add(post(p));
		}
		return list;
	}

	/** Comments on one funword or post, newest first, under the key the app reads. */
	private static String comments(String kind, String contentId, StubServer.Request r, String key) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : StubServer.where("comments", "content_id", contentId)) {
			if (kind.equals(c.get("kind"))) {
				rows.add(0, c);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 20))) {
			Map<String, Object> m = StubServer.row("id", c.get("id"), "content", c.get("content"), "createTime", c.get("createTime"),
					"replyFromUser", user(str(c, "from_id")));
			if (!str(c, "to_id").isEmpty()) {
				m.put("replyToUser", user(str(c, "to_id")));
			}
			if ("funword".equals(kind)) {
				Map<String, Object> f = StubServer.find("funwords", "id", contentId);
				m.put("contribution", StubServer.row("id", contentId, "content", f == null ? "" : f.get("content")));
			} else {
				Map<String, Object> p = StubServer.find("posts", "id", contentId);
				m.put("channelPost", StubServer.row("id", Integer.parseInt(contentId), "content", p == null ? "" : p.get("content")));
			}
			list.add(m);
		}
		return StubServer.ok(key, list);
	}

	private static String comment(String kind, String table, String contentId, StubServer.Request r) {
		Map<String, Object> target = StubServer.find(table, "id", contentId);
		if (target == null || r.get("reply_from_id", "").isEmpty() || r.get("content", "").trim().isEmpty()) {
			return StubServer.reply(0);
		}
		StubServer.insert("comments", StubServer.row("kind", kind, "content_id", contentId, "from_id", r.get("reply_from_id"),
				"to_id", r.get("reply_to_id", ""), "content", "funword".equals(kind) ? encoded(r, "content") : r.get("content"),
				"createTime", now()));
		target.put("comment", num(target, "comment") + 1);
		return StubServer.ok();
	}

	/** Adds delta to a counter of one row, never below 0. */
	private static String count(String table, String id, String key, int delta) {
		Map<String, Object> row = StubServer.find(table, "id", id);
		if (row == null) {
			return StubServer.reply(0);
		}
		synchronized (row) {
			row.put(key, Math.max(0, num(row, key) + delta));
		}
		return StubServer.ok();
	}

	private static String collect(String user, String kind, String target) {
		if (user == null || user.isEmpty() || target == null) {
			return StubServer.reply(0);
		}
		if (collection(user, kind, target) == null) {
			StubServer.insert("collections", StubServer.row("user_id", user, "kind", kind, "target_id", target));
		}
		return StubServer.ok();
	}

	private static String uncollect(String user, String kind, String target) {
		Map<String, Object> c = collection(user, kind, target);
		if (c == null) {
			return StubServer.reply(0);
		}
		StubServer.table("collections").remove(c);
		return StubServer.ok();
	}

	private static Map<String, Object> collection(String user, String kind, String target) {
		for (Map<String, Object> c : StubServer.where("collections", "user_id", user)) {
			if (kind.equals(c.get("kind")) && String.valueOf(c.get("target_id")).equals(target)) {
				return c;
			}
		}
		return null;
	}

	private static List<Map<String, Object>> collected(StubServer.Request r, String kind) {
		List<Map<String, Object>> rows = StubServer.where("collections", "user_id", r.get("user_id"));
		for (Iterator<Map<String, Object>> it = rows.iterator(); it.hasNext();) {
			if (!kind.equals(it.next().get("kind"))) {
				it.remove();
			}
		}
		return StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 200));
	}

	private static String report(String user, String kind, String target, String content) {
		if (user == null || user.isEmpty() || target == null) {
			return StubServer.reply(0);
		}
		StubServer.table("reports").add(StubServer.row("user_id", user, "kind", kind, "target_id", target, "content", content));
		return StubServer.ok();
	}

	private static Map<String, Object> verdict(String user, Object contributionId) {
		for (Map<String, Object> v : StubServer.where("verdicts", "contribution_id", contributionId)) {
			if (String.valueOf(v.get("user_id")).equals(user)) {
				return v;
			}
		}
		return null;
	}

	/** A field the app sends through URLEncoder (FunwordRepository's free text). */
	private static String encoded(StubServer.Request r, String key) {
		return r.get(key, "");
	}

	private static int num(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v == null ? 0 : Integer.parseInt(String.valueOf(v));
	}

	private static String str(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A 16x16 PNG of one colour (the placeholder for the seeded faces, icons and banners). */
	private static byte[] png(int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < 16; y++) {
				raw.write(0);
				for (int x = 0; x < 16; x++) {
					raw.write(0x40 | (rgb >> 16) & 0xBF);
					raw.write(0x40 | (rgb >> 8) & 0xBF);
					raw.write(0x40 | rgb & 0xBF);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			byte[] buf = new byte[4096];
			int n = deflater.deflate(buf);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
			chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes("US-ASCII");
		out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
