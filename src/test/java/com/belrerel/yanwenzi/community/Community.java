package com.belrerel.yanwenzi.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** What the community tests share: a signed-in user, the server's rows, and looking at lists. */
final class Community {

	private Community() {
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag), known to the server too. */
	static String login(String id) {
		TestSupport.server();
		if (StubServer.find("users", "id", id) == null) {
			StubServer.insert("users", StubServer.row("id", id, "nickname", "读者" + id, "userface", "", "myword", "", "housebg", ""));
		}
		UserModel user = new UserModel();
		user.setId(id);
		user.setNickname("读者" + id);
		UserStatsDao.getInstance().saveUser(user);
		PreferenceUtil.putInt(MyApplication.getInstance(), "loginflag", 1);
		return id;
	}

	static Map<String, Object> row(String table, Object id) {
		return StubServer.find(table, "id", id);
	}

	static int num(String table, Object id, String key) {
		return Integer.parseInt(String.valueOf(row(table, id).get(key)));
	}

	/** Rows of a list without its headers and footers. */
	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list's adapter makes for data row i (headers skipped). */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** All text shown under a view, joined. */
	static String allText(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(allText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	static int mark() {
		return StubServer.requests().size();
	}

	/** The newest request to path made after mark, or null. */
	static StubServer.Request since(int mark, String path) {
		synchronized (StubServer.requests()) {
			for (int i = StubServer.requests().size() - 1; i >= mark; i--) {
				if (StubServer.requests().get(i).path.equals(path)) {
					return StubServer.requests().get(i);
				}
			}
		}
		return null;
	}

	static void waitFor(java.util.function.BooleanSupplier cond) {
		TestSupport.waitFor(cond, 10000);
	}
}
