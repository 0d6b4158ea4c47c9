/*
 * Tagged Msg_FileTrans; describes a file by sender, JID, description, size, conference, path and
 * type. The constructor resets all eight fields, with downloadStatic starting at UNDOWNLOAD.
 */
package calreno.message;

import java.io.Serializable;

public class MsgFileTransMessage extends ConfMessage implements Serializable{

	public MsgFileTransMessage(){
		mMsgType = Messages.Msg_FileTrans;
		mFromUser = null;
		mJid = null;
		mDesc = null;
		mSize = 0;
		mConfID = null;
		mFilePath = null;
		downloadStatic = UNDOWNLOAD;
		mType = null;
	}
	/**
	 * downloadStatic holds these codes as plain ints, 0 through 3, so nothing stops it from
	 * holding another value.
	 */
	public static final int UNDOWNLOAD = 0;
	public static final int DOWNLOADWAIT = 1;
	public static final int DOWNLOADING = 2;
	public static final int DOWNLOADED = 3;
	
	public String mFromUser;
	public String mJid;
	public String mDesc;
	public int mSize;
	public String mConfID;
	public int downloadStatic;
	public String mFilePath;
	public String mType;
}
