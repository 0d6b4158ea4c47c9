/*
 * Keeps app-wide settings in static fields and the state of one conference in instance fields,
 * reached through GetApplication after onCreate. TryEnterConf calls InitConference, which starts a
 * MsgScheduler and creates the user, voice-apply, video-sync and file-transfer collections. It
 * then queues an entry message. Later messages go through EnqueueMsg, which reports false while no
 * scheduler exists. ReleaseConf clears the conference fields, stops the scheduler and closes the
 * shared-document manager. User, device and transfer lookups are linear scans that return the
 * first match; most of them read their collection without a null check, so they need a conference
 * set up.
 */
package calreno;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import v2av.ConfRoomListener;

import calreno.message.ConfMessage;
import calreno.message.MsgConfCapability;
import calreno.message.MsgConfEnter;
import calreno.message.MsgUploadFile;
import calreno.shareddoc.SharedDocManager;

public class V2Application extends Application
{
	/**
	 * Set in onCreate, so GetApplication returns null until Android has created the application
	 * object.
	 */
	private static V2Application s_v2application;
	public static String mServerIP; //--登录服务器地址
	public static String mServerPort = "8080"; //--登录服务器端口 默认是8080
	public static String mUserName = null;
	public static String mUserPass = null;
	public static String mRealName;
	public static boolean isHasShareScreen;
	public static boolean mHasLogin = false;
	public static boolean mLaunchFromURL = false;
	public static List<Map<String, Object>> mServerList = new ArrayList<Map<String, Object>>();
	public static int mSelection = 0;
	public static boolean mVideoSync = false;
	public static boolean mAutoSelectServer = false;
	public static String mChatCurrent = "";
	public static boolean mChatCurrentLeave = false;
	public static boolean mWebControl = false;
	public static boolean mLaunchFromWX = false;
	public static boolean mHasH323 = false;
	
	public static String mLastServerIP;
	public static String mLastConfID;
	public static String mLastNickname;
	public static String mLastConfPwd;
	public static String mLastSubject;
	public static String mLastConfChairPwd;
	public static boolean isVisitor = false;
	public static String mLastTopic;
	/**
	 * 重连消息地址名称
	 */
	public static String MSG_RECONNECTION ="Meet_reconnection";
	
	/**
	 * Static, yet ReleaseConf resets it to null along with the conference fields.
	 */
	public static DeviceInfo mDeviceInfo = null;
	//----第三方设备服务器返回的设备信息
	public static DeviceInfo mDeviceInfo_out_connect = null; 
	
	/**
	 * ReleaseConf clears mScreenShareMMID but leaves mDesktopShareMMID as it is.
	 */
	public static String mScreenShareMMID = null;
	public static String mDesktopShareMMID = null;
	public static String mAudioTransType = "UDP"; 
	public static boolean mLeftColumnIsFloat = false;
	/**
	 * Unlike MAX_CHANNEL_VIDEO_NUM, this limit is not final and can be changed at run time.
	 */
	public static int MAX_VIDEO_NUM = 4;
	//-- max video list size: 4
	public static final int MAX_CHANNEL_VIDEO_NUM = 4;
	
	/**
	 * Static, but its life follows the conference: InitConference creates it and ReleaseConf sets
	 * it to null.
	 */
	public static Vector<String> mVideoSyncList = null;
	
	public static List<Map<String, Object>> mCallUserList = new ArrayList<Map<String, Object>>();

	/**
	 * Built once, when the class is loaded, from the external storage root, and always ends with a
	 * slash.
	 */
	private static final String SHARE_DOC_PATH = Environment.getExternalStorageDirectory().getPath() + "/shareddoc/";
	public static String GetShareDocCachePath()
	{
		return SHARE_DOC_PATH;
	}

	public static V2Application GetApplication()
	{
		return s_v2application;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		s_v2application = this;
	}
	
	//-- message
	public static final String MSG_BC = "v2message";
	
	public String mTargetName;
	
	ConfRoomListener mListener = null;
	
