/*
 * Queues conference messages from callers and handles them one at a time on a single worker
 * thread, turning each into calls on an IQProcessor or, for chat text, into a Smack Message.
 * EnqueueMsg, Exit and the worker share one queue and one exit flag, both guarded by a single
 * lock, and the worker waits on that lock's condition whenever the queue is empty. Start must be
 * called before queued messages are handled. Exit empties the queue and raises the flag, and the
 * worker then tears down the IQProcessor and ends. Outcomes such as a failed entry or a finished
 * exit go back to the app as broadcasts with the action "v2message".
 */
package calreno;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jivesoftware.smack.packet.Message;

import calreno.iq.IQProcessor;
import calreno.message.ConfMessage;
import calreno.message.Messages;
import calreno.message.MsgApplyChair;
import calreno.message.MsgCallingName;
import calreno.message.MsgChatMessage;
import calreno.message.MsgCloseVideo;
import calreno.message.MsgConfCapability;
import calreno.message.MsgConfChair;
import calreno.message.MsgConfEnter;
import calreno.message.MsgConfEnterComplete;
import calreno.message.MsgConfEnterFailed;
import calreno.message.MsgConfExitComplete;
import calreno.message.MsgConfMode;
import calreno.message.MsgConfSync;
import calreno.message.MsgConfSyncList;
import calreno.message.MsgFileTransMessage;
import calreno.message.MsgKickOut;
import calreno.message.MsgOpenVideo;
import calreno.message.MsgRaisingHand;
import calreno.message.MsgSendVideo;
import calreno.message.MsgSharedDocChangePage;
import calreno.message.MsgSharedDocDisplay;
import calreno.message.MsgTestOver;
import calreno.message.MsgTransferFile;
import calreno.message.MsgUploadFileComplete;
import calreno.message.MsgVoiceAccept;
import calreno.message.MsgVoiceApply;
import calreno.message.MsgVoiceMuteAll;
import calreno.message.MsgVoiceRefuse;
import calreno.message.MsgVoiceStop;
import calreno.message.MsgWannaEnter;
import calreno.message.MsgWbCtrl;

/**
 * 客户端消息调度器
 */
public class MsgScheduler {

    private static String mLogTag = "MsgScheduler";
    /**
     * Read and written only while mLock is held. Once true, EnqueueMsg refuses every message and
     * the worker ends at its next empty-queue check. Nothing in this class sets it back to false.
     */
    private boolean mWantExit = false;
    /**
     * Built in the constructor and set to null by the worker during shutdown. DoConfExit checks it
     * for null before use.
     */
    private IQProcessor mIQProc = null;
    private Lock mLock = new ReentrantLock();
    /**
     * Has at most one waiter, the schedule thread. EnqueueMsg and Exit signal it.
     */
    private Condition mCond = mLock.newCondition();
    /**
     * An unbounded FIFO. It is touched only while mLock is held, because the caller threads and
     * the worker share it.
     */
    private Queue<ConfMessage> mMsgQueue = new LinkedList<ConfMessage>();
    private ScheduleThread mThread;

    /**
     * Package-private. The IQProcessor is built here, so handlers can use it as soon as the worker
     * starts.
     */
    MsgScheduler(Context ctx) {
        mIQProc = new IQProcessor(ctx);
    }

