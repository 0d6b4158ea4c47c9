/*
 * A serializable conference message tagged Msg_WannaEnter, carrying name, mMyLocate, mJid and
 * mMMID strings filled by the sender.
 */
package calreno.message;

import java.io.Serializable;

public class MsgWannaEnter extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 55L;
	
	public String mName;
	public String mMyLocate;
	public String mJid;
	public String mMMID;
	public MsgWannaEnter() {
		mMsgType=Messages.Msg_WannaEnter;
	}
	
}
