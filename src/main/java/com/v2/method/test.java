/*
 * Sets up a sample session on the IMInvokeMethods singleton. onCreate reads the server address
 * from the default preferences and hands it, with a camera photo directory, to the singleton
 * before calling login(). login() then logs in, requests photos for the contact list, attaches
 * contact, subscription and connection listeners, and ends by publishing an available presence
 * that carries a "deviceStatus" property. Each of the other private methods repeats the same order
 * for one feature: log in, register a listener if needed, set presence, then act.
 */
package com.v2.method;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.v2.meet.phone.R;
import com.dalsavel.data.AvatarListener;
import com.dalsavel.data.ContactChangeListener;
import com.dalsavel.data.ContactUser;
import com.dalsavel.data.SessionStatusListener;
import com.dalsavel.data.SubscribeListener;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

import v2av.ConfAV;

/**
 * Activity that exercises IMInvokeMethods calls against the server saved as "mServerIP" in the
 * default preferences: connect, log in, register listeners and set presence. Only login() runs
 * from onCreate; the other private methods are never called here.
 */
public class test extends Activity {

	public ConfAV mConfAV;
	private static final String tag = "v2_android";

	public final static int Item1 = 1;
	public final static int Item2 = 2;
	public final static int Item3 = 3;
	public final static int Item4 = 4;

