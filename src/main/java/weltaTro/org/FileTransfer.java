/*
 * Client side of a line-based TCP file protocol. The constructor opens one socket and wraps it
 * twice: as text reader and writer for command lines, and as data streams for raw bytes. downFiles
 * sends a DOWN_FILE request, reads one reply per id, answers GetFile or Continue, copies the
 * announced bytes into savePath, and ends with writeDone. upFile sends an UP_FILE line, waits for
 * CAN_WRITE, sends an eight-byte length and the file bytes, then waits for writeDone. Handler
 * reads one command per connection and then closes it, so one instance serves one downFiles or
 * upFile call.
 */
package weltaTro.org;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * 基于tcp协议传送文件接口实现类
 * 
 * @see FileInterface
 */

public class FileTransfer implements FileInterface {
    private static final String SEP = File.separator;

    /**
     * Opened by the constructor; closed here by downFiles on bad arguments, or by upFile after the
     * server's writeDone.
     */
    Socket client = null;

    /**
     * Reads the raw bytes of downloaded files from the same socket input that msgIn reads lines
     * from.
     */
    DataInputStream filein = null;

    DataOutputStream fileout = null;

    String savePath = null;

    BufferedReader msgIn = null;

    PrintWriter msgOut = null;

    BufferedReader in;

    InputStream mSocketInput;

    BufferedInputStream bufferedInput;

    /**
     * Called once, after all requested ids are handled, with the received file names joined by
     * commas.
     */
    private DownFileCallBack downFileCallBack;

    /**
     * Called only after the server confirms an upload with writeDone, with the name the server
     * stored.
     */
    private UpFileCallBack upFileCallBack;

    public DownFileCallBack getDownFileCallBack() {
	return downFileCallBack;
    }

    public void setDownFileCallBack(DownFileCallBack downFileCallBack) {
	this.downFileCallBack = downFileCallBack;
    }

    public UpFileCallBack getUpFileCallBack() {
	return upFileCallBack;
    }

    public void setUpFileCallBack(UpFileCallBack upFileCallBack) {
	this.upFileCallBack = upFileCallBack;
    }

    /**
     * @param ip
     *            服务地址
     * @param port
     *            服务端口
     * @param savePath
     *            下放文件存放路径
     * @throws UnknownHostException
     * @throws IOException
     */
    public FileTransfer(String ip, int port, String savePath)
	    throws UnknownHostException, IOException {
	try {
	    // Connects at once; connection failures reach the caller through the rethrows below.
	    client = new Socket(ip, port);
	    this.savePath = savePath;
	    // A null savePath skips folder creation; the result code of createFileDir is not checked.
	    if (savePath != null) {
		FileTransfer.createFileDir(savePath, true);
	    }
	    filein = new DataInputStream(client.getInputStream());
	    fileout = new DataOutputStream(client.getOutputStream());
	    msgIn = new BufferedReader(new InputStreamReader(client
		    .getInputStream()));
	    msgOut = new PrintWriter(client.getOutputStream());

	    client.getInputStream();

	} catch (UnknownHostException e) {
	    throw e;
	} catch (IOException e) {

	    throw e;
	}
    }

