package com.dalsavel.data;

/**
 * Told when an outgoing XMPP file transfer starts and when it has finished; id ties both calls to
 * the same transfer.
 */
public interface SendFileListener {

	void onStartSend(String fileName, long id);

	/**
	 * Through SmackUtils.setSendFilelisteners, called only for a transfer that completed.
	 */
	void onEndSend(String fileName, long id);
}
