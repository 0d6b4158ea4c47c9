/*
 * Tagged Msg_ConfEnterComplete; carries the local user's JID, MMID and locate, which start null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfEnterComplete extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 9L;
	public MsgConfEnterComplete() 
	{
		mMsgType = Messages.Msg_ConfEnterComplete;
	}
	public String mMyJid;
	public String mMyMMID;
	public String mMyLocate;
}
