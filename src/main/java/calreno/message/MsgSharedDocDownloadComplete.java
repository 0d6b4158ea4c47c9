/*
 * Tagged Msg_SharedDocDownloadComplete; carries file JID, download URL and an int status whose
 * codes are not defined here.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocDownloadComplete extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 62L;
	public MsgSharedDocDownloadComplete()
	{
		mMsgType = Messages.Msg_SharedDocDownloadComplete;
	}
	public String mFileJid;
	public int mStatus;
	public String mDownloadUrl;
}
