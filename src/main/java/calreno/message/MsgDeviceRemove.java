/*
 * Tagged Msg_DeviceRemove; collects removed devices in an MMID-to-JID map created empty.
 */
package calreno.message;

import java.io.Serializable;
import java.util.HashMap;

public class MsgDeviceRemove extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 27L;
	public MsgDeviceRemove() 
	{
		mMsgType = Messages.Msg_DeviceRemove;
		mDevices = new HashMap<String,String>();
	}
	public HashMap<String,String> mDevices;
	
	/**
	 * Keyed by MMID, so adding the same MMID twice keeps only the second JID.
	 */
	public void add(String mmid,String jid)
	{
		mDevices.put(mmid, jid);
	}
}
