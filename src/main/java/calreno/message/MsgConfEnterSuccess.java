/*
 * Tagged Msg_ConfEnterSuccess; carries own JID, server time and conference begin and end times as
 * strings, each starting null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfEnterSuccess extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 11L;
	public MsgConfEnterSuccess() 
	{
		mMsgType = Messages.Msg_ConfEnterSuccess;
	}
	public String mMyJid=null;
	public String mServerCurTime=null;
	
	public String mConfBeginTime=null;
	public String mConfEndTime=null;

	public boolean mVideoSync=false;
	
	/**
	 * These H.323 settings and the video limit read 0 when the sender leaves them unset.
	 */
	public int mH323VideoCodec=0;
    public int mH323VideoSize=0;
    public int mH323Bandwidth=0;
    public int mMaxVideoNum=0;
}
