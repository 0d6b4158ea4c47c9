/*
 * Robolectric tests that drive the conference list screen as a user does, against a test
 * management server that setUp starts for each test and tearDown stops. Each test starts the app
 * anew with Harness.launch, then types, clicks, sends touch gestures or broadcasts. It checks the
 * rows shown against Conferences, the server's own data, or checks the dialogs, toasts and started
 * screens. Harness.settle after each step runs the main looper until the app's background threads
 * are done, so the assertions see finished work. Some tests instead point the app at a local HTTP
 * server that answers with a SOAP fault, or call WebService and Xml_PullParser directly.
 */
package com.v2.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.v2.meet.phone.R;
import com.v2.webservice.ConferenceBean;
import com.v2.webservice.WebService;
import com.v2.webservice.Xml_PullParser;

import calreno.V2Application;
import standin.Conferences;
import util.BaseSharedPreferences;

/** Jobs 2, 3, 4, 7, 9 and 13 on the conference list, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceListTest {
	@Before
	public void setUp() throws Exception {
		// Each test gets its own server on a free port, and startServer writes its address into
		// the saved settings before launch reads them.
		Harness.startServer();
	}

	@After
	public void tearDown() {
		// stopServer settles first, so no background call made by the test is still running when
		// the server goes away.
		Harness.stopServer();
	}

	@Test
	public void firstStartAsksForTheServerSavesItAndListsItsMachinesAndConferences() {
		// Clearing the preferences also removes the address startServer saved, so this launch
		// behaves as a first start and shows the settings dialog.
		Harness.prefs().edit().clear().commit();
		// The hardware codec setting is saved as on before the launch, so the switch must open
		// checked.
		BaseSharedPreferences.getInstance(RuntimeEnvironment.getApplication()).setisVieo(true);
		ConferenceList list = Harness.launch();
		Dialog settings = ShadowDialog.getLatestDialog();
		assertTrue(settings.isShowing());
		// the hardware codec switch shows what was saved before the restart, and turning it off is saved
		CompoundButton codec = (CompoundButton) settings.findViewById(R.id.message_notify_switch);
		assertTrue(codec.isChecked() && V2Application.GetApplication().isVideoCodec);
		Harness.click(codec);
		// After the click, neither the in-memory flag nor the saved preference may still be on.
		assertFalse(V2Application.GetApplication().isVideoCodec || BaseSharedPreferences.getInstance(list).getvideo());
		Harness.type(settings.findViewById(R.id.dialog_serverip), "127.0.0.1");
		Harness.type(settings.findViewById(R.id.dialog_serverport), String.valueOf(Harness.server.getPort()));
		Harness.click(settings.findViewById(R.id.dialog_next));

		// Next must save the typed address under the same two keys that startServer writes.
		assertEquals("127.0.0.1", Harness.prefs().getString("mServerIP", ""));
		assertEquals(String.valueOf(Harness.server.getPort()), Harness.prefs().getString("mServerPort", ""));
		Dialog servers = ShadowDialog.getLatestDialog();
		Spinner spinner = (Spinner) servers.findViewById(R.id.serverip_spinner);
		// The test server lists exactly one machine, and it is labelled as the conference server.
		assertEquals(1, spinner.getAdapter().getCount());
		View machine = spinner.getAdapter().getView(0, null, spinner);
		assertEquals("Conference server", ((TextView) machine.findViewById(R.id.master_slave)).getText().toString());

		Harness.click(servers.findViewById(R.id.dialog_save));
		assertFalse(servers.isShowing());
		// Save closes the machine dialog, and the list then shows every server conference in the
		// server's order.
		assertEquals(Harness.serverTopics(), Harness.topics(list));
		// The two conferences show opposite ones of the monitor_user and drift_user views.
		View board = row(list, "Board meeting");
		assertEquals(View.VISIBLE, board.findViewById(R.id.monitor_user).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.drift_user).getVisibility());
		View weekly = row(list, "Weekly team meeting");
		assertEquals(View.GONE, weekly.findViewById(R.id.monitor_user).getVisibility());
		assertEquals(View.VISIBLE, weekly.findViewById(R.id.drift_user).getVisibility());
	}

	/**
	 * Adds the header count to the topic's index because topics() skips header rows. With one
	 * header and the topic at index 2, adapter position 3 is built; an absent topic gives index
	 * -1, one position above the first row.
	 */
	private static View row(ConferenceList list, String topic) {
		ListView lv = (ListView) list.findViewById(R.id.conflist);
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + Harness.topics(list).indexOf(topic), null, lv);
	}

	@Test
	public void pullingDownShowsNewConferencesAndTypingFiltersTheRows() {
		ConferenceList list = Harness.launch();
		Conferences.Conference c = new Conferences.Conference();
		c.topic = "Late addition";
		// The conference is added to the server only after the list has loaded, so it must not
		// appear until the list is refreshed.
		Conferences.add(c);
		assertFalse(Harness.topics(list).contains("Late addition"));

		View lv = list.findViewById(R.id.conflist);
		// Pull-down gesture: a touch near the top at y = 5, then ten moves 40 px apart every 10
		// ms, and a release at y = 405 after 110 ms, a 400 px drag.
		long t0 = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 50, 5, 0));
		for (int s = 1; s <= 10; s++) {
			lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 10 * s, MotionEvent.ACTION_MOVE, 50, 5 + 40 * s, 0));
		}
		lv.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 110, MotionEvent.ACTION_UP, 50, 405, 0));
		// settle lets the refresh's background load finish before the rows are read.
		Harness.settle();
		assertEquals(Harness.serverTopics(), Harness.topics(list));
		assertTrue(Harness.topics(list).contains("Late addition"));

		// the conference box takes a topic as well as an id
		EditText box = (EditText) list.findViewById(R.id.enter_confid);
		// The mask keeps only the input class, so flags are ignored; the text class accepts
		// letters as well as digits.
		assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType() & InputType.TYPE_MASK_CLASS);
		// The match ignores case: "REVIEW" leaves only "Project review".
		Harness.type(box, "REVIEW");
		assertEquals(Collections.singletonList("Project review"), Harness.topics(list));
		// A digit string filters by conference id, so only the board meeting's row remains.
		Harness.type(list.findViewById(R.id.enter_confid), "3000");
		assertEquals(Collections.singletonList("Board meeting"), Harness.topics(list));
		// The clean button empties the filter, and the full list comes back.
		Harness.click(list.findViewById(R.id.clean));
		assertEquals(Harness.serverTopics(), Harness.topics(list));
	}

	@Test
	public void aWrongPasswordShowsTheErrorAndLogOffReturnsToGuest() {
		ConferenceList list = Harness.launch();
		// false leaves the remember box unchecked, so nothing is saved for later launches.
		Harness.logIn(list, "bob", "wrong", false);
		assertEquals("Wrong user name or password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A refused login keeps the guest state: the title button still reads Log in and the
		// create button stays hidden.
		assertEquals("Log in", Harness.titleButton(list));
		assertEquals(View.GONE, list.findViewById(R.id.title_creat).getVisibility());

		// Dismissing the error means the latest dialog is next the login dialog that logIn opens.
		ShadowDialog.getLatestDialog().dismiss();
		Harness.logIn(list, "bob", "bob123", false);
		assertEquals("Log off", Harness.titleButton(list));
		assertEquals(View.VISIBLE, list.findViewById(R.id.title_creat).getVisibility());

		// The title button now reads Log off; logout_cancelthis in its dialog confirms, and the
		// guest list again shows every conference.
		Harness.click(list.findViewById(R.id.title_first));
		Harness.click(ShadowDialog.getLatestDialog().findViewById(R.id.logout_cancelthis));
		assertEquals("Log in", Harness.titleButton(list));
		assertEquals(View.GONE, list.findViewById(R.id.title_creat).getVisibility());
		assertEquals(Harness.serverTopics(), Harness.topics(list));
	}

	@Test
	public void swipeDeleteRemovesTheConferenceFromTheServerAndTheList() {
		// Deleting needs a logged-in user, and the remembered credentials make launch log alice
		// in.
		Harness.remember("alice", "alice123");
		ConferenceList list = Harness.launch();
		// Menu item 1 is the delete entry, which asks for confirmation.
		Harness.swipeMenu(list, "Weekly team meeting", 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Delete this meeting?", ((TextView) confirm.findViewById(R.id.message)).getText().toString());
		Harness.click(confirm.findViewById(R.id.okbut));

		// Conference 100001, the swiped row, is gone from the server, and the other three rows
		// stay in server order.
		assertNull(Conferences.get("100001"));
		assertEquals(Arrays.asList("Project review", "Board meeting", "Sales training"), Harness.topics(list));
	}

	@Test
	public void swipeDeleteOnAFilteredListDeletesTheRowShown() {
		Harness.remember("alice", "alice123");
		ConferenceList list = Harness.launch();
		// With the filter "training" only Sales training is shown; the delete must remove that
		// conference, 400004, and leave 100001 on the server.
		Harness.type(list.findViewById(R.id.enter_confid), "training");
		Harness.settle();
		Harness.swipeMenu(list, "Sales training", 1);
		Harness.click(ShadowDialog.getLatestDialog().findViewById(R.id.okbut));

		assertNull(Conferences.get("400004"));
		assertNotNull(Conferences.get("100001"));
	}

	@Test
	public void enteringAConferenceIdOpensItsMeetingInfo() {
		ConferenceList list = Harness.launch();
		// A known six-digit id opens MeetingInfo with the id in its intent and the topic loaded
		// from the server.
		Harness.type(list.findViewById(R.id.enter_confid), "200002");
		Harness.click(list.findViewById(R.id.confid_enter));

		MeetingInfo info = Harness.follow(list, MeetingInfo.class);
		assertEquals("200002", info.getIntent().getStringExtra("confid"));
		assertEquals("Project review", ((TextView) info.findViewById(R.id.meeting_topic)).getText().toString());
	}

	@Test
	public void enterByIdRefusesIdsNotOfSixDigitsUnknownIdsAndRegisteredOnlyConferencesForGuests() {
		ConferenceList list = Harness.launch();
		// Each case pairs a typed id with its expected toast: five digits fail the length rule,
		// 999999 is unknown to the server, and 300003 is registered-only while launch leaves the
		// app a guest.
		String[][] cases = {
				{ "12345", "The conference ID has 6 digits." },
				{ "999999", "No such conference." },
				{ "300003", "This conference is for registered users only." } };
		for (String[] c : cases) {
			Harness.type(list.findViewById(R.id.enter_confid), c[0]);
			Harness.click(list.findViewById(R.id.confid_enter));
			// The id is the assertion message, so a failure names its case; no screen may be
			// started for any of them.
			assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
			assertNull(c[0], shadowOf(list).getNextStartedActivity());
		}
	}

	@Test
	public void aSecondReconnectionWhileRetryingKeepsTheOneRetry() {
		ConferenceList list = Harness.launch();
		// Two reconnection broadcasts arrive back to back, and only one progress dialog
		// (util.MyDialog) may be left showing.
		list.sendBroadcast(new Intent(V2Application.MSG_RECONNECTION));
		list.sendBroadcast(new Intent(V2Application.MSG_RECONNECTION));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Cancelling the list's timer stops further retries from running while the dialogs are
		// counted.
		list.timer.cancel();
		int progress = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			progress += d instanceof util.MyDialog && d.isShowing() ? 1 : 0;
		}
		assertEquals(1, progress);
	}

	@Test
	public void backAsksFirstAndOkFinishesTheList() {
		ConferenceList list = Harness.launch();
		// Back is sent as a down and an up; the list stays open until the exit dialog's OK is
		// tapped.
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Harness.settle();
		assertFalse(list.isFinishing());
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("Quit the app?", ((TextView) exit.findViewById(R.id.message)).getText().toString());

		Harness.click(exit.findViewById(R.id.okbut));
		assertTrue(list.isFinishing());
	}

	@Test
	public void aServerAnsweringWithAFaultIsReportedAndEnterByIdOpensNoEarlierConference() throws Exception {
		ConferenceList list = Harness.launch();
		Harness.type(list.findViewById(R.id.enter_confid), "200002");
		Harness.click(list.findViewById(R.id.confid_enter));
		// A first entry by id succeeds. After the failed refresh, entering 100001 must open
		// nothing, so the earlier query's conference is not reused.
		assertNotNull(shadowOf(list).getNextStartedActivity());

		// A SOAP fault body, sent with HTTP 500 by a local server on a free port.
		byte[] fault = ("<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'><soap:Body><soap:Fault>"
				+ "<faultcode>soap:Server</faultcode><faultstring>internal error</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes("UTF-8");
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", ex -> {
			ex.sendResponseHeaders(500, fault.length);
			ex.getResponseBody().write(fault);
			ex.close();
		});
		failing.start();
		// Only the port changes, so the app's next calls go to the failing server.
		V2Application.mServerPort = String.valueOf(failing.getAddress().getPort());
		try {
			// A refresh against the fault must end with the load-error toast.
			list.onRefresh();
			Harness.settle();
			assertEquals("Could not load the conference list.", ShadowToast.getTextOfLatestToast());
			Harness.type(list.findViewById(R.id.enter_confid), "100001");
			Harness.click(list.findViewById(R.id.confid_enter));
			assertNull(shadowOf(list).getNextStartedActivity());
			// A login against the same server reports that the reply could not be read.
			Harness.logIn(list, "alice", "alice123", false);
			assertEquals("Could not read the server reply.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			// stop(0) shuts the server at once, and doing it in finally frees the port even when
			// an assertion fails.
			failing.stop(0);
		}
	}

	@Test
	public void eachCallReportsItsOwnResultToItsOwnListenerAndANullServerIsTheStoredOne() {
		Harness.launch();
		WebService ws = WebService.GetWebServiceInstance();
		// The login code starts at 1, so the final check shows that the listener ran and reported
		// 0.
		int[] login = { 1 };
		// The login reports through its listener, while queryConference returns its code at once:
		// 2007 for an unknown id. After settling, the login listener must still hold its own
		// success code and not the query's.
		ws.LoginOrQuery(V2Application.mServerIP, "alice", "alice123", 0, code -> login[0] = code);
		assertEquals(2007, ws.queryConference(V2Application.mServerIP, "999999", null));
		Harness.settle();
		assertEquals(0, login[0]);
		// A null server makes queryConference use the stored mServerIP; 0 means success, and the
		// conference info then holds Project review.
		assertEquals(0, ws.queryConference(null, "200002", null));
		assertEquals("Project review", ws.getConferenceInfo().get(0).getTopic());
	}

	@Test
	public void aRoomWithoutConfshowIsListedWithTheRoomsAfterIt() {
		// The first room has no confshow element; the parser must still list it and keep room B
		// second.
		String xml = "<?xml version='1.0' encoding='UTF-8'?><roomlist><room jid='100001@conf' type='publicconf'><topic>A</topic></room>"
				+ "<room jid='200002@conf' type='publicconf'><topic>B</topic><confshow>1</confshow></room></roomlist>";
		List<ConferenceBean> rooms = new Xml_PullParser().getMLConferenceRoom(new ByteArrayInputStream(xml.getBytes()));
		assertEquals(2, rooms.size());
		assertEquals("B", rooms.get(1).getTopic());
	}
}
