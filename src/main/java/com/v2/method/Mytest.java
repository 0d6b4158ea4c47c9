/*
 * Each test prints the integer codes that IMInvokeMethods returns. Because IMInvokeMethods is a
 * process-wide singleton, its login state, send-file listeners and connection settings stay in
 * place for any later test in the same run.
 */
package com.v2.method;

import com.ralmevel.ClientValidSetting;
import com.dalsavel.data.ContactChangeListener;
import com.dalsavel.data.ContactGroup;
import com.dalsavel.data.ContactUser;
import com.dalsavel.data.ReceiveFileListener;
import com.dalsavel.data.SendFileListener;
import com.dalsavel.data.SubscribeListener;

import java.io.File;
import java.util.List;

import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Manual harness that exercises IMInvokeMethods against the server named by the system property
 * "server" (this machine by default) on the client port "port" (default 5444, as
 * ConnectionManager); each test sets connection parameters and logs in again.
 */
public class Mytest {
	// 会议地址
	private static final String conferenceAddress = System.getProperty("server", "127.0.0.1");
	// 内网IP
	private static final String IN_NET_IP = System.getProperty("server", "127.0.0.1");
	// 外网IP
	private static final String OUT_NET_IP = "203.0.113.25";
	// 内网
	private static final String NET_IP = IN_NET_IP;
	// IM服务器端口
	private static final int PORT = Integer.getInteger("port", 5444);

	public static void main(String[] args) {
		// Smack's reply timeout is global, so setting it before any test makes every blocking
		// server request wait at most 5000 ms for an answer.
		SmackConfiguration.setPacketReplyTimeout(5000);
		// Only this test runs; call a different test method here to exercise another path.
		testAddSubscribeListener();
	}

	public static void setClientValid() {
		IMInvokeMethods im = IMInvokeMethods.getInstance();
		ClientValidSetting cvs = new ClientValidSetting();

		// The format limits are passed as opaque string codes; ClientValidSetting decides what
		// they mean.
		cvs.setImageFormatLimit(new String[] { "2", "3" });

		// The settings go to the shared ConnectionManager, so they also affect any test that runs
		// afterwards in this process.
		im.getConnectionManager().setClientValid(cvs);
	}

	public static void testLogin() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();

