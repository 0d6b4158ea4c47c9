/*
 * Updates a shared document's page count under the Msg_SharedDocUpdate tag, with mNum starting at
 * 0.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocUpdatePageNum extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 39L;
	public MsgSharedDocUpdatePageNum() 
	{
		mMsgType = Messages.Msg_SharedDocUpdate;
		mFileJid = null;
		mNum = 0;
	}
	
	public String mFileJid;
	public int mNum;
}
