/*
 * A serializable conference message tagged Msg_UploadFile by its constructor, bundling a file path
 * and time with an upload host string and int port, a server name and two JID strings.
 */
package calreno.message;

import java.io.Serializable;

public class MsgUploadFile extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 42L;
	public String mFilePath;
	public String mTime;
	public String mUploadIp;
	public int mUploadPort;
	public String mSerName;
	public String mClientJID;
	public String mFileJID;
	public MsgUploadFile() {
		mMsgType=Messages.Msg_UploadFile;
	}
}
