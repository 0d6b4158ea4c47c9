/*
 * Adds no fields; the message carries only the Msg_ConfLock tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfLock extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 16L;
	public MsgConfLock() 
	{
		mMsgType = Messages.Msg_ConfLock;
	}
}
