/*
 * Adds no fields; the message carries only the Msg_ConfExitComplete tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfExitComplete extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 13L;
	public MsgConfExitComplete() 
	{
		mMsgType = Messages.Msg_ConfExitComplete;
	}
}
