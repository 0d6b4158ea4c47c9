/*
 * Conference join request holding server address, conference ID, nickname and credentials, all
 * assigned by its only constructor.
 */
package calreno.message;

import java.io.Serializable;

public class MsgConfEnter extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 8L;
	/**
	 * Parameter order is server, confid, nick, confpwd, name, pwd; all are Strings, so swapped
	 * arguments compile and silently land in the wrong fields.
	 */
	public MsgConfEnter(String server,String confid,String nick,String confpwd,String name,String pwd)
	{
		mMsgType = Messages.Msg_ConfEnter;
		mServerIP = server;
		mConfID = confid;
		mConfPwd = confpwd;
		mNick = nick;
		mUserName = name;
		mUserPwd = pwd;
	}
	public String mConfID;
	public String mServerIP;
	public String mConfPwd;
	public String mNick;
	public String mUserName;
	public String mUserPwd;
}
