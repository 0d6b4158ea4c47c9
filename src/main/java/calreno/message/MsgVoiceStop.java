/*
 * A serializable conference message tagged Msg_VoiceStop by its constructor, carrying the sender's
 * mMyJid string.
 */
package calreno.message;

import java.io.Serializable;

/**
 * 请求停止说话
 *
 */
public class MsgVoiceStop extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 54L;
	public String mMyJid;
	public MsgVoiceStop() {
		mMsgType=Messages.Msg_VoiceStop;
	}
}