	private MsgScheduler mMsgScheduler = null;
	public boolean mHasEnteredConf = false;
	public boolean mHasEnterConfCanceled = false;
	public boolean mWantExit = false;
	private boolean mConfStarting = false;
	private boolean mbIsChair = false;
	private boolean mbMuteAll = false;
	private boolean mbChatForbiden=false;
	private boolean mbTransferFileForbiden=false;
	private boolean mbTestOver = false;
	private boolean mbOpenMyVideo = false;
	private boolean mbVideoSync = false;
	private String mRemoteVideoMMID = null;
	private List<String> mRemoteVideoMMIDList = null;
	private String mLatestApplyVideoMMID = null;
	private List<String> mLocateApplyVideoMMIDList = null;
	private List<String> mLocateApplyCloseVideoMMIDList = null;
	private int mH323VideoCodec = 0;
	private int mH323VideoSize = 0;
	private int mH323Bandwidth = 0;
	private boolean mSendVideoH323Enabled = false;
	
	public boolean isVideoCodec = false;
	
	private Vector<ConfUser> mUsers = null;
	public ConfUser mMySelf = null;
	private Vector<String> mVoiceApplyMMIDS = null;
	private boolean mConfAlarm = false;
	private boolean mConfLock = false;
	
	public String mMediaServerIp = null;
	public int mMediaPort = 8085;
	public String mConfId = null;
	public String mJID = null;
	public Map<String, String> userNameMap = new HashMap<String, String>();
	public Map<String, String> magicMap = new HashMap<String, String>();
	public HashSet<String> serFileNameSet = new HashSet<String>();
	public SharedDocManager mSharedManager = null;
	
	/**
	 * Returns false with no side effects if serverIP, confID or nickname is null, or if an entry
	 * is already under way or done. Otherwise it returns true once the entry message has been
	 * handed to the queue; the outcome of the entry is not known at that point.
	 */
	public boolean TryEnterConf(
			String serverIP, 
			String confID, 
			String nickname, 
			String password, 
			String userName, 
			String userPwd, 
			 Context ctx, 
			ConfRoomListener listener)
	{
		if( serverIP == null || confID == null || nickname == null ||
				mConfStarting || mHasEnteredConf )
		{
			return false;
		}
		
		// Must run before EnqueueMsg, because EnqueueMsg returns false while mMsgScheduler is
		// null. It also sets mConfStarting, which makes a second call rejected.
		InitConference(ctx);

		// Only the conference password is replaced with an empty string; userName and userPwd go
		// into the message exactly as given.
		if( password == null )
			password = "";
		
		//-- 设置会议ID
		mConfId = confID;
		
		mListener = listener;
		MsgConfEnter msg = new MsgConfEnter(serverIP, confID, nickname, 
				password, userName, userPwd);
		EnqueueMsg(msg);
		
		return true;
	}
	
	/**
	 * Has an effect only between TryEnterConf and a successful entry; once mHasEnteredConf is set,
	 * or when no entry is under way, it does nothing.
	 */
	public void TryCancelEnterConf()
	{
		if( mConfStarting && !mHasEnteredConf )
		{
			// Reset before notifying, so the listener already sees a released conference;
			// the flag is set after ReleaseConf, which clears it, and stays until the next entry.
			// ReleaseConf clears mListener, so it is kept here to be told of the failed entry.
			ConfRoomListener listener = mListener;
			ReleaseConf();
			mHasEnterConfCanceled = true;
			
			if( listener != null )
			{
				listener.OnEnterState(false);
			}
		}
	}
	
	/**
	 * Each call replaces every per-conference collection with a new empty one and starts a new
	 * scheduler. Data held by the previous ones is therefore lost.
	 */
	private void InitConference(Context ctx)
	{
		mConfStarting = true;
		mHasEnterConfCanceled = false;
		
		mMsgScheduler = new MsgScheduler(ctx);
		mMsgScheduler.Start();
		
		mUsers = new Vector<ConfUser>();
		
		mVoiceApplyMMIDS = new Vector<String>();
		
		mVideoSyncList = new Vector<String>();
		
		mFileTransInfos = new Vector<FileTransInfo>();
	}
	
