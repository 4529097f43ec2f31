package com.belrerel.yanwenzi.expressions;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.adapter2.FragmentListPagerAdapter;
import com.belrerel.yanwenzi.business.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** What the expression tests share besides TestSupport: the library tab, its lists, a user. */
final class Expr extends TestSupport {

	private Expr() {
	}

	/** The main screen, once its library tab shows a list. */
	static MainActivity main() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(list(a)).size() > 0);
		return a;
	}

	static View library(MainActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		return ((FragmentListPagerAdapter) pager.getAdapter()).getFragmentAt(0).getView();
	}

	static ListView list(MainActivity a) {
		return (ListView) library(a).findViewById(R.id.expression_expression_list);
	}

	static ExpandableListView tree(MainActivity a) {
		return (ExpandableListView) library(a).findViewById(R.id.expression_category_list);
	}

	/** The texts of a list's rows, as its adapter draws them. */
	static List<String> texts(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			TextView text = (TextView) row.findViewById(R.id.expression_tv);
			out.add(String.valueOf((text != null ? text : (TextView) row.findViewById(R.id.favorite_group_title)).getText()));
		}
		return out;
	}

	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	static void longTap(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
	}

	/** Opens group and taps its child in the category tree. */
	static void pick(MainActivity a, int group, int child) {
		ExpandableListView tree = tree(a);
		tree.expandGroup(group);
		int flat = tree.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		tree.performItemClick(null, flat, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String header(MainActivity a) {
		return ((TextView) library(a).findViewById(R.id.main_categoryshow)).getText().toString();
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag). */
	static String login(int vipStatus) {
		String id = "u" + System.nanoTime();
		UserModel user = new UserModel();
		user.setId(id);
		user.setVipStatus(vipStatus);
		signIn(user);
		return id;
	}
}
