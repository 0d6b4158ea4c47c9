/*
 * Moves files over an XMPP connection with Smack's file transfer API and builds a custom IQ that
 * carries image bytes as Base64. Outgoing sends notify SendFileListener callbacks. Incoming
 * transfers go to a listener registered in downFileFromServer, which resolves a target directory,
 * refuses names that escape it, shifts any existing file aside through getNewName and rename, then
 * notifies the ReceiveFileListener list shared across the class.
 */
package com.ralmevel;

import com.v2.method.IMInvokeMethods;
import com.dalsavel.data.ReceiveFileListener;
import com.dalsavel.data.SendFileListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.Base64;
import org.jivesoftware.smackx.filetransfer.FileTransferListener;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;
import org.jivesoftware.smackx.filetransfer.IncomingFileTransfer;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;

public abstract class FileUtils {
	
	/**
	 * Static and shared by every receive handler; the handler reads this same list at request
	 * time, so listeners added after downFileFromServer still hear about later transfers.
	 */
	private static List<ReceiveFileListener> fileListener = new ArrayList<ReceiveFileListener>();
	
	
	public static void addReceiveFileListener(ReceiveFileListener listener){
		fileListener.add(listener);
	}

	public static void removeReceiveFileListener(ReceiveFileListener listener){
		fileListener.remove(listener);
	}
	
	/**
	 * Produces a SET IQ whose child XML is a vCard element in namespace vcard-temp holding IMAGE,
	 * then TYPE image/jpeg, then IMAGE_1 with the normal image and IMAGE_2 with the thumbnail,
	 * each as Base64.
	 */
	public static Image buildImageIQ(File imgNormal,File imgThumb){
		Image img = new Image();
		img.setElementKey("IMAGE", "IMAGE_");
		img.setAttrs("vCard", "vcard-temp", "image/jpeg");
		img.setType(IQ.Type.SET);
		img.buildXML(imgNormal,imgThumb);
		return img;
	}
	