	/**
	 * Calling it twice is harmless, because the scheduler and shared manager are checked for null
	 * before use. It leaves these untouched: mFileTransInfos, the raise-hand and calling-name
	 * flags, the name maps, and the static mLast* fields.
	 */
	public void ReleaseConf()
	{
		mListener = null;
		
		mHasEnteredConf = false;
		mHasEnterConfCanceled = false;
		mWantExit = false;
		mConfStarting = false;
		
		mbIsChair = false;
		mbMuteAll = false;
		mbChatForbiden = false;
		mbTransferFileForbiden=false;
		mbTestOver = false;
		mbOpenMyVideo = false;
		mbVideoSync = false;
		mRemoteVideoMMID = null;
		mDeviceInfo = null;
		mScreenShareMMID = null;
		if( mRemoteVideoMMIDList != null )
		{
			mRemoteVideoMMIDList.clear();
			mRemoteVideoMMIDList = null;
		}

		mLatestApplyVideoMMID = null;
		if( mLocateApplyVideoMMIDList != null )
		{
			mLocateApplyVideoMMIDList.clear();
			mLocateApplyVideoMMIDList = null;
		}
		
		if( mLocateApplyCloseVideoMMIDList != null )
		{
			mLocateApplyCloseVideoMMIDList.clear();
			mLocateApplyCloseVideoMMIDList = null;
		}
		
		mH323VideoCodec = 0;
		mH323VideoSize = 0;
		mH323Bandwidth = 0;
		mSendVideoH323Enabled = false;
		
		mUsers = null;
		mMySelf = null;
		mVoiceApplyMMIDS = null;
		mVideoSyncList = null;

		mConfAlarm = false;
		mConfLock = false;
		
		mMediaServerIp = null;
		mMediaPort = 8085;
		mConfId = null;
		mJID = null;
		
		// The scheduler is stopped after the state is reset. Any EnqueueMsg call made after this
		// point returns false.
		if( mMsgScheduler != null )
		{
			mMsgScheduler.Exit();
			mMsgScheduler = null;
		}
		
		if( mSharedManager != null )
		{
			mSharedManager.DoConfExit();
			mSharedManager = null;
		}
	}
	
	/**
	 * msg must be non-null, because its type is logged before anything else is checked.
	 */
	public boolean EnqueueMsg(ConfMessage msg)
	{
		Log.i("szm--", "EnqueueMsg-----"+msg.mMsgType);
		if( mMsgScheduler == null )
		{
			return false;
		}
		
		return mMsgScheduler.EnqueueMsg(msg);
	}
	
	/**
	 * user must be non-null. Its name is also copied into the static mLastNickname, which survives
	 * ReleaseConf.
	 */
	public void SetMyself(ConfUser user)
	{
		mMySelf = user;
		mLastNickname = mMySelf.GetName();
	}

	
	public boolean IsMyselfJID(String strJID)
	{
		if( mMySelf == null )
			return false;
		return mMySelf.GetJid().equals(strJID);
	}


	/**
	 * Needs SetMyself to have run first, since mMySelf is used without a null check.
	 */
	public void SetMyselfMMID(String strMMID)
	{
		mMySelf.SetMMID(strMMID);
	}
	
	public boolean IsMyselfMMID(String strMMID)
	{
		if( mMySelf == null )
			return false;

		return mMySelf.GetMMID().equals(strMMID);
	}
	
	public boolean IsMyselfName(String strName)
	{
		if( mMySelf == null )
			return false;
		
		return mMySelf.GetName().equals(strName);
	}
	
	public String GetMyJID()
	{
		if( mMySelf == null )
			return null;
			
		return mMySelf.GetJid();
	}
	
	public String GetMyMMID()
	{
		if( mMySelf == null )
			return null;
		
		return mMySelf.GetMMID();
	}
	
	
	public String GetMyLocate()
	{
		if( mMySelf == null )
			return null;
		
		return mMySelf.GetLocate();
	}
	
	/**
	 * Returns the MMID of the first device in the list. It returns null when there is no self user
	 * or the user has no devices.
	 */
	public String GetMyDeviceMMID()
	{
		if( mMySelf == null )
			return null;
		
		if( mMySelf.Devices().size() == 0 )
			return null;
		
		return (mMySelf.Devices().elementAt(0)).mMMID;
	}
	