    /**
     * @param jids
     *            要下载的文件id
     */
    public void downFiles(String[] jids) throws Exception {
	
	try {
	    // A null or empty list sends nothing, closes the socket and returns.
	    if (jids == null || jids.length == 0) {
		System.out.println("arg error...");
		client.close();
		return;
	    }
	    for (String jid : jids) {
		// Each jid needs exactly one '@', because Handler splits it into id and bigOrSmall:
		// "7@big" passes, while "7" or "7@a@b" closes the socket before anything is sent.
		if (jid.indexOf("@") == -1
			|| jid.indexOf("@") != jid.lastIndexOf("@")) {
		    System.out.println("arg error... jid =" + jid);
		    client.close();
		    return;
		}
	    }
	    System.out.println("send downFiles commend..");
	    // Builds "id@x#" per jid, e.g. {"1@big","2@small"} gives "DOWN_FILE1@big#2@small#";
	    // Handler's split drops the trailing empty piece.
	    StringBuffer sb = new StringBuffer();
	    for (String jid : jids) {
		sb.append(jid + "#");
	    }
	    msgOut.println("DOWN_FILE" + sb.toString().substring(0, sb.toString().length()));
	    msgOut.flush();
	    System.out.println("downFilesString is " + "DOWN_FILE" + sb.toString().substring(0, sb.toString().length()));
	   
	    StringBuffer retsb = new StringBuffer();
	    // Handler answers the ids in request order, so one reply line is read per jid.
	    for (String jid : jids) {
		// 接受响应
		System.out.println("wait server response ...");
		String response = msgIn.readLine();
		System.out.println("wait response is " + response);
		// After NoFile, Handler neither sends bytes nor waits for a reply for that id.
		if ("NoFile".equals(response)) {
		    System.out.println("no this file,ignore " + jid);
		    continue;
		}
		// A reply such as "1_big.jpg|2048" gives fileName "1_big.jpg" and size 2048.
		final int index = response.indexOf("|");
		if (index == -1) {
		    System.out.println("not find '|',send 'continue' commond");
		    msgOut.println("Continue");
		    msgOut.flush();
		    System.out.println("send 'continue' commond done");
		    continue;
		}
		String fileName = response.substring(0, index);
		File target = new File(this.savePath + SEP + fileName);
		// Names that resolve outside savePath, such as "../x", are refused with Continue and
		// nothing is written.
		if (!isInside(new File(this.savePath + SEP), target)) {
		    System.out.println("invalid fileName:" + fileName
			    + ",send 'continue' commond");
		    msgOut.println("Continue");
		    msgOut.flush();
		    continue;
		}
		// A non-numeric size throws NumberFormatException, which the catch below turns into
		// writeDone and a rethrow.
		long size = Long.valueOf(response.substring(index + 1, response
			.length()));
		System.out.println("get response ,fileName:" + fileName
			+ " size: " + size);
		System.out.println("send 'GetFile' commond!");
		msgOut.println("GetFile");
		msgOut.flush();
		System.out.println("send 'GetFile' done");
		// 请求文件后,开始写入本地文件
		System.out.println("begin write bytes ...");
		// Overwrites an existing local file with the same name.
		BufferedOutputStream bos = new BufferedOutputStream(
			new FileOutputStream(target));
		byte[] temp = new byte[1024 * 500];
		int n;
		int received = 0;
		retsb.append(fileName+",");
		long begin = System.currentTimeMillis();
		// Copies until the counted bytes reach size; with size 2048 and the 512000-byte buffer,
		// one read of 2048 bytes ends the loop.
		while (received < size) {
		    n = filein.read(temp);
		    received += n;
		    bos.write(temp, 0, n);
		    bos.flush();
		}
		bos.close();
		System.out.println("write bytes done time："
			+ (System.currentTimeMillis() - begin));
		System.out.println("get next file ,send 'NextFile' commond");
		// Tells Handler that this id is finished so it moves to the next one.
		msgOut.println("NextFile");
		msgOut.flush();
		System.out.println("send 'NextFile' done");
	    }
	    if(downFileCallBack!=null){
		System.out.println("Call back...");
		System.out.println(" xxxx "+retsb.toString().substring(0, retsb.toString().length()));
		// The argument keeps a trailing comma, e.g. "1_big.jpg,2_small.png,", and is empty when no
		// file was written.
		downFileCallBack.DownEnd(retsb.toString().substring(0, retsb.toString().length()));
	    }
	    
	    System.out.println("send end commond.");
	    // The end marker Handler waits for before closing its side.
	    msgOut.println("writeDone");
	    msgOut.flush();
	    System.out.println("send end commond 'writeDone' done");
	} catch (Exception e) {
	    System.out.println("excetpion xxxx");
	    e.printStackTrace();
	    // Sent before the rethrow so the server's final readLine can still see the end marker.
	    msgOut.println("writeDone");
	    msgOut.flush();
	    System.out.println("exception writeDone");
	    throw e;
	}
	 
    }

