/*
 * Tagged Msg_ConfMode; selects AUTO or CHAIR mode and carries the sender's locate.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfMode extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 17L;
	public MsgConfMode() 
	{
		mMsgType = Messages.Msg_ConfMode;
	}
	public static enum ConfMode implements Serializable 
	{
		AUTO,
		CHAIR;
	}
	/**
	 * Defaults to AUTO, so a message sent without an explicit mode reads AUTO rather than null.
	 */
	public ConfMode mConfMode = ConfMode.AUTO;
	public String mMyLocate;
}
