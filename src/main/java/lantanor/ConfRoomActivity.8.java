package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.meet.phone.R;
import com.v2.phone.ConferenceList;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MyUtils;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import util.CommonDialog;
import util.MyDate;

import v2av.ConfAV;

import calreno.ConfUser;
import calreno.DeviceInfo;
import calreno.FileDownloadThread;
import calreno.FileTransInfo;
import calreno.V2Application;
import calreno.message.Messages;
import calreno.message.MsgApplyChair;
import calreno.message.MsgCallingName;
import calreno.message.MsgChatMessage;
import calreno.message.MsgCloseVideo;
import calreno.message.MsgConfKick;
import calreno.message.MsgConfLeave;
import calreno.message.MsgConfSendVideo;
import calreno.message.MsgConfSync;
import calreno.message.MsgCreateAudioUdp;
import calreno.message.MsgCreateTransport;
import calreno.message.MsgDesktopShare;
import calreno.message.MsgDeviceRemove;
import calreno.message.MsgFileDownloadPath;
import calreno.message.MsgFileTransMessage;
import calreno.message.MsgScreenShare;
import calreno.message.MsgSendVideo;
import calreno.message.MsgSharedDocEnd;
import calreno.message.MsgUpdateUserList;
import calreno.message.MsgUploadFileComplete;
import calreno.message.MsgVideoAccept;
import calreno.message.MsgVideoClose;
import calreno.message.MsgVideoStatus;
import calreno.message.MsgVoiceAccept;
import calreno.message.MsgVoiceApply;
import calreno.message.MsgVoiceMute;
import calreno.message.MsgVoiceMuteAll;
import calreno.message.MsgWannaEnter;
import calreno.message.MsgWbCtrl;
import calreno.shareddoc.SharedDoc;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity {
	private static String TAG = "ConfRoomActivity";

	public static ConfRoomActivity mConfActivity = null;
	private ChatMsgViewAdapter mChatAdapter;
	private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();
	private boolean mbWindowFront = false;
	private boolean mbExitConfComplete = false;
	private volatile boolean fileDownStop = false;
	private Thread fileDownThead = null;
	private List<MsgFileDownloadPath> fileDownList = new ArrayList<MsgFileDownloadPath>();
	private Object fileDownListLock = new Object();
	boolean isReconnect;
	CommonDialog exitDialog;
	public ConfAV mConfRoom = null;
	private boolean mbNeedReopenAudioRecord = false;
	public SharedDocContentWindow mSharedWin = null;
	private MyUtils mUtils = MyUtils.GetUtils();
	private PopupWindow mSettingPopWindow = null;
	private V2Application mApplication = null;
	private String mChatFrom = "";

	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;
	private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<FileUploadAndDownload>();
	private FileDownAdapter fileDownAdapter = null;
	String color = null;

	Task userListViewUpdataTask = new Task();
	Object userListViewUpdataTaskLock = new Object();
	private boolean mUpLoadFileFlag = false;
	RelativeLayout dkpuser_layout;
	RelativeLayout screenshare_layout;
	LinearLayout docmode_layout;
	DeviceInfo mDeviceInfo = null;
	boolean mHasScreenShare = false;
	boolean isHasDeskTopShare = false;
	private ImageView imageViewDl;
	private ImageView imageViewD2;
	RelativeLayout.LayoutParams closeSiteLayout;

	RadioButton desktop_share;
	private Dialog fileTransportDialog;
	private int index;
	boolean isDesktopShow;
	boolean isShareDoc;
	boolean isShareScreen;
	private ImageView mChairImage;
	RadioButton mChat;
	RadioButton mDocument;
	private TextView mIAmChair;
	RadioButton mScreenShare;
	RadioButton mUsers;
	private TextView mVideoSync;
	private ImageView mVideoSyncImg;
	RadioButton mzhanwei;
	List<PlayerViewInfo> vws = new ArrayList<PlayerViewInfo>();
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];
	public PlayerViewInfo mPlayerView = null;
	public PlayerViewInfo mPlayerView_outer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;

	public class FileUploadAndDownload {
		public boolean isDownload = true;
		public String mFromUser = null;
		public String mDesc = null;
		public int mSize = 0;
		public String mJid = null;
		public String mConfID = null;
		public String mFilePath = null;
		public String mType = null;
		public int downloadStatic = 0;
	}

	enum LayoutMode {
		USERLIST_LAYOUT,
		DOC_LAYOUT,
		CHAT_LAYOUT,
		SCREENSHARE_LAYOUT,
		DKPUSER_LAYOUT
	}

	private class MyBroadCastReceiver extends BroadcastReceiver {
		private static int[] $SWITCH_TABLE$calreno$message$Messages;
		private static int[] $SWITCH_TABLE$calreno$message$MsgConfLeave$LeaveCode;
		private static int[] $SWITCH_TABLE$calreno$message$MsgVoiceMute$MuteReason;
		private static int[] $SWITCH_TABLE$calreno$message$MsgWbCtrl$Purpose;

		@Override
		public void onReceive(Context context, Intent intent) {
			Messages msgType = (Messages) intent
					.getSerializableExtra("MsgType");
			// the switch table maps each message type to its case number
			switch ($SWITCH_TABLE$calreno$message$Messages()[msgType.ordinal()]) {
			case 1: {
				if (mApplication.IsConfAlarm() == false) {
					mApplication.SetConfAlarm(true);
					Toast.makeText(
							mConfActivity,
							ConfRoomActivity.this
									.getString(R.string.meeting_willbe_end),
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case 31: {
				relaseFoucs();
				MsgConfSync mcs = (MsgConfSync) intent
						.getSerializableExtra("MSG");
				// Turning sync on and turning it off both close every remote video that was
				// applied for. Only the toolbar icon and label differ.
				if (mcs.mSync) {
					mVideoSyncImg
							.setImageResource(R.drawable.bar_setting_video_sync_on);
					mVideoSync.setText(R.string.stop_sync_video);
					// The list is copied because CloseRemoteVideo may change the application's
					// list while it is being iterated.
					for (String mmid : new LinkedList<String>(mApplication
							.GetLatestApplyVideoMMIDList())) {
						CloseRemoteVideo(mmid);
					}
				} else {
					mVideoSyncImg
							.setImageResource(R.drawable.bar_setting_video_sync_off);
					mVideoSync.setText(R.string.sync_video);
					for (String mmid : new LinkedList<String>(mApplication
							.GetLatestApplyVideoMMIDList())) {
						CloseRemoteVideo(mmid);
					}
				}
				return;
			}
			case 53: {
				MsgChatMessage mRecMsg = (MsgChatMessage) intent
						.getSerializableExtra("MSG");
				// Messages whose sender nickname equals our own are dropped, so our own chat lines
				// are not added a second time here.
				if (!V2Application.mLastNickname.equals(mRecMsg.mFromUser)) {

					ChatMsgBean bean = new ChatMsgBean();
					if (mRecMsg.mChatType.toString().equalsIgnoreCase(
							"groupchat")) {
						bean.setName("["
								+ ConfRoomActivity.this
										.getString(R.string.chat_public) + "] "
								+ mRecMsg.mFromUser);
					} else if (mRecMsg.mChatType.toString().equalsIgnoreCase(
							"chat")) {
						bean.setName("["
								+ ConfRoomActivity.this
										.getString(R.string.chat_private) + "] "
								+ mRecMsg.mFromUser
								+ " "
								+ ConfRoomActivity.this
										.getString(R.string.talk_to_me));
					} else if (mRecMsg.mChatType.toString().equalsIgnoreCase(
							"transfile")) {
						bean.setName("[ "
								+ ConfRoomActivity.this
										.getString(R.string.private_file)
								+ " ] "
								+ ConfRoomActivity.this
										.getString(R.string.file_from)
								+ mRecMsg.mFromUser);
					} else if (mRecMsg.mChatType.toString().equalsIgnoreCase(
							"grouptransfile")) {
						bean.setName("[ "
								+ ConfRoomActivity.this
										.getString(R.string.public_file)
								+ " ] "
								+ ConfRoomActivity.this
										.getString(R.string.file_from)
								+ mRecMsg.mFromUser);
					} else {
						return;
					}
					bean.setDate(MyDate.getDate());
					bean.setMessage(mRecMsg.mText);
					bean.setMsgType(true);
					bean.setFlag(mRecMsg.mChatType.toString().toLowerCase(
							Locale.getDefault()));

					if (mRecMsg.mChatType.toString()
							.equalsIgnoreCase("groupchat")) {
						Log.i("ChatWindow", "-**-\u951f\u65a4\u62f7\u951f\u65a4\u62f7"+"--groupchat--");
		
						// In the chat layout the adapter is refreshed right away. Otherwise the
						// bean is only stored, a sound plays and the chat tab shows the unread
						// icon. The adapter picks the bean up the next time the chat view is
						// shown.
						if (layoutMode == LayoutMode.CHAT_LAYOUT) {
							mDataArrays.add(bean);
							mChatAdapter.notifyDataSetChanged();
						} else {
							// MediaPlayer.create returns null when the sound cannot be prepared.
							// The player releases itself on completion, so no reference is kept.
							MediaPlayer mMediaPlayer = MediaPlayer.create(ConfRoomActivity.this, R.raw.msg);
							
							if (mMediaPlayer != null) {
								mMediaPlayer.start();
								mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
							}
							
							mChat.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.img_chat_news), null, null, null);
							mDataArrays.add(bean);
						}
						// Group messages return here, so the chat-forbid sender tracking below
						// applies only to the other chat types.
						return;
					} else {
						Log.i("ChatWindow", "----\u79c1\u951f\u65a4\u62f7"+"--chat--");
					
						if (layoutMode == LayoutMode.CHAT_LAYOUT) {
							mDataArrays.add(bean);
							mChatAdapter.notifyDataSetChanged();
						} else {
							MediaPlayer mMediaPlayer = MediaPlayer.create(ConfRoomActivity.this, R.raw.msg);
							
							if (mMediaPlayer != null) {
								mMediaPlayer.start();
								mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
									
									@Override
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
							}
							
							mChat.setCompoundDrawablesWithIntrinsicBounds(
									getResources().getDrawable(R.drawable.img_chat_news), null, null, null);
							mDataArrays.add(bean);
						}
					}

					// While chat is forbidden and we are not chair, mChatFrom keeps the chair's
					// name as the last allowed sender. The chair-change case clears it when the
					// chair changes.
					if (mApplication.isChatForbid()
							&& (mApplication.IsChair() != true)
							&& (mApplication.GetChairUser().GetName())
									.equals(mRecMsg.mFromUser)) {
						mChatFrom = mRecMsg.mFromUser;
					}

				}
				return;
			}
			case 6: {
				MsgConfLeave msg = (MsgConfLeave) intent
						.getSerializableExtra("MSG");
				String info = null;
				// Leave codes are mapped through their own lookup table, so case 2 here is not
				// ordinal 2. Only the server-interrupt case sets isReconnect, which the
				// exit-complete case later consumes to request a reconnection.
				switch ($SWITCH_TABLE$calreno$message$MsgConfLeave$LeaveCode()[msg.mLeaveCode.ordinal()]) {
				case 2:
					info = ConfRoomActivity.this
							.getString(R.string.server_interrupt);
					isReconnect = true;
					break;
				case 5:
					info = ConfRoomActivity.this
							.getString(R.string.meeting_paused);
					break;
				case 4:
					info = ConfRoomActivity.this
							.getString(R.string.meetingdelete_by_admin);
					break;
				case 3:
					info = ConfRoomActivity.this
							.getString(R.string.meeting_end);
					break;
				case 7:
					info = ConfRoomActivity.this
							.getString(R.string.server_reconnect);
					break;
				case 6:
					info = ConfRoomActivity.this
							.getString(R.string.user_login_in_other_areas);
					break;
				default:
					break;
				}

				// Unknown leave codes show no toast, but every leave code still exits the
				// conference.
				if (info != null)
					Toast.makeText(ConfRoomActivity.this, info,
							Toast.LENGTH_SHORT).show();
				OperExitConf();
				return;
			}
			// The mbExitConfComplete guard makes teardown run once, even if the exit-complete
			// message arrives twice.
			case 9: {
				if (mbExitConfComplete == false) {
					mbExitConfComplete = true;
					V2Application.mLeftColumnIsFloat = false;
					
					mHasScreenShare=false;
					isHasDeskTopShare=false;
					mDeviceInfo=null;
					mScreenShare.setVisibility(View.GONE);
					// The conference is released, and other components are told through the IPC
					// broadcast, before this activity navigates away or finishes.
					mApplication.ReleaseConf();
					Intent intentipc = new Intent(
							"dalsavel.ipc.exitconfcomplete");
					sendBroadcast(intentipc);
					mUtils.getChatUserList().clear();
					// The static reference is cleared so that toasts and other callers stop using
					// this activity after exit.
					mConfActivity = null;
					// A launch from a URL or from WX ends by restarting the package and killing
					// the process. Both flags are cleared first so that they do not survive into a
					// later launch. The ConferenceList path is taken only otherwise.
					if (V2Application.mLaunchFromURL
							|| V2Application.mLaunchFromWX) {
						V2Application.mLaunchFromURL = false;
						V2Application.mLaunchFromWX = false;

						ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(getPackageName());
						android.os.Process.killProcess(android.os.Process.myPid());
					} else {
						Intent i = new Intent(ConfRoomActivity.this,ConferenceList.class);

						if (V2Application.mHasLogin == true) {
							i.putExtra("isRegister", "Registered");
						} else {
							i.putExtra("isRegister", "unRegister");
						}
						// CLEAR_TOP returns to an existing ConferenceList instance instead of
						// stacking a new one on top of the finished room.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(i);
					}

					if (mSettingPopWindow != null) {
						if (mSettingPopWindow.isShowing()) {
							mSettingPopWindow.dismiss();
						}
					}

					if (exitDialog != null) {
						if (exitDialog.isShowing()) {
							exitDialog.dismiss();
						}
					}

					if (mSharedWin != null) {
						mSharedWin.unInitShareDocWindow();
					}
					// The reconnection broadcast goes out after the conference has been released,
					// and the flag is reset so a later normal exit does not reconnect.
					if (isReconnect) {
						Intent intent_ = new Intent(
								V2Application.MSG_RECONNECTION);
						sendBroadcast(intent_);
						isReconnect = false;
					}

					finish();
				}
				return;
			}
			// Both user-list message types share one background task. A running task is cancelled
			// and restarted, so only the latest update completes.
			case 11:
			case 14: {
				// The thread is started once. After that, only startTask and the notify below wake
				// it for each new update.
				if (!userListViewUpdataTask.isAlive()) {
					userListViewUpdataTask.start();
				}
				if (!userListViewUpdataTask.getTaskIsRun()) {
					userListViewUpdataTask.startTask();
				} else {
					userListViewUpdataTask.cancelTask();
					userListViewUpdataTask.startTask();
				}
				// notify needs the monitor of userListViewUpdataTaskLock, which is presumably the
				// object the task waits on.
				synchronized (userListViewUpdataTaskLock) {
					userListViewUpdataTaskLock.notify();
				}
				return;
			}
			case 21:
				UpdateUserList();
				return;
			case 34: {
				if (mApplication.IsChair() == true) {
					MsgVoiceApply mva = (MsgVoiceApply) intent
							.getSerializableExtra("MSG");
					mApplication.GetUserByJID(mva.mUserJid);
				}
				return;
			}
			case 32: {
				MsgVoiceAccept msgVoiceAccept = (MsgVoiceAccept) intent
						.getSerializableExtra("MSG");
				if (mApplication.IsMyselfMMID(msgVoiceAccept.mUserMMID)) {
					ChangeAudioMode();
					mConfRoom.StartAudioRecord();
					UpdateVoiceState(ConfConstants.Const_VoiceAccept);
				} else {
					mConfRoom.StartAudioPlayer();
					ChangeAudioMode();
				}
				UpdateUserList();
				return;
			}
			case 33: {
				MsgVoiceMute msgMute = (MsgVoiceMute) intent
						.getSerializableExtra("MSG");
				if (mApplication.IsMyselfMMID(msgMute.mUserMMID)) {
					mConfRoom.StopAudioRecord();
					ConfConstants reason = null;
					switch ($SWITCH_TABLE$calreno$message$MsgVoiceMute$MuteReason()[msgMute.mMuteReason.ordinal()]) {
					case 3:
						reason = ConfConstants.Const_VoiceStop;
						break;
					case 1:
						reason = ConfConstants.Const_VoiceRefuse_0;
						break;
					case 2:
						reason = ConfConstants.Const_VoiceRefuse_10;
						break;
					default:
						break;
					}
					if (reason != null)
						UpdateVoiceState(reason);
				}
				UpdateUserList();
				if (mApplication.IsAnyoneSpeaking() == false) {
					ChangeAudioMode();
					mConfRoom.StopAudioPlayer();
				}
				return;
			}
			case 24: {
				MsgVoiceMuteAll msgMuteAll = (MsgVoiceMuteAll) intent
						.getSerializableExtra("MSG");

				if (msgMuteAll.mMuteAll == true) {
					UpdateVoiceState(ConfConstants.Const_VoiceMuteStatus);
				} else {
					UpdateVoiceState(ConfConstants.Const_VoiceAutoStatus);
				}
				return;
			}
			case 64: {
				MsgWannaEnter msgWannaEnter = (MsgWannaEnter) intent
						.getSerializableExtra("MSG");
				if (msgWannaEnter.mJid.equals(mApplication.mJID)) {
					mConfRoom.UpdateDevMMID(msgWannaEnter.mMMID);
				}
				return;
			}
			case 16: {
				MsgVideoAccept msgVideoAccept = (MsgVideoAccept) intent
						.getSerializableExtra("MSG");
				String mDevID=null;
				// Only the first device in the accept map is used. The map's iteration order
				// decides which device that is.
				for (Iterator<Map.Entry<String, String>> it = msgVideoAccept.mUserMMIDs
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					mDevID = entry.getKey();
					break;
				}
				
				// A screen-share or desktop-share device is routed to its dedicated player and
				// layout and never takes one of the four grid slots.
				if(V2Application.mScreenShareMMID!=null&&mDevID.equals(V2Application.mScreenShareMMID)){
					UpdateRemoteVideoBackground(false);
					mPlayerView.usedMMID = mDevID;
					ViewGroup parent = (ViewGroup) mPlayerView.playerView
							.getParent();
					// The view may still be attached to another parent from an earlier share. It
					// must be detached before addView, which would otherwise throw.
					if (parent != null) {
						parent.removeAllViews();
					}
					screenshare_layout.addView(mPlayerView.playerView);
					screenshare_layout.addView(imageViewDl,closeSiteLayout);
					mPlayerView.userName
							.setText(R.string.screen_share);
					mPlayerView.userName
							.setBackgroundColor(R.color.surface_username_color);
					mConfRoom
							.StartVideoPlayerScreen(
									mPlayerView.usedMMID,
									((SurfaceView) (mPlayerView.playerView
											.findViewById(R.id.player_view)))
											.getHolder());
					mPlayerView.isUsing = true;
					mHasScreenShare=true;
					return;
				} 
				if(V2Application.mDesktopShareMMID!=null&&mDevID.equals(V2Application.mDesktopShareMMID)){
					UpdateRemoteVideoBackground(false);
					mPlayerView_outer.usedMMID = mDevID;
					ViewGroup parent = (ViewGroup) mPlayerView_outer.playerView
							.getParent();
					if (parent != null) {
						parent.removeAllViews();
					}
					dkpuser_layout.addView(mPlayerView_outer.playerView);
					dkpuser_layout.addView(imageViewD2,closeSiteLayout);
					mPlayerView_outer.userName
							.setText(R.string.outer_connect_screen_share);
					mPlayerView_outer.userName
							.setBackgroundColor(R.color.surface_username_color);
					mConfRoom
							.StartVideoPlayerScreen(
									mPlayerView_outer.usedMMID,
									((SurfaceView) (mPlayerView_outer.playerView
											.findViewById(R.id.player_view)))
											.getHolder());
					mPlayerView_outer.isUsing = true;
					isHasDeskTopShare=true;
					return;
				} 
				UpdateRemoteVideoBackground(false);
				UpdateUserList();
				List<String> tempList = mApplication
						.GetRemoteVideoMMIDList();

				// Share devices are taken out of the remote list so that they are not counted as
				// ordinary grid videos.
				if (isHasDeskTopShare) {
					tempList.remove(V2Application.mDesktopShareMMID);
				}
				if (mHasScreenShare) {
					tempList.remove(V2Application.mScreenShareMMID);
				}

				boolean isExist=false;
				// A device already shown in a slot is not added again, so a repeated accept for
				// the same device is ignored.
				for (int j = 0; j < mPlayerViewInfos.length; j++) {
					if (mPlayerViewInfos[j].usedMMID!=null&&mPlayerViewInfos[j].usedMMID.equals(mDevID)) {
						isExist=true;
						break;
					}
				} 
				if(!isExist){
					tempList.add(mDevID);
					int i;
					// The first slot with isUsing false takes the device. When all four slots are
					// busy, nothing is shown for it.
					for (i = 0; i < mPlayerViewInfos.length; i++) {
						if (mPlayerViewInfos[i].isUsing == false) {
							break;
						}
					}
					if (i < mPlayerViewInfos.length) {
						mPlayerViewInfos[i].usedMMID = mDevID;
						ViewGroup parent = (ViewGroup) mPlayerViewInfos[i].playerView
								.getParent();
						if (parent != null) {
							parent.removeView(mPlayerViewInfos[i].playerView);
						}
						vws.add(mPlayerViewInfos[i]);
						remoteVideoLayout
								.addView(mPlayerViewInfos[i].playerView);
						String name = mApplication
								.GetNameByDevID(mPlayerViewInfos[i].usedMMID);
						if (name != null) {
							mPlayerViewInfos[i].userName.setText(name);
							mPlayerViewInfos[i].userName
									.setBackgroundColor(R.color.surface_username_color);
						}
						mConfRoom
								.StartVideoPlayerM(
										mPlayerViewInfos[i].usedMMID,
										((SurfaceView) (mPlayerViewInfos[i].playerView
												.findViewById(R.id.player_view)))
												.getHolder());
						mPlayerViewInfos[i].isUsing = true;
						// The slot records its own array position, which the layout code can use
						// after the vws order changes.
						mPlayerViewInfos[i].index=i;
						refreshWatchVideos();
					}
				}

				return;
			}
			case 18: {
				MsgVideoClose msgVideoClose = (MsgVideoClose) intent
						.getSerializableExtra("MSG");
				String firstDevID=null;
				for (Iterator<Map.Entry<String, String>> it = msgVideoClose.mUserMMIDs
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					 firstDevID = entry.getKey();
					String firstName = entry.getValue();
					break;
				}
				// The closing device is compared with the share device ids, and only when the
				// matching share is active. Both the per-device player and the screen player are
				// stopped.
				if(mHasScreenShare&&firstDevID.equals(V2Application.mScreenShareMMID)){
					mConfRoom.StopVideoPlayer(firstDevID);
					mConfRoom.StopVideoPlayerScreen(mPlayerView.usedMMID);
					screenshare_layout.removeView(mPlayerView.playerView);
					screenshare_layout.removeView(imageViewDl);
					mHasScreenShare=false;
				}
				if(isHasDeskTopShare&&firstDevID.equals(V2Application.mDesktopShareMMID)){
					mConfRoom.StopVideoPlayer(firstDevID);
					mConfRoom.StopVideoPlayerScreen(mPlayerView_outer.usedMMID);
					dkpuser_layout.removeView(mPlayerView_outer.playerView);
					dkpuser_layout.removeView(imageViewD2);
					isHasDeskTopShare=false;
				}
				Log.i("szm1--", "--close---"+"Msg_VideoClose");
				List<String> tempList_0 = mApplication
						.GetRemoteVideoMMIDList();
				for (Iterator<Map.Entry<String, String>> it = msgVideoClose.mUserMMIDs
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					String mDevID = entry.getKey();

					// Only devices present in the remote list are handled. A device is removed
					// from whichever apply list holds it: the close-apply list first, the
					// open-apply list otherwise.
					for (String temp : tempList_0) {
						if (temp.equals(mDevID)) {
							tempList_0.remove(temp);
							if (mApplication.GetLatestApplyCloseVideoMMIDList()
									.contains(mDevID)) {
								mApplication.GetLatestApplyCloseVideoMMIDList()
										.remove(mDevID);
							} else if (mApplication
									.GetLatestApplyVideoMMIDList().contains(
											mDevID)) {
								mApplication.GetLatestApplyVideoMMIDList()
										.remove(mDevID);
							}
							UpdateUserList();
							int i;
							for (i = 0; i < mPlayerViewInfos.length; i++) {
								if (mPlayerViewInfos[i].usedMMID != null
										&& mPlayerViewInfos[i].usedMMID
												.equals(temp)) {
									break;
								}
							}
							if (i < mPlayerViewInfos.length) {
								mConfRoom
										.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);

								// Besides stopping the player, every ConfAV player entry bound to
								// the same id is disabled.
								for (ConfAV.VideoPlayerInfo videoPlayerInfo : mConfRoom.mVideoPlayerInfos) {
									if (mPlayerViewInfos[i].usedMMID
											.equals(videoPlayerInfo.usedMMID)) {
										videoPlayerInfo.videoPlayer.enable(false);
									}

								}
								mPlayerViewInfos[i].isUsing = false;
								mPlayerViewInfos[i].usedMMID = null;
								remoteVideoLayout
										.removeView(mPlayerViewInfos[i].playerView);
								vws.remove(mPlayerViewInfos[i]);
								 // Focus is released once the last grid video has gone.
								 if(vws.size()==0){
									 relaseFoucs();
								 }
							}
							break;
						}
					}
				}
				
				refreshWatchVideos();
				return;
			}
			case 22: {
				MsgVideoStatus msgStatus = (MsgVideoStatus) intent
						.getSerializableExtra("MSG");
				// Only status messages for our own JID are handled. "immediately" opens our video
				// and any other status closes it.
				if (mApplication.mJID.equals(msgStatus.mJid)) {
					if (msgStatus.mStatus.equals("immediately")) {
						if (mConfRoom != null) {
							// Recording starts only while the window is in front. The flag is
							// still set while in the background, and the window-front case starts
							// recording when the window returns.
							if (mbWindowFront) {
								// With H.323 sending enabled, the recorder is reinitialised before
								// starting unless it is already recording.
								if (mApplication.IsSendVideoH323Enabled()
										&& !mConfRoom.IsVideoRecording()) {
									mConfRoom.VideoRecordUninit();
									mConfRoom.VideoRecordInit();
								}
								mConfRoom.StartVideoRecord();
							}
							Log.e("Msg_ConfVideoStatus",
									"mApplication.SetOpenMyVideo(true)");
							mApplication.SetOpenMyVideo(true);
						}
					} else {
						if (mApplication.IsMyVideoOpened()) {
							// A stop that arrives before the AV object exists leaves the opened
							// flag set.
							if (mConfRoom == null) {
								Log.e(TAG,
										"stop my video too quickly, but conf av is null");
								return;
							}
							mConfRoom.StopVideoRecord();
							mApplication.SetOpenMyVideo(false);
						}
					}
				}
				return;
			}
			case 65: {
				UpdateUserList();
				for (int j = 0; j < mPlayerViewInfos.length; j++) {
					String name = mApplication
							.GetNameByDevID(mPlayerViewInfos[j].usedMMID);
					if (name != null) {
						mPlayerViewInfos[j].userName.setText(name);
						mPlayerViewInfos[j].userName
								.setBackgroundColor(R.color.surface_username_color);
					}
				}
				return;
			}
			case 66: {
				MsgDeviceRemove msgDev = (MsgDeviceRemove) intent
						.getSerializableExtra("MSG");
				// Only the first removed device is handled here, and the removed map's iteration
				// order decides which one.
				String firstVideoMMID=null;
				for (Iterator<String> it = msgDev.mDevices.keySet().iterator(); it
						.hasNext();) {
					String VideoMMID = it.next();
					firstVideoMMID=VideoMMID;
					break;
				}
				CloseRemoteVideoforMSG_deviceRemove(firstVideoMMID);
				List<String> tempList = mApplication
						.GetRemoteVideoMMIDList();
				for (String temp : tempList) {
					if (temp.equals(firstVideoMMID)) {
						tempList.remove(temp);
						UpdateUserList();
						int i;
						for (i = 0; i < mPlayerViewInfos.length; i++) {
							if (mPlayerViewInfos[i].usedMMID != null
									&& mPlayerViewInfos[i].usedMMID
											.equals(temp)) {
								break;
							}
						}
						if (i < mPlayerViewInfos.length) {
							mConfRoom
									.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);
							for (ConfAV.VideoPlayerInfo videoPlayerInfo : mConfRoom.mVideoPlayerInfos) {
								if (mPlayerViewInfos[i].usedMMID
										.equals(videoPlayerInfo.usedMMID)) {
									videoPlayerInfo.videoPlayer.enable(false);
								}

							}
							mPlayerViewInfos[i].isUsing = false;
							mPlayerViewInfos[i].usedMMID = null;
							remoteVideoLayout
									.removeView(mPlayerViewInfos[i].playerView);

						}
						break;
					}
				}
				// Share views are detached here, but the share flags are left unchanged.
				if(mHasScreenShare&&firstVideoMMID.equals(V2Application.mScreenShareMMID)){
					mConfRoom.StopVideoPlayerScreen(mPlayerView.usedMMID);
					screenshare_layout.removeView(mPlayerView.playerView);
					screenshare_layout.removeView(imageViewDl);
				}
				if(isHasDeskTopShare&&firstVideoMMID.equals(V2Application.mDesktopShareMMID)){
					mConfRoom.StopVideoPlayerScreen(mPlayerView_outer.usedMMID);
					dkpuser_layout.removeView(mPlayerView_outer.playerView);
					dkpuser_layout.removeView(imageViewD2);
				}
				return;
			}
			case 27: {
				MsgWbCtrl mwc = (MsgWbCtrl) intent
						.getSerializableExtra("MSG");
				
				ConfUser user = mApplication.GetUserByJID(mwc.mUserJID);
				if (user != null) {

					// Purpose values are mapped through their own lookup table. A grant without a
					// control type defaults to "controller".
					switch ($SWITCH_TABLE$calreno$message$MsgWbCtrl$Purpose()[mwc.mPurpose.ordinal()]) {
					case 1:
						mApplication.IsChair();
						break;
					case 2:
						V2Application.mWebControl = false;
						user.SetWbCtrlType(null);
						UpdateUserList();
						break;
					case 4:
						if(mwc.mCtlType==null){
							user.SetWbCtrlType("controller");
						}else{
							user.SetWbCtrlType(mwc.mCtlType);
						}
						V2Application.mWebControl = true;
						UpdateUserList();
						break;
					default:
						break;
					}
				}
				return;
			}
			case 43:
				if (mSharedWin != null && mSharedWin.IsShow() == true) {
					Log.e("ConfActivity", "draw label");
					mSharedWin.DrawLabel();
				}
				return;
			case 40: {
				if (mApplication.mSharedManager != null) {
					MsgSharedDocEnd msgSharedDocEnd = (MsgSharedDocEnd) intent
							.getSerializableExtra("MSG");

					if (mApplication.mSharedManager.mDocList != null) {
						boolean ret = false;
						SharedDoc tempdoc = null;
						for (SharedDoc doc : mApplication.mSharedManager.mDocList) {
							if (doc.mSharedDocJid
									.equals(msgSharedDocEnd.mFileJid)) {
								ret = true;
								tempdoc = doc;
								break;
							}
						}
						// An end message for a document that is not in our list changes nothing.
						if (ret == false)
							return;

						if (tempdoc != null && tempdoc.mNotation != null
								&& tempdoc.mNotation.equals("1")) {
							Toast.makeText(ConfRoomActivity.this,
									R.string.close_app_note, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(
									ConfRoomActivity.this,
									ConfRoomActivity.this
											.getString(R.string.server_close_shareddoc),
									Toast.LENGTH_SHORT).show();
						}

						mApplication.mSharedManager
								.RemoveSharedDoc(msgSharedDocEnd.mFileJid);

					}
					// This break is the only way out of the switch. It falls through to the
					// document-layout check after the switch, while every other case returns.
					break;
				}
				return;
			}
			case 47: {
				StartConf();
				return;
			}
			case 44: {
				UpdateUserList();
				// Once the chair changes, the stored allowed sender no longer matches the chair
				// and is cleared.
				if (mApplication.isChatForbid()
						&& !(mApplication.GetChairUser().GetName())
								.equals(mChatFrom)) {
					mChatFrom = "";
				}

				if (mApplication.IsChair()) {
					Toast.makeText(ConfRoomActivity.this,
							R.string.become_chair_control_all,
							Toast.LENGTH_LONG).show();

					mChairImage.setImageResource(R.drawable.bar_setting_chair_yes);
					mIAmChair.setText(R.string.i_am_chair);
					// Becoming chair sends our own device video at once.
					MsgSendVideo msgSendVideo = new MsgSendVideo();
					msgSendVideo.mJid = mApplication.GetMyJID();
					msgSendVideo.mDeviceMMID = mApplication.GetMyDeviceMMID();
					mApplication.EnqueueMsg(msgSendVideo);
				}

				// Video sync is switched off on a chair change, and the sync and remote lists are
				// emptied.
				if (V2Application.mVideoSync) {
					V2Application.mVideoSync = !V2Application.mVideoSync;
					V2Application.mVideoSyncList.removeAllElements();
					mApplication.GetRemoteVideoMMIDList().clear();
				}

				// mUpLoadFileFlag remembers that becoming chair lifted a file-transfer ban. The
				// ban is restored on the next chair change before being lifted again if we are
				// still chair.
				if (mUpLoadFileFlag) {
					mUpLoadFileFlag = false;
					mApplication.setTransferFileForbid(true);
				}
				if (mApplication.isTransferFileForbid()
						&& mApplication.IsChair()) {
					mUpLoadFileFlag = true;
					mApplication.setTransferFileForbid(false);
				}
				return;
			}
			case 74: {
				String name = V2Application.mLastNickname;
				boolean fond = false;
				for (int i = 0; i < V2Application.mCallUserList.size(); i++) {
					Map<String, Object> usermap = V2Application.mCallUserList
							.get(i);
					// Roll-call handling runs only when our nickname is in the called list. It
					// shows either the result counts or the pending roll-call state.
					if (usermap.get("realname").equals(name)) {
						fond = true;
						break;
					}
				}
				if (fond) {
					if (mApplication.isCallingNameResult()) {
						MsgCallingName callResult = (MsgCallingName) intent
								.getSerializableExtra("MSG");
						CheckCallingNameResultStatus(callResult.mTotal,
								callResult.mRegistered,
								callResult.mAttend_not_register,
								callResult.mNotAttend);
					} else {
						CheckCallingNameStatus();
					}
				}
				return;
			}
			case 75: {
				MsgApplyChair mac = (MsgApplyChair) intent
						.getSerializableExtra("MSG");
				if ("refuse".equals(mac.mFlag)) {
					Toast.makeText(ConfRoomActivity.this,
							R.string.failed_to_moderator, Toast.LENGTH_LONG)
							.show();
				}
				return;
			}
			case 76: {
				MsgUpdateUserList muul = (MsgUpdateUserList) intent
						.getSerializableExtra("MSG");
				ConfUser mUser = V2Application.GetApplication().GetUserByJID(
						muul.mJid);
				if (mUser != null) {
					List<String> mList = mApplication
							.GetLatestApplyVideoMMIDList();
					Vector<DeviceInfo> devices = mUser.Devices();
					int size = devices.size();
					// Applied-for videos of the user's devices are closed before the device list
					// is emptied. The user list is then refreshed.
					if (size != 0) {
						for (int j = 0; j < size; j++) {
							String mDevicesid = devices.get(j).mMMID;
							if (mList.contains(mDevicesid)) {
								CloseRemoteVideo(mDevicesid);
							}
						}
						devices.removeAllElements();
					}
					UpdateUserList();
				}
				return;
			}
			case 30: {
				MsgConfKick msgKick = (MsgConfKick) intent
						.getSerializableExtra("MSG");
				if (mApplication.IsMyselfJID(msgKick.mUserJid)
						&& msgKick.mReason.equals("Chair Kick you out!")) {
					Toast.makeText(mConfActivity,
							getString(R.string.kickout_by_chairman),
							Toast.LENGTH_SHORT).show();
					OperExitConf();
				}
				return;
			}
			case 48:
				// A recording in progress is fully restarted: stop, uninit, init and start, so
				// that it picks up new settings.
				if (mConfRoom.IsVideoRecording()) {
					mConfRoom.StopVideoRecord();
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					mConfRoom.StartVideoRecord();
				}
				return;
			case 49:
				MsgConfSendVideo msgConfSendVideo = (MsgConfSendVideo) intent
						.getSerializableExtra("MSG");
				if (msgConfSendVideo.mType.equals("h323")) {
					if (msgConfSendVideo.mCancel == true) {
						if (mConfRoom.IsVideoRecording()) {
							mConfRoom.StopVideoRecord();
							mConfRoom.VideoRecordUninit();
							mConfRoom.VideoRecordInit();
							mConfRoom.StartVideoRecord();
						}
					}
				}
				return;
			case 57:
				Toast.makeText(mConfActivity, getString(R.string.trans_file_failed),
						Toast.LENGTH_SHORT).show();
				return;
			case 59: {
				MsgUploadFileComplete mug = (MsgUploadFileComplete) intent
						.getSerializableExtra("MSG");
				FileTransInfo fileinfo = mApplication
						.RemoveTransFileInfo(mug.mFileJID);

				if (fileinfo != null && mug.mSuccess == true) {
					FileUploadAndDownload fileUploadAndDown=new FileUploadAndDownload();
					fileUploadAndDown.isDownload=false;
					// The display name is the part after the last "/". For example,
					// "/sdcard/a/b.txt" gives "b.txt". A path with no "/" is kept whole.
					fileUploadAndDown.mDesc=fileinfo.mFilePath.substring(fileinfo.mFilePath.lastIndexOf("/")+1);
					// The size is truncated to int, so files of 2 GiB or more do not fit.
					fileUploadAndDown.mSize=(int) fileinfo.mFileSize;
					fileUploadAndDown.mFromUser=V2Application.mLastNickname;
					mFileUpAndDownList.add(fileUploadAndDown);
					if (fileTransportDialog != null && fileTransportDialog.isShowing()
							&& fileDownAdapter != null) {
						fileDownAdapter.notifyDataSetChanged();
					}
				}
				return;
			}
			case 50: {
				MsgFileTransMessage msgFileTransMessage = (MsgFileTransMessage) intent
						.getSerializableExtra("MSG");

				FileUploadAndDownload fileUpAndDown=new FileUploadAndDownload();
				fileUpAndDown.isDownload=true;
				fileUpAndDown.mFromUser=msgFileTransMessage.mFromUser;
				fileUpAndDown.mJid=msgFileTransMessage.mJid;
				fileUpAndDown.mDesc=msgFileTransMessage.mDesc;
				fileUpAndDown.mSize=msgFileTransMessage.mSize;
				fileUpAndDown.mConfID=msgFileTransMessage.mConfID;
				fileUpAndDown.mFilePath=msgFileTransMessage.mFilePath;
				fileUpAndDown.downloadStatic=msgFileTransMessage.downloadStatic;
				fileUpAndDown.mType=msgFileTransMessage.mType;
				mFileUpAndDownList.add(fileUpAndDown);
				if (fileTransportDialog != null && fileTransportDialog.isShowing()
						&& fileDownAdapter != null) {
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			}
			case 51: {
				MsgFileDownloadPath fileDownloadPath = (MsgFileDownloadPath) intent
						.getSerializableExtra("MSG");
				synchronized (fileDownListLock) {
					fileDownList.add(fileDownloadPath);
				}
				if (fileDownThead != null && fileDownThead.isAlive())
					return;
				// A single worker drains fileDownList one file at a time. A new worker is started
				// only when none is alive, so paths queued while one runs are picked up by that
				// same worker.
				fileDownThead = new Thread(new Runnable() {

					@Override
					public void run() {
						// fileDownStop is volatile so that a stop set from another thread is seen
						// here between downloads. A download already in progress is not
						// interrupted.
						while (!fileDownStop) {

							MsgFileDownloadPath currMsgFileDownloadPath = new MsgFileDownloadPath();

							// The claim is made under the lock and the entry is marked DOWNLOADING
							// before the lock is released, so no other pass picks the same entry
							// twice. Only the fields needed for the download are copied out.
							synchronized (fileDownListLock) {
								for (MsgFileDownloadPath msgFileDownloadPath : fileDownList) {
									if (msgFileDownloadPath.mDownloadstate == MsgFileDownloadPath.DownLoadState.DOWNLOADWAIT) {
										currMsgFileDownloadPath.mFileJID = msgFileDownloadPath.mFileJID;
										currMsgFileDownloadPath.mDownloadURL = msgFileDownloadPath.mDownloadURL;
										currMsgFileDownloadPath.mFilePath = msgFileDownloadPath.mFilePath;
										currMsgFileDownloadPath.mDownloadstate = msgFileDownloadPath.mDownloadstate = MsgFileDownloadPath.DownLoadState.DOWNLOADING;
										break;
									}
								}
							}

							// If no entry is waiting, the URL stays null and the worker exits. The
							// next path that arrives starts a fresh worker.
							if (currMsgFileDownloadPath.mDownloadURL == null) {
								break;
							}

							try {
								FileDownloadThread.fileDownloadToFile(
										currMsgFileDownloadPath.mDownloadURL,
										currMsgFileDownloadPath.mFilePath);

								// The finished entry is removed under the same lock used by the
								// receiver to add entries, so adding and removing never interleave
								// on the list.
								synchronized (fileDownListLock) {
									for (MsgFileDownloadPath msgFileDownloadPath : fileDownList) {
										if (msgFileDownloadPath.mFileJID == currMsgFileDownloadPath.mFileJID) {
											fileDownList
													.remove(msgFileDownloadPath);
											break;
										}
									}
								}

								Log.i("wzl",
										"\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");

								// The handler gets message code 0 with the file JID as the object.
								// This happens only after the entry has left the queue.
								if (handler != null) {
									handler.obtainMessage(
											0,
											currMsgFileDownloadPath.mFileJID)
											.sendToTarget();

									String path = currMsgFileDownloadPath.mFilePath;
									int index = path.lastIndexOf("/");
									path = path.substring(0, index)+path.substring(index);
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.i("wzl",
									"\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");

						}
					}
				});

				fileDownThead.start();

				return;
			}
			case 52:
				mFileUpAndDownList.clear();
				if (fileTransportDialog != null && fileTransportDialog.isShowing()
						&& fileDownAdapter != null) {
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			case 78: {
				MsgDesktopShare msgMsds = (MsgDesktopShare) intent
						.getSerializableExtra("MSG");
				Log.e("szm--", "----Msg_DesktopShare-----" + msgMsds.mType);
				if ("start".equalsIgnoreCase(msgMsds.mType)) {
					desktop_share.setVisibility(View.VISIBLE);

				} else {
					// When desktop sharing stops, the view returns to the user list. If the
					// desktop view was open, a close request for that device is sent.
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					desktop_share.setVisibility(View.GONE);
					openUserList();
					showLeftColumn();
					mScreenShare.setChecked(false);
					mzhanwei.setChecked(false);
					mUsers.setChecked(true);
					mDocument.setChecked(false);

					mChat.setChecked(false);
					if (isDesktopShow) {
						MsgCloseVideo msgClose = new MsgCloseVideo();
						msgClose.mSrcDeviceID = mPlayerView_outer.usedMMID;
						msgClose.mSrcLocate = mApplication.GetMyLocate();
						msgClose.mMyMMID = mApplication.GetMyMMID();
						mApplication.EnqueueMsg(msgClose);
						isDesktopShow = false;
						dkpuser_layout.setVisibility(View.GONE);
					}
					remoteVideoLayout.setVideoLayoutMode(0);

				}

				return;
			}
			case 77: {
				MsgScreenShare msgMss = (MsgScreenShare) intent
						.getSerializableExtra("MSG");
				Log.e("szm--", "----Msg_ScreenShare-----" + msgMss.mType);
				if ("start".equalsIgnoreCase(msgMss.mType)) {
					mScreenShare.setVisibility(View.VISIBLE);

				} else {
					// When screen sharing stops, the view returns to the user list. If the share
					// view was active, a close request for that device is sent.
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					mScreenShare.setVisibility(View.GONE);
					openUserList();
					showLeftColumn();
					mScreenShare.setChecked(false);
					mzhanwei.setChecked(false);
					mUsers.setChecked(true);
					mDocument.setChecked(false);
					mChat.setChecked(false);
					if (mHasScreenShare) {
						MsgCloseVideo msgClose = new MsgCloseVideo();
						msgClose.mSrcDeviceID = mPlayerView.usedMMID;
						msgClose.mSrcLocate = mApplication.GetMyLocate();
						msgClose.mMyMMID = mApplication.GetMyMMID();
						mApplication.EnqueueMsg(msgClose);
						isShareScreen = false;
						screenshare_layout.setVisibility(View.GONE);
					}
					remoteVideoLayout.setVideoLayoutMode(0);

				}

				return;
			}
			case 61: {
				MsgCreateTransport msgCrt = (MsgCreateTransport) intent.getSerializableExtra("MSG");
				if (msgCrt.mmType.equals("video")) {
					// Video transports for our own device or the screen-share device are always
					// created. Other sources need an entry in the remote video list.
					if (msgCrt.srcMMID.equals(mApplication.GetMyDeviceMMID())||msgCrt.srcMMID.equals(V2Application.mScreenShareMMID)) {

					} else {
						List<String> tempList = mApplication
								.GetRemoteVideoMMIDList();
						if (tempList != null) {
							if (tempList.contains(msgCrt.srcMMID) == false
									|| msgCrt.srcMMID == null) {
								return;
							}
						} else {
							Log.e("", "GetRemoteVideoMMIDNodes() return null");
							return;
						}

					}
				}
				// Non-video media types skip the checks above and always create the transport.
				mConfRoom.CreateTransport(msgCrt.srcMMID, msgCrt.dstMMID,
						msgCrt.mmType, msgCrt.transNum);
				return;
			}case 60:{
				MsgCreateAudioUdp msgAudioUdp = (MsgCreateAudioUdp) intent.getSerializableExtra("MSG");
				
				mConfRoom.CreateAudioUdpTrans(msgAudioUdp.mAudioPort);
				return;
			}
			case 68: {
				mbWindowFront = true;
				// On return to the front, the recorder is always re-initialised. Any audio record
				// pause that was pending is reopened, and playback resumes if anyone is speaking.
				if (mbWindowFront) {
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					if (mApplication.IsMyVideoOpened()
							&& !mConfRoom.IsVideoRecording()) {
						mConfRoom.StartVideoRecord();
					}
					if (mbNeedReopenAudioRecord) {
						mbNeedReopenAudioRecord = false;
						ChangeAudioMode();
						mConfRoom.StartAudioRecord();
					}
					if (mApplication.IsAnyoneSpeaking()) {
						Log.e(TAG,
								"----\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6714\u951f\u65a4\u62f7\u8dc3\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd----");
						mConfRoom.StartAudioPlayer();
						ChangeAudioMode();
					}
				}
				// Views of the grid slots in use are reattached to the remote layout, removed from
				// any old parent first.
				for (int i = 0; i < mPlayerViewInfos.length; i++) {
					if (mPlayerViewInfos[i].isUsing) {
						ViewGroup parent = (ViewGroup) mPlayerViewInfos[i].playerView
								.getParent();
						if (parent != null) {
							parent.removeView(mPlayerViewInfos[i].playerView);
						}
						remoteVideoLayout
								.addView(mPlayerViewInfos[i].playerView);
					}
				}
				return;
			}
			case 71: {
				Bundle b = intent.getBundleExtra("MSG");
				int mediatype = b.getInt("mediatype");
				int status = b.getInt("status");
				String srcMMID = b.getString("srcMMID");
				int transno = b.getInt("transno");
				int reconnect = b.getInt("reconnect");
				// Only a negative status is passed on as a link error. Zero and positive statuses
				// are ignored.
				if (status < 0) {
					mConfRoom.ProcessLinkError(mediatype, srcMMID, transno,
							reconnect);
				}
				return;
			}
			case 72:
				break;
			case 73: {
				CheckRaisingHandStatus();
				return;
			}
			case 41:
				if (layoutMode == LayoutMode.DOC_LAYOUT) {
					UpdateShareDocList();
				}
				return;
			default:
				return;
			}

			// a shared document was closed: leave the document layout if nothing is shared any more
			if (mApplication.mSharedManager != null) {
				if (!mApplication.mSharedManager.HasSharedDoc()
						&& mSharedWin != null && mSharedWin.IsShow()
						&& layoutMode == LayoutMode.DOC_LAYOUT) {
					mUsers.setChecked(true);
					mDocument.setChecked(false);
					showLeftColumn();
					openUserList();
					boolean reopenVideo = false;
					if (layoutMode == LayoutMode.DOC_LAYOUT) {
						reopenVideo = true;
					}
					// After openUserList the mode is read again. If it has already switched to the
					// user list, the doc layout is left untouched.
					if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
						return;
					}
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					if (reopenVideo) {
						if (docmode_layout == null) {
							docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
						}
						isShareDoc = false;
						docmode_layout.setVisibility(View.GONE);
						remoteVideoLayout.setVideoLayoutMode(0);
					}
				}
				// In any other case, a doc layout that is still showing refreshes its document
				// list.
				if (layoutMode == LayoutMode.DOC_LAYOUT) {
					UpdateShareDocList();
				}
			}
		}

	}
}
