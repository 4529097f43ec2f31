/*
 * Covers favourites and DIY expressions against the stub server's tables. Each test signs a user
 * in with login, opens the main screen with main, picks a tree category with pick, and acts on the
 * list through tap and longTap. Local state is read back from ExpressionDatabase. Server state is
 * read from the stub tables expr_collections and expr_diy, or from the last request to an
 * endpoint. Server writes happen in the background, so the server-side checks poll with waitFor
 * instead of asserting at once.
 */
package com.belrerel.yanwenzi.expressions;

import static com.belrerel.yanwenzi.expressions.Expr.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.RemoteApi;
import com.belrerel.yanwenzi.business.activity.main.LoginActivity;
import com.belrerel.yanwenzi.business.activity.main.MainActivity;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.model.ExpressionModel;
import com.belrerel.yanwenzi.common.util.Md5Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Favorites and DIY expressions: long-press, the DIY dialog and menu, the server, the login sync. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/**
	 * True when the stub expr_collections table holds a row for this user and expression id; it
	 * scans all of the user's rows, so no row gives false and duplicate rows still give true.
	 */
	private static boolean collected(String user, String expressionId) {
		for (java.util.Map<String, Object> row : StubServer.where("expr_collections", "user_id", user)) {
			if (expressionId.equals(row.get("expression_id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Contents of local expressions with the given DIY flag, in database order; false gives the
	 * favourites, true the DIY ones.
	 */
	private static List<String> local(boolean diy) {
		List<String> out = new ArrayList<String>();
		for (ExpressionModel m : ExpressionDatabase.getInstance().getExpressionsByDiyFlag(diy)) {
			out.add(m.getContent());
		}
		return out;
	}

	/**
	 * Root view of the newest dialog, so each call sees the dialog opened by the step just before
	 * it.
	 */
	private static View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void aLongPressFavoritesAnExpressionAndALongPressInFavoritesRemovesItOnTheServerToo() {
		// login makes a fresh id from nanoTime, so the server holds no favourites for this user
		// yet.
		String user = login(0);
		MainActivity a = main();
		// Row 0 of the opening category is (^_^), expression 1101; a long press there favourites
		// it.
		longTap(list(a), 0);
		assertEquals("已添加到收藏", toast());
		waitFor(() -> collected(user, "1101"));

		// Group 0, child 1 is the favourites list, which now holds just that expression.
		pick(a, 0, 1);
		waitFor(() -> texts(list(a)).equals(Arrays.asList("(^_^)")));
		// In the favourites list a long press removes the expression and the next one adds it
		// back, so the toggle is checked both ways on the server.
		longTap(list(a), 0);
		assertEquals("已取消收藏", toast());
		waitFor(() -> !collected(user, "1101"));
		longTap(list(a), 0);
		waitFor(() -> collected(user, "1101"));
		// The local favourite keeps the server id 1101 as its collect id.
		assertEquals("1101", ExpressionDatabase.getInstance().getExpressionsByDiyFlag(false).get(0).getCollectid());
		longTap(list(a), 0);
		waitFor(() -> !collected(user, "1101"));
		// After the last removal, reopening the category shows the empty hint.
		pick(a, 0, 1);
		waitFor(() -> library(a).findViewById(R.id.tv_collection_hint).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theDiyDialogRefusesEmptyInputAndAddsAnExpressionLocallyAndOnTheServer() {
		String user = login(0);
		MainActivity a = main();
		// Group 0, child 2 is the DIY list; with no DIY rows it holds only the add placeholder.
		pick(a, 0, 2);
		waitFor(() -> texts(list(a)).equals(Arrays.asList("+添加自定义表情+")));
		tap(list(a), 0);
		// Confirming with nothing typed only raises a toast.
		dialog().findViewById(R.id.btn_positive).performClick();
		assertEquals("请填写表情~", toast());
		((EditText) dialog().findViewById(R.id.diy_expression)).setText("(o^^o)&+ ~");
		dialog().findViewById(R.id.btn_positive).performClick();
		assertEquals("已添加自定义表情", toast());
		waitFor(() -> texts(list(a)).equals(Arrays.asList("+添加自定义表情+", "(o^^o)&+ ~")));
		waitFor(() -> StubServer.find("expr_diy", "content", "(o^^o)&+ ~") != null);
		assertEquals(user, StubServer.find("expr_diy", "content", "(o^^o)&+ ~").get("user_id"));
	}

	@Test
	public void theDiyMenuEditsPinsAndDeletesButNotThePlaceholder() {
		String user = login(0);
		// Two DIY rows are stored before the screen opens, so the list shows the placeholder plus
		// these two.
		for (String content : new String[] { "(A)", "(B)" }) {
			ExpressionModel m = new ExpressionModel();
			m.setContent(content);
			m.setDiyflag(1);
			ExpressionDatabase.getInstance().insertDiyExpression(m);
		}
		MainActivity a = main();
		pick(a, 0, 2);
		waitFor(() -> texts(list(a)).size() == 3);
		// A long press on the placeholder at row 0 opens no menu, so the latest dialog is still
		// the earlier one.
		Dialog before = ShadowDialog.getLatestDialog();
		longTap(list(a), 0);
		assertSame(before, ShadowDialog.getLatestDialog());

		// Menu item 1 pins the row: the last row moves to row 1, just under the placeholder.
		String last = texts(list(a)).get(2);
		longTap(list(a), 2);
		menu(1);
		waitFor(() -> texts(list(a)).get(1).equals(last));

		// Item 0 edits: the DIY dialog opens, and its confirm replaces the row's text.
		longTap(list(a), 1);
		menu(0);
		((EditText) dialog().findViewById(R.id.diy_expression)).setText("(C)");
		dialog().findViewById(R.id.btn_positive).performClick();
		waitFor(() -> texts(list(a)).get(1).equals("(C)"));

		// Item 2 deletes: the row leaves the list, and a cancel request with its content and the
		// user id reaches the server.
		longTap(list(a), 1);
		menu(2);
		waitFor(() -> texts(list(a)).size() == 2 && !texts(list(a)).contains("(C)"));
		waitFor(() -> StubServer.last("/api/cancelDiyExpression.do") != null
				&& "(C)".equals(StubServer.last("/api/cancelDiyExpression.do").params.get("content")));
		assertEquals(user, StubServer.last("/api/cancelDiyExpression.do").params.get("user_id"));
	}

	/**
	 * Taps an item of the long-press menu in the newest dialog; as used here, 0 edits, 1 pins and
	 * 2 deletes.
	 */
	private static void menu(int item) {
		ListView menu = (ListView) dialog().findViewById(R.id.pasteview_listview);
		menu.performItemClick(null, item, 0);
	}

	@Test
	public void loggingInCopiesTheUsersFavoritesAndDiyExpressionsFromTheServer() {
		// A unique account is registered straight through RemoteApi with the md5 of the password,
		// then given one favourite (2101) and one DIY row on the server only.
		String email = "expr" + System.nanoTime() + "@example.com";
		String user = RemoteApi.getInstance().register(email, Md5Util.md5("secret1"), "昵称", null, "").getId();
		StubServer.insert("expr_collections", StubServer.row("user_id", user, "expression_id", "2101"));
		StubServer.insert("expr_diy", StubServer.row("user_id", user, "tag", "", "category_id", 0, "content", "(づ◕‿◕)づ", "status", 1));

		// Logs in through the other-account dialog with the same email and the plain password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_other).performClick();
		((EditText) dialog().findViewById(R.id.login_email)).setText(email);
		((EditText) dialog().findViewById(R.id.login_pwd)).setText("secret1");
		dialog().findViewById(R.id.btn_login).performClick();
		// After login both come down from the server: expression 2101 shows up locally as
		// (=^･ω･^=) among the favourites, and the DIY row arrives with the DIY flag set.
		waitFor(() -> local(false).contains("(=^･ω･^=)") && local(true).contains("(づ◕‿◕)づ"));
	}
}
