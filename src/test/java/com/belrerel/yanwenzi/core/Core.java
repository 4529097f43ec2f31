package com.belrerel.yanwenzi.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the core tests share: waiting while the main clock runs, and the screen an activity opened. */
final class Core {

	private Core() {
	}

	/** Lets background work and the main looper's clock run (animations, countdowns) until cond holds. */
	static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 15000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that a started, waiting for it. */
	static Intent next(Activity a) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		return started[0];
	}

	static String screen(Intent intent) {
		return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}
