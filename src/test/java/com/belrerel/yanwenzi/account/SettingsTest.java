/*
 * Exercises the settings screen and the screens it leads to: each check box's stored flag, the
 * theme colour swatch, the rows that open about, the guide, share and close-ad, the daily sign-in
 * for an account and for a guest, the about screen's version and tap counter, the guide's action
 * bar, and feedback. flag() reads a preference with -1 as the default, which keeps a stored 0
 * apart from a missing key. Sign-in runs through signIn(), which opens the dialog from the
 * close-ad row and returns the button's label before tapping it.
 */
package com.belrerel.yanwenzi.account;

import static com.belrerel.yanwenzi.account.Acct.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.api2.RemoteApi;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.AboutActivity;
import com.belrerel.yanwenzi.business.activity.main.FeedbackActivity;
import com.belrerel.yanwenzi.business.activity.main.GuideActivity;
import com.belrerel.yanwenzi.business.activity.main.SettingActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Settings, about, the guide and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * The application context, used for preferences, the notification service and string
	 * resources.
	 */
	private final Context app = MyApplication.getInstance();

	@Before
	public void server() {
		TestSupport.reset();
	}

	private static void click(SettingActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private int flag(String key) {
		// -1 as the default lets a test tell a stored 0 from no value at all.
		return PreferenceUtil.getPreference(app, key, -1);
	}

	@Test
	public void eachSwitchStoresItsFlagAndTheNotificationFollows() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notify starts checked. Unchecking stores notifyflag 1 and removes notification 9384, and
		// checking again stores 0 and posts the notification back. The flag is therefore the
		// inverse of the box state.
		assertTrue(((CheckBox) a.findViewById(R.id.cb_notify)).isChecked());
		click(a, R.id.cb_notify);
		assertEquals(1, flag("notifyflag"));
		assertNull(shadowOf(nm).getNotification(9384));
		click(a, R.id.cb_notify);
		assertEquals(0, flag("notifyflag"));
		assertNotNull(shadowOf(nm).getNotification(9384));
		click(a, R.id.cb_autostart);
		assertEquals(1, flag("autostartflag"));
		click(a, R.id.cb_hide);
		assertEquals(1, flag("hideflag"));
		click(a, R.id.cb_floatwindow);
		// The float window flag lives in its own preference file, sp_flowwindow, and reads 0 after
		// one click.
		assertEquals(0, app.getSharedPreferences("sp_flowwindow", Context.MODE_PRIVATE).getInt("floatwindowflag", -1));
		// The swatch is found by its colour tag. The stored themecolor is that same colour as an
		// ARGB int with full alpha, 0xFFF79CC5.
		a.findViewById(R.id.li_color).findViewWithTag("#F79CC5").performClick();
		assertEquals(0xFFF79CC5, flag("themecolor"));
	}

	@Test
	public void theRowsOpenAboutAndTheGuideShareAndKnowTheAdsAreOff() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		click(a, R.id.setting_about);
		assertEquals(AboutActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.setting_guide);
		assertEquals(GuideActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.setting_share);
		assertEquals("分享成功", toast());
		// With adclose at 1, the close-ad row only reports that ads are already off and does not
		// open the sign-in dialog.
		PreferenceUtil.putInt(app, "adclose", 1);
		click(a, R.id.setting_closead);
		assertEquals("您已去掉所有广告~", toast());
	}

	/** Opens the sign-in dialog from the close-ad row and taps its button; returns the button's text. */
	private static String signIn(SettingActivity a) {
		// The same row opens the sign-in dialog when adclose is not set.
		click(a, R.id.setting_closead);
		// The dialog's content appears after a delay, so the wait requires the dialog to be
		// showing and to hold the sign-in button.
		waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.btn_signin) != null);
		TextView button = (TextView) dialog().findViewById(R.id.btn_signin);
		// The label is read before the click, because the click may change it.
		String text = button.getText().toString();
		button.performClick();
		return text;
	}

	@Test
	public void anAccountSignsInOnTheServerOnceADay() {
		String email = email();
		String id = newUser(email, "pass123");
		login(id, email);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// An account's first sign-in starts from the not-yet-signed label. After the success
		// toast, the server row holds one signins entry.
		assertEquals("今日签到", signIn(a));
		waitFor(() -> "签到成功~".equals(toast()));
		assertEquals(1, ((List<?>) StubServer.find("users", "id", id).get("signins")).size());
		// A second tap on the same day shows the already-signed label and only a toast. The server
		// entry count stays at 1, and getSignInInfo reports status 1.
		assertEquals("今日已签到", signIn(a));
		assertEquals("今日已签到", toast());
		assertEquals(1, RemoteApi.getInstance().getSignInInfo(id).getSignstaus());
		assertEquals(1, ((List<?>) StubServer.find("users", "id", id).get("signins")).size());
	}

	@Test
	public void aGuestsSignInIsKeptOnThisDevice() {
		// With no login, the sign-in is counted locally by UserStatsDao and counted once per day.
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("今日签到", signIn(a));
		waitFor(() -> "签到成功~".equals(toast()));
		assertEquals(1, UserStatsDao.getInstance().getSignCount());
		assertEquals("今日已签到", signIn(a));
		assertEquals(1, UserStatsDao.getInstance().getSignCount());
	}

	@Test
	public void aboutShowsTheVersionAndQuickTapsTheBuild() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) a.findViewById(R.id.about_appversion)).getText().toString());
		View icon = a.findViewById(R.id.iv_iconM);
		// Three taps produce no toast. The fourth shows build text that starts with "1.0 local".
		for (int i = 0; i < 3; i++) {
			icon.performClick();
		}
		assertNull(toast());
		icon.performClick();
		assertTrue(toast(), toast().startsWith("1.0 local"));
	}

	@Test
	public void theGuideShowsUnderTheActionBarWhoseHomeClosesIt() {
		GuideActivity a = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
		assertTrue(a.getActionBar().isShowing());
		assertEquals("使用说明", a.getActionBar().getTitle());
		int[] at = new int[2];
		a.findViewById(android.R.id.content).getLocationInWindow(at);
		// The content's top must sit at or below the action bar's height, and that height must be
		// positive. This means the content is laid out under the bar, not behind it.
		assertTrue(at[1] + " / " + a.getActionBar().getHeight(), a.getActionBar().getHeight() > 0 && at[1] >= a.getActionBar().getHeight());
		// The home item finishes the guide.
		shadowOf(a).clickMenuItem(android.R.id.home);
		assertTrue(a.isFinishing());
	}

	@Test
	public void feedbackIsSentAndAnEmptyTextIsNot() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) a.findViewById(R.id.feedback_content);
		int mark = mark();
		// Whitespace-only text is tapped through menu item 1 but not sent. The single addFeedback
		// request counted after the mark comes from the second tap.
		content.setText("  ");
		shadowOf(a).clickMenuItem(1);
		content.setText("表情很好用");
		shadowOf(a).clickMenuItem(1);
		// The field being cleared marks a successful send.
		waitFor(() -> content.getText().length() == 0);
		assertEquals(app.getString(R.string.feedback_success_txt), toast());
		assertEquals(1, count(mark, "/api/addFeedback.do"));
		// The server stores the text with the prefix "from miaowu:".
		assertNotNull(StubServer.find("feedback", "content", "from miaowu:表情很好用"));
	}

	@Test
	public void feedbackWithAnAmpersandArrivesWhole() {
		FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) a.findViewById(R.id.feedback_content);
		// An ampersand must arrive whole, so the text reaches the server intact rather than cut at
		// the &.
		content.setText("表情 & 颜文字都好用");
		shadowOf(a).clickMenuItem(1);
		waitFor(() -> content.getText().length() == 0);
		assertNotNull(StubServer.find("feedback", "content", "from miaowu:表情 & 颜文字都好用"));
	}
}
