/*
 * Tagged Msg_ConfCapability; carries a video capability string, locate and JID, while mEnableVideo
 * defaults to false.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfCapability extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 6L;
	public MsgConfCapability() 
	{
		mMsgType = Messages.Msg_ConfCapability;
	}
	public String mVideoCap;
	public String mMyLocate;
	public boolean mEnableVideo; 
    public String mJid;
}