	public static test mConfActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_capture);

		Log.d(tag, "1111111111111111111111");

		// When the "mServerIP" key is missing this yields an empty string, and that empty value is
		// still passed as all three host arguments below.
		String server = PreferenceManager.getDefaultSharedPreferences(this).getString("mServerIP", "");
		IMInvokeMethods.getInstance().setConnectParams(server, server, server, 5444);
		String photoDir = Environment.getExternalStorageDirectory().getPath()
				+ "//DCIM//Camera";
		IMInvokeMethods.getInstance().setPhotoDirectory(photoDir);
		// login() is called directly from onCreate on the UI thread, after both setters above have
		// configured the singleton.
		login();

	}

	private void login() {
		IMInvokeMethods iim = IMInvokeMethods.getInstance();
		// The int result is only logged; the listener registration and the presence change below
		// run whatever value comes back.
		int result = iim.login("444", "password_placeholder");
		Log.v(tag, String.valueOf(result));
		Log.v(tag, iim.getContactUserNameList() + "&&&&&&&&&&&");

		// Photos are requested for the whole contact-name list as it stands right after login.
		iim.loadPhotoFromServer(iim.getContactUserNameList());

		iim.addContactChangeListener(new ContactChangeListener() {

			@Override
			public void onPresenceChanged(Presence presence) {
				// This is the same property key that login() sets on its own outgoing presence at
				// the end of the method. A presence without the property logs null here.
				Log.v(tag, "*****" + presence.getProperty("deviceStatus"));
				Log.v(tag,
						StringUtils.parseName(presence.getFrom())
								+ "'s current presence is "
								+ presence.getType());
			}

			@Override
			public void onContactDelete(String contactID) {
				Log.v(tag, contactID + " has been deleted");
			}

			@Override
			public void onContactAdd(String contactID) {
				Log.v(tag, contactID + " has been added");
			}

			@Override
			public void onContactUpdate(String contactID) {
				Log.v(tag, contactID + " has been updated");
				// The lookup may find no such user, so the nickname is read only when the result
				// is non-null.
				ContactUser testUser = iim.getContactUser("testuser123");
				Log.v(tag,
						"iim.getContactUser(testuser123).getNickname(): "
								+ (testUser == null ? null : testUser.getNickname()));
			}
		});

		iim.addSubscribeListener(new SubscribeListener() {

			@Override
			public void unsubscribed(String from) {
				Log.v(tag, from
						+ " has deleted you from his/her contact list");
			}

			@Override
			public void unsubscribe(String from) {
				Log.v(tag, from + " has denied your subscription");
			}

			@Override
			public void subscribed(String from) {
				Log.v(tag, from + " has accepted your subscription");
			}

			@Override
			public void subscribe(String from, String status) {
				Log.v(tag, from + " wants you to be his/her contact at "
						+ status);
				// Every request is accepted at once, with the requester's name also used as the
				// second argument and "My Friends" as the group.
				iim.acceptSubscription(from, from, "My Friends");
			}
		});

		iim.addConnectionListener(new ConnectionListener() {

			@Override
			public void reconnectionSuccessful() {
				Log.v(tag, "reconnectionSuccessful...");
			}

			@Override
			public void reconnectionFailed(Exception e) {
				Log.v(tag, "reconnectionFailed...");
			}

			@Override
			public void reconnectingIn(int seconds) {
				Log.v(tag, "reconnectingIn...");
			}

			public void reLoginSucessful() {
				Log.v(tag, "reLoginSucessful...");
			}

			@Override
			public void connectionClosedOnError(Exception e) {
				// An error close ends the session with logout() before the message is logged; a
				// normal close, below, only logs.
				iim.logout();
				Log.v(tag, "connectionClosedOnError..." + e.getMessage());
			}

			@Override
			public void connectionClosed() {
				Log.v(tag, "connectionClosed...");
			}
		});

		// 修改在线状态
		Presence presence = new Presence(Presence.Type.available);
		// String.valueOf turns 3 into "3", which onPresenceChanged above reads back under the same
		// "deviceStatus" key when such a presence arrives.
		presence.setProperty("deviceStatus", String.valueOf(3));
		iim.changePresence(presence);

	}

	private void uploadAvatar() {
		// This method logs in with a different account from login() and sets presence before it
		// registers the avatar listener.
		IMInvokeMethods.getInstance().login("111", "password_placeholder");
		IMInvokeMethods.getInstance().changePresence(
				new Presence(Presence.Type.available));
		String fileName = Environment.getExternalStorageDirectory().getPath()
				+ "/DCIM/Camera/3.png";
		IMInvokeMethods.getInstance().addAvatarListener(new AvatarListener() {

			@Override
			public void uploadSuccessful(String avatarName) {
				Log.v(tag, "uploadSuccessful: " + avatarName);
			}

			@Override
			public void errorOccured(int errorCode) {
				Log.v(tag, "errorCode: " + errorCode);
			}

			@Override
			public void downloadSuccessful(String[] usernames) {
				for (String username : usernames) {
					ContactUser cu = IMInvokeMethods.getInstance()
							.getContactUser(username);
					if (cu != null) {
						Log.v(tag,
								"contactuser " + cu.getUsername() + ": "
										+ cu.getBigImage() + " small: "
										+ cu.getSmallImage());
					}
				}
				Log.v(tag, "downloadSuccessful: " + usernames);
			}
		});
		// Each requested entry pairs a user with "@BIG" or "@SMALL". For each name it receives,
		// downloadSuccessful looks up the contact, skips names with no contact, and logs the big
		// and small image.
		IMInvokeMethods.getInstance().loadPhotoFromServer(
				new String[] { "testuser@BIG", "testuser@SMALL",
						"testuser123@BIG", "testuser123@SMALL", "testuser456@BIG",
						"testuser456@SMALL" });

	}

	private void deleteContact() {
		IMInvokeMethods.getInstance().login("testuser", "password_placeholder");
		// The contact is deleted right after login and before the presence change.
		IMInvokeMethods.getInstance().deleteContact("testuser123");
		IMInvokeMethods.getInstance().changePresence(
				new Presence(Presence.Type.available));
	}

	@SuppressWarnings("unused")
	private void createAccount() {
		int result = IMInvokeMethods.getInstance().checkUserName("testuser789");
		Log.v(tag, "checkUsername: " + result);
		// Each step is gated on a 0 result: checkUserName gates createAccount, and createAccount
		// gates the login and the presence change. Any other value stops the method after the
		// first log line.
		if (result == 0) {
			result = IMInvokeMethods.getInstance().createAccount("testuser789",
					"password_placeholder");
			if (result == 0) {
				IMInvokeMethods.getInstance().login("testuser789", "password_placeholder");
				IMInvokeMethods.getInstance().changePresence(
						new Presence(Presence.Type.available));
			}
		}
	}

	private void mediaOperate() {
		IMInvokeMethods.getInstance().login("testuser", "password_placeholder");

		// The listener is registered before the invite is sent at the end, so responses to that
		// invite can reach it.
		IMInvokeMethods.getInstance().addSessionStatusListener(
				new SessionStatusListener() {

					@Override
					public void onTimeout(String friendName) {

					}

					@Override
					public void onSuccessful(String friendName) {
						Log.v(tag, friendName + " has accepted your invitation.");
					}

					@Override
					public void onRejectCall(String friendName) {
						Log.v(tag, friendName + " has rejected your invitation.");
					}

					@Override
					public void onNoResponse(String friendName) {

					}

					@Override
					public void onEndSessionCallback(String friendName) {
						Log.v(tag, friendName + " has end media room.");
					}

					@Override
					public void onContactBusy(String friendName) {

					}

					@Override
					public void onCalling(String friendName) {
						Log.v(tag, friendName + " invite you to join media room.");
						// Incoming invitations are accepted automatically, using the caller's
						// name.
						IMInvokeMethods.getInstance().acceptVideoInvite(friendName);
					}
				});
		IMInvokeMethods.getInstance().changePresence(
				new Presence(Presence.Type.available));
		// The invite goes out last, after login, listener registration and the presence change.
		IMInvokeMethods.getInstance().sendVideoInvite("testuser123");
	}

}
