/*
 * Tagged Msg_FileTransEnable; transferFileForbid starts false unless the sender sets it.
 */
package calreno.message;

import java.io.Serializable;

public class MsgFileTransForbid extends ConfMessage implements Serializable{

	private static final long serialVersionUID = 60L;
	
	public MsgFileTransForbid() {
		mMsgType = Messages.Msg_FileTransEnable;
	}
	
	public boolean transferFileForbid = false;
}
