/*
 * A serializable conference message tagged Msg_VoiceRefuse, carrying one mUserJid string.
 */
package calreno.message;

import java.io.Serializable;

public class MsgVoiceRefuse extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 53L;
	public String mUserJid;
	public MsgVoiceRefuse() {
		mMsgType=Messages.Msg_VoiceRefuse;
	}
}
