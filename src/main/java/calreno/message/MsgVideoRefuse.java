/*
 * A serializable conference message tagged Msg_VideoRefuse, carrying an mJid string and an
 * mUserMMIDs map that the constructor creates empty.
 */
package calreno.message;

import java.io.Serializable;
import java.util.HashMap;

public class MsgVideoRefuse extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 46L;
	public String mJid;
	public HashMap<String, String> mUserMMIDs;
	public MsgVideoRefuse() {
		mMsgType=Messages.Msg_VideoRefuse;
		mUserMMIDs = new HashMap<String, String>();
	}
}
