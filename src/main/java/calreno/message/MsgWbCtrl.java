/*
 * A serializable conference message tagged Msg_WbCtrl whose mPurpose defaults to APPLY, with STOP,
 * REFUSE and ACCEPT as the other choices, alongside user name, JID, control type and reason
 * strings.
 */
package calreno.message;

import java.io.Serializable;

public class MsgWbCtrl extends ConfMessage implements Serializable {
	public static enum Purpose implements Serializable {
		APPLY, STOP, REFUSE, ACCEPT
	}

	private static final long serialVersionUID = 56L;
	public String mUserName;
	public String mUserJID;
	public String mCtlType;
	public Purpose mPurpose;
	public String mReason;

	public MsgWbCtrl() {
		mMsgType = Messages.Msg_WbCtrl;
		mPurpose = Purpose.APPLY;
	}
}
