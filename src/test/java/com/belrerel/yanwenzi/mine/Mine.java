package com.belrerel.yanwenzi.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What the tests of the "my" screens share: a signed-in user, the server's rows, lists and dialogs. */
final class Mine {

	private Mine() {
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag), known to the server too. */
	static String login(String id) {
		TestSupport.server();
		StubServer.insert("users", StubServer.row("id", id, "nickname", "我" + id, "userface", "", "myword", "", "housebg", ""));
		UserModel user = new UserModel();
		user.setId(id);
		user.setNickname("我" + id);
		UserStatsDao.getInstance().saveUser(user);
		PreferenceUtil.putInt(MyApplication.getInstance(), "loginflag", 1);
		return id;
	}

	static String funword(String userId, int status, String content) {
		return (String) StubServer.insert("funwords", StubServer.row("user_id", userId, "title", "", "content", content, "status", status,
				"createTime", "2026-12-18 08:00:00", "publishTime", "2026-12-18 08:00:00", "zan", 0, "share", 0, "comment", 0,
				"pinned", false)).get("id");
	}

	/** A comment row as the community endpoints keep them; kind "funword" or "post". */
	static String comment(String kind, String contentId, String from, String to, String content) {
		return (String) StubServer.insert("comments", StubServer.row("kind", kind, "content_id", contentId, "from_id", from, "to_id", to,
				"content", content, "createTime", "2026-12-18 09:00:00")).get("id");
	}

	static Map<String, Object> row(String table, Object id) {
		return StubServer.find(table, "id", id);
	}

	static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list's adapter makes for data row i. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Taps item i of the latest menu dialog (dialog_collect). */
	static void pick(int item) {
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_collect_item)).performItemClick(null, item, 0);
	}

	/** The text of each item of the latest menu dialog. */
	static String menu() {
		ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_collect_item);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			sb.append(text(items.getAdapter().getView(i, null, items), R.id.item_txt)).append(' ');
		}
		return sb.toString().trim();
	}

	/** Types text into the latest comment dialog and sends it. */
	static void send(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.ed_comment)).setText(text);
		d.findViewById(R.id.btn_positive).performClick();
	}

	/** Confirms the latest AlertDialog (its positive button, or btn_positive of a dialog_tip view). */
	static void confirm() {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		View tip = d.findViewById(R.id.btn_positive);
		if (tip != null) {
			tip.performClick();
		} else {
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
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
