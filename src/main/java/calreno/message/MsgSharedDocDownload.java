/*
 * Tagged Msg_SharedDocDownload; names a file JID and page number, which start null and 0.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocDownload extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 36L;
	public MsgSharedDocDownload() 
	{
		mMsgType = Messages.Msg_SharedDocDownload;
		mFileJid = null;
		mPageNum = 0;
	}
	public String mFileJid;
	public int mPageNum;
}
