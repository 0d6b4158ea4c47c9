/*
 * A serializable conference message tagged Msg_TransferFile at construction, carrying conference
 * id, a name, time and file path strings, plus the file size as a long.
 */
package calreno.message;

import java.io.Serializable;

public class MsgTransferFile extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 40L;	
	public String mConfID;
	public String mMyName;
	public String mTime;
	public String mFilePath;
	public long mFileSize;
	public MsgTransferFile() {
		mMsgType=Messages.Msg_TransferFile;
	}
}
