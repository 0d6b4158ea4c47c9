/*
 * Tracks one shared document: its page count, a per-document folder, per-page download state and
 * per-page annotation paths. SetSharedDocJid must run before any page request because it builds
 * mStrPathName, and the URL and downloader setters must also be called first. SetDownloadPageNum
 * marks a page as downloading and pushes a DownloadInfo onto the SharedDocDownload.
 * SharedDocDownloadComplete, given the finished URL and status, gunzips the page's .zip into a
 * .bmp, marks it done and asks the manager to display it. Annotations are held per page in
 * insertion order, keyed by path name.
 */
package calreno.shareddoc;

import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.GZIPInputStream;

import calreno.V2Application;

/**
 * 一个共享文档的信息都保存在次类中，这个类用来保存文档的名字，生成文档图片的路径， 用来保存该文档上的所有标注。
 */

public class SharedDoc {
	private String mLogTag = "SharedDoc";
	private SharedDocDownload mDownloader = null;

	/**
	 * Folder for this document's page files, ending in a slash; it stays null until
	 * SetSharedDocJid runs, and until then DeleteFiles does nothing.
	 */
	public String mStrPathName = null;

	// 本地同步互斥变量
	final Lock mLock = new ReentrantLock();

	public int mFilePageSum = 0;
	public int mCurrentPageNum = 0;
	public String mSharedFileName = null;
	public String mSharedDocJid = null;
	private String mDownloadUrl = null;

	public String mNotation = null;

	// 标记哪些已经下载了，下载状态：0 未请求下载， 1 正在下载， 2 下载完成
	private Map<String, Object> mDownloadedPages = new HashMap<String, Object>();

	FileOutputStream mFout = null;
	// 第一个整型代表的页面（PICTURE）的标注
	private SparseArray<LinkedHashMap<String, XPath>> mAllLines = new SparseArray<LinkedHashMap<String, XPath>>();

	/**
	 * Package-private, so documents are built inside calreno.shareddoc with a name and page count;
	 * the JID, URL and downloader are set afterwards.
	 */
	SharedDoc(String fileName, int iPageSum) {
		mSharedFileName = fileName;
		mFilePageSum = iPageSum;
	}

	public void SetSharedDocJid(String jid) {
		mSharedDocJid = jid;

		// The folder name is derived from the JID, so the folder can only be created here, not in
		// the constructor.
		CreateSharedDocFolder();

		return;
	}

	public void SetSharedDocUrl(String url) {
		mDownloadUrl = url;
	}

	public void SetDocDownloader(SharedDocDownload down) {
		mDownloader = down;
	}

	public void SetNotation(String value) {
		mNotation = value;
	}

	private void CreateSharedDocFolder() {
		Log.i(mLogTag, "CreateSharedDocFolder");

		// Takes everything after the first slash, e.g. "doc/123" gives "123"; with no slash
		// indexOf returns -1 and the whole JID is used.
		String fileNum = mSharedDocJid.substring(
				mSharedDocJid.indexOf("/") + 1, mSharedDocJid.length());

		mStrPathName = SharedDocManager.GetShardDocPath() + fileNum + "/";
		File file = new File(mStrPathName);
		if (!file.exists()) {
			// A failed mkdirs is only logged, not thrown, so the caller carries on either way.
			if (!file.mkdirs()) {
				Log.e(mLogTag, "create " + mStrPathName + " failed!");
			}
		}
	}

	// 返回该页面是否下载完成？
	public boolean FilePageComplete(int iPageNum) {
		int iState = 0;
		// States are stored as the strings "0", "1" and "2" under the page number's decimal
		// string, so they are parsed back to int; a missing entry counts as 0.
		Object downloadedobject = mDownloadedPages.get(iPageNum + "");
		if (downloadedobject != null) {
			iState = Integer.parseInt((String) downloadedobject);
		}

		boolean bFilePageComplete = false;
		if (iState == 2) {
			bFilePageComplete = true;
			Log.e(mLogTag, "download complete");
		} else {
			bFilePageComplete = false;
			Log.e(mLogTag, "download not complete");
		}

		return bFilePageComplete;
	}

