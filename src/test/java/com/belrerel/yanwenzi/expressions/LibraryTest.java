/*
 * Exercises the library tab of the main screen through the Expr helpers: main waits for the first
 * list, pick opens a group and taps a child, and texts reads the rows as drawn. Tapping a row
 * copies it, starts the popup and raises a use count in UserStatsDao; the recent list then
 * reflects that use. VIP rows are gated on login and VIP status.
 */
package com.belrerel.yanwenzi.expressions;

import static com.belrerel.yanwenzi.expressions.Expr.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.ExpressionClickActivity;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.ExpressionModel;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library tab: the category tree, picking a category, using an expression, the recent list. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void theTreeOpensOnTheFirstCategoryAndAPickedCategoryListsItsExpressions() {
		MainActivity a = main();
		// The screen opens on 开心-笑脸 rather than on group 0, and the list begins with that
		// category's expressions.
		assertEquals("当前：开心-笑脸", header(a));
		assertEquals(Arrays.asList("(^_^)", "(＾▽＾)", "(*^ω^*)"), texts(list(a)).subList(0, 3));
		// Group 3, child 0 is 动物-猫咪; the list then holds exactly its three expressions.
		pick(a, 3, 0);
		waitFor(() -> texts(list(a)).contains("(=^･ω･^=)"));
		assertEquals("当前：动物-猫咪", header(a));
		assertEquals(Arrays.asList("(=^･ω･^=)", "(^・x・^)", "ฅ(^ω^)ฅ"), texts(list(a)));
	}

	@Test
	public void tappingAnExpressionCopiesItOpensThePopupAndPutsItInRecentUse() {
		MainActivity a = main();
		ListView list = list(a);
		// Tapping row 0 copies its text, starts the popup activity and adds one use to id 1101.
		tap(list, 0);
		assertEquals("(^_^)", clipboard());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ExpressionClickActivity.class.getName(), next.getComponent().getClassName());
		waitFor(() -> UserStatsDao.getInstance().getCountById(1101) == 1);

		// Group 0, child 0 is the recent list, which now holds the tapped expression.
		pick(a, 0, 0);
		waitFor(() -> texts(list(a)).contains("(^_^)"));
		assertEquals("当前：我的-最近使用", header(a));
	}

	@Test
	public void usingAFavoriteCountsItUnderItsServerIdAndMovesItToTheTopOfRecentUse() {
		ExpressionDatabase db = ExpressionDatabase.getInstance();
		// Every expression of category 21 is stored as a favourite, then given used times 1000,
		// 999, 998 in list order, so the last one has the oldest time.
		for (ExpressionModel m : db.getExpressionsByCategory(21)) {
			db.insertDiyExpression(m);
		}
		List<ExpressionModel> favorites = db.getExpressionsByDiyFlag(false);
		for (int i = 0; i < favorites.size(); i++) {
			favorites.get(i).setUsed_time(1000 - i);
			db.updateUsedTime(favorites.get(i));
		}
		ExpressionModel oldest = favorites.get(favorites.size() - 1);
		MainActivity a = main();
		pick(a, 0, 1);
		waitFor(() -> texts(list(a)).size() == 3);
		// The oldest favourite is the third row, hence position 2.
		tap(list(a), 2);
		assertEquals(oldest.getContent(), clipboard());
		// The use is counted under the id held in the favourite's collect id.
		waitFor(() -> UserStatsDao.getInstance().getCountById(Long.parseLong(oldest.getCollectid())) == 1);

		pick(a, 0, 0);
		// Using it puts it first in the recent list.
		waitFor(() -> texts(list(a)).size() == 3 && texts(list(a)).get(0).equals(oldest.getContent()));
	}

	@Test
	public void vipExpressionsAskAGuestToLogInAndANonVipUserIsRefused() {
		MainActivity a = main();
		// Group 1, child 0 holds VIP expressions.
		pick(a, 1, 0);
		waitFor(() -> texts(list(a)).contains("✧(≖ ◡ ≖✿)"));
		// A guest gets the login toast; after signing in with VIP status 0, the tap is refused
		// with another toast, no popup starts and nothing is copied.
		tap(list(a), 0);
		assertEquals("请先登录！", toast());
		login(0);
		tap(list(a), 0);
		assertEquals("此为会员特权表情！", toast());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNotEquals("✧(≖ ◡ ≖✿)", clipboard());
	}
}
