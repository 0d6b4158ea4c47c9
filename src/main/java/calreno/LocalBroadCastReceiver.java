/*
 * Receives the app's local broadcasts, reads the message kind from the "MsgType" extra and the
 * payload from the "MSG" extra, and sends each one to a handler that updates the shared
 * V2Application state. Handlers turn server notices into changes to users, devices, voice and
 * video lists, shared documents and chair or lock flags, and into toasts and outgoing messages
 * queued with EnqueueMsg. Some handlers send follow-up "v2message" broadcasts through the stored
 * context, using the same extra keys that onReceive reads. Once the application's entry-cancelled
 * flag is set, every message is dropped. File uploads run on one FileUploadThread that this
 * receiver starts when needed and asks to exit on exit-complete.
 */
package calreno;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.v2.meet.phone.R;
import com.v2.webservice.MyUtils;

import lantanor.ConfRoomActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

import util.Utils;

import calreno.message.Messages;
import calreno.message.MsgCallingName;
import calreno.message.MsgChatForbid;
import calreno.message.MsgCloseVideo;
import calreno.message.MsgConfCapability;
import calreno.message.MsgConfChair;
import calreno.message.MsgConfEnterComplete;
import calreno.message.MsgConfEnterFailed;
import calreno.message.MsgConfEnterSuccess;
import calreno.message.MsgConfExitComplete;
import calreno.message.MsgConfLeave;
import calreno.message.MsgConfLeave.LeaveCode;
import calreno.message.MsgConfSendVideo;
import calreno.message.MsgConfSync;
import calreno.message.MsgConfSyncList;
import calreno.message.MsgConfUserAdd;
import calreno.message.MsgConfUserMMID;
import calreno.message.MsgConfUserRemove;
import calreno.message.MsgDeviceRemove;
import calreno.message.MsgFileTransForbid;
import calreno.message.MsgMMsrc;
import calreno.message.MsgOpenVideo;
import calreno.message.MsgRaisingHand;
import calreno.message.MsgSharedDocChangePage;
import calreno.message.MsgSharedDocCreate;
import calreno.message.MsgSharedDocDownload;
import calreno.message.MsgSharedDocDownloadComplete;
import calreno.message.MsgSharedDocLabel;
import calreno.message.MsgSharedDocUpdatePageNum;
import calreno.message.MsgTestOver;
import calreno.message.MsgUploadFile;
import calreno.message.MsgUploadFileComplete;
import calreno.message.MsgVideoAccept;
import calreno.message.MsgVideoRefuse;
import calreno.message.MsgVideoRevolve;
import calreno.message.MsgVoiceAccept;
import calreno.message.MsgVoiceApply;
import calreno.message.MsgVoiceMute;
import calreno.message.MsgWannaEnter;
import calreno.message.MsgWannaTransport;
import calreno.shareddoc.SharedDoc;
import calreno.shareddoc.SharedDocManager;

public class LocalBroadCastReceiver extends BroadcastReceiver{
	private static final String mLogTag = "LocalBroadCastReceiver";
	
	/**
	 * Context used for toasts, for follow-up broadcasts and for launching the room screen; the
	 * context passed to onReceive is not used.
	 */
	private Context mContext;
	private V2Application mApp;

	/**
	 * Upload worker that DoUploadFile creates when needed. Null means no thread has been started
	 * yet or the last one was released on exit-complete.
	 */
	private FileUploadThread mFileThread;
	
