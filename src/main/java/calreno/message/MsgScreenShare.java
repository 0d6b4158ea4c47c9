/*
 * Tagged Msg_ScreenShare; carries only a string mType, which starts null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgScreenShare extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 80L;
	public MsgScreenShare() 
	{
		mMsgType = Messages.Msg_ScreenShare;
	}
	public String mType;
}