	// 返回该页面原来的下载状态：1表示正在下载文件， 2表示下载文件完成，0表示没有下载文件（此时开始下载），
	// 负数表示页码无效
	public int SetDownloadPageNum(int iPageNum) {
		// A negative page returns -2 without touching state or queueing anything.
		if (iPageNum < 0) {
			return -2;
		}

		int iState = 0;
		boolean bDownload = false;
		Object downloadedobject = mDownloadedPages.get(iPageNum + "");
		if (downloadedobject != null) {
			iState = Integer.parseInt((String) downloadedobject);
		}

		// Only a page in state 0 is queued, so a page already downloading or done is not requested
		// again. The value returned is the state before this call: a first call for page 3 returns
		// 0 and leaves the page at 1.
		if (iState == 0) {
			mDownloadedPages.put(iPageNum + "", "1");
			bDownload = true;
		}

		if (bDownload) {
			// DownloadInfo is an inner class, so it must be created through the downloader
			// instance, which therefore has to be set beforehand.
			SharedDocDownload.DownloadInfo info = mDownloader.new DownloadInfo();
			info.mFileJid = mSharedDocJid;
			info.mDownloadFileName = GetDownloadFileName(iPageNum);
			info.mDownloadUrl = GetDownloadUrl(iPageNum);
			// The downloader keeps a stack, so the most recently requested page is fetched first.
			mDownloader.AddDownloadUrl(info);
		}

		return iState;
	}

	// 一个文件必须下载完成并且解压完成才可以通知显示
	// 下载线程下载完一页后通知本函数，本函数解压后通知判断是否需要刷新显示
	public void SharedDocDownloadComplete(String url, int status) {

		// The page number is recovered from the URL that GetDownloadUrl built, so the two methods
		// must stay in step.
		int iPageNum = GetPageNumByUrl(url);
		if (status < 0) {
			mDownloadedPages.put(iPageNum + "", "0"); // 有时候是网络问题或者服务器端问题，状态复位以便重新发出下载命令
		} else {
			//将文档解压，最多尝试3次
			int i = 0;
			boolean bDecompressed = false;
			// Up to three attempts on the same local file; only IOException is retried, and any
			// other exception propagates to the caller.
			while (i < 3) {
				i++;
				try {
					Decompress(GetDownloadFileName(iPageNum),
							GetDecompressFileName(iPageNum));
					bDecompressed = true;
					break;
				} catch (IOException e) {
					e.printStackTrace();
					Log.e(mLogTag, "Decompress failed...");
					continue;
				}
			}
			if (!bDecompressed) {
				mDownloadedPages.put(iPageNum + "", "0"); // 数据损坏，状态复位以便重新下载
				return;
			}
			mDownloadedPages.put(iPageNum + "", "2"); // 下载成功
			//给ui发消息显示
			V2Application.GetApplication().mSharedManager.IsToDisplay(mSharedDocJid, iPageNum);
		}

	}

	// 解压缩下载的文档并保存为Bitmap图片
	// 压缩数据存在地址 filename,解压缩后的数据存在outfilename
	private void Decompress(String filename, String outfilename)
			throws IOException {
		Log.e(mLogTag, "Decompress " + filename);
		Log.e(mLogTag, "Decompress " + outfilename);
		// Reads gzip data, not a zip archive, despite the .zip name that GetDownloadFileName gives
		// the file.
		GZIPInputStream inZip = new GZIPInputStream(new FileInputStream(
				filename));

		// 解压后保存到指定文件
		File file = new File(outfilename);
		// createNewFile returns false when the file already exists, so an old output is deleted
		// and created again.
		if (!file.createNewFile()) {
			file.delete();
			file.createNewFile();
		}
		FileOutputStream out = new FileOutputStream(file);
		byte[] buf = new byte[4096];
		int len;
		// Copies in 4096-byte chunks until read returns -1 at the end of the gzip stream.
		while ((len = inZip.read(buf)) != -1) {
			out.write(buf, 0, len);
			out.flush();
		}
		out.close();
		inZip.close();
		Log.e(mLogTag, "Decompress complete");
	}

