/*
 * Stand-in for the app's own server, account part: users with salted password hashes, email and
 * third-party (QQ/WeChat) login, register, change and reset password, profile and avatar upload,
 * a user's published funwords, the one-device binding, the daily sign-in, feedback, and the VIP
 * query and payment-phone binding. The request and reply shapes are the ones api2.RemoteApi,
 * business.feedback.AdRequester, common.util.PayAdUtil and BindPayPhoneNumberDialog send and read.
 * Every VIP query answers "not VIP" (retcode 0); only test code may set vipAnswer.
 *
 * Rows this area keeps (other areas may read them through these keys):
 * - "users" (a fresh start holds one, DEMO_EMAIL with DEMO_PASSWORD): id, email, salt, password
 *   (sha-256 of salt + the md5 hex the app sends), openid
 *   (third-party id, or absent), nickname, userface (path on this server, or ""), myword, housebg,
 *   sex (int: -1 unknown, 0 female, 1 male), birthday ("y-m-d" as the app sends it, or ""),
 *   payed (int, 1 = ads removed), mac (the device the account is bound to), signins (List of
 *   "yyyy-MM-dd"), phone (the bound payment phone).
 * - "password_resets": email, time (a reset mail that the server would send).
 * - "feedback": content, time.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class AccountApi {

	/** Days of sign-in after which the ads of the account are removed (SignInManager's 15). */
	public static final int SIGNIN_DAYS_FOR_NO_AD = 15;

	/** The answer of every VIP query: not VIP; only test code may change it. */
	public static volatile String vipAnswer = "{\"retcode\":0,\"vipType\":0,\"vipEndTime\":0}";

	private static final SecureRandom random = new SecureRandom();
	/** The empty ywzUser of a refused request (the app parses ywzUser whatever the status). */
	private static final Map<String, Object> NO_USER = Collections.emptyMap();

	/** The one email account of a fresh start, so that email login can be tried by use (README, "Start"). */
	public static final String DEMO_EMAIL = "demo@miaowu.test", DEMO_PASSWORD = "miaowu123";

	public static void register() {
		if (StubServer.find("users", "email", DEMO_EMAIL) == null) {
			setPassword(StubServer.insert("users", StubServer.row("id", "8001", "email", DEMO_EMAIL, "nickname", "喵呜试用", "userface", "",
					"myword", "", "housebg", "", "sex", -1, "birthday", "", "payed", 0,
					"signins", Collections.synchronizedList(new ArrayList<String>()))), md5(DEMO_PASSWORD));
		}
		StubServer.route("/api/createUser.do", r -> {
			String email = r.get("email", "").trim();
			if (email.isEmpty() || r.get("passwd", "").isEmpty() || r.get("name", "").trim().isEmpty()) {
				return StubServer.reply(0, "msg", "注册信息不完整~", "ywzUser", NO_USER);
			}
			Map<String, Object> u;
			synchronized (StubServer.table("users")) {
				if (StubServer.find("users", "email", email) != null) {
					return StubServer.reply(0, "msg", "该邮箱已被注册~", "ywzUser", NO_USER);
				}
				u = StubServer.insert("users", StubServer.row("email", email, "nickname", r.get("name").trim(), "userface", "",
						"myword", "", "housebg", "", "sex", -1, "birthday", "", "payed", 0,
						"signins", Collections.synchronizedList(new ArrayList<String>())));
				setPassword(u, r.get("passwd"));
			}
			saveAvatar(u, r.files.get("file"));
			mergeSignins(u, r.get("signinDates"));
			return StubServer.ok("msg", "注册成功~", "ywzUser", user(u));
		});
		StubServer.route("/api/userLogin.do", r -> {
			Map<String, Object> u = StubServer.find("users", "email", r.get("email", "").trim());
			if (u == null || !hash(str(u, "salt"), r.get("passwd", "")).equals(u.get("password"))) {
				return StubServer.reply(0, "msg", "用户名或密码错误~", "ywzUser", NO_USER);
			}
			mergeSignins(u, r.get("signinDates"));
			return StubServer.ok("ywzUser", user(u));
		});
		StubServer.route("/api/userLoginByQQ.do", r -> {
			String openid = r.get("open_id", "");
			if (openid.isEmpty()) {
				return StubServer.reply(0, "msg", "授权信息为空~", "ywzUser", NO_USER);
			}
			Map<String, Object> u;
			synchronized (StubServer.table("users")) {
				u = StubServer.find("users", "openid", openid);
				if (u == null) {
					u = StubServer.insert("users", StubServer.row("openid", openid, "email", "", "nickname", r.get("user_name", openid),
							"userface", ownPath(r.get("face_url", "")), "myword", "", "housebg", "", "sex", -1, "birthday", "",
							"payed", 0, "signins", Collections.synchronizedList(new ArrayList<String>())));
				}
			}
			mergeSignins(u, r.get("signinDates"));
			return StubServer.ok("ywzUser", user(u));
		});
		StubServer.route("/api/modifyUserInfo.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null) {
				return StubServer.reply(0, "msg", "用户不存在", "ywzUser", NO_USER);
			}
			if (!r.get("name", "").trim().isEmpty()) {
				u.put("nickname", r.get("name").trim());
			}
			u.put("sex", r.getInt("sex", -1));
			u.put("birthday", r.get("birthdayStr", ""));
			saveAvatar(u, r.files.get("file"));
			return StubServer.ok("msg", "修改成功~", "ywzUser", user(u));
		});
		StubServer.route("/api/modifyUserPasswd.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null || r.get("newPwd", "").isEmpty()) {
				return StubServer.reply(-1);
			}
			if (!hash(str(u, "salt"), r.get("oldPwd", "")).equals(u.get("password"))) {
				return StubServer.reply(0);
			}
			setPassword(u, r.get("newPwd"));
			return StubServer.ok();
		});
		StubServer.route("/api/forgetUserPasswd.do", r -> {
			Map<String, Object> u = StubServer.find("users", "email", r.get("email", "").trim());
			if (u == null) {
				return StubServer.reply(0, "msg", "该邮箱未注册~");
			}
			StubServer.insert("password_resets", StubServer.row("email", u.get("email"), "time", now("yyyy-MM-dd HH:mm:ss")));
			return StubServer.ok();
		});
		StubServer.route("/api/syncLocalMac.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null || r.get("mac", "").isEmpty()) {
				return StubServer.reply(0);
			}
			u.put("mac", r.get("mac"));
			return StubServer.ok();
		});
		StubServer.route("/api/checkLocalMac.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			boolean other = u != null && u.get("mac") != null && !u.get("mac").equals(r.get("mac"));
			return StubServer.ok("syncMac", other ? 0 : 1);
		});
		// Ads removed on this device before the account existed are kept by the account only when
		// its own records earn it; the app's word alone changes nothing.
		StubServer.route("/api/syncLocalPayed.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null) {
				return StubServer.reply(0);
			}
			updatePayed(u);
			return StubServer.ok("payed", u.get("payed"));
		});
		StubServer.route("/api/getUserPublishContributionList.do", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : StubServer.where("funwords", "user_id", r.get("user_id"))) {
				if (Integer.valueOf(CommunityApi.PUBLISHED).equals(f.get("status"))) {
					rows.add(0, f);
				}
			}
			return StubServer.ok("contributions", funwords(StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 20))));
		});
		StubServer.route("/api/getAdminPublishContributionList.do", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : StubServer.where("funwords", "status", CommunityApi.PUBLISHED)) {
				if (Boolean.TRUE.equals(f.get("pinned"))) {
					rows.add(0, f);
				}
			}
			return StubServer.ok("contributions", funwords(StubServer.page(rows, r.getInt("pageNumber", 1), r.getInt("pageSize", 20))));
		});
		StubServer.route("/api/querySysDate.do", r -> StubServer.ok("date", now("yyyy-MM-dd")));
		StubServer.route("/api/addUserSigninInfo.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null) {
				return StubServer.reply(0);
			}
			List<String> signins = signins(u);
			String today = now("yyyy-MM-dd");
			synchronized (signins) {
				if (signins.contains(today)) {
					return StubServer.ok("count", signins.size(), "signinStatus", 1);
				}
				signins.add(today);
			}
			updatePayed(u);
			return StubServer.ok("count", signins.size(), "signinStatus", 0);
		});
		StubServer.route("/api/queryUserSigninInfo.do", r -> {
			Map<String, Object> u = StubServer.find("users", "id", r.get("user_id"));
			if (u == null) {
				return StubServer.reply(0);
			}
			List<String> signins = signins(u);
			return StubServer.ok("count", signins.size(), "signinStatus", signins.contains(now("yyyy-MM-dd")) ? 1 : 0,
					"type", u.get("payed"));
		});
		StubServer.route("/api/addFeedback.do", r -> {
			if (r.get("content", "").trim().isEmpty()) {
				return StubServer.reply(0);
			}
			StubServer.insert("feedback", StubServer.row("content", r.get("content"), "time", now("yyyy-MM-dd HH:mm:ss")));
			return StubServer.ok();
		});
		StubServer.route("/api/queryUserVip.do", r -> vipAnswer);
		// The body is the JSON text {"openid","msisdn"}; the phone is bound to an existing user.
		StubServer.route("/api/bindPayPhone.do", r -> {
			JSONObject body = parseJson(r);
			Map<String, Object> u = body == null ? null : StubServer.find("users", "id", body.getString("openid"));
			String phone = body == null ? null : body.getString("msisdn");
			if (u == null || phone == null || !phone.matches("1\\d{10}")) {
				return "FAIL";
			}
			u.put("phone", phone);
			return "SUCCESS";
		});
		StubServer.route("/vip/open.html", r -> "<html><head><meta charset=\"utf-8\"><title>开通会员</title></head><body>"
				+ "<p>在线支付暂不可用，会员未开通。</p></body></html>");
	}

	/** The ywzUser object the app parses (RemoteApi). */
	private static Map<String, Object> user(Map<String, Object> u) {
		return StubServer.row("id", u.get("id"), "email", str(u, "email"), "name", str(u, "nickname"), "photo", str(u, "userface"),
				"birthdayStr", str(u, "birthday"), "sex", u.get("sex") == null ? -1 : u.get("sex"), "payed",
				u.get("payed") == null ? 0 : u.get("payed"), "background", str(u, "housebg"), "sign", str(u, "myword"));
	}

	/** The funword items of getAdmin/UserPublishContributionList (RemoteApi.getFunwords). */
	private static List<Object> funwords(List<Map<String, Object>> rows) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> f : rows) {
			Map<String, Object> u = StubServer.find("users", "id", f.get("user_id"));
			list.add(StubServer.row("id", f.get("id"), "user_id", f.get("user_id"), "name", u == null ? "" : str(u, "nickname"),
					"title", str(f, "title"), "photo", u == null ? "" : str(u, "userface"), "content", str(f, "content"),
					"createTime", str(f, "createTime"), "publishTime", str(f, "publishTime"), "share", num(f, "share"),
					"zan", num(f, "zan"), "comment", num(f, "comment"), "status", num(f, "status")));
		}
		return list;
	}

	private static void setPassword(Map<String, Object> u, String md5) {
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		String s = hex(salt);
		u.put("salt", s);
		u.put("password", hash(s, md5));
	}

	/** The 32-digit lower-case md5 hex that the app sends for a password. */
	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String hash(String salt, String md5) {
		try {
			return hex(MessageDigest.getInstance("SHA-256").digest((salt + md5).getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	/** Keeps a non-empty uploaded image under a new path of this server and points the user at it. */
	private static void saveAvatar(Map<String, Object> u, byte[] image) {
		if (image == null || image.length == 0) {
			return;
		}
		String path = "/img/user/" + u.get("id") + "_" + System.nanoTime() + ".png";
		final byte[] bytes = image;
		StubServer.route(path, r -> bytes);
		u.put("userface", path);
	}

	/** A face URL on this server becomes its path (the app puts its host in front); others are not kept. */
	private static String ownPath(String url) {
		String base = StubServer.base();
		return url.startsWith(base + "/") ? url.substring(base.length()) : "";
	}

	/** The guest sign-in dates the app sends ("d1,d2,..."), added once each. */
	private static void mergeSignins(Map<String, Object> u, String dates) {
		if (dates == null || dates.trim().isEmpty()) {
			return;
		}
		List<String> signins = signins(u);
		synchronized (signins) {
			for (String d : dates.split(",")) {
				if (!d.trim().isEmpty() && !signins.contains(d.trim())) {
					signins.add(d.trim());
				}
			}
		}
		updatePayed(u);
	}

	@SuppressWarnings("unchecked")
	private static List<String> signins(Map<String, Object> u) {
		synchronized (u) {
			if (!(u.get("signins") instanceof List)) {
				u.put("signins", Collections.synchronizedList(new ArrayList<String>()));
			}
			return (List<String>) u.get("signins");
		}
	}

	/** Ads are removed once the account has signed in on enough days. */
	private static void updatePayed(Map<String, Object> u) {
		if (signins(u).size() >= SIGNIN_DAYS_FOR_NO_AD) {
			u.put("payed", 1);
		}
	}

	private static JSONObject parseJson(StubServer.Request r) {
		try {
			return JSON.parseObject(r.body);
		} catch (Exception e) {
			return null;
		}
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static String str(Map<String, Object> m, String k) {
		return m.get(k) == null ? "" : String.valueOf(m.get(k));
	}

	private static int num(Map<String, Object> m, String k) {
		try {
			return Integer.parseInt(str(m, k));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
