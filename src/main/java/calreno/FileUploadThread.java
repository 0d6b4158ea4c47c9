/*
 * Worker thread that uploads queued files one at a time. WannaStartWork appends a FileTransInfo
 * under mLock and signals mCond; run waits while the queue is empty, takes the head, and calls
 * DoUpload after releasing the lock. DoUpload sends a hand-built multipart POST over a raw socket.
 * On failure, or when the application forbids transfers, it broadcasts a MsgUploadFileComplete
 * with action "v2message". WantExit sets a flag, signals and interrupts the thread to stop it.
 */
package calreno;

import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Vector;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import calreno.message.MsgUploadFileComplete;

public class FileUploadThread extends Thread {
    /**
     * Guarded by mLock and checked at each loop start and after waking, so items still queued at
     * exit are never uploaded.
     */
    private boolean mbWantExit = false;
    private final Lock mLock = new ReentrantLock();
    private final Condition mCond = mLock.newCondition();

    /**
     * FIFO queue shared between callers and run, touched only while mLock is held.
     */
    private Vector<FileTransInfo> mInfos = new Vector<FileTransInfo>();

    FileUploadThread() {

    }

    public void WannaStartWork(FileTransInfo info) {
        mLock.lock();
        mInfos.add(info);
        // Wakes run if it is blocked in await on an empty queue.
        mCond.signal();
        mLock.unlock();
    }

    public void WantExit() {
        mLock.lock();
        mbWantExit = true;
        mCond.signal();
        mLock.unlock();
        // The interrupt also breaks a blocked await, and run then returns from its catch.
        interrupt();
    }

    @Override
    public void run() {
        while (true) {

            mLock.lock();
            if (mbWantExit) {
                mLock.unlock();
                return;
            }

            // await releases mLock while blocked and reacquires it before returning.
            if (mInfos.size() == 0) {
                try {
                    mCond.await();
                    if (mbWantExit) {
                        mLock.unlock();
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    mLock.unlock();
                    return;
                }
            }

            FileTransInfo info = mInfos.firstElement();
            mInfos.remove(0);
            // The lock is released before uploading, so WannaStartWork can queue more files during
            // a long transfer.
            mLock.unlock();
            DoUpload(info);
        }
    }

    private void DoUpload(FileTransInfo info) {
        Socket sock = null;
        OutputStream out = null;
        InputStream in = null;

        // An empty file JID skips the upload with no broadcast, while a null one is not equal to
        // "" and proceeds.
        if (!"".equals(info.mFileJid)) {

            try {
                sock = new Socket(info.mServerIp, info.mServerPort);
                out = sock.getOutputStream();
                in = new FileInputStream(info.mFilePath);

                File file = new File(info.mFilePath);
                String ctTemp = "POST Content-Type: multipart/form-data; boundary=--------061404114210009\r\n";
                String connection = "Connection: keep-alive";
                String accept = "Accept: text/html, */*";
                String userAgent = "User-Agent: Mozilla/3.0 (compatible; Indy.Library)";

                String cForm = "----------061404114210009\r\n"
                        + "Content-Disposition: form-data; name=\"ClientJID\"\r\n\r\n"
                        + info.mClientJid
                        + "\r\n----------061404114210009\r\nContent-Disposition: form-data; name=\"FileJID\"\r\n\r\n"
                        + info.mFileJid
                        + "\r\n----------061404114210009\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a\"\r\n\r\n";

                String cEndFlag = "\r\n----------061404114210009\r\n"
                        + "Content-Disposition: form-data; name=\"EndProtect\"\r\n\r\n"
                        + "whoknows\r\n"
                        + "----------061404114210009\r\n";

                long fileSize = file.length();
                // Counts file bytes plus the char lengths of cForm and cEndFlag. For example, a
                // 1000-byte file adds 1000 to those lengths. This matches the bytes sent only
                // while the JIDs encode as one byte per char.
                long lengths = fileSize + cForm.length() + cEndFlag.length();
                String cContentLength = "Content-Length: " + lengths + "\r\n";
                String sEnd = "\r\n\r\n";

                StringBuilder sbHead = new StringBuilder();
                sbHead.append(ctTemp);
                sbHead.append(connection);
                sbHead.append(accept);
                sbHead.append(cContentLength);
                sbHead.append(userAgent);
                sbHead.append(sEnd);
                sbHead.append(cForm);
                byte[] data = sbHead.toString().getBytes();
                byte[] endData = cEndFlag.getBytes();
                out.write(data);

                byte[] buffer = new byte[1024];
                int len = 0;
                // The forbid flag is checked before each chunk of up to 1024 bytes, so sending
                // stops at the next chunk once it is set.
                while ((len = in.read(buffer)) != -1)
                {
                    if (V2Application.GetApplication().isTransferFileForbid()) {
                        break;
                    } else {
                        out.write(buffer, 0, len);
                    }
                }
                // A second check tells a forbidden stop apart from the normal end of the file; in
                // that case the end boundary is never sent, and the broadcast marks the upload as
                // interrupted.
                if (V2Application.GetApplication().isTransferFileForbid()) {
                    sock.close();
                    MsgUploadFileComplete msg = new MsgUploadFileComplete();
                    msg.mFileJID = info.mFileJid;
                    msg.mSuccess = false;
                    msg.mInterrupt = true;
                    Intent intent = new Intent("v2message");
                    intent.putExtra("MsgType", msg.mMsgType);
                    intent.putExtra("MSG", msg);
                    V2Application.GetApplication().sendBroadcast(intent);
                    return;
                }

                // A completed upload sends no broadcast from this method.
                out.write(endData);
                out.flush();
            } catch (Exception e) {
                // Any other exception is reported as a failure that was not an interruption.
                MsgUploadFileComplete msg = new MsgUploadFileComplete();
                msg.mFileJID = info.mFileJid;
                msg.mSuccess = false;
                msg.mInterrupt = false;
                Intent intent = new Intent("v2message");
                intent.putExtra("MsgType", msg.mMsgType);
                intent.putExtra("MSG", msg);
                V2Application.GetApplication().sendBroadcast(intent);

                e.printStackTrace();
            } finally {
                try {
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

}
