/*
 * Tests the task list, a task's detail page, and the no-ad screen with its guide. setUp resets
 * shared test state and also clears NoAdActivity's static adId and adList, which would otherwise
 * carry over between tests. task() writes an AppSummaryObject's private fields by reflection.
 * detail() starts TaskDetailActivity with that object and waits for the action button. offer()
 * builds the JSON offer that the no-ad screen shows and later stores as its download info. The
 * no-ad flags live in the default shared preferences, which tests seed directly.
 */
package com.belrerel.yanwenzi.apps;

import static com.belrerel.yanwenzi.apps.Apps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.NoAdActivity;
import com.belrerel.yanwenzi.business.activity.main.NoAdGuideActivity;
import com.belrerel.yanwenzi.business.activity.main.TaskDetailActivity;
import com.belrerel.yanwenzi.business.activity.main.YouMiTaskActivity;
import com.belrerel.yanwenzi.business.dao.TaskDao;
import com.belrerel.yanwenzi.business.model.TaskAppInfo;
import com.belrerel.yanwenzi.business.view.RefreshLayout;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.AppConfig;
import com.belrerel.yanwenzi.common.service.AppInstalledService;

import java.io.File;
import java.lang.reflect.Field;

import net.garnotia.android.os.EarnPointsOrderList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import xm.w.ts.os.df.AppSummaryObject;

/** Offer-wall tasks on the SDK stand-in, and the no-ad screen with its guide. */
@RunWith(RobolectricTestRunner.class)
public class TasksAndNoAdTest {

	private SharedPreferences prefs;

	@Before
	public void setUp() {
		TestSupport.reset();
		prefs = PreferenceManager.getDefaultSharedPreferences(MyApplication.getInstance());
		// Static fields outlive a single test in the same process, so they are cleared here along
		// with TestSupport.
		NoAdActivity.adId = 0;
		NoAdActivity.adList = null;
	}

	private static AppSummaryObject task(int adId, String name, String pkg, int points, int status) throws Exception {
		AppSummaryObject o = new AppSummaryObject();
		// Each pair is a field name and a value. getDeclaredField with setAccessible writes the
		// private fields, and a wrong name throws, which fails the test.
		Object[][] values = { { "adId", adId }, { "appName", name }, { "packageName", pkg }, { "points", points },
				{ "adTaskStatus", status } };
		for (Object[] v : values) {
			Field f = AppSummaryObject.class.getDeclaredField((String) v[0]);
			f.setAccessible(true);
			f.set(o, v[1]);
		}
		return o;
	}

	private static TaskDetailActivity detail(AppSummaryObject summary) {
		Intent intent = new Intent(MyApplication.getInstance(), TaskDetailActivity.class).putExtra("ad", summary);
		TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
		// The page fills in after setup, and the visible button marks it as ready.
		waitFor(() -> a.findViewById(R.id.btn_detailpage_open_or_install).getVisibility() == View.VISIBLE);
		return a;
	}

