package com.dalsavel.data;

import org.jivesoftware.smack.packet.Presence;

/**
 * Told about changes of the contact list and of contacts' presence.
 */
public interface ContactChangeListener {

	/**
	 * Each callback names the contact by username; presence changes pass the whole packet.
	 */
	void onContactAdd(String username);

	void onContactDelete(String username);

	void onContactUpdate(String username);

	void onPresenceChanged(Presence presence);
}
