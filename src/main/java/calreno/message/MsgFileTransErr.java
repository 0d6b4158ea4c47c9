/*
 * Adds no fields; the message carries only the Msg_FileTransErr tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgFileTransErr extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 61L;
	public MsgFileTransErr()
	{
		mMsgType = Messages.Msg_FileTransErr;
	}
}