	@Test
	public void theTaskListComesFromTheOfferWallAndStartsTheInstallWatcher() {
		YouMiTaskActivity a = Robolectric.buildActivity(YouMiTaskActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.task_list);
		// the spinner stops only once the offer wall's answer is on the screen
		waitFor(() -> !((RefreshLayout) a.findViewById(R.id.sr_ad_list)).isRefreshing()
				&& (list.getVisibility() == View.VISIBLE || list.getAdapter().getCount() == 0));
		// Here the offer wall's answer holds zero tasks.
		assertEquals(0, list.getAdapter().getCount());
		// Opening the list also starts AppInstalledService.
		Intent service = shadowOf(MyApplication.getInstance()).getNextStartedService();
		assertEquals(AppInstalledService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aTaskDetailShowsItsStepsAndAFailedDownloadIsShown() throws Exception {
		// Status 2 with 30 points gives a download-and-install button. There are three step rows,
		// and the second shows the task's points as "+30".
		TaskDetailActivity a = detail(task(7, "试玩应用", "com.example.task", 30, 2));
		assertEquals("试玩应用", ((TextView) a.findViewById(R.id.tv_detailpage_appname)).getText().toString());
		Button action = (Button) a.findViewById(R.id.btn_detailpage_open_or_install);
		assertEquals("下载安装", action.getText().toString());
		ListView steps = (ListView) a.findViewById(R.id.detailpage_listview);
		assertEquals(3, steps.getAdapter().getCount());
		View first = steps.getAdapter().getView(0, null, steps);
		assertEquals("下载并安装应用", ((TextView) first.findViewById(R.id.tv_step_content)).getText().toString());
		assertEquals("+30", ((TextView) steps.getAdapter().getView(1, null, steps).findViewById(R.id.tv_step_points)).getText().toString());

		// Clicking shows the failed download on the button's own text.
		action.performClick();
		assertEquals("下载失败,请稍候重试!", action.getText().toString());
	}

	@Test
	public void earnedPointsCompleteTheInstalledTaskAndGrantNoAds() throws Exception {
		String pkg = "com.example.task.done";
		TaskAppInfo info = new TaskAppInfo();
		info.appPackageName = pkg;
		// The task is saved as not yet uploaded ("0"), and NO_AD_SUCCESS is false, so both changes
		// checked below come after this point.
		info.isUpload = "0";
		TaskDao.getInstance().saveTask(info);
		prefs.edit().putBoolean("NO_AD_SUCCESS", false).commit();

		TaskDetailActivity a = detail(task(8, "已装应用", pkg, 10, 1));
		// The install broadcast names the task's package before any points arrive.
		MyApplication.getInstance().sendBroadcast(new Intent("app_installed_mw").putExtra("packageName", pkg));
		TestSupport.waitFor(() -> true, 100);
		// After this call with an empty order list, the checks expect no-ads granted, the task
		// marked uploaded, the page finishing and a cancelTimer_mw broadcast.
		a.a(a, new EarnPointsOrderList());

		assertTrue(NoAdActivity.isNoAdSuccess(a));
		assertTrue(TaskDao.getInstance().isUploaded(pkg));
		assertTrue(a.isFinishing());
		assertTrue(shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
				.anyMatch(i -> "cancelTimer_mw".equals(i.getAction())));
	}

	@Test
	public void earnedPointsCompleteATaskWhoseInstallTheScreenDidNotSee() throws Exception {
		TaskAppInfo info = new TaskAppInfo();
		info.appPackageName = "com.example.task.before";
		info.isUpload = "0";
		TaskDao.getInstance().saveTask(info);
		// No install broadcast is sent here. The saved task must still be marked uploaded and the
		// timer cancel broadcast must still go out.
		TaskDetailActivity a = detail(task(9, "先装应用", info.appPackageName, 10, 1));
		a.a(a, new EarnPointsOrderList());
		assertTrue(TaskDao.getInstance().isUploaded(info.appPackageName));
		assertTrue(shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream()
				.anyMatch(i -> "cancelTimer_mw".equals(i.getAction())));
	}

	private static JSONObject offer(int adId) throws Exception {
		return new JSONObject().put("index", 0).put("appId", "11").put("appName", "推荐应用")
				.put("pkgName", "com.example.game.jump").put("apkUrl", StubServer.base() + "/apps/apk/com.example.game.jump.apk")
				.put("iconUrl", StubServer.base() + "/apps/icon/game1.png").put("count", "120").put("size", 3145728L)
				.put("slogan", "好用").put("guide2", "试用3分钟").put("adId", adId);
	}

	@Test
	public void theNoAdScreenShowsTheOfferedAppAndDownloadsIt() throws Exception {
		// Clearing the finish and download-info keys and deleting any earlier apk makes the file
		// check below prove a fresh download.
		prefs.edit().remove("POINT_APP_FINISH").remove("POINT_AD_DOWNLOAD_INFO").commit();
		new File(AppConfig.downloadDir, "推荐应用.apk").delete();
		// adList is static, so it is set before the activity is built and is read during setup.
		NoAdActivity.adList = new JSONArray().put(offer(1));
		NoAdActivity a = Robolectric.buildActivity(NoAdActivity.class).setup().get();
		assertEquals("推荐应用", ((TextView) a.findViewById(R.id.no_ad_active_name)).getText().toString());
		// The count "120" is shown with a downloads suffix.
		assertEquals("120人下载", ((TextView) a.findViewById(R.id.no_ad_active_downloadcount)).getText().toString());
		TextView state = (TextView) a.findViewById(R.id.tv_no_ad_active_state);
		assertEquals("马上安装", state.getText().toString());
		// With no finished trial stored, the no-ad action is disabled. The next test enables it by
		// seeding POINT_APP_FINISH.
		assertFalse(a.findViewById(R.id.tv_no_ad_action).isEnabled());

		state.performClick();
		// The tap stores the offer as download info, equal to offer(1) as a string.
		assertEquals(offer(1).toString(), NoAdActivity.getDownloadInfo(a));
		waitFor(() -> new File(AppConfig.downloadDir, "推荐应用.apk").exists());
		// The change-offer control is hidden once the download starts.
		assertEquals(View.GONE, a.findViewById(R.id.no_ad_active_change).getVisibility());
	}

	@Test
	public void noAdsAreGrantedOnlyFiveMinutesAfterTheDownloadOfAFinishedTrial() throws Exception {
		// A finished trial with stored info and a download time one minute ago enables the action,
		// but tapping it does not grant no-ads yet.
		prefs.edit().putBoolean("NO_AD_SUCCESS", false).putBoolean("POINT_APP_FINISH", true)
				.putString("POINT_AD_DOWNLOAD_INFO", offer(1).toString())
				.putLong("POINT_AD_DOWNLOAD_TIME", System.currentTimeMillis() - 60 * 1000).commit();
		NoAdActivity a = Robolectric.buildActivity(NoAdActivity.class).setup().get();
		View action = a.findViewById(R.id.tv_no_ad_action);
		assertTrue(action.isEnabled());
		// The offer's guide2 text appears prefixed with its step number, "2.".
		assertEquals("2.试用3分钟", ((TextView) a.findViewById(R.id.tv_guide_2)).getText().toString());
		action.performClick();
		assertFalse(NoAdActivity.isNoAdSuccess(a));

		// Moving the download time to five minutes ago makes the same tap grant no-ads, show a
		// toast and open NoAdGuideActivity.
		prefs.edit().putLong("POINT_AD_DOWNLOAD_TIME", System.currentTimeMillis() - 5 * 60 * 1000).commit();
		action.performClick();
		assertTrue(NoAdActivity.isNoAdSuccess(a));
		assertEquals("有米激活成功", ShadowToast.getTextOfLatestToast());
		assertEquals(NoAdGuideActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theGuideShowsWithoutAConfirmButton() {
		NoAdGuideActivity a = Robolectric.buildActivity(NoAdGuideActivity.class).setup().get();
		// The guide shows its image and hides the confirm control.
		assertNotNull(((android.widget.ImageView) a.findViewById(R.id.box_img)).getDrawable());
		assertEquals(View.GONE, a.findViewById(R.id.tv_sure).getVisibility());
	}
}
