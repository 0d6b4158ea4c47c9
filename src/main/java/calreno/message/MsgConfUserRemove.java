/*
 * Tagged Msg_ConfUserRemove; names one JID, with operation and user type sent as free-form
 * strings.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfUserRemove extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 23L;
	public MsgConfUserRemove() 
	{
		mMsgType = Messages.Msg_ConfUserRemove;
	}
	public String mJid;
	public String mOpType;
	public String mUserType;
}
