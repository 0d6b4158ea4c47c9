/*
 * A serializable conference message whose constructor tags it with the Msg_TestOver type; the
 * sender fills the public string fields.
 */
package calreno.message;

import java.io.Serializable;

public class MsgTestOver extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 57L;
	public String mMyLocate;
	public String mAudioTransType;	//初始化测速确定使用默认语音转发方式
	public String mMyMMID;
	
	public MsgTestOver() {
		mMsgType=Messages.Msg_TestOver;
	}	
}
