package com.belrerel.yanwenzi;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.business.model.UserModel;
import com.belrerel.yanwenzi.common.application.MyApplication;
import com.belrerel.yanwenzi.common.db.AppDatabases;
import com.belrerel.yanwenzi.common.util.PreferenceUtil;
import com.bumptech.glide.Glide;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * Shared by the tests: the stub server and its request log, waiting for the app's background work, a
 * signed-in user, and looking at screens. The areas' helper classes extend it, so that a test's
 * {@code import static ...Area.*} sees these members too.
 */
public class TestSupport {

	protected TestSupport() {
	}

	/** Starts the stub server once and points the app's server setting at it. */
	public static String server() {
		return StubServer.ensureStarted();
	}

	/**
	 * What each test calls first (in its @Before): the stub server's tables as seeded, and the app's
	 * JVM-wide handles (bundled databases, Glide) made anew for this test's app, so no earlier test
	 * leaks in. Returns the server's address.
	 */
	public static String reset() {
		StubServer.reset();
		try {
			for (String name : new String[] { "dbFirst", "dbSecond", "dbThird", "helperDb", "helper" }) {
				Field f = AppDatabases.class.getDeclaredField(name);
				f.setAccessible(true);
				if (f.get(null) instanceof SQLiteDatabase) {
					((SQLiteDatabase) f.get(null)).close();
				}
				f.set(null, null);
			}
			for (Class<?> c : new Class<?>[] { ExpressionDatabase.class, UserStatsDao.class }) {
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
			Method tearDown = Glide.class.getDeclaredMethod("tearDown");
			tearDown.setAccessible(true);
			tearDown.invoke(null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ExpressionDatabase.getInstance();
		return server();
	}

	/** Runs the main looper and waits for background threads until cond holds; fails after ms. */
	public static void waitFor(BooleanSupplier cond, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** waitFor with the tests' usual 10 s bound. */
	public static void waitFor(BooleanSupplier cond) {
		waitFor(cond, 10000);
	}

	/** Signs user in as the app keeps one (tb_user row and loginflag); returns it. */
	public static UserModel signIn(UserModel user) {
		UserStatsDao.getInstance().saveUser(user);
		PreferenceUtil.putInt(MyApplication.getInstance(), "loginflag", 1);
		return user;
	}

	/** Signs in a user with that id and nickname. */
	public static UserModel signIn(String id, String nickname) {
		UserModel user = new UserModel();
		user.setId(id);
		user.setNickname(nickname);
		return signIn(user);
	}

	/** Signs in a user with that id and nickname who is known to the server too (a users row, added if missing); returns the id. */
	public static String signInOnServer(String id, String nickname) {
		server();
		if (StubServer.find("users", "id", id) == null) {
			StubServer.insert("users", StubServer.row("id", id, "nickname", nickname, "userface", "", "myword", "", "housebg", ""));
		}
		signIn(id, nickname);
		return id;
	}

	/** The server's row of table whose id is id, or null. */
	public static Map<String, Object> row(String table, Object id) {
		return StubServer.find(table, "id", id);
	}

	/** How many requests the server has been sent so far: a mark for since and count. */
	public static int mark() {
		return StubServer.requests().size();
	}

	/** The newest request to path made after mark, or null. */
	public static StubServer.Request since(int mark, String path) {
		synchronized (StubServer.requests()) {
			for (int i = StubServer.requests().size() - 1; i >= mark; i--) {
				if (StubServer.requests().get(i).path.equals(path)) {
					return StubServer.requests().get(i);
				}
			}
		}
		return null;
	}

	/** How many requests to path were made after mark. */
	public static int count(int mark, String path) {
		int n = 0;
		synchronized (StubServer.requests()) {
			for (int i = mark; i < StubServer.requests().size(); i++) {
				n += StubServer.requests().get(i).path.equals(path) ? 1 : 0;
			}
		}
		return n;
	}

	/** Rows of a list without its headers and footers. */
	public static int rows(ListView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The view the list's adapter makes for data row i (headers skipped). */
	public static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The next activity that a started, or null. */
	public static Intent next(Activity a) {
		return Shadows.shadowOf(a).getNextStartedActivity();
	}

	public static String clipboard() {
		ClipboardManager clip = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
		return String.valueOf(clip.getText());
	}
}
