/*
 * Runs one complete 1-to-1 video call through the IMInvokeMethods singleton under Robolectric:
 * XMPP carries the signalling, the management server creates the call's conference, and the
 * conference server holds its members. Call signalling travels as messages with subject
 * "videocall" whose "method" property names the step (videoinvite, videoinviteres, endcall), which
 * the test builds by hand on Paul's side. Library calls that block while the engine works run on a
 * helper thread via callAside, while the test thread creates each LocalService the engine asks the
 * system to start. Conference state is read directly from the Conferences registry and the
 * conference server.
 */
package com.v2.method;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.SurfaceView;

import com.dalsavel.data.SessionStatusListener;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import calreno.LocalService;
import calreno.V2Application;
import standin.ConferenceServer;
import standin.Conferences;
import standin.ManagementServer;

/**
 * A 1-to-1 video call through IMInvokeMethods (job 33): prosody carries the signalling, the
 * management stand-in creates the call's conference and the conference stand-in (on 5222, the
 * port the engine connects to) holds it. The other user is a plain Smack connection.
 */
@RunWith(RobolectricTestRunner.class)
public class IMVideoCallTest {
    private static Prosody prosody;
    private static ManagementServer management;
    private static ConferenceServer conference;

    @BeforeClass
    public static void startServers() throws Exception {
        prosody = Prosody.start();
        // Port 0 lets the system choose a free port, read back with getPort; the conference server
        // needs the fixed port the engine connects to.
        management = ManagementServer.start(0);
        conference = ConferenceServer.start(5222);
    }

    @AfterClass
    public static void stopServers() throws Exception {
        // Stopped in the reverse order of starting.
        conference.stop();
        management.stop();
        prosody.stop();
    }

    /** Runs call on another thread (it blocks while the engine works on the main looper). */
    private static int callAside(String what, final Callable call) throws Exception {
        // An array holds the result because a lambda cannot assign a local; it stays -1 if the
        // call throws.
        final int[] result = { -1 };
        Thread t = new Thread(() -> result[0] = call.run());
        t.start();
        // Each polling pass starts at most one pending service, and polling ends once the helper
        // thread has finished.
        Prosody.await(what, () -> {
            // the system creates the service the engine starts
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (started != null) {
                // Only LocalService may be started; any other service fails the test.
                assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
                Robolectric.buildService(LocalService.class, started).create();
            }
            return !t.isAlive();
        });
        return result[0];
    }

    /**
     * An int result without checked exceptions, matching what the facade methods return.
     */
    private interface Callable {
        int run();
    }

