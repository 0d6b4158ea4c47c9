package com.dalsavel.data;

/**
 * Told about avatar uploads and downloads done through the file server.
 */
public interface AvatarListener {

	/** The current user's avatar has been uploaded. */
	void uploadSuccessful(String avatarName);

	/** Avatars of these users have been downloaded to the photo directory. */
	void downloadSuccessful(String[] usernames);

	/** The file server could not be reached; the code comes from ErrorCode. */
	void errorOccured(int errorCode);
}
