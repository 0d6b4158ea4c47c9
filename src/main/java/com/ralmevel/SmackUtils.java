package com.ralmevel;

import com.dalsavel.data.ReceiveFileListener;
import com.dalsavel.data.SendFileListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransfer.Status;

/**
 * Address, date and presence helpers and file-transfer end callbacks built on what Smack 3.1.0
 * offers.
 */
public class SmackUtils {

	/**
	 * Bare JID of a user: "name" gives "name@service", a full JID loses its resource.
	 */
	public static String parseXMPPAddressWithoutResource(String username, XMPPConnection conn) {
		// "bob" on service "svc" gives "bob@svc"; "bob@svc/home" gives "bob@svc".
		return username.indexOf('@') >= 0 ? StringUtils.parseBareAddress(username)
				: username + "@" + conn.getServiceName();
	}

	/**
	 * Full JID of a user: the bare JID plus "/" and the resource.
	 */
	public static String parseXMPPAddress(String username, XMPPConnection conn, String resource) {
		// The resource is appended as given; a null one gives "/null".
		return parseXMPPAddressWithoutResource(username, conn) + "/" + resource;
	}

	/**
	 * "yyyy-MM-dd HH:mm", the form the conference web service takes before it adds ":00".
	 */
	public static String formatDate(Date date) {
		// A new formatter on each call, since SimpleDateFormat is not thread-safe. Uses the
		// default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	public static boolean isSubscription(Presence presence) {
		Presence.Type type = presence.getType();
		// Only the four subscription types give true; available, unavailable and error give false.
		return type == Presence.Type.subscribe || type == Presence.Type.subscribed
				|| type == Presence.Type.unsubscribe || type == Presence.Type.unsubscribed;
	}

	/**
	 * Calls onEndSend of every listener once the transfer has completed.
	 */
	public static void setSendFilelisteners(final FileTransfer transfer,
			final List<SendFileListener> listeners, final long id) {
		whenComplete(transfer, new Runnable() {
			public void run() {
				for (SendFileListener listener : listeners) {
					// Runs on the watcher thread, not the main thread.
					listener.onEndSend(transfer.getFileName(), id);
				}
			}
		});
	}

	/**
	 * Calls onEndReceive of every listener once the transfer has completed.
	 */
	public static void setFileListener(final FileTransfer transfer,
			final List<ReceiveFileListener> listeners) {
		whenComplete(transfer, new Runnable() {
			public void run() {
				for (ReceiveFileListener listener : listeners) {
					// opCode is the completion time, not a value tied to the start call.
					listener.onEndReceive(transfer.getFileName(), System.currentTimeMillis());
				}
			}
		});
	}

	/**
	 * Smack runs a transfer in its own thread without a callback, so its status is polled. A
	 * transfer still in its initial state after 10 s was never started (its send or receive call
	 * threw) and is given up.
	 */
	private static void whenComplete(final FileTransfer transfer, final Runnable onComplete) {
		new Thread("File transfer watcher") {
			@Override
			public void run() {
				long begin = System.currentTimeMillis();
				try {
					// Polls every 100 ms.
					while (!transfer.isDone()) {
						// Only a transfer still in the initial state is timed out; one that has
						// started may run any length of time.
						if (transfer.getStatus() == Status.initial
								&& System.currentTimeMillis() - begin > 10000) {
							return;
						}
						Thread.sleep(100);
					}
				} catch (InterruptedException e) {
					// An interrupt ends the watch without calling any listener.
					return;
				}
				// isDone is also true for errors, cancels and refusals; only complete reaches the
				// listeners.
				if (transfer.getStatus() == Status.complete) {
					onComplete.run();
				}
			}
		}.start();
	}
}
