/*
 * Mutable record of one file transfer: local path, client and file JIDs, server address and port,
 * size and recipient.
 */
package calreno;

public class FileTransInfo {
	public String mFilePath;
	public boolean mSendFileToAll = false;
	public String mClientJid;
	public String mFileJid;
	public String mSerFileName;
	public String mTime;
	public String mServerIp;
	public int mServerPort;
	public long mFileSize;
	public String mToUserName;
	
}
