/*
 * Drives the IMInvokeMethods singleton end to end against a real XMPP server started once for the
 * class, with the other users played by plain Smack connections from prosody.peer. A test
 * registers listeners that append into thread-safe lists, triggers an action, then polls with
 * Prosody.await until the asynchronous callbacks have arrived. The singleton keeps its state
 * between tests, so connection parameters are set again before every test and logout runs after
 * every test. The tests use distinct account names so that accounts left on the shared server by
 * one test do not collide with another's.
 */
package com.v2.method;

import static org.junit.Assert.*;

import com.dalsavel.data.AvatarListener;
import com.dalsavel.data.ConnectionManager.PhotoType;
import com.dalsavel.data.ContactChangeListener;
import com.dalsavel.data.ContactUser;
import com.dalsavel.data.ReceiveFileListener;
import com.dalsavel.data.SendFileListener;
import com.dalsavel.data.SubscribeListener;
import com.ralmevel.ErrorCode;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.ChatStateManager;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import weltaTro.org.Handler;

/**
 * The IM library as a caller uses it (jobs 28-32), against prosody; the other users are plain
 * Smack connections.
 */
@RunWith(RobolectricTestRunner.class)
public class IMInvokeMethodsTest {
    /**
     * Shared by every test in the class: started once before the first test and stopped after the
     * last.
     */
    private static Prosody prosody;
    /**
     * getInstance returns the same object in every test instance, so listeners and login state
     * added here outlive the test that added them.
     */
    private final IMInvokeMethods iim = IMInvokeMethods.getInstance();
    /**
     * Copy-on-write lists because callbacks arrive on connection threads while the test thread
     * reads them in Prosody.await.
     */
    private final List<String> subscribes = new CopyOnWriteArrayList<String>();
    private final List<String> subscribed = new CopyOnWriteArrayList<String>();
    private final List<String> unsubscribed = new CopyOnWriteArrayList<String>();
    /**
     * Records the bare username the library passes, for example "dora29" rather than a full JID;
     * incoming unsubscribe requests are not recorded.
     */
    private final SubscribeListener subscribeListener = new SubscribeListener() {
        public void subscribe(String from, String message) {
            // Filled on an incoming subscription request; the contact tests wait on it before
            // accepting.
            subscribes.add(from);
        }

        public void subscribed(String from) {
            subscribed.add(from);
        }

        public void unsubscribe(String from) {
        }

        public void unsubscribed(String from) {
            // Filled when a contact refuses or withdraws; the refused-request test waits on it.
            unsubscribed.add(from);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        prosody = Prosody.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        prosody.stop();
    }

    /**
     * Runs before each test because the singleton may still hold another test's settings; the port
     * is the one the started server bound.
     */
    @Before
    public void connectParams() {
        iim.setConnectParams(Prosody.HOST, Prosody.HOST, Prosody.HOST, prosody.port);
    }

    /**
     * Leaves the singleton disconnected for the next test; tests that already logged out call it
     * again.
     */
    @After
    public void logout() {
        iim.logout();
    }

    /**
     * Registers and logs in with the fixed password "secret1", failing the test on any nonzero
     * code, since 0 is the success value throughout.
     */
    private void signUp(String name) {
        assertEquals(0, iim.createAccount(name, "secret1"));
        assertEquals(0, iim.login(name, "secret1"));
    }

    // job 28
    @Test
    public void accountIsCheckedCreatedChangedAndDeleted() {
        // A name that is not registered yet is reported as available with 0.
        assertEquals(0, iim.checkUserName("anna28"));
        signUp("anna28");
        assertEquals("anna28", iim.getCurrentUser().getUsername());
        // Logging out and back in with the new password shows the change was stored on the server,
        // not only locally.
        assertEquals(0, iim.changePassword("secret2"));
        iim.logout();
        assertEquals(0, iim.login("anna28", "secret2"));
        // Deletes the account while still logged in to it.
        assertEquals(0, iim.deleteAccount("anna28"));
        iim.logout();
        // After logout, contact and call operations return the code 112 instead of throwing.
        assertEquals("not logged in", 112, iim.addContact("bert28", "Bert", new String[] { "Friends" }));
        assertEquals("not logged in", 112, iim.sendVideoInvite("bert28"));
        // Once deleted, the name reads as available again.
        assertEquals(0, iim.checkUserName("anna28"));
    }

    @Test
    public void takenNameAndWrongPasswordAreRefused() throws Exception {
        // Leaves bert28 registered on the server, as the next three assertions expect, and drops
        // its connection at once.
        prosody.peer("bert28", "secret1").disconnect();
        // An existing name gives 101 from both the availability check and a new registration, and
        // a wrong password gives 109 at login.
        assertEquals(101, iim.checkUserName("bert28"));
        assertEquals(101, iim.createAccount("bert28", "other1"));
        assertEquals(109, iim.login("bert28", "other1"));
        // ErrorCode maps this exception text to 1000.
        assertEquals(1000, ErrorCode.getXMMPPException(new XMPPException("Resource binding not offered by server")));
    }

    // job 29
    @Test
    public void acceptedRequestMakesAContactWithPresence() throws Exception {
        signUp("carl29");
        final List<String> added = new CopyOnWriteArrayList<String>();
        final List<String> online = new CopyOnWriteArrayList<String>();
        iim.addSubscribeListener(subscribeListener);
        iim.addContactChangeListener(new ContactChangeListener() {
            public void onContactAdd(String username) {
                added.add(username);
            }

            public void onContactDelete(String username) {
            }

            public void onContactUpdate(String username) {
            }

            public void onPresenceChanged(Presence presence) {
                if (presence.isAvailable()) {
                    online.add(presence.getFrom());
                }
            }
        });
        // Sends initial presence; an XMPP server routes subscription requests and contacts'
        // presence to a resource only after that.
        iim.changePresence(null);
        XMPPConnection dora = prosody.peer("dora29", "secret1");
        // Dora approves automatically, so the request the library sends back when accepting
        // succeeds without more steps.
        dora.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // Adding Carl to Dora's roster sends Carl a subscription request.
        dora.getRoster().createEntry("carl29@" + Prosody.HOST, "Carl", null);

        Prosody.await("Dora's request", () -> subscribes.contains("dora29"));
        // Accepting stores Dora under the nickname and group, then subscribes back; Dora's
        // automatic approval yields both the subscribed and onContactAdd callbacks awaited next.
        iim.acceptSubscription("dora29", "Dora", "Friends");
        Prosody.await("Dora's answer", () -> subscribed.contains("dora29") && added.contains("dora29"));
        // Presence carries the full JID, so the expected value includes the resource "/v2".
        Prosody.await("Dora's presence", () -> online.contains("dora29@" + Prosody.HOST + "/v2"));
        ContactUser contact = iim.getContactUser("dora29");
        assertTrue(contact.isValid());
        assertEquals("Dora", contact.getNickname());
        assertTrue(iim.getContactGroup("Friends").getMyUsers().contains(contact));
        // Dora is online and the only member of the group, hence 1.
        assertEquals(1, iim.countAvailableContact("Friends"));
        // The query matches a part of the username: "ora2" lies inside "dora29". An unmatched
        // query gives an empty list, not null.
        assertEquals(Collections.singletonList(contact), iim.queryContact("ora2"));
        assertTrue(iim.queryContact("zed").isEmpty());
        dora.disconnect();
    }

    @Test
    public void everyListenerHearsChangesAndGroupsAreRenamed() throws Exception {
        signUp("eva29");
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // Two listeners tagged "first " and "second " show that every registered listener is told:
        // an add of finn29 must produce both "first add finn29" and "second add finn29".
        for (final String who : new String[] { "first ", "second " }) {
            iim.addContactChangeListener(new ContactChangeListener() {
                public void onContactAdd(String username) {
                    heard.add(who + "add " + username);
                }

                public void onContactDelete(String username) {
                    heard.add(who + "delete " + username);
                }

                public void onContactUpdate(String username) {
                    heard.add(who + "update " + username);
                }

                public void onPresenceChanged(Presence presence) {
                }
            });
        }
        iim.addSubscribeListener(subscribeListener);
        iim.changePresence(null);
        XMPPConnection finn = prosody.peer("finn29", "secret1");
        finn.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        finn.getRoster().createEntry("eva29@" + Prosody.HOST, "Eva", null);
        Prosody.await("Finn's request", () -> subscribes.contains("finn29"));
        iim.acceptSubscription("finn29", "Finn", "Friends");
        Prosody.await("Finn added", () -> heard.containsAll(Arrays.asList("first add finn29", "second add finn29")));
        // A nickname change returns 0 and is reported to both listeners as an update.
        assertEquals(0, iim.updateContactNickName("finn29", "Finnegan"));
        Prosody.await("Finn renamed", () -> heard.containsAll(Arrays.asList("first update finn29", "second update finn29")));
        // The rename is reached through the contact manager because the facade has no rename
        // method; its result is polled, not asserted at once.
        iim.getConnectionManager().getContactManager().renameContactGroup("Friends", "Pals");
        Prosody.await("the group renamed", () -> iim.getContactGroup("Pals") != null
                && iim.getContactGroup("Pals").getMyUsers().contains(iim.getContactUser("finn29")));
        // Deleting the contact returns 0 and both listeners get onContactDelete.
        assertEquals(0, iim.deleteContact("finn29"));
        Prosody.await("Finn deleted", () -> heard.containsAll(Arrays.asList("first delete finn29", "second delete finn29")));
        finn.disconnect();
    }

    @Test
    public void contactAddedByAnotherClientWithoutNameOrGroupIsKept() throws Exception {
        signUp("hana29");
        final List<String> added = new CopyOnWriteArrayList<String>();
        iim.addSubscribeListener(subscribeListener);
        iim.addContactChangeListener(new ContactChangeListener() {
            public void onContactAdd(String username) {
                added.add(username);
            }

            public void onContactDelete(String username) {
            }

            public void onContactUpdate(String username) {
            }

            public void onPresenceChanged(Presence presence) {
            }
        });
        iim.changePresence(null);
        XMPPConnection ivan = prosody.peer("ivan29", "secret1");
        ivan.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
        // A second login of hana29 under the resource "desk" plays another client on the same
        // account.
        XMPPConnection desk = new XMPPConnection(new ConnectionConfiguration(Prosody.HOST, prosody.port));
        desk.connect();
        desk.login("hana29", "secret1", "desk");
        // The entry has no name and no group, the case this test covers.
        desk.getRoster().createEntry("ivan29@" + Prosody.HOST, null, null);
        // Waits until the roster update reaches the library and the item type is "to", meaning
        // hana29 now receives Ivan's presence after his automatic approval.
        Prosody.await("Ivan's answer", () -> iim.getContactUser("ivan29") != null
                && RosterPacket.ItemType.to.equals(iim.getContactUser("ivan29").getType()));
        desk.disconnect();
        // Ivan asks back: a known contact is accepted at once
        ivan.getRoster().createEntry("hana29@" + Prosody.HOST, "Hana", null);
        // Ivan's own request is approved by the library without a call to acceptSubscription,
        // which fires onContactAdd.
        Prosody.await("Ivan as a contact", () -> added.contains("ivan29"));
        // A contact without a group is placed in "My Contacts".
        assertTrue(iim.getContactGroup("My Contacts").getMyUsers().contains(iim.getContactUser("ivan29")));
        ivan.disconnect();
    }

    @Test
    public void refusedRequestIsReported() throws Exception {
        signUp("fred29");
        iim.addSubscribeListener(subscribeListener);
        iim.changePresence(null);
        XMPPConnection gina = prosody.peer("gina29", "secret1");
        // Gina refuses every request.
        gina.getRoster().setSubscriptionMode(Roster.SubscriptionMode.reject_all);
        // The call returns 0 once the request is sent; the refusal comes later as the unsubscribed
        // callback.
        assertEquals(0, iim.addContact("gina29", "Gina", new String[] { "Friends" }));
        Prosody.await("Gina's refusal", () -> unsubscribed.contains("gina29"));
        gina.disconnect();
    }

    // job 30
    @Test
    public void offlineMessageArrivesThenChatAndStatesGoBothWays() throws Exception {
        // Jack connects first so he can message Ivy while she has an account but no session.
        XMPPConnection jack = prosody.peer("jack30", "secret1");
        assertEquals(0, iim.createAccount("ivy30", "secret1"));
        Message away = new Message("ivy30@" + Prosody.HOST, Message.Type.chat);
        away.setBody("sent while you were away");
        // Ivy is not logged in, so the server stores this message for her.
        jack.sendPacket(away);
        final List<String> jackGot = new CopyOnWriteArrayList<String>();
        final List<Chat> jackChats = new CopyOnWriteArrayList<Chat>();
        // Records each message Jack receives; messages without a body carry a chat state, which is
        // recorded by its element name, for example "composing".
        jack.getChatManager().addChatListener((chat, local) -> {
            jackChats.add(chat);
            chat.addMessageListener((c, m) -> jackGot.add(m.getBody() != null ? m.getBody()
                    : m.getExtension("http://jabber.org/protocol/chatstates").getElementName()));
        });

        assertEquals(0, iim.login("ivy30", "secret1"));
        final List<String> ivyGot = new CopyOnWriteArrayList<String>();
        // The chat listener is added after login but before presence, because stored messages are
        // delivered once initial presence is sent.
        iim.addChatManagerListener((chat, local) -> chat.addMessageListener((c, m) -> ivyGot.add(m.getBody())));
        iim.changePresence(null);
        Prosody.await("the offline message", () -> ivyGot.contains("sent while you were away"));

        final List<ChatState> states = new CopyOnWriteArrayList<ChatState>();
        // Opens a chat to the bare username; its message listener also writes into ivyGot.
        Chat chat = iim.createChat("jack30", (c, m) -> ivyGot.add(m.getBody()));
        iim.addChatStateListener(chat, new ChatStateListener() {
            public void stateChanged(Chat c, ChatState state) {
                states.add(state);
            }

            public void processMessage(Chat c, Message m) {
            }
        });
        iim.sendMessage(chat, "hello jack");
        // Sends a composing notification over the same chat, which Jack records as "composing".
        iim.setCurrentState(ChatState.composing, chat);
        Prosody.await("Jack's messages", () -> jackGot.containsAll(Arrays.asList("hello jack", "composing")));
        // Jack's only chat is the one opened by Ivy's message, so his state and reply go back to
        // her.
        ChatStateManager.getInstance(jack).setCurrentState(ChatState.composing, jackChats.get(0));
        jackChats.get(0).sendMessage("hello ivy");
        Prosody.await("Ivy's messages", () -> ivyGot.contains("hello ivy") && states.contains(ChatState.composing));
        // The stored message must appear once even though two listeners write into ivyGot.
        assertEquals(1, Collections.frequency(ivyGot, "sent while you were away"));
        jack.disconnect();
    }

    // job 31
    @Test
    public void avatarUploadedByOneIsDownloadedByTheOther() throws Exception {
        File dir = Files.createTempDirectory("avatars").toFile();
        final List<String> uploaded = new CopyOnWriteArrayList<String>();
        final List<String> downloaded = new CopyOnWriteArrayList<String>();
        final List<Integer> errors = new CopyOnWriteArrayList<Integer>();
        AvatarListener listener = new AvatarListener() {
            public void uploadSuccessful(String avatarName) {
                uploaded.add(avatarName);
            }

            public void downloadSuccessful(String[] usernames) {
                downloaded.addAll(Arrays.asList(usernames));
            }

            public void errorOccured(int errorCode) {
                errors.add(errorCode);
            }
        };
        iim.addAvatarListener(listener);
        // a file server that goes away during a download
        try (ServerSocket gone = new ServerSocket(9999)) {
            new Thread(() -> {
                try {
                    gone.accept().close();
                } catch (IOException e) {
                }
            }).start();
            iim.setPhotoDirectory(new File(dir, "photos").getPath());
            // A photo is named as user@size; nobody is logged in here, so only the download path
            // is exercised.
            iim.loadPhotoFromServer(new String[] { "kate31@BIG" });
            // The failed download is reported through errorOccured with 1000.
            Prosody.await("the failed download", () -> errors.contains(1000));
        }
        // the app reaches the file server on port 9999 of the file server address
        ServerSocket fileServer = Handler.start(9999, new File(dir, "server").getPath());
        try {
            File big = new File(dir, "me.png");
            File small = new File(dir, "me-small.png");
            // Different byte contents let the assertions tell the large picture from the small
            // one.
            Files.write(big.toPath(), new byte[] { 1, 2, 3, 4, 5 });
            Files.write(small.toPath(), new byte[] { 6, 7 });
            signUp("kate31");
            // The upload is confirmed through uploadSuccessful with the uploader's username.
            assertEquals(0, iim.updateImage(big, small));
            Prosody.await("the upload", () -> uploaded.contains("kate31"));
            iim.logout();

            signUp("leo31");
            iim.setPhotoDirectory(new File(dir, "photos").getPath());
            // Both sizes are requested; downloadSuccessful lists the users whose photos arrived.
            iim.loadPhotoFromServer(new String[] { "kate31@BIG", "kate31@SMALL" });
            Prosody.await("the download", () -> downloaded.contains("kate31"));
            // another user's photo, whose name ends with kate31's
            Files.write(new File(dir, "photos/akate31_BIG.png").toPath(), new byte[] { 9 });
            // and kate31's older picture in another format
            File older = new File(dir, "photos/kate31_BIG.jpg");
            Files.write(older.toPath(), new byte[] { 10 });
            // Dated a minute earlier so the lookup below must pick the downloaded picture over
            // this older one.
            older.setLastModified(System.currentTimeMillis() - 60000);
            // The local path for kate31 must hold the uploaded bytes, not those of akate31 or of
            // the older jpg.
            assertArrayEquals(Files.readAllBytes(big.toPath()),
                    Files.readAllBytes(new File(iim.getPhotoFromLocal("kate31", PhotoType.BIG)).toPath()));
            assertArrayEquals(Files.readAllBytes(small.toPath()),
                    Files.readAllBytes(new File(iim.getPhotoFromLocal("kate31", PhotoType.SMALL)).toPath()));

            File plain = new File(dir, "plain");
            Files.write(plain.toPath(), new byte[] { 8 });
            // Called on the connection manager directly with one file, with no extension, for both
            // sizes.
            iim.getConnectionManager().uploadAvatar(plain, plain);
            Prosody.await("the upload of files without extension", () -> uploaded.contains("leo31"));
            try (Socket request = new Socket(Prosody.HOST, 9999)) {
                // A server that neither answers nor closes would make the read throw after five
                // seconds instead of blocking the test.
                request.setSoTimeout(5000);
                request.getOutputStream().write("HELLO\n".getBytes("UTF-8"));
                // An unknown command is answered by closing the socket, so the first read returns
                // -1.
                assertEquals("a request the file server does not know is closed", -1, request.getInputStream().read());
            }
        } finally {
            // Removed because the singleton would otherwise keep notifying this listener in later
            // tests.
            iim.removeAvatarListener(listener);
            fileServer.close();
        }
    }

    // job 32
    @Test
    public void filesSentAndReceivedArriveWhole() throws Exception {
        File dir = Files.createTempDirectory("files").toFile();
        File mine = new File(dir, "report.txt");
        File theirs = new File(dir, "answer.bin");
        // 20000 bytes of a repeating pattern; each value is i*7 cut to a byte, so i = 40 gives
        // 280, stored as 24.
        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 7);
        }
        Files.write(mine.toPath(), content);
        Files.write(theirs.toPath(), "answer".getBytes("UTF-8"));
        final File inbox = new File(dir, "inbox");
        final File received = new File(dir, "received");
        inbox.mkdir();
        XMPPConnection nina = prosody.peer("nina32", "secret1");
        // Nina accepts every incoming transfer and saves it in inbox under the sender's file name;
        // failures are rethrown as unchecked.
        new FileTransferManager(nina).addFileTransferListener(request -> {
            try {
                request.accept().recieveFile(new File(inbox, request.getFileName()));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        final List<String> events = new CopyOnWriteArrayList<String>();
        SendFileListener sent = new SendFileListener() {
            public void onStartSend(String fileName, long id) {
                events.add("send " + fileName);
            }

            public void onEndSend(String fileName, long id) {
                events.add("sent " + fileName);
            }
        };
        ReceiveFileListener got = new ReceiveFileListener() {
            public void onStartReceive(String fileName, long opCode) {
                events.add("receive " + fileName);
            }

            public void onEndReceive(String fileName, long opCode) {
                events.add("received " + fileName);
            }
        };
        iim.addSendFileListener(sent);
        iim.addReceiveFileListener(got);
        try {
            signUp("mia32");
            iim.changePresence(null);
            // Sent to the bare username; completion is known only from onEndSend, so the file is
            // compared after that.
            iim.sendFile(mine, "nina32");
            Prosody.await("the file sent", () -> events.contains("sent report.txt"));
            assertArrayEquals(content, Files.readAllBytes(new File(inbox, "report.txt").toPath()));

            // Sets the directory where the library saves incoming files, checked below under
            // "received".
            iim.downloadFile(received.getPath());
            OutgoingFileTransfer out = new FileTransferManager(nina)
                    .createOutgoingFileTransfer("mia32@" + Prosody.HOST + "/v2");
            out.sendFile(theirs, "an answer");
            Prosody.await("the file received", () -> events.contains("received answer.bin"));
            assertArrayEquals("answer".getBytes("UTF-8"), Files.readAllBytes(new File(received, "answer.bin").toPath()));
            // The exact list proves each callback fired once and every start came before its end.
            assertEquals(Arrays.asList("send report.txt", "sent report.txt", "receive answer.bin", "received answer.bin"), events);
        } finally {
            iim.removeSendFileListener(sent);
            iim.removeReceiveFileListener(got);
            nina.disconnect();
        }
    }
}
