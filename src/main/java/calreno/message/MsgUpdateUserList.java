/*
 * A serializable conference message tagged Msg_UpdateUserList by its constructor, carrying a
 * single mJid string.
 */
package calreno.message;

import java.io.Serializable;

public class MsgUpdateUserList extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 68L;
	public String mJid;
	public MsgUpdateUserList(){
		mMsgType=Messages.Msg_UpdateUserList;
	}
	
}
