/*
 * Tagged Msg_SharedDocDisplay; names a file JID and the viewer's own JID, with the page number
 * starting at 0.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocDisplay  extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 35L;
	public MsgSharedDocDisplay() 
	{
		mMsgType = Messages.Msg_SharedDocDisplay;
		mMyJid = null;
		mFileJid = null;
		mPageNum = 0;
	}
	public String mFileJid;
	public String mMyJid;
	public int mPageNum;
}
