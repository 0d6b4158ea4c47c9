package com.dalsavel.data;

/**
 * Told just before the current user logs out, while the connection is still open.
 */
public interface LogoutListener {

	/**
	 * Runs before logout, so the connection can still be used here.
	 */
	void logout();
}
