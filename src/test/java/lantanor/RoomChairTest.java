/*
 * Checks chair control, server prompts and invitations in a password-protected room. Before each
 * test the fixture starts with Bob already in the conference. Helpers enter Alice through the app
 * and drive three things: the room's action-bar menu, the popup opened by long-pressing a
 * participant row, and the dialogs these show. Who is chair is read both from the server and from
 * the list, which draws the chair's name in yellow. from counts the stanzas the server received
 * from a nick, so a test can also prove that nothing was sent.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.meet.phone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ConferenceServer;

/** Jobs 23 (chair), 24 (server prompts), 25 (invite, conference info), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class RoomChairTest {
	static final String CONF = RoomFixture.CONF_WITH_PASSWORD;
	static final String PWD = RoomFixture.PASSWORD;
	/**
	 * The chair password the server accepts for this conference; Bob also sends it directly to
	 * make himself chair.
	 */
	static final String CHAIR_PWD = "333333";
	static final String ROOM = CONF + "@" + ConferenceServer.SERVICE;
	static final long T = RoomFixture.TIMEOUT_MS;
	private RoomFixture f;
	private RoomFixture.Peer bob;

	@Before
	public void setUp() throws Exception {
		f = RoomFixture.start();
		bob = f.enterPeer(CONF, "Bob", PWD);
	}

	@After
	public void tearDown() {
		f.stop();
	}

	/**
	 * Waits for Bob to appear in the list so later row lookups do not race the first roster.
	 */
	void enterAlice() throws Exception {
		f.enter(CONF, "Alice", PWD);
		RoomFixture.await("Alice sees Bob", () -> f.shownParticipants().contains("Bob"), T);
	}

	/** Opens the action-bar menu and taps one of its rows. */
	void menuRow(int id) {
		// Each call opens the menu again and taps the row in the latest popup window.
		shadowOf(f.room).clickMenuItem(R.id.bar_meeting_more);
		shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The text a row of the menu shows. */
	String menuText(int id) {
		shadowOf(f.room).clickMenuItem(R.id.bar_meeting_more);
		String s = ((TextView) shadowOf(f.app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
		// Dismissed so that reading a label leaves no popup on screen for the next step.
		shadowOf(f.app).getLatestPopupWindow().dismiss();
		return s;
	}

	/** Long-presses a participant's row; returns the menu it opens. */
	View openUserMenu(String name) {
		ListView lv = (ListView) f.room.findViewById(R.id.listview);
		ListAdapter a = lv.getAdapter();
		// Rows are built straight from the adapter, so a name is found even if its row is not laid
		// out; the first matching row is used.
		for (int i = 0; i < a.getCount(); i++) {
			View row = a.getView(i, null, lv);
			if (name.equals(((TextView) row.findViewById(R.id.userlist_username)).getText().toString())) {
				// Calls the long-click listener directly, with both position and id set to i; the
				// popup it opens is the latest one.
				lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, i);
				return shadowOf(f.app).getLatestPopupWindow().getContentView();
			}
		}
		// Fails the test rather than returning null when the name is missing.
		throw new AssertionError(name + " is not listed");
	}

	/** Long-presses a participant's row and taps an entry of the menu it opens. */
	void userMenu(String name, int entry) {
		openUserMenu(name).findViewById(entry).performClick();
	}

	/** Whether the list shows this participant's name in the chair's colour. */
	boolean shownAsChair(String name) {
		ListView lv = (ListView) f.room.findViewById(R.id.listview);
		ListAdapter a = lv.getAdapter();
		// A list with no adapter yet counts as showing no chair.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			TextView t = (TextView) a.getView(i, null, lv).findViewById(R.id.userlist_username);
			if (name.equals(t.getText().toString())) {
				// Chair status is judged only by the text colour matching R.color.yellow.
				return t.getCurrentTextColor() == f.app.getResources().getColor(R.color.yellow);
			}
		}
		return false;
	}

	/** How many stanzas from this participant the stand-in got holding every one of the texts. */
	int from(String name, String... texts) {
		// A stanza counts only if it holds every given text, so more texts narrow the match.
		return f.serverReceived(name, texts).size();
	}

	/**
	 * Opens the apply-for-chair dialog from the menu, types the password and submits it.
	 */
	void applyForChair(String password) {
		menuRow(R.id.linearLayout_07);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.apply_chair_passwd)).setText(password);
		d.findViewById(R.id.bt_apply_chair).performClick();
	}

	/** The title of the latest dialog, or null. */
	static String title() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dialog without a titleText view also gives null.
		TextView t = d == null ? null : (TextView) d.findViewById(R.id.titleText);
		return t == null ? null : t.getText().toString();
	}

	@Test
	public void job23_chairAppliesGrantsAndRefusesVoiceSyncsVideoKicksAndHandsOver() throws Exception {
		// Carol enters before Alice, so both peers are listed by the time Alice becomes chair.
		RoomFixture.Peer carol = f.enterPeer(CONF, "Carol", PWD);
		enterAlice();
		RoomFixture.await("Alice sees Carol", () -> f.shownParticipants().contains("Carol"), T);

		applyForChair(CHAIR_PWD);
		// The server's record and the list colour must both agree before the test goes on.
		RoomFixture.await("Alice is chair", () -> "Alice".equals(f.conference.chair(CONF)) && shownAsChair("Alice"), T);
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.become_chair_control_all)));
		assertEquals(f.app.getString(R.string.i_am_chair), menuText(R.id.textview_imchair));

		// Bob asks to speak: the chair agrees; Carol asks: the chair refuses
		bob.sendIq("get", null, "<query xmlns='dalsavel:voice:apply'><desc/></query>");
		carol.sendIq("get", null, "<query xmlns='dalsavel:voice:apply'><desc/></query>");
		// Counts every voice-apply stanza the server received; exactly two means both peers have
		// asked.
		RoomFixture.await("the requests reach the chair", () -> f.conference.received().stream()
				.filter(r -> r.xml.contains("dalsavel:voice:apply")).count() == 2, T);
		userMenu("Bob", R.id.user_item_pop_agree_voice);
		assertNotNull("Bob may speak", bob.awaitReceived("dalsavel:voice:accept", T));
		userMenu("Carol", R.id.user_item_pop_refuse_voice);
		// A refusal reaches Carol as a mute with reason 0.
		assertNotNull("Carol is refused", carol.awaitReceivedAll(T, "dalsavel:voice:mute", "<reason>0</reason>"));

		// video sync on, then off
		menuRow(R.id.linearLayout_08);
		// Turning sync on sends peers the sync mode followed by the list of synced devices; the
		// menu then offers to stop.
		assertNotNull(bob.awaitReceivedAll(T, "dalsavel:conf:sync", "sync</video>"));
		assertNotNull(bob.awaitReceived("dalsavel:conf:syncmmidlist", T));
		assertEquals(f.app.getString(R.string.stop_sync_video), menuText(R.id.textview_videosync));
		menuRow(R.id.linearLayout_08);
		assertNotNull(bob.awaitReceivedAll(T, "dalsavel:conf:sync", "none</video>"));
		assertEquals(f.app.getString(R.string.sync_video), menuText(R.id.textview_videosync));

		// kick Carol
		userMenu("Carol", R.id.user_item_pop_kick_out);
		// Carol must get the kick with the server's reason, then disappear from both the app's
		// list and the server's.
		assertNotNull(carol.awaitReceivedAll(T, "dalsavel:conf:kick", ConferenceServer.KICK_REASON));
		RoomFixture.await("Carol is gone", () -> !f.shownParticipants().contains("Carol"), T);
		assertFalse(f.conference.participants(CONF).contains("Carol"));

		// hand the chair to Bob
		userMenu("Bob", R.id.user_item_pop_replacement_chair);
		// The hand-over must move the yellow colour to Bob, and Alice's menu goes back to offering
		// to become chair.
		RoomFixture.await("Bob is chair", () -> "Bob".equals(f.conference.chair(CONF)) && shownAsChair("Bob")
				&& !shownAsChair("Alice"), T);
		assertEquals(f.app.getString(R.string.become_chair), menuText(R.id.textview_imchair));
	}

	@Test
	public void theChairNeedsItsPasswordAndNoOtherChairAndOnlyTheChairSyncsVideoOrManagesOthers() throws Exception {
		enterAlice();
		applyForChair("");
		// An empty password is caught in the app: a toast shows, the dialog stays open, and
		// nothing is sent, as the count of one below confirms.
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.input_chairman_pwd)));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		applyForChair("999999");
		RoomFixture.await("the wrong password is refused", () -> ShadowToast.showedToast(f.app.getString(R.string.failed_to_moderator)), T);
		assertNull(f.conference.chair(CONF));
		assertEquals(1, from("Alice", "dalsavel:conf:chair"));

		// not chair: video sync can't be switched on, and Bob's menu offers only message and file
		menuRow(R.id.linearLayout_08);
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.be_chair_can_sync_video)));
		assertEquals(0, from("Alice", "dalsavel:conf:sync"));
		View menu = openUserMenu("Bob");
		// For someone who is not chair, the management entries are hidden rather than removed.
		for (int id : new int[] {R.id.user_item_pop_kick_out, R.id.user_item_pop_replacement_chair,
				R.id.user_item_pop_agree_voice, R.id.user_item_pop_refuse_voice}) {
			assertEquals(View.GONE, menu.findViewById(id).getVisibility());
		}
		shadowOf(f.app).getLatestPopupWindow().dismiss();

		// once Bob is chair, applying is not offered
		bob.sendIq("get", null, "<query xmlns='dalsavel:conf:chair'><pass>" + CHAIR_PWD + "</pass></query>");
		RoomFixture.await("Bob is shown as chair", () -> shownAsChair("Bob"), T);
		Dialog last = ShadowDialog.getLatestDialog();
		menuRow(R.id.linearLayout_07);
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.exist_chairman)));
		// The latest dialog is unchanged, which proves no apply dialog opened.
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void anSmsInviteNeedsASimCard() throws Exception {
		enterAlice();
		TelephonyManager tm = (TelephonyManager) f.app.getSystemService(Context.TELEPHONY_SERVICE);
		// With no SIM card, the invite stops at a toast and starts no activity.
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		menuRow(R.id.linearLayout_01);
		ShadowDialog.getLatestDialog().findViewById(R.id.invite_sms).performClick();
		assertTrue(ShadowToast.showedToast(f.app.getString(R.string.no_simcard)));
		assertNull(shadowOf(f.room).getNextStartedActivity());
	}

	@Test
	public void job24_raiseHandAndRollCallPromptsAnswerTheChair() throws Exception {
		f.login("alice", "alice123"); // logged in, she enters under her real name, Alice Smith
		// Bob becomes chair before Alice enters, so she joins a room that already has one.
		bob.sendIq("get", null, "<query xmlns='dalsavel:conf:chair'><pass>" + CHAIR_PWD + "</pass></query>");
		enterAlice();
		RoomFixture.await("Bob is shown as chair", () -> shownAsChair("Bob"), T);

		// raise hand: agree reaches the chair; a second prompt, disagreed, sends nothing
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:eraisinghand' type='start'/>");
		RoomFixture.await("the raise-hand prompt shows", () -> f.app.getString(R.string.hands_up).equals(title()), T);
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		assertNotNull(bob.awaitReceivedAll(T, "dalsavel:conf:eraisinghand", "result"));
		Dialog first = ShadowDialog.getLatestDialog();
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:eraisinghand' type='start'/>");
		// The second prompt is a new dialog, found by comparing it with the first.
		RoomFixture.await("the prompt shows again", () -> ShadowDialog.getLatestDialog() != first, T);
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelbut).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Waits 300 ms with a condition that never holds, giving a stray reply time to arrive
		// before the count.
		RoomFixture.poll(() -> false, 300);
		// Her nick here is her real name because she is logged in.
		assertEquals(1, from("Alice Smith", "dalsavel:conf:eraisinghand"));

		// roll call: not called, no prompt; called, sign in reaches the chair; then the result
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:calluser'><CallingUser realname='Carol'/></query>");
		// The call list names only Carol, so starting the roll call must not prompt Alice.
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:callingname' type='start'/>");
		Dialog before = ShadowDialog.getLatestDialog();
		// After half a second of waiting, the latest dialog must still be the same one.
		RoomFixture.poll(() -> false, 500);
		assertSame("no prompt for someone not called", before, ShadowDialog.getLatestDialog());
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:calluser'><CallingUser realname='Carol'/>"
				+ "<CallingUser realname='Alice Smith'/></query>");
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:callingname' type='start'/>");
		RoomFixture.await("the roll-call prompt shows", () -> f.app.getString(R.string.callingname).equals(title()), T);
		ShadowDialog.getLatestDialog().findViewById(R.id.okbut).performClick();
		assertNotNull(bob.awaitReceivedAll(T, "dalsavel:conf:callingname", "result", "<name>Alice Smith</name>"));
		// The four entries hold 2, 2, 1, 0, and the expected counts fit them: due 4 entries,
		// actual 3 non-zero, registered 2 (value 2), attended but not registered 1 (value 1),
		// absent 1 (value 0).
		bob.sendIq("set", null, "<query xmlns='dalsavel:conf:callingname' type='pubresult'><pubresultlist value='2'/>"
				+ "<pubresultlist value='2'/><pubresultlist value='1'/><pubresultlist value='0'/></query>");
		RoomFixture.await("the result shows", () -> ShadowDialog.getLatestDialog().findViewById(R.id.due_num) != null, T);
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("4", ((TextView) result.findViewById(R.id.due_num)).getText().toString());
		assertEquals("3", ((TextView) result.findViewById(R.id.actual_num)).getText().toString());
		assertEquals("2", ((TextView) result.findViewById(R.id.registered_num)).getText().toString());
		assertEquals("1", ((TextView) result.findViewById(R.id.attend_not_register_num)).getText().toString());
		assertEquals("1", ((TextView) result.findViewById(R.id.not_attend_num)).getText().toString());
	}

	@Test
	public void job25_inviteBySmsOrWeChatAndShowTheConferenceInfo() throws Exception {
		enterAlice();
		TelephonyManager tm = (TelephonyManager) f.app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		menuRow(R.id.linearLayout_01);
		ShadowDialog.getLatestDialog().findViewById(R.id.invite_sms).performClick();
		Intent sms = shadowOf(f.room).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no number leaves the recipient for the user to pick; the body must carry the
		// conference id and the password.
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("confid=" + CONF) && body.contains(PWD));

		// WeChat is not installed (its stand-in): the dialog closes and nothing is started
		menuRow(R.id.linearLayout_01);
		Dialog invite = ShadowDialog.getLatestDialog();
		invite.findViewById(R.id.invite_wechat).performClick();
		// Tapping WeChat closes the dialog and starts nothing.
		assertFalse(invite.isShowing());
		assertNull(shadowOf(f.room).getNextStartedActivity());

		menuRow(R.id.linearLayout_02);
		Dialog info = ShadowDialog.getLatestDialog();
		// The conference info dialog shows the topic, the end date within its time text, the
		// attendee limit and the server address.
		assertEquals("Project review", ((TextView) info.findViewById(R.id.confinfo_topic)).getText().toString());
		assertTrue(((TextView) info.findViewById(R.id.confinfo_time)).getText().toString().contains("2035-12-31"));
		assertEquals("8", ((TextView) info.findViewById(R.id.confinfo_attendnum)).getText().toString());
		assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.confinfo_serverip)).getText().toString());
	}
}
