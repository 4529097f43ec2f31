package com.belrerel.yanwenzi;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import com.belrerel.yanwenzi.business.dao.ExpressionDatabase;
import com.belrerel.yanwenzi.business.dao.UserStatsDao;
import com.belrerel.yanwenzi.common.db.AppDatabases;
import com.bumptech.glide.Glide;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;
import org.robolectric.Shadows;
import stubserver.StubServer;

/** Shared by the tests: the stub server, and waiting for the app's background work. */
public final class TestSupport {

	private TestSupport() {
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
}
