/*
 * Tagged Msg_fileDownLoadPath; gives a download URL, file JID and local path. It also tracks a
 * two-state download enum that starts at DOWNLOADWAIT.
 */
package calreno.message;

import java.io.Serializable;

public class MsgFileDownloadPath extends ConfMessage implements Serializable{

	public MsgFileDownloadPath() {
		mMsgType = Messages.Msg_fileDownLoadPath;
	}
	
	public String mDownloadURL;
	public String mFileJID;
	public DownLoadState mDownloadstate = DownLoadState.DOWNLOADWAIT;
	public String mFilePath;
	public static enum DownLoadState {
		DOWNLOADWAIT,
		DOWNLOADING;
	}
}