	private int GetPageNumByUrl(String url) {
		// Skips the base URL plus one character, the underscore added by GetDownloadUrl: base B
		// and url B_7 give 7. A URL not built from mDownloadUrl makes parseInt throw
		// NumberFormatException.
		String temp = url.substring(mDownloadUrl.length() + 1, url.length());

		int pagenum = Integer.parseInt(temp);

		return pagenum;
	}

	private String GetDownloadUrl(int pagenum) {
		// Page URLs are the base URL, an underscore and the page number, e.g. page 12 gives base +
		// "_12".
		return mDownloadUrl + String.format("_%d", pagenum);
	}

	private String GetDownloadFileName(int pagenum) {
		String fileNum = mSharedDocJid.substring(
				mSharedDocJid.indexOf("/") + 1, mSharedDocJid.length());

		// Local compressed file: the folder, the JID suffix and _N.zip, e.g. base/123/123_4.zip
		// for page 4.
		return mStrPathName + fileNum + String.format("_%d.zip", pagenum);
	}

	// 解压缩后的文件（根据iPageNum)
	private String GetDecompressFileName(int pagenum) {
		String fileNum = mSharedDocJid.substring(
				mSharedDocJid.indexOf("/") + 1, mSharedDocJid.length());

		// Same name ending in .bmp: the file Decompress writes and GetDocPageName hands out.
		return mStrPathName + fileNum + String.format("_%d.bmp", pagenum);
	}

	// 获取阅读的文件名字
	public String GetDocPageName(int iPageNum) {
		return GetDecompressFileName(iPageNum);
	}

	// 删除该文档目录下的所有文件
	public void DeleteFiles() {
		if (mStrPathName != null) {
			File file = new File(mStrPathName);
			DeleteFile(file);
		}
	}

	/**
	 * Recurses depth-first so each directory is emptied before its own delete is tried, removing
	 * the files and finally the root folder.
	 */
	private void DeleteFile(File file) {
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = (file).listFiles();
				for (int i = 0; i < files.length; i++) {
					DeleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 针对标注的操作函数：标注的增加、更改、删除和获取。
	 * 
	 * 每个XPath对象以其名字为键保存，删除更改等都是依靠该值进行。
	 * 
	 */
	// 增加 标注
	public void AddLabel(int pagenum, XPath path) {
		// Pages without annotations have no map; the first label on a page creates one.
		LinkedHashMap<String, XPath> lines = mAllLines.get(Integer
				.valueOf(pagenum));
		if (lines == null) {
			lines = new LinkedHashMap<String, XPath>();
			mAllLines.put(Integer.valueOf(pagenum), lines);
		}

		// A path whose name already exists replaces the old entry but keeps that entry's original
		// position in the LinkedHashMap.
		lines.put(path.mName, path);

		return;
	}

	// 更改标注-- 删除后重新加上，使其位于最后
	public void ChangeLabel(int pagenum, XPath path) {
		LinkedHashMap<String, XPath> lines = mAllLines.get(Integer
				.valueOf(pagenum));
		// Only pages that already have a map are changed; on a page with no labels the path is
		// dropped, unlike in AddLabel.
		if (lines != null) {
			lines.remove(path.mName);
			lines.put(path.mName, path);
		}
		return;
	}

	public boolean DelLabel(int pagenum, ArrayList<String> names) {
		boolean bDel = false;
		Map<String, XPath> lines = mAllLines.get(Integer.valueOf(pagenum));
		// Returns false only when the name list or the page map is absent; otherwise it returns
		// true even if none of the names were present.
		if (names == null || lines == null) {
			return bDel;
		}

		for (String name : names) {
			lines.remove(name);
		}

		bDel = true;

		return bDel;
	}

	// 获取某页标注
	public Collection<XPath> GetLabel(int pagenum) {
		Map<String, XPath> lines = mAllLines.get(Integer.valueOf(pagenum));
		Collection<XPath> all = null;
		if (lines != null) {
			// The returned view is live, so later adds and deletes on this page show through it in
			// insertion order; a page with no labels yields null, not an empty collection.
			all = lines.values();
		}

		return all;
	}
}
