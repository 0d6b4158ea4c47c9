package com.dalsavel.data;

/**
 * Told about the state of 1-to-1 video calls.
 */
public interface SessionStatusListener {

	/** The friend invites the current user to a call. */
	void onCalling(String friendName);

	/** The friend has accepted the invitation. */
	void onSuccessful(String friendName);

	/** The friend has rejected the invitation. */
	void onRejectCall(String friendName);

	/** The friend has ended the call. */
	void onEndSessionCallback(String friendName);

	/**
	 * Like the callbacks above, each of these names the other party of the 1-to-1 call.
	 */
	void onTimeout(String friendName);

	void onNoResponse(String friendName);

	void onContactBusy(String friendName);
}
