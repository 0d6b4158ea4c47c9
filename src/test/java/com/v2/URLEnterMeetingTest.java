/*
 * Tests entering a conference from a dalsavel link through URLEnterMeeting, against a local
 * ManagementServer and, where needed, a ConferenceServer on port 5222. A short link (host, port,
 * conference id) looks the conference up and opens MeetingInfo. A full link (host, id, nickname,
 * conference password, optional user name) enters the room and opens ConfRoomActivity. Failing
 * links must show the right toast and finish the activity, with no entry and no stored conference
 * info. Each test points the saved server address at the management server and releases any
 * conference afterwards.
 */
package com.v2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.v2.meet.phone.R;
import com.v2.phone.MeetingInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import calreno.LocalService;
import calreno.V2Application;
import calreno.iq.IQProcessor;
import lantanor.ConfRoomActivity;
import standin.ConferenceServer;
import standin.ManagementServer;

/** Job 10: enter from a link (URLEnterMeeting). */
@RunWith(RobolectricTestRunner.class)
public class URLEnterMeetingTest {
	private ManagementServer management;
	private ConferenceServer conferences;
	private Application app;

	@Before
	public void setUp() throws Exception {
		management = ManagementServer.start(0);
		app = RuntimeEnvironment.getApplication();
		// The app reads the server address from these default preferences. The port is the one the
		// server actually bound, since start(0) picks a free one.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mServerIP", "127.0.0.1")
				.putString("mServerPort", String.valueOf(management.getPort())).commit();
	}

	@After
	public void tearDown() throws Exception {
		// Releases any conference a test entered, so no entry carries over into the next test.
		V2Application.GetApplication().ReleaseConf();
		// The conference's thread closes the shared connection after the release; the next
		// test's entry must not meet it.
		for (int i = 0; i < 50 && ReflectionHelpers.getStaticField(IQProcessor.class, "mConnection") != null; i++) {
			Thread.sleep(100);
		}
		management.stop();
		// Only tests that entered through a full link started a conference server.
		if (conferences != null) {
			conferences.stop();
		}
	}

