/*
 * Checks the room's participant list, with Bob entered in setUp and Alice entering in the test. It
 * checks Bob's row icons and name colour once he has a camera, the chair and the voice. It also
 * covers the search filter and its clear button, floating and docking the left column, and a
 * long-press on a departed participant's row while the list refresh is held back. The static icon
 * helper is shared with the speak and video tests.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.meet.phone.R;

import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import calreno.V2Application;

/** Job 15: the participant list (search, float/dock, icons). */
@RunWith(RobolectricTestRunner.class)
public class RoomUsersTest {
	static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	/**
	 * Password Bob uses to take the chair.
	 */
	static final String CHAIR_PASSWORD = "111111";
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

	/** The drawable resource an icon of a list row shows (0 for none). */
	static int icon(View row, int id) {
		ImageView iv = (ImageView) row.findViewById(id);
		// Robolectric's drawable shadow records the resource id a drawable was created from, so
		// rows are compared by resource and not by drawable instance.
		return iv.getDrawable() == null ? 0 : shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theListShowsIconsFiltersBySearchAndFloatsOrDocks() throws Exception {
		// Bob's client offers a camera, takes the chair and speaks
		bob.offerCamera("{bob-cam}", true, "Camera");
		bob.takeChair(CHAIR_PASSWORD);
		f.enter(CONF, "Alice", null);
		// Bob's speech apply is sent as a raw IQ from his client, after Alice has entered, so she
		// sees it arrive.
		bob.sendIq("get", null, "<query xmlns='dalsavel:voice:apply'><desc/></query>");

		// Awaited because the list refreshes asynchronously. The await treats a yellow name as the
		// chair mark.
		RoomFixture.await("the list shows Bob as chair, speaking, with a camera", () -> {
			View b = f.participantRow("Bob");
			return b != null && icon(b, R.id.userlist_voice) == R.drawable.user_item_voice
					&& icon(b, R.id.userlist_videocap) == R.drawable.user_item_camera_usable
					&& ((TextView) b.findViewById(R.id.userlist_username)).getCurrentTextColor() == f.app.getResources()
							.getColor(R.color.yellow);
		}, RoomFixture.TIMEOUT_MS);
		// Alice is listed before Bob.
		assertEquals(Arrays.asList("Alice", "Bob"), f.shownParticipants());

		// search
		EditText search = (EditText) f.room.findViewById(R.id.search_user);
		search.setText("bo");
		// Lower-case "bo" still leaves "Bob", so the filter ignores case. Idling the main looper
		// lets the posted filter update run.
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Bob"), f.shownParticipants());
		View clear = f.room.findViewById(R.id.search_clear);
		assertEquals(View.VISIBLE, clear.getVisibility());
		clear.performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(Arrays.asList("Alice", "Bob"), f.shownParticipants());

		// float, then a tap on the video area hides the column, the Users tab brings it back
		View left = f.room.findViewById(R.id.linearLayout_left);
		ImageView arrow = (ImageView) f.room.findViewById(R.id.change_state_userlist);
		// The arrow toggles a static float flag on V2Application. Its icon is pop_not while
		// floating and pop_yes once docked.
		arrow.performClick();
		assertTrue(V2Application.mLeftColumnIsFloat);
		assertEquals(R.drawable.pop_not, shadowOf(arrow.getDrawable()).getCreatedFromResId());
		f.room.findViewById(R.id.videoarea).performClick();
		// Runs main-looper tasks posted up to a second ahead, so the delayed hide can take effect.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, left.getVisibility());
		f.room.findViewById(R.id.radio_userlist).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, left.getVisibility());
		// dock again
		arrow.performClick();
		assertFalse(V2Application.mLeftColumnIsFloat);
		assertEquals(R.drawable.pop_yes, shadowOf(arrow.getDrawable()).getCreatedFromResId());

		// Bob leaves: a long-press on his row while the list is still catching up does nothing
		ListView lv = (ListView) f.room.findViewById(R.id.listview);
		int pos = f.participantPosition("Bob");
		View row = f.participantRow("Bob");
		// Holding the refresh lock keeps Bob's row in place after the app has dropped him.
		synchronized (f.room.userListViewUpdataTaskLock) { // the list's refresh waits meanwhile
			bob.leave();
			RoomFixture.await("Alice's client forgets Bob",
					() -> V2Application.GetApplication().GetUserByName("Bob") == null, RoomFixture.TIMEOUT_MS);
			assertEquals("Bob", f.shownParticipants().get(pos));
			// The listener still returns true, consuming the press on a row whose user the app no
			// longer knows.
			assertTrue(lv.getOnItemLongClickListener().onItemLongClick(lv, row, pos, pos));
		}
		// Once the lock is released, the refresh catches up and removes the row.
		RoomFixture.await("the list drops Bob", () -> f.participantPosition("Bob") < 0, RoomFixture.TIMEOUT_MS);
	}
}
