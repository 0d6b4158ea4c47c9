/*
 * Tagged Msg_ConfSyncList; carries normal and poll MMID lists plus a poll state string. The
 * constructor creates both vectors empty and zeroes both counts.
 */
package calreno.message;

import java.io.Serializable;
import java.util.Vector;

public class MsgConfSyncList extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 20L;
	public Vector<String>	mNormalMMIDs;
	public Vector<String>	mPollMMIDs;
	public String			mPollState;
	/**
	 * The counts are set separately from the vectors, and nothing here keeps them equal to the
	 * vector sizes.
	 */
	public int				mNormalNum;
	public int				mPollNum;
	
	public MsgConfSyncList()
	{
		mMsgType = Messages.Msg_ConfSyncList;
		mNormalMMIDs = new Vector<String>();
		mPollMMIDs = new Vector<String>();
		mNormalNum = 0;
		mPollNum = 0;
	}
}
