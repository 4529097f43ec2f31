/*
 * Opens FunworddetailsActivity on a freshly inserted funword and checks its header and actions
 * against the stub server. Text, author and like count are read from the header inside the comment
 * list, and a long press copies the text. Two like taps move zan from 5 to 6 and back, and two
 * comments raise the comment count to 1, then 2. Picking the first collection adds a collections
 * row, and tapping the author starts UserdetailsActivity for user 9001.
 */
package com.belrerel.yanwenzi.community;

import static com.belrerel.yanwenzi.community.Community.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.FunwordRepository;
import com.belrerel.yanwenzi.business.activity.funword.FunworddetailsActivity;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.model.FunwordModel;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** A funword's details: text, author and counts, like, collect, comments, the author's page. */
@RunWith(RobolectricTestRunner.class)
public class FunworddetailsTest {

	@Before
	public void reset() {
		TestSupport.reset();
	}

	@Test
	public void likeCollectAndCommentReachTheServerAndTheCounts() {
		String me = login("7201");
		Map<String, Object> row = StubServer.insert("funwords", StubServer.row("user_id", "9001", "title", "", "content",
				"详情页的段子 (・∀・)", "status", 3, "createTime", "2026-12-18 08:00:00", "publishTime", "2026-12-18 08:00:00",
				"zan", 5, "share", 0, "comment", 0, "pinned", false));
		String id = (String) row.get("id");
		FunwordModel funword = null;
		// Scans the first page of 100 dated funwords and keeps the last one whose id matches the
		// inserted row; if none matches, funword stays null.
		for (FunwordModel f : FunwordRepository.getInstance().getDatedFunwords(100, 1)) {
			funword = id.equals(f.getId()) ? f : funword;
		}
		Intent intent = new Intent(MyApplication.getInstance(), FunworddetailsActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("funword", funword);
		FunworddetailsActivity a = Robolectric.buildActivity(FunworddetailsActivity.class, intent).setup().get();

		ListView comments = (ListView) a.findViewById(R.id.lv_comment);
		// The header views live inside the comment ListView, so text looks them up under it. The
		// footer only reads 暂无评论 once the empty comment list has arrived, hence the wait.
		assertEquals("详情页的段子 (・∀・)", text(comments, R.id.fun_content));
		assertEquals("喵呜君", text(comments, R.id.tv_username));
		assertEquals("5", text(comments, R.id.fun_likecount));
		waitFor(() -> "暂无评论".equals(text(comments, R.id.foot_txt)));
		comments.findViewById(R.id.fun_content).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("详情页的段子 (・∀・)", clipboard.getText().toString());

		// The like button toggles: the first tap takes zan from 5 to 6 on the server and on
		// screen, and the second returns it to 5.
		comments.findViewById(R.id.layout_like).performClick();
		waitFor(() -> num("funwords", id, "zan") == 6);
		assertEquals("6", text(comments, R.id.fun_likecount));
		comments.findViewById(R.id.layout_like).performClick();
		waitFor(() -> num("funwords", id, "zan") == 5);

		((EditText) a.findViewById(R.id.ed_comment)).setText("笑死我了");
		a.findViewById(R.id.fun_details_sendcomment).performClick();
		waitFor(() -> rows(comments) == 1);
		assertEquals("笑死我了", text(row(comments, 0), R.id.comment_content));
		assertEquals(1, num("funwords", id, "comment"));
		assertEquals("1", text(comments, R.id.fun_commentcount));
		((EditText) a.findViewById(R.id.ed_comment)).setText("再笑一次");
		a.findViewById(R.id.fun_details_sendcomment).performClick();
		waitFor(() -> rows(comments) == 2);
		assertEquals("2", text(comments, R.id.fun_commentcount));

		comments.findViewById(R.id.fun_addtocollect).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ListView items = (ListView) dialog.findViewById(R.id.dialog_collect_item);
		// Clicks position 0 of the dialog's collection list. The wait then looks for a collections
		// row of this user whose target_id is the funword's id.
		items.performItemClick(null, 0, 0);
		waitFor(() -> StubServer.where("collections", "user_id", me).stream().anyMatch(c -> id.equals(c.get("target_id"))));

		comments.findViewById(R.id.layout_user).performClick();
		Intent user = next(a);
		assertEquals(UserdetailsActivity.class.getName(), user.getComponent().getClassName());
		assertEquals("9001", ((UserModel) user.getSerializableExtra("user")).getId());
	}
}
