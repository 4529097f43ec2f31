/*
 * Drives MainActivity through Robolectric and checks what a guest sees and can do. That covers
 * three tab titles backed by expression, funword and card web fragments, and a side menu whose
 * entries start their screens or LoginActivity. It also covers the card web page with Back
 * handling, and the broadcasts the activity reacts to. The static main helper is also imported by
 * MainJobsTest.
 */
package com.belrerel.yanwenzi.core;

import static com.belrerel.yanwenzi.core.Core.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.adapter2.FragmentListPagerAdapter;
import com.belrerel.yanwenzi.business.fragment.CardWebFragment;
import com.belrerel.yanwenzi.business.fragment.ExpressionFragment;
import com.belrerel.yanwenzi.business.fragment.FunListFragment;
import com.belrerel.yanwenzi.business.view.PagerSlidingTabStrip;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

/** The main screen: tabs and pages, side menu, web tab and Back, and its broadcast receiver. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private Context app;

	@Before
	public void server() {
		TestSupport.reset();
		app = MyApplication.getInstance();
	}

	static MainActivity main() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Without this idle, runnables posted during onCreate or onResume would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	static FragmentListPagerAdapter pages(MainActivity a) {
		return (FragmentListPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter();
	}

	static String tab(MainActivity a, int i) {
		return ((TextView) ((PagerSlidingTabStrip) a.findViewById(R.id.tabs)).getChildAt(i)).getText().toString();
	}

	/**
	 * Calls onKeyDown directly and returns its result; true means the activity consumed Back.
	 */
	private static boolean back(MainActivity a) {
		return a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void theMainScreenShowsThreeTabsItsNotificationAndASideMenuThatOpensAndCloses() {
		MainActivity a = main();
		assertEquals("表情库 趣味颜文字 优品精选", tab(a, 0) + " " + tab(a, 1) + " " + tab(a, 2));
		assertTrue(pages(a).getFragmentAt(0) instanceof ExpressionFragment);
		assertTrue(pages(a).getFragmentAt(1) instanceof FunListFragment);
		assertTrue(pages(a).getFragmentAt(2) instanceof CardWebFragment);
		assertTrue(pages(a).getFragmentAt(2).isAdded());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The activity must have posted a notification under id 9384 by the end of setup.
		assertNotNull(shadowOf(nm).getNotification(9384));

		SlidingMenu menu = a.getSlidingMenu();
		a.findViewById(R.id.iv_menu).performClick();
		assertTrue(menu.isMenuShowing());
		// a guest sees the login entry and the default signature
		assertEquals(View.VISIBLE, a.findViewById(R.id.menu_login).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.menu_ll_user).getVisibility());
		assertEquals(a.getString(R.string.myword_default), ((TextView) a.findViewById(R.id.tv_myword)).getText().toString());
		a.findViewById(R.id.layout_title).performClick();
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void tappingATabSwitchesThePageAndDoesTheTabsWork() {
		MainActivity a = main();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) a.findViewById(R.id.tabs);
		// The web tab's dot starts out visible, so the checks after the third tab tap show that
		// the tap hid it.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_menu_red).getVisibility());
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Every broadcast sent through the application so far is scanned; told becomes true if any
		// of them has the action funwordaction.
		boolean told = false;
		for (Intent i : shadowOf(MyApplication.getInstance()).getBroadcastIntents()) {
			told |= "funwordaction".equals(i.getAction());
		}
		assertTrue(told);
		tabs.getChildAt(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		// the web tab's "new" dot goes, on screen and for the next start
		assertEquals(View.GONE, a.findViewById(R.id.iv_menu_red).getVisibility());
		assertFalse(PreferenceUtil.isWebTabNew(app));
	}

	@Test
	public void sideMenuItemsOpenTheirScreensAndAGuestIsSentToLogIn() {
		MainActivity a = main();
		// ids and screens are parallel arrays: a click on ids[i] must start screens[i], and for a
		// guest the last five entries all lead to LoginActivity. next pops each started intent, so
		// every pass sees only the intent of its own click.
		int[] ids = { R.id.menu_mycollect, R.id.menu_setting, R.id.menu_skin, R.id.menu_wallpaper, R.id.menu_vip,
				R.id.menu_login, R.id.menu_mywork, R.id.menu_myreply, R.id.menu_myhouse, R.id.menu_myword };
		String[] screens = { "MycollectActivity", "SettingActivity", "SkinActivity", "WallpaperClassifyActivity",
				"OpenVipActivity2", "LoginActivity", "LoginActivity", "LoginActivity", "LoginActivity", "LoginActivity" };
		for (int i = 0; i < ids.length; i++) {
			a.findViewById(ids[i]).performClick();
			assertEquals(screens[i], screen(next(a)));
		}
		// Only the latest toast is checked, the one from the last guest entry.
		assertEquals("请先登录～", ShadowToast.getTextOfLatestToast());
		// writing asks a guest to log in first
		a.findViewById(R.id.layout_write).performClick();
		// The write entry opens a dialog first; its btn_usemoney button leads a guest to
		// LoginActivity.
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_usemoney).performClick();
		assertEquals("LoginActivity", screen(next(a)));
	}

	@Test
	public void theWebTabShowsTheCardPageAndBackGoesBackInItThenAsksTwiceToExit() {
		String page = TestSupport.server() + "/card/index.html";
		PreferenceUtil.putString(app, "cardweburl", page);
		MainActivity a = main();
		WebView web = (WebView) pages(a).getFragmentAt(2).getView();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
		// the visitor opened the card page, then a link on it
		shadowOf(web).pushEntryToHistory(page);
		shadowOf(web).pushEntryToHistory(TestSupport.server() + "/card/more.html");
		// With two history entries the WebView can go back, so Back is consumed by one goBack call
		// and no exit toast appears.
		assertTrue(back(a));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowToast.getLatestToast());

		((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
		// On the first tab, the first Back only shows the exit toast.
		back(a);
		assertEquals(a.getString(R.string.exit_msg), ShadowToast.getTextOfLatestToast());
		// System.exit would end the test JVM, so a SecurityManager is installed whose checkExit
		// throws. checkPermission is overridden to allow everything else, and the previous manager
		// is put back in finally.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit");
			}
		});
		try {
			back(a);
			fail("a second Back within 2 s exits");
		} catch (SecurityException exit) {
			// Reaching this catch means exit was called; since the call threw, the activity must
			// have been finished before it.
			assertTrue(a.isFinishing());
		} finally {
			System.setSecurityManager(before);
		}
	}

	@Test
	public void broadcastsRetitleTheWebTabAndMoveTheTaskBack() {
		MainActivity a = main();
		// the periodic config stores its own title first
		waitFor(() -> !PreferenceUtil.getString(app, "cardwebtitle").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// This is written only after the config's own title has landed, so that fetch cannot
		// overwrite it before the broadcast makes the tab reread it.
		PreferenceUtil.putString(app, "cardwebtitle", "精选好物");
		a.sendBroadcast(new Intent("cardwebtitlechangeaction"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("精选好物", tab(a, 2));
		a.sendBroadcast(new Intent("movetobackaction"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(a).isTaskMovedToBack());
	}

	@Test
	public void turningThePhoneLeavesNoReceiverOfTheOldScreenBehind() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// the jokes tab's first replies land before the turn, while the screen they are for is still there
		waitFor(() -> c.get().findViewById(R.id.fun_activity).getVisibility() == View.VISIBLE
				&& ((ListView) c.get().findViewById(R.id.lv_fun)).getAdapter().getCount() > 0);
		// Counts the receivers registered on the application before the turn. The same count
		// afterwards means recreate did not leave the old screen's receivers registered alongside
		// the new ones.
		int receivers = shadowOf(MyApplication.getInstance()).getRegisteredReceivers().size();
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		c.get().sendBroadcast(new Intent("colorchangedaction"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(receivers, shadowOf(MyApplication.getInstance()).getRegisteredReceivers().size());
	}
}
