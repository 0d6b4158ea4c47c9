package lantanor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.v2.meet.phone.R;
import com.v2.phone.ConferenceList;
import com.v2.phone.Load;
import com.v2.phone.MeetingInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.xmlpull.v1.XmlPullParser;

import calreno.LocalService;
import calreno.V2Application;
import standin.ConferenceServer;
import standin.ManagementServer;

/**
 * Shared by the tests that need a conference: starts the management stand-in (free port) and the
 * conference stand-in (5222, the port the app hard-wires), points the app's default preferences
 * at them, and takes the user the way the user goes: Load (which starts LocalService) → the
 * conference list → a conference → MeetingInfo → nickname/password → Enter → the room that
 * LocalBroadCastReceiver opens. Peers enter with plain Smack connections.
 * Use: f = RoomFixture.start(); [f.enterPeer(conf, "Bob", pwd);] f.enter(conf, "Alice", pwd) (or
 * openMeetingInfo + typeAndEnter + awaitRoom); read f.room / f.shownParticipants(); wait with
 * RoomFixture.await(what, condition, ms), which runs the main looper; f.stop() in @After.
 * The room is built once the app has started it; the stand-in sends transfer-OK again 1.5 s after
 * the first (StartConf runs on each), and conference.sendTransferOk(conf, nick) sends one more.
 * Run the tests under `flock /tmp/port5222.lock` (port 5222 is shared) and call stop() in @After.
 */
public final class RoomFixture {
    public static final String CONF_NO_PASSWORD = "100001";
    public static final String CONF_WITH_PASSWORD = "200002";
    public static final String PASSWORD = "222222";
    /**
     * Every wait in these tests fails after 15 s.
     */
    public static final long TIMEOUT_MS = 15000;

    public final ManagementServer management;
    public final ConferenceServer conference;
    public final Application app;
    /** The conference list the user came from (it stays below the room, as on a device). */
    public ActivityController<ConferenceList> list;
    public ActivityController<MeetingInfo> info;
    public ActivityController<ConfRoomActivity> roomController;
    public ConfRoomActivity room;
    private final List<Peer> peers = new ArrayList<Peer>();

    private RoomFixture() throws IOException {
        // Port 0 lets the system pick a free port; the preferences below carry the chosen one to
        // the app.
        management = ManagementServer.start(0);
        ConferenceServer c;
        try {
            c = ConferenceServer.start(5222);
        } catch (IOException e) {
            // Stops the first server if 5222 is taken, so its port is not held after the
            // constructor throws.
            management.stop();
            throw e;
        }
        conference = c;
        app = RuntimeEnvironment.getApplication();
        // commit() stores the values at once, before launch() starts Load, which reads them.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mServerIP", "127.0.0.1")
                .putString("mServerPort", String.valueOf(management.getPort())).commit();
    }

    /** Starts the servers, then launches the app (Load) up to the conference list, loaded. */
    public static RoomFixture start() throws Exception {
        RoomFixture f = new RoomFixture();
        try {
            f.launch();
        } catch (Exception | AssertionError e) {
            f.stop();
            throw e;
        }
        return f;
    }

