/*
 * Stand-in for the offer-wall SDK's points manager: keeps the points-earned listeners and the two
 * notification switches. No points are earned through the stand-in, so the listeners stay silent.
 */
package xm.w.ts.os;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

	private static c instance;

	private final List<b> listeners = new CopyOnWriteArrayList<b>();
	boolean earnPointsNotification = true;
	boolean earnPointsToastTips = true;

	public static synchronized c a(Context context) {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** Registers a points-earned listener. */
	public void a(b listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Removes a points-earned listener. */
	public void b(b listener) {
		listeners.remove(listener);
	}

	/** Turns the points-earned notification on or off. */
	public void a(boolean enabled) {
		earnPointsNotification = enabled;
	}

	/** Turns the points-earned toast on or off. */
	public void b(boolean enabled) {
		earnPointsToastTips = enabled;
	}
}
