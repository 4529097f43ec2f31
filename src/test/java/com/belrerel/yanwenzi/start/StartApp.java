package com.belrerel.yanwenzi.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import com.belrerel.yanwenzi.business.activity.main.WelcomeActivity;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import stubserver.StubServer;

/**
 * The start command (start.sh): the host's part only. Starts the stub server, launches
 * WelcomeActivity under Robolectric as the launcher would, follows the activities the app starts
 * and finishes, and reads commands from standard input:
 * tap ID-or-text, longtap ID-or-text, type ID text, back, screen, shot FILE, wait MS, quit.
 * Not a test: surefire does not pick it up (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private CharSequence lastToast;
	private Dialog lastDialog;

	@Test
	public void run() throws Exception {
		System.out.println("server " + StubServer.ensureStarted());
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
				} else if (w[0].equals("back")) {
					Activity a = top();
					a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
					System.out.println("back");
				} else if (w[0].equals("screen")) {
					screen();
					System.out.print("> ");
					System.out.flush();
					continue;
				} else if (w[0].equals("shot") && w.length > 1) {
					View root = shownDialog() != null ? shownDialog().getWindow().getDecorView() : top().getWindow().getDecorView();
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
					System.out.println("commands: tap X | longtap X | type ID TEXT | back | screen | shot FILE | wait MS | quit");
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

	/** Runs the main looper, lets background work run, and follows started and finished activities. */
	private void settle(long ms) throws InterruptedException {
		for (long t = 0; t <= ms; t += 50) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
			follow();
		}
	}

	private void follow() {
		Intent next;
		while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				System.out.println("(intent to outside the app: " + next + ")");
				continue;
			}
			try {
				Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
				if (!stack.isEmpty()) {
					stack.get(stack.size() - 1).pause().stop();
				}
				stack.add(Robolectric.buildActivity(cls, next).setup());
				System.out.println("opened " + cls.getSimpleName());
			} catch (Throwable e) {
				System.out.println("could not open " + next.getComponent().getClassName() + ": " + e);
			}
		}
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
			gone.pause().stop().destroy();
			System.out.println("closed " + gone.get().getClass().getSimpleName());
			if (stack.isEmpty()) {
				System.out.println("the app has no screen left");
				System.exit(0);
			}
			stack.get(stack.size() - 1).restart().start().resume();
		}
	}

	/** The dialog shown last that still shows, or null. */
	private Dialog shownDialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private void report() {
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && ShadowToast.getLatestToast() != null && toast != lastToast) {
			System.out.println("toast: " + toast);
			lastToast = toast;
		}
		Dialog d = shownDialog();
		if (d != null && d != lastDialog) {
			System.out.println("dialog shown:");
			print(d.getWindow().getDecorView(), "  ");
		}
		lastDialog = d;
	}

	private void screen() {
		System.out.println("== " + top().getClass().getName());
		Dialog d = shownDialog();
		if (d != null) {
			System.out.println("-- dialog on top:");
			print(d.getWindow().getDecorView(), "  ");
			System.out.println("-- under it:");
		}
		print(top().getWindow().getDecorView(), "  ");
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			System.out.println("last toast: " + toast);
		}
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

	/** A shown view by id name or by its text, in the dialog on top first, then in the top activity. */
	private View find(String key) {
		Dialog d = shownDialog();
		View found = d == null ? null : find(d.getWindow().getDecorView(), key);
		return found != null ? found : find(top().getWindow().getDecorView(), key);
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

	/** Clicks the view, or the list row that holds it when the view itself takes no clicks. */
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
			if (c.getParent() instanceof AdapterView) {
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
		if (longClick) {
			v.performLongClick();
		} else {
			v.performClick();
		}
	}
}
