/*
 * Adds no fields; the message carries only the Msg_ConfAlarm tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfAlarm extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 4L;
	public MsgConfAlarm()
	{
		mMsgType = Messages.Msg_ConfAlarm;
	}
}
