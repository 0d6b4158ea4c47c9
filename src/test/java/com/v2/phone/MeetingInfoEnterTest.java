package com.v2.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.v2.meet.phone.R;

import lantanor.ConfRoomActivity;
import lantanor.RoomFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingInfoEnterTest {
	private RoomFixture f;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
	}

	@After
	public void tearDown() {
		f.stop();
	}

	@Test
	public void wrongConferencePasswordShowsTheEntryErrorAndNoRoomOpens() throws Exception {
		f.openMeetingInfo(RoomFixture.CONF_WITH_PASSWORD);
		f.typeAndEnter("Alice", "999999");

		String error = f.app.getString(R.string.entercode_10201);
		RoomFixture.await("the entry error is shown", () -> error.equals(String.valueOf(ShadowToast.getTextOfLatestToast())),
				RoomFixture.TIMEOUT_MS);
		assertFalse(f.info.get().isFinishing());
		assertTrue(f.conference.participants(RoomFixture.CONF_WITH_PASSWORD).isEmpty());
		Intent started;
		while ((started = shadowOf(f.app).getNextStartedActivity()) != null) {
			assertFalse(ConfRoomActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}

	@Test
	public void emptyNicknameIsRefusedBeforeAnyConnection() throws Exception {
		f.openMeetingInfo(RoomFixture.CONF_NO_PASSWORD);
		f.typeAndEnter("  ", null);

		assertEquals(f.app.getString(R.string.meeting_inputnickname), ShadowToast.getTextOfLatestToast());
		RoomFixture.poll(() -> false, 500);
		assertTrue(f.conference.received().isEmpty());
	}
}
