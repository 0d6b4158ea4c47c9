/*
 * Message tagged Msg_ChatEnable; its ChatForbid field starts false unless the sender sets it.
 */
package calreno.message;

import java.io.Serializable;

public class MsgChatForbid extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 1L;

	public MsgChatForbid() {
		mMsgType = Messages.Msg_ChatEnable;
	}
	
	public boolean ChatForbid = false;
	
}
