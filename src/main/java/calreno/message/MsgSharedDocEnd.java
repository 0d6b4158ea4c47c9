/*
 * Tagged Msg_SharedDocEnd; names a file JID, with mCloseWindow starting false.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocEnd extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 37L;
	public MsgSharedDocEnd() 
	{
		mMsgType = Messages.Msg_SharedDocEnd;
		mFileJid = null;
		mCloseWindow = false;
	}
	
	
	public String mFileJid;
	public boolean mCloseWindow;
}