	/**
	 * Always appends a new device marked as default and bound to the own JID. A second call with
	 * the same mmid adds a second entry.
	 */
	public void UpdataMyDevice(String mmid,String name){
		if(mMySelf == null)
			return;
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.mMMID = mmid;
		deviceInfo.mDeviceCaption =name;
		deviceInfo.mJid =mMySelf.GetJid();
		deviceInfo.mDeviceDefault = "true";
		mMySelf.Devices().add(deviceInfo);
	}
	//-- AddUser
	public void AddUser(ConfUser user)
	{
		//-- visitors are not added to the user list
		if( user.GetUserType().equals("visitor") )
		{
			//-- send own capability to server
			MsgConfCapability msgCap = new MsgConfCapability();
			// The capability message carries the local user's JID and locate, not the visitor's.
			msgCap.mJid = GetMyJID();
			msgCap.mMyLocate = GetMyLocate();
			msgCap.mEnableVideo = true;
			Log.i("szm--", "----mMyLocate服务器标记----" + GetMyLocate() + "----用户IDmJid---" + GetMyJID());
			EnqueueMsg(msgCap);
		}
		else
		{
			// No duplicate check is made: adding the same user twice leaves two entries, and the
			// lookups will find the first one.
			mUsers.add(user);
		}
	}
	
	/**
	 * Returns the conference's own vector, so callers that change it change the user list. Returns
	 * null when no conference is set up.
	 */
	public Vector<ConfUser> GetUsers()
	{
		Vector<ConfUser> tmpUsers = new Vector<ConfUser>();
		if( mUsers != null )
		{
			for( int i=0; i<mUsers.size(); i++ )
			{
				tmpUsers.add(mUsers.elementAt(i));
			}
			
			return mUsers;
		}
		
		return null;

	}

	public ConfUser GetUserByJID(String strjid)
	{
		if( strjid == null )
		{
			return null;
		}

		// Unlike GetUserByName, this does not check mUsers for null, so it needs a conference set
		// up. The same holds for the later scans over mUsers.
		for( int i=0; i<mUsers.size(); i++ )
		{
			if( mUsers.elementAt(i).GetJid().equals(strjid) )
			{
				return mUsers.elementAt(i);
			}
		}

		return null;
	}

	public ConfUser GetUserByName(String strName)
	{
		if( strName == null || mUsers == null )
		{
			return null;
		}

		for( int i=0; i<mUsers.size(); i++ )
		{
			if( mUsers.elementAt(i).GetName().equals(strName) )
			{
				return mUsers.elementAt(i);
			}
		}

		return null;
	}
	
	public ConfUser GetUserByMMid(String strmmid)
	{
		if( strmmid == null )
		{
			return null;
		}

		for( int i=0; i<mUsers.size(); i++ )
		{
			if( mUsers.elementAt(i).GetMMID().equals(strmmid) )
			{
				return mUsers.elementAt(i);
			}
		}

		return null;
	}
	
	/**
	 * Searches the device lists of all users and returns the owner of the first device whose MMID
	 * equals strDevID.
	 */
	public ConfUser GetUserByDevID(String strDevID)
	{
		if( strDevID == null )
		{
			return null;
		}

		for( int i=0; i<mUsers.size(); i++ )
		{
			ConfUser user = mUsers.elementAt(i);
			
			Vector<DeviceInfo> devices = user.Devices();
			for( int j=0; j<devices.size(); j++ )
			{
				if( (devices.elementAt(j)).mMMID.equals(strDevID) )
				{
					return user;
				}
			}
		}

		return null;
	}
	