	public static void upFileToServer(File file, XMPPConnection conn, String username, List<SendFileListener> listeners,String resource) {
        String name = SmackUtils.parseXMPPAddress(username, conn, resource);
        FileTransferManager fileTransferManager = new FileTransferManager(conn); 
        OutgoingFileTransfer outgoing = fileTransferManager.createOutgoingFileTransfer(name);
        if(listeners != null && listeners.size() > 0){
	        
	        // One timestamp serves as the id for both the start callbacks and the progress
	        // listeners, so callers can pair them.
	        long opcodeId = System.currentTimeMillis();
	        for(SendFileListener listener : listeners){
	        	listener.onStartSend(file.getName(), opcodeId);
	        }
	        SmackUtils.setSendFilelisteners(outgoing, listeners, opcodeId);
       }
        try {
        	outgoing.sendFile(file, "Sending file");
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}
	
	public static void downFileFromServer(final String filePath,XMPPConnection conn) {
		FileTransferManager transferManager = new FileTransferManager(conn);
		transferManager.addFileTransferListener(new FileTransferListener() {
			public void fileTransferRequest(FileTransferRequest request) {

				List<ReceiveFileListener> listeners = fileListener;

				File file;
				// The literal "//swcommon" selects the path configured on IMInvokeMethods, and is
				// used as a plain path when none is configured.
				if ("//swcommon".equals(filePath) && IMInvokeMethods.getInstance().getFilePath() != null ) {
					String path = IMInvokeMethods.getInstance().getFilePath();
					file = new File(path);
				} else {
					file = new File(filePath);
				}
				
				if (!file.exists()) {
					file.mkdir();
				}
				File desc_File = new File(file.getAbsoluteFile()+ File.separator + request.getFileName());
				// A sender-chosen name such as "../x" or "sub/x" does not resolve directly inside
				// the directory, so the request is rejected before anything is accepted.
				if (!isDirectChild(file, desc_File)) {
					request.reject();
					return;
				}
				IncomingFileTransfer transfer = request.accept(); 
				if(listeners != null && listeners.size() > 0){
					for(ReceiveFileListener listener : listeners){
						listener.onStartReceive(request.getFileName(),System.currentTimeMillis());
					}
					SmackUtils.setFileListener(transfer, listeners);
				}
				
				try {
					// An existing file of the same name is moved aside first: with "a.txt" present
					// it becomes "a-1.txt", and the new transfer is written as "a.txt".
					if(desc_File.exists()){
						String dir = file.getAbsoluteFile()+ File.separator;
						String fileOldName = request.getFileName();
						String fileNewName = getNewName(fileOldName,1);
						rename(dir,fileOldName,fileNewName);
					}
					transfer.recieveFile(desc_File);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private static boolean isDirectChild(File dir, File child) {
		try {
			// Canonical forms resolve ".." segments and symbolic links before the parents are
			// compared; an IOException counts as not a child.
			File parent = child.getCanonicalFile().getParentFile();
			return parent != null && parent.equals(dir.getCanonicalFile());
		} catch (IOException e) {
			return false;
		}
	}

	public static  byte[] getFileBytes(File file) throws IOException {
		BufferedInputStream bis = null;
		try {
		    bis = new BufferedInputStream(new FileInputStream(file));
		    // A single read must fill the buffer sized from file.length(); a shorter read raises
		    // IOException rather than returning partial data.
		    int bytes = (int)file.length();
		    byte[] buffer = new byte[bytes];
		    int readBytes = bis.read(buffer);
		    if (readBytes != buffer.length) {
		        throw new IOException("Entire file not read");
		    }
		    return buffer;
		} finally {
		    if (bis != null) {
		        bis.close();
		    } 
		}
	}

	 /**
     * 扩充文件名称
     * @param fileName
     * @param suffix
     */
    private static String insertString(String fileName,int suffix) {
    	// "photo.jpg" with suffix 1 becomes "photo-1.jpg"; "README" becomes "README-1".
    	int index = fileName.lastIndexOf(".");
    	// 没有扩展名时在末尾追加
    	if (index == -1) {
    		index = fileName.length();
    	}
        String start = fileName.substring(0, index);
    	
    	String end = fileName.substring(index, fileName.length());
    	
    	String descFileName = start+"-"+ suffix + end;
    	return descFileName;
	}
    
    /**
	 * 获取一个新名字 
	 * @param fileName 原文件名
	 * @param suffix 文件名中没有序号时追加的序号
	 * @return 新名字
	 */
	private static String getNewName(String fileName,int suffix) {
		int start = fileName.lastIndexOf("-");
		String ret;
		// The last hyphen must come before the last dot for the text between them to be read as a
		// counter: "photo-3.jpg" becomes "photo-4.jpg", while "my-file.jpg" falls to insertString
		// and becomes "my-file-1.jpg".
		if(start != -1 && fileName.lastIndexOf(".") > start){
			int end = fileName.lastIndexOf(".");
			ret = (String) fileName.subSequence(start+1, end);
			try {
				int number = Integer.valueOf(ret);
				ret = fileName.substring(0, start+1)+(number+1)+fileName.substring(fileName.lastIndexOf("."), fileName.length());
			} catch (NumberFormatException e) {
				ret = insertString(fileName, suffix);
			}
		}else{
			ret = insertString(fileName, suffix);
		}
		return ret;
	}
	
	/**
	 * 对某个文件夹中的文件进行重命名
	 * 
	 * @param dir
	 *            文件夹
	 * @param source_name
	 *            文件名
	 * @param dest_name
	 *            新文件名
	 * @return boolean
	 */
	private static boolean rename(String dir, String source_name, String dest_name) {
		File source_file = new File(dir + source_name);
		File dest_file = new File(dir + dest_name);
		// Thrown as an unchecked exception, so it escapes the XMPPException catch in the receive
		// handler.
		if (!source_file.exists()) {
			throw new RuntimeException("Move: no such file" + source_name);
		}
		// 如果目标文件存在则要继续重命名目标文件
		if (dest_file.exists()) {
			String newName = getNewName(dest_name,1);
			rename(dir,dest_name,newName);
		}
		return source_file.renameTo(dest_file);
	}
	

	/**
	 * 发送图片的xml(组装图片中字节数组)
	 */
	public static class Image extends IQ {

		/** 存放拼装的xml */
		private StringBuilder sb;
		/** 主key */
		private String elementKey;
		/** 字节数组key,前缀 */
		private String innerAttr;
		/** 属性 key */
		private String attr;
		/** xmlns */
		private String xmlns;

		/**  type */
		private String type;

		public Image() {
			sb = new StringBuilder();
			elementKey = null;
			innerAttr = null;
			attr = null;
			xmlns = null;
			type = null;
		}

		private void setElementKey(String elementKey, String innerAttr) {
			this.elementKey = elementKey;
			this.innerAttr = innerAttr;
		}

		private void setAttrs(String attr, String xmlns, String type) {
			this.attr = attr;
			this.type = type;
			this.xmlns = xmlns;
		}

		private void buildXML(File ... files) {
			// Appends to the builder rather than replacing it, so a second call would repeat the
			// whole element; getChildElementXML returns the builder contents, which are empty
			// before this runs.
			sb.append("<" + attr + " xmlns=\"" + xmlns + "\">");
			sb.append('<').append(elementKey).append('>');
			sb.append("<TYPE>"+type+"</TYPE>");
			int  index=1;
			for (File file: files) {
				byte[] bytes = null;
				try {
					 bytes = getFileBytes(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				String encodedImage = encodeBase64(bytes);
				// Each file gets its own element named innerAttr plus a 1-based index, in argument
				// order.
				sb.append("<" + innerAttr + index + ">").append(encodedImage).append("</" + innerAttr + index + ">");
				index++;
			}
			sb.append("</").append(elementKey).append(">\n");
			sb.append("</" + attr + ">");
			
		}

		@Override
		public String getChildElementXML() {
			return sb.toString();
		}

		private String encodeBase64(byte[] data) {
			// DONT_BREAK_LINES keeps the Base64 text on one line inside its XML element.
			return Base64.encodeBytes(data, 0, data.length, Base64.DONT_BREAK_LINES);
		}

	}

	
}
