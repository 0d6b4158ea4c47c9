/*
 * Tagged Msg_ConfKick; names a user JID, a reason and a time, all kept as strings.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfKick extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 14L;
	public MsgConfKick()
	{
		mMsgType = Messages.Msg_ConfKick;
	}
	public String mUserJid;
	public String mReason;
	public String mTime;
}