    /**
     * Returns true only when the message was queued. After Exit it returns false and the message
     * is dropped.
     */
    boolean EnqueueMsg(ConfMessage msg) {
        boolean ret = false;
        mLock.lock();
        if (mWantExit) {
            mLock.unlock();
        } else {
            // A conference-exit request throws away any pending messages, so exit is handled next
            // instead of after stale work such as video or file requests.
            if (msg.mMsgType == Messages.Msg_ConfExit) {
                mMsgQueue.clear();
            }
            if (!mMsgQueue.offer(msg)) {
                Log.v(mLogTag, "EnqueueMsg() mMsgQueue.offer Failed...");
                mLock.unlock();
            } else {
                Log.v(mLogTag, "EnqueueMsg() " + msg.mMsgType.toString());
                // The worker waits only after it finds the queue empty, so only the change from 0
                // to 1 message needs a wake-up. For example, if three messages arrive while the
                // worker is busy, only the first signals, and the worker drains the other two
                // without waiting.
                if (mMsgQueue.size() == 1) {
                    mCond.signal();
                }
                mLock.unlock();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Polls under the lock and returns null when the queue is empty.
     */
    ConfMessage DequeueMsg() {
        mLock.lock();
        ConfMessage msg = mMsgQueue.poll();
        mLock.unlock();
        return msg;
    }

    /**
     * Creates the worker only once, starts it, then blocks the caller for 100 ms. An interrupt
     * during that pause is printed and otherwise ignored.
     */
    void Start() {
        if (mThread == null) {
            mThread = new ScheduleThread();
        }
        mThread.start();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pending messages are discarded, but a message the worker is already handling runs to the
     * end. The method does not wait for the worker to finish, so the IQProcessor teardown happens
     * later, on the worker thread.
     */
    void Exit() {
        mLock.lock();
        mMsgQueue.clear();
        mWantExit = true;
        mCond.signal();
        mLock.unlock();
    }

    /**
     * An inner class, so it shares the outer scheduler's lock, condition, queue and exit flag.
     */
    public class ScheduleThread extends Thread {

        public void run() {
            while (true) {
                mLock.lock();
                // The poll and the empty check happen under the same lock hold as the await.
                // Because of this, an EnqueueMsg signal cannot fall between them and be lost.
                ConfMessage msg = mMsgQueue.poll();
                if (msg == null) {
                    try {
                        if (!mWantExit) { // Exit() may have signalled while a message was handled
                            // await releases mLock while it waits and holds it again on return. A
                            // spurious wake-up or an interrupt also reaches the exit check below.
                            mCond.await();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Log.e(mLogTag, "run() mCond.wait() throw InterruptedException...");
                    }
                    // Exit is noticed on an empty queue. Exit() clears the queue first, so the
                    // next poll returns null and the thread reaches this check. The IQProcessor is
                    // torn down here, on the schedule thread, after the lock is released.
                    if (mWantExit) {
                        mLock.unlock();
                        Log.i("dbg 20140806", "消息循环退出");
                        if (mIQProc != null) {
                            mIQProc.HandleKillExitThread();
                            mIQProc.Close();
                            mIQProc = null;
                        }
                        return;
                    } else {
                        // The flag is not set, so the wake came from a new message or was
                        // spurious. Looping back polls the queue again.
                        mLock.unlock();
                        continue;
                    }
                } else {
                    // The lock is released before dispatch, so handlers, which may do network
                    // work, run without it, and EnqueueMsg and Exit are not held up.
                    mLock.unlock();
                }

                Log.v(mLogTag, "Process msg " + msg.mMsgType.toString());

                // Each handler casts msg to the class that matches its type tag, so the tag must
                // agree with the object's real class. Types not listed here are only logged.
                switch (msg.mMsgType) {
                    case Msg_ConfEnter:
                        DoConfEnter(msg);
                        break;
                    case Msg_ConfExit: {
                        // The completion broadcast is sent only when the exit handling reports
                        // success. On false, nothing is broadcast.
                        if (DoConfExit(msg)) {
                            MsgConfExitComplete msgExitComp = new MsgConfExitComplete();
                            // Receivers read the type from the "MsgType" extra and the message
                            // object from "MSG". ConfEnterFailed uses the same layout.
                            Intent intent = new Intent("v2message");
                            intent.putExtra("MsgType", msgExitComp.mMsgType);
                            intent.putExtra("MSG", msgExitComp);
                            V2Application.GetApplication().sendBroadcast(intent);
                        }
                    }
                    break;
                    case Msg_ConfEnterSuccess:
                        DoConfEnterSuccess(msg);
                        break;
                    case Msg_ConfEnterComplete:
                        DoConfEnterComplete(msg);
                        break;
                    case Msg_OpenVideo:
                        DoOpenVideo(msg);
                        break;
                    case Msg_CloseVideo:
                        DoCloseVideo(msg);
                        break;
                    case Msg_ConfCapability:
                        DoCapability(msg);
                        break;
                    case Msg_KickOut:
                        DoKickOut(msg);
                        break;
                    case Msg_VoiceMuteAll:
                        DoVoiceMuteAll(msg);
                        break;
                    case Msg_VoiceRefuse:
                        DoVoiceRefuse(msg);
                        break;
                    case Msg_ConfMode:
                        DoConfMode(msg);
                        break;
                    case Msg_WbCtrl:
                        DoWbCtrl(msg);
                        break;
                    case Msg_ConfSync:
                        DoConfSync(msg);
                        break;
                    case Msg_VoiceAccept:
                        DoVoiceAccept(msg);
                        break;
                    case Msg_VoiceApply:
                        DoVoiceApply(msg);
                        break;
                    case Msg_VoiceStop:
                        DoVoiceStop(msg);
                        break;
                    case Msg_SharedDocChangePage:
                        DoSharedDocChangePage(msg);
                        break;
                    case Msg_SharedDocDisplay:
                        DoSharedDocDisplay(msg);
                        break;
                    case Msg_ConfChair:
                        DoConfChair(msg);
                        break;
                    case Msg_SendVideo:
                        DoConfSendVideo(msg);
                        break;
                    case Msg_TestOver:
                        DoTestOver(msg);
                        break;
                    case Msg_FileTrans:
                        DoFileTrans(msg);
                        break;
                    case Msg_TextMsg:
                        DoTextMsg(msg);
                        break;
                    case Msg_TransferFile:
                        DoTransferFile(msg);
                        break;
                    case Msg_UploadFileComplete:
                        DoUploadComplete(msg);
                        break;
                    case Msg_WannaEnter:
                        DoWannaEnter(msg);
                        break;
                    case Msg_ConfSyncList:
                        DoConfSyncList(msg);
                        break;
                    case Msg_RaisingHand:
                        DoRaisingHand(msg);
                        break;
                    case Msg_CallingName:
                        DoCallingName(msg);
                        break;
                    case Msg_ApplyChair:
                        DoApplyChair(msg);
                        break;
                }
                Log.v(mLogTag, "Process msg end " + msg.mMsgType.toString());
            }
        }
    }

    private void DoSharedDocChangePage(ConfMessage msg) {
        MsgSharedDocChangePage msgImp = (MsgSharedDocChangePage) msg;
        // The page number is sent as a decimal string, for example 7 becomes "7", and the object
        // kind is fixed as "doc".
        mIQProc.HandleObjectShared(msgImp.mConfid, msgImp.mFileJid, String.format("%d", msgImp.mPageNum), "doc");
    }

    private void DoSharedDocDisplay(ConfMessage msg) {
        MsgSharedDocDisplay display = (MsgSharedDocDisplay) msg;
        // Same decimal formatting of the page number as DoSharedDocChangePage, but sent to the
        // shared-document display handler with the caller's own JID.
        mIQProc.HandleSharedDoc(display.mMyJid, display.mFileJid, String.format("%d", display.mPageNum));
    }

    private void DoKickOut(ConfMessage msg) {
        MsgKickOut msgKick = (MsgKickOut) msg;
        mIQProc.HandleConfKick(msgKick.mMyLocate, msgKick.mUserJid);
    }

    private void DoVoiceMuteAll(ConfMessage msg) {
        MsgVoiceMuteAll mute = (MsgVoiceMuteAll) msg;
        mIQProc.HandleVoiceMuteAll(mute.mMyLocate, mute.mMuteAll);
    }

    private void DoVoiceAccept(ConfMessage msg) {
        MsgVoiceAccept msgAccept = (MsgVoiceAccept) msg;
        mIQProc.HandleVoiceAccept(msgAccept.mUserJid);
    }

    private void DoVoiceRefuse(ConfMessage msg) {
        MsgVoiceRefuse msgRefuse = (MsgVoiceRefuse) msg;
        mIQProc.HandleVoiceRefuse(msgRefuse.mUserJid);
    }

    private void DoOpenVideo(ConfMessage msg) {
        MsgOpenVideo msgOpen = (MsgOpenVideo) msg;
        // Passes the source device, the caller's location and media id to the IQProcessor, in that
        // order.
        mIQProc.HandleOpenVideo(msgOpen.mSrcDeviceID, msgOpen.mMyLocate, msgOpen.mMyMMID);
    }

    private void DoCloseVideo(ConfMessage msg) {
        MsgCloseVideo msgClose = (MsgCloseVideo) msg;
        mIQProc.HandleCloseVideo(msgClose.mSrcLocate, msgClose.mSrcDeviceID, msgClose.mMyMMID);
    }

    private void DoVoiceStop(ConfMessage msg) {
        MsgVoiceStop msgVoiceStop = (MsgVoiceStop) msg;
        mIQProc.HandleVoiceStop(msgVoiceStop.mMyJid);
    }

    private void DoConfChair(ConfMessage msg) {
        MsgConfChair chair = (MsgConfChair) msg;
        mIQProc.HandleConfChair(chair.mMyLocate, chair.mUserJid);
    }


    static int apply_times = 0;

    /**
     * Gets a connection first and enters the conference only on success. Every failure path
     * broadcasts ConfEnterFailed and returns without touching user or conference info.
     */
    private void DoConfEnter(ConfMessage msg) {
        MsgConfEnter msgEnter = (MsgConfEnter) msg;
        boolean connected = false;
        // In auto-select mode, servers are tried from index 1 upward and index 0 is tried last.
        // For a list [A, B, C], the order is B, C, then A. With a single entry, the loop is
        // skipped and only A is tried.
        if (V2Application.mAutoSelectServer == true) {
            if (V2Application.mServerList.size() == 0) {
                ConfEnterFailed();
                return;
            } else {
                for (int i = 1; i < V2Application.mServerList.size(); i++) {
                    // Each candidate address is written into the message, because
                    // TryToConnectServer reads it from there. After the loop, the message holds
                    // the last address tried.
                    msgEnter.mServerIP = (String) V2Application.mServerList.get(i).get("ipaddress");
                    Log.i(mLogTag, "msgEnter.mServerIP = " + msgEnter.mServerIP);
                    connected = TryToConnectServer(msgEnter);
                    Log.i(mLogTag, "connected = " + connected);
                    if (connected) {
                        break;
                    }
                }
                if (!connected) {
                    msgEnter.mServerIP = (String) V2Application.mServerList.get(0).get("ipaddress");
                    Log.i(mLogTag, "主  msgEnter.mServerIP = " + msgEnter.mServerIP);
                    connected = TryToConnectServer(msgEnter);
                    Log.i(mLogTag, "主  connected = " + connected);
                }
            }
            if (!connected) {
                Log.i(mLogTag, " ------ 失败 --------" + connected);
                ConfEnterFailed();
                return;
            }
        } else {
            if (!TryToConnectServer(msgEnter)) {
                ConfEnterFailed();
                return;
            }
        }
        // Cleared only after a successful connection. A later entry then skips the server list and
        // uses msgEnter.mServerIP directly. Nothing here sets it back.
        V2Application.mAutoSelectServer = false;
        // User and conference details must be set before EnterConference, which is called last.
        mIQProc.SetUserInfo(msgEnter.mUserName, msgEnter.mUserPwd);
        mIQProc.SetConfInfo(msgEnter.mConfID, msgEnter.mConfPwd, msgEnter.mNick);
        mIQProc.EnterConference();
    }

    private boolean TryToConnectServer(MsgConfEnter msgEnter) {
        // A semicolon-separated value is split and tried in order, and the first address that
        // connects wins. For example, "a;b" tries a, then b. The port is always "5222".
        if (msgEnter.mServerIP.contains(";")) {
            if (V2Application.mServerList.size() != 1) {
                String[] ips = msgEnter.mServerIP.split(";");
                for (int i = 0; i < ips.length; i++) {
                    mIQProc.SetServerInfo(ips[i], "5222");
                    if (mIQProc.Connection()) {
                        return true;
                    }
                }
                // none of the listed addresses accepted a connection
                return false;
            } else {
                // When the server list has exactly one entry, a semicolon-separated value is not
                // split. The application-wide V2Application.mServerIP is tried instead.
                mIQProc.SetServerInfo(V2Application.mServerIP, "5222");
                if (!mIQProc.Connection()) {
                    return false;
                }
            }

        } else {
            // With no semicolon, the value is treated as one address and tried once.
            mIQProc.SetServerInfo(msgEnter.mServerIP, "5222");
            if (!mIQProc.Connection()) {
                return false;
            }
        }
        return true;
    }

    private void ConfEnterFailed() {
        // Every failure path in DoConfEnter sends the same code, -101, so receivers cannot tell an
        // empty server list from an unreachable server.
        MsgConfEnterFailed msgFailed = new MsgConfEnterFailed(-101);
        Intent intent = new Intent("v2message");
        intent.putExtra("MsgType", msgFailed.mMsgType);
        intent.putExtra("MSG", msgFailed);
        V2Application.GetApplication().sendBroadcast(intent);
    }

    private void DoConfEnterSuccess(ConfMessage msg) {
        // Ignores the message's contents. The two IQProcessor requests are issued in this order.
        mIQProc.HandleWannaTransportMM();
        mIQProc.HandleShareBrowse();
    }

    private void DoConfEnterComplete(ConfMessage msg) {
        MsgConfEnterComplete msgComp = (MsgConfEnterComplete) msg;
        // Three requests in a fixed order: transfer confirmation, capability with video enabled as
        // true, then the wanna-enter request, all for the caller's own JID and location.
        mIQProc.HandleTransferOK(msgComp.mMyJid, msgComp.mMyMMID);
        mIQProc.HandleCapability(msgComp.mMyLocate, msgComp.mMyJid, true);
        mIQProc.HandleWannaEnter(msgComp.mMyLocate, msgComp.mMyJid);
    }

    private boolean DoConfExit(ConfMessage msg) {
        boolean ret = true;
        Log.v(mLogTag, "DoConfExit()");
        // With no IQProcessor, exit counts as successful, so the worker still broadcasts exit
        // completion.
        if (mIQProc != null) {
            // Passes true to HandleConfExit. The boolean result decides whether the completion
            // broadcast is sent.
            ret = mIQProc.HandleConfExit(true);
        } else {
            Log.v(mLogTag, "DoConfExit() not mIQProc return true");
        }
        return ret;
    }

    private void DoConfMode(ConfMessage msg) {
        MsgConfMode confmode = (MsgConfMode) msg;
        mIQProc.HandleConfMode(confmode.mMyLocate, confmode.mConfMode);
    }

    private void DoVoiceApply(ConfMessage msg) {
        MsgVoiceApply mva = (MsgVoiceApply) msg;
        // Only the caller's location is forwarded. The voice request names no other user.
        mIQProc.HandleVoiceApply(mva.mMyLocate);
    }

    private void DoWbCtrl(ConfMessage msg) {
        MsgWbCtrl msgctrl = (MsgWbCtrl) msg;
        mIQProc.HandleWbCtrl(msgctrl.mUserJID, msgctrl.mPurpose);
    }

    private void DoTestOver(ConfMessage msg) {
        MsgTestOver msgTestOver = (MsgTestOver) msg;
        // Forwards the location, media id and audio transport type from the test-over message.
        mIQProc.HandleTestOver(msgTestOver.mMyLocate, msgTestOver.mMyMMID, msgTestOver.mAudioTransType);
    }

    private void DoWannaEnter(ConfMessage msg) {
        MsgWannaEnter msgWannaEnter = (MsgWannaEnter) msg;
        // A wanna-enter message is handled by the media-source request, with the other party's JID
        // and media id.
        mIQProc.HandleConfMMsrc(msgWannaEnter.mMyLocate, msgWannaEnter.mJid, msgWannaEnter.mMMID);
    }

    private void DoCapability(ConfMessage msg) {
        MsgConfCapability msgCap = (MsgConfCapability) msg;
        // When either the location or the JID is null, the message is skipped silently and no
        // capability request is sent.
        if (msgCap.mMyLocate != null && msgCap.mJid != null) {
            mIQProc.HandleCapability(msgCap.mMyLocate, msgCap.mJid, msgCap.mEnableVideo);
        }
    }

    private void DoFileTrans(ConfMessage msg) {
        MsgFileTransMessage fileTransMessage = (MsgFileTransMessage) msg;
        // Conference id, target JID, local file path and description are passed through unchanged.
        mIQProc.HandleFileTrans(fileTransMessage.mConfID, fileTransMessage.mJid, fileTransMessage.mFilePath, fileTransMessage.mDesc);
    }

    //处理文件
    private void DoTransferFile(ConfMessage msg) {
        MsgTransferFile mtf = (MsgTransferFile) msg;
        // Forwards size, path, time and sender name for the conference named by mConfID.
        mIQProc.HandleTransferFile(mtf.mConfID, mtf.mFileSize, mtf.mFilePath, mtf.mTime, mtf.mMyName);
    }

    //处理文件上传完成
    private void DoUploadComplete(ConfMessage msg) {
        MsgUploadFileComplete msgUp = (MsgUploadFileComplete) msg;
        // mSendFileToAll is passed through to the IQProcessor together with the target user.
        mIQProc.HandleUploadComplete(msgUp.mConfid, msgUp.mToUser, msgUp.mFilePath, msgUp.mFileJID, msgUp.mFileSize, msgUp.mSendFileToAll);
    }

    private void DoTextMsg(ConfMessage msg) {
        MsgChatMessage msgChat = (MsgChatMessage) msg;
        // Chat text bypasses the IQProcessor instance: the packet is built here and sent through
        // the static SendPacket.
        Message message = new Message();
        message.setTo(msgChat.mTo);
        // Maps each of the five chat types to the Smack Message type of the same name. A value
        // outside the cases leaves the type unchanged.
        switch (msgChat.mChatType) {
            case NORMAL:
                message.setType(Message.Type.normal);
                break;
            case CHAT:
                message.setType(Message.Type.chat);
                break;
            case GROUPCHAT:
                message.setType(Message.Type.groupchat);
                break;
            case HEADLINE:
                message.setType(Message.Type.headline);
                break;
            case ERROR:
                message.setType(Message.Type.error);
                break;
        }
        message.setBody(msgChat.mText);
        IQProcessor.SendPacket(message);
    }

    private void DoRaisingHand(ConfMessage msg) {
        MsgRaisingHand msgRaisingHand = (MsgRaisingHand) msg;
        // Sends the raise-hand request for conference mConfid to the user named by mTo.
        mIQProc.HandleRaisingHand(msgRaisingHand.mConfid, msgRaisingHand.mTo);
    }

    private void DoCallingName(ConfMessage msg) {
        MsgCallingName msgCallingName = (MsgCallingName) msg;
        // Same shape as DoRaisingHand, but for a name call.
        mIQProc.HandleCallingName(msgCallingName.mConfid, msgCallingName.mTo);
    }

    private void DoApplyChair(ConfMessage msg) {
        MsgApplyChair msgApplyChair = (MsgApplyChair) msg;
        // Sends the chair application with the chair password taken from the message.
        mIQProc.HandleApplyChair(msgApplyChair.mMyLocate, msgApplyChair.mChairPasswd);
    }

    private void DoConfSync(ConfMessage msg) {
        MsgConfSync mcs = (MsgConfSync) msg;
        // Only the sync flag is forwarded.
        mIQProc.HandleConfSync(mcs.mFlag);
    }

    private void DoConfSyncList(ConfMessage msg) {
        MsgConfSyncList mcsl = (MsgConfSyncList) msg;
        // Each id array is passed together with its count, for both the normal and the polling
        // lists, followed by the polling state.
        mIQProc.HandleConfSyncList(mcsl.mNormalMMIDs, mcsl.mNormalNum, mcsl.mPollMMIDs, mcsl.mPollNum, mcsl.mPollState);
    }

    private void DoConfSendVideo(ConfMessage msg) {
        MsgSendVideo msv = (MsgSendVideo) msg;
        // mCancel is forwarded with the JID and device media id, so a single request type covers
        // both sending video and cancelling it.
        mIQProc.HandleConfSendVideo(msv.mJid, msv.mDeviceMMID, msv.mCancel);
    }
}
