/*
 * Tagged Msg_ConfChair; names a user JID and a locate, both starting null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfChair extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 7L;
	public MsgConfChair() 
	{
		mMsgType = Messages.Msg_ConfChair;
	}
	public String mUserJid;
	public String mMyLocate;
}
