package com.belrerel.yanwenzi.apps;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import org.robolectric.Shadows;

/** What the apps tests share: a signed-in user, list rows, the next screen started. */
final class Apps {

	private Apps() {
	}

	static void waitFor(java.util.function.BooleanSupplier cond) {
		TestSupport.waitFor(cond, 10000);
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag). */
	static void login(String id) {
		UserModel user = new UserModel();
		user.setId(id);
		user.setNickname("我" + id);
		UserStatsDao.getInstance().saveUser(user);
		PreferenceUtil.putInt(MyApplication.getInstance(), "loginflag", 1);
	}

	/** Clicks data row i of the list as a tap would. */
	static void tapRow(ListView list, int i) {
		View row = list.getAdapter().getView(i, null, list);
		list.performItemClick(row, i, list.getAdapter().getItemId(i));
	}

	static Intent nextStarted() {
		return Shadows.shadowOf(MyApplication.getInstance()).getNextStartedActivity();
	}
}
