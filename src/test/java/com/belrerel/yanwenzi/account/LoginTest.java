/*
 * Robolectric tests that drive LoginActivity against the stub server: email login, QQ and WeChat
 * login, and the forgotten-password mail. Each test resets the server and the app's databases,
 * then opens a fresh activity. Tests build users through Acct, click real views, wait for
 * background work with waitFor, and then check the latest toast, the stored user, the integer
 * login preferences, and server rows or logged requests.
 */
package com.belrerel.yanwenzi.account;

import static com.belrerel.yanwenzi.account.Acct.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.activity.main.PasswordforgetActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Email, QQ and WeChat login, and the forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private LoginActivity login;

	@Before
	public void open() {
		// The reset must come before the activity is built, so the activity opens on fresh
		// databases and seeded server tables.
		TestSupport.reset();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * Opens the email-login dialog and fills both fields in the latest dialog; the caller chooses
	 * which button to click.
	 */
	private Dialog otherLogin(String email, String password) {
		login.findViewById(R.id.login_other).performClick();
		Dialog d = dialog();
		type(d.getWindow().getDecorView(), R.id.login_email, email);
		type(d.getWindow().getDecorView(), R.id.login_pwd, password);
		return d;
	}

	private static int pref(String key) {
		// A default of -1 tells an unset key apart from a stored 0, such as logintype 0 for email.
		return PreferenceUtil.getInt(MyApplication.getInstance(), key, -1);
	}

	private void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		// Registering the package in the shadow PackageManager makes getPackageInfo lookups for
		// pkg succeed.
		shadowOf(MyApplication.getInstance().getPackageManager()).installPackage(info);
	}

	@Test
	public void aRegisteredEmailAndPasswordLogIn() {
		String email = email();
		String id = newUser(email, "secret1");
		otherLogin(email, "secret1").findViewById(R.id.btn_login).performClick();
		// Login finishes on a background thread, so the test waits for the activity to finish
		// before reading the stored user.
		waitFor(login::isFinishing);
		assertEquals("登录成功~", toast());
		UserModel user = UserStatsDao.getInstance().getUser();
		assertEquals(id, user.getId());
		assertEquals(email, user.getEmail());
		assertEquals(0, user.getVipStatus());
		assertEquals(1, pref("loginflag"));
		assertEquals(0, pref("logintype"));
		// written by the login thread after it has answered
		waitFor(() -> email.equals(PreferenceUtil.getString(MyApplication.getInstance(), "currentusername")));
	}

	@Test
	public void anEmailWithAPlusSignLogsIn() {
		// Puts a + in the local part, to check that such an address survives both registration and
		// login.
		String email = "a+" + email();
		newUser(email, "secret1");
		otherLogin(email, "secret1").findViewById(R.id.btn_login).performClick();
		waitFor(() -> toast() != null);
		assertEquals("登录成功~", toast());
	}

	@Test
	public void badInputIsRefusedUnsentAndAWrongPasswordByTheServer() {
		String email = email();
		newUser(email, "secret1");
		int mark = mark();
		// Each row holds an email, a password and the expected toast. All three are refused on the
		// device, which the request check below confirms.
		String[][] cases = { { "", "secret1", "请填写邮箱~" }, { "not-an-email", "secret1", "邮箱格式不正确~" }, { email, "", "请填写密码~" } };
		for (String[] c : cases) {
			otherLogin(c[0], c[1]).findViewById(R.id.btn_login).performClick();
			assertEquals(c[2], toast());
		}
		// Taking the mark before the loop limits the search to requests made by these three
		// attempts.
		assertNull(since(mark, "/api/userLogin.do"));

		otherLogin(email, "wrong").findViewById(R.id.btn_login).performClick();
		waitFor(() -> "用户名或密码错误~".equals(toast()));
		// A wrong password keeps the screen open and leaves loginflag unset, so it reads -1.
		assertFalse(login.isFinishing());
		assertEquals(-1, pref("loginflag"));
	}

	@Test
	public void qqLogsInThroughTheStandInAndWeChatNeedsItsApp() {
		// Only QQ's package is installed, so the WeChat click is refused with the not-installed
		// toast while QQ goes ahead.
		install("com.tencent.mobileqq");
		login.findViewById(R.id.login_wechat).performClick();
		assertEquals("未安装微信客户端,无法进行微信登录", toast());

		login.findViewById(R.id.login_qq).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功~", toast());
		assertEquals(1, pref("logintype"));
		String id = UserStatsDao.getInstance().getUser().getId();
		assertEquals("QQ用户", StubServer.find("users", "id", id).get("nickname"));
		assertEquals("qq_user", StubServer.find("users", "id", id).get("openid"));
	}

	@Test
	public void aThirdPartyLoginFailedOfflineCanBeRetried() {
		install("com.tencent.mm");
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo returns null, which NetworkUtil2's check
		// treats as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		login.findViewById(R.id.login_wechat).performClick();
		waitFor(() -> "网络连接不可用~".equals(toast()));

		// Restoring the saved network info and clicking again must succeed, so the failed attempt
		// leaves nothing that blocks a retry.
		shadowOf(cm).setActiveNetworkInfo(online);
		login.findViewById(R.id.login_wechat).performClick();
		waitFor(login::isFinishing);
		assertEquals("登录成功~", toast());
	}

	@Test
	public void aForgottenPasswordAsksTheServerForAResetMail() {
		String email = email();
		newUser(email, "secret1");
		otherLogin(email, "").findViewById(R.id.tv_forgetpwd).performClick();
		// next(login) is the intent that the forgot-password link started. Robolectric does not
		// launch it, so the test builds that activity from it.
		PasswordforgetActivity forget = Robolectric.buildActivity(PasswordforgetActivity.class, next(login)).setup().get();
		type(forget.getWindow().getDecorView(), R.id.psd_email, email);
		forget.findViewById(R.id.layout_send).performClick();
		// The screen closes at once on send, before the server has stored the reset, which is why
		// the row is waited for afterwards.
		assertTrue(forget.isFinishing());
		waitFor(() -> StubServer.find("password_resets", "email", email) != null);
	}
}
