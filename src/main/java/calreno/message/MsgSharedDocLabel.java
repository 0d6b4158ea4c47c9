/*
 * Tagged Msg_SharedDocLabel; carries an annotation on one page of a shared document, described by
 * a type, names and a path.
 */
package calreno.message;

import java.io.Serializable;
import java.util.ArrayList;

import calreno.shareddoc.XPath;

public class MsgSharedDocLabel extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 38L;
	public MsgSharedDocLabel() 
	{
		mMsgType = Messages.Msg_SharedDocLabel;
	}
	
	public String mFileJid;
	public int mPageNum;

	public String mType;
	/**
	 * mNames and mPath start null and are written with the message, so Java serialization requires
	 * their contents to be Serializable when they are set.
	 */
	public ArrayList<String> mNames;
	
	public XPath mPath;
}
