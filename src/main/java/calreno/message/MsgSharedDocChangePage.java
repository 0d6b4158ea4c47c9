/*
 * Tagged Msg_SharedDocChangePage. The constructor sets a null file JID, page 0 and no download,
 * and leaves mConfid at its default of null.
 */
package calreno.message;

import java.io.Serializable;

public class MsgSharedDocChangePage extends ConfMessage implements Serializable
{
	private static final long serialVersionUID = 33L;
	public MsgSharedDocChangePage() 
	{
		mMsgType = Messages.Msg_SharedDocChangePage;
		mFileJid = null;
		mPageNum = 0;
		mNeedDownload = false;
	}
	public String mFileJid;
	public String mConfid;
	public int mPageNum;
	public boolean mNeedDownload;
}
