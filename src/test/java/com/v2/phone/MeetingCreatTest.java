/*
 * Tests the meeting create form. The first test logs alice in, fills MeetingCreat and sends it. It
 * then checks that the server stored every field under alice and that MeetingInfo opens for the
 * new id. The second test builds the form alone, with no server, and checks the toast for each
 * input that the form refuses.
 */
package com.v2.phone;

import static org.junit.Assert.*;

import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import com.v2.meet.phone.R;

import standin.Conferences;

/**
 * Job 5: creating a meeting, and the create form's checks. The create button ignores a tap within
 * 5 s of the last; util is instrumented so that its clock is the test's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "util")
public class MeetingCreatTest {

	/**
	 * Fills the form's five fields; the subject is always "Plans for May", which the first test
	 * expects back as the stored content.
	 */
	private static void fill(MeetingCreat form, String topic, String number, String chairPwd, String userPwd) {
		Harness.type(form.findViewById(R.id.meetingadd_topic), topic);
		Harness.type(form.findViewById(R.id.number_limit), number);
		Harness.type(form.findViewById(R.id.meeting_sbuject), "Plans for May");
		Harness.type(form.findViewById(R.id.meeting_chairpass), chairPwd);
		Harness.type(form.findViewById(R.id.meeting_userpass), userPwd);
	}

	@Test
	public void aCreatedMeetingIsOnTheServerAndOpensInMeetingInfo() throws Exception {
		// Only this test needs the server, so it starts and stops it here rather than in a @Before
		// method.
		Harness.startServer();
		try {
			Harness.remember("alice", "alice123");
			ConferenceList list = Harness.launch();
			Harness.click(list.findViewById(R.id.title_creat));
			MeetingCreat form = Harness.follow(list, MeetingCreat.class);
			fill(form, "Design sync", "5", "chair123", "user123");
			Harness.click(form.findViewById(R.id.cread_send));

			assertEquals("Meeting created.", ShadowToast.getTextOfLatestToast());
			// On success the form finishes and starts MeetingInfo with the new conference id as
			// "confid".
			assertTrue(form.isFinishing());
			MeetingInfo info = Harness.follow(form, MeetingInfo.class);
			Conferences.Conference c = Conferences.get(info.getIntent().getStringExtra("confid"));
			assertNotNull(c);
			assertEquals("alice", c.username);
			assertEquals("Design sync", c.topic);
			assertEquals("Plans for May", c.content);
			assertEquals("5", c.attendnum);
			assertEquals("chair123", c.chairmanpwd);
			assertEquals("user123", c.confuserpwd);
			assertEquals("Design sync", ((TextView) info.findViewById(R.id.meeting_topic)).getText().toString());
		} finally {
			Harness.stopServer();
		}
	}

	@Test
	public void theFormChecksTopicNumberAndBothPasswordsBeforeAnyCall() {
		MeetingCreat form = Robolectric.buildActivity(MeetingCreat.class).setup().get();
		// Each row holds a topic, attendee count, chair password, conference password and the
		// expected toast. " " is refused as no topic, "chair" has 5 characters, and " user " has 6
		// only with its spaces, so spaces are trimmed before the length check.
		String[][] cases = {
				{ " ", "5", "chair123", "user123", "Enter a topic." },
				{ "Sync", "", "chair123", "user123", "Enter the number of attendees." },
				{ "Sync", "0", "chair123", "user123", "The number of attendees cannot be 0." },
				{ "Sync", "5", "", "user123", "Enter the chair password." },
				{ "Sync", "5", "chair123", "", "Enter the conference password." },
				{ "Sync", "5", "same123", "same123", "The chair password and the conference password must differ." },
				{ "Sync", "5", "chair", "user123", "The chair password needs at least 6 characters." },
				{ "Sync", "5", "chair123", " user ", "The conference password needs at least 6 characters." } };
		for (String[] c : cases) {
			fill(form, c[0], c[1], c[2], c[3]);
			// Moving the clock 10 s past each earlier tap gets past the 5 s tap guard, so every
			// case reaches the checks.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
			form.findViewById(R.id.cread_send).performClick();
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
			// None of the refused inputs may close the form.
			assertFalse(form.isFinishing());
		}
	}
}
