/*
 * Checks that editing a conference from the list's swipe menu changes the conference the test
 * server holds, and that the new values come back to the list. The server is started before the
 * test and stopped after it. The single test then runs in order: the list opens, the edit screen
 * is filled and submitted, and its result is handed back to the list.
 */
package com.v2.phone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.v2.meet.phone.R;

import standin.Conferences;

/** Job 6: the swipe menu's "edit" opens MeetingModify, whose submit changes the server's conference. */
@RunWith(RobolectricTestRunner.class)
public class MeetingModifyTest {
	@Before
	public void setUp() throws Exception {
		// Each test gets a freshly started server, so the edit below starts from the server's
		// initial data.
		Harness.startServer();
	}

	@After
	public void tearDown() {
		Harness.stopServer();
	}

	@Test
	public void editChangesTheServersConference() {
		Harness.remember("alice", "alice123");
		ConferenceList list = Harness.launch();
		Harness.swipeMenu(list, "Project review", 0);
		// The pending start is captured before it is followed, because its intent is needed later
		// to hand the edit screen's result back to the list with receiveResult.
		ShadowActivity.IntentForResult started = shadowOf(list).peekNextStartedActivityForResult();
		MeetingModify edit = Harness.follow(list, MeetingModify.class);
		// The form opens with the chosen row's values already filled in: topic, attendee limit 8
		// and chair password 333333.
		assertEquals("Project review", ((TextView) edit.findViewById(R.id.meetingadd_topic)).getText().toString());
		assertEquals("8", ((EditText) edit.findViewById(R.id.number_limit)).getText().toString());
		assertEquals("333333", ((EditText) edit.findViewById(R.id.meetingadd_chairpass)).getText().toString());

		Harness.type(edit.findViewById(R.id.number_limit), "12");
		Harness.type(edit.findViewById(R.id.meetingadd_chairpass), "chair999");
		Harness.type(edit.findViewById(R.id.meetingadd_userpass), "user999");
		Harness.click(edit.findViewById(R.id.meetingadd_submit));

		Conferences.Conference c = Conferences.get("200002");
		assertEquals("12", c.attendnum);
		assertEquals("chair999", c.chairmanpwd);
		assertEquals("user999", c.confuserpwd);
		// The end time was never typed, so it must come back unchanged; this catches a submit that
		// blanks or resets fields the user left alone.
		assertEquals("2035-12-31 18:00:00", c.endtime);
		assertTrue(edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The new limit travels back in the result intent as the string extra attendnum.
		assertEquals("12", shadowOf(edit).getResultIntent().getStringExtra("attendnum"));
		// Delivers the result to the list the way the system would, then lets queued work run so
		// the list can reload.
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
		Harness.settle();
		// After a RESULT_OK edit, the list must show exactly the server's topics in the same
		// order.
		assertEquals(Harness.serverTopics(), Harness.topics(list));
	}
}
