/*
 * Opens the ad browser activity with the extras it reads (URL_EXTRA, URL_TITLE and property) and
 * drives its WebView through ShadowWebView, calling the WebViewClient callbacks directly instead
 * of loading real pages. Under property 4, links stay inside the browser and its own back, refresh
 * and close controls act on the WebView. Under property 2, an outside link becomes an intent for
 * another app and the browser finishes. The third test writes log files into the statistics cache
 * directory, then waits for the report service and the periodic broadcast to send and delete them.
 */
package com.belrerel.yanwenzi.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.WelcomeActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.jalrarel.sdk.JDAdBrowser;
import com.jalrarel.sdk.ui.BrowserView;
import com.mivinex.plugin.statistics.StatisticsAgent;
import com.mivinex.plugin.statistics.common.StatConfig;
import com.mivinex.plugin.statistics.service.ReportService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.Collections;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** The ad SDK's browser and the statistics plug-in's sender, as the build keeps them. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {

	private final MyApplication app = MyApplication.getInstance();

	@Before
	public void reset() {
		TestSupport.reset();
	}

	private JDAdBrowser browser(String url, int property) {
		Intent intent = new Intent(app, JDAdBrowser.class).putExtra("URL_EXTRA", url).putExtra("URL_TITLE", "京东精选")
				.putExtra("property", property);
		return Robolectric.buildActivity(JDAdBrowser.class, intent).setup().get();
	}

	private static BrowserView view(JDAdBrowser browser) {
		// The BrowserView is expected as the first child of the activity's content frame.
		return (BrowserView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void theBrowserOpensTheUrlWithItsOwnBackRefreshAndCloseControls() {
		String base = TestSupport.server();
		JDAdBrowser browser = browser(base + "/card/index.html", 4);
		BrowserView view = view(browser);
		WebView web = view.getmWebView();
		ShadowWebView shadow = shadowOf(web);
		assertEquals(base + "/card/index.html", shadow.getLastLoadedUrl());
		assertEquals("京东精选", view.get_titleView().getText().toString());
		// Before any page has finished loading, refresh is hidden.
		assertEquals(View.INVISIBLE, view.get_updateBtn().getVisibility());

		// a link is followed inside the browser; when it has loaded, back and refresh are offered
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, base + "/card/more.html");
		assertEquals(base + "/card/more.html", shadow.getLastLoadedUrl());
		// Two history entries give the WebView one step back and none forward, which
		// onPageFinished must turn into a shown back button and a hidden forward one.
		shadow.pushEntryToHistory(base + "/card/index.html");
		shadow.pushEntryToHistory(base + "/card/more.html");
		shadow.getWebViewClient().onPageFinished(web, base + "/card/more.html");
		assertEquals(View.VISIBLE, view.get_previousBtn().getVisibility());
		assertEquals(View.INVISIBLE, view.get_nextBtn().getVisibility());
		view.get_updateBtn().performClick();
		// Each control is checked by counting the shadow's reload and goBack calls, which must be
		// exactly one each.
		assertEquals(1, shadow.getReloadInvocations());
		view.get_previousBtn().performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		view.getmCloseBt().performClick();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void underPropertyTwoAnOutsideLinkIsHandedToTheShoppingApp() {
		JDAdBrowser browser = browser("https://ccc-x.jd.com/page", 2);
		WebView web = view(browser).getmWebView();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://item.example.com/1.html");
		Intent jump = shadowOf(browser).getNextStartedActivity();
		// The started intent must use the app-link scheme and carry the tapped address inside its
		// data.
		assertEquals("openapp.jdmobile", jump.getData().getScheme());
		assertTrue(jump.getData().toString().contains("item.example.com"));
		assertTrue(browser.isFinishing());
	}

	private static File cachedLog(String name) throws Exception {
		File dir = new File(StatConfig.cacheDir);
		// mkdirs runs first because the cache directory may not exist yet, and FileWriter fails
		// without it.
		dir.mkdirs();
		File log = new File(dir, name);
		FileWriter out = new FileWriter(log);
		// A minimal log whose FID is the file name and whose DATA is empty, so the sent body can
		// be compared byte for byte.
		out.write("{\"FID\":\"" + name + "\",\"DATA\":[]}");
		out.close();
		return log;
	}

	@Test
	public void theReportServiceAndThePeriodicReceiverSendTheCachedLogs() throws Exception {
		TestSupport.server();
		File first = cachedLog("log1");
		// on a device the app's own task is on top while it runs
		ActivityManager.RunningTaskInfo own = new ActivityManager.RunningTaskInfo();
		own.topActivity = new ComponentName(app, WelcomeActivity.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(own));
		// Starts the service with flags 0 and start id 1.
		Robolectric.buildService(ReportService.class).create().startCommand(0, 1);
		// The file's deletion marks the log as sent; up to 10000 ms is allowed.
		TestSupport.waitFor(() -> !first.exists(), 10000);
		assertNotNull(StubServer.last("/mivinex/report.do"));
		// the body is the log gzipped, byte for byte
		GZIPInputStream sent = new GZIPInputStream(new ByteArrayInputStream(StubServer.last("/mivinex/report.do").raw));
		// The \A delimiter makes Scanner return the whole unzipped stream as one token.
		assertEquals("{\"FID\":\"log1\",\"DATA\":[]}", new Scanner(sent, "UTF-8").useDelimiter("\\A").next());

		File second = cachedLog("log2");
		// A broadcast with the action built by StatisticsAgent.getPeriodKey must by itself get the
		// second log sent and deleted.
		app.sendBroadcast(new Intent(StatisticsAgent.getPeriodKey(app)));
		TestSupport.waitFor(() -> !second.exists(), 10000);
	}
}
