/*
 * Tagged Msg_CreateAudioUdp; pairs a user MMID with an audio port, which reads 0 when unset.
 */
package calreno.message;

import java.io.Serializable;

public class MsgCreateAudioUdp extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 25L;
	public MsgCreateAudioUdp() 
	{
		mMsgType = Messages.Msg_CreateAudioUdp;
	}
	public String mUserMMID;
	public int mAudioPort;
}
