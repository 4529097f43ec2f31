/*
 * Checks the code that acts without a screen: the boot broadcast that posts the quick panel
 * notice, ShowAdService's timed check of which app is on top, and CheckDateService's daily reset
 * of the ad count. Results are read from PreferenceUtil and from the shadow notification manager
 * after the main looper is idled, which runs any work posted to it.
 */
package com.belrerel.yanwenzi.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.FastActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.service.CheckDateService;
import com.belrerel.yanwenzi.common.service.ShowAdService;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The boot notice, and the services that run on a timer or once a day. */
@RunWith(RobolectricTestRunner.class)
public class BootAndTimersTest {

	private final MyApplication app = MyApplication.getInstance();

	@Before
	public void reset() {
		TestSupport.reset();
	}

	/**
	 * Idles the main looper so the receiver's work runs. The notice is then looked up under id
	 * 9384, and null means nothing was posted.
	 */
	private Notification bootNotice() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9384);
	}

	@Test
	public void bootPostsTheOngoingQuickPanelNoticeWhenAutoStartIsOn() {
		// With autostartflag left unset, the notice is posted as ongoing and opens FastActivity.
		Notification notice = bootNotice();
		assertEquals("喵呜颜文字表情", notice.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((notice.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(FastActivity.class.getName(), shadowOf(notice.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void bootPostsNothingWhenAutoStartIsOff() {
		// Setting autostartflag to 1 turns the boot notice off.
		PreferenceUtil.putInt(app, "autostartflag", 1);
		assertNull(bootNotice());
	}

	@Test
	public void theAdCheckMarksTheFlagOnceAnotherAppIsOnTop() throws Exception {
		// showadflag starts at 1 so the check has something to clear.
		PreferenceUtil.putInt(app, "showadflag", 1);
		ShowAdService service = Robolectric.buildService(ShowAdService.class).create().startCommand(0, 1).get();
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
		// The shadow's task list makes another package's activity the top one.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		// the timer's first check comes after 15 minutes: run that check now
		Field check = ShowAdService.class.getDeclaredField("checkTask");
		// checkTask is private, so it is read by reflection and run on the test thread.
		check.setAccessible(true);
		((TimerTask) check.get(service)).run();
		ShadowLooper.idleMainLooper();
		assertEquals(0, PreferenceUtil.getInt(app, "showadflag", 1));
		// The check also counts one servicead event in a private preferences file.
		assertEquals(1, app.getSharedPreferences("mobclick_agent_events", Context.MODE_PRIVATE).getInt("servicead", 0));
	}

	@Test
	public void aNewDayResetsTheDailyAdCount() {
		// The stored day is set to 2 when today is the 1st and to 1 otherwise, so it differs from
		// today in every case and the service sees a new day.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		PreferenceUtil.putInt(app, "currentdate", today == 1 ? 2 : 1);
		PreferenceUtil.putInt(app, "currentadshowtimes", 0);
		Robolectric.buildService(CheckDateService.class).create().startCommand(0, 1);
		// On a new day the service sets the count to 3 and stores today's day of the month.
		assertEquals(3, PreferenceUtil.getInt(app, "currentadshowtimes", 0));
		assertEquals(today, PreferenceUtil.getInt(app, "currentdate", 0));
	}
}
