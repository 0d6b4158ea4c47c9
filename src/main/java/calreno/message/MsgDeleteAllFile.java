/*
 * Adds no fields; the message carries only the Msg_DeletAllFile tag.
 */
package calreno.message;

import java.io.Serializable;

public class MsgDeleteAllFile  extends ConfMessage implements Serializable{

	private static final long serialVersionUID = 1L;

	public MsgDeleteAllFile()
	{
		mMsgType = Messages.Msg_DeletAllFile;
	}
}
