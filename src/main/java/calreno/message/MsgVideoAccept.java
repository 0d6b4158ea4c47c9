/*
 * A serializable conference message tagged Msg_VideoAccept. Its constructor also creates an empty
 * string-to-string map, so mUserMMIDs on a fresh instance is ready to be filled without a null
 * check.
 */
package calreno.message;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 用户接受观看视频
 *
 */
public class MsgVideoAccept extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 44L;
	public HashMap<String, String> mUserMMIDs;
	public MsgVideoAccept() {
		mMsgType=Messages.Msg_VideoAccept;
		mUserMMIDs = new HashMap<String, String>();
	}
}
