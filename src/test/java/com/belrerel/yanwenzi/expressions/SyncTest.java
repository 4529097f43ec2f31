/*
 * Checks the background sync against the stub server. run() takes the service start the app queued
 * and runs that service as the system would. children() reads a tree group's child labels, so a
 * test can see a category change reach the screen. Tests edit stub tables or local counts before
 * the sync, then wait for the result in the tree, the update counts or the server rows.
 */
package com.belrerel.yanwenzi.expressions;

import static com.belrerel.yanwenzi.expressions.Expr.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.service.ExpressionUpdateService;
import com.belrerel.yanwenzi.common.service.OrderChangeService;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The periodic sync: categories, expressions, orders and use counts against the server. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Runs the service the app started last with that class, as the system would. */
	private static <T extends Service> T run(Class<T> type) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			for (Intent i; (i = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null;) {
				if (i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return Robolectric.buildService(type, found[0]).create().startCommand(0, 1).get();
	}

	/**
	 * Labels of a tree group's children joined by spaces, using each child's toString; an empty
	 * group gives an empty string.
	 */
	private static String children(MainActivity a, int group) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tree(a).getExpandableListAdapter().getChildrenCount(group); i++) {
			sb.append(tree(a).getExpandableListAdapter().getChild(group, i)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void newCategoriesAndExpressionsComeFromTheServerWithANewBadge() {
		MainActivity a = main();
		// Waits for group 2's starting categories so the later checks see the service's change,
		// not the first load.
		waitFor(() -> children(a, 2).equals("笑脸 大笑 眨眼"));
		// The update service records two new expressions for category 13 as its update count and
		// stops itself when done.
		ExpressionUpdateService service = run(ExpressionUpdateService.class);
		waitFor(() -> UserStatsDao.getInstance().getUpdateCountByCategory(13) == 2);
		assertTrue(shadowOf(service).isStoppedBySelf());

		// Opening group 2, child 2 (眨眼) shows both new expressions and clears the update count to
		// 0.
		pick(a, 2, 2);
		waitFor(() -> texts(list(a)).contains("(^_~)") && texts(list(a)).contains("(・ω<)"));
		waitFor(() -> UserStatsDao.getInstance().getUpdateCountByCategory(13) == 0);
	}

	@Test
	public void orderChangesFromTheServerReorderTheTree() {
		MainActivity a = main();
		waitFor(() -> children(a, 2).equals("笑脸 大笑 眨眼"));
		// Category 32 is edited straight in the stub table; ordering -1 puts it ahead of its
		// sibling, so after the order sync group 4 reads 晚安 before 问候.
		Map<String, Object> goodNight = StubServer.find("expr_categories", "id", 32);
		goodNight.put("ordering", -1);
		OrderChangeService service = run(OrderChangeService.class);
		waitFor(() -> children(a, 4).equals("晚安 问候"));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void useCountsGoUpOnceAndTheSyncWaitsTwelveHours() {
		// Two local uses of 3201 are recorded before the main screen starts; the server's existing
		// count, 0 with no row, is the baseline.
		UserStatsDao.getInstance().increaseCount(3201);
		UserStatsDao.getInstance().increaseCount(3201);
		Map<String, Object> before = StubServer.find("expr_counts", "expression_id", 3201);
		long had = before == null ? 0 : (Long) before.get("count");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = main.get();
		// Starting the main screen uploads the counts and empties the local table; the server
		// count must rise by exactly two, one per use.
		waitFor(() -> UserStatsDao.getInstance().getAllCounts().isEmpty() && children(a, 2).equals("笑脸 大笑 眨眼"));
		assertEquals(had + 2, (long) (Long) StubServer.find("expr_counts", "expression_id", 3201).get("count"));

		// within twelve hours a return to the screen syncs nothing
		while (shadowOf(MyApplication.getInstance()).getNextStartedService() != null) {
		}
		// The started-service queue was drained first, so only starts caused by this resume are
		// seen, and none may be the order service.
		main.pause().resume();
		for (Intent i; (i = shadowOf(MyApplication.getInstance()).getNextStartedService()) != null;) {
			assertNotEquals(OrderChangeService.class.getName(), i.getComponent().getClassName());
		}
	}
}
