/*
 * A serializable conference message tagged Msg_WannaTransport, carrying a media IP string, an int
 * media port and an mmid string.
 */
package calreno.message;

import java.io.Serializable;

public class MsgWannaTransport extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 59L;
    public int mMediaPort;
    public String mMidiaIP;
    public String mmid;
	public MsgWannaTransport(){
		mMsgType=Messages.Msg_WannaTransport;
	}
}
