/*
 * Tagged Msg_DesktopShare; carries only a string mType, which starts null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgDesktopShare extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 211L;
	public MsgDesktopShare() 
	{
		this.mMsgType = Messages.Msg_DesktopShare;
	}
	public String mType;
}
