/*
 * Static download helpers that run on the caller's thread. fileDownloadToFile fetches through
 * HttpURLConnection from the media server into a "temp" folder beside the target. Decompress then
 * gunzips that copy into the target, or renames it there when it is not gzip.
 * fileDownloadToFile_socket instead writes a raw HTTP/1.1 GET, buffers until the header ends, and
 * requires "200 OK" and a Content-Length. It then streams exactly that many body bytes into the
 * target file.
 */
package calreno;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;

public class FileDownloadThread {
	private static final String mLogTag = "FileDownloadThread";

	public static void fileDownloadToFile(String httpUrl, String filePath)
			throws IOException {
		Log.e(mLogTag, filePath);
		Log.e(mLogTag, httpUrl);
		String[] strs = httpUrl.split(":");
		// the host part of the given url is replaced by the media server address
		String url_str = strs[0] + "://"
				+ V2Application.GetApplication().mMediaServerIp + ":"
				+ strs[2];
		byte[] buf = new byte[4096];

		int size;

		URL url = new URL(url_str);
		HttpURLConnection connection = null;
		BufferedInputStream in;
		connection = (HttpURLConnection) url.openConnection();
		connection.connect();
		in = new BufferedInputStream(connection.getInputStream());
		// filePath must contain '/'. For example, "/sd/x/a.txt" gives the temp file
		// "/sd/x/temp/a.txt".
		int index = filePath.lastIndexOf("/");
		String temFilePath = filePath.substring(0, index) + "/temp"
				+ filePath.substring(index);
		Log.e(mLogTag, temFilePath);
		File parentFloder = new File(filePath.substring(0, index) + "/temp/");
		if (!parentFloder.exists()) {
			// mkdir creates only the last "temp" level, so the target's parent directory must
			// already exist.
			parentFloder.mkdir();
		}
		File file = new File(temFilePath);
		// An older temp file is removed so this download starts from an empty file.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fout = new FileOutputStream(file);
		while ((size = in.read(buf)) != -1) {
			fout.write(buf, 0, size);
		}
		fout.close();
		in.close();
		connection.disconnect();
		// Reached only after the whole body is written; an exception in the read loop propagates
		// and leaves the temp file partial.
		Decompress(temFilePath, filePath);
		return;
	}

	/**
	 * On success the gzip source is deleted after dstPath is complete; any IOException, including
	 * a missing gzip header, makes the catch move srcPath to dstPath unchanged.
	 */
	private static void Decompress(String srcPath, String dstPath) {
		GZIPInputStream inZip = null;
		FileOutputStream out = null;

		Log.e(mLogTag, "Decompress " + srcPath);
		Log.e(mLogTag, "Decompress " + dstPath);

		try {
			inZip = new GZIPInputStream(new FileInputStream(srcPath));
			File file = new File(dstPath);
			// createNewFile returns false when dstPath already exists, and deleting then
			// recreating it gives an empty file either way.
			if (!file.createNewFile()) {
				file.delete();
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = inZip.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				out.flush();
			}
			out.close();
			inZip.close();
			Log.e(mLogTag, "Decompress complete");
			File oldFile = new File(srcPath);
			if (oldFile.exists()) {
				oldFile.delete();
			}
		} catch (IOException e) {
			// not a compressed file: keep it as it is
			Log.i(mLogTag, "收到的文件不是zip格式的，不用解压");
			new File(srcPath).renameTo(new File(dstPath));
		}
	}

