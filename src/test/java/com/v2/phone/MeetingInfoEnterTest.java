package com.v2.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import com.v2.meet.phone.R;

import calreno.V2Application;
import calreno.iq.IQProcessor;
import calreno.message.Messages;
import lantanor.ConfRoomActivity;
import lantanor.RoomFixture;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.Conferences;

@RunWith(RobolectricTestRunner.class)
public class MeetingInfoEnterTest {
	private RoomFixture f;

	@Before
	public void setUp() throws Exception {
		// the management stand-in lists a second machine (entry 1) where nothing listens on 5222
		File data = File.createTempFile("standin", ".properties");
		data.deleteOnExit();
		Files.write(data.toPath(), Files.readAllBytes(Conferences.dataFile().toPath()));
		Files.write(data.toPath(), "\nmachine.2.machinename=Second\nmachine.2.machinejabberdip=127.0.0.2\n".getBytes("UTF-8"),
				StandardOpenOption.APPEND);
		// The property is set only while the fixture starts and is cleared in finally, so later
		// fixtures read the default data even if start throws.
		System.setProperty("standin.data", data.getPath());
		try {
			f = RoomFixture.start();
		} finally {
			System.clearProperty("standin.data");
		}
	}

	@After
	public void tearDown() {
		f.stop();
		// mAutoSelectServer is static, so it is reset to keep one test's auto select from reaching
		// the next.
		V2Application.mAutoSelectServer = false;
	}

