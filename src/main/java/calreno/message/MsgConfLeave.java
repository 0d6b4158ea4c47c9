/*
 * Tagged Msg_ConfLeave; carries one LeaveCode explaining why the conference was left.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfLeave extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 15L;
	public MsgConfLeave()
	{
		mMsgType = Messages.Msg_ConfLeave;
	}
	
	/**
	 * Reason codes, serialized by name; note that mLeaveCode is never initialized, so it is null
	 * until a sender sets it.
	 */
	public static enum LeaveCode implements Serializable 
	{
		LeaveCode_UnKnown,
		LeaveCode_ConnectionClose,
		LeaveCode_ConfEnd,
		LeaveCode_ConfDeleted,
		LeaveCode_ConfPaused,
		LeaveCode_UserLogonAgain, 
		LeaveCode_ServerReconect
	}
	public LeaveCode mLeaveCode;
}
