package calreno.message;

import java.io.Serializable;

public class MsgConfVideo extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 24L;
	public MsgConfVideo() 
	{
		// Carries no payload; the tag alone is the message.
		mMsgType = Messages.Msg_ConfVideo;
	}
	
}
