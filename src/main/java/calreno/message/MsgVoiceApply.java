/*
 * A serializable conference message tagged Msg_VoiceApply by its constructor, carrying the
 * applicant's mUserJid and an mMyLocate string.
 */
package calreno.message;

import java.io.Serializable;

/**
 * 会议中申请麦克风
 *
 */
public class MsgVoiceApply extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 50L;
	public String mUserJid;
	public String mMyLocate;
	
	public MsgVoiceApply() {
		mMsgType=Messages.Msg_VoiceApply;
	}
}
