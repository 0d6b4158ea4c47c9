package com.dalsavel.data;

/**
 * Told when an incoming XMPP file transfer starts and when it has finished.
 */
public interface ReceiveFileListener {

	void onStartReceive(String fileName, long opCode);

	/**
	 * Through SmackUtils.setFileListener, opCode is the completion time in milliseconds.
	 */
	void onEndReceive(String fileName, long opCode);
}
