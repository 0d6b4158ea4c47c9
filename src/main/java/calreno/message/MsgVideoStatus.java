/*
 * A serializable conference message tagged with the Msg_ConfVideoStatus constant, carrying mJid,
 * mStatus and mMMID strings.
 */
package calreno.message;

import java.io.Serializable;

public class MsgVideoStatus extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 48L;
	public String mJid;
	public String mStatus;
	public String mMMID;
	public MsgVideoStatus() {
		mMsgType=Messages.Msg_ConfVideoStatus;
	}
}
