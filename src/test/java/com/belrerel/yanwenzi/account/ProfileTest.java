/*
 * Drives the account screens under Robolectric against the stub server: registration, password
 * change, profile editing with an avatar, logout, and another user's page. Each test starts from
 * TestSupport.reset(), and most create their own account with a fresh email through newUser and
 * login. The tests then tap the real views and check both the toast shown and the row the stub
 * server ends up holding. The private helpers answer the crop intent, check that a stored avatar
 * path can be fetched back, and press the positive button of the latest AlertDialog.
 */
package com.belrerel.yanwenzi.account;

import static com.belrerel.yanwenzi.account.Acct.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrerel.yanwenzi.R;
import com.belrerel.yanwenzi.TestSupport;
import com.belrerel.yanwenzi.api2.RemoteApi;
import com.belrerel.yanwenzi.business.activity.main.PasswordActivity;
import com.belrerel.yanwenzi.business.activity.main.RegisterActivity;
import com.belrerel.yanwenzi.business.activity.main.UserdetailsActivity;
import com.belrerel.yanwenzi.business.activity.main.UsereditActivity;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.util.Md5Util;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** Register, change password, profile edit with avatar, logout, and a user's page. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Runs before each test, so no test depends on users or requests left behind by an earlier
	 * one.
	 */
	@Before
	public void server() {
		TestSupport.reset();
	}

	/** Answers the crop screen the activity starts with a 300x300 picture. */
	private static void crop(Activity a) {
		// The activity must already have started the crop intent. next(a) takes that intent, and
		// its action is checked before a result is faked for it.
		Intent crop = next(a);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The picture travels in the "data" extra of the result, sized 300x300.
		Intent result = new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, result);
	}

	private static boolean served(String path) {
		// The path must be non-null, lie under /img/user/ and come back from the stub server as a
		// bitmap. A null path short-circuits before any fetch.
		return path != null && path.startsWith("/img/user/") && RemoteApi.fetchBitmap(MyApplication.getInstance(), StubServer.base() + path) != null;
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted, so the dialog's follow-up has
		// happened before the caller checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewUserRegistersWithAnAvatar() {
		PreferenceUtil.putInt(MyApplication.getInstance(), "adclose", 1);
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// cropImage gets a content URI directly instead of a picked image, and crop(a) then
		// answers the intent it starts.
		a.cropImage(Uri.parse("content://media/1"));
		crop(a);
		String email = email();
		type(a.getWindow().getDecorView(), R.id.register_email, email);
		type(a.getWindow().getDecorView(), R.id.register_username, "新用户");
		type(a.getWindow().getDecorView(), R.id.register_password, "pass123");
		a.findViewById(R.id.btn_register).performClick();
		// Registration goes through the server. The activity finishing marks the end of the flow,
		// so the toast, result code and server row are checked only after it.
		waitFor(a::isFinishing);
		assertEquals("注册成功~", toast());
		assertEquals(20, shadowOf(a).getResultCode());
		Map<String, Object> u = StubServer.find("users", "email", email);
		assertEquals("新用户", u.get("nickname"));
		// The stored password must not equal the plain MD5 of the input, yet the login at the end
		// still succeeds with that MD5. The server therefore keeps some other form of the
		// password.
		assertNotEquals(Md5Util.md5("pass123"), u.get("password"));
		assertTrue(served((String) u.get("userface")));
		// The new account also becomes the locally stored user, with the id the server assigned.
		assertEquals(u.get("id"), UserStatsDao.getInstance().getUser().getId());
		// After registering, a syncLocalPayed request must carry the new user's id.
		assertEquals(u.get("id"), StubServer.last("/api/syncLocalPayed.do").get("user_id"));
		assertEquals(1, RemoteApi.getInstance().login(email, Md5Util.md5("pass123"), "").status);
	}

	@Test
	public void aTakenEmailIsRefused() {
		String email = email();
		// The email is registered first, so the form's attempt below must be refused.
		newUser(email, "pass123");
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a.getWindow().getDecorView(), R.id.register_email, email);
		type(a.getWindow().getDecorView(), R.id.register_username, "别人");
		type(a.getWindow().getDecorView(), R.id.register_password, "other");
		a.findViewById(R.id.btn_register).performClick();
		// The refusal comes from the server, so the test waits for its toast rather than reading
		// the toast at once.
		waitFor(() -> "该邮箱已被注册~".equals(toast()));
		assertFalse(a.isFinishing());
		// Exactly one row with this email shows that the refused attempt created none.
		assertEquals(1, StubServer.where("users", "email", email).size());
	}

	/**
	 * Fills old, new and confirm, then taps save. It returns without waiting, so each caller
	 * decides what to wait on.
	 */
	private PasswordActivity change(String old, String newer, String confirm) {
		PasswordActivity a = Robolectric.buildActivity(PasswordActivity.class).setup().get();
		type(a.getWindow().getDecorView(), R.id.psd_old, old);
		type(a.getWindow().getDecorView(), R.id.psd_new, newer);
		type(a.getWindow().getDecorView(), R.id.psd_new_confirm, confirm);
		a.findViewById(R.id.layout_save).performClick();
		return a;
	}

	@Test
	public void thePasswordIsChanged() {
		String email = email();
		// newUser's id and the email are passed to login, which makes this the signed-in account
		// before the password screen opens.
		login(newUser(email, "old111"), email);
		PasswordActivity a = change("old111", "new222", "new222");
		waitFor(a::isFinishing);
		assertEquals("修改成功~", toast());
		assertEquals(1, RemoteApi.getInstance().login(email, Md5Util.md5("new222"), "").status);
	}

	@Test
	public void aMismatchIsRefusedAndAWrongOldPasswordByTheServer() {
		String email = email();
		login(newUser(email, "old111"), email);
		// The mark lets the test assert that no modifyUserPasswd request followed the mismatched
		// attempt.
		int mark = mark();
		change("old111", "new222", "new333");
		// The mismatch is read without waiting, because it is decided locally before any request
		// is sent.
		assertEquals("确认密码不一致~", toast());
		assertNull(since(mark, "/api/modifyUserPasswd.do"));
		PasswordActivity a = change("bad", "new222", "new222");
		waitFor(() -> "旧密码不正确~".equals(toast()));
		assertFalse(a.isFinishing());
		// The old password still logs in, so neither refused attempt changed it.
		assertEquals(1, RemoteApi.getInstance().login(email, Md5Util.md5("old111"), "").status);
	}

	@Test
	public void theProfileIsSavedOnTheServerAndKeepsTheVipFields() {
		String email = email();
		UserModel me = login(newUser(email, "pass123"), email);
		// VIP status 2 and end time 1234 are saved locally first. This lets the test show that
		// saving the profile keeps fields the edit screen never touches.
		me.setVipStatus(2);
		me.setVipEndTime(1234L);
		UserStatsDao.getInstance().saveUser(me);
		UsereditActivity a = Robolectric.buildActivity(UsereditActivity.class).setup().get();
		a.findViewById(R.id.layout_nickname).performClick();
		// The nickname prompt is the latest AlertDialog, and its custom view is the EditText.
		AlertDialog nick = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) shadowOf(nick).getView()).setText("改过的名字");
		nick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		a.findViewById(R.id.layout_sex).performClick();
		// Choosing woman is stored on the server as sex 0.
		a.findViewById(R.id.rb_woman).performClick();
		a.findViewById(R.id.dialog_sex_ok).performClick();
		// DatePicker months are zero-based, so updateDate(1990, 4, 5) is 5 May. The server
		// receives it unpadded, as "1990-4-5".
		a.findViewById(R.id.layout_age).performClick();
		((DatePicker) a.findViewById(R.id.datepicker)).updateDate(1990, 4, 5);
		a.findViewById(R.id.dialog_age_ok).performClick();
		// Tapping album starts a picker intent. Its result is faked with a content URI whose
		// stream is a 200x200 PNG registered on the content resolver, so the activity can read
		// real image bytes.
		a.findViewById(R.id.tv_album).performClick();
		Uri picture = Uri.parse("content://media/external/images/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(next(a), Activity.RESULT_OK, new Intent().setData(picture));
		a.findViewById(R.id.layout_save).performClick();
		// Save asks for confirmation first. confirm() presses OK and runs what it posted.
		confirm();
		waitFor(a::isFinishing);
		assertEquals("修改成功~", toast());
		Map<String, Object> u = StubServer.find("users", "id", me.getId());
		assertEquals("改过的名字", u.get("nickname"));
		assertEquals(0, u.get("sex"));
		assertEquals("1990-4-5", u.get("birthday"));
		assertTrue(served((String) u.get("userface")));
		UserModel saved = UserStatsDao.getInstance().getUser();
		assertEquals("改过的名字", saved.getNickname());
		// The local user must take the server's userface path, not the picked content URI.
		assertEquals(u.get("userface"), saved.getUserface());
		assertEquals(2, saved.getVipStatus());
		assertEquals(1234L, saved.getVipEndTime());
	}

	@Test
	public void aProfileSavedWithoutABirthdaySendsNoneEvenAfterACancelledPick() {
		String email = email();
		UserModel me = login(newUser(email, "pass123"), email);
		UsereditActivity a = Robolectric.buildActivity(UsereditActivity.class).setup().get();
		// A date is picked and then cancelled. The cancel must leave no birthday behind.
		a.findViewById(R.id.layout_age).performClick();
		((DatePicker) a.findViewById(R.id.datepicker)).updateDate(1990, 4, 5);
		a.findViewById(R.id.dialog_age_cancel).performClick();
		a.findViewById(R.id.layout_save).performClick();
		confirm();
		waitFor(a::isFinishing);
		// The server receives an empty string for birthday, not a missing value and not the
		// cancelled date.
		assertEquals("", StubServer.find("users", "id", me.getId()).get("birthday"));
	}

	@Test
	public void logoutForgetsTheUser() {
		String email = email();
		login(newUser(email, "pass123"), email);
		// adclose is set to 1 so the test can show that logout resets it to 0.
		PreferenceUtil.putInt(MyApplication.getInstance(), "adclose", 1);
		UsereditActivity a = Robolectric.buildActivity(UsereditActivity.class).setup().get();
		// The edit screen shows the signed-in email, confirming the login took effect before
		// logout.
		assertEquals(email, ((TextView) a.findViewById(R.id.tv_email)).getText().toString());
		a.findViewById(R.id.layout_loginout).performClick();
		confirm();
		// Logout finishes the screen right after confirmation, with no server wait.
		assertTrue(a.isFinishing());
		assertEquals(0, PreferenceUtil.getInt(MyApplication.getInstance(), "loginflag", -1));
		assertEquals(0, PreferenceUtil.getInt(MyApplication.getInstance(), "adclose", -1));
		UserModel left = UserStatsDao.getInstance().getUser();
		// A missing user and a user without an id both count as forgotten.
		assertTrue(left == null || left.getId() == null);
	}

	@Test
	public void aUsersPageShowsTheProfileAndTheirWorks() {
		UserModel author = new UserModel();
		author.setId("9001");
		author.setNickname("喵呜君");
		author.setMyword("每天一个颜文字段子");
		// The author is passed whole as the "user" extra, with type 1. The page takes the name and
		// motto from it.
		Intent intent = new Intent(MyApplication.getInstance(), UserdetailsActivity.class).putExtra("user", author).putExtra("type", 1);
		UserdetailsActivity a = Robolectric.buildActivity(UserdetailsActivity.class, intent).setup().get();
		assertEquals("喵呜君", ((TextView) a.findViewById(R.id.details_username)).getText().toString());
		assertEquals("每天一个颜文字段子", ((TextView) a.findViewById(R.id.details_myword)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.lv_details);
		// The end-of-list footer text marks that loading has finished.
		waitFor(() -> "以上为全部段子~".equals(((TextView) a.findViewById(R.id.foot_txt)).getText().toString()));
		int published = 0;
		// Counts the author's funwords rows with status 3. Only these are expected in the list.
		for (Map<String, Object> f : StubServer.where("funwords", "user_id", "9001")) {
			published += Integer.valueOf(3).equals(f.get("status")) ? 1 : 0;
		}
		// The adapter holds two rows beyond the works, so its count minus 2 must equal the
		// published count.
		assertEquals(published, list.getAdapter().getCount() - 2);
		assertTrue(published > 0);
		// Long-pressing position 1 must copy an entry and report the copy in a toast.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
		assertEquals("段子已复制到剪贴板~", toast());
	}
}