	/**
	 * Stores the given context and caches the application singleton that every handler reads and
	 * updates.
	 */
	public LocalBroadCastReceiver( Context ctx ) {
		mContext = ctx;
		mApp = V2Application.GetApplication();
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		Messages msgType = ( Messages ) intent.getSerializableExtra("MsgType");
		if( mApp.mHasEnterConfCanceled )
			return; // what the server still sends for an entry the user cancelled
		// Message types without a case below are ignored.
		switch( msgType )
		{
			case Msg_ConfLock:
			{
				mApp.SetConfLock(true);
				break;
			}
			case Msg_ConfEnterSuccess:
			{
				MsgConfEnterSuccess success = (MsgConfEnterSuccess) intent.getSerializableExtra("MSG");
				DoEnterConfSuccess( success );
				break;
			}
			case Msg_ConfExitComplete:
			{
				// Asks the upload thread to finish and drops the reference, so the next upload
				// starts a new thread.
				if (mFileThread!=null) {
					mFileThread.WantExit();
					mFileThread = null;
				}
				break;
			}
			case Msg_ConfEnterFailed:
			{
				MsgConfEnterFailed failed = (MsgConfEnterFailed) intent.getSerializableExtra("MSG");
				DoEnterConfFailed( failed );
				break;
			}
			case Msg_ConfUserAdd:
			{
				MsgConfUserAdd msgAdd = (MsgConfUserAdd) intent.getSerializableExtra("MSG");
				DoAddUser( msgAdd );
				break;
			}
			case Msg_ConfUserMMID: 
			{
				MsgConfUserMMID msgMMID = (MsgConfUserMMID)intent.getSerializableExtra("MSG");
				DoConfUserMMID(msgMMID);
				break;
			}			
			case Msg_ConfUserRemove:
			{
				MsgConfUserRemove msgRemove = (MsgConfUserRemove) intent.getSerializableExtra("MSG");
				DoRemoveUser( msgRemove );
				break;
			}
			case Msg_VideoAccept: {
				MsgVideoAccept msgVideoAccept = (MsgVideoAccept) intent.getSerializableExtra("MSG");
				DoVideoAccept(msgVideoAccept);
				break;
			}
			case Msg_ConfCapability:{
				MsgConfCapability msgCap = (MsgConfCapability) intent.getSerializableExtra("MSG");
				DoCapability( msgCap );
				break;
			}
			case Msg_VideoRefuse:{
				MsgVideoRefuse msgVideoRefuse = (MsgVideoRefuse)intent.getSerializableExtra("MSG");
				DoVideoRefuse(msgVideoRefuse);
				break;
			}
			case Msg_ConfSync:{
				MsgConfSync sync = (MsgConfSync)intent.getSerializableExtra("MSG");
				DoConfSync(sync);
				break;
			}
			case Msg_VoiceAccept:{
				MsgVoiceAccept msgVoiceAccept = (MsgVoiceAccept)intent.getSerializableExtra("MSG");
				DoVoiceAccept(msgVoiceAccept);
				break;
			}
			case Msg_VoiceMute:{
				MsgVoiceMute msgMute = (MsgVoiceMute)intent.getSerializableExtra("MSG");
				DoVoiceMute(msgMute);
				break;
			}
			
			case Msg_VoiceApply: {
				// Only the chair records voice applications. The applicant is looked up by JID but
				// stored by MMID, and an unknown JID is dropped.
				if( mApp.IsChair() ){
					MsgVoiceApply mva = ( MsgVoiceApply )intent.getSerializableExtra("MSG");
					ConfUser user = mApp.GetUserByJID( mva.mUserJid );
					if( user != null ){
						mApp.AddVoiceApplyID( user.GetMMID() );
					}
				}
				break;
			}
			case Msg_SharedDocCreate: {
				MsgSharedDocCreate msgCreate = ( MsgSharedDocCreate )intent.getSerializableExtra("MSG");
				DoShareDocCreate( msgCreate );
				break;
			}
			case Msg_SharedDocChangePage: {
				MsgSharedDocChangePage msgDocChange = ( MsgSharedDocChangePage )intent.getSerializableExtra("MSG");
				DoShareDocChangePage( msgDocChange );
				break;
			}
			case Msg_SharedDocDownload: {
				// Document messages do nothing until a shared-document manager exists;
				// DoShareDocCreate creates one if it is missing.
				if( mApp.mSharedManager != null ){
					MsgSharedDocDownload msgDown = (MsgSharedDocDownload)intent.getSerializableExtra("MSG");
					mApp.mSharedManager.DownloadPage( msgDown.mFileJid, msgDown.mPageNum );
				}
				break;
			}
			case Msg_SharedDocDownloadComplete:{
				MsgSharedDocDownloadComplete msgDocDownloadComp = ( MsgSharedDocDownloadComplete )intent.getSerializableExtra("MSG");
				if(  mApp.mSharedManager != null) {
					SharedDoc doc = mApp.mSharedManager.FindDocByJid( msgDocDownloadComp.mFileJid );
					if( doc != null ) {
						doc.SharedDocDownloadComplete(msgDocDownloadComp.mDownloadUrl, msgDocDownloadComp.mStatus );
					}
				}
				break;
			}
			case Msg_SharedDocUpdate:{
				if( mApp.mSharedManager != null ){
					MsgSharedDocUpdatePageNum msgUpdate = (MsgSharedDocUpdatePageNum)intent.getSerializableExtra("MSG");
					mApp.mSharedManager.UpdateSharedDoc( msgUpdate.mFileJid, msgUpdate.mNum );
				}
				break;
			}
			case Msg_SharedDocLabel:{//画笔
				MsgSharedDocLabel msgLabel = (MsgSharedDocLabel)intent.getSerializableExtra("MSG");
				DoDocLabel(msgLabel);
				break;
			}
			case Msg_ConfChair:{
				MsgConfChair chair = (MsgConfChair)intent.getSerializableExtra("MSG");
				DoConfChair(chair);
				break;
			}
			case Msg_TransferOK:{
				// TestOver works as a once-only latch here. The first transfer-OK sets it and
				// queues the enter-complete message with the local locate, JID and MMID; later
				// ones do nothing.
				if(!mApp.TestOver()){
					mApp.SetTestOver(true);
					MsgConfEnterComplete msgEnterComplete = new MsgConfEnterComplete();
					msgEnterComplete.mMyLocate = mApp.GetMyLocate();
					msgEnterComplete.mMyJid = mApp.GetMyJID();
					msgEnterComplete.mMyMMID = mApp.GetMyMMID();
					mApp.EnqueueMsg(msgEnterComplete);
				}
				break;
			}
			case Msg_ConfSendVideo:
			{
				MsgConfSendVideo msgConfSendVideo = (MsgConfSendVideo)intent.getSerializableExtra("MSG");
				// Only an h323 request aimed at the local JID changes state, and mCancel chooses
				// between disabling and enabling.
				if( msgConfSendVideo.mUserJid.equals( mApp.GetMyJID() ) 
						&& msgConfSendVideo.mType.equals("h323")) {					
					if( msgConfSendVideo.mCancel ) {
						mApp.DisableSendVideoH323();
					}
					else {
						mApp.EnableSendVideoH323();
					}					
				}
				break;
			}	
			case Msg_ChatEnable:
			{
				MsgChatForbid chatForbid = (MsgChatForbid)intent.getSerializableExtra("MSG");
				mApp.setChatForbid(chatForbid.ChatForbid);
				break;
			}
			case Msg_FileTransEnable:
			{
				MsgFileTransForbid fileForbid = (MsgFileTransForbid)intent.getSerializableExtra("MSG");
				mApp.setTransferFileForbid(fileForbid.transferFileForbid);
				break;
			}
			case Msg_UploadFile:
			{
				MsgUploadFile msgUploadFile = (MsgUploadFile)intent.getSerializableExtra("MSG");
				DoUploadFile( msgUploadFile );
				
				break;
			}
			case Msg_UploadFileComplete:
			{
				MsgUploadFileComplete mug=(MsgUploadFileComplete)intent.getSerializableExtra("MSG");
				DoUploadFileComplete(mug);
				break;
			}
			case Msg_VideoRevolve:
			{	
				MsgVideoRevolve msgRevolve = (MsgVideoRevolve)intent.getSerializableExtra("MSG");
				// A nonzero state closes the most recently applied remote video. If that device's
				// user is no longer known, nothing is sent and the stored MMID is kept.
				if( msgRevolve.mState != 0 )
				{				
						String strRemoteDevID = mApp.GetLatestApplyVideoMMID();
						if( strRemoteDevID != null ) {
							ConfUser user = mApp.GetUserByDevID( strRemoteDevID );
							if( user != null ) {
								mApp.SetLatestApplyVideoMMID( null );
								MsgCloseVideo msgCloseVideo = new MsgCloseVideo();
								msgCloseVideo.mMyMMID = mApp.GetMyMMID();
								msgCloseVideo.mSrcDeviceID = strRemoteDevID;
								msgCloseVideo.mSrcLocate = user.GetLocate();
								mApp.EnqueueMsg( msgCloseVideo );
							}
						}					
				}
				break;
			}
			case Msg_WannaTransport:
			{
				MsgWannaTransport msgWannaTransport = (MsgWannaTransport)intent.getSerializableExtra("MSG");
				// The media address and the local MMID are stored before the visitor check, so the
				// test-over message below already carries the new MMID.
				mApp.mMediaServerIp = msgWannaTransport.mMidiaIP;
				mApp.mMediaPort = msgWannaTransport.mMediaPort;
				mApp.SetMyselfMMID(msgWannaTransport.mmid);
				Log.i("szm1--", "---testover----"+mApp.TestOver()+"--isvisitor--"+V2Application.isVisitor);
				// Visitors send test-over as soon as transport details arrive. Other users send it
				// from DoCapability when a capability notice for their own JID comes in.
				if(V2Application.isVisitor && !mApp.TestOver()){//游客
					MsgTestOver msg = new MsgTestOver();
					msg.mMyLocate = mApp.GetMyLocate();
					msg.mMyMMID = mApp.GetMyMMID();
					msg.mAudioTransType = V2Application.mAudioTransType;
					mApp.EnqueueMsg(msg);
				}
				break;
			}
			case Msg_WannaEnter:
			{
				MsgWannaEnter msgWannaEnter = (MsgWannaEnter) intent.getSerializableExtra("MSG");
				
				// Only the notice for the local JID is answered: the device entry is updated and
				// the same message object is queued back with the local locate filled in.
				if( msgWannaEnter.mJid.equals(mApp.mJID) ){
					mApp.UpdataMyDevice(msgWannaEnter.mMMID, msgWannaEnter.mName);
					msgWannaEnter.mMyLocate = mApp.GetMyLocate();
					mApp.EnqueueMsg(msgWannaEnter);					
				}				
				break;
			}
			case Msg_MMsrc:
			{
				MsgMMsrc msgMMsrc = (MsgMMsrc)intent.getSerializableExtra("MSG");
				for ( int i=0;i<msgMMsrc.mSrc.size();i++ ) {
					mApp.UpdateDevice( msgMMsrc.mSrc.elementAt(i) );
				}
				break;
				
			}
			case Msg_DeviceRemove:{
				
				MsgDeviceRemove msgDev = (MsgDeviceRemove)intent.getSerializableExtra("MSG");
				// Each entry's key and value are passed as the two arguments of RemoveDevice.
				Iterator<Entry<String, String>> iter = msgDev.mDevices.entrySet().iterator();  
				 while (iter.hasNext()) {  
				        Map.Entry<String, String> entry = iter.next();  
				        mApp.RemoveDevice(entry.getKey(),entry.getValue());
				 } 
				break;
			}
			case Msg_ConfSyncList:{
				MsgConfSyncList syncList = (MsgConfSyncList)intent.getSerializableExtra("MSG");
				DoSyncList(syncList);
				break;
			}
			case Msg_RaisingHand:{//举手
				MsgRaisingHand msgRaisingHand = (MsgRaisingHand)intent.getSerializableExtra("MSG");
				// Types other than "start" and "end" leave the raising-hand flag unchanged.
				if(msgRaisingHand.mType.equals("start")){
					mApp.SetRaisingHand(true);
				}else if(msgRaisingHand.mType.equals("end")){
					mApp.SetRaisingHand(false);
				}
				break;
			}
			case Msg_CallingName:{//点名
				MsgCallingName msgCallingName = (MsgCallingName)intent.getSerializableExtra("MSG");
				// "pubresult" only sets the result flag and leaves the calling flag as it was;
				// unknown types change nothing.
				if(msgCallingName.mType.equals("start")){
					mApp.setCallingName(true);
				}else if(msgCallingName.mType.equals("end")){
					mApp.setCallingName(false);
				}else if(msgCallingName.mType.equals("pubresult")){
					mApp.setCallingNameResult(true);
				}
				break;
			}
		}
	}
	
