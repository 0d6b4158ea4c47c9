package com.dalsavel.data;

/**
 * Told about subscription requests and answers from other users.
 */
public interface SubscribeListener {

	/** A user asks to add the current user; message is the request's "when" property. */
	void subscribe(String from, String message);

	/** A user has accepted the current user's request. */
	void subscribed(String from);

	/** A user has refused the request or removed the current user. */
	void unsubscribe(String from);

	/** A user has removed the current user from his or her contact list. */
	void unsubscribed(String from);
}
