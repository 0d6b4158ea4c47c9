/*
 * Tagged Msg_CloseVideo; names a source locate, an MMID and a source device ID, all starting null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgCloseVideo extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 3L;
	public MsgCloseVideo()
	{
		mMsgType = Messages.Msg_CloseVideo;
	}
	public String mSrcLocate;
	public String mMyMMID;
	public String mSrcDeviceID;
}
