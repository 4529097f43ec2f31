package com.belrerel.yanwenzi.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;

import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** What the tests of the "my" screens share besides TestSupport: a signed-in user, the server's rows, dialogs. */
final class Mine extends TestSupport {

	private Mine() {
	}

	/** Signs a user in as the app keeps one (tb_user row and loginflag), known to the server too. */
	static String login(String id) {
		return signInOnServer(id, "我" + id);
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

	/** Whether the screen's loading view (R.id.loadingView) shows its no-data child: an empty reply has been handled. */
	static boolean noData(Activity a) {
		ViewGroup loading = (ViewGroup) a.findViewById(R.id.loadingView);
		return loading.getVisibility() == View.VISIBLE && loading.getChildAt(1).getVisibility() == View.VISIBLE;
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
}