    /**
     * @param file
     *            本地文件路径
     * @param jid
     *            上传文件保存jid
     * @param bigOrSmall
     *            上传文件保存是否缩略图
     */
    public void upFile(File file, final String jid, final String bigOrSmall)
	    throws Exception {
	System.out.println("send upFile " + file.getName());
	String fileName = file.getName();
	int index = fileName.lastIndexOf(".");
	// Takes the extension from the last dot, dot included: "photo.v2.jpg" gives ".jpg", and
	// "README" gives "".
	final String end = index == -1 ? "" : fileName.substring(index, fileName.length());
	// E.g. jid "42", "big", ".jpg" gives "UP_FILE42#big#.jpg"; Handler splits with limit -1, so an
	// empty extension stays a third field.
	msgOut.println("UP_FILE" + jid + "#" + bigOrSmall + "#" + end);
	msgOut.flush();
	System.out.println("wait server response...");
	final String msg = msgIn.readLine();
	System.out.println("get server response is " + msg);
	// Any other reply, including null at end of stream, returns without sending bytes or closing
	// the socket.
	if ("CAN_WRITE".equals(msg)) {
	    System.out.println("can up file...");
	    System.out.println("begin send file length...");
	    // Eight-byte big-endian length, read by Handler's readLong to know how many bytes follow.
	    fileout.writeLong(file.length());

	    // 读取本地文件并发送
	    final byte[] bytes = new byte[1024 * 500];
	    final BufferedInputStream fileIn = new BufferedInputStream(
		    new FileInputStream(file));
	    int count;
	    while ((count = fileIn.read(bytes)) != -1) {
		fileout.write(bytes, 0, count);
		fileout.flush();
	    }
	    fileIn.close();

	    System.out.println("byte stream done!");

	    System.out.println("wait for get 'writeDone' commond");
	    final String endMsg = msgIn.readLine();
	    if ("writeDone".equals(endMsg)) {
		System.out.println("get 'writeDone' commond");
		if (upFileCallBack != null) {
		    System.out.println("CALL BACK ");
		    // Matches the server's stored name: "42", "big", ".jpg" gives "42_big.jpg".
		    upFileCallBack.upDone(jid + "_" + bigOrSmall + end);
		    System.out.println("CALL BACK DONE");
		}
		System.out.println("close socket");
		client.close();

	    }
	}
    }

    /**
     * Canonical paths resolve ".." and links; adding SEP to the base stops "/srv/files2/a" from
     * passing for base "/srv/files".
     */
    private static boolean isInside(File base, File target) throws IOException {
	String basePath = base.getCanonicalPath();
	String targetPath = target.getCanonicalPath();
	String prefix = basePath.endsWith(SEP) ? basePath : basePath + SEP;
	return targetPath.startsWith(prefix);
    }

    /**
     * Returns 2 if the path already exists, 1 if created, -2 if mkdirs or createNewFile reports
     * false, and -3 if createNewFile throws.
     */
    public static int createFileDir(String filePath, boolean isDir) {
	File file = new File(filePath);
	int ret = 0;
	// 文件或模块不存在,创建
	if (!file.exists()) {
	    if (isDir) {
		if (file.mkdirs()) {
		    ret = 1;
		} else {

		    ret = -2;

		}
	    } else {
		try {
		    if (file.createNewFile()) {

			ret = 1;
		    } else {

			ret = -2;

		    }
		} catch (IOException e) {

		    ret = -3;
		    e.printStackTrace();
		}
	    }
	} else {
	    ret = 2;

	}

	return ret;

    }

}
