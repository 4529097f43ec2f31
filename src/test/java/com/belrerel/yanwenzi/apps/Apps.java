package com.belrerel.yanwenzi.apps;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.common.application.MyApplication;

import org.robolectric.Shadows;

/** What the apps tests share besides TestSupport: a signed-in user, list rows, the next screen started. */
final class Apps extends TestSupport {

	private Apps() {
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag). */
	static void login(String id) {
		signIn(id, "我" + id);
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
