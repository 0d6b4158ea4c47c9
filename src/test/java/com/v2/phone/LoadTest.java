/*
 * Robolectric tests of starting the app from its launcher against the test management server. They
 * check that credentials remembered at login are used on the next launch. They also check that a
 * refused login or a server that never answers still opens the list as a guest without blocking
 * the splash screen. Harness.launch resets the app's process-wide state on each call, so a second
 * launch in one test acts as a restart.
 */
package com.v2.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.v2.meet.phone.R;

import calreno.V2Application;

/**
 * Job 1: the app started from its launcher (the splash screen Load) with the management server
 * stand-in, as a user starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {
	@Before
	public void setUp() throws Exception {
		Harness.startServer();
	}

	@After
	public void tearDown() {
		Harness.stopServer();
	}

	@Test
	public void theNextLaunchLogsInWithTheCredentialsRememberedAtLogin() {
		ConferenceList guest = Harness.launch();
		assertEquals("Log in", Harness.titleButton(guest));
		assertEquals(Harness.serverTopics(), Harness.topics(guest));

		// true checks the remember box, so the next launch logs in with these credentials.
		Harness.logIn(guest, "alice", "alice123", true);
		assertEquals("Log off", Harness.titleButton(guest));

		ConferenceList registered = Harness.launch();
		assertEquals("Log off", Harness.titleButton(registered));
		assertEquals(View.VISIBLE, registered.findViewById(R.id.title_creat).getVisibility());
		// The real name comes from the server's answer to the automatic login.
		assertEquals("Alice Smith", V2Application.mRealName);
		assertEquals(Harness.serverTopics(), Harness.topics(registered));
		// The automatic login must close every dialog it showed.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertFalse("no dialog is left open: " + d, d.isShowing());
		}
	}

	@Test
	public void aRefusedOrSlowLoginOpensTheListUnregisteredAndDoesNotFreezeTheSplashScreen() throws Exception {
		// A remembered wrong password gives a guest list, and the saved password is cleared.
		Harness.remember("alice", "wrong");
		assertEquals("Log in", Harness.titleButton(Harness.launch()));
		assertNull("refused credentials are forgotten", Harness.remembered());

		// A server that takes the login but does not answer, then drops it.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// The socket is bound to the loopback address with a backlog of 5, so the app's connection
		// is queued but never answered; the 10 s timeout limits the later accept.
		silent.setSoTimeout(10000);
		Harness.prefs().edit().putString("mServerPort", String.valueOf(silent.getLocalPort())).commit();
		Harness.remember("alice", "alice123");
		Load load = Harness.startLoad();
		long start = System.currentTimeMillis();
		// Idling 3 s of looper time runs the splash screen's delayed steps; under 4 s of wall time
		// shows the main thread did not wait on the silent login.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue("the splash screen froze", System.currentTimeMillis() - start < 4000);
		// Accepting and closing drops the queued connection, so the login fails on reading rather
		// than being refused, and the remembered password is kept.
		silent.accept().close();
		silent.close();
		assertEquals("Log in", Harness.titleButton(Harness.follow(load, ConferenceList.class)));
		assertEquals("a server that can't be read keeps them", "alice123", Harness.remembered());
	}
}
