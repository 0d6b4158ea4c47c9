/*
 * A serializable conference message tagged Msg_VideoRevolve, carrying one int mState set by the
 * sender.
 */
package calreno.message;

import java.io.Serializable;

public class MsgVideoRevolve extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 47L;
	public int mState;
	public MsgVideoRevolve() {
		mMsgType=Messages.Msg_VideoRevolve;
	}
}
