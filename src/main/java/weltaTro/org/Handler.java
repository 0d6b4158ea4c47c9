/*
 * Server side of the same protocol. Each Handler owns one accepted socket, reads one command line,
 * serves it, and closes the socket in finally. For DOWN_FILE it maps each id to a bucket folder
 * under filePath, sends "name|size" for matching files or NoFile, streams bytes on GetFile, and
 * then waits for a further reply and a final writeDone. For UP_FILE it checks the target path,
 * creates the bucket, replies CAN_WRITE, and reads an eight-byte length and that many bytes into
 * id_bigOrSmall plus extension. start runs the accept loop on its own thread and gives each
 * connection a new thread.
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
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * 创建线程类，用于接收or编码传送文件请求
 */
public class Handler implements Runnable {
    private static final String SEP = File.separator;

    /**
     * Owned by this handler and closed in the finally block on every path.
     */
    private Socket socket;

    /**
     * Root folder; files live in bucket subfolders named 0 to 99.
     */
    private String filePath;

    public Handler(Socket socket, String filePath) {
	this.socket = socket;
	this.filePath = filePath;
    }

    public void run() {

	try {
	    final DataInputStream filein = new DataInputStream(socket
		    .getInputStream());
	    final DataOutputStream fileout = new DataOutputStream(socket
		    .getOutputStream());
	    final BufferedReader msgIn = new BufferedReader(
		    new InputStreamReader(socket.getInputStream()));
	    final PrintWriter msgOut = new PrintWriter(socket.getOutputStream());

	    // 接收消息，解析命令
	    // 读取请求请求类型,以及id
	    String clientMsg = msgIn.readLine();
	    System.out.println("handler " + clientMsg);
	    // A null line (the client closed first) or an empty line goes to the else branch, which
	    // closes the socket.
	    if (clientMsg != null && clientMsg.length() != 0) {
		// 下"放"文件流程
		if (clientMsg.indexOf("DOWN_FILE") != -1) {
		    System.out.println("服务器准备下放文件");
		    String jids = clientMsg.substring("DOWN_FILE".length(),
			    clientMsg.length());
		    System.out.println("接受到所有字符为: " + jids);
		    // "1@big#2@small#" splits to {"1@big","2@small"}, because split drops trailing empty
		    // strings.
		    String[] jidList = jids.split("#");
		    int fileInt = 0;
		    for (String part : jidList) {

			fileInt++;
			// 解析id
			String[] idParts = part.split("@");
			String id = idParts[0];
			// A part without '@' throws ArrayIndexOutOfBoundsException; the outer catch then ends
			// the connection.
			String bigOrSmall = idParts[1];
			System.out.println("开始解析第 " + fileInt + "文件，解析为:" + id + " "
				+ bigOrSmall);
			// 遍历此文件夹
			int dir = id.hashCode() % 100;
			File file = new File(this.filePath + SEP + Math.abs(dir));

			if (file != null) {
			    System.out.println("找到对应文件夹!"
				    + file.getAbsolutePath());
			    File[] files = file.listFiles();
			    // listFiles returns null when the bucket does not exist or is not a directory.
			    if (files == null || files.length == 0) {
				System.out
					.println("文件夹里边没有发现文件!,发送NoFile命令");
				msgOut.println("NoFile");
				msgOut.flush();
				continue;
				// 空文件夹
			    }
			    boolean isExsit = false;
			    int i = 0;
			    // The loop does not stop at the first match; each file whose name starts with
			    // id_bigOrSmall is offered with its own line and reply.
			    for (i = 0; i < files.length; i++) {
				System.out.println("文件夹有内容!");
				// 搜找对应上传的文件
				String descf = files[i].getName();
				String srcf = id + "_" + bigOrSmall;
				// 如果存在;继续处理
				if (descf.startsWith(srcf)) {
				    System.out.println("找到对应文件 " + srcf
					    + " 发送文件名以及文件长度...");
				    isExsit = true;
				    // 按照对应格式发送 文件名|文件大小
				    StringBuffer sendName = new StringBuffer();
				    sendName.append(descf);
				    sendName.append("|");
				    // The byte length, which the client uses as the count of raw bytes to read.
				    sendName.append(files[i].length());
				    System.out.println("发送对应文件名"
					    + sendName.toString());
				    msgOut.println(sendName.toString());
				    msgOut.flush();
				    // 准备接收客户端反馈
				    System.out.println("检查客户端是否准备完毕...");
				    String readline = msgIn.readLine();
				    System.out.println("客户端检查完毕 " + readline);
				    // Streams the whole file with no framing; the client relies on the size sent
				    // just before.
				    if ("GetFile".equals(readline)) {
					System.out.println("接受到文件指令，开始发送字节流...");
					// 指定文件可读，则输出文件
					BufferedInputStream fileIn = new BufferedInputStream(
						new FileInputStream(files[i]));
					byte[] bytes = new byte[1024 * 500];
					int count;
					while ((count = fileIn.read(bytes)) != -1) {
					    fileout.write(bytes, 0,
						    count);
					    fileout.flush();
					}
					fileIn.close();
					System.out
						.println("*********字节流发送完毕********");
					// 等待客户端接收完成，准备发送下一个文件
				    }
				    // Continue means the client refused this file, so nothing is sent for it.
				    if ("Continue".equals(readline)) {
					System.out.println("忽略此次请求"
						+ sendName.toString());
				    }

				}

			    }
			    // With no match, NoFile is sent and no NextFile reply is awaited.
			    if (!isExsit) {
				System.out
					.println("没有发现对应文件,发送NoFile命令");
				msgOut.println("NoFile");
				msgOut.flush();
				continue;
			    }
			    // Reads one more line after the offers; any value moves on to the next id, and
			    // NextFile is only logged.
			    String nextCommand = msgIn.readLine();
			    System.out.println("接受到下一个文件指令" + nextCommand);
			    if ("NextFile".equals(nextCommand)) {
				System.out.println("下一个文件");
			    }

			} else {
			    // 不存在此id文件夹
			    System.out.println("没有此文件夹,发送NoFile命令");
			    msgOut.println("NoFile");
			    msgOut.flush();
			}
		    }
		    System.out.println("********************************************************");
		    System.out
			    .println("服务器所有文件下发完毕，准备接受客户端相应，以便关闭客户端!");
		    // Whether or not writeDone arrives, the finally block closes the socket.
		    final String endMsg = msgIn.readLine();
		    if ("writeDone".equals(endMsg)) {
			System.out.println("接受到客户端结束标示，结束客户端");
			socket.close();
		    } else {
			System.err.println("接受到非法结束标示" + endMsg);
		    }
		}

		// 上"传"文件流程
		if (clientMsg.indexOf("UP_FILE") != -1) {
		    final String jid = clientMsg.substring("UP_FILE".length(),
			    clientMsg.length());
		    System.out.println("服务器准备接受文件" + jid);

		    // 解析jid,生成对应文件
		    String[] parts = jid.split("#", -1);
		    final String id = parts[0];
		    final String bigOrSmall = parts[1];
		    final String end = parts[2];
		    System.out.println("解析文件完毕" + id + " " + bigOrSmall + " "
			    + end);

		    // 获取文件路径
		    final int dir = Math.abs(id.hashCode() % 100);
		    final File uploadDir = new File(this.filePath + SEP + dir);
		    final File uploadFile = new File(this.filePath + SEP + dir
			    + SEP + id + "_" + bigOrSmall + end);
		    // The exception ends the connection before CAN_WRITE is sent, so the client's readLine
		    // reaches end of stream instead.
		    if (!isInside(uploadDir, uploadFile)) {
			throw new IOException("invalid file name: " + id + "_"
				+ bigOrSmall + end);
		    }
		    // Created only after the path check passes and before the file is opened for writing.
		    createFileDir(this.filePath + SEP + dir, true);

		    System.out.println("创建对应文件夹");

		    msgOut.println("CAN_WRITE");
		    msgOut.flush();
		    System.out.println("发送上传指令...");

		    System.out.println("开始等待文件返回长度...");
		    // Matches the client's writeLong.
		    final long length = filein.readLong();

		    System.out.println("接受到文件长度: " + length);
		    System.out.println("开始接受字节流: " + this.filePath + SEP + dir
			    + SEP + id + "_" + bigOrSmall + end);
		    // Replaces any earlier upload with the same id, size flag and extension.
		    final BufferedOutputStream bos = new BufferedOutputStream(
			    new FileOutputStream(uploadFile));
		    final byte[] temp = new byte[1024 * 500];
		    int n;
		    int received = 0;
		    final long begin = System.currentTimeMillis();
		    while (received < length) {
			n = filein.read(temp);
			received += n;
			bos.write(temp, 0, n);
		    }
		    bos.flush();
		    bos.close();
		    System.out.println("服务器文件写入完毕,耗时:"
			    + (System.currentTimeMillis() - begin));
		    // Lets upFile run its callback and close its socket.
		    msgOut.println("writeDone");
		    msgOut.flush();
		    System.out.println("发送写入完毕指令...");

		}

	    } else {
		System.out.println("@@@@@@@@@@@@@@@@@@s");
		socket.close();
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    try {
		// Closing an already closed socket has no effect, so this is harmless after the earlier
		// closes.
		socket.close();
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Return codes match FileTransfer.createFileDir: 2 exists, 1 created, -2 not created, -3
     * IOException.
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

    /**
     * Same containment check as the client, applied to the bucket folder.
     */
    private static boolean isInside(File base, File target) throws IOException {
	String basePath = base.getCanonicalPath();
	String targetPath = target.getCanonicalPath();
	String prefix = basePath.endsWith(SEP) ? basePath : basePath + SEP;
	return targetPath.startsWith(prefix);
    }

    /**
     * Serves the protocol of FileTransfer from the folder filePath: each connection is handled by
     * its own Handler thread. Closing the returned socket stops the server.
     */
    public static ServerSocket start(int port, final String filePath)
	    throws IOException {
	// The root folder is made before listening; its result code is ignored.
	createFileDir(filePath, true);
	final ServerSocket server = new ServerSocket(port);
	new Thread("File server " + port) {
	    public void run() {
		try {
		    // accept throws once the returned ServerSocket is closed, which ends this loop.
		    while (true) {
			// Handlers share only filePath; each owns its own socket.
			new Thread(new Handler(server.accept(), filePath)).start();
		    }
		} catch (IOException e) {
		    System.out.println("file server stopped: " + e.getMessage());
		}
	    }
	}.start();
	return server;
    }

    /**
     * @param args
     *            folder of the files (else system property "fileserver.dir",
     *            default "files") and port (else "fileserver.port", default
     *            9999)
     */
    public static void main(String[] args) throws IOException {
	// The first argument is the folder and the second is the port; a non-numeric port makes
	// parseInt throw.
	String filePath = args.length > 0 ? args[0] : System.getProperty(
		"fileserver.dir", "files");
	int port = args.length > 1 ? Integer.parseInt(args[1]) : Integer
		.getInteger("fileserver.port", 9999);
	// start returns at once; the accept thread, a non-daemon thread created from main, keeps the
	// JVM running.
	start(port, filePath);
	System.out.println("file server on port " + port + ", folder " + filePath);
    }
}
