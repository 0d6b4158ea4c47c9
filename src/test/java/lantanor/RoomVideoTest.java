/*
 * Checks opening remote video from Alice's participant list, with Bob entered in setUp to offer
 * cameras. The first test taps Bob's row to send a video apply, start his camera and fill one grid
 * slot. It then double-taps the player to hide and restore the action bar and bottom bar, taps
 * again to close, and reopens the camera after Bob removes and re-offers it. The second test
 * checks that a tap on Alice's own row only shows a toast, and that of five offered cameras four
 * open while the fifth is refused. Rows are tapped through tapRow.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.meet.phone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 16: remote video (tap a participant to open or close it, double-tap to focus), and the rules of opening. */
@RunWith(RobolectricTestRunner.class)
public class RoomVideoTest {
	static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	private RoomFixture f;
	private RoomFixture.Peer bob;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
		bob = f.enterPeer(CONF, "Bob", null);
	}

	@After
	public void tearDown() {
		f.stop();
	}

	/** Taps the participant list row showing this name. */
	private void tapRow(String name) {
		ListView lv = (ListView) f.room.findViewById(R.id.listview);
		int pos = f.participantPosition(name);
		// Fails with the missing name rather than an index error further on.
		assertTrue(name + " is listed", pos >= 0);
		// Builds the row through the adapter and passes its position as both position and id, so
		// the list's item-click listener runs as for a real tap. Idling then runs any posted work.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tappingAParticipantOpensAndClosesItsVideoAndADoubleTapFocusesIt() throws Exception {
		bob.offerCamera("{bob-cam}", true, "Camera");
		f.enter(CONF, "Alice", null);
		RoomFixture.await("Bob's camera is listed", () -> f.participantRow("Bob") != null
				&& RoomUsersTest.icon(f.participantRow("Bob"), R.id.userlist_videocap) == R.drawable.user_item_camera_usable,
				RoomFixture.TIMEOUT_MS);

		tapRow("Bob");
		// The server must get an apply from Alice that names Bob's camera.
		assertTrue(f.awaitServer("Alice", "dalsavel:video:apply").contains("{bob-cam}"));
		// Bob is told to start sending immediately.
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "dalsavel:conf:videostatus", "immediately"));
		final ViewGroup videos = (ViewGroup) f.room.findViewById(R.id.absoluteLayout);
		RoomFixture.await("Bob's video plays in a slot", () -> videos.getChildCount() == 1, RoomFixture.TIMEOUT_MS);
		assertEquals("Bob", ((TextView) videos.getChildAt(0).findViewById(R.id.user_name)).getText().toString());

		// double-tap: that video alone, the bars hidden; again: back
		View player = videos.getChildAt(0).findViewById(R.id.player_view);
		RoomFixture.doubleTap(player);
		assertFalse(f.room.getActionBar().isShowing());
		assertEquals(View.GONE, f.room.findViewById(R.id.roombottom).getVisibility());
		RoomFixture.doubleTap(player);
		assertTrue(f.room.getActionBar().isShowing());
		assertEquals(View.VISIBLE, f.room.findViewById(R.id.roombottom).getVisibility());

		tapRow("Bob");
		assertTrue(f.awaitServer("Alice", "dalsavel:video:close").contains("{bob-cam}"));
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "dalsavel:conf:videostatus", "stop"));
		RoomFixture.await("the slot is freed", () -> videos.getChildCount() == 0, RoomFixture.TIMEOUT_MS);

		// Bob's client removes the playing camera, then offers it again: opened again, its touches
		// name it as the grid's first and only video
		tapRow("Bob");
		RoomFixture.await("Bob's video plays again", () -> videos.getChildCount() == 1, RoomFixture.TIMEOUT_MS);
		// The removal names Bob's camera under his full room identity, built from bob.room() and
		// "/Bob".
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:deviceremove'><user lid='" + bob.room()
				+ "/Bob'><mmid>{bob-cam}</mmid></user></query>");
		RoomFixture.await("the removed camera's slot is freed", () -> videos.getChildCount() == 0, RoomFixture.TIMEOUT_MS);
		bob.offerCamera("{bob-cam}", true, "Camera");
		// Waits until the app knows the camera again and the row shows it usable before tapping.
		RoomFixture.await("Bob's camera is known again", () -> calreno.V2Application.GetApplication().GetUserByDevID("{bob-cam}") != null
				&& RoomUsersTest.icon(f.participantRow("Bob"), R.id.userlist_videocap) == R.drawable.user_item_camera_usable,
				RoomFixture.TIMEOUT_MS);
		tapRow("Bob");
		RoomFixture.await("Bob's video plays once more", () -> videos.getChildCount() == 1, RoomFixture.TIMEOUT_MS);
		// Tag 0 marks the reopened player as the first grid slot, since the removal freed the
		// earlier slot.
		assertEquals(0, videos.getChildAt(0).findViewById(R.id.player_view).getTag());
	}

	@Test
	public void atMostFourVideosOpenAndNoneOfYourOwn() throws Exception {
		bob.offerCamera("{bob-cam}", true, "Camera");
		for (int i = 1; i <= 4; i++) {
			// Four extra cameras are offered with the flag false. They list as separate rows named
			// Bob_Cam1 to Bob_Cam4.
			bob.offerCamera("{bob-cam" + i + "}", false, "Cam" + i);
		}
		f.enter(CONF, "Alice", null);
		RoomFixture.await("Bob's five cameras are listed", () -> f.shownParticipants().contains("Bob_Cam4"),
				RoomFixture.TIMEOUT_MS);

		tapRow("Alice");
		// Tapping one's own row only shows a toast that the local video is already open.
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.localvideo_isopen)));
		tapRow("Bob");
		for (int i = 1; i <= 4; i++) {
			tapRow("Bob_Cam" + i);
		}
		// Bob's camera plus Cam1 to Cam3 fill four slots, so the tap on Cam4 is refused. The toast
		// is max_open, then 4, then way_video.
		assertEquals(f.app.getString(R.string.max_open) + 4 + f.app.getString(R.string.way_video), ShadowToast.getTextOfLatestToast());
		// Cam3's apply is the last one allowed, so waiting for it means all four requests have
		// been sent.
		f.awaitServer("Alice", "dalsavel:video:apply", "{bob-cam3}");
		final ViewGroup videos = (ViewGroup) f.room.findViewById(R.id.absoluteLayout);
		RoomFixture.await("four videos play", () -> videos.getChildCount() == 4, RoomFixture.TIMEOUT_MS);
		// Exactly four applies were sent, and no request named Cam4.
		assertEquals(4, f.serverReceived("Alice", "dalsavel:video:apply").size());
		assertTrue(f.serverReceived("Alice", "{bob-cam4}").isEmpty());
	}
}
