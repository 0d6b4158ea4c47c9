/*
 * Tagged Msg_KickOut; names a user JID and a locate, both starting null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgKickOut extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 28L;
	public MsgKickOut() 
	{
		mMsgType = Messages.Msg_KickOut;
	}
	public String mUserJid;
	public String mMyLocate;
}
