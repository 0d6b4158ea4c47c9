/*
 * Tagged Msg_RaisingHand; all three fields are strings that start null until the sender fills
 * them.
 */
package calreno.message;

import java.io.Serializable;

public class MsgRaisingHand extends ConfMessage implements Serializable{

	private static final long serialVersionUID = 79L;
	
	public MsgRaisingHand(){
		mMsgType = Messages.Msg_RaisingHand;
	}
	public String mConfid;//會議號
	public String mType;//舉手狀態 up | down
	public String mTo;//舉手人jid 
}
