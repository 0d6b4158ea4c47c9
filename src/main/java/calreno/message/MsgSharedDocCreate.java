/*
 * Tagged Msg_SharedDocCreate; announces a document by name, page count, download URL, file JID and
 * notation. The constructor nulls the strings and sets mPageSum to 0.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocCreate extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 34L;
	public MsgSharedDocCreate() 
	{
		mMsgType = Messages.Msg_SharedDocCreate;
		mDocName = null;
		mPageSum = 0;
		mDownLoadUrl = null;
		mFileJid = null;
		mNotation = null;
	}
	public String mDocName;
	public int mPageSum;
	public String mDownLoadUrl;
	public String mFileJid;
	public String mNotation;
}
