/*
 * Checks the download services and what follows an install, using files served by the stub server
 * at base. DownloadApkService and DownloadService fetch an apk, post notices and start the
 * installer with an ACTION_VIEW intent. installer waits for that intent, and notice reads a posted
 * notification by id. listen registers a receiver that appends the app's broadcasts to broadcasts,
 * so tests can check their count, order and extras. The last tests cover the image downloader's
 * disk cache and how AppInstalledService completes task apps when their install is announced.
 */
package com.belrerel.yanwenzi.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.NoAdActivity;
import com.belrerel.yanwenzi.business.dao.TaskDao;
import com.belrerel.yanwenzi.business.download.AppInstallReceiver;
import com.belrerel.yanwenzi.business.download.ImageDownloader;
import com.belrerel.yanwenzi.business.helper.SignInManager;
import com.belrerel.yanwenzi.business.model.AppModel;
import com.belrerel.yanwenzi.business.model.TaskAppInfo;
import com.belrerel.yanwenzi.business.user.DownloadDao;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.service.AppInstalledService;
import com.belrerel.yanwenzi.common.service.DownloadApkService;
import com.belrerel.yanwenzi.common.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import stubserver.ServicesApi;
import stubserver.StubServer;

/** Downloads from the server with their notices and the installer, and what follows an install. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private final MyApplication app = MyApplication.getInstance();
	/**
	 * A fresh list for each test, since JUnit builds a new instance for every test method.
	 */
	private final List<Intent> broadcasts = new ArrayList<Intent>();
	/**
	 * The stub server's base URL, as returned by TestSupport.reset.
	 */
	private String base;

	@Before
	public void setUp() {
		base = TestSupport.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Each call registers another receiver that is never unregistered here, so every later intent
	 * with a listed action is appended until the test ends.
	 */
	private void listen(String... actions) {
		IntentFilter filter = new IntentFilter();
		for (String action : actions) {
			filter.addAction(action);
		}
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	private Intent installer() {
		// The download runs off the main thread, so the installer start is awaited for up to 10
		// seconds before it is taken from the queue.
		TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		return install;
	}

	/**
	 * The apk service posts its notice under the value of R.layout.layout_notification as the id,
	 * so that value is used for the lookup.
	 */
	private Notification notice(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void anAdDownloadGoesToTheInstallerAndItsInstallClearsTheNotice() {
		Intent start = new Intent(app, DownloadApkService.class).putExtra("PKG", "com.miaowu.game").putExtra("NAME", "喵呜小游戏")
				.putExtra("URL", base + ServicesApi.apk("miaowu_game")).putExtra("ICON", "");
		Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
		// The installer's data path is the saved apk, named after the NAME extra with .apk added.
		File apk = new File(installer().getData().getPath());
		assertTrue(apk.getName().equals("喵呜小游戏.apk") && apk.length() > 0);
		// After success, the notice shows the success text and is no longer ongoing.
		Notification done = notice(R.layout.layout_notification);
		assertEquals(app.getString(R.string.download_success), done.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(0, done.flags & Notification.FLAG_ONGOING_EVENT);

		listen("app_installed_mw");
		// innerAd's package name and id let the install be reported as a type 4 event for ad 42.
		SignInManager.getInstance().innerAd.setPkgName("com.miaowu.game");
		SignInManager.getInstance().innerAd.setId(42L);
		// the system hands the install to the receiver that the manifest declares for it
		Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.miaowu.game"));
		assertEquals(AppInstallReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(added, 0).get(0).activityInfo.name);
		// The receiver is called directly. It broadcasts app_installed_mw with the package name,
		// removes the download notice and reports the ad event to the server.
		new AppInstallReceiver().onReceive(app, added);
		TestSupport.waitFor(() -> !StubServer.where("adEvents", "type", 4).isEmpty(), 5000);
		assertEquals("com.miaowu.game", broadcasts.get(0).getStringExtra("packageName"));
		assertNull(notice(R.layout.layout_notification));
		Map<String, Object> event = StubServer.where("adEvents", "type", 4).get(0);
		assertEquals("com.miaowu.game", event.get("pkg_name"));
		assertEquals("42", String.valueOf(event.get("ad_id")));
	}

	@Test
	public void aFailedAdDownloadShowsTheFailureAndCanBeDismissed() {
		// No apk is served under this path, so the download fails. The notice then shows the fail
		// text, is not ongoing, and no installer is started.
		Intent start = new Intent(app, DownloadApkService.class).putExtra("PKG", "com.none").putExtra("NAME", "无此应用")
				.putExtra("URL", base + "/apk/none.apk");
		Robolectric.buildService(DownloadApkService.class, start).create().startCommand(0, 1);
		TestSupport.waitFor(() -> app.getString(R.string.download_fail)
				.equals(notice(R.layout.layout_notification).extras.getString(Notification.EXTRA_TEXT)), 5000);
		assertEquals(0, notice(R.layout.layout_notification).flags & Notification.FLAG_ONGOING_EVENT);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aGameDownloadIsAnnouncedInstalledAndSeenByTheGameList() {
		// DownloadService announces progress and completion with these two actions, and the last
		// broadcast carries the appid.
		listen("downloadingaction", "downloadedaction");
		Intent start = new Intent(app, DownloadService.class).putExtra("type", 0).putExtra("downurl", base + ServicesApi.apk("game7"))
				.putExtra("appid", "7").putExtra("name", "小游戏").putExtra("packagename", "com.game.seven");
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		File apk = new File(installer().getData().getPath());
		TestSupport.waitFor(() -> broadcasts.stream().anyMatch(b -> b.getAction().equals("downloadedaction")), 5000);
		assertEquals("7", broadcasts.get(broadcasts.size() - 1).getStringExtra("appid"));
		// After completion, the download record for appid 7 has no appid, and nothing is left
		// under notice id 2007.
		assertNull(DownloadDao.getInstance().queryDownload("7").getAppid());
		assertNull(notice(2007));

		AppModel game = new AppModel();
		game.setPackagename("com.game.seven");
		game.setSize(apk.length());
		// attachAppStatus reports flag 1 for a model whose package name and size are those of the
		// downloaded file.
		assertEquals(1, app.attachAppStatus(Collections.singletonList(game)).get(0).getDownloadflag());
	}

	@Test
	public void aGameDownloadWithoutAPackageNameIsRefused() {
		// Without the packagename extra, the service shows the failure toast when it is started.
		Intent start = new Intent(app, DownloadService.class).putExtra("type", 0).putExtra("downurl", base + ServicesApi.apk("game7"))
				.putExtra("appid", "7").putExtra("name", "小游戏");
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
		assertEquals("下载失败，请重试~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anImageIsFetchedForTheTaskScreensAndKeptInTheDiskCache() {
		// Gives external storage StatFs stats of 100000 in each count, so free-space queries there
		// return non-zero.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		List<Bitmap> loaded = new ArrayList<Bitmap>();
		ImageDownloader.download(app, (url, bitmap) -> loaded.add(bitmap), new String[] { base + "/img/community/channel1.png" });
		TestSupport.waitFor(() -> loaded.size() == 1, 5000);
		assertNotNull(loaded.get(0));
		// The cache file is named after the URL's last segment plus .cach and is stored under
		// ImgCach and the package name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "ImgCach/" + app.getPackageName() + "/channel1.png.cach").length() > 0);
	}

	@Test
	public void anInstalledTaskAppThatWasReportedCompletesTheTaskAtOnce() {
		// Two saved tasks: com.task.done is already reported (isUpload "1") and com.task.other is
		// not ("0").
		TaskAppInfo task = new TaskAppInfo();
		task.appPackageName = "com.task.done";
		task.isUpload = "1";
		TaskDao.getInstance().saveTask(task);
		TaskAppInfo other = new TaskAppInfo();
		other.appPackageName = "com.task.other";
		other.isUpload = "0";
		TaskDao.getInstance().saveTask(other);
		// Only create is run. The service then reacts to the broadcasts sent below.
		Robolectric.buildService(AppInstalledService.class).create();
		listen("service_upload_mw");
		// The task list is broadcast before the install so the install can be matched against it.
		app.sendBroadcast(new Intent("you_mi_task_app_mw").putParcelableArrayListExtra("taskApp", new ArrayList<TaskAppInfo>(java.util.Arrays.asList(other, task))));
		app.sendBroadcast(new Intent("app_installed_mw").putExtra("packageName", "com.task.done"));
		// The reported task app completes at once: one service_upload_mw broadcast arrives,
		// NoAdActivity reports success, and the other task stays unreported.
		TestSupport.waitFor(() -> !broadcasts.isEmpty(), 5000);
		assertTrue(NoAdActivity.isNoAdSuccess(app));
		assertFalse(TaskDao.getInstance().isUploaded("com.task.other"));

		// a task app not reported yet waits (five minutes) before it completes
		TaskAppInfo fresh = new TaskAppInfo();
		fresh.appPackageName = "com.task.fresh";
		app.sendBroadcast(new Intent("you_mi_task_app_mw").putParcelableArrayListExtra("taskApp", new ArrayList<TaskAppInfo>(Collections.singletonList(fresh))));
		app.sendBroadcast(new Intent("app_installed_mw").putExtra("packageName", "com.task.fresh"));
		TestSupport.waitFor(() -> TaskDao.getInstance().hasPackage("com.task.fresh"), 5000);
		// com.task.fresh is saved but not yet uploaded, and no second broadcast has arrived.
		assertFalse(TaskDao.getInstance().isUploaded("com.task.fresh"));
		assertEquals(1, broadcasts.size());
		// the task table outlives this test: leave no pending task behind for other screens
		TaskDao.getInstance().updateUploadState("com.task.other", "1");
		TaskDao.getInstance().updateUploadState("com.task.fresh", "1");
	}
}
