/*
 * Tests group and private chat in the room, with Alice driven through the app and Bob as a plain
 * client connection. Each line Alice sends is checked twice: in her own chat list and in the
 * stanzas Bob's connection receives. Bob's lines are checked as they land in her list. A second
 * test checks the sending rules: blank text is refused, and while the chair has turned chat off
 * only a private answer goes out.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.meet.phone.R;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import calreno.V2Application;

/** Job 19: group and private chat, and the rules of sending. */
@RunWith(RobolectricTestRunner.class)
public class RoomChatTest {
	/**
	 * A conference without a password, so every `enter` call passes null.
	 */
	static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	private RoomFixture f;
	private RoomFixture.Peer bob;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
		// Bob enters first, so he is already in the room when Alice arrives and his connection
		// receives her stanzas.
		bob = f.enterPeer(CONF, "Bob", null);
	}

	@After
	public void tearDown() {
		f.stop();
	}

	/** The chat list's lines, each "who: text". */
	private List<String> chatLines() {
		List<String> lines = new ArrayList<String>();
		ListView lv = (ListView) f.room.findViewById(R.id.chat_list);
		ListAdapter a = lv.getAdapter();
		// The null check keeps this an empty list while the chat list has no adapter yet. Each row
		// is built fresh from the adapter, so the text read is what the adapter would draw now.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			View v = a.getView(i, null, lv);
			lines.add(((TextView) v.findViewById(R.id.tv_from_who)).getText() + ": "
					+ ((TextView) v.findViewById(R.id.tv_chatcontent)).getText());
		}
		return lines;
	}

	/** Types a line in the chat box and taps send. */
	private void say(String text) {
		((EditText) f.room.findViewById(R.id.chat_editmessage)).setText(text);
		// Idling the main looper lets the send handler's toast or list update land before the
		// caller asserts.
		f.room.findViewById(R.id.chat_send).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Long-press on a participant, then "send message" in the menu it opens. */
	private void messageTo(String name) {
		// The users tab is opened first so the participant list is the one shown and its
		// long-click listener is live.
		f.room.findViewById(R.id.radio_userlist).performClick();
		ListView lv = (ListView) f.room.findViewById(R.id.listview);
		int pos = f.participantPosition(name);
		// The listener is called directly, with the position also passed as the row id.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
		shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(R.id.user_item_pop_send_message).performClick();
		ShadowLooper.idleMainLooper();
	}

	private void bobSays(String text, boolean privately) {
		// A group line goes to the bare room address as groupchat. A private one goes to the room
		// address plus "/Alice" as chat.
		Message m = new Message(bob.room() + (privately ? "/Alice" : ""), privately ? Message.Type.chat : Message.Type.groupchat);
		m.setBody(text);
		bob.send(m);
	}

	private void awaitLine(final String line) throws InterruptedException {
		// Polling is needed because Bob's stanza arrives on the connection's thread and reaches
		// the list only after the main looper runs.
		RoomFixture.await("the chat shows " + line, () -> chatLines().contains(line), RoomFixture.TIMEOUT_MS);
	}

	@Test
	public void groupAndPrivateLinesReachThePeerAndItsRepliesShow() throws Exception {
		f.enter(CONF, "Alice", null);
		f.room.findViewById(R.id.radio_chat).performClick();

		say("Hello all");
		// Alice's own line shows at once, before any server echo, with the "[Public] Me:" prefix.
		assertEquals("[Public] Me: Hello all", chatLines().get(0));
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "groupchat", "/Alice", "Hello all"));
		bobSays("Hi Alice", false);
		awaitLine("[Public] Bob: Hi Alice");

		messageTo("Bob");
		// Choosing "send message" makes the chat box hint name Bob, which marks Bob as the private
		// target for the following sends.
		assertTrue(((EditText) f.room.findViewById(R.id.chat_editmessage)).getHint().toString().contains("Bob"));
		say("Just you");
		assertTrue(chatLines().contains("[Private] Me to Bob privately: Just you"));
		String got = bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "Just you", "/Alice");
		// The stanza is passed as the failure message, so a wrong type shows what was received.
		assertTrue(got, got.contains("type=\"chat\""));
		bobSays("Just you too", true);
		awaitLine("[Private] Bob to me: Just you too");
	}

	@Test
	public void anEmptyLineIsRefusedAndWhileChatIsOffOnlyAnAnswerToTheChairGoesOut() throws Exception {
		// Bob takes the chair before Alice enters; the chair password comes from the users test.
		bob.takeChair(RoomUsersTest.CHAIR_PASSWORD);
		f.enter(CONF, "Alice", null);
		// the chair turns chat off
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:chairadv'><adv type='chat'><value>disable</value></adv></query>");
		RoomFixture.await("chat is off", () -> V2Application.GetApplication().isChatForbid(), RoomFixture.TIMEOUT_MS);

		f.room.findViewById(R.id.radio_chat).performClick();
		// Text of spaces only counts as empty.
		say("   ");
		assertEquals(f.app.getString(R.string.chat_text_notnull), ShadowToast.getTextOfLatestToast());
		messageTo("Bob");
		say("May I?");
		assertEquals(f.app.getString(R.string.text_chat_forb_by_boss), ShadowToast.getTextOfLatestToast());
		// Neither refused line reached the list.
		assertTrue(chatLines().isEmpty());

		bobSays("Go ahead", true);
		awaitLine("[Private] Bob to me: Go ahead");
		// Once Bob has written to her privately, Alice's private reply to him is allowed.
		say("Thanks");
		assertNotNull(bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "Thanks", "/Alice"));
		// Exactly one message stanza from Alice reached the server, which shows that the two
		// refused attempts sent nothing.
		assertTrue(f.serverReceived("Alice", "<message").size() == 1);
	}
}
