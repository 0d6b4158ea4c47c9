/*
 * Tagged Msg_ConfUserAdd; batches ConfUser entries in a vector created empty, so callers append
 * rather than assign.
 */
package calreno.message;

import java.io.Serializable;
import java.util.Vector;

import calreno.ConfUser;

public class MsgConfUserAdd extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 21L;
	public MsgConfUserAdd() 
	{
		mMsgType = Messages.Msg_ConfUserAdd;
		mUsers = new Vector<ConfUser>();
	}
	public Vector<ConfUser> mUsers;
}
