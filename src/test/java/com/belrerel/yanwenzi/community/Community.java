package com.belrerel.yanwenzi.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrerel.yanwenzi.TestSupport;

/** What the community tests share besides TestSupport: a signed-in reader, counts in the server's rows, all text shown. */
final class Community extends TestSupport {

	private Community() {
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag), known to the server too. */
	static String login(String id) {
		return signInOnServer(id, "读者" + id);
	}

	static int num(String table, Object id, String key) {
		return Integer.parseInt(String.valueOf(row(table, id).get(key)));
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
}
