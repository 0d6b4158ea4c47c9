/*
 * A serializable conference message tagged Msg_VoiceMuteAll. mMuteAll starts true, so a sender
 * must set it false to send the opposite request.
 */
package calreno.message;

import java.io.Serializable;

/**
 * 让所有人静音或取消静音
 *
 */
public class MsgVoiceMuteAll extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 52L;
	public String mMyLocate;
	public boolean mMuteAll;
	public MsgVoiceMuteAll() {
		mMuteAll=true;
		mMsgType=Messages.Msg_VoiceMuteAll;
	}
}
