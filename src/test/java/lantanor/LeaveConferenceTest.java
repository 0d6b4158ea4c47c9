package lantanor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.v2.meet.phone.R;
import com.v2.phone.ConferenceList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveConferenceTest {
	private static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	private RoomFixture f;
	private RoomFixture.Peer bob;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
		bob = f.enterPeer(CONF, "Bob", null);
		f.enter(CONF, "Alice", null);
	}

	@After
	public void tearDown() {
		f.stop();
	}

	@Test
	public void backThenOkInTheExitDialogReturnsToTheListAndThePeerIsToldTheUserLeft() throws Exception {
		f.room.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();

		assertNotNull(f.awaitStarted(ConferenceList.class, RoomFixture.TIMEOUT_MS));
		assertTrue(f.room.isFinishing());
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "dalsavel:conf:user", "remove", CONF + "@"
				+ standin.ConferenceServer.SERVICE + "/Alice"));
		assertFalse(f.conference.participants(CONF).contains("Alice"));
	}

	@Test
	public void aDroppedConnectionReturnsToTheListWithServerInterruptAndTheAppEntersAgain() throws Exception {
		ConfRoomActivity first = f.room;
		assertTrue(f.conference.drop(CONF, "Alice"));

		assertNotNull(f.awaitStarted(ConferenceList.class, RoomFixture.TIMEOUT_MS));
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.server_interrupt)));
		assertTrue(first.isFinishing());

		f.awaitRoom();
		RoomFixture.await("Alice is back in the conference", () -> f.conference.participants(CONF).contains("Alice"),
				RoomFixture.TIMEOUT_MS);
	}
}
