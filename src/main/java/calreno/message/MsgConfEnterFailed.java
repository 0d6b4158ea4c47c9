/*
 * Tagged Msg_ConfEnterFailed; its only constructor requires the error code, so one is always
 * supplied.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfEnterFailed extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 10L;
	public MsgConfEnterFailed(int errCode)
	{
		mMsgType = Messages.Msg_ConfEnterFailed;
		mErrorCode = errCode;
	}
	public int mErrorCode;
}