    @Test
    public void inviteIsAcceptedBothEnterTheConferenceAndTheCallEnds() throws Exception {
        // A static field the engine reads to reach the management server on its chosen port.
        V2Application.mServerPort = String.valueOf(management.getPort());
        final IMInvokeMethods iim = IMInvokeMethods.getInstance();
        iim.setConnectParams(Prosody.HOST, Prosody.HOST, Prosody.HOST, prosody.port);
        XMPPConnection paul = prosody.peer("paul33", "secret1");
        final List<Message> paulGot = new CopyOnWriteArrayList<Message>();
        // Collects every message Paul receives, in order of arrival.
        paul.addPacketListener(p -> paulGot.add((Message) p), new PacketTypeFilter(Message.class));
        assertEquals(0, iim.createAccount("olga33", "secret1"));
        assertEquals(0, iim.login("olga33", "secret1"));
        final List<String> status = new CopyOnWriteArrayList<String>();
        iim.addSessionStatusListener(new SessionStatusListener() {
            public void onCalling(String friendName) {
                status.add("calling " + friendName);
            }

            public void onSuccessful(String friendName) {
                status.add("accepted by " + friendName);
            }

            public void onRejectCall(String friendName) {
                status.add("rejected by " + friendName);
            }

            public void onEndSessionCallback(String friendName) {
                status.add("ended by " + friendName);
            }

            public void onTimeout(String friendName) {
            }

            public void onNoResponse(String friendName) {
            }

            public void onContactBusy(String friendName) {
            }
        });
        iim.changePresence(null);
        try {
            // an invitation to a conference that is gone: accepting it fails, and calls still work after
            Message stale = new Message("olga33@" + Prosody.HOST);
            stale.setSubject("videocall");
            stale.setProperty("method", "videoinvite");
            stale.setProperty("meetingid", "099999");
            // The inviter is named by full JID with the resource "/v2".
            stale.setProperty("referby", "paul33@" + Prosody.HOST + "/v2");
            paul.sendPacket(stale);
            // An incoming invitation is reported through onCalling with the bare name.
            Prosody.await("the stale invitation", () -> status.contains("calling paul33"));
            // The return value of this accept is not checked; only the later successful call
            // matters.
            callAside("accepting it", () -> {
                iim.acceptVideoInvite("paul33");
                return 0;
            });
            assertEquals(0, callAside("the invitation", () -> iim.sendVideoInvite("paul33")));
            // The first message Paul receives is expected to be the new invitation.
            Prosody.await("Paul's invitation", () -> !paulGot.isEmpty());
            Message invite = paulGot.get(0);
            assertEquals("videoinvite", invite.getProperty("method"));
            String confId = (String) invite.getProperty("meetingid");
            // The conference's topic is the callee's name.
            assertEquals("the call's conference, created over SOAP", "paul33", Conferences.get(confId).topic);
            assertEquals(Arrays.asList("olga33"), conference.participants(confId));
            // Waits until the conference server has received Olga's voice apply request addressed
            // to this conference.
            Prosody.await("Olga asking to speak once entered", () -> conference.received().stream()
                    .anyMatch(r -> r.xml.contains("dalsavel:voice:apply") && r.xml.contains("to='" + confId + "@")));

            // Paul enters the same conference, then accepts
            ConnectionConfiguration config = new ConnectionConfiguration(Prosody.HOST, 5222);
            // Logs in as guest without SASL, as the conference server expects here.
            config.setSASLAuthenticationEnabled(false);
            XMPPConnection paulInConference = new XMPPConnection(config);
            paulInConference.connect();
            paulInConference.login("guest", "guest");
            IQ enter = new IQ() {
                public String getChildElementXML() {
                    return "<query xmlns='dalsavel:conf:enter'><nick>paul33</nick><password>222222</password></query>";
                }
            };
            enter.setType(IQ.Type.SET);
            enter.setTo(confId + "@" + ConferenceServer.SERVICE);
            // Created before sending, so the reply cannot arrive unseen; it is matched by packet
            // ID.
            PacketCollector entered = paulInConference.createPacketCollector(new PacketIDFilter(enter.getPacketID()));
            paulInConference.sendPacket(enter);
            // nextResult returns null after 15 seconds without a reply, which the next assertion
            // reports.
            IQ enterAnswer = (IQ) entered.nextResult(15000); // entered before answering, as acceptVideoInvite does
            entered.cancel();
            assertNotNull("no answer to Paul's enter", enterAnswer);
            assertEquals(IQ.Type.RESULT, enterAnswer.getType());
            Message accept = new Message("olga33@" + Prosody.HOST);
            accept.setSubject("videocall");
            accept.setProperty("method", "videoinviteres");
            // The result "1" is reported to Olga as accepted by paul33.
            accept.setProperty("result", "1");
            paul.sendPacket(accept);
            Prosody.await("the answer", () -> status.contains("accepted by paul33"));
            // Members are listed in order of entry.
            assertEquals(Arrays.asList("olga33", "paul33"), conference.participants(confId));
            assertEquals(0, iim.setRemoteSurfaceView(new SurfaceView(RuntimeEnvironment.getApplication()),
                    new SurfaceView(RuntimeEnvironment.getApplication()), "11"));
            // A second invitation while this call is running returns 518.
            assertEquals("a second call during this one", 518, iim.sendVideoInvite("paul33"));

            assertEquals(0, callAside("the end of the call", () -> iim.endCall("paul33")));
            // The last message Paul received must be the end notice.
            Prosody.await("Paul told of the end", () -> "endcall".equals(paulGot.get(paulGot.size() - 1).getProperty("method")));
            Prosody.await("Olga's leave reaching the server", () -> !conference.participants(confId).contains("olga33"));
            assertEquals(Arrays.asList("paul33"), conference.participants(confId));
            // The conference is deleted when the call ends, although Paul is still a member.
            assertNull("the conference is deleted", Conferences.get(confId));
            paulInConference.disconnect();
        } finally {
            // Runs even when an assertion fails, so the singleton and Paul's connection are not
            // left open.
            iim.logout();
            paul.disconnect();
        }
    }
}