	public static void fileDownloadToFile_socket(String downURL, String filePath)
			throws IOException {
		Socket sock = null;
		OutputStream out = null;
		InputStream in = null;
		FileOutputStream fs = null;

		String sHost = "";
		int iPort = 0;
		String sLoc = "";

		StringBuffer requestSb = new StringBuffer();
		byte[] arrDate = new byte[4 * 1024];
		int iDateOff = 0;
		byte[] byBuf = new byte[1000];
		int iReadCnt = 0;
		int iHttpHeaderLen = 0;
		int iHttpContentLen = 0;
		int iReadContentLen = 0;
		int iRemainLen = 0;

		{
			int iSubStr = downURL.indexOf("//");
			sLoc = downURL.substring(iSubStr + 2);
			int iSubStrIp = sLoc.indexOf(":");
			sHost = sLoc.substring(0, iSubStrIp);
			int iSubStrLoc = sLoc.indexOf("/");
			iPort = Integer.valueOf(sLoc.substring(iSubStrIp + 1, iSubStrLoc));
			sLoc = sLoc.substring(iSubStrLoc);
			sLoc = sLoc.replace("\\", "/");
		}

		try {
			// The target is opened and truncated before connecting, so a failed connection leaves
			// it empty.
			fs = new FileOutputStream(filePath);
		} catch (FileNotFoundException e2) {
			throw e2;
		}

		try {
			sock = new Socket(sHost, iPort);
			out = sock.getOutputStream();
			requestSb.append("GET ").append(sLoc).append(" HTTP/1.1\r\n");
			requestSb.append("Host: ").append(sHost).append("\r\n");
			requestSb.append("Accept: */*\r\n");
			requestSb
					.append("User-Agent: Mozilla/3.0 (compatible; Indy.Library)\r\n");
			requestSb.append("Connection: Keep-Alive\r\n");
			requestSb.append("\r\n\r\n");

			out.write(requestSb.toString().getBytes());
			out.flush();

			in = sock.getInputStream();

			// Reads accumulate in arrDate until "\r\n\r\n" appears; the header must fit in 4096
			// bytes, and end of stream before then throws.
			while (true) {
				iReadCnt = in.read(byBuf);
				if (iReadCnt == -1) {
					throw new IOException("connection closed in the http header");
				}
				for (int i = 0; i < iReadCnt; i++) {
					if (iDateOff >= 4 * 1024) {
						throw new IOException("http头超过了4K");
					}
					arrDate[iDateOff++] = byBuf[i];
				}
				// The body starts at iHttpHeaderLen + 4; this char index equals the byte offset
				// only while the header bytes are single-byte characters.
				iHttpHeaderLen = new String(arrDate, 0, iDateOff).indexOf("\r\n\r\n");
				if (-1 != iHttpHeaderLen) {
					byte[] byHttp = Arrays.copyOfRange(arrDate, 0,
							iHttpHeaderLen + 4);
					if (-1 == new String(byHttp).indexOf("200 OK")) {
						throw new IOException("http 响应不成功");
					}

					int m = new String(byHttp).indexOf("Content-Length");
					if (-1 == m) {
						throw new IOException("noContent!");
					}
					// skip "Content-Length: "
					byte[] byTmpLen = Arrays.copyOfRange(byHttp, m + 16,
							byHttp.length);
					m = new String(byTmpLen).indexOf("\r\n");
					byte[] byLen = Arrays.copyOfRange(byTmpLen, 0, m);
					// m + 16 is where the value starts, and it runs to the next CRLF; a
					// non-numeric value throws NumberFormatException, which the catch below wraps
					// as IOException.
					iHttpContentLen = Integer.valueOf(new String(byLen));

					// body bytes already received together with the header
					iReadContentLen = iDateOff - (iHttpHeaderLen + 4);
					// For example, a header ending at 200 with iDateOff 1000 leaves 796 body bytes
					// buffered; if Content-Length is 500, only 500 are written.
					if (iReadContentLen > iHttpContentLen) {
						fs.write(arrDate, iHttpHeaderLen + 4, iHttpContentLen);
					} else {
						fs.write(arrDate, iHttpHeaderLen + 4, iReadContentLen);
					}
					// This goes negative when more than the body was buffered, so the loop below
					// is skipped.
					iRemainLen = iHttpContentLen - iReadContentLen;
					while (iRemainLen > 0) {
						iReadCnt = in.read(byBuf);
						if (iReadCnt == -1) {
							break;
						}
						// Bytes beyond the declared length are dropped.
						if (iReadCnt > iRemainLen) {
							fs.write(byBuf, 0, iRemainLen);
						} else {
							fs.write(byBuf, 0, iReadCnt);
						}
						iRemainLen -= iReadCnt;
					}
					// An early end of stream leaves a partial file and then throws.
					if (iRemainLen > 0) {
						throw new IOException("few length!");
					}
					break;
				}
			}


		} catch (RuntimeException e) {
			// a header that does not parse
			throw new IOException(e);
		} finally {
			// Any failure while closing is only printed, so it never masks the exception from the
			// download.
			try {
				if (fs != null)
					fs.close();
				if (in != null)
					in.close();
				if (out != null)
					out.close();
				if (sock != null)
					sock.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