	@Test
	public void aShortLinkOpensMeetingInfoWithTheConference() throws Exception {
		// MeetingInfo must receive the id from the link as its confid extra, and the link activity
		// must finish.
		Activity activity = open("dalsavel://127.0.0.1:" + management.getPort() + "/100001/");
		Intent info = waitForStartedActivity(activity, 10000);
		assertNotNull("MeetingInfo not opened", info);
		assertEquals(MeetingInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("100001", info.getStringExtra("confid"));
		assertTrue(activity.isFinishing());

		MeetingInfo screen = Robolectric.buildActivity(MeetingInfo.class, info).setup().get();
		// Topic and attendee count come from the management server's record for conference 100001.
		assertEquals("Weekly team meeting", ((TextView) screen.findViewById(R.id.meeting_topic)).getText().toString());
		assertEquals("10", ((TextView) screen.findViewById(R.id.meeting_attendnum)).getText().toString());
	}

	@Test
	public void aFullLinkEntersTheConference() throws Exception {
		conferences = startConferenceServer();
		// the nickname is percent-encoded UTF-8
		final Activity activity = open("dalsavel://127.0.0.1/200002/%E6%9D%8E%E9%9B%B7/222222/");
		// Entry counts as done once the conference server lists the decoded nickname in room
		// 200002 and the link activity has finished.
		assertTrue("not entered", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return conferences.participants("200002").contains("\u674e\u96f7") && activity.isFinishing();
			}
		}, 15000));
		Intent room = shadowOf(app).getNextStartedActivity();
		assertEquals(ConfRoomActivity.class.getName(), room.getComponent().getClassName());
		// The conference is looked up on the management server too; the room shows its topic.
		final SharedPreferences confinfo = app.getSharedPreferences("confinfo", Context.MODE_PRIVATE);
		// The topic lookup may end after entry, so it is polled on its own for up to 10 s.
		assertTrue("not looked up", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Project review".equals(confinfo.getString("mTopic", null));
			}
		}, 10000));
		// The room's invitation and the reconnection take the nickname and conference password from there.
		assertEquals("\u674e\u96f7", confinfo.getString("mUserName", null));
		assertEquals("222222", confinfo.getString("mPasswd", null));
		// No log line under the URLEnterMeeting tag may contain the conference password.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("URLEnterMeeting")) {
			assertFalse("password in the log: " + item.msg, item.msg.contains("222222"));
		}
	}

	@Test
	public void aFullLinkWithoutPasswordEntersTheConference() throws Exception {
		conferences = startConferenceServer();
		// An empty password segment between the last two slashes must still let the user in.
		final Activity activity = open("dalsavel://127.0.0.1/100001/Tom//");
		assertTrue("not entered", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return conferences.participants("100001").contains("Tom") && activity.isFinishing();
			}
		}, 15000));
	}

	@Test
	public void aFullLinkWithAUserNameButNoUserPasswordEntersTheConference() throws Exception {
		conferences = startConferenceServer();
		// A user name followed by an empty user password must not block entry.
		final Activity activity = open("dalsavel://127.0.0.1/100001/Tom//alice/");
		assertTrue("not entered", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return conferences.participants("100001").contains("Tom") && activity.isFinishing();
			}
		}, 15000));
	}

	@Test
	public void aHostThatDoesNotResolveIsRefused() throws Exception {
		// Seeds the server address so the test can check that a failed link leaves it unchanged.
		V2Application.mServerIP = "127.0.0.1";
		// The .invalid top-level domain is reserved and never resolves, so the host lookup must
		// fail.
		Activity activity = open("dalsavel://nohost.invalid/100001/");
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.paser_IDN_failed), ShadowToast.getTextOfLatestToast());
		assertEquals("127.0.0.1", V2Application.mServerIP);

		activity = open("dalsavel://nohost.invalid/100001/Tom/x/");
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.paser_IDN_failed), ShadowToast.getTextOfLatestToast());
		// The full link must be refused before its room id is stored in confinfo.
		assertFalse(app.getSharedPreferences("confinfo", Context.MODE_PRIVATE).contains("mRoomId"));
	}

	@Test
	public void aConferenceIdThatIsNotANumberIsRefused() throws Exception {
		conferences = startConferenceServer();
		// A non-numeric id must be refused at once with error_URL_message, and nothing may start
		// within 1 s.
		Activity activity = open("dalsavel://127.0.0.1:" + management.getPort() + "/abc/");
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
		assertNull(waitForStartedActivity(activity, 1000));

		activity = open("dalsavel://127.0.0.1/abc/Tom/x/");
		assertTrue(activity.isFinishing());
		assertEquals(app.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
		// Gives the full-link path a second to reach the conference server; nothing may arrive
		// there.
		Thread.sleep(1000);
		assertTrue(conferences.received().isEmpty());
	}

	@Test
	public void anUnknownConferenceIsNotEntered() throws Exception {
		// Short link: nothing is found, the screen waits until the user cancels.
		Activity activity = open("dalsavel://127.0.0.1:" + management.getPort() + "/999999/");
		// An unknown id opens nothing within 2 s, and the activity stays open until cancelled.
		assertNull(waitForStartedActivity(activity, 2000));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.bt_cancleenter).performClick();
		assertTrue(activity.isFinishing());

		// Full link: the conference server refuses the entry.
		conferences = startConferenceServer();
		final Activity direct = open("dalsavel://127.0.0.1/999999/Tom/x/");
		assertTrue("not refused", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return direct.isFinishing();
			}
		}, 15000));
		// The refusal shows the entercode_2007 toast, no room opens, and the server lists nobody
		// in 999999.
		assertEquals(app.getString(R.string.entercode_2007), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(conferences.participants("999999").isEmpty());
	}

	/**
	 * Opens the link as the system would: a VIEW intent, resolved through the manifest; the
	 * service the activity starts in onCreate is created before anything else runs on the main
	 * thread, as on a device.
	 */
	private Activity open(String link) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
		// The manifest's intent filter must route the link to URLEnterMeeting, or the test fails
		// here.
		assertEquals(URLEnterMeeting.class.getName(), target.activityInfo.name);
		intent.setClassName(app, target.activityInfo.name);
		ActivityController<URLEnterMeeting> controller = Robolectric.buildActivity(URLEnterMeeting.class, intent).create();
		// onCreate must have started LocalService. The service is created by hand only on a test's
		// first open, and later opens in the same test reuse it.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(LocalService.class.getName(), service.getComponent().getClassName());
		if (!serviceCreated) {
			Robolectric.buildService(LocalService.class, service).create();
			serviceCreated = true;
		}
		// The rest of the lifecycle runs only after the service exists, so the activity meets a
		// created service.
		return controller.start().resume().visible().get();
	}

	/**
	 * JUnit makes a new instance for each test, so this starts false in every test.
	 */
	private boolean serviceCreated;

	private static ConferenceServer startConferenceServer() throws Exception {
		// Port 5222 may still be held for a moment by another run.
		for (int i = 0;; i++) {
			try {
				return ConferenceServer.start(5222);
			} catch (java.net.BindException e) {
				// Makes 31 attempts, one second apart, before rethrowing the bind failure.
				if (i == 30) {
					throw e;
				}
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * Idles the main looper before each check so posted work runs, then polls every 20 ms. Returns
	 * true as soon as the condition holds, and false after the timeout.
	 */
	private static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	/**
	 * Same polling as waitFor; each started intent is consumed when it is returned.
	 */
	private static Intent waitForStartedActivity(Activity activity, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}
}
