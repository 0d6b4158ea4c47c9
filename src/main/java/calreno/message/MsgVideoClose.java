/*
 * A serializable conference message tagged Msg_VideoClose whose constructor also creates an empty
 * string-to-string map in mUserMMIDs for the sender to fill.
 */
package calreno.message;

import java.io.Serializable;
import java.util.HashMap;

public class MsgVideoClose extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 45L;
	public HashMap<String, String> mUserMMIDs;
	public MsgVideoClose() {
		mMsgType=Messages.Msg_VideoClose;
		mUserMMIDs = new HashMap<String, String>();
	}
}