	/**
	 * For a default device, only the user name is returned. Otherwise the caption is appended
	 * after an underscore: user "host" with caption "Cam2" gives "host_Cam2".
	 */
	public String GetNameByDevID(String strDevID)
	{
		if( strDevID == null )
		{
			return null;
		}

		for( int i=0; i<mUsers.size(); i++ )
		{
			ConfUser user = mUsers.elementAt(i);
			
			Vector<DeviceInfo> devices = user.Devices();
			for( int j=0; j<devices.size(); j++ )
			{
				if( (devices.elementAt(j)).mMMID.equals(strDevID) )
				{
					if( "true".equals((devices.elementAt(j)).mDeviceDefault) )
					{
						return user.GetName();
					}
					else
					{
						return user.GetName() + "_" + (devices.elementAt(j)).mDeviceCaption;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Removes only the first user with that JID. Returning right after remove(i) avoids skipping
	 * the element that shifts into index i.
	 */
	public void DeleteUserByJID(String jid)
	{
		if( jid == null )
			return;

		for( int i=0; i<mUsers.size(); i++ )
		{
			if( mUsers.elementAt(i).GetJid().equals(jid) )
			{
				mUsers.remove(i);
				return;
			}
		}
	}

	/**
	 * If several users report chairman status, the earliest in list order wins. Returns null when
	 * none does.
	 */
	public ConfUser GetChairUser()
	{
		ConfUser retVal = null;

		for( int i=0; i<mUsers.size(); i++ )
		{
			if( mUsers.elementAt(i).IsChairMan() )
			{
				retVal = mUsers.elementAt(i);
				break;
			}
		}

		return retVal;
	}

	/**
	 * Only caption, default flag and style are copied onto a known device. An unknown MMID causes
	 * the info object itself to be added. If no user has info.mJid, the call changes nothing.
	 */
	public void UpdateDevice(DeviceInfo info)
	{
		for( int i=0; i<mUsers.size(); i++ )
		{
			ConfUser user = mUsers.elementAt(i);
			if( user.GetJid().equals(info.mJid) )
			{
				Vector<DeviceInfo> devices = user.Devices();

				boolean bFound = false;
				for( int j=0; j<devices.size(); j++ )
				{
					DeviceInfo dev = devices.elementAt(j);
					if( dev.mMMID.equals(info.mMMID) )
					{
						bFound = true;
						dev.mDeviceCaption = info.mDeviceCaption;
						dev.mDeviceDefault = info.mDeviceDefault;
						dev.mDeviceStyle = info.mDeviceStyle;
						break;
					}
				}

				if( !bFound )
				{
					user.Devices().add(info);
				}

				return;
			}
		}
	}

	/**
	 * Removes the first device with that MMID from the first user with that JID. It stops after
	 * that user even if no device matched.
	 */
	public void RemoveDevice(String strMMID, String strJid)
	{
		for( int i=0; i<mUsers.size(); i++ )
		{
			ConfUser user = mUsers.elementAt(i);
			if( user.GetJid().equals(strJid) )
			{
				Vector<DeviceInfo> devices = user.Devices();

				for( int j=0; j<devices.size(); j++ )
				{
					DeviceInfo dev = devices.elementAt(j);
					if( dev.mMMID.equals(strMMID) )
					{
						devices.remove(j);
						return;
					}
				}

				return;
			}
		}
	}

	/**
	 * Being a Vector, this list accepts duplicates. RemoveVoiceApplyID drops only one occurrence
	 * per call.
	 */
	public void AddVoiceApplyID(String strMMID)
	{
		mVoiceApplyMMIDS.add(strMMID);
	}

	public boolean ContainsVoiceApplyID(String strMMID)
	{
		return mVoiceApplyMMIDS.contains(strMMID);
	}

	public void RemoveVoiceApplyID(String strMMID)
	{
		mVoiceApplyMMIDS.remove(strMMID);
	}
	
	//-- determine if someone other than myself is speaking
	public boolean IsAnyoneSpeaking()
	{
		boolean retVal = false;

		for( int i=0; i<mUsers.size(); i++ )
		{
			// IsAudioCap serves as the speaking test. With no self user, IsMyselfMMID is false, so
			// every user who is audio-capable counts.
			if( mUsers.elementAt(i).IsAudioCap() && !IsMyselfMMID(mUsers.elementAt(i).GetMMID()) )
			{
				retVal = true;
				break;
			}
		}

		return retVal;
	}

	public void SetRemoteVideoMMID(String strDevID)
	{
		mRemoteVideoMMID = strDevID;
	}
	
	public String GetRemoteVideoMMID()
	{
		return mRemoteVideoMMID;
	}
	
	/**
	 * Created on first request; ReleaseConf clears it and sets it to null, so the next request
	 * after a release gets a new empty list. The two apply lists below follow the same pattern.
	 */
	public List<String> GetRemoteVideoMMIDList()
	{
		if( mRemoteVideoMMIDList == null )
		{
			mRemoteVideoMMIDList = new LinkedList<String>();
		}
		
		return mRemoteVideoMMIDList;
	}

	public void SetLatestApplyVideoMMID(String strDevID)
	{
		mLatestApplyVideoMMID = strDevID;
	}
	
	public String GetLatestApplyVideoMMID()
	{
		return mLatestApplyVideoMMID;
	}
	
	public List<String> GetLatestApplyVideoMMIDList()
	{
		if( mLocateApplyVideoMMIDList == null )
		{
			mLocateApplyVideoMMIDList = new LinkedList<String>();
		}
		
		return mLocateApplyVideoMMIDList;
	}
	
	public List<String> GetLatestApplyCloseVideoMMIDList()
	{
		if( mLocateApplyCloseVideoMMIDList == null )
		{
			mLocateApplyCloseVideoMMIDList = new LinkedList<String>();
		}
		
		return mLocateApplyCloseVideoMMIDList;
	}
	
	public void SetConfAlarm(boolean bAlarm)
	{
		mConfAlarm = bAlarm;
	}
	
	public boolean IsConfAlarm()
	{
		return mConfAlarm;
	}
	
	public void SetConfLock(boolean bLock)
	{
		mConfLock = bLock;
	}
	
	public boolean IsConfLock()
	{
		return mConfLock;
	}
	
	public void SetTestOver(boolean bTestOver)
	{
		mbTestOver = bTestOver;
	}
	
	public boolean TestOver()
	{
		return mbTestOver;
	}
	
	public void SetOpenMyVideo(boolean bOpenMyVideo)
	{
		mbOpenMyVideo = bOpenMyVideo;
	}

	public boolean IsMyVideoOpened()
	{
		return mbOpenMyVideo;
	}
	
	public void SetVideoSync(boolean bSync)
	{
		mbVideoSync = bSync;
	}
	
	public boolean IsVideoSync()
	{
		return mbVideoSync;
	}
	
	public void SetChair(boolean bIsChair)
	{
		mbIsChair = bIsChair;
	}
	
	public boolean IsChair()
	{
		return mbIsChair;
	}
	
	//-- for H323
	public void SetH323VideoCodec(int codecIndex)
	{
		mH323VideoCodec = codecIndex;
	}
	
	/**
	 * The H323 codec, size and bandwidth values are stored exactly as passed. ReleaseConf resets
	 * all three to 0 and turns sending off.
	 */
	public int GetH323VideoCodec()
	{
		return mH323VideoCodec;
	}
	
	public void SetH323VideoSize(int sizeIndex)
	{
		mH323VideoSize = sizeIndex;
	}
	
	public int GetH323VideoSize()
	{
		return mH323VideoSize;
	}
	
	public void SetH323Bandwidth(int bandwidth)
	{
		mH323Bandwidth = bandwidth;
	}
	
	public int GetH323Bandwidth()
	{
		return mH323Bandwidth;
	}
	
	//-- for H323, begin
	public void EnableSendVideoH323()
	{
		mSendVideoH323Enabled = true;
	}
	
	public void DisableSendVideoH323()
	{
		mSendVideoH323Enabled = false;
	}
	
	public boolean IsSendVideoH323Enabled()
	{
		return mSendVideoH323Enabled;
	}
	//-- for H323, end


	public boolean GetVoiceMuteStatus()
	{
		return  mbMuteAll;
	}

	public void SetVoiceMuteStatus(boolean mute)
	{
		mbMuteAll = mute;
	}
	public void setChatForbid(boolean forbiden){
		mbChatForbiden = forbiden;
	}
	public boolean isChatForbid(){
		return mbChatForbiden;
	}
	/**
	 * Only this flag's two accessors synchronize on the application object; the other flags here
	 * are read and written without a lock.
	 */
	public synchronized boolean isTransferFileForbid(){
		return mbTransferFileForbiden;
	}
	public synchronized void setTransferFileForbid(boolean forbiden){
		mbTransferFileForbiden = forbiden;
	}
	public boolean IsConfStarting()
	{
		return mConfStarting;
	}

	//-- file trans infos
	private Vector<FileTransInfo> mFileTransInfos;
	/**
	 * InitConference creates the vector and ReleaseConf does not clear it. Entries therefore last
	 * until the next conference starts.
	 */
	public void AddTransFileInfo(FileTransInfo info)
	{
		mFileTransInfos.add(info);
	}
	
	/**
	 * A record matches only when both file path and time equal those of the upload message. The
	 * server-side fields are copied into it, and the updated record is returned. Returns null if
	 * nothing matches.
	 */
	public FileTransInfo UpdateTransFileInfo(MsgUploadFile msgUp)
	{
		FileTransInfo retVal = null;

		for( int i=0; i<mFileTransInfos.size(); i++ )
		{
			FileTransInfo info = mFileTransInfos.elementAt(i);
			if( info.mFilePath.equals(msgUp.mFilePath) && info.mTime.equals(msgUp.mTime) )
			{
				info.mFileJid = msgUp.mFileJID;
				info.mClientJid = msgUp.mClientJID;
				info.mServerIp = msgUp.mUploadIp;
				info.mServerPort = msgUp.mUploadPort;
				info.mSerFileName = msgUp.mSerName;
				retVal = info;

				break;
			}
		}

		return retVal;
	}

	/**
	 * Returns the first record with that file JID, or null for a null JID or an absent or empty
	 * vector.
	 */
	public FileTransInfo SearchTransFileInfo(String fileJid)
	{
		FileTransInfo retVal = null;

		if( fileJid == null || mFileTransInfos == null || mFileTransInfos.size() == 0 )
		{
			return retVal;
		}
		
		for( int i=0; i<mFileTransInfos.size(); i++ )
		{
			if( mFileTransInfos.elementAt(i).mFileJid.equals(fileJid) )
			{
				retVal = mFileTransInfos.elementAt(i);
				break;
			}
		}

		return retVal;
	}

	/**
	 * Removes and returns the first record with that file JID. Unlike SearchTransFileInfo, it
	 * needs the vector to exist.
	 */
	public FileTransInfo RemoveTransFileInfo(String fileJid)
	{
		FileTransInfo retVal = null;

		if( fileJid == null || mFileTransInfos.size() == 0 )
		{
			return retVal;
		}
		
		for( int i=0; i<mFileTransInfos.size(); i++ )
		{
			if( mFileTransInfos.elementAt(i).mFileJid.equals(fileJid) )
			{
				retVal = mFileTransInfos.elementAt(i);

				mFileTransInfos.remove(i);

				break;
			}
		}

		return retVal;
	}

	public Map<String, String> getUserNameMap() {
		return userNameMap;
	}

	/**
	 * Replaces the map reference itself rather than copying its entries, so the caller's map
	 * becomes the live one.
	 */
	public void setUserNameMap(Map<String, String> userNameMap) {
		this.userNameMap = userNameMap;
	}

	public Map<String, String> getMagicMap() {
		return magicMap;
	}

	public void setMagicMap(Map<String, String> magicMap) {
		this.magicMap = magicMap;
	}

	public HashSet<String> getSerFileNameSet() {
		return serFileNameSet;
	}

	public void setSerFileNameSet(HashSet<String> serFileNameSet) {
		this.serFileNameSet = serFileNameSet;
	}

	//-- raise hand
	private boolean mRaisingHand = false;
	/**
	 * ReleaseConf does not reset this flag or the two calling-name flags below, so they carry over
	 * into the next conference.
	 */
	public void SetRaisingHand(boolean value)
	{
		mRaisingHand = value;
	}
	
	public boolean IsRaisingHand()
	{
		return mRaisingHand;
	}

	//-- calling name state
	private boolean mCallingName = false;

	public boolean isCallingName() {
		return mCallingName;
	}

	public void setCallingName(boolean mCallingName) {
		this.mCallingName = mCallingName;
	}
	
	//-- calling name result
	private boolean mCallingNameResult = false;

	public boolean isCallingNameResult() {
		return mCallingNameResult;
	}

	public void setCallingNameResult(boolean mCallingNameResult) {
		this.mCallingNameResult = mCallingNameResult;
	}

	public static final boolean SUPPORT_MULTICHANNEL_VIDEO = true;
	
	/**
	 * Values used to tell public from private chat: 0 for public, 1 for private.
	 */
	public static final int PBULIC_CHAT = 0;
	public static final int PRIVATE_CHAT = 1;
}
