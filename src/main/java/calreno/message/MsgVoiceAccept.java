/*
 * A serializable conference message tagged Msg_VoiceAccept at construction, carrying the mUserJid
 * and mUserMMID strings of the user concerned.
 */
package calreno.message;

import java.io.Serializable;

/**
 * 邀请*回答*同意语音申请
 *
 */
public class MsgVoiceAccept extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 49L;
	public String mUserJid;
	public String mUserMMID;
	
	public MsgVoiceAccept() {
		mMsgType=Messages.Msg_VoiceAccept;
	}
}
