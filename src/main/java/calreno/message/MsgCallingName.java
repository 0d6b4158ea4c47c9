package calreno.message;

import java.io.Serializable;

public class MsgCallingName extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 80L;
	public MsgCallingName() 
	{
		mMsgType = Messages.Msg_CallingName;
	}
	public String mConfid;//會議號
	/**
	 * One of INIT, GET, RING or CANCEL, sent as plain text.
	 */
	public String mType;//電話名單類型 INIT | GET | RING | CANCEL
	public String mTo;//被叫到的與會者jid
	/**
	 * The four counts start at 0 and stay so until a sender fills them in.
	 */
	public int mTotal = 0;//會議總人數
	public int mRegistered = 0;//與會人數
	public int mAttend_not_register = 0;//沒有註冊與會人數
	public int mNotAttend = 0;//未與會人數
	
}