	/**
	 * Drains every started intent, failing if any of them is the conference room.
	 */
	private void assertNoRoomStarted() {
		Intent started;
		while ((started = shadowOf(f.app).getNextStartedActivity()) != null) {
			assertFalse(ConfRoomActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void wrongConferencePasswordShowsTheEntryErrorAndNoRoomOpens() throws Exception {
		f.openMeetingInfo(RoomFixture.CONF_WITH_PASSWORD);
		f.typeAndEnter("Alice", "999999");

		// The expected toast is the app's own string resource, so the check follows its wording.
		String error = f.app.getString(R.string.entercode_10201);
		RoomFixture.await("the entry error is shown", () -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())),
				RoomFixture.TIMEOUT_MS);
		assertFalse(f.info.get().isFinishing());
		// The wrong password left no participant on the server.
		assertTrue(f.conference.participants(RoomFixture.CONF_WITH_PASSWORD).isEmpty());
		assertNoRoomStarted();
	}

	@Test
	public void cancelBeforeTheAnswerIsHandledOpensNoRoomAndTheUserLeavesTheConference() throws Exception {
		f.openMeetingInfo(RoomFixture.CONF_NO_PASSWORD);
		f.typeAndEnter("Alice", null);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // queued now: handled before the answer
		// Waits up to TIMEOUT_MS for Alice to join on the server, then 300 ms for the answer to
		// arrive; because cancel was queued first, the app must then leave.
		long end = System.currentTimeMillis() + RoomFixture.TIMEOUT_MS;
		while (!f.conference.participants(RoomFixture.CONF_NO_PASSWORD).contains("Alice") && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(300); // the answer reaches the app

		RoomFixture.await("Alice leaves the conference on the server",
				() -> !f.conference.participants(RoomFixture.CONF_NO_PASSWORD).contains("Alice"), RoomFixture.TIMEOUT_MS);
		// Polling a condition that never holds serves as a 500 ms pause, so late events run before
		// the last checks.
		RoomFixture.poll(() -> false, 500);
		assertFalse(wait.isShowing());
		assertFalse(f.info.get().isFinishing());
		assertNoRoomStarted();
	}

	@Test
	public void cancelWhileConnectingOpensNoRoomAndTheAppHangsUp() throws Exception {
		f.conference.headerDelayMs = 1000; // a slow server: the wait dialog stays while the app connects
		f.openMeetingInfo(RoomFixture.CONF_NO_PASSWORD);
		f.typeAndEnter("Alice", null);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		RoomFixture.poll(() -> false, 300);
		// Cancel is tapped while the connection is still in progress; once connected, the app must
		// send unavailable presence.
		wait.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		RoomFixture.await("the app hangs up once connected", () -> f.conference.received().stream()
				.anyMatch(r -> r.xml.contains("type='unavailable'")), RoomFixture.TIMEOUT_MS);
		RoomFixture.poll(() -> false, 500);
		assertFalse(wait.isShowing());
		assertNoRoomStarted();
		assertFalse(f.conference.participants(RoomFixture.CONF_NO_PASSWORD).contains("Alice"));
	}

	@Test
	public void cancelTellsTheEntrysListenerThatEnteringFailed() throws Exception {
		f.conference.headerDelayMs = 1000;
		List<Boolean> told = new ArrayList<Boolean>();
		V2Application app = V2Application.GetApplication();
		// true means the attempt started; told collects each result the entry's listener reports.
		assertTrue(app.TryEnterConf("127.0.0.1", RoomFixture.CONF_NO_PASSWORD, "Alice", null, null, null, f.app, told::add));
		RoomFixture.poll(() -> false, 300); // connecting
		app.TryCancelEnterConf();
		// The cancel reports exactly one false to the listener at once, before the slow connection
		// finishes.
		assertEquals(Arrays.asList(false), told);
		RoomFixture.await("the app hangs up once connected", () -> f.conference.received().stream()
				.anyMatch(r -> r.xml.contains("type='unavailable'")), RoomFixture.TIMEOUT_MS);
	}

	private int leaveBroadcasts() {
		int n = 0;
		// Counts the Msg_ConfLeave broadcasts over a copy of the app's broadcast list.
		for (Intent i : List.copyOf(shadowOf(f.app).getBroadcastIntents())) {
			n += Messages.Msg_ConfLeave.equals(i.getSerializableExtra("MsgType")) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theConferenceConnectionConnectsAgainAfterCloseAndReportsEachDrop() throws Exception {
		IQProcessor p = new IQProcessor(f.app);
		p.SetServerInfo("127.0.0.1", "5222");
		assertTrue(p.Connection());
		p.Close();
		// After Close, leaving still counts as done and sending a packet fails, since there is no
		// connection.
		assertTrue("leaving with no connection counts as done", p.HandleConfExit(true));
		assertFalse(IQProcessor.SendPacket(new Presence(Presence.Type.unavailable)));

		assertTrue(p.Connection());
		// Two drops in a row: each must raise the leave count by one, and Connection must succeed
		// again afterwards.
		for (int drop = 1; drop <= 2; drop++) {
			f.conference.dropAll();
			// A final copy of drop for the lambda.
			int n = drop;
			RoomFixture.await("drop " + n + " is reported", () -> leaveBroadcasts() == n, RoomFixture.TIMEOUT_MS);
			assertTrue(p.Connection());
		}
		p.Close();
	}

	@Test
	public void theChosenServerIsEnteredAndAutoSelectTriesTheOthersThenEntryZero() throws Exception {
		MeetingInfo m = f.openMeetingInfo(RoomFixture.CONF_NO_PASSWORD);
		Spinner servers = (Spinner) m.findViewById(R.id.selectserver_spinner);
		// Two entries: the server's own machine and the added Second.
		assertEquals(2, servers.getCount());
		TextView second = (TextView) servers.getAdapter().getView(1, null, servers).findViewById(R.id.server_address);
		assertEquals("127.0.0.2", second.getText().toString());

		// the second machine chosen: the app connects there (nothing listens) and the wait ends
		servers.setSelection(1);
		// Idling lets the spinner's selection take effect before entering.
		ShadowLooper.idleMainLooper();
		f.typeAndEnter("Alice", null);
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		RoomFixture.await("the failed entry closes the wait dialog", () -> !wait.isShowing(), RoomFixture.TIMEOUT_MS);
		// Nothing reached the conference server, so the app used the chosen unreachable machine.
		assertTrue(f.conference.received().isEmpty());

		// auto select: entry 1 (unreachable) is tried, then entry 0, the stand-in
		m.findViewById(R.id.box_auto_select).performClick();
		m.findViewById(R.id.meetingroom_login).performClick();
		f.awaitRoom();
		assertTrue(f.conference.participants(RoomFixture.CONF_NO_PASSWORD).contains("Alice"));
	}

	@Test
	public void emptyNicknameIsRefusedBeforeAnyConnection() throws Exception {
		f.openMeetingInfo(RoomFixture.CONF_NO_PASSWORD);
		// A nickname of spaces alone is refused with the nickname prompt, and no packet reaches
		// the server.
		f.typeAndEnter("  ", null);

		assertEquals(f.app.getString(R.string.meeting_inputnickname), ShadowToast.getTextOfLatestToast());
		RoomFixture.poll(() -> false, 500);
		assertTrue(f.conference.received().isEmpty());
	}
}