		// The same host serves as both IM and file server, on port PORT.
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		// A result of 0 is the only case in which IMInvokeMethods stores the contact and media
		// managers; with any other code, later contact calls quietly do nothing.
		System.out.println("login:" + iim.login("alice", "123456"));

	}

	public static void testCreateAccount() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();

		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		// Creating an account goes straight to the ConnectionManager and needs no login first.
		System.out.println("create:" + iim.createAccount("alice123", "123456"));

	}

	public static void testDeleteAccount() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();

		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		System.out.println("login:" + iim.login("test000003", "123123"));
		// The account deleted is the one that has just logged in.
		System.out.println("deleteAccount:" + iim.deleteAccount("test000003"));

	}

	public static void testChangePassword() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();

		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		System.out.println("login:" + iim.login("test000001", "123123"));
		// This changes the logged-in user's password, so a second run still logs in with the old
		// password above.
		System.out.println("chanagePassword:" + iim.changePassword("123456"));

	}

	public static void testUpdateImage() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();

		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		System.out.println("login:" + iim.login("test000001", "123123"));
		// The same file serves as both normal and small image; updateImage returns 105 only when
		// both files are null.
		System.out.println(iim.updateImage(new File("d:\\1.jpg"), new File(
				"d:\\1.jpg")));
	}

	public static void testdownFile() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();

		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("bob133", "123123");
		// Receive listeners are held by FileUtils rather than by the client object, and are
		// registered before the download so its start and end events can reach them.
		iim.addReceiveFileListener(new Listener_receiveFile());
		// downloadFile does nothing unless the connection exists and is connected, and the login
		// result above is not checked.
		iim.downloadFile("d:\\wqxx");
	}

	static class Listener_sendFile implements SendFileListener {

		public void onStartSend(String filePath, long id) {
			System.out.println("Start Send File："+filePath);
		}

		public void onEndSend(String filePath, long id) {
			System.out.println("Send File End");
		}

	}
	
	static class Listener_receiveFile implements ReceiveFileListener{

		public void onEndReceive(String from, long opCode) {
			System.out.println("Receive File End");
		}

		public void onStartReceive(String from, long opCode) {
			System.out.println("Start Receive File："+from);
		}
		
	}

	public static void testUpFile() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("bob132", "123123");
		// The listener must be added before sendFile, which passes IMInvokeMethods' current
		// listener list to FileUtils.upFileToServer.
		iim.addSendFileListener(new Listener_sendFile());
		// sendFile returns without doing anything if the file or recipient is null, or if the
		// connection is not connected.
		iim.sendFile(new File("c:\\ab.exe"),"bob133");
	}

	private static void testGettingContactUserList() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("alice", "123456");
		// getContactUserList returns null when there is no current user, so the loop below depends
		// on the login succeeding.
		List<ContactUser> list = iim.getContactUserList();
		for (ContactUser cu : list) {
			System.out.println(cu);
		}
	}

	private static void testGettingContactGroupList() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("alice", "123456");
		// As with the user list, a null group list comes back when no user is logged in.
		List<ContactGroup> list = iim.getContactGroupList();
		for (ContactGroup cg : list) {
			System.out.println(cg);
		}
	}

	private static void testAddContact() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("alice", "123456");
		System.out.println(iim.addContact("alice123", "alice",
				new String[] { "My Friends" }));
	}

	private static void testDeleteContact() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("alice", "123456");
		System.out.println(iim.deleteContact("bob132"));
	}

	private static void testAddContactChangeListener() {
		final IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("alice", "123456");
		// Registration is silently skipped when login failed, because the contact manager is still
		// null then.
		iim.addContactChangeListener(new ContactChangeListener() {
			public void onContactAdd(String username) {
				System.out.println("add contact \"" + username
						+ "\" successfully!");
				System.out.println(iim.getConnectionManager().getCurrentUser()
						.getContactUser(username));
			}

			public void onContactDelete(String username) {
				System.out.println("delete contact \"" + username
						+ "\" successfully!");
				System.out.println(iim.getConnectionManager().getCurrentUser()
						.getContactUser(username));
			}

			public void onContactUpdate(String username) {
				System.out.println("update contact \"" + username
						+ "\" successfully!");
				System.out.println(iim.getConnectionManager().getCurrentUser()
						.getContactUser(username));
			}

			public void onPresenceChanged(Presence presence) {
				System.out.println(iim.getConnectionManager().getCurrentUser()
						.getContactUser(
								StringUtils.parseName(presence.getFrom())
										+ " 's presence is " + presence));
				System.out.println(iim.getConnectionManager().getCurrentUser()
						.getContactUser(
								StringUtils.parseName(presence.getFrom())));
			}
		});

		// The listener is registered before this add, so the change can be reported through
		// onContactAdd.
		iim.addContact("alice123", "alice123", new String[] { "My Friends" });
	}

	private static void testAddSubscribeListener() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		iim.setConnectParams(NET_IP, conferenceAddress, NET_IP, PORT);
		iim.login("alice123", "123456");
		// The listener is kept only if the login above returned 0; otherwise the contact manager
		// is null and the call is ignored.
		iim.addSubscribeListener(new SubscribeListener() {

			@Override
			public void subscribe(String from, String message) {
				System.out.println("subscribe");
			}

			@Override
			public void subscribed(String from) {
				System.out.println("subscribed");

			}

			@Override
			public void unsubscribe(String from) {
				System.out.println("unsubscribe");

			}

			@Override
			public void unsubscribed(String from) {
				System.out.println("unsubscribed");

			}

		});
	}

}
