/*
 * Tagged Msg_ConfSync; mSync starts false and the string mFlag starts null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfSync extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 19L;
	public MsgConfSync() 
	{
		mMsgType = Messages.Msg_ConfSync;
	}
	public boolean mSync = false;
	public String mFlag;
}
