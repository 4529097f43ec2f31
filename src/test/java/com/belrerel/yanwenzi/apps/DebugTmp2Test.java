package com.belrerel.yanwenzi.apps;

import android.content.Intent;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.WallpaperSelectedActivity;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import stubserver.AccountApi;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DebugTmp2Test {
	@Test
	public void debug() {
		TestSupport.server();
		Apps.login("9999");
		AccountApi.vipAnswer = "{\"retcode\":1,\"vipType\":1,\"vipEndTime\":4102444800000}";
		ApiConfig.imageBaseUrl = StubServer.base() + "/wallpaper/";
		ApiConfig.imageWidth = 36; ApiConfig.imageHeight = 64;
		System.out.println("DBG perm=" + MyApplication.getInstance().checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE"));
		Intent intent = new Intent(MyApplication.getInstance(), WallpaperSelectedActivity.class).putExtra("theme_wallpapers", "[{\"id\":1,\"pic\":\"wp/1.png\",\"vip\":0}]");
		WallpaperSelectedActivity a = Robolectric.buildActivity(WallpaperSelectedActivity.class, intent).setup().get();
		a.findViewById(R.id.tv_save_to_phone).performClick();
		long end = System.currentTimeMillis() + 4000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end, 8000);
		System.out.println("DBG toasts=" + ShadowToast.shownToastCount() + " last=" + ShadowToast.getTextOfLatestToast());
	}
}
