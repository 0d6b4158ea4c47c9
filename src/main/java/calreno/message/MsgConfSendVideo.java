/*
 * Tagged Msg_ConfSendVideo; names a user JID, with mCancel defaulting to false and mType starting
 * null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfSendVideo extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 18L;
	public MsgConfSendVideo() 
	{
		mMsgType = Messages.Msg_ConfSendVideo;
	}
	public String mUserJid ;
	public boolean mCancel;
	public String mType;
}
