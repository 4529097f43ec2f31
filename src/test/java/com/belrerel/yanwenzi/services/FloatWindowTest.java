/*
 * Exercises the floating icon run by FloatWindowService through the inputs the app reads: the
 * process importance reported by ActivityManager, the int flag in the "sp_flowwindow" preferences,
 * and the overlay permission. The helpers set those inputs, list the views held by the shadow
 * window manager, and send touches whose raw coordinates carry the finger's screen position. The
 * long test depends on its step order: each drag starts where the previous one ended, and the last
 * steps switch the icon off, on, and away again. Its finally block destroys the service even when
 * an assertion fails.
 */
package com.belrerel.yanwenzi.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.FloatWindowActivity;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.floatwindow.FloatWindowManager;
import com.belrerel.yanwenzi.common.floatwindow.FloatWindowView;
import com.belrerel.yanwenzi.common.service.DownloadApkService;
import com.belrerel.yanwenzi.common.service.FloatWindowService;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubserver.StubServer;

/** The floating icon: FloatWindowService shows and removes it, a drag snaps it, a tap opens the panel or the ad. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

	private final MyApplication app = MyApplication.getInstance();

	@Before
	public void reset() {
		TestSupport.reset();
	}

	private void inBackground(boolean background) {
		// A one-process list for this app's pid. Its importance decides whether the app counts as
		// being in the background.
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = background ? RunningAppProcessInfo.IMPORTANCE_BACKGROUND : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	private void flag(int on) {
		// commit writes at once, so a check made straight afterwards already sees the new flag
		// value.
		app.getSharedPreferences("sp_flowwindow", Context.MODE_MULTI_PROCESS).edit().putInt("floatwindowflag", on).commit();
	}

	private List<View> windows() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
	}

	private static void touch(View view, int action, float rawX, float rawY) {
		// The raw position is the finger on the screen. setLocation moves only the in-view
		// position, to 10, 10, so successive events differ only in their raw coordinates.
		MotionEvent event = MotionEvent.obtain(0, 0, action, rawX, rawY, 0);
		event.setLocation(10, 10);
		view.dispatchTouchEvent(event);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Down, one move and up, so the view sees a press, a move to the new point, and a release
		// there.
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void withoutTheOverlayPermissionTheMainScreenTurnsTheIconOff() {
		TestSupport.server();
		flag(1);
		ShadowSettings.setCanDrawOverlays(false);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The default of 1 makes a missing key fail; only a stored 0 passes.
		assertEquals(0, app.getSharedPreferences("sp_flowwindow", Context.MODE_MULTI_PROCESS).getInt("floatwindowflag", 1));
	}

	@Test
	public void theIconShowsOnlyInTheBackgroundWithTheFlagOnAndSnapsToAnEdge() {
		TestSupport.server();
		// Flags 0 and start id 1, as for a first start.
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);
		try {
			inBackground(true);
			TestSupport.waitFor(() -> FloatWindowManager.isShowing() && windows().size() == 1, 5000);
			FloatWindowView icon = (FloatWindowView) windows().get(0);
			WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
			int screenWidth = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();

			// Released at raw x 50, left of where it started, the icon must snap to x 0.
			drag(icon, 200, 300, 50, 350);
			assertEquals(0, params.x);
			drag(icon, 50, 350, 250, 380);
			// Released at raw x 250, the icon must sit at the right edge: x at least the screen
			// width minus the icon width.
			assertTrue(params.x >= screenWidth - FloatWindowView.floatWidth);

			// a tap opens the panel at the icon's place
			touch(icon, MotionEvent.ACTION_DOWN, 250, 380);
			// Down and up at the same point with no move in between count as a tap, not a drag.
			touch(icon, MotionEvent.ACTION_UP, 250, 380);
			Intent panel = shadowOf(app).getNextStartedActivity();
			assertEquals(FloatWindowActivity.class.getName(), panel.getComponent().getClassName());
			// The panel's width extra carries the icon's x, so the panel opens where the icon
			// sits.
			assertEquals(params.x, panel.getIntExtra("width", -1));

			// with an ad fetched when the screen goes off, a tap downloads the advertised app instead
			StubServer.table("floatAds").removeIf(ad -> !"apk".equals(ad.get("type")));
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			// The recorded float_ad_show event shows the ad has been fetched and shown before the
			// icon is tapped.
			TestSupport.waitFor(() -> app.getSharedPreferences("mobclick_agent_events", Context.MODE_PRIVATE).getString("float_ad_show.last", null) != null, 5000);
			touch(icon, MotionEvent.ACTION_DOWN, 250, 380);
			touch(icon, MotionEvent.ACTION_UP, 250, 380);
			Intent download = shadowOf(app).getNextStartedService();
			assertEquals(DownloadApkService.class.getName(), download.getComponent().getClassName());
			assertEquals("com.miaowu.game", download.getStringExtra("PKG"));
			assertTrue(download.getStringExtra("URL").endsWith("/apk/miaowu_game.apk"));

			// Flag 0 must remove both the icon and its window, flag 1 must bring it back, and a
			// foreground app must hide it again.
			flag(0);
			TestSupport.waitFor(() -> !FloatWindowManager.isShowing() && windows().isEmpty(), 5000);
			flag(1);
			TestSupport.waitFor(FloatWindowManager::isShowing, 5000);
			inBackground(false);
			TestSupport.waitFor(() -> !FloatWindowManager.isShowing(), 5000);
		} finally {
			// Destroying the service keeps it from acting during tests that run after this one.
			service.destroy();
		}
	}
}
