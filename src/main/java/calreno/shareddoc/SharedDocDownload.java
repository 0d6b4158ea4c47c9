/*
 * Downloads queued document pages over HTTP one at a time and reports each result by broadcast.
 * Callers push DownloadInfo entries with AddDownloadUrl. DownLoadRun pops them last-in first-out
 * into mCurDownInfo, tries each up to three times, then sends a "v2message" intent carrying a
 * MsgSharedDocDownloadComplete with status 1 or -1.
 */
package calreno.shareddoc;

import android.content.Intent;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;

import calreno.V2Application;
import calreno.message.MsgSharedDocDownloadComplete;

/**
 * SharedDocDownload 类负责完成download文件工作
 * 
 */

public class SharedDocDownload {
	private String mLogTag = "SharedDocDownload";
	private DownloadInfo mCurDownInfo = null;
	private Stack<DownloadInfo> mDownStack = new Stack<DownloadInfo>();

	public class DownloadInfo {
		public String mFileJid = null;
		public String mDownloadUrl = null;
		public String mDownloadFileName = null;
	};

	// 从外界获取下载地址
	public void AddDownloadUrl(DownloadInfo down) {
		mDownStack.push(down);
	}

	public void ClearDownStack() {
		mDownStack.clear();
	}

	// 更新下载地址
	private boolean UpdateUrl() {
		mCurDownInfo = null;
		boolean bNeeddown = false;
		if (mDownStack.size() > 0) {
			mCurDownInfo = mDownStack.pop();
			bNeeddown = true;
		}

		return bNeeddown;
	}

	public boolean DownLoadRun() {
		boolean bDownloadRet = false;
		// Runs until the stack is empty; UpdateUrl clears mCurDownInfo first, so it is non-null
		// only while a job is being handled.
		while (UpdateUrl()) {
			bDownloadRet = true;
			int iTry = 1;
			// iTry goes 1, 2, 3 and the loop gives up on the third failure, so each page gets
			// three attempts in all.
			while (DownloadFile() == false) {
				if (iTry > 2) {
					bDownloadRet = false;
					break;
				} else {
					iTry++;
					continue;
				}
			}

			// 不管是否下载成功，都通知主界面
			MsgSharedDocDownloadComplete msg = new MsgSharedDocDownloadComplete();
			msg.mFileJid = mCurDownInfo.mFileJid;
			msg.mDownloadUrl = mCurDownInfo.mDownloadUrl;
			
			if (bDownloadRet) {
				msg.mStatus = 1;
			} else {
				msg.mStatus = -1;
			}
			Intent intent = new Intent("v2message");
		    intent.putExtra("MsgType", msg.mMsgType);
		    intent.putExtra("MSG",msg);
		    V2Application.GetApplication().sendBroadcast(intent);
		    
		}

		// Always returns true, whatever the individual results were.
		return true;
	}

	// 下载当前地址的文件，成功返回true；IO失败时稍等片刻后返回false
	public boolean DownloadFile() {
		boolean bDownloadSuccess = false;
		try {
			DownloadToFile(mCurDownInfo.mDownloadUrl,
					mCurDownInfo.mDownloadFileName);
			bDownloadSuccess = true;
		} catch (IOException e) {
			// An IOException waits 100 ms before returning false, so the retry is not immediate;
			// any other exception returns false at once.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} catch (Exception e) {
		}

		return bDownloadSuccess;
	}

	// 将地址中的主机替换为媒体服务器地址，用HttpURLConnection下载到指定文件
	private void DownloadToFile(String destUrl, String fileName)
			throws IOException {
		Log.e(mLogTag,fileName);
		Log.e(mLogTag,destUrl);
		String[] strs = destUrl.split(":");
		destUrl = strs[0] + "://" + V2Application.GetApplication().mMediaServerIp + ":" + strs[2];
		byte[] buf = new byte[4096];
		int size;

		// 建立链接
		URL url = new URL(destUrl);
		HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
		// 链接指定的资源
		httpUrl.connect();

		BufferedInputStream bis = new BufferedInputStream(
				httpUrl.getInputStream());
		// 读取的文件内容保存到指定的文件中
		FileOutputStream fos = new FileOutputStream(fileName);

		while ((size = bis.read(buf)) != -1) {
			fos.write(buf, 0, size);
		}
		fos.close();
		bis.close();
		httpUrl.disconnect();
	}
}