	/**
	 * Handles a user-remove notice in two modes. With op type "remove", another user is deleted
	 * and cleared from the chair, video-sync and voice-apply records. For the local user, the same
	 * op type yields either a leave notice for logging on again or an exit-complete broadcast for
	 * a normal exit. Any other op type matters only for the local MMID: it maps "0", "3" and "5"
	 * to the end, deleted and paused leave codes when their extra conditions hold. Whatever leave
	 * code is chosen is broadcast as a MsgConfLeave.
	 */
	private void DoRemoveUser( MsgConfUserRemove msgRemove ){
		String strMMID = null;
		ConfUser user = mApp.GetUserByJID( msgRemove.mJid );
		// An unknown JID is only logged, so a second remove notice for the same user has no
		// further effect.
		if( user == null ) {
			Log.e(mLogTag,"user is null...");
		}
		else {
			LeaveCode leaveCode = null;
			if( msgRemove.mOpType.equals("remove") ){
				Log.e("recv user","remove");
				if( !mApp.IsMyselfJID(user.GetJid() ) ){
					// The chair JID is cleared first, so a departed user is no longer marked as
					// chair.
					if( user.IsChairMan() ){
						ConfUser.SetChairManJid(null);
					}
					mApp.DeleteUserByJID( user.GetJid() );
					// The user-level MMID keys the voice-apply list, while the video-sync list is
					// cleaned per device below.
					strMMID = user.GetMMID();
					if( V2Application.mVideoSync ){
						Vector<DeviceInfo> devices = user.Devices();
						for( int j=0;j<devices.size();j++ ){
							if( V2Application.mVideoSyncList.contains( devices.elementAt(j).mMMID)){
								V2Application.mVideoSyncList.remove( devices.elementAt(j).mMMID );
							}
						}
					}
					if( mApp.ContainsVoiceApplyID( strMMID ) ){
						mApp.RemoveVoiceApplyID( strMMID );
					}
					// If the departing user's name matches the current chat partner, the flag
					// recording that the chat partner left is raised.
					if(user.GetName().equals(V2Application.mChatCurrent)){
						V2Application.mChatCurrentLeave = true;
					}
				}
				else {
					Log.e(mLogTag,"remove myself...");
					// A remove of the local user counts as logging on again only when the user
					// type is also "remove" and the local user did not ask to exit. Otherwise it
					// is taken as the normal end of the user's own exit.
					if( msgRemove.mUserType != null && msgRemove.mUserType.equals("remove")
							&& !V2Application.GetApplication().mWantExit )
						leaveCode = LeaveCode.LeaveCode_UserLogonAgain;
					else
					{
						Log.i(mLogTag,"user exit normally...");
						MsgConfExitComplete msgExitCmp = new MsgConfExitComplete();
						// The exit-complete message goes out as a "v2message" broadcast with the
						// same MsgType and MSG extras that onReceive reads.
						Intent intent = new Intent( "v2message" );
						intent.putExtra("MsgType", msgExitCmp.mMsgType);
						intent.putExtra("MSG",msgExitCmp );
						mContext.sendBroadcast(intent);
					}
				}
				
			}
			else {
				// Non-remove op types are checked only for the local user; notices about other
				// users are ignored. Example: op "3" for the local MMID gives ConfDeleted only
				// while the conference lock flag is set, and without the lock no leave code
				// results.
				if( mApp.IsMyselfMMID(user.GetMMID()) ){
					if( msgRemove.mOpType.equals("0") ){
						if( mApp.IsConfAlarm() && mApp.IsConfLock() )
						leaveCode = LeaveCode.LeaveCode_ConfEnd;
					}
					else if( msgRemove.mOpType.equals("3") ){
						if( mApp.IsConfLock() )
						leaveCode = LeaveCode.LeaveCode_ConfDeleted;
					}
					else if( msgRemove.mOpType.equals("5") ){ 
						if( msgRemove.mUserType!= null && msgRemove.mUserType.equals("remove") )
						leaveCode = LeaveCode.LeaveCode_ConfPaused;
					}
				}
			}
			// leaveCode stays null in all other branches, so only these cases broadcast a leave
			// notice.
			if( leaveCode != null ){
				Log.e(mLogTag,leaveCode.toString());
				MsgConfLeave msgConfLeave = new MsgConfLeave();
				msgConfLeave.mLeaveCode = leaveCode;
				Intent intent = new Intent( "v2message" );
				intent.putExtra("MsgType", msgConfLeave.mMsgType);
				intent.putExtra("MSG",msgConfLeave );
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Adds each user in the notice. The entry whose JID equals the local JID is first marked
	 * video-enabled and stored as the local user, then added like the rest.
	 */
	private void DoAddUser( MsgConfUserAdd msgAdd ) {
		for( int i = 0; i < msgAdd.mUsers.size(); i ++ ) {
			ConfUser user = msgAdd.mUsers.elementAt(i);
			Log.i("szm1--", "--ll--jid---"+user.GetJid());
			if( user.GetJid().equals(mApp.mJID) ){
				user.SetVideoCap("enable");
				mApp.SetMyself(user);								
			}
			mApp.AddUser(user);
		}

	}
	
	private void DoDocLabel(MsgSharedDocLabel msgLabel){
		Log.i("szm--", "----MsgSharedDocLabel-----"+msgLabel.toString());
		if(mApp.mSharedManager != null && msgLabel != null){
			// "create", "browse" and "change" all add the label path to the page and "delete"
			// removes the named labels. Other types, a null message or a missing manager do
			// nothing.
			if(msgLabel.mType.equals("create") || msgLabel.mType.equals("browse") || msgLabel.mType.equals("change")){
				mApp.mSharedManager.AddLabel(msgLabel.mFileJid, msgLabel.mPageNum, msgLabel.mPath);
			}else if(msgLabel.mType.equals("delete")){
				mApp.mSharedManager.DelLabel(msgLabel.mFileJid, msgLabel.mPageNum, msgLabel.mNames);
			}
		}
	}
	
	private void DoCapability(MsgConfCapability msgCap){
		// For the local JID, a test-over message is queued while TestOver is unset; the flag is
		// read but not set here. For other JIDs only the reported video capability is stored on
		// the known user.
		if( mApp.IsMyselfJID( msgCap.mJid ) ){
			if(!mApp.TestOver()){
				MsgTestOver msg = new MsgTestOver();
				msg.mMyLocate = mApp.GetMyLocate();
				msg.mMyMMID = mApp.GetMyMMID();
				msg.mAudioTransType = V2Application.mAudioTransType;
				mApp.EnqueueMsg(msg);
			}
		}else {
			ConfUser user = mApp.GetUserByJID( msgCap.mJid );
			if( user != null ){
				user.SetVideoCap( msgCap.mVideoCap );
			}
		}
	}
	
	private void DoConfUserMMID(MsgConfUserMMID msgMMID){
		// Visitors skip this entirely. When the name is the local user's, the new MMID is stored
		// and a capability message with video disabled is queued for the local JID. Whether or not
		// the name matched, the user found by JID gets the MMID.
		if(!V2Application.isVisitor){
			if( mApp.IsMyselfName( msgMMID.mName ) ){
				Log.i(mLogTag, "---HandleCapability-----\u951f\u65a4\u62f7\u951f\u7686\u7877\u62f7\u951f\u65a4\u62f7MMID");
				mApp.SetMyselfMMID(msgMMID.mMMID);
				MsgConfCapability msgCap = new MsgConfCapability();
				msgCap.mJid = mApp.GetMyJID();
				msgCap.mMyLocate = mApp.GetMyLocate();
				msgCap.mEnableVideo = false;
				mApp.EnqueueMsg( msgCap );
			}
		
			ConfUser user = mApp.GetUserByJID(msgMMID.mJid);
			if( user != null ){
				user.SetMMID( msgMMID.mMMID );
			}
		}
	}
	
	private void DoVoiceMute( MsgVoiceMute msgMute ){
		// Muting moves the user to the "listen" state; an unknown MMID is ignored.
		ConfUser user = mApp.GetUserByMMid( msgMute.mUserMMID );
		if( user != null ){
			user.SetVoiceState("listen");
		}
	}
	
	private void DoVoiceAccept(MsgVoiceAccept msgAccept){
		// Acceptance moves the user to the "speaking" state; an unknown MMID is ignored.
		ConfUser user = mApp.GetUserByMMid( msgAccept.mUserMMID );
		if( user != null ) {
			user.SetVoiceState("speaking");
		}
	}
	
	private void DoVideoRefuse(MsgVideoRefuse msgRefuse){
		Log.i(mLogTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u9891\u951f\u65a4\u62f7\u951f\u6770\u6485\u62f7\u951f\u65a4\u62f7LatestApplyVideoMMIDList\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5e94\u951f\u65a4\u62f7mmid");
		String firstDevID  = null, firstJid = null;
        // Only the first map entry is read: its key is a device ID and its value a JID, and the
        // map's iteration order decides which entry that is.
        Iterator<Entry<String, String>> iterator = msgRefuse.mUserMMIDs.entrySet().iterator();
        if(iterator.hasNext()){  
        Entry<String, String> entry = iterator.next();  
        firstDevID = entry.getKey();  
        firstJid = entry.getValue();
        } 
		if( firstDevID != null && firstJid != null){
			 // The refused device is removed from the list returned by
			 // GetLatestApplyVideoMMIDList; an empty map leaves it unchanged.
			 List<String> tempLatestApplyVideoMMIDList = mApp.GetLatestApplyVideoMMIDList();
			 if(tempLatestApplyVideoMMIDList.contains(firstDevID)){
				 tempLatestApplyVideoMMIDList.remove(firstDevID);
			 }
		}	
	}
	
	private void DoVideoAccept(MsgVideoAccept msgAccept)
	{
		String firstDevID = null, firstJid = null;
        Iterator<Entry<String, String>> iterator = msgAccept.mUserMMIDs.entrySet().iterator();
        if(iterator.hasNext()){  
        Entry<String, String> entry = iterator.next();  
        firstDevID = entry.getKey();  
        firstJid = entry.getValue();
        } 
		if( firstDevID != null && firstJid != null )
		{
			// The screen-share device is never added here. Any other device is appended unless it
			// is already listed or the list has reached MAX_CHANNEL_VIDEO_NUM. Example: if the
			// maximum were 4 and four IDs were listed, a fifth device would only be logged.
			if( V2Application.mScreenShareMMID == null || !firstDevID.equals(V2Application.mScreenShareMMID))
			{
				List<String> tempRemoteVideoMMIDList = mApp.GetRemoteVideoMMIDList();
				if(!tempRemoteVideoMMIDList.contains(firstDevID)) {
					if(tempRemoteVideoMMIDList.size() >= V2Application.MAX_CHANNEL_VIDEO_NUM) {
						Log.e("RemoteVideoMMIDs", "RemoteVideoMMIDs>MAX_CHANNEL_VIDEO_NUM");
					
					} else {
					
						tempRemoteVideoMMIDList.add(firstDevID);
					}
				}
			}
			
		}	
	}
	
	private void DoEnterConfSuccess( MsgConfEnterSuccess success ){
		if( !mApp.mHasEnterConfCanceled ){//用来判断是否已经入会后点了取消按钮
			
			String begintime = success.mConfBeginTime;
			String curtime = success.mServerCurTime;
			Date btime = null, ctime = null;
			long beginTime,curTime,conftime;
			// Both server times use the pattern yyyyMMddHHmmss. A parse failure returns before
			// anything below, so the success message is not queued and the room is not opened.
			DateFormat df = new SimpleDateFormat( "yyyyMMddHHmmss", Locale.getDefault());
			try {
				btime = df.parse(begintime);
				ctime = df.parse(curtime);
	            } catch (ParseException e) {
				e.printStackTrace();
				return;
	            }
			beginTime = btime.getTime();
			curTime = ctime.getTime();
			// Elapsed milliseconds: a begin time of 10:00:00 and a current time of 10:30:00 on the
			// same day give 1,800,000.
			conftime = curTime - beginTime;
			Log.i(mLogTag,"conftime = " + conftime);
			MyUtils.GetUtils().setmConfTime(conftime);
			
			mApp.EnqueueMsg( success );
			V2Application.MAX_VIDEO_NUM = success.mMaxVideoNum;
			mApp.mJID = success.mMyJid;//返回的是自己的jid
			mApp.SetVideoSync( success.mVideoSync );
			mApp.SetH323VideoCodec( success.mH323VideoCodec );
			mApp.SetH323VideoSize( success.mH323VideoSize );
			// Bandwidth is scaled by 1000 before it is stored, so 768 becomes 768000.
			mApp.SetH323Bandwidth( success.mH323Bandwidth * 1000 );
			mApp.mHasEnteredConf = true;
			// The entry listener is told of success once and then cleared, so it cannot fire a
			// second time.
			if(mApp.mListener != null ){
				mApp.mListener.OnEnterState(true);
				mApp.mListener = null;
			}
			Intent roomIntent = new Intent( mContext, ConfRoomActivity.class );
			// FLAG_ACTIVITY_NEW_TASK is required because the stored context is not necessarily an
			// activity.
			roomIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			mContext.startActivity( roomIntent);
		}
	}
	
	private void DoEnterConfFailed(MsgConfEnterFailed msgFailed){
		
		// Every error code except -101 is shown as a toast with text from MyUtils.DoEnterError. In
		// every case the listener is told of the failure and cleared, and the conference is
		// released.
		if( msgFailed.mErrorCode != -101 ){
			Toast.makeText(mContext, MyUtils.DoEnterError( mContext, msgFailed.mErrorCode ), Toast.LENGTH_SHORT ).show();
		}
		if(mApp.mListener != null ){
			mApp.mListener.OnEnterState(false);
			mApp.mListener = null;
		}
		mApp.ReleaseConf();
	}
	
	private void DoShareDocCreate( MsgSharedDocCreate msgCreate ){
		// The manager is created on the first shared document. The toast is skipped only when the
		// document has no notation and Utils reports a fast double click.
		if(mApp.mSharedManager == null)
			mApp.mSharedManager = new SharedDocManager();
		mApp.mSharedManager.AddSharedDoc( msgCreate.mDocName, msgCreate.mPageSum, msgCreate.mFileJid, msgCreate.mDownLoadUrl,msgCreate.mNotation);		
		if(msgCreate.mNotation == null && Utils.isConfUserListFastDoubleClick())//只显得防止重复提示
		{}
		else
		{
			Toast.makeText(mContext, R.string.server_shareddoc, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void DoConfChair(MsgConfChair chair) {
		// The chair flag is true only when the new chair JID is the local one, while the static
		// chair JID is recorded for all users.
		mApp.SetChair( mApp.IsMyselfJID( chair.mUserJid ) );
		ConfUser.SetChairManJid( chair.mUserJid );
	}
	
	private void DoConfSync(MsgConfSync sync) {
		// Stores the sync state and shows a toast saying whether the chair started or stopped it.
		mApp.SetVideoSync( sync.mSync );
		if( sync.mSync ){
			Toast.makeText(mContext, R.string.video_sync_by_chairman, Toast.LENGTH_SHORT).show();
		}else {
			Toast.makeText(mContext, R.string.video_sync_stop_by_chairman, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reconciles the opened remote videos with the chair's sync lists, keeping at most four open.
	 * Example: opened [A,B,C], poll [B,D,E], normal [C,F]. B and C are kept, so reserveNum is 2
	 * and A is closed. With n = 2, D and E open and F waits.
	 */
	private void DoSyncList(MsgConfSyncList msgList) {
        String strMyDevID = mApp.GetMyDeviceMMID();
        // Copies are made so the removals below leave the message's own lists untouched.
        List<String> pollMMIDs = new LinkedList<String>(msgList.mPollMMIDs),normalMMIDs = new LinkedList<String>(msgList.mNormalMMIDs);
        List<String> willCloseMMIDs = new LinkedList<String>(),willOpenMMIDs = new LinkedList<String>();
        if( pollMMIDs.contains( strMyDevID ) ) //去掉自己
        {
        	pollMMIDs.remove(strMyDevID);
        }
        if( normalMMIDs.contains( strMyDevID ) ) //去掉自己
        {
			normalMMIDs.remove(strMyDevID);
        }
        int reserveNum = 0;//需要保持打开的数量，为了解决是否新开的数量小于等于4
        // The applied list is not changed inside this loop; closing and opening happen only after
        // it.
        for( int i = 0; i < mApp.GetLatestApplyVideoMMIDList().size(); i ++ ){ // 遍历已经打开的mmid
				String tempMMID = mApp.GetLatestApplyVideoMMIDList().get( i );
				//需要保持的
				if(pollMMIDs.contains( tempMMID )){// 需要保持，并且把pollMMIDs中重复的数据去掉
					reserveNum++;
					pollMMIDs.remove( tempMMID );
					if(normalMMIDs.contains( tempMMID )){// 需要保持，并且把normalMMIDs中重复的数据去掉
						normalMMIDs.remove( tempMMID );
					}
			    }else if(normalMMIDs.contains( tempMMID )){
			    	reserveNum++;
			    	normalMMIDs.remove( tempMMID );//需要保持，并且把normalMMIDs中重复的数据去掉
			    }else{
			    	willCloseMMIDs.add(tempMMID );//已经打开的都多余的，加入需要关闭的列表
			    }			
		}
        
        // If more than four are kept, n is zero or negative and nothing opens. Poll IDs fill the
        // free slots before normal IDs.
        int n = 4-reserveNum;
        for( int i = 0; i < pollMMIDs.size() && willOpenMMIDs.size() < n; i++)
        {
        	willOpenMMIDs.add(pollMMIDs.get(i));
        }
        for( int i = 0; i < normalMMIDs.size() && willOpenMMIDs.size() < n; i++)
        {
        	willOpenMMIDs.add(normalMMIDs.get(i));
        }
        //关闭
        for(String strRemoteVideoID : willCloseMMIDs){
        	 // Closing moves an ID from the applied list to the applied-close list and queues a
        	 // close message with the local locate. IDs already gone from the applied list are
        	 // skipped.
        	 if( strRemoteVideoID != null ) {
				if(	mApp.GetLatestApplyVideoMMIDList().contains( strRemoteVideoID ) )
				{
					mApp.GetLatestApplyVideoMMIDList().remove(strRemoteVideoID);
					mApp.GetLatestApplyCloseVideoMMIDList().add(strRemoteVideoID);
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcLocate = mApp.GetMyLocate();
					msgClose.mSrcDeviceID = strRemoteVideoID;
					msgClose.mMyMMID = mApp.GetMyMMID();
					mApp.EnqueueMsg( msgClose );
				}
        	 }
        }
        //打开
        for(String strRemoteVideoID : willOpenMMIDs){
			// Each ID is added to the applied list before its open message is queued, and IDs
			// already applied are skipped.
			if( !mApp.GetLatestApplyVideoMMIDList().contains( strRemoteVideoID ) ){
					mApp.GetLatestApplyVideoMMIDList().add( strRemoteVideoID );
					MsgOpenVideo msgVideo = new MsgOpenVideo();
					msgVideo.mSrcDeviceID = strRemoteVideoID;
					msgVideo.mMyLocate = mApp.GetMyLocate();
					msgVideo.mMyMMID = mApp.GetMyMMID();
					mApp.EnqueueMsg( msgVideo );				
			}
       	}
		
	}
	
	/**
	 * Shows a notice, registers the transfer and hands it to the upload thread. A new thread is
	 * started when none exists or the old one has finished, followed by a 100 ms sleep on the
	 * broadcast thread before WannaStartWork. A null info means nothing is uploaded.
	 */
	private void DoUploadFile(MsgUploadFile msgUp){
		Toast.makeText(mContext, R.string.trans_file_advice, Toast.LENGTH_SHORT).show();
		FileTransInfo info = mApp.UpdateTransFileInfo(msgUp);
		if( info != null ){
			if(mFileThread == null || !mFileThread.isAlive() ){
				mFileThread = new FileUploadThread();
				mFileThread.start();
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			mFileThread.WannaStartWork( info );
		}
	}
	private void DoUploadFileComplete(MsgUploadFileComplete mug){
		// Only transfers found by file JID are handled. On success the message is filled from the
		// stored transfer info with the conference ID, recipient, path, size and send-to-all flag,
		// then queued. Otherwise an interrupt or socket-error toast is shown and nothing is
		// queued.
		FileTransInfo info = mApp.SearchTransFileInfo(mug.mFileJID);
		if( info != null ){
			if(mug.mSuccess){
				mug.mConfid = mApp.mConfId;
				mug.mToUser = info.mToUserName;
				mug.mFilePath = info.mFilePath;
				mug.mFileSize = info.mFileSize;
				mug.mSendFileToAll = info.mSendFileToAll;
				Toast.makeText(mContext, mContext.getString(R.string.trans_file_succeed), Toast.LENGTH_SHORT).show();
				mApp.EnqueueMsg(mug);
			}else if ( mug.mInterrupt ) {
				Toast.makeText(mContext, mContext.getString(R.string.trans_file_interrupt), Toast.LENGTH_SHORT).show();
			}else {
				Toast.makeText(mContext, mContext.getString(R.string.trans_file_socketerror), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void DoShareDocChangePage( MsgSharedDocChangePage msgDocChange ){
		// Moves the document to the page, downloads that page when requested, and forwards the
		// same message with the conference ID attached. Without a manager the message is dropped.
		if( mApp.mSharedManager != null ){
			mApp.mSharedManager.ChangePage( msgDocChange.mFileJid, msgDocChange.mPageNum );
			if( msgDocChange.mNeedDownload ){
				mApp.mSharedManager.DownloadPage( msgDocChange.mFileJid, msgDocChange.mPageNum );
			}
			msgDocChange.mConfid = mApp.mConfId;
			mApp.EnqueueMsg( msgDocChange );
			
		}
	}

}
