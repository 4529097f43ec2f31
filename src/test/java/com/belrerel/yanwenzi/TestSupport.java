package com.belrerel.yanwenzi;

import android.os.Looper;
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
