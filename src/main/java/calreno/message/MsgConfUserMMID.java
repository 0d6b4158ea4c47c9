/*
 * Tagged Msg_ConfUserMMID; pairs one user's JID and name with an MMID, all starting null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfUserMMID extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 22L;
	public MsgConfUserMMID() 
	{
		mMsgType = Messages.Msg_ConfUserMMID;
	}
	
	public String mJid;
	public String mMMID;
	public String mName;
}
