/*
 * A conference message with no fields; constructing it sets its type to Msg_TransferOK, and that
 * is all it carries.
 */
package calreno.message;

import java.io.Serializable;

public class MsgTransferOK extends ConfMessage implements Serializable{
	private static final long serialVersionUID = 41L;
	public MsgTransferOK() {
		mMsgType=Messages.Msg_TransferOK;
	}
}
