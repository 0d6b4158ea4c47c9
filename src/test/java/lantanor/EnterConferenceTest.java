/*
 * Checks that entering a password-protected conference from MeetingInfo opens the room, lists both
 * the user and a peer who joined earlier, and closes MeetingInfo. The fixture is stopped after the
 * test only if it was started.
 */
package lantanor;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterConferenceTest {
	private RoomFixture f;

	@After
	public void tearDown() {
		if (f != null) {
			f.stop();
		}
	}

	@Test
	public void enterOpensTheRoomListingTheUserAndAPeerWhoWasThereBefore() throws Exception {
		f = RoomFixture.start();
		// Bob enters first, so Alice's list must include members already in the room, not only
		// those who join after her.
		f.enterPeer(RoomFixture.CONF_WITH_PASSWORD, "Bob", RoomFixture.PASSWORD);

		f.openMeetingInfo(RoomFixture.CONF_WITH_PASSWORD);
		f.typeAndEnter("Alice", RoomFixture.PASSWORD);
		f.awaitRoom();

		RoomFixture.await("the participant list shows Alice and Bob",
				() -> f.shownParticipants().contains("Alice") && f.shownParticipants().contains("Bob"), RoomFixture.TIMEOUT_MS);
		assertTrue(f.info.get().isFinishing());
		// the handshake ends with the app announcing its camera as a device source
		f.awaitServer("Alice", "dalsavel:conf:mmsrc", "Android Camera");
	}
}
