package com.belrerel.yanwenzi.start;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.belrerel.yanwenzi.business.activity.main.WelcomeActivity;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import stubserver.StubServer;

/**
 * The start command (start.sh): the host's part only. Starts the stub server, grants the manifest's
 * permissions as an install of an app for SDK 22 does, launches WelcomeActivity under Robolectric as
 * the launcher would, follows the activities and services the app starts and stops, and reads
 * commands from standard input: tap ID-or-text, longtap ID-or-text, type ID text, scroll ID, back,
 * home, notification [TEXT], screen, shot FILE, wait MS, quit.
 * Not a test: surefire does not pick it up (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
	private int startId;
	private int toasts;
	private Dialog lastDialog;
	/** Home was pressed: the top screen is stopped and the app is in the background. */
	private boolean home;

	@Test
	public void run() throws Exception {
		System.out.println("server " + StubServer.ensureStarted());
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		Shadows.shadowOf(app).grantPermissions(permissions);
		ShadowSettings.setCanDrawOverlays(true);
		System.out.println("granted " + String.join(", ", permissions));
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
		foreground(true);
		stack.add(Robolectric.buildActivity(WelcomeActivity.class).setup());
		String first = top().getClass().getSimpleName();
		for (int i = 0; i < 100 && top().getClass().getSimpleName().equals(first); i++) {
			settle(100);
		}
		screen();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		System.out.print("> ");
		System.out.flush();
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			String[] w = line.split("\\s+", 3);
			try {
				if (line.isEmpty()) {
					continue;
				} else if (w[0].equals("quit")) {
					break;
				} else if (w[0].equals("tap") || w[0].equals("longtap")) {
					View v = find(line.substring(w[0].length()).trim());
					if (v == null) {
						System.out.println("no view " + line.substring(w[0].length()).trim());
					} else {
						System.out.println((w[0].equals("tap") ? "tapped " : "long-tapped ") + describe(v));
						click(v, w[0].equals("longtap"));
					}
				} else if (w[0].equals("type") && w.length == 3) {
					View v = find(w[1]);
					if (v instanceof EditText) {
						((EditText) v).setText(w[2]);
						System.out.println("typed into " + describe(v));
					} else {
						System.out.println("no text field " + w[1]);
					}
				} else if (w[0].equals("scroll") && w.length > 1) {
					View v = find(w[1]);
					if (v instanceof AbsListView) {
						// a fling as a finger gives it: the list reports flinging, scrolls, and reports idle at its end
						((AbsListView) v).fling(1000000);
						settle(2000);
						System.out.println("scrolled " + describe(v));
					} else {
						System.out.println("no list " + w[1]);
					}
				} else if (w[0].equals("back")) {
					if (home) {
						System.out.println("back (on the home screen: nothing to go back to)");
					} else {
						Activity a = top();
						a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
						a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
						System.out.println("back");
					}
				} else if (w[0].equals("home")) {
					if (!home) {
						stack.get(stack.size() - 1).pause().stop();
						home = true;
						foreground(false);
					}
					System.out.println("home");
				} else if (w[0].equals("notification")) {
					notification(w.length > 1 ? line.substring(w[0].length()).trim() : null);
				} else if (w[0].equals("screen")) {
					screen();
					System.out.print("> ");
					System.out.flush();
					continue;
				} else if (w[0].equals("shot") && w.length > 1) {
					View root = shownDialog() != null ? shownDialog().getWindow().getDecorView()
							: home && !windows().isEmpty() ? windows().get(0) : top().getWindow().getDecorView();
					Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
					root.draw(new Canvas(b));
					try (FileOutputStream o = new FileOutputStream(w[1])) {
						b.compress(Bitmap.CompressFormat.PNG, 100, o);
					}
					System.out.println("wrote " + w[1]);
				} else if (w[0].equals("wait") && w.length > 1) {
					settle(Long.parseLong(w[1]));
					System.out.println("waited " + w[1] + " ms");
				} else {
					System.out.println("commands: tap X | longtap X | type ID TEXT | scroll ID | back | home | notification [TEXT] | screen | shot FILE | wait MS | quit");
				}
				settle(300);
				report();
			} catch (Throwable t) {
				System.out.println("error: " + t);
				t.printStackTrace(System.out);
			}
			System.out.print("> ");
			System.out.flush();
		}
		System.out.println("bye");
		System.exit(0);
	}

	private Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Whether the device counts the app's process as in the foreground (a screen of it is shown). */
	private void foreground(boolean shown) {
		RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
		process.importance = shown ? RunningAppProcessInfo.IMPORTANCE_FOREGROUND : RunningAppProcessInfo.IMPORTANCE_CACHED;
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	/** A copy of the intent as it comes through a Parcel between processes: extras are copies. */
	private static Intent parcelled(Intent intent) {
		Parcel p = Parcel.obtain();
		try {
			intent.writeToParcel(p, 0);
			p.setDataPosition(0);
			return Intent.CREATOR.createFromParcel(p);
		} finally {
			p.recycle();
		}
	}

	/** Runs the main looper, lets background work run, and follows started and finished activities and services. */
	private void settle(long ms) throws InterruptedException {
		for (long t = 0; t <= ms; t += 50) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
			follow();
		}
	}

	private void follow() {
		for (boolean changed = true; changed;) {
			changed = services();
			Intent next;
			while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
				changed = true;
				if (next.getComponent() == null) {
					System.out.println("(intent to outside the app: " + next + ")");
					continue;
				}
				try {
					Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
					if (!stack.isEmpty() && !home) {
						stack.get(stack.size() - 1).pause().stop();
					}
					home = false;
					foreground(true);
					stack.add(Robolectric.buildActivity(cls, parcelled(next)).setup());
					System.out.println("opened " + cls.getSimpleName());
				} catch (Throwable e) {
					System.out.println("could not open " + next.getComponent().getClassName() + ": " + e);
				}
			}
			// finished screens go; the one below a finished top is shown again
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (!stack.get(i).get().isFinishing()) {
					continue;
				}
				changed = true;
				boolean wasTop = i == stack.size() - 1;
				ActivityController<? extends Activity> gone = stack.remove(i);
				(wasTop && !home ? gone.pause().stop() : gone).destroy();
				System.out.println("closed " + gone.get().getClass().getSimpleName());
				if (stack.isEmpty() && Shadows.shadowOf(app).peekNextStartedActivity() == null) {
					System.out.println("the app has no screen left");
					System.exit(0);
				}
				if (wasTop && !stack.isEmpty() && !home) {
					stack.get(stack.size() - 1).restart().start().resume();
				}
			}
		}
	}

	/** Runs the services the app starts as the system does, and ends those stopped; true if any changed. */
	private boolean services() {
		boolean changed = false;
		Intent intent;
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			changed = true;
			String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
			try {
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), parcelled(intent)).create();
					services.put(name, service);
					System.out.println("started service " + service.get().getClass().getSimpleName());
				}
				service.withIntent(parcelled(intent)).startCommand(0, ++startId);
			} catch (Throwable e) {
				System.out.println("could not start service " + name + ": " + e);
			}
		}
		List<String> stopped = new ArrayList<>();
		while ((intent = Shadows.shadowOf(app).getNextStoppedService()) != null) {
			stopped.add(intent.getComponent() == null ? null : intent.getComponent().getClassName());
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (stopped.contains(name) || Shadows.shadowOf(services.get(name).get()).isStoppedBySelf()) {
				changed = true;
				services.remove(name).destroy();
				System.out.println("stopped service " + name.substring(name.lastIndexOf('.') + 1));
			}
		}
		return changed;
	}

	/** Lists the app's shown notifications, or taps the one whose title or text holds text. */
	private void notification(String text) throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		if (text == null && manager.getActiveNotifications().length == 0) {
			System.out.println("no notifications");
		}
		for (StatusBarNotification shown : manager.getActiveNotifications()) {
			Notification n = shown.getNotification();
			String says = n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text == null) {
				System.out.println("notification " + says + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : ""));
			} else if (says.contains(text)) {
				System.out.println("tapped notification " + says);
				if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) {
					manager.cancel(shown.getTag(), shown.getId());
				}
				if (n.contentIntent != null) {
					n.contentIntent.send();
				}
				return;
			}
		}
		if (text != null) {
			System.out.println("no notification " + text);
		}
	}

	/**
	 * Views the app added to the window manager outside its screens and dialogs: popups over the shown
	 * screen, and windows over every app (the float icon).
	 */
	private List<View> windows() {
		List<View> found = new ArrayList<>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			int type = ((WindowManager.LayoutParams) v.getLayoutParams()).type;
			if (v.isShown() && type >= (home ? WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW : WindowManager.LayoutParams.FIRST_SUB_WINDOW)) {
				found.add(v);
			}
		}
		return found;
	}

	/** The dialog shown last that still shows over the shown screen (or over none), or null. */
	private Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			if (shown.get(i).isShowing() && (!(c instanceof Activity) || c == top() && !home)) {
				return shown.get(i);
			}
		}
		return null;
	}

	private void report() {
		List<Toast> shown = Shadows.shadowOf(app).getShownToasts();
		for (; toasts < shown.size(); toasts++) {
			System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		Dialog d = shownDialog();
		if (d != null && d != lastDialog) {
			System.out.println("dialog shown:");
			print(d.getWindow().getDecorView(), "  ");
		}
		lastDialog = d;
	}

	private void screen() {
		System.out.println("== " + (home ? "home screen (the app is in the background)" : top().getClass().getName()));
		for (View v : windows()) {
			System.out.println("-- window over the screen:");
			print(v, "  ");
		}
		Dialog d = shownDialog();
		if (d != null) {
			System.out.println("-- dialog on top:");
			print(d.getWindow().getDecorView(), "  ");
			System.out.println("-- under it:");
		}
		if (!home) {
			print(top().getWindow().getDecorView(), "  ");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("last toast: " + toast);
		}
		toasts = Shadows.shadowOf(app).getShownToasts().size();
	}

	private void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView || v.getId() != View.NO_ID && !(v instanceof ViewGroup)) {
			System.out.println(indent + describe(v));
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent);
			}
		}
	}

	private String describe(View v) {
		StringBuilder s = new StringBuilder(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				s.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Exception ignored) {
				// an id made in code
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			s.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v instanceof CompoundButton) {
			s.append(((CompoundButton) v).isChecked() ? " [on]" : " [off]");
		}
		return s.toString();
	}

	/** A shown view by id name or by its text, in the dialog on top first, then the windows over the screens, then the top activity. */
	private View find(String key) {
		Dialog d = shownDialog();
		View found = d == null ? null : find(d.getWindow().getDecorView(), key);
		for (View w : windows()) {
			found = found != null ? found : find(w, key);
		}
		return found != null || home ? found : find(top().getWindow().getDecorView(), key);
	}

	private View find(View v, String key) {
		if (!v.isShown()) {
			return null;
		}
		if (v.getId() != View.NO_ID) {
			try {
				if (v.getResources().getResourceEntryName(v.getId()).equals(key)) {
					return v;
				}
			} catch (Exception ignored) {
				// an id made in code
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(key)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), key);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Clicks the view, or the list row that holds it when the view itself takes no clicks (a spinner
	 * opens); a view in a window over the screens that takes no clicks gets a finger's touch.
	 */
	private void click(View v, boolean longClick) {
		for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
			if (longClick ? c.isLongClickable() : c.isClickable()) {
				if (longClick) {
					c.performLongClick();
				} else {
					c.performClick();
				}
				return;
			}
			if (c.getParent() instanceof AdapterView && !(c.getParent() instanceof Spinner)) {
				AdapterView<?> list = (AdapterView<?>) c.getParent();
				int pos = list.getPositionForView(c);
				if (longClick && list.getOnItemLongClickListener() != null) {
					list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
				} else if (!longClick) {
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
				}
				return;
			}
		}
		if (windows().contains(v.getRootView())) {
			// the touch is at the view's middle, on the screen (raw) and in its window (left, top at the window's x, y)
			WindowManager.LayoutParams window = (WindowManager.LayoutParams) v.getRootView().getLayoutParams();
			int[] at = new int[2];
			v.getLocationInWindow(at);
			long down = SystemClock.uptimeMillis();
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, window.x + at[0] + v.getWidth() / 2f,
						window.y + at[1] + v.getHeight() / 2f, 0);
				e.offsetLocation(-window.x, -window.y);
				v.getRootView().dispatchTouchEvent(e);
				e.recycle();
			}
		} else if (longClick) {
			v.performLongClick();
		} else {
			v.performClick();
		}
	}
}
