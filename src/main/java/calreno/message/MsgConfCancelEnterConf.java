/*
 * Adds no fields; the message carries only the Msg_ConfCancelEnter tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfCancelEnterConf extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 5L;
	public MsgConfCancelEnterConf() 
	{
		mMsgType = Messages.Msg_ConfCancelEnter;
	}
	
}
