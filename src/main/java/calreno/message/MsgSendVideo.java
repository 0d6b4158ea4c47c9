/*
 * Tagged Msg_SendVideo; names a JID and a device MMID, with mCancel defaulting to false.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSendVideo extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 32L;
	public MsgSendVideo() 
	{
		mMsgType = Messages.Msg_SendVideo;
	}
	public String mJid;
	public String mDeviceMMID;
	public boolean mCancel;
}