    private void launch() throws Exception {
        ActivityController<Load> load = Robolectric.buildActivity(Load.class).setup();
        ShadowLooper.idleMainLooper(); // starts LocalService, reads the preferences
        // Robolectric records started services without running them, so the fixture builds
        // LocalService from this intent and runs its start command (flags 0, start id 1).
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull("Load starts LocalService", service);
        Robolectric.buildService(LocalService.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the splash time
        Intent listIntent = awaitStarted(ConferenceList.class, TIMEOUT_MS);
        // Load is torn down before the list is built, so only one of the two is resumed.
        load.pause().stop().destroy();
        list = Robolectric.buildActivity(ConferenceList.class, listIntent).setup();
        // The list counts as loaded once the row of the password-free conference appears.
        await("the conference list loads", () -> listRow(CONF_NO_PASSWORD) >= 0, TIMEOUT_MS);
    }

    /** The position of a conference's row in the list (ListView position), or -1. */
    public int listRow(String confId) {
        ListView lv = (ListView) list.get().findViewById(R.id.conflist);
        ListAdapter a = lv.getAdapter();
        // Starts after the header rows, so the returned index is a ListView position that
        // performItemClick and the list's adapter take as is.
        for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount(); i++) {
            View row = a.getView(i, null, lv);
            TextView id = (TextView) row.findViewById(R.id.room_confid);
            // Rows without a conference id view are passed over.
            if (id != null && confId.equals(id.getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Logs in to the management server from the list's title button and login dialog. */
    public void login(String user, String password) throws InterruptedException {
        list.get().findViewById(R.id.title_first).performClick();
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.login_username)).setText(user);
        ((EditText) d.findViewById(R.id.login_password)).setText(password);
        d.findViewById(R.id.login_submit).performClick();
        // mHasLogin is static; stop() resets it for the next test.
        await("the login succeeds", () -> V2Application.mHasLogin, TIMEOUT_MS);
    }

    /** Taps the conference in the list and builds the MeetingInfo screen it opens. */
    public MeetingInfo openMeetingInfo(String confId) throws Exception {
        ListView lv = (ListView) list.get().findViewById(R.id.conflist);
        int pos = listRow(confId);
        if (pos < 0) {
            throw new AssertionError("conference " + confId + " not in the list");
        }
        lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, lv.getAdapter().getItemId(pos));
        Intent i = awaitStarted(MeetingInfo.class, TIMEOUT_MS);
        info = Robolectric.buildActivity(MeetingInfo.class, i).setup();
        return info.get();
    }

    /** Types the nickname and password (if the row is there) in MeetingInfo and taps Enter. */
    public void typeAndEnter(String nick, String password) {
        MeetingInfo m = info.get();
        ((EditText) m.findViewById(R.id.Login_confusername)).setText(nick);
        // A null password leaves the field untouched, for conferences that show no password row.
        if (password != null) {
            ((EditText) m.findViewById(R.id.Login_confpasswd)).setText(password);
        }
        m.findViewById(R.id.meetingroom_login).performClick();
    }

    /** The whole way in: list → MeetingInfo → Enter; returns the room, built (created and resumed). */
    public ConfRoomActivity enter(String confId, String nick, String password) throws Exception {
        openMeetingInfo(confId);
        typeAndEnter(nick, password);
        return awaitRoom();
    }

    /** Waits for the room the app opens (LocalBroadCastReceiver) and builds it. */
    public ConfRoomActivity awaitRoom() throws Exception {
        Intent i = awaitStarted(ConfRoomActivity.class, TIMEOUT_MS);
        // Robolectric only records startActivity, so the room is built here from the recorded
        // intent.
        roomController = Robolectric.buildActivity(ConfRoomActivity.class, i).setup();
        room = roomController.get();
        return room;
    }

    /** Runs the main looper until an activity of this class is started; returns its intent (others are passed over). */
    public Intent awaitStarted(Class<?> cls, long timeoutMs) throws InterruptedException {
        // A one-element array, since the lambda can only capture effectively final locals.
        final Intent[] found = new Intent[1];
        await(cls.getSimpleName() + " is started", () -> {
            Intent i;
            // Drains the queue of started activities: intents for other classes are consumed here
            // and a later awaitStarted for them will not see them.
            while ((i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, timeoutMs);
        // Never null here: await throws when the timeout passes first.
        return found[0];
    }

    /** Runs the main looper (and lets background threads work) until cond holds; fails after timeoutMs. */
    public static void await(String what, BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        if (!poll(cond, timeoutMs)) {
            throw new AssertionError("timed out waiting until " + what);
        }
    }

    /** As await, but returns whether cond came true. */
    public static boolean poll(BooleanSupplier cond, long timeoutMs) throws InterruptedException {
        // Wall-clock time, not the main looper's clock, bounds the wait.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Runs the main looper's due tasks on this thread; Smack's and the servers' threads
            // work on their own during the sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            // The condition is checked once more after the deadline passes, so a timeout of 0
            // still checks it at least once.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // With 20 ms pauses a 15000 ms wait makes at most about 750 rounds.
            Thread.sleep(20);
        }
    }

    /** The names the room's participant list shows, in order. */
    public List<String> shownParticipants() {
        List<String> names = new ArrayList<String>();
        ListView lv = (ListView) room.findViewById(R.id.listview);
        // A room view without a participant list gives an empty result.
        ListAdapter a = lv == null ? null : lv.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            TextView name = (TextView) a.getView(i, null, lv).findViewById(R.id.userlist_username);
            names.add(name.getText().toString());
        }
        return names;
    }

    /** The stanzas the conference stand-in has received from a participant containing every one of the texts. */
    public List<String> serverReceived(String fromNick, String... texts) {
        List<String> found = new ArrayList<String>();
        for (ConferenceServer.Received r : conference.received()) {
            // The sender must end in "/" plus the nick, so "Alice" matches ".../Alice" but not
            // ".../MaryAlice".
            boolean all = r.from != null && r.from.endsWith("/" + fromNick);
            for (String t : texts) {
                // Every text must be present; with no texts, every stanza from that nick matches.
                all &= r.xml.contains(t);
            }
            if (all) {
                found.add(r.xml);
            }
        }
        return found;
    }

    /** Waits (running the main looper) until the stand-in has received such a stanza from the participant; returns it. */
    public String awaitServer(String fromNick, String... texts) throws InterruptedException {
        await("the conference server receives " + java.util.Arrays.toString(texts) + " from " + fromNick,
                () -> !serverReceived(fromNick, texts).isEmpty(), TIMEOUT_MS);
        // Returns the first match in the order received() gives.
        return serverReceived(fromNick, texts).get(0);
    }

    /** The position of the participant list row showing this name, or -1. */
    public int participantPosition(String name) {
        // -1 when the name is not shown; with a duplicate name, the first row.
        return shownParticipants().indexOf(name);
    }

    /** The participant list row (a fresh view from the adapter) showing this name, or null. */
    public View participantRow(String name) {
        int i = participantPosition(name);
        ListView lv = (ListView) room.findViewById(R.id.listview);
        return i < 0 ? null : lv.getAdapter().getView(i, null, lv);
    }

    /** Opens the action-bar settings popup (menu "more") and taps one of its rows (R.id.linearLayout_0N). */
    public void tapSetting(int rowId) {
        // mSettingView is read through the class, so it is whatever the handled "more" tap last
        // put there.
        room.onOptionsItemSelected(new RoboMenuItem(R.id.bar_meeting_more));
        ConfRoomActivity.mSettingView.findViewById(rowId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Two quick taps on a view, as a finger gives them (for the room's double-tap gestures). */
    public static void doubleTap(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // Down at t, up at t+50, down at t+150, up at t+200: each tap lasts 50 ms with a 100 ms
        // gap between them.
        long[] times = {t, t + 50, t + 150, t + 200};
        for (int i = 0; i < actions.length; i++) {
            // The first two events share the down time t and the last two share t+150, so each tap
            // is a gesture of its own; one finger at (10, 10).
            MotionEvent e = MotionEvent.obtain(i < 2 ? t : t + 150, times[i], actions[i], 10, 10, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Enters a peer (a plain Smack client, as another participant's client would) and waits for the server's answer. */
    public Peer enterPeer(String confId, String nick, String password) throws Exception {
        Peer p = new Peer(confId, nick);
        // Listed before entering, so stop() closes the peer even when enter fails.
        peers.add(p);
        p.enter(password);
        return p;
    }

    /** Stops the app's conference, the peers and both servers (what is still queued for the app is dropped). */
    public void stop() {
        // Runs the work still posted before the conference is released.
        ShadowLooper.idleMainLooper();
        V2Application a = V2Application.GetApplication();
        if (a != null) {
            a.ReleaseConf();
        }
        // what a new process would start with (these statics outlive the test's application)
        calreno.ConfUser.SetChairManJid(null);
        V2Application.mLeftColumnIsFloat = false;
        V2Application.mHasLogin = false;
        V2Application.mVideoSync = false;
        V2Application.mCallUserList.clear();
        V2Application.mDeviceInfo_out_connect = null;
        V2Application.mDesktopShareMMID = null;
        // Peers close before the servers stop, so their disconnects reach a server that is still
        // running.
        for (Peer p : peers) {
            p.close();
        }
        conference.stop();
        management.stop();
    }

    /** Another participant: a plain Smack 3.1.0 connection that enters the conference and keeps what it receives. */
    public static final class Peer {
        public final String confId;
        public final String nick;
        public final XMPPConnection connection;
        private final List<String> received = new ArrayList<String>();

        /**
         * Connects in the clear and without SASL login; without reconnection a stopped server ends
         * the connection rather than leaving retries running into the next test.
         */
        Peer(String confId, String nick) throws XMPPException {
            this.confId = confId;
            this.nick = nick;
            ConnectionConfiguration cc = new ConnectionConfiguration("127.0.0.1", 5222);
            cc.setReconnectionAllowed(false);
            cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            cc.setSASLAuthenticationEnabled(false);
            for (String ns : PEER_NAMESPACES) {
                // a plain client's own parsing; where the app has registered its parser, that one stays
                if (ProviderManager.getInstance().getIQProvider("query", ns) == null) {
                    // ProviderManager is process-wide, so after the first peer registers RAW for a
                    // namespace, later peers find it and skip it.
                    ProviderManager.getInstance().addIQProvider("query", ns, RAW);
                }
            }
            connection = new XMPPConnection(cc);
            connection.connect();
            // A null filter passes every stanza; the listener runs on Smack's thread, so the list
            // is guarded by its own monitor.
            connection.addPacketListener(p -> {
                synchronized (received) {
                    received.add(p.toXML());
                    received.notifyAll();
                }
            }, null);
        }

        /** The conference IQs a peer reads (kept as their XML). */
        static final String[] PEER_NAMESPACES = {"dalsavel:conf:enter", "dalsavel:conf:user", "dalsavel:conf:chair",
                "dalsavel:conf:wannaTransportMM", "dalsavel:conf:statusTransferOk", "dalsavel:conf:wannaEnter",
                "dalsavel:conf:mmsrc", "dalsavel:conf:capability", "dalsavel:conf:kick", "dalsavel:conf:videostatus",
                "dalsavel:voice:accept", "dalsavel:voice:mute", "dalsavel:voice:apply", "dalsavel:video:accept",
                "dalsavel:video:close", "dalsavel:mg:createtransport", "dalsavel:doc:share", "dalsavel:object:share",
                "dalsavel:share:browse", "dalsavel:file:transmit"};

        /** Keeps the query element of an IQ as XML. */
        static final IQProvider RAW = parser -> {
            final StringBuilder b = new StringBuilder();
            int depth = 0;
            int ev = parser.getEventType();
            while (true) {
                // Depth counts open elements: for <query><a>x</a></query> it goes 1, 2, back to 1
                // and to 0 on the query's end tag, where the loop stops.
                if (ev == XmlPullParser.START_TAG) {
                    depth++;
                    b.append('<').append(parser.getName());
                    // Only the query element gets its namespace written back; nested elements are
                    // written without one.
                    if (depth == 1) {
                        b.append(" xmlns='").append(parser.getNamespace()).append('\'');
                    }
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        // Attribute values and text are escaped, so the rebuilt XML stays well
                        // formed.
                        b.append(' ').append(parser.getAttributeName(i)).append("='")
                                .append(StringUtils.escapeForXML(parser.getAttributeValue(i))).append('\'');
                    }
                    b.append('>');
                } else if (ev == XmlPullParser.TEXT) {
                    b.append(StringUtils.escapeForXML(parser.getText()));
                } else if (ev == XmlPullParser.END_TAG) {
                    b.append("</").append(parser.getName()).append('>');
                    if (--depth == 0) {
                        break;
                    }
                }
                ev = parser.next();
            }
            return new IQ() {
                @Override
                public String getChildElementXML() {
                    return b.toString();
                }
            };
        };

        /** The conference's address. */
        public String room() {
            return confId + "@" + ConferenceServer.SERVICE;
        }

        /**
         * Sends the enter IQ and waits until the peer is let in; throws AssertionError otherwise.
         */
        void enter(String password) throws InterruptedException {
            // A null password is sent as an empty element; each entry carries a fresh random UUID
            // in braces.
            final String query = "<query xmlns='dalsavel:conf:enter'><password>" + (password == null ? "" : password)
                    + "</password><nick>" + nick + "</nick><usertype>pc</usertype><username>guest</username>"
                    + "<userpass>guest</userpass><lastGUID>{" + UUID.randomUUID() + "}</lastGUID></query>";
            IQ iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    return query;
                }
            };
            iq.setType(IQ.Type.SET);
            iq.setTo(room());
            connection.sendPacket(iq);
            // Any stanza received since connecting that holds "<id>" counts as being let in.
            if (awaitReceived("<id>", TIMEOUT_MS) == null) {
                throw new AssertionError("the peer " + nick + " was not let in");
            }
        }

        /** Sends a stanza. */
        public void send(Packet p) {
            connection.sendPacket(p);
        }

        /** Sends an IQ of this type ("get"/"set") with this child XML to an address (null = the conference). */
        public void sendIq(String type, String to, final String childXml) {
            IQ iq = new IQ() {
                @Override
                public String getChildElementXML() {
                    return childXml;
                }
            };
            iq.setType(IQ.Type.fromString(type));
            iq.setTo(to == null ? room() : to);
            connection.sendPacket(iq);
        }

        /** Offers a video device (conf:mmsrc), as a client does once in; the stand-in passes it to everyone. */
        public void offerCamera(String devMmid, boolean isDefault, String caption) {
            sendIq("set", null, "<query xmlns='dalsavel:conf:mmsrc'><mmsrc><mmid bsend='true' devicecaption='" + caption
                    + "' devicedefault='" + isDefault + "' devicestyle='' mmtype='video' value='" + devMmid + "'/></mmsrc></query>");
        }

        /** Applies for the chair with the chair password and waits for the announcement. */
        public void takeChair(String chairPassword) throws InterruptedException {
            sendIq("get", null, "<query xmlns='dalsavel:conf:chair'><pass>" + chairPassword + "</pass></query>");
            // Becoming chair counts from the first received stanza holding the chair namespace.
            if (awaitReceived("dalsavel:conf:chair", TIMEOUT_MS) == null) {
                throw new AssertionError(nick + " did not become chair");
            }
        }

        /** Leaves the conference (unavailable presence), as a client does on exit. */
        public void leave() {
            Presence p = new Presence(Presence.Type.unavailable);
            p.setTo(room());
            connection.sendPacket(p);
        }

        /** Everything received so far (Smack's XML of each stanza). */
        public List<String> received() {
            synchronized (received) {
                // A copy made under the lock, so callers can iterate while the listener thread
                // keeps adding.
                return new ArrayList<String>(received);
            }
        }

        /** Waits for a received stanza containing every one of the texts; null after the timeout. Runs the main looper meanwhile. */
        public String awaitReceived(String text, long timeoutMs) throws InterruptedException {
            return awaitReceivedAll(timeoutMs, text);
        }

        /**
         * Returns the earliest received stanza holding every text, or null on timeout (poll does
         * not throw); runs the main looper meanwhile.
         */
        public String awaitReceivedAll(long timeoutMs, String... texts) throws InterruptedException {
            final String[] found = new String[1];
            poll(() -> {
                for (String x : received()) {
                    boolean all = true;
                    for (String t : texts) {
                        all &= x.contains(t);
                    }
                    if (all) {
                        found[0] = x;
                        return true;
                    }
                }
                return false;
            }, timeoutMs);
            return found[0];
        }

        /**
         * A failing disconnect is ignored, so stop() still stops both servers.
         */
        void close() {
            try {
                connection.disconnect();
            } catch (RuntimeException e) {
                // closing anyway
            }
        }
    }
}
