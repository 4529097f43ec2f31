/*
 * Drives the funword list's activity banner into FunactActivity and checks it against the stub
 * server's rows. The first list item must carry funword 1002's content, and the header must show
 * the stored count of activity 4001. Sharing that item must then raise the count by one and log an
 * addHdJoin request carrying the logged-in user's id.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.funword.FunactActivity;
import com.belrerel.yanwenzi.business.fragment.FunListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The activity banner opens the activity's page, whose funwords come from the server; sharing joins. */
@RunWith(RobolectricTestRunner.class)
public class FunactTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	@Test
	public void theBannerOpensTheActivityAndAShareJoinsIt() {
		String me = login("7701");
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FunListFragment fragment = FunListFragment.newInstance();
		// commitNow attaches the fragment synchronously, so its view exists for the lookup on the
		// next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		View banner = fragment.getView().findViewById(R.id.fun_activity);
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		banner.performClick();

		FunactActivity a = Robolectric.buildActivity(FunactActivity.class, next(host)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.lv_fun);
		waitFor(() -> rows(list) >= 1);
		assertEquals(row("funwords", "1002").get("content"), text(row(list, 0), R.id.fun_content));
		assertEquals(String.valueOf(row("activities", "4001").get("count")), text(a.findViewById(android.R.id.content), R.id.activity_number));

		// The count is read before the click so that the wait below can require exactly one more.
		// The mark is taken here so that since(mark, ...) looks at requests from the share onward.
		int count = num("activities", "4001", "count");
		int mark = mark();
		row(list, 0).findViewById(R.id.layout_share).performClick();
		waitFor(() -> num("activities", "4001", "count") == count + 1 && since(mark, "/api/addHdJoin.do") != null);
		assertEquals(me, since(mark, "/api/addHdJoin.do").get("user_id"));
	}
}
