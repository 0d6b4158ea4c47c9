/*
 * Checks three ways a user leaves a room: the back key with the exit dialog, a dropped connection
 * the app recovers from, and a server that stays down. Before each test, Bob enters a conference
 * without a password as a peer, then Alice enters through the app. The fixture is stopped after
 * every test.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import com.v2.meet.phone.R;
import com.v2.phone.ConferenceList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaveConferenceTest {
	private static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	private RoomFixture f;
	private RoomFixture.Peer bob;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
		// Bob is kept so tests can check what the server tells the other members.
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
		// Bob must receive a remove notice naming Alice's full address: the conference id at the
		// service, with her nick as the resource.
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "dalsavel:conf:user", "remove", CONF + "@"
				+ standin.ConferenceServer.SERVICE + "/Alice"));
		assertFalse(f.conference.participants(CONF).contains("Alice"));
	}

	@Test
	public void aDroppedConnectionReturnsToTheListWithServerInterruptAndTheAppEntersAgain() throws Exception {
		ConfRoomActivity first = f.room;
		// drop reports whether Alice was connected; after it, the app should return to the list
		// with the server-interrupt toast.
		assertTrue(f.conference.drop(CONF, "Alice"));

		assertNotNull(f.awaitStarted(ConferenceList.class, RoomFixture.TIMEOUT_MS));
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.server_interrupt)));
		assertTrue(first.isFinishing());

		// The app enters again with no tap; the server's member list confirms Alice is back.
		f.awaitRoom();
		RoomFixture.await("Alice is back in the conference", () -> f.conference.participants(CONF).contains("Alice"),
				RoomFixture.TIMEOUT_MS);
	}

	@Test
	public void withTheServerGoneTheRetryDialogShowsAfterThreeTriesAndCancelStaysOnTheList() throws Exception {
		f.conference.stop(); // the connection drops and every try (1 s, then every 5 s) is refused
		assertNotNull(f.awaitStarted(ConferenceList.class, RoomFixture.TIMEOUT_MS));

		// A one-element array lets the lambda hand back the dialog it found, since a captured
		// local must be effectively final.
		Dialog[] retry = new Dialog[1];
		// 20 s covers three tries, the first after 1 s and two more 5 s apart (about 11 s in all),
		// with room to spare.
		RoomFixture.await("the retry dialog shows after three tries", () -> {
			retry[0] = ShadowDialog.getLatestDialog();
			// The retry dialog is told apart from other dialogs by its right-hand button.
			return retry[0] != null && retry[0].isShowing() && retry[0].findViewById(R.id.btn_right) != null;
		}, 20000);
		assertEquals(f.app.getString(R.string.common_tooltip), ((TextView) retry[0].findViewById(R.id.tv_title)).getText().toString());
		assertEquals(f.app.getString(R.string.network_unstable_reconnect), ((TextView) retry[0].findViewById(R.id.tv_msg)).getText().toString());

		retry[0].findViewById(R.id.btn_right).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(retry[0].isShowing());
		assertFalse(f.list.get().isFinishing());
		Intent started;
		// Drains every started intent; none of them may reopen the room after cancel.
		while ((started = shadowOf(f.app).getNextStartedActivity()) != null) {
			assertFalse(ConfRoomActivity.class.getName().equals(started.getComponent().getClassName()));
		}
	}
}
