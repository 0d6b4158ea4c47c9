/*
 * Tagged Msg_CreateTransport; names source and destination MMIDs, a transport count and a media
 * type, with transNum defaulting to 0.
 */
package calreno.message;

import java.io.Serializable;

public class MsgCreateTransport extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 26L;
	public MsgCreateTransport()
	{
		mMsgType = Messages.Msg_CreateTransport;
	}
	public String srcMMID;
	public String dstMMID;
	public int transNum;
	public String mmType;
}
