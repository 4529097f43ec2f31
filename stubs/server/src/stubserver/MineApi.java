/*
 * Stand-in for the app's own server, "my" part: comments received and written, private notes,
 * system messages, notifications about the review of my funwords, unread counts and marking them
 * read, clearing the comment lists, deleting and reporting a comment, and the signature. The data
 * is kept in memory in StubServer's tables and shared with CommunityApi (funwords, comments, posts,
 * collections); the request and reply shapes are the ones api2.CommentService, api2.CommentApi and
 * api2.RemoteApi send and read.
 *
 * Rows this area keeps (other areas may read them through these keys):
 * - "notes" (private notes): id, sender_id, receiver_id, content, createTime, read (Boolean).
 * - "sysnews" (system messages): id, content, modifiedTime ("yyyy-MM-dd HH:mm:ss"), name.
 * - "news" (notifications): id, user_id, contribution_id, state (the funword status told of),
 *   content, createTime ("yyyyMMddHHmmss"), status (0 unread, 1 read).
 * - "comment_marks": user_id, comment_id, mark ("read" | "cleared_to" | "cleared_from").
 * It reads community's "comments", "funwords" and "posts" rows and account's "users" rows through
 * their documented keys, deletes a "comments" row (lowering the target's "comment" count), adds
 * "reports" rows of kind "funword_comment" / "post_comment", and sets a users row's "myword".
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MineApi {

	public static void register() {
		if (StubServer.table("sysnews").isEmpty()) {
			StubServer.insert("sysnews", StubServer.row("content", "欢迎来到喵呜颜文字，快去写下你的第一个段子吧 (๑•̀ㅂ•́)و✧",
					"modifiedTime", "2026-12-01 08:00:00", "name", "喵呜小助手"));
		}
		// comment lists: received (to me, or on my content), written by me
		StubServer.route("/api/channel/getCommentListToUser.do", r -> commentList(r, true));
		StubServer.route("/api/channel/getUnreadCommentListFromUser.do", r -> commentList(r, false));
		StubServer.route("/api/channel/clearCommentListToUser.do", r -> markAll(r.get("user_id"), received(r.get("user_id")), "cleared_to"));
		StubServer.route("/api/channel/clearCommentListFromUser.do", r -> markAll(r.get("user_id"), written(r.get("user_id")), "cleared_from"));
		StubServer.route("/api/channel/clearUnreadUserContributionCommentNumber.do", r -> markAll(r.get("user_id"), received(r.get("user_id")), "read"));
		StubServer.route("/api/channel/deleteComment.do", r -> {
			Map<String, Object> c = StubServer.find("comments", "id", r.get("comment_id"));
			String kind = r.getInt("type", 0) == 1 ? "funword" : "post";
			if (c == null || !kind.equals(c.get("kind")) || !str(c, "from_id").equals(r.get("user_id"))) {
				return StubServer.reply(0);
			}
			StubServer.table("comments").remove(c);
			Map<String, Object> target = StubServer.find("funword".equals(kind) ? "funwords" : "posts", "id", c.get("content_id"));
			if (target != null) {
				synchronized (target) {
					target.put("comment", Math.max(0, num(target, "comment") - 1));
				}
			}
			return StubServer.ok();
		});
		StubServer.route("/api/createContributionCommentReport.do", r -> report(r, "funword_comment"));
		StubServer.route("/api/channel/createPostCommentReport.do", r -> report(r, "post_comment"));
		// private notes
		StubServer.route("/api/channel/createUserNews.do", r -> {
			if (r.get("sender_id", "").isEmpty() || r.get("receiver_id", "").isEmpty() || r.get("content", "").trim().isEmpty()) {
				return StubServer.reply(0);
			}
			StubServer.insert("notes", StubServer.row("sender_id", r.get("sender_id"), "receiver_id", r.get("receiver_id"),
					"content", r.get("content"), "createTime", now("yyyy-MM-dd HH:mm:ss"), "read", false));
			return StubServer.ok();
		});
		StubServer.route("/api/channel/getUserNewsList.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> n : StubServer.page(newestFirst(StubServer.where("notes", "receiver_id", r.get("user_id"))),
					r.getInt("pageNumber", 1), r.getInt("pageSize", 20))) {
				list.add(StubServer.row("id", n.get("id"), "content", n.get("content"), "createTime", n.get("createTime"),
						"sender", user(str(n, "sender_id")), "receiver", user(str(n, "receiver_id"))));
			}
			return StubServer.ok("userNews", list);
		});
		StubServer.route("/api/channel/clearUserNews.do", r -> {
			if (r.get("user_id", "").isEmpty()) {
				return StubServer.reply(0);
			}
			StubServer.table("notes").removeAll(StubServer.where("notes", "receiver_id", r.get("user_id")));
			return StubServer.ok();
		});
		StubServer.route("/api/channel/clearUnreadUserNews.do", r -> {
			for (Map<String, Object> n : StubServer.where("notes", "receiver_id", r.get("user_id"))) {
				n.put("read", true);
			}
			return StubServer.ok();
		});
		StubServer.route("/api/channel/getUnreadCommentListToUserNumber.do", r -> {
			int notes = 0;
			for (Map<String, Object> n : StubServer.where("notes", "receiver_id", r.get("user_id"))) {
				notes += Boolean.TRUE.equals(n.get("read")) ? 0 : 1;
			}
			int comments = 0;
			for (Map<String, Object> c : received(r.get("user_id"))) {
				comments += marked(r.get("user_id"), c, "read") ? 0 : 1;
			}
			return StubServer.ok("commentsCount", comments, "userNewsCount", notes);
		});
		// system messages newer than the date the app last looked
		StubServer.route("/api/getSysNewsList.do", r -> {
			String since = digits(r.get("date", ""));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> s : newestFirst(new ArrayList<Map<String, Object>>(StubServer.table("sysnews")))) {
				if (digits(str(s, "modifiedTime")).compareTo(since) > 0) {
					list.add(StubServer.row("id", s.get("id"), "content", s.get("content"), "modifiedTime", s.get("modifiedTime"), "name", s.get("name")));
				}
			}
			return StubServer.ok("list", list);
		});
		// notifications about my funwords' review
		StubServer.route("/api/getNewsList.do", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> n : StubServer.page(newestFirst(news(r.get("user_id"))), r.getInt("pageNumber", 1), r.getInt("pageSize", 50))) {
				list.add(StubServer.row("id", n.get("id"), "content", n.get("content"), "createTime", n.get("createTime"), "status", n.get("status")));
			}
			return StubServer.ok("contributions", list);
		});
		StubServer.route("/api/getUnreadNewNumber.do", r -> {
			int unread = 0;
			for (Map<String, Object> n : news(r.get("user_id"))) {
				unread += num(n, "status") == 0 ? 1 : 0;
			}
			return StubServer.ok("unreadNumber", unread);
		});
		StubServer.route("/api/readNews.do", r -> {
			Map<String, Object> n = StubServer.find("news", "id", r.get("news_id"));
			if (n == null) {
				return StubServer.reply(0);
			}
			n.put("status", 1);
			return StubServer.ok();
		});
		// signature
		StubServer.route("/api/modifyUserSign.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null || r.get("sign") == null) {
				return StubServer.reply(0);
			}
			u.put("myword", r.get("sign"));
			return StubServer.ok();
		});
	}

	/** Comments to the user (replies to them, or plain comments on their funwords and posts) not written by them. */
	private static List<Map<String, Object>> received(String userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (userId == null || userId.isEmpty()) {
			return out;
		}
		synchronized (StubServer.table("comments")) {
			for (Map<String, Object> c : StubServer.table("comments")) {
				Map<String, Object> target = target(c);
				boolean toMe = userId.equals(str(c, "to_id"))
						|| str(c, "to_id").isEmpty() && target != null && userId.equals(str(target, "user_id"));
				if (toMe && !userId.equals(str(c, "from_id")) && target != null) {
					out.add(c);
				}
			}
		}
		return out;
	}

	private static List<Map<String, Object>> written(String userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : StubServer.where("comments", "from_id", userId)) {
			if (target(c) != null) {
				out.add(c);
			}
		}
		return out;
	}

	/** The funword or post a comment is on, or null when it is gone. */
	private static Map<String, Object> target(Map<String, Object> c) {
		return StubServer.find("funword".equals(c.get("kind")) ? "funwords" : "posts", "id", c.get("content_id"));
	}

	private static String commentList(StubServer.Request r, boolean toUser) {
		String userId = r.get("user_id");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : toUser ? received(userId) : written(userId)) {
			if (!marked(userId, c, toUser ? "cleared_to" : "cleared_from")) {
				rows.add(c);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> c : StubServer.page(newestFirst(rows), r.getInt("pageNumber", 1), r.getInt("pageSize", 20))) {
			boolean funword = "funword".equals(c.get("kind"));
			Map<String, Object> m = StubServer.row("id", c.get("id"), "content", c.get("content"), "type", funword ? 1 : 2,
					"createTime", c.get("createTime"), "replyFromUser", user(str(c, "from_id")));
			if (!str(c, "to_id").isEmpty()) {
				m.put("replyToUser", user(str(c, "to_id")));
			}
			Map<String, Object> t = target(c);
			Map<String, Object> author = user(str(t, "user_id"));
			if (funword) {
				m.put("ywzContribution", StubServer.row("id", t.get("id"), "content", t.get("content"), "createTime", t.get("createTime"),
						"publishTime", t.get("publishTime"), "zan", num(t, "zan"), "share", num(t, "share"), "comment", num(t, "comment"),
						"status", num(t, "status"), "user_id", author.get("id"), "name", author.get("name"), "photo", author.get("photo"),
						"sign", author.get("sign")));
			} else {
				Map<String, Object> channel = StubServer.find("channels", "id", t.get("channel_id"));
				m.put("ywzChannelPost", StubServer.row("id", Integer.parseInt(str(t, "id")), "name", channel == null ? "" : channel.get("name"),
						"content", t.get("content"), "createTime", t.get("createTime"), "comment", num(t, "comment"), "tag", str(t, "tag"),
						"zan", num(t, "zan"), "user_id", author.get("id"), "user_name", author.get("name"), "user_photo", author.get("photo"),
						"user_sign", author.get("sign"), "user_background", author.get("background")));
			}
			list.add(m);
		}
		return StubServer.ok("comments", list);
	}

	private static boolean marked(String userId, Map<String, Object> comment, String mark) {
		for (Map<String, Object> m : StubServer.where("comment_marks", "comment_id", comment.get("id"))) {
			if (mark.equals(m.get("mark")) && String.valueOf(m.get("user_id")).equals(userId)) {
				return true;
			}
		}
		return false;
	}

	private static String markAll(String userId, List<Map<String, Object>> comments, String mark) {
		if (userId == null || userId.isEmpty()) {
			return StubServer.reply(0);
		}
		for (Map<String, Object> c : comments) {
			if (!marked(userId, c, mark)) {
				StubServer.table("comment_marks").add(StubServer.row("user_id", userId, "comment_id", c.get("id"), "mark", mark));
			}
		}
		return StubServer.ok();
	}

	private static String report(StubServer.Request r, String kind) {
		if (r.get("user_id", "").isEmpty() || StubServer.find("comments", "id", r.get("comment_id")) == null) {
			return StubServer.reply(0);
		}
		StubServer.table("reports").add(StubServer.row("user_id", r.get("user_id"), "kind", kind, "target_id", r.get("comment_id"),
				"content", r.get("content")));
		return StubServer.ok();
	}

	/** The user's notifications; a funword of theirs that was published or rejected gets one the first time. */
	private static List<Map<String, Object>> news(String userId) {
		synchronized (StubServer.table("news")) {
			for (Map<String, Object> f : StubServer.where("funwords", "user_id", userId)) {
				int state = num(f, "status");
				if (state != CommunityApi.PUBLISHED && state != CommunityApi.REJECTED) {
					continue;
				}
				boolean told = false;
				for (Map<String, Object> n : StubServer.where("news", "contribution_id", f.get("id"))) {
					told |= num(n, "state") == state;
				}
				if (!told) {
					String text = str(f, "content").length() > 12 ? str(f, "content").substring(0, 12) + "…" : str(f, "content");
					StubServer.insert("news", StubServer.row("user_id", userId, "contribution_id", f.get("id"), "state", state,
							"content", "你的段子「" + text + "」" + (state == CommunityApi.PUBLISHED ? "已通过审核，发布啦~" : "未通过审核~"),
							"createTime", now("yyyyMMddHHmmss"), "status", 0));
				}
			}
		}
		return StubServer.where("news", "user_id", userId);
	}

	/** A user object {id, name, photo, sign, background} from account's users row. */
	private static Map<String, Object> user(String id) {
		Map<String, Object> u = StubServer.find("users", "id", id);
		return StubServer.row("id", id, "name", u == null ? "" : str(u, "nickname"), "photo", u == null ? "" : str(u, "userface"),
				"sign", u == null ? "" : str(u, "myword"), "background", u == null ? "" : str(u, "housebg"));
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows) {
			out.add(0, row);
		}
		return out;
	}

	private static String digits(String s) {
		return s.replaceAll("[^0-9]", "");
	}

	private static int num(Map<String, Object> row, String key) {
		Object v = row.get(key);
		return v == null ? 0 : Integer.parseInt(String.valueOf(v));
	}

	private static String str(Map<String, Object> row, String key) {
		Object v = row == null ? null : row.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
