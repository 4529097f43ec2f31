/*
 * Drives three screens reached from the floating entry points under Robolectric and checks what
 * each tap copies or starts next. Each test builds one activity through setup, acts on its views,
 * and asserts on the clipboard, the next started intent, the latest toast, or whether the activity
 * is finishing. Views filled off the main thread are awaited by polling a condition for up to 5000
 * ms before they are read.
 */
package com.belrerel.yanwenzi.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.FastActivity;
import com.belrerel.yanwenzi.business.activity.main.FloatWindowActivity;
import com.belrerel.yanwenzi.business.activity.main.FloatwindowguideActivity;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.fragment.FunListFragment;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.application.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The panels that the float icon, the guide and the notification open, and their copy taps. */
@RunWith(RobolectricTestRunner.class)
public class FloatPanelTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	@Test
	public void theFloatPanelListsTheLastUsedExpressionsFirstAndATapCopiesOne() {
		ExpressionDatabase db = ExpressionDatabase.getInstance();
		// Collects every expression of categories 12 and 21 so their stored use times can be
		// rewritten in a known order.
		List<ExpressionModel> used = new ArrayList<ExpressionModel>(db.getExpressionsByCategory(12));
		used.addAll(db.getExpressionsByCategory(21));
		for (int i = 0; i < used.size(); i++) {
			// Each row gets the current time plus its index, so later rows are newer. With three
			// rows, the last one gets now + 2 and should come first in the panel.
			used.get(i).setUsed_time(System.currentTimeMillis() + i);
			db.updateUserTime(used.get(i));
		}
		// The last row got the largest time, so its text is what the first cell must show.
		String newest = used.get(used.size() - 1).getContent();
		// The panel reads its placement from the width and height extras, here 300 and 100.
		Intent intent = new Intent(MyApplication.getInstance(), FloatWindowActivity.class).putExtra("width", 300).putExtra("height", 100);
		FloatWindowActivity panel = Robolectric.buildActivity(FloatWindowActivity.class, intent).setup().get();
		LinearLayout top = (LinearLayout) panel.findViewById(R.id.floatwindow_rows_top);
		// The rows fill in after setup, so nothing is read until the top row container holds one
		// child.
		TestSupport.waitFor(() -> top.getChildCount() == 1, 5000);

		TextView first = (TextView) top.findViewById(R.id.float_item_left);
		assertEquals(newest, first.getText().toString());
		LinearLayout bottom = (LinearLayout) panel.findViewById(R.id.floatwindow_rows_bottom);
		// The bottom rows must still offer the "more" item after the recent expressions.
		assertEquals(android.view.View.VISIBLE, bottom.findViewById(R.id.float_item_more).getVisibility());
		first.performClick();
		assertEquals(newest, TestSupport.clipboard());
		// Advances the main looper by 500 ms, so work the tap posted with a delay has run before
		// the finishing check.
		ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(panel.isFinishing());
	}

	@Test
	public void closingTheGuideOpensTheQuickPanel() {
		FloatwindowguideActivity guide = Robolectric.buildActivity(FloatwindowguideActivity.class).setup().get();
		guide.findViewById(R.id.image_close).performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(FastActivity.class.getName(), next.getComponent().getClassName());
		// The quick panel must be started as a new task, so that flag bit has to be set in the
		// intent.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(guide.isFinishing());
	}

	@Test
	public void theQuickPanelShowsTheLibraryAndFunwordsCopiesATapAndLeavesOnBack() {
		TestSupport.server();
		FastActivity fast = Robolectric.buildActivity(FastActivity.class).setup().get();
		ViewPager pager = (ViewPager) fast.findViewById(R.id.fast_pager);
		assertEquals("表情库", pager.getAdapter().getPageTitle(0));
		// Page 1 stays selected until its FunListFragment is attached, then page 0 is chosen
		// again, so both pages exist before the list is used.
		pager.setCurrentItem(1);
		TestSupport.waitFor(() -> fast.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FunListFragment), 5000);
		pager.setCurrentItem(0);

		ListView expressions = (ListView) fast.findViewById(R.id.expression_expression_list);
		TestSupport.waitFor(() -> expressions.getAdapter() != null && expressions.getAdapter().getCount() > 0, 5000);
		// The row view is made by the adapter and clicked at position 0 with id 0, as a tap on the
		// first row would be.
		expressions.performItemClick(expressions.getAdapter().getView(0, null, expressions), 0, 0);
		assertFalse(TestSupport.clipboard().isEmpty());
		// The toast must carry the fixed prefix followed by exactly the copied text.
		assertEquals("已复制到剪贴板:" + TestSupport.clipboard(), ShadowToast.getTextOfLatestToast());

		// Back is sent as a down and up pair, the way a key press arrives.
		fast.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		fast.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(fast.isFinishing());
	}
}
