/*
 * A serializable conference message tagged Msg_UploadFileComplete, reporting a file's path, size
 * and success with its JID, target and conference id; the send-to-all and interrupt flags start
 * false unless the sender sets them.
 */
package calreno.message;

import java.io.Serializable;

public class MsgUploadFileComplete extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 43L;
	public String mFilePath;
	public long mFileSize;
	public boolean mSuccess;
	public boolean mSendFileToAll = false;
	public String mFileJID;
	public String mToUser; //发到哪儿，如果是共享文档就不指定
	public String mConfid;
	public boolean mInterrupt = false; //是否中断断点续传
	public MsgUploadFileComplete() {
		mMsgType=Messages.Msg_UploadFileComplete;
	}
}
