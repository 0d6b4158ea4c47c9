/*
 * Chair-rights message tagged Msg_ApplyChair; mFlag holds its code as a String, not an int.
 */
package calreno.message;

import java.io.Serializable;

public class MsgApplyChair extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 60L;
	public MsgApplyChair() 
	{
		mMsgType = Messages.Msg_ApplyChair;
	}
	public String mChairPasswd;//主席密碼
	public String mFlag;//0:申請主席權限 1：放棄主席權限
	public String mMyLocate;
}
