/*
 * Adds no fields; the message carries only the Msg_ConfExit tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfExit extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 12L;
	public MsgConfExit() 
	{
		mMsgType = Messages.Msg_ConfExit;
	}
}
