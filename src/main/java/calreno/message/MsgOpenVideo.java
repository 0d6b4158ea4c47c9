/*
 * Tagged Msg_OpenVideo; unlike MsgCloseVideo, it carries mMyLocate rather than mSrcLocate,
 * alongside the MMID and source device ID.
 */
package calreno.message;

import java.io.Serializable;

public class MsgOpenVideo extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 31L;
	public MsgOpenVideo() 
	{
		mMsgType = Messages.Msg_OpenVideo;
	}
	public String mMyMMID;
	public String mMyLocate;
	public String mSrcDeviceID;
}
