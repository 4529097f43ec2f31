package com.belrerel.yanwenzi.apps;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.WallpaperClassifyActivity;
import com.belrerel.yanwenzi.common.config.ApiConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DebugTmpTest {
	@Test
	public void debug() {
		TestSupport.server();
		ApiConfig.wallpaperUrl = StubServer.base() + "/api/wallpaper/config.do";
		WallpaperClassifyActivity a = Robolectric.buildActivity(WallpaperClassifyActivity.class).setup().get();
		ViewPager p = (ViewPager) a.findViewById(R.id.vp_classify_wallpaper);
		long end = System.currentTimeMillis() + 5000;
		TestSupport.waitFor(() -> System.currentTimeMillis() > end, 8000);
		ImageView iv = (ImageView) p.getChildAt(0);
		System.out.println("DBG children=" + p.getChildCount() + " w=" + iv.getWidth() + " h=" + iv.getHeight() + " d=" + iv.getDrawable() + " blur=" + ((ImageView) a.findViewById(R.id.iv_blur)).getDrawable());
		for (StubServer.Request r : StubServer.requests()) System.out.println("DBG req " + r.path);
	}
}
