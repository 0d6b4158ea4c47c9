package com.v2.webservice;

/**
 * Called when a web-service job ends; resultcode is the job's result (0 or the server's code on
 * success, negative on failure).
 */
public interface WorkListener {
	/**
	 * Zero and positive codes both mean success; test the sign.
	 */
	void WorkComplete(int resultcode);
}
