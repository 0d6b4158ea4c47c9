/*
 * A serializable conference message tagged Msg_VoiceMute. Its mute reason defaults to VoiceStop
 * unless the sender picks Refuse_0 or Refuse_10, and it travels alongside an mUserMMID string.
 */
package calreno.message;

import java.io.Serializable;

/**
 * 邀请*回答*拒绝语音申请
 *
 */
public class MsgVoiceMute extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 51L;
	public enum MuteReason implements Serializable{
		Refuse_0, Refuse_10, VoiceStop
	}
	public MuteReason mMuteReason;
	
	public String mUserMMID;
	
	public MsgVoiceMute() {
		mMsgType=Messages.Msg_VoiceMute;
		mMuteReason = MuteReason.VoiceStop;
	}
}
