package com.v2.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.v2.meet.phone.R;
import com.v2.webservice.WebService;

import calreno.V2Application;
import standin.Conferences;
import standin.ManagementServer;

/** Drives the app as its user does, against the management server stand-in. */
final class Harness {
	static ManagementServer server;
	private static Set<Thread> before;

	private Harness() {
	}

	/** Starts the stand-in on a free port; the app's settings point at it. */
	static void startServer() throws IOException {
		server = ManagementServer.start(0);
		prefs().edit().putString("mServerIP", "127.0.0.1").putString("mServerPort", String.valueOf(server.getPort())).commit();
		// Threads alive now are ignored by settle(), which waits only for threads started later.
		before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
	}

	static void stopServer() {
		// Lets background calls finish before the server they talk to goes away.
		settle();
		server.stop();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Credentials as the login dialog remembers them. */
	static void remember(String user, String pwd) {
		RuntimeEnvironment.getApplication().getSharedPreferences("V2conference", 0).edit()
				.putString("sp_username", user).putString("sp_password", pwd).commit();
	}

	/** The remembered password, or null. */
	static String remembered() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("V2conference", 0).getString("sp_password", null);
	}

	/**
	 * A new start of the app from its launcher (its process-wide state as a new process has it):
	 * the splash screen, then the conference list it opens, once that has loaded.
	 */
	static ConferenceList launch() {
		Load load = startLoad();
		// Advances the main looper 3 s so the splash screen's delayed work runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		ConferenceList list = follow(load, ConferenceList.class);
		settle();
		return list;
	}

	/** A new start of the app from its launcher, as in {@link #launch()}: the splash screen alone. */
	static Load startLoad() {
		// Static fields outlive activities in one JVM. They are reset to what a new process starts
		// with.
		V2Application.mServerIP = null;
		V2Application.mServerPort = "8080";
		V2Application.mServerList.clear();
		V2Application.mSelection = 0;
		V2Application.mHasLogin = false;
		V2Application.mUserName = null;
		V2Application.mUserPass = null;
		V2Application.mRealName = null;
		WebService.GetWebServiceInstance().LogOut();
		WebService.GetWebServiceInstance().getAllRoomlist().clear();

		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(Load.class, launcher).setup().get();
	}

	/** The screen the activity started last, started as Android would. */
	static <T extends Activity> T follow(Activity from, Class<T> cls) {
		settle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen was started", next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		// setup() runs the activity through create, start and resume.
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/**
	 * Runs the main looper until the app's background threads are done and nothing is left to
	 * run.
	 */
	static void settle() {
		int quiet = 0;
		String busyOnes = "";
		// Done after three quiet passes in a row. It fails after 2000 passes, at least 20 s of
		// sleeps.
		for (int i = 0; quiet < 3; i++) {
			assertTrue("the app did not settle: " + busyOnes, i < 2000);
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Without startServer() the snapshot is null and no thread counts as busy.
				if (t.isAlive() && !t.isDaemon() && before != null && !before.contains(t) && runsAppCode(t)) {
					busy = true;
					// Keeps the last busy thread's stack for the failure message.
					busyOnes = t.getName() + " " + java.util.Arrays.toString(t.getStackTrace());
				}
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** True unless the thread only waits in the JDK (an idle pool thread). */
	private static boolean runsAppCode(Thread t) {
		StackTraceElement[] stack = t.getStackTrace();
		for (StackTraceElement e : stack) {
			String c = e.getClassName();
			if (!c.startsWith("java.") && !c.startsWith("jdk.") && !c.startsWith("sun.")) {
				return true;
			}
		}
		// An empty stack counts as busy.
		return stack.length == 0;
	}

	static void type(View v, String text) {
		((EditText) v).setText(text);
	}

	static void click(View v) {
		v.performClick();
		settle();
	}

	/** The topics of the rows the list shows. */
	static List<String> topics(ConferenceList list) {
		SwipeMenuListView lv = (SwipeMenuListView) list.findViewById(R.id.conflist);
		ListAdapter a = lv.getAdapter();
		List<String> topics = new ArrayList<String>();
		// Header rows are skipped, so index 0 of the result is the first conference.
		for (int i = lv.getHeaderViewsCount(); i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			topics.add(((TextView) row.findViewById(R.id.room_topic)).getText().toString());
		}
		return topics;
	}

	/** The topics of the server's conferences, in its order. */
	static List<String> serverTopics() {
		List<String> topics = new ArrayList<String>();
		for (Conferences.Conference c : Conferences.all()) {
			topics.add(c.topic);
		}
		return topics;
	}

	/** Title button "Log in", then the login dialog. */
	static void logIn(ConferenceList list, String user, String pwd, boolean rememberIt) {
		click(list.findViewById(R.id.title_first));
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		type(d.findViewById(R.id.login_username), user);
		type(d.findViewById(R.id.login_password), pwd);
		CheckBox check = (CheckBox) d.findViewById(R.id.check);
		// Clicks the box only when its state differs from the wanted one.
		if (check.isChecked() != rememberIt) {
			click(check);
		}
		click(d.findViewById(R.id.login_submit));
	}

	static String titleButton(Activity a) {
		return ((Button) a.findViewById(R.id.title_first)).getText().toString();
	}

	/** Swipes the row with this topic to the left and taps its menu item. */
	static void swipeMenu(ConferenceList list, String topic, int item) {
		SwipeMenuListView lv = (SwipeMenuListView) list.findViewById(R.id.conflist);
		ViewGroup row = null;
		// Only rows currently laid out are searched, so the row must be on screen.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View c = lv.getChildAt(i);
			TextView t = (TextView) c.findViewById(R.id.room_topic);
			if (t != null && topic.equals(t.getText().toString())) {
				row = (ViewGroup) c;
			}
		}
		assertNotNull("no row " + topic, row);
		// Swipes left from 80% of the width in five 40 px moves, then lifts 200 px left of the
		// start, over 60 ms.
		float x = lv.getWidth() * 0.8f;
		float y = row.getTop() + row.getHeight() / 2f;
		long t0 = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int s = 1; s <= 5; s++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * s, MotionEvent.ACTION_MOVE, x - 40 * s, y, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
		// The row's second child is its menu, which the assertion requires to be visible.
		ViewGroup menu = (ViewGroup) row.getChildAt(1);
		assertEquals("the row's menu is shown", View.VISIBLE, menu.getVisibility());
		click(menu.getChildAt(item));
	}
}
