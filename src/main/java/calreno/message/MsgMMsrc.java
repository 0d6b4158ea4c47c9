/*
 * Tagged Msg_MMsrc; lists DeviceInfo entries in a vector that starts empty rather than null.
 */
package calreno.message;

import java.io.Serializable;
import java.util.Vector;

import calreno.DeviceInfo;

public class MsgMMsrc extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 29L;
	public MsgMMsrc() 
	{
		mMsgType = Messages.Msg_MMsrc;
		mSrc = new Vector<DeviceInfo>();
	}
	public Vector<DeviceInfo> mSrc;
}
