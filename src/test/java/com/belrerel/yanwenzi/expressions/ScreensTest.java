/*
 * Tests the side screens one by one: SearchActivity through the search helper, SkinActivity
 * reached from the main menu, FaceshowActivity with a face from the stub server, and the
 * ExpressionClickActivity popup. List checks reuse the Expr helpers texts, tap and longTap. The
 * skin test keeps the main screen's ActivityController so it can pause and resume it after the
 * colour changes. The popup test installs a launchable package on the shadow package manager
 * first.
 */
package com.belrerel.yanwenzi.expressions;

import static com.belrerel.yanwenzi.expressions.Expr.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.ExpressionClickActivity;
import com.belrerel.yanwenzi.business.activity.funword.FaceshowActivity;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.activity.main.SearchActivity;
import com.belrerel.yanwenzi.business.activity.main.SkinActivity;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.ExpressionsApi;

/** Search, skin, the avatar viewer and the popup that follows a tapped expression. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * Types the keyword into the search box and presses the search button, which starts the
	 * search.
	 */
	private static void search(SearchActivity s, String keyword) {
		((EditText) s.findViewById(R.id.dt_search)).setText(keyword);
		s.findViewById(R.id.top_btn_search).performClick();
	}

	@Test
	public void aKeywordListsTheMatchingCategoryWhoseExpressionsCopyAndFavorite() {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// 喵 matches only 猫咪, so the category list has one row and its three expressions fill the
		// list.
		search(s, "喵");
		ListView expressions = (ListView) s.findViewById(R.id.favorite_expression_lv);
		waitFor(() -> texts(expressions).size() == 3);
		assertEquals(Arrays.asList("猫咪"), texts((ListView) s.findViewById(R.id.favorite_category_lv)));
		assertEquals("当前:猫咪", ((TextView) s.findViewById(R.id.favorite_categoryshow)).getText().toString());

		// As on the library tab, a tap copies and opens the popup; a long press favourites the
		// expression and stores it locally as an official one.
		tap(expressions, 1);
		assertEquals("(^・x・^)", clipboard());
		assertEquals(ExpressionClickActivity.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		longTap(expressions, 2);
		assertEquals("已添加到收藏", toast());
		assertTrue(ExpressionDatabase.getInstance().hasOfficialExpression("ฅ(^ω^)ฅ"));
	}

	@Test
	public void anEmptyKeywordIsRefusedAndAnUnknownOneShowsNoResult() {
		SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// A keyword of just a space counts as empty and is refused with a toast.
		search(s, " ");
		assertEquals("请输入搜索关键字", toast());
		// An unknown keyword shows the no-result view and hides the result container.
		search(s, "没有这个");
		waitFor(() -> s.findViewById(R.id.search_noresult).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, s.findViewById(R.id.search_container).getVisibility());
	}

	@Test
	public void aColourButtonStoresTheThemeAndTheMainScreenRecolours() {
		// The controller is kept so the main screen can be paused and resumed after the skin
		// change.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> texts(list(main.get())).size() > 0);
		main.get().findViewById(R.id.menu_skin).performClick();
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		// The skin screen is built from the intent that the menu button started.
		SkinActivity skin = Robolectric.buildActivity(SkinActivity.class, next).setup().get();
		// The blue button stores two ints in preferences, the theme colour under themecolor and a
		// second colour under tabfonthight, and paints the theme label at once.
		skin.findViewById(R.id.btn_color_blue).performClick();
		int blue = 0xFF7CCBF3;
		assertEquals(blue, PreferenceUtil.getInt(skin, "themecolor", 0));
		assertEquals(0xFF1F8CC4, PreferenceUtil.getInt(skin, "tabfonthight", 0));
		assertEquals(blue, ((TextView) skin.findViewById(R.id.tv_theme_color)).getCurrentTextColor());

		// After a pause and resume, the main screen's library background takes the stored colour.
		main.pause().resume();
		View background = library(main.get()).findViewById(R.id.main_bg);
		waitFor(() -> ((ColorDrawable) background.getBackground()).getColor() == blue);
	}

	@Test
	public void theAvatarViewerShowsTheFaceFromTheServerAcrossTheScreen() {
		// The face shown is the stub server's default face, passed in the userface extra.
		Intent intent = new Intent(MyApplication.getInstance(), FaceshowActivity.class).putExtra("userface", ExpressionsApi.DEFAULT_FACE);
		FaceshowActivity face = Robolectric.buildActivity(FaceshowActivity.class, intent).setup().get();
		ImageView image = (ImageView) face.findViewById(R.id.faceshow);
		// The bitmap arrives in the background; the wait ends once its width equals the activity's
		// screenWidth.
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == face.screenWidth);
		// Tapping the image closes the viewer.
		image.performClick();
		assertTrue(face.isFinishing());
	}

	@Test
	public void thePopupOpensWeChatSendsOtherToTheBackAndClosesOnATapAbove() {
		PackageManager pm = MyApplication.getInstance().getPackageManager();
		// A package with a MAIN/LAUNCHER activity is installed on the shadow package manager, so
		// the popup's first button has a launcher to start.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(pm).installPackage(wechat);
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.Launcher");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);

		ExpressionClickActivity popup = Robolectric.buildActivity(ExpressionClickActivity.class).setup().get();
		// In this setup the item_msg entry is hidden.
		assertEquals(View.GONE, popup.findViewById(R.id.item_msg).getVisibility());
		popup.findViewById(R.id.item_wx).performClick();
		assertEquals(launcher, shadowOf(popup).getNextStartedActivity().getComponent());

		// The other button sends the movetobackaction broadcast through the application instead of
		// starting an activity.
		popup.findViewById(R.id.item_other).performClick();
		assertTrue(shadowOf(MyApplication.getInstance()).getBroadcastIntents().stream().anyMatch(i -> "movetobackaction".equals(i.getAction())));

		// A fresh popup is built for the last check; tapping elick_top finishes it only after the
		// main looper has run 500 ms of queued work.
		ExpressionClickActivity again = Robolectric.buildActivity(ExpressionClickActivity.class).setup().get();
		again.findViewById(R.id.elick_top).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(again.isFinishing());
	}
}
