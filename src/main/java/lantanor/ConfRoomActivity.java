/*
 * Runs the meeting room of a conference client: up to four remote camera videos plus screen-share
 * and desktop-share views, a local preview, a left column that shows users, shared documents or
 * chat, and a bottom bar. Conference events arrive as "v2message" broadcasts, and
 * MyBroadCastReceiver dispatches them by MsgType; taps go through RadioButtonOnclickListener. Both
 * update state held in V2Application and queue requests with EnqueueMsg, while one ConfAV instance
 * does capture and playback. A one-second timer, a user-list thread and a download thread hand
 * their results to the main-thread handler. OperExitConf requests the exit once, and
 * Msg_ConfExitComplete finishes the screen.
 */
package lantanor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.v2.meet.phone.R;
import com.v2.phone.ConferenceList;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MyUtils;

import lantanor.adapter.MyListAdapter;
import lantanor.adapter.ShareDocListAdapter;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import util.CharacterParser;
import util.CommonDialog;
import util.DensityUtils;
import util.MyDate;

import v2av.ConfAV;
import v2av.IRTStatusListener;
import v2av.VideoPlayer;
import v2av.VideoRecorder;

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
import calreno.message.MsgConfChair;
import calreno.message.MsgConfExit;
import calreno.message.MsgConfKick;
import calreno.message.MsgConfLeave;
import calreno.message.MsgConfSendVideo;
import calreno.message.MsgConfSync;
import calreno.message.MsgConfSyncList;
import calreno.message.MsgCreateAudioUdp;
import calreno.message.MsgCreateTransport;
import calreno.message.MsgDesktopShare;
import calreno.message.MsgDeviceRemove;
import calreno.message.MsgFileDownloadPath;
import calreno.message.MsgFileTransMessage;
import calreno.message.MsgKickOut;
import calreno.message.MsgOpenVideo;
import calreno.message.MsgRaisingHand;
import calreno.message.MsgScreenShare;
import calreno.message.MsgSendVideo;
import calreno.message.MsgSharedDocEnd;
import calreno.message.MsgTransferFile;
import calreno.message.MsgUpdateUserList;
import calreno.message.MsgUploadFileComplete;
import calreno.message.MsgVideoAccept;
import calreno.message.MsgVideoClose;
import calreno.message.MsgVideoStatus;
import calreno.message.MsgVoiceAccept;
import calreno.message.MsgVoiceApply;
import calreno.message.MsgVoiceMute;
import calreno.message.MsgVoiceMuteAll;
import calreno.message.MsgVoiceRefuse;
import calreno.message.MsgVoiceStop;
import calreno.message.MsgWannaEnter;
import calreno.message.MsgWbCtrl;
import calreno.shareddoc.SharedDoc;
import calreno.shareddoc.SharedDocManager;

/**
 * Description：会议界面
 */

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity
{
	private static String TAG = "ConfRoomActivity";
	// Radio button that is checked whenever the left column slides away or a share view closes, so
	// that none of the visible tabs (users, documents, chat) keeps its checked state.
	RadioButton mPlaceholderRadio;
	
	// Player slots currently attached to remoteVideoLayout, in the order they were added. A slot's
	// position in this list, not its index in mPlayerViewInfos, is the tag that refreshWatchVideos
	// puts on its surface and the value that a double tap later passes to foucsOne.
	List<PlayerViewInfo> vws = new ArrayList<PlayerViewInfo>();
	private ListView mListView = null;
	// Rows for the user list adapter. The Task thread replaces this reference with a fresh list
	// from buildUserListData and then posts handler message 5, so the adapter receives the new
	// list on the main thread.
	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String, Object>>();

	// Created lazily by handler message 5 on the first user-list build. Until it exists,
	// UpdateUserList and the search box change nothing on screen.
	private MyListAdapter adapter = null;

	// Shared layout for the two 28dp close icons in the top-right corner of the screen-share and
	// desktop-share views, 8px from the edges; built in onCreate once density is known.
	RelativeLayout.LayoutParams closeSiteLayout;

	private EditText mSearchUser;
	View mUserView;

	View mChatView;

	LinearLayout linearLayout_left, videoArea, roombottom;
	RelativeLayout linearLayout_right;
	LinearLayout docmode_layout;
	RelativeLayout dkpuser_layout, screenshare_layout;

	RadioButton mUsers, mChat, mDocument, desktop_share, mScreenShare;
	// Parallel lists for the shared-document tree: parent entry i is one document and child entry
	// i holds that document's page rows. getShareDocListData clears and refills both in place, so
	// the lists madapter was built with stay the ones it reads.
	ShareDocListAdapter madapter = null;
	List<Map<String, Object>> shareDocListParentData = null;
	List<List<Map<String, Object>>> shareDocListallChildData = null;
	private ExpandableListView mShareDocListView;
	View mShareDocView;
	private ProgressBar mLoadingUser;
	private ImageView imageViewUser, imageViewShareDoc, imageViewD2,
			imageViewChat, imageViewDl;
	private EditText chat_edit;
	private ImageButton mBtnSend;
	private Button BT_speak;

	// Chat history shown by mChatAdapter. Messages received while another tab is open are appended
	// to mDataArrays without notifying the adapter.
	private ChatMsgViewAdapter mChatAdapter;
	private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();
	private ListView chat_list;
	private ImageView mClean;
	private Button button_save;
	private TextView folder_path_textview;
	// Listing, adapter and popup of the file chooser opened by showFileChooserPop. fileList is
	// replaced each time the user moves into or out of a folder.
	private List<File> fileList;
	private FileChooserAdapter fileSaveAdapter;
	private PopupWindow fileSaveWindow;
	// Static handle to the running instance. initViews sets it and the exit-complete branch clears
	// it. Toasts and SharedDocContentWindow use it as their context.
	public static ConfRoomActivity mConfActivity;
	private IWXAPI api;
	// Meeting details read from MyUtils.getConfInfo in getMeetInfoAndInitActionBar. They fill the
	// info dialog and the SMS and WX invitation texts.
	private String mConfid;
	private ConfUser mCurUser;
	private Map<String, Object> mCurUserState;
	// Set by StartConf once media are running and cleared by OperExitConf. onResume uses it to
	// choose between a resume broadcast and the first-entry welcome.
	private boolean mbAlreadyEnter = false;
	// True while the activity is in front. onResume (first entry) and Msg_ConfResume set it,
	// onPause clears it. Msg_ConfVideoStatus starts own video only while it is true.
	private boolean mbWindowFront = false;
	// Set once OperExitConf has paused media and freed the slots, so that onPause and a second
	// exit do not do it again.
	private boolean mbConfExited = false;
	private String mTopic;
	private String mBeginTime;
	private String mEndTime;
	private String mConfPasswd;
	private String mAttendnum;
	private TextView mMeetingTopic;
	private String mServerIp;
	// Guards OperExitConf so the exit request is queued only once. The back-key dialog, kick,
	// leave events and onDestroy all call it.
	private boolean mPerExited = false;
	// Guards the exit-complete branch so the navigation and finish run a single time.
	private boolean mbExitConfComplete = false;
	// Download queue: the receiver adds MsgFileDownloadPath entries and one worker thread takes
	// them in order, and every access to fileDownList holds fileDownListLock. fileDownStop is
	// volatile because onDestroy sets it on the main thread while the worker reads it between
	// files.
	private volatile boolean fileDownStop = false;
	private Thread fileDownThead = null;
	private List<MsgFileDownloadPath> fileDownList = new ArrayList<MsgFileDownloadPath>();
	private Object fileDownListLock = new Object();
	// The file jid that was current before the last DisplayDoc. UpdateShareDocList compares it
	// with the adapter's current jid and expands a group only when the displayed document changes.
	public String mstrLastFileJid;

	static View local_video_frame;
	public ImageView mNoVideoPic = null;
	public ImageView mNoAuthorView = null;

	private BroadcastReceiver mBCReceiver;
	public ConfAV mConfRoom = null;
	// Set by PauseConf when the microphone was recording. StartConf or Msg_ConfResume then start
	// recording again and clear it.
	private boolean mbNeedReopenAudioRecord = false;
	// False means the next press of the speak button sends an apply; true means it sends a stop.
	// Only DoVoice changes it, so presses alternate between the two.
	private boolean mbLastVoiceState = false;
	// Radio buttons of the video settings dialog, keyed 0 to 3 in display order. lastCheckFlag and
	// lastCheckCodeRateFlag are indexes into these groups, while lastFpsFlag is the frame rate
	// itself. onDestroy saves all three to default preferences and initConfAV reads them back.
	private Map<Integer, RadioButton> mapResolutions = null;
	private Map<Integer, RadioButton> mapCodeRates = null;
	private RadioButton[] radioButtons;
	private RadioButton[] radioButtonsCodeRates;
	private int lastCheckFlag = 1;
	private int lastCheckCodeRateFlag = 1;
	private int lastFpsFlag = 5;
	// Created the first time the document tab opens and kept afterwards. DisplayDoc, noDocDisplay
	// and the label event act only while it is showing.
	public SharedDocContentWindow mSharedWin = null;
	private String mVoiceApplyUserName = null;
	private String mWBCtrlApplyUserName = null;
	private ImageButton btnSwitchCamera = null;
	private TextView mIAmChair;
	static View mSettingView;
	static View parentView;
	// Tick source built once by StartConf. It is cancelled both by OperExitConf and by onDestroy,
	// and each step is guarded by a null check.
	private Timer mConfTimer = null;
	private TimerTask mConfTimerTask = null;
	private MyUtils mUtils = MyUtils.GetUtils();
	private PopupWindow mSettingPopWindow = null;
	private PopupWindow mPopupMenu;
	private Dialog videoSettingDialog;
	private V2Application mApplication = null;
	private BroadcastReceiver mHeadsetBC = null;
	boolean changID = false;
	// Chat mode, compared against V2Application.PRIVATE_CHAT and PBULIC_CHAT. The chat tab sets
	// PBULIC_CHAT and the popup's send-message item sets PRIVATE_CHAT.
	private int chatFlag = 2;
	// Name of the private-chat recipient. It is appended to the outgoing address as locate/name
	// and shown in the hint text mChatToText.
	private String mChatToWho = "";
	private String mChatToText = "";
	private String contentMsg = "";
	private String mSearchText = "";
	// Holds the chair's name after the chair sends this user a private-type message while chat is
	// forbidden. send() then lets a non-chair reply to the chair. PauseConf clears it, and so does
	// a chair change.
	private String mChatFrom = "";
	// Which content the left column and main area currently show. Every tab handler switches on
	// it, so it must change whenever the column's content is replaced.
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;

	// 配置项键名
	private static final String BVOLUME = "broadcase_volume";
	// SVOLUME holds the user's own voice-call level, saved by onStart and restored by onStop.
	// ISSILENCE holds the mute toggle. BVOLUME above holds the meeting's level.
	private static final String SVOLUME = "system_broadcase_volume";
	private static final String ISSILENCE = "is_silence";
	// The meeting's voice-call volume. The mute toggle stores the level here before setting the
	// stream to 0, and onStop saves it clamped to the stream maximum.
	private int currentBroadcaseVolume;
	private boolean isSilence;

	// Detector used by the remote-video touch listeners. refreshWatchVideos replaces it, and every
	// listener reads the field at touch time, so the newest detector serves all surfaces.
	public GestureDetector GestureD;
	public int mCurrentPageNum;
	// Position in vws of the remote video touched last. It is set before the event reaches
	// GestureD, so onDoubleTap knows which video to focus.
	private int index;
	// Left edge of screenshare_layout saved when a video is focused. relaseFoucs moves
	// dkpuser_layout back to it.
	private int left;
	// Flipped by each press of a float/dock icon. relaseFoucs shows the left column beside the
	// video only when it is false.
	boolean isFloat;
	// True while the local preview is at its large size. OnLocalGestureDetector flips it on each
	// double tap.
	public boolean isLocalDc;
	// Set only when the server connection closes. The exit-complete branch reads it, sends the
	// reconnection broadcast and clears it.
	boolean isReconnect;
	// Whether the document area or the screen-share area was showing before a double-tap focus, so
	// relaseFoucs can bring it back.
	boolean isShareDoc;
	boolean isShareScreen;

	// Dialogs kept in fields so that closeAllDialog can dismiss whichever are still showing when
	// the activity is destroyed.
	CommonDialog exitDialog;
	CommonDialog mRaisingHandDialog;
	CommonDialog confinfoDialog;
	CommonDialog becomeChairDialog;
	CommonDialog inviteDialog;
	CommonDialog mCallingNameResult;
	CommonDialog mCallingNameDialog;
	CommonDialog reconnectDialog;

	// An instance restored from saved state is closed at once rather than resumed with empty
	// meeting fields.
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "\u951f\u65a4\u62f7Activity\u951f\u65a4\u62f7\u7cfb\u7edf\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		this.finish();
	}

	private SurfaceView surview;
	private ImageView linearLayout_06_Img;
	private TextView mVideoSync;
	private ImageView mVideoSyncImg;
	private TextView ysq_textV;
	private ImageView mChairImage;
	RadioButtonOnclickListener listener;
	LinearLayout layout_wechat, layout_sms;
	LinearLayout layout01, layout02, layout03, layout04, layout05, layout06,
			layout07, layout08, layout09;

	// One row of the file-transfer dialog: either an upload this user finished (isDownload false)
	// or a file offered for download. downloadStatic holds a MsgFileTransMessage state constant.
	// Handler message 0 sets it to DOWNLOADED, and a failed download resets it to UNDOWNLOAD.
	public class FileUploadAndDownload
	{
		public boolean isDownload;
		public String mFromUser = null;
		public String mDesc = null;
		public int mSize = 0;

		public String mJid = null;
		public String mConfID = null;
		public String mFilePath = null;
		public String mType = null;
		public int downloadStatic;

		public FileUploadAndDownload()
		{
			// Entries default to the download direction, not yet downloaded.
			isDownload = true;// 是否为下载
			downloadStatic = MsgFileTransMessage.UNDOWNLOAD;// 3：下载完毕
		}

	}

	boolean isBluetoothHeadsetConnected;
	// Rows of the file-transfer dialog. The receiver and the handler change this list only on the
	// main thread, and fileDownAdapter shows this same list.
	private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<FileUploadAndDownload>();
	private Dialog fileTransportDialog;
	private FileDownAdapter fileDownAdapter = null;
	// Set when a tab is pressed or the column is switched to floating. It starts the five-tick
	// countdown in handler message 1 that hides a floating column.
	public boolean mFloadChange = false;
	// Tick counters for handler messages 1 and 6. Each resets to 0 when it reaches 5.
	private int timeFlag = 0;
	private int mSleepFlag = 0;
	Map<String, Object> cv = null;
	String isdevice = null;
	String color = null;
	String strDevID = null;
	String userType = null;
	String strStyle = null;
	List<String> openList = null;
	// Worker that rebuilds the user-list rows off the main thread. Callers request a build with
	// startTask and then notify userListViewUpdataTaskLock to wake it.
	Task userListViewUpdataTask = new Task();
	Object userListViewUpdataTaskLock = new Object();
	// Main-thread handler keyed by msg.what: 0 means a download finished and obj is its file jid;
	// 1 and 6 are the one-second ticks from StartConf's timer; 2 and 3 show and hide the user-list
	// spinner; 4 and 5 refresh the user-list adapter.
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0: // 视频会议中有文件下载完毕了，需要更新界面
			{
				// Every download row with this jid is marked finished and a toast is shown for
				// each match. The dialog's list is redrawn only while the dialog is open.
				String jid = (String) msg.obj;
				Log.i("szm--", jid);
				for (FileUploadAndDownload fileUpAndDown : mFileUpAndDownList)
				{
					if (fileUpAndDown.isDownload
							&& fileUpAndDown.mJid.equals(jid))
					{
						fileUpAndDown.downloadStatic = MsgFileTransMessage.DOWNLOADED;// 下载结束
						Toast.makeText(ConfRoomActivity.this,
								R.string.download_complete, Toast.LENGTH_LONG)
								.show();
					}
				}

				if (fileTransportDialog != null && fileTransportDialog.isShowing())
				{
					if (fileDownAdapter != null)
					{
						fileDownAdapter.notifyDataSetChanged();
					}
				}

				break;
			}
			case 1:
				// Ticks are counted only after mFloadChange is set, and a new press does not reset
				// the count. On the fifth tick, about five seconds at one tick per 1000 ms, a
				// floating column that is still visible slides out. The checked tab then becomes
				// the share tab that matches the layout, or else the placeholder. The counter and
				// flag are cleared even when the column is docked.
				if (mFloadChange)
				{

					timeFlag++;
					Log.i(TAG, "\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7  \u951f\u65a4\u62f7 = " + timeFlag);
					if (timeFlag == 5)
					{
						if (V2Application.mLeftColumnIsFloat)
						{// 浮动
							if (linearLayout_left.getVisibility() != View.GONE)
							{// 侧边栏尚未隐藏
								linearLayout_left.startAnimation(getHindAnimation());
								mUsers.setChecked(false);
								mDocument.setChecked(false);
								mChat.setChecked(false);
								if (mHasScreenShare
										&& layoutMode == LayoutMode.SCREENSHARE_LAYOUT)
									mScreenShare.setChecked(true);
								else if (isHasDeskTopShare
										&& layoutMode == LayoutMode.DKPUSER_LAYOUT)
									desktop_share.setChecked(true);
								else{
									desktop_share.setChecked(false);
									mScreenShare.setChecked(false);
									mPlaceholderRadio.setChecked(true);
								}
							}
							Log.i(TAG, "\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7 5 \u951f\u65a4\u62f7  \u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 ");
						}
						timeFlag = 0;
						mFloadChange = false;
					}
				}
				break;
			case 2:
				mLoadingUser.setVisibility(View.VISIBLE);
				break;
			case 3:
				mLoadingUser.setVisibility(View.GONE);
				break;

			// Case 4 has no break: after UpdateUserList it continues into case 5, which creates
			// the adapter on first use or else passes it the current mAllUsersListData.
			case 4:
				UpdateUserList();
			case 5:
				if (adapter == null)
				{
					adapter = new MyListAdapter(ConfRoomActivity.this,
							mAllUsersListData);
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				} else
					adapter.notifyDataSetChanged(mAllUsersListData);
				break;
			case 6:
				// While V2Application.mHasH323 is set, counts five ticks. Then, if this user is
				// chair, it asks for its own device's video to be sent with mCancel false. The
				// flag is cleared afterwards, so this happens once each time the flag is raised.
				if (V2Application.mHasH323)
				{
					mSleepFlag++;
					Log.i(TAG, "\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7  \u951f\u65a4\u62f7 = " + mSleepFlag);
					if (mSleepFlag == 5)
					{
						if (mApplication.IsChair() && V2Application.mHasH323)
						{
							MsgSendVideo msgSendVideo = new MsgSendVideo();
							msgSendVideo.mJid = mApplication.GetMyJID();
							msgSendVideo.mDeviceMMID = mApplication.GetMyDeviceMMID();
							msgSendVideo.mCancel = false;
							Log.i(TAG, "mDeviceMMID = " + msgSendVideo.mDeviceMMID);
							mApplication.EnqueueMsg(msgSendVideo);
						}
						mSleepFlag = 0;
						V2Application.mHasH323 = false;
					}
				}
				break;
			}
		}
	};
	// Remembers that file transfer was forbidden when this user became chair, and that the forbid
	// was lifted for them. Msg_ConfChair puts the forbid back at the next chair change.
	private boolean mUpLoadFileFlag = false;
	// Device of the screen share and of the external desktop share. Each is copied from
	// V2Application when its tab is pressed.
	DeviceInfo mDeviceInfo = null;
	DeviceInfo mDeviceInfo_outer = null;
	// True while the screen-share or desktop-share video plays in its own view. Msg_VideoAccept
	// sets these flags and Msg_VideoClose clears them.
	boolean mHasScreenShare = false;
	boolean isHasDeskTopShare = false;
	private SurfaceView mSVAuthor = null;
	private SurfaceView mSVPlayer = null;
	// Four player slots for remote cameras, plus mPlayerView for the screen share and
	// mPlayerView_outer for the desktop share. SetPortraitView builds all of them once and they
	// are reused for the whole meeting.
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];
	public PlayerViewInfo mPlayerView = null;
	public PlayerViewInfo mPlayerView_outer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	public SVPlayerCallback mCallback = new SVPlayerCallback();

	// isDesktopShow is true while the desktop-share area is visible. isHasDoubleClickAny is true
	// while one remote video is focused full screen.
	boolean isDesktopShow;
	boolean isHasDoubleClickAny;
	private String mRemoteDevID = null;
	// The platform returns null when the device has no Bluetooth, which ChangeAudioMode checks
	// before querying headset state.
	BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();

	// Sets up the window, views, action bar and user-list worker, copies the display rotation to
	// the video classes, creates ConfAV and registers the receivers. The order matters.
	// SetPortraitView must run first, because getMeetInfoAndInitActionBar reads mSVAuthor and
	// initConfAV reads mApplication, and initViews sets both. btnSwitchCamera must also exist
	// before the camera count is checked.
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "_____onCreate_____");

		// The meeting runs full screen with the screen kept on and shown over the lock screen. The
		// soft keyboard starts hidden.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// this
																		// code
																		// hide
																		// top
																		// bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		SetPortraitView();

		getMeetInfoAndInitActionBar();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Log.i(TAG, "\u951f\u8857\u4f19\u62f7\u951f\u65a4\u62f7\u5e55\u951f\u8857\u618b\u62f7\u951f\u65a4\u62f7\u4e3a\u951f\u65a4\u62f7" + dm.widthPixels + " X " + dm.heightPixels
				+ " " + dm.density + " " + dm.densityDpi + " " + dm.scaledDensity
				+ " " + dm.xdpi + " " + dm.ydpi);
		
		// The user list view is built at once and the worker is woken to fill it. The thread is
		// started only if it is not yet alive. If a build is already running, that build is
		// flagged cancelled and a new one requested. notify then wakes the thread if it is
		// waiting.
		if(mUserView == null){
			openUserList();
			if(!userListViewUpdataTask.isAlive()){
				userListViewUpdataTask.start();
			}
			if(!userListViewUpdataTask.getTaskIsRun()){
				userListViewUpdataTask.startTask();
			}
			else{
				userListViewUpdataTask.cancelTask();
				userListViewUpdataTask.startTask();
			}
			
			synchronized (userListViewUpdataTaskLock) {
				userListViewUpdataTaskLock.notify();
			}
		}

		// Display rotation is copied as degrees into the static DisplayRotation of both
		// VideoPlayer and VideoRecorder; for example ROTATION_90 gives 90.
		if (Build.VERSION.SDK_INT > 7) {
			Display display = getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();

			switch (rotation) {
			case Surface.ROTATION_0:// 手机处于正向0度
				VideoPlayer.DisplayRotation = 0;
				VideoRecorder.DisplayRotation = 0;
				break;
			case Surface.ROTATION_90:// 手机顺时针90度
				VideoPlayer.DisplayRotation = 90;
				VideoRecorder.DisplayRotation = 90;
				break;
			case Surface.ROTATION_180:// 手机顺时针180度
				VideoPlayer.DisplayRotation = 180;
				VideoRecorder.DisplayRotation = 180;
				break;
			case Surface.ROTATION_270:// 手机顺时针270度
				VideoPlayer.DisplayRotation = 270;
				VideoRecorder.DisplayRotation = 270;
				break;
			}
		}
		
		initConfAV();
		// The switch-camera button stays visible only when ConfAV reports at least two cameras.
		if (mConfRoom.CameraNum() < 2) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);
		}

		// Conference events reach this activity as "v2message" broadcasts. From API 33 the
		// receiver is registered as not exported, so only broadcasts from inside the app, such as
		// the one onResume sends with setPackage, are delivered.
		mBCReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter("v2message");
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBCReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBCReceiver, filter);
		}
		
		// Headset plug events switch ConfAV's routing and echo-control modes while the meeting
		// runs.
		mHeadsetBC = new HeadSetPlugListenner();
		IntentFilter filterhs = new IntentFilter();
		filterhs.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetBC, filterhs);
		
		// Registers with the WX SDK so that the invite dialog can send a text message through
		// api.sendReq.
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// Both close icons use this layout. Their ids, 11180089 and 11180090, are the ones
		// RadioButtonOnclickListener switches on to close the screen share and the desktop share.
		// listener is already set by initViews at this point.
		closeSiteLayout = new RelativeLayout.LayoutParams(dip2px(28),dip2px(28));
		closeSiteLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		closeSiteLayout.rightMargin=8;
		closeSiteLayout.topMargin=8;
		imageViewDl = new ImageView(this);
		imageViewDl.setImageResource(R.drawable.deletebuf);
		imageViewDl.setVisibility(View.VISIBLE);
		imageViewDl.setId(11180089);
		imageViewDl.setOnClickListener(listener);
		
		imageViewD2 = new ImageView(this);
		imageViewD2.setImageResource(R.drawable.deletebuf);
		imageViewD2.setVisibility(View.VISIBLE);
		imageViewD2.setId(11180090);
		imageViewD2.setOnClickListener(listener);
	}

	// Creates ConfAV with the ilbc audio codec and the application's video codec setting, then
	// applies the saved capture settings. Resolution index 0 to 3 maps to 176x144, 320x240,
	// 352x288 and 640x480, and code-rate index 0 to 3 maps to 128000, 256000, 384000 and 512000
	// bps. With nothing saved, the defaults give 320x240 at 256000 bps and 5 fps. An unknown index
	// keeps 320x240 or 128000.
	private void initConfAV() {
		mConfRoom = new ConfAV();
		mConfRoom.Init(this, "ilbc", mApplication.isVideoCodec);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		lastCheckFlag = sharedPreferences.getInt("lastCheckFlag", 1);
		int cx = 320;
		int cy = 240;
		switch (lastCheckFlag) {
		case 0:
			cx = 176;
			cy = 144;
			break;
		case 1:
			cx = 320;
			cy = 240;
			break;
		case 2:
			cx = 352;
			cy = 288;
			break;
		case 3:
			cx = 640;
			cy = 480;
			break;
		}
		
		lastCheckCodeRateFlag = sharedPreferences.getInt("lastCheckCodeRateFlag", 1);
		int codeRate = 128000;
		switch (lastCheckCodeRateFlag) {
		case 0:
			codeRate = 128000;
			break;
		case 1:
			codeRate = 256000;
			break;
		case 2:
			codeRate = 384000;
			break;
		case 3:
			codeRate = 512000;
			break;
		}
		
		lastFpsFlag = sharedPreferences.getInt("lastFpsFlag", 5);
		
		mConfRoom.SetVRecordSize(cx, cy);
		mConfRoom.SetVRecordBitRate(codeRate);
		mConfRoom.SetVRecordFPS(lastFpsFlag);
	}

	// Styles the action bar with the topic as a centred custom title and loads the meeting fields
	// from MyUtils.getConfInfo. It also hands mSVAuthor's holder to VideoRecorder as the preview
	// surface, so it must run after initViews.
	private void getMeetInfoAndInitActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar));
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setHomeButtonEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		am.getMemoryClass();

		Map<String, String> map = MyUtils.getConfInfo(this);
		mTopic = map.get("mTopic");
		mAttendnum = map.get("mAttendnum");
		mBeginTime = map.get("mBeginTime");
		mEndTime = map.get("mEndTime");
		mServerIp = map.get("mServerIp");

		mConfid = map.get("mRoomId");
		mConfPasswd = map.get("mPasswd");

		mMeetingTopic = new TextView(this);
		mMeetingTopic.setTextColor(Color.WHITE);
		mMeetingTopic.setTextSize(18);
		mMeetingTopic.setText(mTopic);
		actionBar.setCustomView(mMeetingTopic, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		VideoRecorder.VideoPreviewSurfaceHolder = mSVAuthor.getHolder();
	}

	// Applies the meeting's own voice-call volume and saves the user's level so that onStop can
	// put it back. A stored BVOLUME of -1, meaning nothing saved yet, adopts the current level.
	// Otherwise the stream is set to the stored level, or to 0 while muted.
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "_____onStart_____");
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The user's own call volume, read before the saved level below changes it.
		int systemVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		isSilence = sharedPreferences.getBoolean(ISSILENCE, false);
		currentBroadcaseVolume = sharedPreferences.getInt(BVOLUME, -1 );
		if(currentBroadcaseVolume == -1){
			currentBroadcaseVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}else{
			if(isSilence){
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
			}else{
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
			}
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(SVOLUME, systemVolume);
		editor.commit();
	}

	// On first entry it only marks the window as in front and shows the welcome toast; media start
	// later, on Msg_TransferOK. On a later return it waits one second on a background thread and
	// then broadcasts Msg_ConfResume to this package, so the receiver restarts capture on the main
	// thread.
	@Override
	public void onResume() {

		super.onResume();

		Log.d(TAG, "_____onResume_____");

		// Visitors never see the local preview frame.
		if (V2Application.isVisitor) {
			ConfRoomActivity.local_video_frame.setVisibility(View.GONE);
		}

		// 已进入会议后重新回到前台时发送Msg_ConfResume
		if (mbAlreadyEnter) {
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent("v2message");
					intent.setPackage(getPackageName());
					intent.putExtra("MsgType", Messages.Msg_ConfResume);
					sendBroadcast(intent);
				}
			}.start();
		} else {
			mbWindowFront = true;
			Toast.makeText(
					mConfActivity,
					getString(R.string.confroom_welcome), Toast.LENGTH_SHORT)
					.show();
		}
		
	}

	// Unless the meeting has already been left, PauseConf stops audio and video capture and the
	// remote video views are detached. Msg_ConfResume reattaches the slots that are still in use.
	@Override
	public void onPause() {
		mbWindowFront = false;
		Log.d(TAG, "_____onPause_____");
		if (!mbConfExited) {
			PauseConf();
			remoteVideoLayout.removeAllViews();
		}
		super.onPause();
	}

	// Saves the mute flag and the meeting volume, clamped to the stream maximum, then restores the
	// user's level saved by onStart. For example, a value of 9 with a maximum of 7 is saved as 7.
	@Override
	protected void onStop() {
		Log.d(TAG, "_____onStop_____");
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(ISSILENCE, isSilence);
		if(currentBroadcaseVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)){
			currentBroadcaseVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		}		
		editor.putInt(BVOLUME, currentBroadcaseVolume);
		editor.commit();
		
		int sVolume = sharedPreferences.getInt(SVOLUME, -1);
		if(sVolume != -1){
			audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, sVolume, 0);
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d(TAG, "_____onRestart_____");
		
	}

	// Interrupting the worker makes its wait throw, which ends its run loop. Capture settings are
	// saved for initConfAV, dialogs are closed, and fileDownStop makes the download worker stop
	// after its current file. OperExitConf queues the exit before the receivers are unregistered.
	// ConfAV is released last, and mConfRoom is null afterwards.
	@Override
	public void onDestroy() {

		Log.d(TAG, "_____onDestroy_____");
		
		if(userListViewUpdataTask != null){
			if(userListViewUpdataTask.isAlive())
				userListViewUpdataTask.interrupt();
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("lastCheckFlag", lastCheckFlag);
		editor.putInt("lastCheckCodeRateFlag", lastCheckCodeRateFlag);		
		editor.putInt("lastFpsFlag", lastFpsFlag);
		editor.commit();
		
		closeAllDialog();

		fileDownStop = true;// 停止下载
		
		// 退出会议
		OperExitConf();
		unregisterReceiver(mBCReceiver);
		
		unregisterReceiver(mHeadsetBC);

		if (mConfTimerTask != null) {
			mConfTimerTask.cancel();
			mConfTimerTask = null;
		}

		if (mConfTimer != null) {
			mConfTimer.cancel();
			mConfTimer.purge();
			mConfTimer = null;
		}

		mConfRoom.Uninit();
		mConfRoom = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bar_room_topright, menu);

		return true;
	}

	// The more item opens the settings popup only when it is not already showing, since each call
	// builds a new window around the same view.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {

		case R.id.bar_meeting_more:
			if (mSettingPopWindow != null && mSettingPopWindow.isShowing()) {
			} else {
				popupSettingWindow();
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	/**
	 * 初始化设置弹出框
	 */
	private void popupSettingWindow() {
		// 获取customView中的控件:id区分item
		RadioButton commonRadio = (RadioButton) mSettingView.findViewById(R.id.bar_setting_common_use);
		// Rebuilds the settings popup around the single mSettingView inflated in initViews. The
		// chair row and video-sync row show the current state. The three radio tabs each reveal
		// one group: rows 1 to 4 common, rows 5 and 6 media, rows 7 and 8 chair. All rows share
		// listener, which dismisses the popup for every row except the mute toggle.
		RadioButton mediaRadio = (RadioButton) mSettingView.findViewById(R.id.bar_setting_media);
		RadioButton chairRadio = (RadioButton) mSettingView.findViewById(R.id.bar_setting_chair);
		
		layout01 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_01);
		layout02 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_02);
		layout03 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_03);
		layout04 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_04);
		layout05 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_05);
		layout06 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_06);
		layout07 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_07);
		layout08 = (LinearLayout) mSettingView.findViewById(R.id.linearLayout_08);
		
		if(mApplication.IsChair()){
			mChairImage.setImageResource(R.drawable.bar_setting_chair_yes);
			mIAmChair.setText(R.string.i_am_chair);
		}else{
			mChairImage.setImageResource(R.drawable.bar_setting_chair_not);
			mIAmChair.setText(R.string.become_chair);
		}
		if(V2Application.mVideoSync){
			mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_on);
			mVideoSync.setText(R.string.stop_sync_video);
		}else{
			mVideoSyncImg.setImageResource(R.drawable.bar_setting_video_sync_off);
			mVideoSync.setText(R.string.sync_video);
		}
		
		layout01.setOnClickListener(listener);
		layout02.setOnClickListener(listener);
		layout03.setOnClickListener(listener);
		layout04.setOnClickListener(listener);
		layout05.setOnClickListener(listener);
		layout06.setOnClickListener(listener);
		layout07.setOnClickListener(listener);
		layout08.setOnClickListener(listener);
		commonRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				 if (isChecked) {
					 layout01.setVisibility(View.VISIBLE);
					 layout02.setVisibility(View.VISIBLE);
					 layout03.setVisibility(View.VISIBLE);
					 layout04.setVisibility(View.VISIBLE);
					 layout05.setVisibility(View.GONE);
					 layout06.setVisibility(View.GONE);
					 layout07.setVisibility(View.GONE);
					 layout08.setVisibility(View.GONE);
				 }
			}
		});

		mediaRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 if (isChecked) {
					 layout01.setVisibility(View.GONE);
					 layout02.setVisibility(View.GONE);
					 layout03.setVisibility(View.GONE);
					 layout04.setVisibility(View.GONE);
					 layout05.setVisibility(View.VISIBLE);
					 layout06.setVisibility(View.VISIBLE);
					 layout07.setVisibility(View.GONE);
					 layout08.setVisibility(View.GONE);
				 }  
			}
		});
		
		chairRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				 if (isChecked) {
					 layout01.setVisibility(View.GONE);
					 layout02.setVisibility(View.GONE);
					 layout03.setVisibility(View.GONE);
					 layout04.setVisibility(View.GONE);
					 layout05.setVisibility(View.GONE);
					 layout06.setVisibility(View.GONE);
					 layout07.setVisibility(View.VISIBLE);
					 layout08.setVisibility(View.VISIBLE);
				 }  
			}
		});
		// 创建一个PopuWidow对象
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// The popup takes focus and has a transparent background drawable, so a touch outside
		// dismisses it. It drops down from the action bar's more item.
		mSettingPopWindow = new PopupWindow(mSettingView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
		mSettingPopWindow.setBackgroundDrawable(dw);
		mSettingPopWindow.setOutsideTouchable(true);
		// 设置动画效果
		mSettingPopWindow.setAnimationStyle(R.style.barPopupAnimation);

		mSettingPopWindow.showAsDropDown(findViewById(R.id.bar_meeting_more));

		mSettingPopWindow.update();
	}

	// Inflates the room layout, then builds the four remote slot views plus the screen-share and
	// desktop-share views from remote_video_block. Every one of their surfaces gets mCallback,
	// which finds its slot by comparing holders.
	@SuppressLint("CutPasteId")
	private void SetPortraitView() {
		this.setContentView(R.layout.mainmeetingroom);
		
		initViews();

		for (int i = 0; i < mPlayerViewInfos.length; i++) {
			mPlayerViewInfos[i] = new PlayerViewInfo();
			mPlayerViewInfos[i].index = i;
			mPlayerViewInfos[i].playerView = (FrameLayout) getLayoutInflater()
					.inflate(R.layout.remote_video_block, null);
			surview = (SurfaceView) mPlayerViewInfos[i].playerView
					.findViewById(R.id.player_view);
			surview.getHolder().addCallback(mCallback);
			mPlayerViewInfos[i].userName = (TextView) mPlayerViewInfos[i].playerView
					.findViewById(R.id.user_name);
		}
		mPlayerView = new PlayerViewInfo();
		mPlayerView.playerView = (FrameLayout) getLayoutInflater().inflate(
				R.layout.remote_video_block, null);
		SurfaceView sur = (SurfaceView) mPlayerView.playerView
				.findViewById(R.id.player_view);

		sur.getHolder().addCallback(mCallback);
		mPlayerView.userName = (TextView) mPlayerView.playerView
				.findViewById(R.id.user_name);
		mPlayerView_outer = new PlayerViewInfo();
		mPlayerView_outer.playerView = (FrameLayout) getLayoutInflater()
				.inflate(R.layout.remote_video_block, null);
		SurfaceView sur_out = (SurfaceView) mPlayerView_outer.playerView
				.findViewById(R.id.player_view);

		sur_out.getHolder().addCallback(mCallback);
		mPlayerView_outer.userName = (TextView) mPlayerView_outer.playerView
				.findViewById(R.id.user_name);
	}

	/**
	 * 耳机插拔时切换音频路由和回声消除模式
	 */
	class HeadSetPlugListenner extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_HEADSET_PLUG reports state 0 for unplugged and 1 for plugged. ChangeAudioMode
			// picks the same pairs: routing 1 with echo mode 4 without a headset, and routing 0
			// with echo mode 1 with one. The default 2 matches neither branch.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 2) == 0) {
					mConfRoom.SetRoutingMode(1);
					mConfRoom.SetAecmMode(4);
				} else if (intent.getIntExtra("state", 2) == 1) {
					mConfRoom.SetRoutingMode(0);
					mConfRoom.SetAecmMode(1);
				}
			}
		}

	}

	// Tags each shown video surface with its position in vws and routes its touches to GestureD,
	// so a double tap reaches OnGestureDetector with index set to that position. It is called
	// after every add and removal, because a removal shifts the positions of the later slots.
	public void refreshWatchVideos() {
		OnGestureDetector GestureDs = new OnGestureDetector();
		for (int i = 0; i < vws.size(); i++) {
			surview = (SurfaceView) vws.get(i).playerView
					.findViewById(R.id.player_view);
			surview.setTag(Integer.valueOf(i));
			GestureD = new GestureDetector(this, GestureDs);
			surview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ConfRoomActivity.this.index = ((Integer) v.getTag())
							.intValue();
					ConfRoomActivity.this.GestureD.onTouchEvent(event);
					return true;
				}
			});
		}
	}

	// Binds views and listeners. It also sets mConfActivity and mApplication, which the later
	// setup steps and the receiver rely on, and creates listener before any view is given it.
	private void initViews() {
		mConfActivity = this;
		mbConfExited = false;
		mApplication = (V2Application) getApplication();

		roombottom = (LinearLayout) findViewById(R.id.roombottom);

		local_video_frame = this.findViewById(R.id.local_video_frame);
		OnLocalGestureDetector GestureD_local = new OnLocalGestureDetector();
		GestureD = new GestureDetector(this, GestureD_local);
		// The local preview can be dragged by TouchMoveListener, and a double tap goes to
		// OnLocalGestureDetector, which switches its size.
		local_video_frame.setOnTouchListener(new TouchMoveListener(this,
				GestureD));

		remoteVideoLayout = (RemotVidoeFrameLayout) findViewById(R.id.absoluteLayout);
		remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.BLOCK_LAYOUT);
		mNoAuthorView = (ImageView) findViewById(R.id.confroom_noauthorview);
		mNoVideoPic = (ImageView) findViewById(R.id.confroom_noplayerview);
		/** 界面右侧点击事件 **/
		linearLayout_right = (RelativeLayout) findViewById(R.id.linearLayout_right);// 右侧栏的整个布局
		listener = new RadioButtonOnclickListener();
		/** talk开始时的语音图标 恢复图标 **/
		BT_speak = (Button) findViewById(R.id.radio_voice);
		BT_speak.setOnClickListener(listener);

		/** 用户列表 **/
		mUsers = (RadioButton) findViewById(R.id.radio_userlist);
		mUsers.setChecked(true);
		mUsers.setOnClickListener(listener);

		/** 文档 **/
		mDocument = (RadioButton) findViewById(R.id.radio_document);
		mDocument.setOnClickListener(listener);

		/** 在线聊天 **/
		mChat = (RadioButton) findViewById(R.id.radio_chat);
		mChat.setOnClickListener(listener);

		/** 桌面共享 **/
		mScreenShare = (RadioButton) findViewById(R.id.radio_desktop_share);
		mScreenShare.setOnClickListener(listener);
		/** 占位的图标 **/
		mPlaceholderRadio = (RadioButton) findViewById(R.id.wzl_zhanwei);

		/** 在线对话框里面 桌面共享 **/
		desktop_share = (RadioButton) findViewById(R.id.desktop_share);
		desktop_share.setOnClickListener(listener);
		screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
		screenshare_layout.setOnClickListener(listener);

		/** 在线对话框里面 更多点击事件 **/
		dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
		dkpuser_layout.setOnClickListener(listener);

		/** 底部布局的切换摄像头 **/
		btnSwitchCamera = (ImageButton) findViewById(R.id.btnswitchcamera);
		btnSwitchCamera.setOnClickListener(listener);

		// The settings popup content is inflated once here. popupSettingWindow reuses it and reads
		// its chair and video-sync views.
		mSettingView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.bar_setting_more_more, null, true);

		mChairImage = (ImageView) mSettingView.findViewById(R.id.img_imchair);
		mVideoSyncImg = (ImageView) mSettingView
				.findViewById(R.id.img_videosync);

		linearLayout_06_Img = (ImageView) mSettingView
				.findViewById(R.id.linearLayout_06_Img);

		mIAmChair = (TextView) mSettingView.findViewById(R.id.textview_imchair);
		mVideoSync = (TextView) mSettingView
				.findViewById(R.id.textview_videosync);
		ysq_textV = (TextView) mSettingView.findViewById(R.id.ysq_textV);

		videoArea = (LinearLayout) findViewById(R.id.videoarea);
		// A tap on the video area hides a floating left column and moves the tab selection to the
		// placeholder. A docked column stays.
		videoArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (V2Application.mLeftColumnIsFloat) {
					if (linearLayout_left.getVisibility() != View.GONE) {
						linearLayout_left
								.startAnimation(getHindAnimation());
						mUsers.setChecked(false);
						mDocument.setChecked(false);
						mChat.setChecked(false);
						mPlaceholderRadio.setChecked(true);
					}
					mFloadChange = false;
				}
			}
		});

		mNoVideoPic.setFocusableInTouchMode(true);

		/**参加会议左边列表**/
		linearLayout_left = (LinearLayout) findViewById(R.id.linearLayout_left);// 左侧栏的整个布局
		// The local preview surface is transparent and drawn as a media overlay, so it stays above
		// the remote player surface.
		mSVAuthor = (SurfaceView) findViewById(R.id.author);
		mSVAuthor.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mSVAuthor.getHolder().setFormat(PixelFormat.TRANSPARENT);
		mSVAuthor.setZOrderMediaOverlay(true);

		mSVPlayer = (SurfaceView) findViewById(R.id.player);
		mSVPlayer.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}

			// 远端画面创建后让本地画面保持在其上层
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				mSVAuthor.setZOrderMediaOverlay(true);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	// Dismisses every popup and dialog that is still showing, so none outlives the activity.
	private void closeAllDialog() {
		if (mPopupMenu != null && mPopupMenu.isShowing())
			mPopupMenu.dismiss();
		if (mSettingPopWindow != null && mSettingPopWindow.isShowing())
			mSettingPopWindow.dismiss();
		if (exitDialog != null && exitDialog.isShowing())
			exitDialog.dismiss();
		if (confinfoDialog != null && confinfoDialog.isShowing())
			confinfoDialog.dismiss();
		if (inviteDialog != null && inviteDialog.isShowing())
			inviteDialog.dismiss();
		if (becomeChairDialog != null && becomeChairDialog.isShowing())
			becomeChairDialog.dismiss();
		if (mRaisingHandDialog != null && mRaisingHandDialog.isShowing())
			mRaisingHandDialog.dismiss();
		if (mCallingNameDialog != null && mCallingNameDialog.isShowing())
			mCallingNameDialog.dismiss();
		if (mCallingNameResult != null && mCallingNameResult.isShowing())
			mCallingNameResult.dismiss();
		if (videoSettingDialog != null && videoSettingDialog.isShowing())
			videoSettingDialog.dismiss();
		if (fileTransportDialog != null && fileTransportDialog.isShowing())
			fileTransportDialog.dismiss();
		if (fileSaveWindow != null && fileSaveWindow.isShowing())
			fileSaveWindow.dismiss();
	}

	// 用户列表数据：每个用户一项，非默认设备各占一项
	public List<Map<String, Object>> buildUserListData() {
		// Runs on the Task thread. It sorts the application's user Vector in place and emits one
		// row per user; the user's default device fills that row's deviceid and devicestyle. Each
		// other device adds a row of its own, named user_caption, with isdevice "1" and no voice
		// flag. Example: userA with a default camera and a second device captioned Screen gives
		// the rows userA and userA_Screen.
		ArrayList<Map<String, Object>> usersInfo = new ArrayList<Map<String, Object>>();
		Vector<ConfUser> users = V2Application.GetApplication().GetUsers();
		if (users != null) {
			CharacterParser characterParser = CharacterParser.getInstance();
			Collections.sort(users);
			for (int i = 0; i < users.size(); i++) {
				ConfUser tmpUser = users.elementAt(i);
				Map<String, Object> itemUser = new HashMap<String, Object>();
				itemUser.put("name", tmpUser.GetName());
				itemUser.put("pinyin",
						characterParser.getSelling(tmpUser.GetName()));
				itemUser.put("mmid", tmpUser.GetMMID());
				itemUser.put("voice",
						tmpUser.IsAudioCap() ? Integer.valueOf(1) : null);
				itemUser.put("master", "true");
				itemUser.put("usertype", tmpUser.getmLoginDevice());
				itemUser.put("mysip", tmpUser.GetUserType());
				if (tmpUser.IsChairMan()) {
					itemUser.put("chairman", "true");
				}
				itemUser.put("color", tmpUser.getmColor());
				itemUser.put("wbctrltype", tmpUser.GetWbCtrlType());
				itemUser.put("mUserJid", tmpUser.GetJid());
				Vector<DeviceInfo> devices = tmpUser.Devices();
				if (devices.size() == 0) {
					usersInfo.add(itemUser);
				} else {
					usersInfo.add(itemUser);
					for (int j = 0; j < devices.size(); j++) {
						DeviceInfo info = devices.elementAt(j);
						if (info.mDeviceDefault.equals("true")) {
							itemUser.put("devicestyle", info.mDeviceStyle);
							itemUser.put("deviceid", info.mMMID);
						} else {
							Map<String, Object> itemDevice = new HashMap<String, Object>();
							itemDevice.put("name", String.valueOf(tmpUser
									.GetName()) + "_" + info.mDeviceCaption);
							itemDevice.put("pinyin", characterParser
									.getSelling(String.valueOf(tmpUser
											.GetName())
											+ "_"
											+ info.mDeviceCaption));
							itemDevice.put("mmid", tmpUser.GetMMID());
							itemDevice.put("voice", null);
							itemDevice.put("deviceid", info.mMMID);
							itemDevice.put("devicestyle", info.mDeviceStyle);
							itemDevice.put("isdevice", "1");
							itemDevice.put("screen", info.mDeviceCaption);
							usersInfo.add(itemDevice);
						}
					}
				}
			}
		}
		return usersInfo;
	}

	// Refreshes the adapter from mUtils.updateListData with the trimmed search text, or with an
	// empty filter. It does not rebuild the rows, which is the Task thread's job. Before the first
	// adapter exists it only logs.
	private void UpdateUserList() {
		if (adapter != null) {
			Log.i(TAG, "--------\u5237\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u53eb\u618b\u62f7--111---");
			if (mSearchUser != null
					&& !"".equals(mSearchUser.getText().toString().trim()))
				adapter.notifyDataSetChanged(mUtils.updateListData(mSearchUser
						.getText().toString().trim()));
			else
				adapter.notifyDataSetChanged(mUtils.updateListData(""));
		}
		Log.i(TAG, "--------\u5237\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u53eb\u618b\u62f7---222---");
	}

	// Puts the audio manager in communication mode and chooses the routing. A connected Bluetooth
	// headset gets SCO audio with the speaker off, unless a wired headset is also plugged in.
	// ConfAV's routing and echo-control modes then follow whether A2DP or a wired headset is on: 0
	// and 1 with a headset, 1 and 4 without one.
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void ChangeAudioMode() {
		isBluetoothHeadsetConnected = false;
		if (blueadapter != null) {
			int headSetState = blueadapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);
			if (BluetoothProfile.STATE_CONNECTED == headSetState) {
				isBluetoothHeadsetConnected = true;
				Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63a5\u7889\u62f7");
			}

		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		boolean isHeadsetOn = audioManager.isBluetoothA2dpOn()
				|| audioManager.isWiredHeadsetOn();
		if (isBluetoothHeadsetConnected && audioManager.isWiredHeadsetOn()) {
			Log.i(">>>>>>>>>>>>>>>>>>>>", "isWiredHeadsetOn");
		} else if (isBluetoothHeadsetConnected
				&& audioManager.isBluetoothScoAvailableOffCall()) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
			Log.i(">>>>>>>>>>>>>>>>>>>>", "isBluetoothScoAvailableOffCall");
		} else if (isBluetoothHeadsetConnected
				&& audioManager.isBluetoothA2dpOn()) {
			audioManager.setSpeakerphoneOn(false);
			audioManager.setBluetoothScoOn(true);
			audioManager.startBluetoothSco();
			Log.i(">>>>>>>>>>>>>>>>>>>>", "isBluetoothA2dpOn");
		}

		if (isHeadsetOn) {
			mConfRoom.SetRoutingMode(0);
			mConfRoom.SetAecmMode(1);
			Log.i(">>>mConfRoom<<<", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u4f7f\u951f\u65a4\u62f7");
		} else {
			mConfRoom.SetRoutingMode(1);
			mConfRoom.SetAecmMode(4);
			Log.i(">>>mConfRoom<<<", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		}
	}

	// Shows a toast for each voice state and resets the speak button icon. The mute-all states
	// leave the icon unchanged, and only Const_VoiceAccept sets the speaking icon.
	private void UpdateVoiceState(ConfConstants voiceState) {
		switch (voiceState) {
		case Const_VoiceStop:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT)
					.show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice, 0, 0, 0);

			break;
		case Const_VoiceRefuse_0:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_refuse),
					Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice, 0, 0, 0);

			break;
		case Const_VoiceMuteStatus:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_refuse_all),
					Toast.LENGTH_SHORT).show();
			break;
		case Const_VoiceRefuse_10:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT)
					.show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice, 0, 0, 0);

			break;
		case Const_VoiceAccept:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_allow), Toast.LENGTH_SHORT)
					.show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice_ing, 0, 0, 0);

			break;
		case Const_VoiceAutoStatus:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_canle), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
		}
	}

	// 更新共享视频背景
	private void UpdateRemoteVideoBackground(boolean needbk) {
		// With needbk, the no-video picture is shown and touch handling is removed from the player
		// surface, and reapplying mSVAuthor's own layout params makes it lay out again. Without
		// it, the picture is hidden and touches go to a VideoTouchListener bound to ConfAV's
		// player.
		if (needbk) {
			mNoVideoPic.setVisibility(View.VISIBLE);
			mSVPlayer.setOnTouchListener(null);
			RelativeLayout.LayoutParams pams = (RelativeLayout.LayoutParams) mSVAuthor
					.getLayoutParams();
			mSVAuthor.setLayoutParams(pams);
		} else {
			mNoVideoPic.setVisibility(View.INVISIBLE);
			mSVPlayer
					.setOnTouchListener(new VideoTouchListener(mConfRoom
							.getVideoPlayer()));
		}
	}

	// Shows the raise-hand dialog while the application reports a raised hand, and otherwise
	// closes any copy still open.
	private void CheckRaisingHandStatus() {
		if (mApplication.IsRaisingHand()) {
			popupRaisingHandWindow();
		} else {
			if (mRaisingHandDialog != null && mRaisingHandDialog.isShowing())
				mRaisingHandDialog.dismiss();
		}
	}

	@SuppressLint("CutPasteId")
	private void popupRaisingHandWindow() {
		mRaisingHandDialog = new CommonDialog(this, R.layout.dialog_exit,
				R.style.customDialog);
		mRaisingHandDialog.show();
		TextView titleText = (TextView) mRaisingHandDialog
				.findViewById(R.id.titleText);
		TextView msgText = (TextView) mRaisingHandDialog
				.findViewById(R.id.message);
		titleText.setText(getString(R.string.hands_up));
		msgText.setText(getString(R.string.handraising_title));

		Button cancelbut = (Button) mRaisingHandDialog
				.findViewById(R.id.cancelbut);
		cancelbut.setText(getString(R.string.handraising_disagree));
		Button okbut = (Button) mRaisingHandDialog.findViewById(R.id.okbut);
		okbut.setText(getString(R.string.handraising_agree));

		cancelbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRaisingHandDialog.dismiss();
			}
		});

		// Agree sends MsgRaisingHand addressed by the chair's name. With no chair nothing is sent,
		// and either button closes the dialog.
		okbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfUser chairUser = mApplication.GetChairUser();
				if (chairUser != null) {
					MsgRaisingHand msg = new MsgRaisingHand();
					msg.mConfid = mApplication.mConfId;
					msg.mTo = chairUser.GetName();
					mApplication.EnqueueMsg(msg);
				}
				mRaisingHandDialog.dismiss();
			}
		});
	}

	// The pending roll-call flag is consumed here, so the prompt appears once per request.
	private void CheckCallingNameStatus() {
		if (mApplication.isCallingName()) {
			mApplication.setCallingName(false);
			popupCallingNameWindow();
		} else {
			if (mCallingNameDialog != null && mCallingNameDialog.isShowing())
				mCallingNameDialog.dismiss();
		}
	}

	@SuppressLint("CutPasteId")
	private void popupCallingNameWindow() {
		mCallingNameDialog = new CommonDialog(this, R.layout.dialog_exit,
				R.style.customDialog);
		mCallingNameDialog.show();
		TextView titleText = (TextView) mCallingNameDialog
				.findViewById(R.id.titleText);
		TextView msgText = (TextView) mCallingNameDialog
				.findViewById(R.id.message);
		titleText.setText(getString(R.string.callingname));
		msgText.setText(getString(R.string.callingname_content));

		Button cancelbut = (Button) mCallingNameDialog
				.findViewById(R.id.cancelbut);
		// Only the register button stays visible. It answers with MsgCallingName addressed to the
		// chair, or just closes when there is no chair.
		cancelbut.setVisibility(View.GONE);
		Button okbut = (Button) mCallingNameDialog.findViewById(R.id.okbut);
		okbut.setText(getString(R.string.callingname_registration));

		cancelbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallingNameDialog.dismiss();
			}
		});

		okbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfUser chairUser = mApplication.GetChairUser();
				if (chairUser != null) {
					MsgCallingName msg = new MsgCallingName();
					msg.mConfid = mApplication.mConfId;
					msg.mTo = chairUser.GetName();
					mApplication.EnqueueMsg(msg);
				}
				mCallingNameDialog.dismiss();
			}
		});
	}

	private void CheckCallingNameResultStatus(int mTotal, int mRegistered,
			int mAttend_not_register, int mNotAttend) {
		if (mApplication.isCallingNameResult()) {
			mApplication.setCallingNameResult(false);
			popupCallingNameResultWindow(mTotal, mRegistered,
					mAttend_not_register, mNotAttend);
		} else {
			if (mCallingNameResult != null && mCallingNameResult.isShowing())
				mCallingNameResult.dismiss();
		}
	}

	/** 弹出点名结果对话框 **/

	@SuppressLint("CutPasteId")
	private void popupCallingNameResultWindow(int mTotal, int mRegistered, int mAttend_not_register, int mNotAttend)
	{
		// Any older result dialog is closed first. The actual count is registered plus
		// attended-but-not-registered; for example 6 and 2 give 8, shown next to a total of 10 and
		// 2 absent.
		if (mCallingNameResult != null && mCallingNameResult.isShowing())
		{
			mCallingNameResult.dismiss();
		}

		mCallingNameResult = new CommonDialog(this, R.layout.callingname_result, R.style.customDialog);
		mCallingNameResult.show();

		TextView titleText = (TextView) mCallingNameResult.findViewById(R.id.dialog_title);
		titleText.setText(getString(R.string.callingname_result));

		TextView due_num = (TextView) mCallingNameResult.findViewById(R.id.due_num);
		due_num.setText(String.valueOf(mTotal));

		TextView actual_num = (TextView) mCallingNameResult.findViewById(R.id.actual_num);
		actual_num.setText(String.valueOf(mRegistered + mAttend_not_register));

		TextView registered_num = (TextView) mCallingNameResult.findViewById(R.id.registered_num);
		registered_num.setText(String.valueOf(mRegistered));

		TextView attend_not_register_num = (TextView) mCallingNameResult.findViewById(R.id.attend_not_register_num);
		attend_not_register_num.setText(String.valueOf(mAttend_not_register));

		TextView not_attend_num = (TextView) mCallingNameResult.findViewById(R.id.not_attend_num);
		not_attend_num.setText(String.valueOf(mNotAttend));

	}

	/** 清空文档显示 **/
	public void noDocDisplay()
	{
		// Clears the document view while it is shown: the adapter goes to page 0 with no current
		// file, an empty bitmap is drawn and the list is refreshed.
		if (mSharedWin != null && mSharedWin.IsShow())
		{
			madapter.setmCurrentPageNum(0);
			madapter.setMstrCurrentFileJid(null);
			mSharedWin.DisplayBmp(null, null, 0, 0);
			UpdateShareDocList();
		}
	}

	/** 显示一份共享文件出来 **/
	public void DisplayDoc(String strFileJid, int pageNum)
	{
		// pageNum is zero-based, and the adapter keeps it one-based, so pageNum 2 stores 3. The
		// previous current jid goes into mstrLastFileJid before the new one is set, which lets
		// UpdateShareDocList expand a group only when the document changes. A whiteboard share is
		// drawn as page 0 of 1.
		if (mSharedWin != null && mSharedWin.IsShow())
		{
			SharedDoc doc = mApplication.mSharedManager.FindDocByJid(strFileJid);

			if (doc != null)
			{
				mCurrentPageNum = pageNum + 1;
				mstrLastFileJid = madapter.getMstrCurrentFileJid();

				madapter.setMstrCurrentFileJid(strFileJid);
				madapter.setmCurrentPageNum(mCurrentPageNum);

				if (doc.mSharedFileName.equals("wbSharing"))
				{
					mSharedWin.DisplayBmp(getFileNameFromPath(doc.mSharedFileName), "wbSharing", 0, 1);
				}
				else
				{
					mSharedWin.DisplayBmp(getFileNameFromPath(doc.mSharedFileName), doc.GetDocPageName(pageNum), pageNum, doc.mFilePageSum);
				}
				UpdateShareDocList();
			}
		}
	}

	// Returns the text after the last '/', or after the last '\\' when there is no '/'.
	// "wbSharing" is returned unchanged, and a name with neither separator gives null. Example:
	// "docs/plan.pdf" gives "plan.pdf".
	public String getFileNameFromPath(String pathAndName)
	{
		if(!pathAndName.equals("wbSharing"))
		{
			int index = pathAndName.lastIndexOf("/");
			if(index==-1)
			{
				index = pathAndName.lastIndexOf("\\");
				if(index==-1)
				{
					pathAndName =null;
					return pathAndName;
				}
			}
			pathAndName = pathAndName.substring(index + 1);
		}
		return pathAndName;
	}

	// Runs its body once. If media are still active it pauses them, stops and frees every slot,
	// clears the remote video list and cancels the tick timer. It then clears the chair, marks the
	// application as wanting to exit, lifts the file-transfer forbid and queues MsgConfExit.
	// finish is called from the Msg_ConfExitComplete branch, not here.
	private void OperExitConf()
	{
		if (!mPerExited)
		{

			mPerExited = true;
			if (!mbConfExited)
			{
				PauseConf();

				// The remote list is cleared before the slots are stopped, so later video events
				// no longer match any of these ids.
				List<String> tempList = mApplication.GetRemoteVideoMMIDList();
				tempList.clear();
				
				for(int i=0;i<mPlayerViewInfos.length;i++)
				{
					if(mPlayerViewInfos[i].isUsing)
					{
						mConfRoom.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);
						mPlayerViewInfos[i].isUsing = false;
						mPlayerViewInfos[i].usedMMID = null;
					}
				}
				
				if (mConfTimerTask != null)
				{
					mConfTimerTask.cancel();
					mConfTimerTask = null;
				}
				if (mConfTimer != null)
				{
					mConfTimer.cancel();
					mConfTimer.purge();
					mConfTimer = null;
				}

				mbAlreadyEnter = false;
				mbConfExited = true;
			}
			ConfUser.SetChairManJid(null);
			mApplication.mWantExit = true;
			mApplication.setTransferFileForbid(false);

			// 退出会议
			mApplication.EnqueueMsg(new MsgConfExit());
		}
	}

	// Called on Msg_TransferOK. Playback starts only if someone is already speaking. The newest
	// requested remote video is closed and requested again. The recorder is initialised, and own
	// video is sent only if it is open. A microphone stopped by PauseConf is reopened. Any
	// exception is only logged and leaves the remaining steps undone.
	private void StartConf()// 开始会议
	{
		try
		{
			mConfRoom.UpdateMMID();
			mConfRoom.SetBitRateListener(new IRTStatusListener());
			if (mApplication.IsAnyoneSpeaking())
			{
			      Log.e(TAG, "----\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6714\u951f\u65a4\u62f7\u8dc3\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd----");
				mConfRoom.StartAudioPlayer(); // 开始播放声音
				ChangeAudioMode();
			}
			mSVPlayer.setOnTouchListener(new VideoTouchListener(mConfRoom.getVideoPlayer()));
			String latestMMID = mApplication.GetLatestApplyVideoMMID();
			if (latestMMID != null && !latestMMID.equals(""))
			{
				SwitchRemoteVideo(latestMMID, latestMMID);
			}
			// 初始化视频录制，在StartVideoRecord之前调用
			mConfRoom.VideoRecordInit();

			mbAlreadyEnter = true;
			// 显示自己的视频，假如视频开启则发送出去
			mNoAuthorView.setVisibility(View.INVISIBLE);
			mSVAuthor.setVisibility(View.VISIBLE);

			if (mApplication.IsMyVideoOpened())
			{

				Log.e("startconf", "mConfRoom.StartVideoRecord()");
				mConfRoom.StartVideoRecord();
			}

			// 假如刚才录音Recorder是打开的，则在这里继续打开录音
			if (mbNeedReopenAudioRecord)
			{
				mbNeedReopenAudioRecord = false;
				ChangeAudioMode();
				mConfRoom.StartAudioRecord();
			}

			// The tick timer is created once per meeting. It is a daemon, and it posts messages 1
			// and 6 to the handler every 1000 ms starting at once.
			if (mConfTimer == null)
			{
				mConfTimer = new Timer(true);
				mConfTimerTask = new TimerTask()
				{
					@Override
					public void run()
					{
						// 每秒向界面线程发送消息1和6
						handler.obtainMessage(1).sendToTarget();
						handler.obtainMessage(6).sendToTarget();
					}
				};
				mConfTimer.schedule(mConfTimerTask, 0, 1000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Releases capture and playback. It records whether the microphone was on so it can be
	// reopened, then stops audio playback, video recording and the bitrate listener, turns video
	// sync off and forgets mChatFrom. onPause and the first OperExitConf call it.
	private void PauseConf()// 暂停会议
	{
		if (mConfRoom.IsAudioRecording())
		{
            mbNeedReopenAudioRecord = true;

            ChangeAudioMode();

            mConfRoom.StopAudioRecord();
		}

		ChangeAudioMode();
		mConfRoom.StopAudioPlayer();
		V2Application.mVideoSync = false;
		mConfRoom.StopVideoRecord();

		mConfRoom.VideoRecordUninit();
		mChatFrom = "";

		mConfRoom.ReleaseBitRateListener();
	}

	// One button toggles between asking to speak and stopping. An apply shows a toast and the
	// waiting icon and sends this user's locate. A stop restores the plain icon and sends this
	// user's jid.
	public void DoVoice() // 申请发言或停止发言
	{
		if (!mbLastVoiceState) // 之前的状态是停止发言
		{
				// 发言申请
				Toast.makeText(ConfRoomActivity.mConfActivity, getString(R.string.meeting_speak_apply), Toast.LENGTH_SHORT).show();
				BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice_apply, 0, 0, 0);
				MsgVoiceApply mva = new MsgVoiceApply();
				mva.mMyLocate = mApplication.GetMyLocate();
				mApplication.EnqueueMsg(mva);
				mbLastVoiceState = true;				
		}
		else
		// 之前的状态是发言申请
		{
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_voice, 0, 0, 0);

			MsgVoiceStop mvs = new MsgVoiceStop();
			mvs.mMyJid = mApplication.GetMyJID();
			mApplication.EnqueueMsg(mvs);
			mbLastVoiceState = false;
		}
	}

	// Slides the view left by its own width over 500 ms at a constant rate and sets it GONE when
	// done. Each call makes a new animation and listener.
	public Animation getHindAnimation()
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);

		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);

		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation arg0)
			{

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
				linearLayout_left.setVisibility(View.GONE);
			}
		});
		return animation;
	}

	// The reverse slide, from one width to the left back into place. The view becomes VISIBLE as
	// the animation starts, so it is drawn while it moves in.
	public Animation getShowAnimation()
	{
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0);

		LinearInterpolator lir = new LinearInterpolator();
		animation.setInterpolator(lir);

		animation.setDuration(500);

		animation.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation arg0)
			{
				linearLayout_left.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation arg0)
			{

			}

			@Override
			public void onAnimationEnd(Animation arg0)
			{
			}
		});
		return animation;
	}

	// Transaction id for the WX request: the type followed by the current time in milliseconds, or
	// the time alone when type is null.
	private String buildTransaction(String type)
	{
		return ((type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis());
	}

	/**
	 * 打开用户列表
	 */
	public void openUserList()
	{
		// Inflates the user list once, wires its float/dock icon once, and puts the list in the
		// left column with the background and icon that match V2Application.mLeftColumnIsFloat.
		// Switching to floating also sets mFloadChange, so the column hides by itself five ticks
		// later.
		if (mUserView == null)
		{
			mUserView = UserList();
		}
		if (imageViewUser == null)
		{
			imageViewUser = (ImageView) mUserView.findViewById(R.id.change_state_userlist);
			imageViewUser.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View view)
				{
					if (isFloat == false)
					{
						isFloat = true;
					}
					else
					{
						isFloat = false;
					}

					if (V2Application.mLeftColumnIsFloat)// 是悬浮
					{
						V2Application.mLeftColumnIsFloat = false;
						linearLayout_left.setBackgroundResource(R.drawable.bg_1);
						imageViewUser.setImageResource(R.drawable.pop_yes);
					}
					else
					// 不是悬浮
					{
						mFloadChange = true;
						V2Application.mLeftColumnIsFloat = true;
						linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_1);
						imageViewUser.setImageResource(R.drawable.pop_not);
					}

					showLeftColumn();
				}
			});
		}

	    // 初始化用户列表
		linearLayout_left.removeAllViews();
		linearLayout_left.addView(mUserView);

		if (V2Application.mLeftColumnIsFloat)
		{
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_1);
			imageViewUser.setImageResource(R.drawable.pop_not);
		}
		else
		{

			linearLayout_left.setBackgroundResource(R.drawable.bg_1);
			imageViewUser.setImageResource(R.drawable.pop_yes);
		}
	}

	// Inflates the user list and wires search, clear, long press and click. Visitors get no item
	// listeners, so their list is read-only.
	@SuppressLint("DefaultLocale")
	private View UserList()
	{
		// 用户列表
		 mUserView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.meeting_userlist, null);
     	mAllUsersListData.clear();
		
		mLoadingUser=(ProgressBar) mUserView.findViewById(R.id.loading_users);
		
		mSearchUser = (EditText)mUserView.findViewById(R.id.search_user);
		mListView = (ListView)mUserView.findViewById(R.id.listview);
		mClean = (ImageView) mUserView.findViewById(R.id.search_clear);
		//清空输入框中的内容
		mClean.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				mSearchUser.setText("");
				
			}
		});
		
		//搜索功能
		mSearchUser.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Filtering uses the trimmed text in lower case, and the clear icon shows only
				// while the text is not empty.
				mSearchText = s.toString().trim();
				if ("".equals(mSearchText))
				{
					mClean.setVisibility(View.GONE);
				}
				else
				{
					mClean.setVisibility(View.VISIBLE);
				}
				
				if (adapter != null)
				{
					adapter.notifyDataSetChanged(mUtils.updateListData(mSearchText.toLowerCase()));
				}

				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
	
		mListView.requestFocus();
		mListView.setCacheColorHint(0);
		//参观者不给响应事件
		if (V2Application.isVisitor)
		{
			mListView.setOnItemLongClickListener(null);
		}
		else
		{
			// 长按用户弹出操作菜单
			 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@SuppressLint("DefaultLocale")
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
				{
					ListView listView = (ListView)parent;
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>)listView.getItemAtPosition(position);
					String isDevice = (String)user.get("isdevice");
					// 是设备则不响应长按
					if (isDevice != null && "1".equals(isDevice))
					{
						return false;
					}
					// A long press on this user's own row clears mCurUserState and opens no menu.
					// Any other user is stored in mCurUser and mCurUserState, which the popup
					// menu's items read later.
					if (mApplication.IsMyselfMMID((String)user.get("mmid")))// 是自己
					{
						mCurUserState = null;
						return true;
					}
					else
					{
						String strName = (String)user.get("name");
						mCurUser = mApplication.GetUserByName(strName);

						// A user who has just left is no longer known; as on a short click,
						// nothing happens.
						if (mCurUser == null)
						{
							return true;
						}
						mChatToWho = mCurUser.GetName();

						mCurUserState = user;

						openSimplePopupMenu(user);

					}
					return true;
				}
			});

		}

		// 短按List Item切换选中的摄像头
		if (V2Application.isVisitor)
		{
			mListView.setOnItemClickListener(null);
		}
		else
		{
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					ListView listView = (ListView)parent;
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>)listView.getItemAtPosition(position);
					String isDevice = (String)user.get("isdevice");
					
					if(V2Application.mVideoSync)
					{
						boolean find = false;
						//同步选中
						String deviceid = (String)user.get("deviceid");
						// With video sync on, a click toggles the row's device in the shared sync
						// list and sends the whole list. Own device is refused, and the list holds
						// at most 4: with three ids listed a fourth is added and sent, and a fifth
						// is refused with a toast. Rows without a deviceid do nothing.
						if(deviceid != null)
						{
							if(V2Application.mVideoSyncList.contains(deviceid))
							{
								find = true;
								V2Application.mVideoSyncList.remove(deviceid);
							}
							if(find)
							{
								CloseRemoteVideo(deviceid);
								MsgConfSyncList mcsl = new MsgConfSyncList();
								mcsl.mNormalMMIDs = V2Application.mVideoSyncList;
								mcsl.mNormalNum = V2Application.mVideoSyncList.size();
								mApplication.EnqueueMsg(mcsl);
							}
							else
							{
								if(mApplication.IsMyselfMMID((String)user.get("mmid")))
								{
									Toast.makeText(ConfRoomActivity.this, getString(R.string.localvideo_isopen), Toast.LENGTH_SHORT).show();
								}
								else
								{
									if(V2Application.mVideoSyncList.size()==4)
									{
										Toast.makeText(ConfRoomActivity.this, R.string.max_sync_video_4, Toast.LENGTH_SHORT).show();
									}
									else
									{
										V2Application.mVideoSyncList.add(deviceid);
										MsgConfSyncList mcsl = new MsgConfSyncList();
										mcsl.mNormalMMIDs = V2Application.mVideoSyncList;
										mcsl.mNormalNum = V2Application.mVideoSyncList.size();
										mApplication.EnqueueMsg(mcsl);
									}									
								}
							}
						}
					}
					else
					{
						//是设备
						if(isDevice != null && "1".equals(isDevice)) 
						{
							// Without sync, a device row toggles that device's video and a user
							// row toggles the video of the user's default device. Both are refused
							// while the application reports video sync, and clicking one's own row
							// only shows a toast.
							if (mApplication.IsVideoSync())
							{
								Toast.makeText(ConfRoomActivity.this, getString(R.string.users_popupmenu_changevideo_sync), Toast.LENGTH_SHORT).show();
							}
							else
							{
								String deviceid = (String)user.get("deviceid");
								if(deviceid != null)
								{
									@SuppressWarnings("unchecked")
									LinkedList<String> tempList = (LinkedList<String>) mApplication.GetLatestApplyVideoMMIDList();//获取已申请打开视频的设备列表
									if(tempList.contains(deviceid))//已经存在该设备就关闭
									{
										CloseRemoteVideo(deviceid);
									}
									else
									{
										OpenRemoteVideo(deviceid);
									}
								}
							}
						}
						else//不是设备的事件处理
						{
							mCurUser = mApplication.GetUserByName((String)user.get("name"));
							
							if (mCurUser != null)
							{
								mCurUserState = user;
								if (mApplication.IsMyselfMMID((String)mCurUserState.get("mmid")))
								{
									Toast.makeText(ConfRoomActivity.this, getString(R.string.localvideo_isopen), Toast.LENGTH_SHORT).show();
									mCurUserState = null;
								}
								else if(mApplication.IsVideoSync())
								{
									Toast.makeText(ConfRoomActivity.this, getString(R.string.users_popupmenu_changevideo_sync), Toast.LENGTH_SHORT).show();
								}
								else
								{
									List<String> tempLatestApplyVideoMMIDs = mApplication.GetLatestApplyVideoMMIDList();
									String strDevID = (String)mCurUserState.get("deviceid");
									if(strDevID!= null && tempLatestApplyVideoMMIDs.contains(strDevID))
									{
										CloseRemoteVideo(strDevID);
									}
									else
									{
										OpenRemoteVideo(strDevID);
									}
								}
								
							}
						}
					}
				}
			});
		}
		
		return mUserView;
	}

	public void OnNetError(int iNetStatus) {

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)// 触发相应的事件
	{
		Log.e("onKeyDown", String.format(Locale.getDefault(),"%d", keyCode));
		// Back opens the exit confirmation instead of finishing, and menu opens the options menu.
		// Keys not listed go to the default handling.
		boolean bExecuted = true;
		AudioManager audioMgr = (AudioManager) ConfRoomActivity.this
				.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		// Volume is applied to the voice-call stream, since conference audio plays there, and the
		// event is reported as handled.
		case KeyEvent.KEYCODE_MENU:
			super.openOptionsMenu();
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			// VOL +
			audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_RAISE, 0);

			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// VOLUME DOWN
			audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_LOWER, 0);
			break;
		case KeyEvent.KEYCODE_BACK:
			OpenExitDialog();
			break;
		default:
			bExecuted = super.onKeyDown(keyCode, event);
			break;
		}
		return bExecuted;
	}

	// ///////////////////////////////////////////////////////////////////////////

	public void OpenRemoteVideo(String strDeviceID) {
		// Requests one remote device's video. It refuses a null id, a full list (MAX_VIDEO_NUM,
		// and never more than four), an unknown device and a failed TestOver, and it skips ids
		// already requested. Example: with four ids listed, a fifth request shows the limit toast.
		if(strDeviceID == null){
			Toast.makeText(this, R.string.camera_is_not_available,Toast.LENGTH_SHORT).show();
			return;
		}else if(mApplication.GetLatestApplyVideoMMIDList().size() >= V2Application.MAX_VIDEO_NUM){
			Toast.makeText(this, getString(R.string.max_open)+V2Application.MAX_VIDEO_NUM+getString(R.string.way_video),Toast.LENGTH_SHORT).show();
			return;
		}
		else if(mApplication.GetLatestApplyVideoMMIDList().size() >= 4){//----------联合会议上最多可以看4个设备
			Toast.makeText(this, getString(R.string.max_open)+4+getString(R.string.way_video),Toast.LENGTH_SHORT).show();
			return;
		}
		ConfUser clsUser = mApplication.GetUserByDevID(strDeviceID);
		if (clsUser == null)
			return;

		if (!mApplication.TestOver())
			return;
		LinkedList<String> ListApplyMMID = (LinkedList<String>) mApplication
				.GetLatestApplyVideoMMIDList();
		if (ListApplyMMID.size() > 4) {
			return;
		}
		if (ListApplyMMID.contains(strDeviceID)) {
			return;
		}
		// The id is added before MsgOpenVideo is queued, so a second tap before the reply arrives
		// finds it and sends nothing.
		ListApplyMMID.add(strDeviceID);

		MsgOpenVideo msgOpenVideo = new MsgOpenVideo();
		msgOpenVideo.mSrcDeviceID = strDeviceID;
		msgOpenVideo.mMyLocate = mApplication.GetMyLocate();
		msgOpenVideo.mMyMMID = mApplication.GetMyMMID();
		mApplication.EnqueueMsg(msgOpenVideo);
	}

	// Only ids in the latest-apply list are closed. The id moves to the latest-apply-close list,
	// which lets Msg_VideoClose tell a close this user asked for from one it did not ask for, and
	// then MsgCloseVideo is queued.
	public void CloseRemoteVideo(String strDeviceID) {
		ConfUser clsUser = mApplication.GetUserByDevID(strDeviceID);
		if (clsUser == null)
			return;

		LinkedList<String> ListApplyMMID = (LinkedList<String>) mApplication
				.GetLatestApplyVideoMMIDList();
		if (ListApplyMMID.contains(strDeviceID))  
		{
			ListApplyMMID.remove(strDeviceID);
		}
		else{
			return ;
		}
		mApplication.GetLatestApplyCloseVideoMMIDList().add(strDeviceID);

		MsgCloseVideo msgCloseVideo = new MsgCloseVideo();
		msgCloseVideo.mSrcDeviceID = strDeviceID;
		msgCloseVideo.mSrcLocate = mApplication.GetMyLocate();
		msgCloseVideo.mMyMMID = mApplication.GetMyMMID();
		mApplication.EnqueueMsg(msgCloseVideo);
	}

	// Used when a device disappears: the id is dropped from the apply list and a close is sent
	// without CloseRemoteVideo's checks and without an entry in the close list.
	public void CloseRemoteVideoforMSG_deviceRemove(String strDeviceID) {

		LinkedList<String> ListApplyMMID = (LinkedList<String>) mApplication
				.GetLatestApplyVideoMMIDList();
		ListApplyMMID.remove(strDeviceID);

		MsgCloseVideo msgCloseVideo = new MsgCloseVideo();
		msgCloseVideo.mSrcDeviceID = strDeviceID;
		msgCloseVideo.mSrcLocate = mApplication.GetMyLocate();
		msgCloseVideo.mMyMMID = mApplication.GetMyMMID();
		mApplication.EnqueueMsg(msgCloseVideo);
	}

	// Closes one device and opens another. Called with the same id for both, as StartConf does, it
	// sends a close and then a fresh open for that device.
	public void SwitchRemoteVideo(String originDevID, String newDevID) {
		CloseRemoteVideo(originDevID);
		OpenRemoteVideo(newDevID);
	}

	/**
	 * 打开共享界面
	 */
	private void openShareDocList() {
		// Inflates the document tree once, wires its float/dock icon once, and shows it in the
		// left column with the bg_2 backgrounds that match the floating state.
		if (mShareDocView == null) {
			mShareDocView = initShareDocList();
		}
		if (imageViewShareDoc == null) {
			imageViewShareDoc = (ImageView) mShareDocView.findViewById(R.id.change_state_sharedoc_list);
			imageViewShareDoc
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (isFloat == false) {
								isFloat = true;
							} else {
								isFloat = false;
							}
							if (V2Application.mLeftColumnIsFloat) {
								V2Application.mLeftColumnIsFloat = false;
								linearLayout_left.setBackgroundResource(R.drawable.bg_2);
								imageViewShareDoc.setImageResource(R.drawable.pop_yes);
							}else{
								mFloadChange = true;
								V2Application.mLeftColumnIsFloat = true;
								linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
								imageViewShareDoc.setImageResource(R.drawable.pop_not);
							}
							showLeftColumn();
						}
					});
		}
		linearLayout_left.removeAllViews();
		linearLayout_left.addView(mShareDocView);
		if (V2Application.mLeftColumnIsFloat) {
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
			imageViewShareDoc.setImageResource(R.drawable.pop_not);
		}else{
			linearLayout_left.setBackgroundResource(R.drawable.bg_2);
			imageViewShareDoc.setImageResource(R.drawable.pop_yes);
		}

	}

	/**
	 * 展示聊天列表
	 */
	@SuppressLint("NewApi")
	public void openChatPopList() {
		// Inflates the chat panel once and attaches it to the left column. The float/dock icon is
		// wired only the first time. The list scrolls to the newest message on each open.
		if (mChatView == null) {
			mChatView = ChatMessageList();
		}

		// A new focus listener replaces the old one on each open. When it fires, the hint follows
		// chatFlag: PBULIC_CHAT shows the generic prompt, and any other value shows mChatToText.
		chat_edit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText _v = (EditText) v;
						if (chatFlag == V2Application.PBULIC_CHAT) {
							_v.setHint(R.string.chat_input_text);
						} else {
							_v.setHint(mChatToText);
						}
					}
				});
		if (imageViewChat == null) {
			imageViewChat = (ImageView) mChatView.findViewById(R.id.change_state);
			imageViewChat.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (isFloat == false) {
								isFloat = true;
							} else {
								isFloat = false;
							}
							/** 点击左右箭头之后 */
							if (V2Application.mLeftColumnIsFloat) {
								V2Application.mLeftColumnIsFloat = false;
								linearLayout_left.setBackgroundResource(R.drawable.bg_2);
								imageViewChat.setImageResource(R.drawable.pop_yes);
							}else{
								mFloadChange = true;
								V2Application.mLeftColumnIsFloat = true;
								linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
								imageViewChat.setImageResource(R.drawable.pop_not);
							}
							showLeftColumn();
						}
					});
			}
		linearLayout_left.removeAllViews();
		linearLayout_left.addView(mChatView);
		if (V2Application.mLeftColumnIsFloat) {
			linearLayout_left.setBackgroundResource(R.drawable.bg_translucence_2);
			imageViewChat.setImageResource(R.drawable.pop_not);
		}else{
			linearLayout_left.setBackgroundResource(R.drawable.bg_2);
			imageViewChat.setImageResource(R.drawable.pop_yes);
		}
		chat_list.setSelection(mChatAdapter.getCount() - 1);
	}

	/** 聊天界面在最初打开时的list视图 */
	private View ChatMessageList() {
		// Inflates the chat panel, binds the send button to listener and gives the list its
		// adapter over mDataArrays. Visitors get no input row.
		mChatView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.chat, null);
		chat_edit = (EditText) mChatView.findViewById(R.id.chat_editmessage);
		chat_list = (ListView) mChatView.findViewById(R.id.chat_list);
		mBtnSend = (ImageButton) mChatView.findViewById(R.id.chat_send);

		mBtnSend.setOnClickListener(listener);

		Log.i(TAG, "\u79c1\u951f\u4fa5\u8bb9\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6ca1\u951f\u65a4\u62f7\u951f\ufffd = " + mChatToWho);

		initData();
		chat_edit.setHint(R.string.chat_input_text);
		if (V2Application.isVisitor) {
			mChatView.findViewById(R.id.relative_text).setVisibility(View.GONE);
		}
		return mChatView;
	}

	/** 设置左侧列表 长度 */
	private void adjustLeftColumn() {
		// Docked, the right pane starts at the column's current width, so the two sit side by
		// side. Floating, it starts at 0 and the column draws over it. getWidth is the laid-out
		// width, so before the first layout it is 0.
		if (V2Application.mLeftColumnIsFloat) {
			FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			content.leftMargin = 0;
			linearLayout_right.setLayoutParams(content);
		} else {
			FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			content.leftMargin = linearLayout_left.getWidth();
			linearLayout_right.setLayoutParams(content);
		}
	}

	/** 设置左侧列表 长度 */
	public void showLeftColumn() {
		adjustLeftColumn();
		linearLayout_left.setVisibility(View.VISIBLE);
	}

	// Rebuilds the tree data and redraws it. The group of the current file is expanded and
	// selected only when it differs from mstrLastFileJid, and every other group is collapsed. A
	// refresh for the same document leaves that group as the user left it.
	private void UpdateShareDocList() {
		if (madapter != null) {
			getShareDocListData();
//----------更新适配器
			madapter.notifyDataSetChanged();
			for (int idx = 0; idx < shareDocListParentData.size(); idx++) 
			{
				if (madapter.getMstrCurrentFileJid() != null
						&& madapter.getMstrCurrentFileJid().equals(
								shareDocListParentData.get(idx).get("fileJid"))
				) 
				{
					

					//-------------开
					if (!madapter.getMstrCurrentFileJid().equals(mstrLastFileJid)) 
					{
						mShareDocListView.expandGroup(idx);
						mShareDocListView.setSelectedGroup(idx);
					}
					mstrLastFileJid = madapter.getMstrCurrentFileJid();
				} else {
					//---------关
					mShareDocListView.collapseGroup(idx);
				}
			}
		}
	}

	// Entries with mNotation "1" become note groups with no pages. Other documents get a title,
	// either the white-board label or the file name, and one child per page labelled from 1; a
	// 3-page file gives children 1, 2 and 3. Both lists are cleared and refilled in the same
	// order, keeping parent i paired with children i.
	private void getShareDocListData() {
		if (shareDocListParentData == null) {
			shareDocListParentData = new ArrayList<Map<String, Object>>();
		}
		if (shareDocListallChildData == null) {
			shareDocListallChildData = new ArrayList<List<Map<String, Object>>>();
		}
		shareDocListParentData.clear();
		shareDocListallChildData.clear();

		if (mApplication.mSharedManager != null
				&& mApplication.mSharedManager.mDocList != null) {
			for (SharedDoc doc : mApplication.mSharedManager.mDocList) 
			{
				if (doc.mNotation != null && doc.mNotation.equals("1")) 
				{
					Map<String, Object> parentMap = new HashMap<String, Object>();
					parentMap.put("TITLE", getString(R.string.app_note));
					parentMap.put("fileJid", doc.mSharedDocJid);

					shareDocListParentData.add(parentMap);

					List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();

					shareDocListallChildData.add(childs);
				} else {
					// parentdata
					Map<String, Object> parentMap = new HashMap<String, Object>();
					if (getFileNameFromPath(doc.mSharedFileName).equals("wbSharing")) {
						parentMap.put("TITLE", getString(R.string.white_board_share));
					} else {
						parentMap.put("TITLE",getFileNameFromPath(doc.mSharedFileName));
					}
					parentMap.put("fileJid", doc.mSharedDocJid);

					shareDocListParentData.add(parentMap);

					// childdatas
					List<Map<String, Object>> childs = new ArrayList<Map<String, Object>>();

					for (int idx = 0; idx < doc.mFilePageSum; idx++) {
						Map<String, Object> child = new HashMap<String, Object>();

						child.put("TITLE", getString(R.string.page_num) + ":"
								+ (idx + 1) + "");

						childs.add(child);
					}

					shareDocListallChildData.add(childs);
				}

			}
		}
	}

	private ViewGroup initShareDocList() {
		ViewGroup shareDocList = (ViewGroup) getLayoutInflater().inflate(
				R.layout.meeting_sharedoc_list, null);
		mShareDocListView = (ExpandableListView) shareDocList
				.findViewById(R.id.sharedoc_list);
		getShareDocListData();

		// The adapter is created once over the two list fields, and later rebuilds refill those
		// same lists.
		if (madapter == null) {
			madapter = new ShareDocListAdapter(this, shareDocListParentData,
					shareDocListallChildData);
		}
		mShareDocListView.setAdapter(madapter);
		return shareDocList;
	}

	// --------------------------------------------------------------------------------
	/*
	 * 弹出简单的菜单
	 */
	private void openSimplePopupMenu(Map<String, Object> user) {
		// Builds a new menu each time from the layout, with all items wired to listener. A chair
		// sees every item, except that rows styled master_video or h239video, or marked sip, lose
		// the chair, message and file items. A non-chair sees only message and file, and two
		// dividers are hidden.
		LayoutInflater mLayoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// menu 列表
		View mainView = mLayoutInflater.inflate(
				R.layout.meeting_user_item_popupwindow, null, true);

		TextView sendMessage = (TextView) mainView
				.findViewById(R.id.user_item_pop_send_message);
		TextView sendFile = (TextView) mainView
				.findViewById(R.id.user_item_pop_send_file);
		TextView kickOut = (TextView) mainView
				.findViewById(R.id.user_item_pop_kick_out);
		TextView changeChair = (TextView) mainView
				.findViewById(R.id.user_item_pop_replacement_chair);
		TextView agreeVoice = (TextView) mainView
				.findViewById(R.id.user_item_pop_agree_voice);
		TextView refuseVoice = (TextView) mainView
				.findViewById(R.id.user_item_pop_refuse_voice);
		// 分割线
		View line1 = mainView.findViewById(R.id.viewline_1);
		View line2 = mainView.findViewById(R.id.viewline_2);
		@SuppressWarnings("unused")
		View line3 = mainView.findViewById(R.id.viewline_3);
		@SuppressWarnings("unused")
		View line4 = mainView.findViewById(R.id.viewline_4);

		sendMessage.setOnClickListener(listener);
		sendFile.setOnClickListener(listener);
		kickOut.setOnClickListener(listener);
		changeChair.setOnClickListener(listener);
		agreeVoice.setOnClickListener(listener);
		refuseVoice.setOnClickListener(listener);

		/** 如果自己是主席 **/
		if (mApplication.IsChair()) {

			String strStyle = (String) user.get("devicestyle");
			if (strStyle != null && (
					strStyle.equals("master_video")||
					strStyle.equals("h239video") ||
					(user.get("mysip") !=null && user.get("mysip").toString().equals("sip"))
					)) {
				changeChair.setVisibility(View.GONE);
				sendMessage.setVisibility(View.GONE);
				sendFile.setVisibility(View.GONE);
			}

		} else {
			line1.setVisibility(View.GONE);
			line2.setVisibility(View.GONE);

			kickOut.setVisibility(View.GONE);
			changeChair.setVisibility(View.GONE);
			agreeVoice.setVisibility(View.GONE);
			refuseVoice.setVisibility(View.GONE);

		}
		// The popup is 78dp wide with wrap-content height. It needs a background drawable for
		// the outside-touch dismissal to work, and it is placed 15px to the right of the left
		// column.
		mPopupMenu = new PopupWindow(mainView, dip2px(78), LayoutParams.WRAP_CONTENT, false);
		mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
		mPopupMenu.setAnimationStyle(R.style.popupUserItemClickAnimation);
		mPopupMenu.setOutsideTouchable(true);
		mPopupMenu.showAtLocation(mChat, Gravity.LEFT | Gravity.CENTER_VERTICAL,
				linearLayout_left.getWidth() + 15, 0);
		mPopupMenu.update();
	}

	/**
	 * 将dp转换为与之相等的px
	 * 
	 * @param dpValue
	 * @return
	 */
	public int dip2px(float dpValue) {
		// Rounds to the nearest pixel; for example 28dp at density 2.0 gives 28*2+0.5 = 56.5,
		// truncated to 56.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void showFileTransportDialog() {

		// The dialog and its adapter are created once over mFileUpAndDownList, so rows added later
		// by the receiver appear after notifyDataSetChanged. Upload closes the dialog and opens
		// the chooser for sending to everyone unless transfer is forbidden. It is disabled while
		// this user is the only one in the meeting.
		if (fileTransportDialog == null) {
			fileTransportDialog = new Dialog(ConfRoomActivity.this,
					R.style.customDialog);
			fileTransportDialog
					.setContentView(R.layout.dialog_file_transport);
			fileDownAdapter = new FileDownAdapter(ConfRoomActivity.this,
					mFileUpAndDownList);
		}

		ListView lv = (ListView) fileTransportDialog
				.findViewById(R.id.file_down_list);
		lv.setAdapter(fileDownAdapter);
		Button upLoading = (Button) fileTransportDialog
				.findViewById(R.id.uploading);
		upLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fileTransportDialog.dismiss();
				if (!isForbid()) {
					showFileChooserPop(true);
				}
			}
		});
		if (mApplication.GetUsers().size() == 1) 
		{
			//----------会中只有自己，上传的按钮不可用
			upLoading.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_bg_pressed));
			upLoading.setClickable(false);
		} else {
			upLoading.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.button_bg));
		}
		fileTransportDialog.show();
	}

	// OK asks to leave through OperExitConf and clears visitor mode. The dialog itself is
	// dismissed later, by the exit-complete branch or by closeAllDialog.
	private void OpenExitDialog() {

		exitDialog = new CommonDialog(this, R.layout.dialog_exit,
				R.style.customDialog);
		exitDialog.show();
		TextView titleText = (TextView) exitDialog.findViewById(R.id.titleText);
		TextView message = (TextView) exitDialog.findViewById(R.id.message);
		titleText.setText(R.string.common_tooltip);
		message.setText(R.string.exit_conference);
		Button cancelbut = (Button) exitDialog.findViewById(R.id.cancelbut);
		Button okbut = (Button) exitDialog.findViewById(R.id.okbut);

		cancelbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		okbut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OperExitConf();
				V2Application.isVisitor = false;
			}
		});

	}

	public void btnSwitchCameraClick() {
		switchCamera();
	}

// Builds a new dialog each time, with the resolution and code-rate groups preset from
// lastCheckFlag and lastCheckCodeRateFlag, which must be 0 to 3. Each click handler checks the
// pressed button and unchecks the other three by comparing view ids, keeping one choice per group.
@SuppressLint("UseSparseArrays")
public void showVideoSettingDialog() {
		videoSettingDialog = new Dialog(this, R.style.customDialog);
		videoSettingDialog.setContentView(R.layout.dialog_video_controller);

		radioButtons = new RadioButton[4];
		radioButtons[0] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_11);
		radioButtons[1] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_22);
		radioButtons[2] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_33);
		radioButtons[3] = (RadioButton) videoSettingDialog
				.findViewById(R.id.resolution_44);
		// set default resolution value
		radioButtons[lastCheckFlag].setChecked(true);

		mapResolutions = new HashMap<Integer, RadioButton>();

		for (int i = 0; i < radioButtons.length; i++) {
			radioButtons[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < mapResolutions.size(); i++) {
						if (mapResolutions.get(i).getId() == v.getId()) {
							mapResolutions.get(i).setChecked(true);
						} else {
							mapResolutions.get(i).setChecked(false);
						}

					}

				}
			});
			mapResolutions.put(i, radioButtons[i]);
		}

		radioButtonsCodeRates = new RadioButton[4];
		radioButtonsCodeRates[0] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate1);
		radioButtonsCodeRates[1] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate2);
		radioButtonsCodeRates[2] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate3);
		radioButtonsCodeRates[3] = (RadioButton) videoSettingDialog
				.findViewById(R.id.codeRate4);

		// set default code rate value
		radioButtonsCodeRates[lastCheckCodeRateFlag].setChecked(true);

		mapCodeRates = new HashMap<Integer, RadioButton>();

		for (int i = 0; i < radioButtonsCodeRates.length; i++) {
			radioButtonsCodeRates[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					for (int i = 0; i < mapCodeRates.size(); i++) {
						if (mapCodeRates.get(i).getId() == v.getId()) {
							mapCodeRates.get(i).setChecked(true);
						} else {
							mapCodeRates.get(i).setChecked(false);
						}

					}

				}
			});
			mapCodeRates.put(i, radioButtonsCodeRates[i]);
		}

		Button saveBtn = (Button) videoSettingDialog.findViewById(R.id.save);
		saveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				RadioButton resolutionC;
				int width = 320;
				int height = 240;
				String resolutionCText = "";
				for (int i = 0; i < mapResolutions.size(); i++) {
					if (mapResolutions.get(i).isChecked()) {
						resolutionC = mapResolutions.get(i);
						resolutionCText = (String) resolutionC.getText();
						lastCheckFlag = i;
						break;
					}
				}
				// Width and height are parsed from the checked label split at 'X'; for example
				// '640X480' gives 640 and 480. With nothing checked, 320x240 stays.
				if (!"".equals(resolutionCText)) {
					String[] resultStr = resolutionCText.split("X");
					width = Integer.parseInt(resultStr[0]);
					height = Integer.parseInt(resultStr[1]);
				}
				int codeRate = 128000;
				RadioButton codeRateC;
				String codeRateText = "";
				for (int i = 0; i < mapCodeRates.size(); i++) {
					if (mapCodeRates.get(i).isChecked()) {
						codeRateC = mapCodeRates.get(i);
						codeRateText = (String) codeRateC.getText();
						lastCheckCodeRateFlag = i;
						break;
					}
				}
				// The rate is the label's first three characters times 1000, so a label that
				// starts with '384' gives 384000. With nothing checked, 128000 stays.
				if (!"".equals(codeRateText)) {
					codeRateText.trim();
					codeRate = Integer.parseInt(codeRateText.substring(0, 3)) * 1000;
				}
				// The recorder is stopped and uninitialised before the new size, rate and fps are
				// set, and initialised again before it starts. switchCamera uses the same order.
				mConfRoom.StopVideoRecord();
				mConfRoom.VideoRecordUninit();
				mConfRoom.SetVRecordSize(width, height);
				mConfRoom.SetVRecordBitRate(codeRate);
				mConfRoom.SetVRecordFPS(lastFpsFlag);
				mConfRoom.VideoRecordInit();
				mConfRoom.StartVideoRecord();
				videoSettingDialog.dismiss();
			}
		});
		Button restoreDefaultBtn = (Button) videoSettingDialog
				.findViewById(R.id.restore_default);
		// Restores 320x240, 128000 bps and 10 fps and restarts the recorder with them.
		restoreDefaultBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mConfRoom.StopVideoRecord();
				mConfRoom.VideoRecordUninit();
				mConfRoom.SetVRecordSize(320, 240);
				// The flags keep the next dialog in line with the 320x240 (index 1), 128000
				// (index 0) and 10 fps values sent here.
				lastCheckFlag = 1;
				mConfRoom.SetVRecordBitRate(128000);
				lastCheckCodeRateFlag = 0;
				mConfRoom.SetVRecordFPS(10);
				lastFpsFlag = 10;
				mConfRoom.VideoRecordInit();
				mConfRoom.StartVideoRecord();
				videoSettingDialog.dismiss();
			}
		});
		videoSettingDialog.show();
	}

	// Stops and uninitialises the recorder, waits 500 ms, switches the camera and names the one
	// now in use. It then reinitialises the recorder and starts recording again only if own video
	// is open.
	private void switchCamera() {
		mConfRoom.StopVideoRecord();
		mConfRoom.VideoRecordUninit();
		try {
			Thread.sleep(500);
		} catch (Exception e) {
		}
		mConfRoom.SwitchCamera();
		Toast.makeText(
				mConfActivity,
				mConfRoom.GetCamType() == ConfAV.CameraType.Front ? getString(R.string.meeting_to_subcamera)
						: getString(R.string.meeting_to_rearcamera),
				Toast.LENGTH_SHORT).show();
		mConfRoom.VideoRecordInit();
		if (mApplication.IsMyVideoOpened()) {
			mConfRoom.StartVideoRecord();
		}
	}

	private void initData() {
		// The adapter is made over mDataArrays itself, so messages added to that list appear on
		// the next redraw.
		mChatAdapter = getListAdapter(mDataArrays);
		chat_list.setAdapter(mChatAdapter);
		chat_list.setSelection(mChatAdapter.getCount() - 1);
	}

	public ChatMsgViewAdapter getListAdapter(List<ChatMsgBean> list) {
		final ChatMsgViewAdapter mAdapter = new ChatMsgViewAdapter(this, list);
		DataSetObserver mDataSetObserver = new DataSetObserver() {
		};
		mAdapter.registerDataSetObserver(mDataSetObserver);
		return mAdapter;
	}

	// Before a private message is sent, a partner marked as having left must be back in the user
	// list. While chat is forbidden, a non-chair may send only to the chair, and only after the
	// chair has written to them (mChatFrom). Empty trimmed text shows a toast instead.
	private void send() {
		if (chatFlag == V2Application.PRIVATE_CHAT) {
			if (V2Application.mChatCurrentLeave) {

				Vector<ConfUser> users = V2Application.GetApplication()
						.GetUsers();
				if (users == null) {
					return;
				}
				boolean found = false;
				for (ConfUser user : users) {
					if (user.GetName().equals(V2Application.mChatCurrent)) {
						found = true;
						break;
					}
				}
				if (!found) {
					Toast.makeText(this, R.string.chat_opposite_out,
							Toast.LENGTH_SHORT).show();
					return;
				}
				V2Application.mChatCurrentLeave = false;
			}
			if (mApplication.isChatForbid() && !mApplication.IsChair()) {
				if (mCurUserState == null) {
					return;
				}

				if ((!mCurUserState.get("name").equals(mChatFrom))
						|| (!mApplication.GetChairUser().GetName()
								.equals(mChatFrom))) {
					Toast.makeText(this, R.string.text_chat_forb_by_boss,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}

		}
		// The message is added to the local history and shown before it is queued. A group message
		// goes to the meeting locate, and a private one to locate/name.
		contentMsg = chat_edit.getText().toString().trim();
		if (contentMsg.length() > 0) {
			ChatMsgBean entity = new ChatMsgBean();
			if (chatFlag == V2Application.PBULIC_CHAT) {
				entity.setName("[" + getString(R.string.chat_public) + "] "
						+ getString(R.string.me));
			} else {
				entity.setName("[" + getString(R.string.chat_private) + "] "
						+ getString(R.string.me_talk_to) + mChatToWho
						+ getString(R.string.talking));
			}
			entity.setDate(MyDate.getDate());
			entity.setMessage(contentMsg);
			entity.setMsgType(false);

			mDataArrays.add(entity);
			mChatAdapter.notifyDataSetChanged();
			chat_list.setSelection(chat_list.getCount() - 1);
			MsgChatMessage msg = new MsgChatMessage();
			if (chatFlag == V2Application.PBULIC_CHAT) {
				Log.i(TAG, " -------- \u951f\u65a4\u62f7\u951f\u65a4\u62f7 --------");
				msg.mTo = V2Application.GetApplication().GetMyLocate();
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.GROUPCHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(R.string.chat_input_text);
				entity.setFlag("groupchat");
			} else {
				Log.i(TAG, " ******** \u79c1\u951f\u65a4\u62f7 ***********");
				msg.mTo = V2Application.GetApplication().GetMyLocate() + "/"
						+ mChatToWho;
				msg.mText = contentMsg;
				msg.mChatType = MsgChatMessage.ChatType.CHAT;
				V2Application.GetApplication().EnqueueMsg(msg);
				chat_edit.setText("");
				chat_edit.setHint(mChatToText);
				entity.setFlag("chat");
			}

		} else {
			Toast.makeText(this, R.string.chat_text_notnull, Toast.LENGTH_SHORT)
					.show();
		}
	}

// Opens the SMS composer with an invitation: welcome text, then the join address built from
// mServerIp, the server port and mConfid, then a line with the meeting password.
private void sendSMS() {
		Uri smsToUri = Uri.parse("smsto:");      
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);   
        intent.putExtra("sms_body", getString(R.string.sms_welcome)+"http://"+mServerIp
        		+":"+V2Application.mServerPort + "/Conf/jsp/wechat/experience.jsp?confid="+ mConfid
        		+ "\r\n"+ getString(R.string.meeting_pwd) + mConfPasswd);
        startActivity(intent);
	}

	// When sendToAll is true the file goes to everyone with an empty recipient name. Otherwise it
	// goes to mCurUser, which must then be non-null.
	private void showFileChooserPop(final boolean sendToAll) {
		// Browses external storage with folders listed before files. The path label holds the
		// chooser's state: after a file is picked it contains that file's path, so the next click
		// strips the file name first. Save refuses folders, stores the path under transFilePath,
		// registers a FileTransInfo and queues MsgTransferFile stamped yyyy/MM/dd HH:mm:ss.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View fileSaveView = layoutInflater.inflate(R.layout.file_chooser, null,
				true);
		ListView folderNFile_listview = (ListView) fileSaveView
				.findViewById(R.id.listFiles);
		button_save = (Button) fileSaveView.findViewById(R.id.btn_save);
		String filePath = Environment.getExternalStorageDirectory().getPath();
		Log.i(TAG, "filePath = " + filePath);
		File mfile = new File(filePath);
		int position = 0;
		// If the start path is a file, its folder is listed and the file is preselected.
		if (mfile.isFile()) {
			String fileName = filePath.substring(
					filePath.lastIndexOf("/") + 1, filePath.length());
			filePath = filePath.substring(0, filePath.lastIndexOf("/"));
			fileList = getDirs(filePath);
			for (int index = 0; index < fileList.size(); index++) {
				if (fileList.get(index).getName().equals(fileName)) {
					position = index;
				}
			}
		} else {
			fileList = getDirs(filePath);
		}
		fileSaveAdapter = new FileChooserAdapter(this, fileList);
		folderNFile_listview.setAdapter(fileSaveAdapter);
		Log.i("ConfUserListWindow", "~~" + position);
		folderNFile_listview.setSelection(position);
		folderNFile_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				if (!isForbid()) {
					// Entering a folder clears the selection and disables save until a file is
					// picked.
					if (fileList.get(position).isDirectory()) {
						String tmp = folder_path_textview.getText().toString();
						File file = new File(tmp);
						String newFileName = null;
						if (file.isFile()) {
							tmp = tmp.substring(0, tmp.lastIndexOf("/"));
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						} else {
							if (tmp.endsWith("/")) {
								tmp = tmp.substring(0, tmp.length() - 1);
							}
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						}
						fileList = getDirs(newFileName);
						folder_path_textview.setText(newFileName);
						button_save.setEnabled(false);
						fileSaveAdapter.setSelectedPosition(-1);
						fileSaveAdapter.setFileList(fileList);
						fileSaveAdapter.notifyDataSetChanged();
					}
					// a file was clicked: select it and enable saving
					else {
						String tmp = folder_path_textview.getText().toString();
						File file = new File(tmp);
						String newFileName = null;
						if (file.isFile()) {
							tmp = tmp.substring(0, tmp.lastIndexOf("/"));
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						} else {
							tmp = folder_path_textview.getText().toString();
							if (tmp.endsWith("/")) {
								tmp = tmp.substring(0, tmp.length() - 1);
							}
							newFileName = tmp + "/"
									+ fileList.get(position).getName();
						}
						folder_path_textview.setText(newFileName);
						button_save.setEnabled(true);
						fileSaveAdapter.setSelectedPosition(position);
						fileSaveAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		folder_path_textview = (TextView) fileSaveView
				.findViewById(R.id.folder_path);
		folder_path_textview.setText(filePath);

		Button back_to_parent_folder_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_parent_folder);
		back_to_parent_folder_imagebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				fileSaveAdapter.setSelectedPosition(-1);
				button_save.setEnabled(false);
				Log.i(TAG, "\u8def\u951f\u65a4\u62f7\u951f\u65a4\u62f7"
						+ folder_path_textview.getText().toString());
				// At /storage, /storage/ or an empty path there is no parent to show, so the
				// chooser closes. Otherwise the trailing slash and the last segment are removed;
				// for example /storage/emulated/0/ becomes /storage/emulated.
				if ("/storage/".equalsIgnoreCase(folder_path_textview.getText()
						.toString())
						|| ("/storage"
								.equalsIgnoreCase(folder_path_textview.getText()
										.toString()))
						|| ("".equalsIgnoreCase(folder_path_textview.getText()
								.toString()))) {
					if (fileSaveWindow != null) {
						fileSaveWindow.dismiss();
					}
					return;
				}
				String newFileName;
				newFileName = folder_path_textview.getText().toString();
				if (newFileName.endsWith("/")) {
					newFileName = newFileName.substring(0,
							newFileName.length() - 1);
				}
				int pos = newFileName.lastIndexOf("/");
				newFileName = newFileName.substring(0, pos);
				folder_path_textview.setText(newFileName);
				fileList = getDirs(newFileName);
				fileSaveAdapter.setFileList(fileList);
				fileSaveAdapter.notifyDataSetChanged();
			}
		});
		Button back_to_chat_win_imagebutton = (Button) fileSaveView
				.findViewById(R.id.back_to_chat_win);
		back_to_chat_win_imagebutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// return back to chat windows
				if (fileSaveWindow != null) {
					fileSaveWindow.dismiss();
				}
			}
		});

		button_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (!isForbid()) {
					String filePath = folder_path_textview.getText().toString();

					File file = new File(filePath);
					if (file.isDirectory()) {
						Toast.makeText(ConfRoomActivity.this,
								getString(R.string.plz_choose_a_file),
								Toast.LENGTH_SHORT).show();
					} else {
						SharedPreferences sharePreferences = getSharedPreferences(
								"V2conference", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharePreferences.edit();
						editor.putString("transFilePath", filePath);
						editor.commit();

						Calendar calnow = Calendar.getInstance() ;
						SimpleDateFormat sdf;
						sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss",
								Locale.getDefault());
						String strTime = sdf.format(calnow.getTime());
						FileTransInfo ftInfo = new FileTransInfo();
						ftInfo.mFilePath = filePath;
						// Sending to all leaves the recipient name empty; otherwise mCurUser from
						// the long-pressed row gives the name.
						if (sendToAll) {
							ftInfo.mToUserName = "";
						} else {
							ftInfo.mToUserName = mCurUser.GetName();
						}
						ftInfo.mTime = strTime;
						ftInfo.mFileSize = file.length();
						ftInfo.mSendFileToAll = sendToAll;
						mApplication.AddTransFileInfo(ftInfo);
						
						MsgTransferFile mtf = new MsgTransferFile();
						mtf.mConfID = mApplication.mConfId;
						mtf.mFileSize = file.length();
						mtf.mFilePath = filePath;
						mtf.mTime = strTime;
						// A logged-in user sends under the real name, and a guest under the name
						// of the meeting's own user record.
						if (V2Application.mHasLogin) {
							mtf.mMyName = V2Application.mRealName;
						} else {
							mtf.mMyName = mApplication.mMySelf.GetName();
						}
						
						mApplication.EnqueueMsg(mtf);
						
						if (fileSaveWindow != null) {
							fileSaveWindow.dismiss();
						}
					}
				}
			}

		});

		// The chooser covers the whole room and dismisses on an outside touch; the transparent
		// background drawable is what enables that.
		parentView = ConfRoomActivity.this.findViewById(R.id.confroom);
		fileSaveWindow = new PopupWindow(fileSaveView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, true);
		fileSaveWindow.setOutsideTouchable(true);
		fileSaveWindow.setBackgroundDrawable(new ColorDrawable(0));
		fileSaveWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});

		fileSaveWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
		fileSaveWindow.update();
	}

	// Returns folders first and then files, each group in listFiles order. A path that cannot be
	// listed yields an empty list.
	private List<File> getDirs(String ipath)
	{
		List<File> resultList = new ArrayList<File>();
		List<File> dirs = new ArrayList<File>();
		List<File> filess = new ArrayList<File>();
		File file = new File(ipath);
		File[] files = file.listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isDirectory())
				{
					dirs.add(f);
				}
				if (f.isFile())
				{
					filess.add(f);
				}
			}
		}
		resultList.addAll(dirs);
		resultList.addAll(filess);
		return resultList;
	}

	// Returns true, with a toast, only for a non-chair while the chair has forbidden file
	// transfer.
	private boolean isForbid()
	{
		boolean rtn = false;
		if (!mApplication.IsChair() && mApplication.isTransferFileForbid())
		{
			Toast.makeText(this, getString(R.string.file_transfer_forb_by_boss),
					Toast.LENGTH_SHORT).show();
			rtn = true;
		}

		return rtn;
	}

	// Undoes OnGestureDetector's focus. It brings back the document, screen-share and
	// desktop-share areas, the action bar and the bottom bar, and sets the right pane's margins:
	// the column width when docked, 0 when floating. It then releases the focused video and puts
	// the local preview back in the bottom-right corner above the action bar.
	private void relaseFoucs()
	{
		isHasDoubleClickAny = false;
		if (isShareDoc)
		{
			docmode_layout.setVisibility(View.VISIBLE);
		}

		if (isShareScreen)
		{
			mScreenShare.performClick();
		}
		// The desktop view is moved back from off screen to the left edge saved when focus began.
		if(isHasDeskTopShare){
			dkpuser_layout.setLeft(left);
			dkpuser_layout.setVisibility(View.VISIBLE);
			if(isDesktopShow){
				 desktop_share.performClick();
			}
		}

		getActionBar().show();
		roombottom.setVisibility(View.VISIBLE);
		if (!isFloat)
		{
			linearLayout_left.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			p.bottomMargin = roombottom.getHeight();
			p.leftMargin = linearLayout_left.getWidth();
			linearLayout_right.setLayoutParams(p);
		} else
		{
			FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			p.leftMargin = 0;
			p.bottomMargin = roombottom.getHeight();
			linearLayout_right.setLayoutParams(p);
		}
		remoteVideoLayout.requestLayout();

		remoteVideoLayout.releaseFoucs();
		local_video_frame.setTop(getWindowManager().getDefaultDisplay()
				.getHeight()
				- getActionBar().getHeight() - local_video_frame.getHeight());
		local_video_frame.setLeft(getWindowManager().getDefaultDisplay()
				.getWidth()
				- local_video_frame.getWidth());
	}

	// Handles every conference event on the main thread. The MsgType extra selects a branch, and
	// most events carry their message object in the MSG extra. Most branches return; only the ones
	// that break, Msg_SharedDocEnd and Msg_DSEnd, reach the document check after the switch.
	private class MyBroadCastReceiver extends BroadcastReceiver {

		// A finished or failed download leaves the queue under the same lock used by the
		// receiver to add entries, so adding and removing never interleave on the list.
		private void removeFromDownList(String fileJID) {
			synchronized (fileDownListLock) {
				for (MsgFileDownloadPath msgFileDownloadPath : fileDownList) {
					if (msgFileDownloadPath.mFileJID == fileJID) {
						// The break right after the removal ends the for-each before its iterator
						// is used on the changed list.
						fileDownList.remove(msgFileDownloadPath);
						break;
					}
				}
			}
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Messages msgType = (Messages) intent
					.getSerializableExtra("MsgType");
			switch (msgType) {
			case Msg_ConfAlarm: {
				// The meeting-ending warning is shown once, and the application flag stops
				// repeats.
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
			case Msg_ConfSync: {
				// Any focused video is released first. Both turning sync on and turning it off
				// close every remote video this user requested. The loop iterates a copy, because
				// CloseRemoteVideo removes ids from that list.
				relaseFoucs();
				MsgConfSync mcs = (MsgConfSync) intent
						.getSerializableExtra("MSG");
				if (mcs.mSync) {
					mVideoSyncImg
							.setImageResource(R.drawable.bar_setting_video_sync_on);
					mVideoSync.setText(R.string.stop_sync_video);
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
			case Msg_TextMsg: {
				MsgChatMessage mRecMsg = (MsgChatMessage) intent
						.getSerializableExtra("MSG");
				// Messages whose sender matches this user's nickname are skipped. Others get a
				// label by chat type, and an unknown type is dropped.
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
		
						// With the chat tab open the message shows at once. Otherwise a
						// notification sound plays, the chat tab icon changes and the message is
						// stored for later. The player releases itself when the sound ends.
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

					// Only private-type messages reach this point, since group chat returned
					// above. When chat is forbidden and the sender is the chair, the chair's name
					// is kept in mChatFrom so that send() lets this user reply.
					if (mApplication.isChatForbid()
							&& (mApplication.IsChair() != true)
							&& (mApplication.GetChairUser().GetName())
									.equals(mRecMsg.mFromUser)) {
						mChatFrom = mRecMsg.mFromUser;
					}

				}
				return;
			}
			case Msg_ConfLeave: {
				MsgConfLeave msg = (MsgConfLeave) intent
						.getSerializableExtra("MSG");
				String info = null;
				// Only the server-interrupt case sets isReconnect, which the
				// exit-complete case later consumes to request a reconnection.
				switch (msg.mLeaveCode) {
				case LeaveCode_ConnectionClose:
					info = ConfRoomActivity.this
							.getString(R.string.server_interrupt);
					isReconnect = true;
					break;
				case LeaveCode_ConfPaused:
					info = ConfRoomActivity.this
							.getString(R.string.meeting_paused);
					break;
				case LeaveCode_ConfDeleted:
					info = ConfRoomActivity.this
							.getString(R.string.meetingdelete_by_admin);
					break;
				case LeaveCode_ConfEnd:
					info = ConfRoomActivity.this
							.getString(R.string.meeting_end);
					break;
				case LeaveCode_ServerReconect:
					info = ConfRoomActivity.this
							.getString(R.string.server_reconnect);
					break;
				case LeaveCode_UserLogonAgain:
					info = ConfRoomActivity.this
							.getString(R.string.user_login_in_other_areas);
					break;
				default:
					break;
				}

				// Known reasons show a toast, and every leave code then runs OperExitConf.
				if (info != null)
					Toast.makeText(ConfRoomActivity.this, info,
							Toast.LENGTH_SHORT).show();
				OperExitConf();
				return;
			}
			case Msg_ConfExitComplete: {
				// Runs once. It resets the share state, releases the meeting data and broadcasts
				// that the exit is complete. A meeting opened from a URL or a WX link ends by
				// killing the process. Otherwise the conference list is started with CLEAR_TOP and
				// the login state. Open popups are closed, the document window is freed, a
				// reconnection broadcast follows a server interruption, and the activity finishes.
				if (mbExitConfComplete == false) {
					mbExitConfComplete = true;
					V2Application.mLeftColumnIsFloat = false;
					
					mHasScreenShare=false;
					isHasDeskTopShare=false;
					mDeviceInfo=null;
					mScreenShare.setVisibility(View.GONE);
					mApplication.ReleaseConf();
					Intent intentipc = new Intent(
							"dalsavel.ipc.exitconfcomplete");
					sendBroadcast(intentipc);
					mUtils.getChatUserList().clear();
					mConfActivity = null;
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
					if (isReconnect) {
						Intent reconnectIntent = new Intent(
								V2Application.MSG_RECONNECTION);
						sendBroadcast(reconnectIntent);
						isReconnect = false;
					}

					finish();
				}
				return;
			}
			case Msg_ConfUserAdd:
			case Msg_ConfUserRemove: {
				// Joins and departures trigger a full rebuild on the worker thread, requested the
				// same way onCreate does it.
				if (!userListViewUpdataTask.isAlive()) {
					userListViewUpdataTask.start();
				}
				if (!userListViewUpdataTask.getTaskIsRun()) {
					userListViewUpdataTask.startTask();
				} else {
					userListViewUpdataTask.cancelTask();
					userListViewUpdataTask.startTask();
				}
				synchronized (userListViewUpdataTaskLock) {
					userListViewUpdataTaskLock.notify();
				}
				return;
			}
			case Msg_ConfCapability:
				UpdateUserList();
				return;
			case Msg_VoiceApply: {
				if (mApplication.IsChair() == true) {
					MsgVoiceApply mva = (MsgVoiceApply) intent
							.getSerializableExtra("MSG");
					mApplication.GetUserByJID(mva.mUserJid);
				}
				return;
			}
			case Msg_VoiceAccept: {
				MsgVoiceAccept msgVoiceAccept = (MsgVoiceAccept) intent
						.getSerializableExtra("MSG");
				// When this user may speak, routing is chosen and the microphone starts. When
				// another user may speak, playback starts so their voice is heard. The list
				// redraws in both cases.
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
			case Msg_VoiceMute: {
				MsgVoiceMute msgMute = (MsgVoiceMute) intent
						.getSerializableExtra("MSG");
				// When this user is muted, the microphone stops and a known reason shows its
				// toast; other reasons show nothing. Playback stops once nobody is speaking.
				if (mApplication.IsMyselfMMID(msgMute.mUserMMID)) {
					mConfRoom.StopAudioRecord();
					ConfConstants reason = null;
					switch (msgMute.mMuteReason) {
					case VoiceStop:
						reason = ConfConstants.Const_VoiceStop;
						break;
					case Refuse_0:
						reason = ConfConstants.Const_VoiceRefuse_0;
						break;
					case Refuse_10:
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
			case Msg_VoiceMuteAll: {
				MsgVoiceMuteAll msgMuteAll = (MsgVoiceMuteAll) intent
						.getSerializableExtra("MSG");

				if (msgMuteAll.mMuteAll == true) {
					UpdateVoiceState(ConfConstants.Const_VoiceMuteStatus);
				} else {
					UpdateVoiceState(ConfConstants.Const_VoiceAutoStatus);
				}
				return;
			}
			case Msg_WannaEnter: {
				MsgWannaEnter msgWannaEnter = (MsgWannaEnter) intent
						.getSerializableExtra("MSG");
				// For this user's own join reply, ConfAV takes the device MMID the server
				// assigned.
				if (msgWannaEnter.mJid.equals(mApplication.mJID)) {
					mConfRoom.UpdateDevMMID(msgWannaEnter.mMMID);
				}
				return;
			}
			case Msg_VideoAccept: {
				MsgVideoAccept msgVideoAccept = (MsgVideoAccept) intent
						.getSerializableExtra("MSG");
				String mDevID=null;
				// Only the first key of mUserMMIDs is used as the device id. The screen-share and
				// desktop-share ids get their own views with close icons. Any other id goes into
				// the first free of the four slots unless a slot already shows it.
				for (Iterator<Map.Entry<String, String>> it = msgVideoAccept.mUserMMIDs
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					mDevID = entry.getKey();
					break;
				}
				
				if(V2Application.mScreenShareMMID!=null&&mDevID.equals(V2Application.mScreenShareMMID)){
					UpdateRemoteVideoBackground(false);
					mPlayerView.usedMMID = mDevID;
					ViewGroup parent = (ViewGroup) mPlayerView.playerView
							.getParent();
					// If the view already sits in a container, that container is emptied, close
					// icon included, so both views can be added again.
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

				// Share ids are taken out of the remote list before a camera id is added to it.
				if (isHasDeskTopShare) {
					tempList.remove(V2Application.mDesktopShareMMID);
				}
				if (mHasScreenShare) {
					tempList.remove(V2Application.mScreenShareMMID);
				}

				boolean isExist=false;
				for (int j = 0; j < mPlayerViewInfos.length; j++) {
					if (mPlayerViewInfos[j].usedMMID!=null&&mPlayerViewInfos[j].usedMMID.equals(mDevID)) {
						isExist=true;
						break;
					}
				} 
				if(!isExist){
					tempList.add(mDevID);
					int i;
					for (i = 0; i < mPlayerViewInfos.length; i++) {
						if (mPlayerViewInfos[i].isUsing == false) {
							break;
						}
					}
					// With all four slots in use, the id stays in the remote list but nothing is
					// shown.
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
						// Playback is bound to the slot surface's holder, and refreshing the
						// gesture tags makes the new video focusable by double tap.
						mConfRoom
								.StartVideoPlayerM(
										mPlayerViewInfos[i].usedMMID,
										((SurfaceView) (mPlayerViewInfos[i].playerView
												.findViewById(R.id.player_view)))
												.getHolder());
						mPlayerViewInfos[i].isUsing = true;
						mPlayerViewInfos[i].index=i;
						refreshWatchVideos();
					}
				}

				return;
			}
			case Msg_VideoClose: {
				MsgVideoClose msgVideoClose = (MsgVideoClose) intent
						.getSerializableExtra("MSG");
				String firstDevID=null;
				for (Iterator<Map.Entry<String, String>> it = msgVideoClose.mUserMMIDs
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					 firstDevID = entry.getKey();
					break;
				}
				// A share close stops both the generic player and the screen player and removes
				// the view and its close icon.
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
				List<String> tempList = mApplication
						.GetRemoteVideoMMIDList();
				// Each closed id is removed from the remote list and from whichever request list
				// holds it, the close list first. Its slot player is stopped and disabled in
				// ConfAV, and the slot is freed. The break after the removal ends the for-each so
				// the changed list is not iterated again.
				for (Iterator<Map.Entry<String, String>> it = msgVideoClose.mUserMMIDs
						.entrySet().iterator(); it.hasNext();) {
					Map.Entry<String, String> entry = it.next();
					String mDevID = entry.getKey();

					for (String temp : tempList) {
						if (temp.equals(mDevID)) {
							tempList.remove(temp);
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

								for (ConfAV.VideoPlayerInfo videoPlayerInfo : mConfRoom.mVideoPlayerInfos) {
									if (videoPlayerInfo != null && mPlayerViewInfos[i].usedMMID
											.equals(videoPlayerInfo.usedMMID)) {
										videoPlayerInfo.videoPlayer.enable(false);
									}

								}
								mPlayerViewInfos[i].isUsing = false;
								mPlayerViewInfos[i].usedMMID = null;
								remoteVideoLayout
										.removeView(mPlayerViewInfos[i].playerView);
								vws.remove(mPlayerViewInfos[i]);
								 // When the last remote video goes, a focused layout is restored.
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
			case Msg_ConfVideoStatus: {
				MsgVideoStatus msgStatus = (MsgVideoStatus) intent
						.getSerializableExtra("MSG");
				// Only this user's own status counts. "immediately" starts recording while the
				// window is in front, reinitialising the recorder first when H323 sending is
				// enabled and it is idle, and marks own video open. Any other status stops
				// recording and marks it closed, unless ConfAV is already gone.
				if (mApplication.mJID.equals(msgStatus.mJid)) {
					if (msgStatus.mStatus.equals("immediately")) {
						if (mConfRoom != null) {
							if (mbWindowFront) {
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
			case Msg_MMsrc: {
				UpdateUserList();
				// Device sources changed, so each slot's caption is looked up again from its MMID.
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
			case Msg_DeviceRemove: {
				MsgDeviceRemove msgDev = (MsgDeviceRemove) intent
						.getSerializableExtra("MSG");
				String firstVideoMMID=null;
				for (Iterator<String> it = msgDev.mDevices.keySet().iterator(); it
						.hasNext();) {
					firstVideoMMID=it.next();
					break;
				}
				// Only the first removed device is handled. It is closed without checks, dropped
				// from the remote list and its slot freed. If it was the screen share or the
				// desktop share, that view is removed too.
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
								if (videoPlayerInfo != null && mPlayerViewInfos[i].usedMMID
										.equals(videoPlayerInfo.usedMMID)) {
									videoPlayerInfo.videoPlayer.enable(false);
								}

							}
							mPlayerViewInfos[i].isUsing = false;
							mPlayerViewInfos[i].usedMMID = null;
							remoteVideoLayout
									.removeView(mPlayerViewInfos[i].playerView);
							vws.remove(mPlayerViewInfos[i]);
							refreshWatchVideos();
						}
						break;
					}
				}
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
			case Msg_WbCtrl: {
				MsgWbCtrl mwc = (MsgWbCtrl) intent
						.getSerializableExtra("MSG");
				
				ConfUser user = mApplication.GetUserByJID(mwc.mUserJID);
				if (user != null) {

					// A grant without a control type defaults to "controller".
					switch (mwc.mPurpose) {
					case APPLY:
						mApplication.IsChair();
						break;
					// STOP clears the user's whiteboard control type and the control flag. ACCEPT
					// sets both and redraws the list. Events for unknown users are ignored.
					case STOP:
						V2Application.mWebControl = false;
						user.SetWbCtrlType(null);
						UpdateUserList();
						break;
					case ACCEPT:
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
			case Msg_SharedDocLabel:
				// Annotation labels are redrawn only while the document window is showing.
				if (mSharedWin != null && mSharedWin.IsShow() == true) {
					Log.e("ConfActivity", "draw label");
					mSharedWin.DrawLabel();
				}
				return;
			case Msg_SharedDocEnd: {
				// Unknown jids are ignored. Otherwise a toast tells whether a note or a document
				// was closed, the document is removed, and the break leads to the check after the
				// switch that may leave document mode.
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
					break;
				}
				return;
			}
			case Msg_TransferOK: {
				// The transport is ready, so media start.
				StartConf();
				return;
			}
			case Msg_ConfChair: {
				UpdateUserList();
				// The recorded chair sender is dropped once chat is forbidden and someone else is
				// chair. A new chair gets a toast and updated icons and asks for its own device
				// video to be sent. Video sync and the remote list are reset.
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
					MsgSendVideo msgSendVideo = new MsgSendVideo();
					msgSendVideo.mJid = mApplication.GetMyJID();
					msgSendVideo.mDeviceMMID = mApplication.GetMyDeviceMMID();
					mApplication.EnqueueMsg(msgSendVideo);
				}

				if (V2Application.mVideoSync) {
					V2Application.mVideoSync = !V2Application.mVideoSync;
					V2Application.mVideoSyncList.removeAllElements();
					mApplication.GetRemoteVideoMMIDList().clear();
				}

				// Example: with transfer forbidden, becoming chair sets the flag and lifts the
				// forbid. At the next chair change the flag restores the forbid, and a non-chair
				// then keeps it.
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
			case Msg_CallingName: {
				// Roll-call events apply only when this user's nickname appears under "realname"
				// in the call list. They then show either the result or the prompt.
				String name = V2Application.mLastNickname;
				boolean found = false;
				for (int i = 0; i < V2Application.mCallUserList.size(); i++) {
					Map<String, Object> usermap = V2Application.mCallUserList
							.get(i);
					if (usermap.get("realname").equals(name)) {
						found = true;
						break;
					}
				}
				if (found) {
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
			case Msg_ApplyChair: {
				MsgApplyChair mac = (MsgApplyChair) intent
						.getSerializableExtra("MSG");
				if ("refuse".equals(mac.mFlag)) {
					Toast.makeText(ConfRoomActivity.this,
							R.string.failed_to_moderator, Toast.LENGTH_LONG)
							.show();
				}
				return;
			}
			case Msg_UpdateUserList: {
				MsgUpdateUserList muul = (MsgUpdateUserList) intent
						.getSerializableExtra("MSG");
				// A user update closes any of that user's devices this user is watching, then
				// empties the user's device list and redraws.
				ConfUser mUser = V2Application.GetApplication().GetUserByJID(
						muul.mJid);
				if (mUser != null) {
					List<String> mList = mApplication
							.GetLatestApplyVideoMMIDList();
					Vector<DeviceInfo> devices = mUser.Devices();
					int size = devices.size();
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
			case Msg_ConfKick: {
				MsgConfKick msgKick = (MsgConfKick) intent
						.getSerializableExtra("MSG");
				// Only a kick aimed at this user with that exact reason text ends the meeting
				// here.
				if (mApplication.IsMyselfJID(msgKick.mUserJid)
						&& msgKick.mReason.equals("Chair Kick you out!")) {
					Toast.makeText(mConfActivity,
							getString(R.string.kickout_by_chairman),
							Toast.LENGTH_SHORT).show();
					OperExitConf();
				}
				return;
			}
			case Msg_ConfVideo:
				// An active recorder is stopped, reinitialised and started again; an idle one is
				// left alone. The h323 cancel case below does the same.
				if (mConfRoom.IsVideoRecording()) {
					mConfRoom.StopVideoRecord();
					mConfRoom.VideoRecordUninit();
					mConfRoom.VideoRecordInit();
					mConfRoom.StartVideoRecord();
				}
				return;
			case Msg_ConfSendVideo:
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
			case Msg_FileTransErr:
				Toast.makeText(mConfActivity, getString(R.string.trans_file_failed),
						Toast.LENGTH_SHORT).show();
				return;
			case Msg_UploadFileComplete: {
				MsgUploadFileComplete mug = (MsgUploadFileComplete) intent
						.getSerializableExtra("MSG");
				// A finished upload leaves the pending list. On success it becomes a row named by
				// the text after the last '/', so /x/y/report.doc shows report.doc. The size is
				// cast to int.
				FileTransInfo fileinfo = mApplication
						.RemoveTransFileInfo(mug.mFileJID);

				if (fileinfo != null && mug.mSuccess == true) {
					FileUploadAndDownload fileUploadAndDown=new FileUploadAndDownload();
					fileUploadAndDown.isDownload=false;
					fileUploadAndDown.mDesc=fileinfo.mFilePath.substring(fileinfo.mFilePath.lastIndexOf("/")+1);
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
			case Msg_FileTrans: {
				MsgFileTransMessage msgFileTransMessage = (MsgFileTransMessage) intent
						.getSerializableExtra("MSG");

				// Every offered file becomes a download row carrying the message's own state and
				// location fields.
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
			case Msg_fileDownLoadPath: {
				MsgFileDownloadPath fileDownloadPath = (MsgFileDownloadPath) intent
						.getSerializableExtra("MSG");
				// The path is queued under the lock. One worker drains the queue: it claims the
				// first waiting entry by marking it DOWNLOADING inside the lock, downloads outside
				// the lock and removes the entry afterwards. When no waiting entry is found the
				// copy keeps a null URL and the worker ends, and the next message starts a new
				// worker because isAlive is then false.
				synchronized (fileDownListLock) {
					fileDownList.add(fileDownloadPath);
				}
				if (fileDownThead != null && fileDownThead.isAlive())
					return;
				fileDownThead = new Thread(new Runnable() {

					@Override
					public void run() {
						// fileDownStop is checked only between files, so a download in progress
						// finishes first.
						while (!fileDownStop) {

							MsgFileDownloadPath currMsgFileDownloadPath = new MsgFileDownloadPath();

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

							if (currMsgFileDownloadPath.mDownloadURL == null) {
								break;
							}

							try {
								FileDownloadThread.fileDownloadToFile(
										currMsgFileDownloadPath.mDownloadURL,
										currMsgFileDownloadPath.mFilePath);

								removeFromDownList(currMsgFileDownloadPath.mFileJID);

								Log.i("wzl",
										"\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");

								// Message 0 carries the jid to the main thread, where the matching
								// rows become DOWNLOADED.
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
								// A failed entry leaves the queue as well; its row offers the
								// download again and a toast tells the user.
								removeFromDownList(currMsgFileDownloadPath.mFileJID);
								final String failedJid = currMsgFileDownloadPath.mFileJID;
								handler.post(new Runnable() {
									@Override
									public void run() {
										for (FileUploadAndDownload fileUpAndDown : mFileUpAndDownList) {
											if (fileUpAndDown.isDownload && fileUpAndDown.mJid.equals(failedJid)) {
												fileUpAndDown.downloadStatic = MsgFileTransMessage.UNDOWNLOAD;
											}
										}
										if (fileDownAdapter != null) {
											fileDownAdapter.notifyDataSetChanged();
										}
										Toast.makeText(ConfRoomActivity.this, getString(R.string.trans_file_failed),
												Toast.LENGTH_SHORT).show();
									}
								});
							}
							Log.i("wzl",
									"\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");

						}
					}
				});

				fileDownThead.start();

				return;
			}
			case Msg_DeletAllFile:
				// All transfer rows are dropped, and the open dialog redraws.
				mFileUpAndDownList.clear();
				if (fileTransportDialog != null && fileTransportDialog.isShowing()
						&& fileDownAdapter != null) {
					fileDownAdapter.notifyDataSetChanged();
				}
				return;
			case Msg_DesktopShare: {
				MsgDesktopShare msgMsds = (MsgDesktopShare) intent
						.getSerializableExtra("MSG");
				Log.e("szm--", "----Msg_DesktopShare-----" + msgMsds.mType);
				// Start only reveals the desktop-share tab. Any other type returns to the user
				// list, unchecks the tabs, closes the desktop video if it is showing and restores
				// the block layout.
				if ("start".equalsIgnoreCase(msgMsds.mType)) {
					desktop_share.setVisibility(View.VISIBLE);

				} else {
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					desktop_share.setVisibility(View.GONE);
					openUserList();
					showLeftColumn();
					mScreenShare.setChecked(false);
					mPlaceholderRadio.setChecked(false);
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
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.BLOCK_LAYOUT);

				}

				return;
			}
			case Msg_ScreenShare: {
				MsgScreenShare msgMss = (MsgScreenShare) intent
						.getSerializableExtra("MSG");
				Log.e("szm--", "----Msg_ScreenShare-----" + msgMss.mType);
				// Start only reveals the screen-share tab. Any other type returns to the user
				// list, unchecks the tabs, closes the screen video if it is playing and restores
				// the block layout.
				if ("start".equalsIgnoreCase(msgMss.mType)) {
					mScreenShare.setVisibility(View.VISIBLE);

				} else {
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					mScreenShare.setVisibility(View.GONE);
					openUserList();
					showLeftColumn();
					mScreenShare.setChecked(false);
					mPlaceholderRadio.setChecked(false);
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
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.BLOCK_LAYOUT);

				}

				return;
			}
			case Msg_CreateTransport: {
				MsgCreateTransport msgCrt = (MsgCreateTransport) intent.getSerializableExtra("MSG");
				// Video transports from other devices are created only for ids in the remote list.
				// Own device, the screen share and non-video media always pass.
				if (msgCrt.mmType.equals("video")) {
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
				mConfRoom.CreateTransport(msgCrt.srcMMID, msgCrt.dstMMID,
						msgCrt.mmType, msgCrt.transNum);
				return;
			}case Msg_CreateAudioUdp:{
				MsgCreateAudioUdp msgAudioUdp = (MsgCreateAudioUdp) intent.getSerializableExtra("MSG");
				
				// ConfAV opens the audio UDP transport on the port the message names.
				mConfRoom.CreateAudioUdpTrans(msgAudioUdp.mAudioPort);
				return;
			}
			case Msg_ConfResume: {
				// onResume sends this after a return. The recorder is reinitialised, own video
				// restarts if open, a microphone stopped by PauseConf reopens and playback
				// restarts if someone speaks. The in-use slots that onPause detached are then
				// attached again.
				mbWindowFront = true;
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
			case Msg_ReportTransStatus: {
				Bundle b = intent.getBundleExtra("MSG");
				int mediatype = b.getInt("mediatype");
				int status = b.getInt("status");
				String srcMMID = b.getString("srcMMID");
				int transno = b.getInt("transno");
				int reconnect = b.getInt("reconnect");
				// A negative status reports a link failure, and ConfAV gets the media type,
				// source, transport number and reconnect value to handle it.
				if (status < 0) {
					mConfRoom.ProcessLinkError(mediatype, srcMMID, transno,
							reconnect);
				}
				return;
			}
			case Msg_DSEnd:
				break;
			case Msg_RaisingHand: {
				CheckRaisingHandStatus();
				return;
			}
			case Msg_SharedDocUpdate:
				// The document tree is refreshed only while document mode is showing.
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
					// The condition above requires DOC_LAYOUT, so this path sets reopenVideo,
					// switches to the user list and hides the document area with the block video
					// layout restored.
					mUsers.setChecked(true);
					mDocument.setChecked(false);
					showLeftColumn();
					openUserList();
					boolean reopenVideo = false;
					if (layoutMode == LayoutMode.DOC_LAYOUT) {
						reopenVideo = true;
					}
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
						remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.BLOCK_LAYOUT);
					}
				}
				// While documents remain, document mode stays and its tree is refreshed.
				if (layoutMode == LayoutMode.DOC_LAYOUT) {
					UpdateShareDocList();
				}
			}
		}

	}

	// Double tap toggles the local preview between 100x75 dp and 300x225 dp and keeps it anchored
	// bottom-right above the action bar: top = display height - action bar height - frame height,
	// left = display width - frame width. Example: a 200x150 px frame on a 1280x720 display with a
	// 96 px bar goes to top 474, left 1080.
	class OnLocalGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{

			// 本地视频小窗和大窗的尺寸；
			int videoWidth = DensityUtils.dip2px(ConfRoomActivity.this, 100);
			int videoHeight = DensityUtils.dip2px(ConfRoomActivity.this, 75);
			int defaultVideoWidth=DensityUtils.dip2px(ConfRoomActivity.this, 300);
			int defaultVideoHeight=DensityUtils.dip2px(ConfRoomActivity.this, 225);
			
			int height;
			if (isLocalDc) {
				isLocalDc = false;
				//缩小到基准的大小；
				height=videoHeight;
				videoWidth=DensityUtils.dip2px(ConfRoomActivity.this, 100);
				videoHeight=   DensityUtils.dip2px(ConfRoomActivity.this, 75);
				local_video_frame.getLayoutParams().width = videoWidth;
				local_video_frame.getLayoutParams().height = videoHeight;
				local_video_frame.requestLayout();
				local_video_frame.invalidate();
				local_video_frame.setTop(getWindowManager().getDefaultDisplay().getHeight()
						            -getActionBar().getHeight()-height);
				local_video_frame.setLeft(getWindowManager().getDefaultDisplay().getWidth()-videoWidth);
				findViewById(R.id.out).requestLayout();
				findViewById(R.id.out).invalidate();
			} else {
				isLocalDc = true;
				//加大到默认的视频窗口大小；
				height=defaultVideoHeight;
				videoWidth=defaultVideoWidth;
				videoHeight=defaultVideoHeight;
				local_video_frame.getLayoutParams().width = videoWidth;
				local_video_frame.getLayoutParams().height = videoHeight;
				local_video_frame.requestLayout();
				local_video_frame.invalidate();
				local_video_frame.setTop(getWindowManager().getDefaultDisplay().getHeight()
						            -getActionBar().getHeight()-height);
				local_video_frame.setLeft(getWindowManager().getDefaultDisplay().getWidth()-videoWidth);
				findViewById(R.id.out).requestLayout();
				findViewById(R.id.out).invalidate();
			}
			return false;
		}
	}

	public class OnGestureDetector extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// 已双击放大时再次双击恢复原状
			if (isHasDoubleClickAny) {
				relaseFoucs();
			} else {
				// A double tap on an unfocused video enlarges the video at position index and
				// hides the action bar, the bottom bar and the left column. The right pane then
				// fills the screen. The placeholder foreground covers the video while the layout
				// changes and is removed at the end. A second double tap undoes all of this
				// through relaseFoucs.
				boolean reopenShareScreen = false;

				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// 设置预留图片；
				remoteVideoLayout.setForeground(getResources()
						.getDrawable(R.drawable.novideo));

				isHasDoubleClickAny = true;
				// Clicking mDocument moves the screen share to document mode. reopenShareScreen keeps
				// track of this so isShareScreen can be set back to true afterwards.
				if (isShareScreen) {
					reopenShareScreen = true;
					mDocument.performClick();
				}
				if (isShareDoc) {
					docmode_layout.setVisibility(View.GONE);
					if(reopenShareScreen)
					isShareScreen=true;
				}
				// The desktop view is moved off the right edge of the screen while a video is
				// focused. Its former place is kept in left.
				if (isHasDeskTopShare) {
					dkpuser_layout.setVisibility(View.GONE);
					left = screenshare_layout.getLeft();
					dkpuser_layout
							.setLeft(wm.getDefaultDisplay().getWidth());
				}
				remoteVideoLayout.foucsOne(index);
				//隐藏顶部得菜单；
				getActionBar().hide();
				//隐藏底部菜单；
				roombottom.setVisibility(View.GONE);

				linearLayout_left.setVisibility(View.GONE);
				FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) linearLayout_right
						.getLayoutParams();
				p.leftMargin = 0;
				p.bottomMargin = 0;
				linearLayout_right.setLayoutParams(p);
				findViewById(R.id.confroom).requestLayout();
				remoteVideoLayout.setForeground(null);
			}
			return false;
		}
	}

	// 视频得holder类
	public class PlayerViewInfo {

		/**
		 * Index of the slot in mPlayerViewInfos. It is set when the slot is built and again when a
		 * video is bound to it.
		 */
		public int index;
		public FrameLayout playerView = null; // 观看用户播放的视频
		public TextView userName = null; // 显示用户名
		public boolean isUsing = false; // 当前holder是否已经被使用，默认为false
		public String usedMMID = null; // 当前playerView正在显示的其他用户mmid
		public Lock lock = new ReentrantLock(); // 用于holder的同步
		/**
		 * SVPlayerCallback sets and clears this under lock as the slot's surface is created and
		 * destroyed.
		 */
		public boolean surfaceViewCreated = false;
	}

	// Content modes of the left column and main area. Each tab handler moves between them and sets
	// the matching video layout.
	enum LayoutMode{
		USERLIST_LAYOUT,		//会议人员列表
		DOC_LAYOUT,			//共享文档
		CHAT_LAYOUT,			//聊天
		SCREENSHARE_LAYOUT, //屏幕共享
		DKPUSER_LAYOUT        	//桌面共享
	}

    // Single click handler for tabs, the popup menu, settings rows and close icons. Popup items
    // act on mCurUserState, which a long press on the user list has just set.
    private class RadioButtonOnclickListener implements android.view.View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			
			switch( v.getId()){
			// A tap on a share view shows or hides its close icon.
			case R.id.screenshare_layout://屏幕共享
				if(imageViewDl.getVisibility()==View.INVISIBLE){
					imageViewDl.setVisibility(View.VISIBLE);
				}else{
					imageViewDl.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.dkpuser_layout://桌面共享
				if(imageViewD2.getVisibility()==View.INVISIBLE){
					imageViewD2.setVisibility(View.VISIBLE);
				}else{
					imageViewD2.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.btnswitchcamera:
				btnSwitchCameraClick();
				break;
			// Opens chat in private mode addressed to the long-pressed user, with a hint naming
			// them. The new-message icon resets.
			case R.id.user_item_pop_send_message: //发消息
				mPopupMenu.dismiss();
				mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);					
				openChatPopList();
				showLeftColumn();
				layoutMode = LayoutMode.CHAT_LAYOUT;
				mChat.setChecked(true);
				mChatToText = getString(R.string.talk_to)+" "+mChatToWho + " "+getString(R.string.talking)+":";
				chat_edit.setHint(mChatToText);
				// PRIVATE_CHAT marks a private chat with mChatToWho. The group chat tab sets chatFlag
				// back to PBULIC_CHAT.
				chatFlag = V2Application.PRIVATE_CHAT;				
				V2Application.mChatCurrent = (String)mCurUserState.get("name");

				break;
			case R.id.user_item_pop_send_file:  //发文件
				mPopupMenu.dismiss();
				if(!isForbid())
					showFileChooserPop(false);	
				break;
			// The chair allows the stored user to speak, identified by both jid and MMID.
			case R.id.user_item_pop_agree_voice: //同意发言
				mPopupMenu.dismiss();
				{
					MsgVoiceAccept mva = new MsgVoiceAccept(); 
					mva.mUserJid = (String)mCurUserState.get("mUserJid");
					mva.mUserMMID = (String)mCurUserState.get("mmid");
					Log.i("dev--","--mva.mUserJid--"+mva.mUserJid+"---mva.mUserMMID---"+mva.mUserMMID);
					mApplication.EnqueueMsg(mva); 
				}				
				break;
			case R.id.user_item_pop_refuse_voice://打消发言
				mPopupMenu.dismiss();
				{
					MsgVoiceRefuse mvf = new MsgVoiceRefuse(); 
					mvf.mUserJid = (String)mCurUserState.get("mUserJid");
					mApplication.EnqueueMsg(mvf);
				}
				break;
			case R.id.user_item_pop_kick_out: //踢出
				mPopupMenu.dismiss();
				{					 
					// The kick goes out only if the stored MMID still matches a user.
					String strMMID = (String)mCurUserState.get("mmid");
					ConfUser user = mApplication.GetUserByMMid(strMMID);
					if(user!=null)
					{
						MsgKickOut msgKick = new MsgKickOut();
						msgKick.mMyLocate = mApplication.GetMyLocate();
						msgKick.mUserJid = user.GetJid();
						mApplication.EnqueueMsg(msgKick);
					}						
				}
				break;			
			case R.id.user_item_pop_replacement_chair: //设为主席
				mPopupMenu.dismiss();
				// Handing the chair over turns video sync off locally before MsgConfChair is
				// queued.
				if(mApplication.IsChair())
				{
					ConfUser curuser = mApplication.GetUserByMMid((String) mCurUserState.get("mmid"));
					if(curuser!=null)
					{						
						V2Application.mVideoSync=false;
						MsgConfChair msg = new MsgConfChair();
						msg.mUserJid = curuser.GetJid();
						msg.mMyLocate = mApplication.GetMyLocate();
						mApplication.EnqueueMsg(msg);
					}						
				}
				
				break;
			case R.id.radio_document:
				// Opening documents first closes any screen or desktop share video. The document
				// manager is created on first use. From the user list or chat, the list, the
				// document area and the vertical video strip appear and the last page opens. From
				// a share mode the strip layout already set is kept.
				if(mHasScreenShare){
					// 关闭屏幕共享
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcDeviceID = mPlayerView.usedMMID;
					msgClose.mSrcLocate = mApplication.GetMyLocate();
					msgClose.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(msgClose);	
					
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = false;
					screenshare_layout.setVisibility(View.GONE);
				}
				if(isHasDeskTopShare){
					// 关闭桌面共享
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcDeviceID = mPlayerView_outer.usedMMID;
					msgClose.mSrcLocate = mApplication.GetMyLocate();
					msgClose.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(msgClose);	
					
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = false;
					dkpuser_layout.setVisibility(View.GONE);
				}
				if(mApplication.mSharedManager == null){					
		    		mApplication.mSharedManager = new SharedDocManager();
				}			
				mFloadChange = true;
				if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					layoutMode = LayoutMode.DOC_LAYOUT;
					{
						openShareDocList();
						showLeftColumn();	
						if(docmode_layout == null){
							docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
						}						
						isShareDoc = true;
						docmode_layout.setVisibility(View.VISIBLE);
						
						//屏幕显示模式
						remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
						
						if(mSharedWin == null){							
							mSharedWin = new SharedDocContentWindow(ConfRoomActivity.mConfActivity);
						}		
						mSharedWin.initShareDocWindow();						
						mApplication.mSharedManager.OpenLastPage();				
					}
				}else if (layoutMode == LayoutMode.DOC_LAYOUT) {
					// The show/hide animation runs only when the left column floats. When it is
					// docked, tapping the current tab again does nothing. The hidden radio button
					// mPlaceholderRadio is checked so that no visible tab stays selected.
					if(V2Application.mLeftColumnIsFloat)
					{
						if(linearLayout_left.getVisibility() == View.GONE){
							linearLayout_left.startAnimation(getShowAnimation());
							mDocument.setChecked(true);
						}else{
							linearLayout_left.startAnimation(getHindAnimation());
							mDocument.setChecked(false);
							mPlaceholderRadio.setChecked(true);
						}						
					}
				} else if(layoutMode == LayoutMode.CHAT_LAYOUT){
					layoutMode = LayoutMode.DOC_LAYOUT;
					{
						openShareDocList();
						showLeftColumn();
						if(docmode_layout == null){
							docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
						}						
						isShareDoc = true;
						docmode_layout.setVisibility(View.VISIBLE);
						
						//屏幕显示模式
						remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
						
						if(mSharedWin == null){							
							mSharedWin = new SharedDocContentWindow(ConfRoomActivity.mConfActivity);
						}		
						mSharedWin.initShareDocWindow();						
						mApplication.mSharedManager.OpenLastPage();				
					}
				}else if(layoutMode==LayoutMode.SCREENSHARE_LAYOUT){
					layoutMode = LayoutMode.DOC_LAYOUT;
					{
						openShareDocList();
						showLeftColumn();
						if(docmode_layout == null){
							docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
						}						
						isShareDoc = true;
						docmode_layout.setVisibility(View.VISIBLE);
						
						if(mSharedWin == null){							
							mSharedWin = new SharedDocContentWindow(ConfRoomActivity.mConfActivity);
						}		
						mSharedWin.initShareDocWindow();						
						mApplication.mSharedManager.OpenLastPage();				
					}
				}else if(layoutMode == LayoutMode.DKPUSER_LAYOUT){
					layoutMode = LayoutMode.DOC_LAYOUT;
					{
						openShareDocList();
						showLeftColumn();
						if(docmode_layout == null){
							docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
						}						
						isShareDoc = true;
						docmode_layout.setVisibility(View.VISIBLE);
						
						if(mSharedWin == null){							
							mSharedWin = new SharedDocContentWindow(ConfRoomActivity.mConfActivity);
						}		
						mSharedWin.initShareDocWindow();						
						mApplication.mSharedManager.OpenLastPage();				
					}
				}
				break;
			// In user-list mode the tab only slides a floating column in or out. From any other
			// mode it switches back to the user list and shows the column.
			case R.id.radio_userlist://tab会议人员列表
				mFloadChange = true;
				if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					if(V2Application.mLeftColumnIsFloat)
					{
						if(linearLayout_left.getVisibility() == View.GONE){
							linearLayout_left.startAnimation(getShowAnimation());
							mUsers.setChecked(true);
						}else{
							linearLayout_left.startAnimation(getHindAnimation());
							mUsers.setChecked(false);
							mPlaceholderRadio.setChecked(true);
						}	
					}
				}
				if (layoutMode == LayoutMode.DOC_LAYOUT) {
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					{
						openUserList();
						showLeftColumn();
					}
				} else if(layoutMode == LayoutMode.CHAT_LAYOUT){
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					{
						openUserList();
						showLeftColumn();
					}
				}else if(layoutMode==LayoutMode.SCREENSHARE_LAYOUT){
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					{
						openUserList();
						showLeftColumn();
					}
				}else if(layoutMode==LayoutMode.DKPUSER_LAYOUT){
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					{
						openUserList();
						showLeftColumn();
					}
				}
				break;
			// Choosing the chat tab always resets to group chat, with PBULIC_CHAT and no recipient.
			// The hint is therefore reset to the generic text at the end of this case.
			case R.id.radio_chat: //change chat status
				mChatToWho = ""; //置空	
				mChatToText = ""; //置空
				chatFlag = V2Application.PBULIC_CHAT;  //群聊
				mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);
				
				mFloadChange = true;
				if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					layoutMode = LayoutMode.CHAT_LAYOUT;
					{
						openChatPopList();
						showLeftColumn();
					}
				}else if(layoutMode==LayoutMode.SCREENSHARE_LAYOUT){
						layoutMode = LayoutMode.CHAT_LAYOUT;
						{
							openChatPopList();
							showLeftColumn();
						}
				} else if (layoutMode == LayoutMode.DOC_LAYOUT) {
					layoutMode = LayoutMode.CHAT_LAYOUT;
					{
						openChatPopList();	
						showLeftColumn();
					}
				} else if (layoutMode == LayoutMode.CHAT_LAYOUT) {
					// When chat is already showing, the tab only clears focus and, for a floating
					// column, slides it in or out.
					chat_edit.setHint(R.string.chat_input_text);
					chat_edit.clearFocus();
					
					if(V2Application.mLeftColumnIsFloat)
					{
						if(linearLayout_left.getVisibility() == View.GONE){
							linearLayout_left.startAnimation(getShowAnimation());
							mChat.setChecked(true);						
						}else{
							linearLayout_left.startAnimation(getHindAnimation());
							mChat.setChecked(false);
							mPlaceholderRadio.setChecked(true);													
						}	
					}
				}else if(layoutMode==LayoutMode.DKPUSER_LAYOUT){
					layoutMode = LayoutMode.CHAT_LAYOUT;
					{
						openChatPopList();
						showLeftColumn();
					}
				}
				chat_edit.setHint(R.string.chat_input_text);				
				break;
			// Visitors cannot speak; the button only shows a toast.
			case R.id.radio_voice:					
				if(V2Application.isVisitor)
				{
					Toast.makeText(mConfActivity, getString(R.string.meeting_speak_limit),Toast.LENGTH_SHORT).show();
				}	
				else
				{
				DoVoice();
				}
				break;
			case R.id.chat_send://send button
				send();
				break;			
			case R.id.linearLayout_01:
				mSettingPopWindow.dismiss();
				inviteDialog = new CommonDialog(ConfRoomActivity.this, R.layout.dialog_invite, R.style.customDialog);
				inviteDialog.show();
				 // The invite dialog offers SMS or WX. The SIM state is read when the SMS option
				 // is tapped.
				 final TelephonyManager mgr = (TelephonyManager) 
		         getSystemService(Context.TELEPHONY_SERVICE);
				 layout_sms = (LinearLayout) inviteDialog.findViewById(R.id.invite_sms);
				 layout_wechat = (LinearLayout) inviteDialog.findViewById(R.id.invite_wechat);
				 layout_sms.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						inviteDialog.dismiss();
						// With an absent or unknown SIM no SMS is attempted and a toast is shown
						// instead.
						if(TelephonyManager.SIM_STATE_ABSENT==mgr.getSimState() || mgr.getSimState()==TelephonyManager.SIM_STATE_UNKNOWN){
							Toast.makeText(ConfRoomActivity.this, R.string.no_simcard, Toast.LENGTH_SHORT).show();
						}else{
							sendSMS();
						}
					}
				}); 
				 layout_wechat.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						// Sends the same invitation text as the SMS to a WX chat session through
						// the registered api, then closes the dialog.
						WXTextObject textObj = new WXTextObject();
						textObj.text = getString(R.string.sms_welcome)+"http://" + V2Application.mServerIP + ":" +V2Application.mServerPort + "/Conf/jsp/wechat/experience.jsp?confid="+mConfid + "\r\n" + getString(R.string.meeting_pwd) + mConfPasswd;
						WXMediaMessage msg = new WXMediaMessage();
						msg.mediaObject = textObj;
						msg.description = getString(R.string.description_about);
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("text");
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession;
						api.sendReq(req);
						inviteDialog.dismiss();
					}
				}); 
				
				break;
			// Shows topic, time range, attendee count and server address from the fields loaded at
			// start.
			case R.id.linearLayout_02:
				mSettingPopWindow.dismiss();
				confinfoDialog = new CommonDialog(ConfRoomActivity.this, R.layout.dialog_confinfo, R.style.customDialog);
				confinfoDialog.show();
				TextView topic = (TextView) confinfoDialog.findViewById(R.id.confinfo_topic);
				TextView time = (TextView) confinfoDialog.findViewById(R.id.confinfo_time);
				TextView attend = (TextView) confinfoDialog.findViewById(R.id.confinfo_attendnum);
				TextView server = (TextView) confinfoDialog.findViewById(R.id.confinfo_serverip);
				topic.setText(mTopic);
				time.setText(mBeginTime+" -- "+mEndTime);
				attend.setText(mAttendnum);
				server.setText(V2Application.mServerIP);
				break;
			case R.id.linearLayout_03:
				mSettingPopWindow.dismiss();
				showFileTransportDialog();
				break;
			case R.id.linearLayout_04:
				mSettingPopWindow.dismiss();
				OpenExitDialog();
				break;
			case R.id.linearLayout_05:
				mSettingPopWindow.dismiss();
				showVideoSettingDialog();
				break;
			// This case does not dismiss the settings popup, so the mute toggle stays visible.
			// Mute records the voice-call volume in currentBroadcaseVolume and sets the stream to 0,
			// and unmute restores it. mutePlayout takes 1 to mute and 0 to unmute.
			case R.id.linearLayout_06:
				AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
				if(!isSilence)
				{
					isSilence = true;
					currentBroadcaseVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
					linearLayout_06_Img.setBackgroundResource(R.drawable.voice_off);
					ysq_textV.setText(R.string.audio_Unmute_setting);
					audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
					mConfRoom.mutePlayout(1);
				}
				else
				{
					isSilence = false;
					linearLayout_06_Img.setBackgroundResource(R.drawable.voice_on);
					ysq_textV.setText(R.string.audio_setting);
					audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
					mConfRoom.mutePlayout(0);
				}
				break;
			// Becoming chair is refused when this user is already chair or another chair exists.
			// Otherwise the chair password is requested and MsgApplyChair sent; a refusal comes
			// back as Msg_ApplyChair.
			case R.id.linearLayout_07:
				mSettingPopWindow.dismiss();
				if(mApplication.IsChair())
				{			
					Toast.makeText(ConfRoomActivity.this, R.string.is_chairman, Toast.LENGTH_SHORT).show();
				}
				else if(ConfUser.getChairManJid()!=null)
				{
					Toast.makeText(ConfRoomActivity.this, R.string.exist_chairman, Toast.LENGTH_SHORT).show();				
				}
				else
				{
					becomeChairDialog = new CommonDialog(ConfRoomActivity.this, R.layout.dialog_apply_chair, R.style.customDialog);
					becomeChairDialog.show();
					final EditText passwd = (EditText) becomeChairDialog.findViewById(R.id.apply_chair_passwd);
					Button bt_apply = (Button) becomeChairDialog.findViewById(R.id.bt_apply_chair);
					bt_apply.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String pass = passwd.getText().toString().trim();
							if("".equals(pass)){
								Toast.makeText(ConfRoomActivity.this, R.string.input_chairman_pwd, Toast.LENGTH_SHORT).show();									
							}else{
								MsgApplyChair mac = new MsgApplyChair();
								mac.mMyLocate = mApplication.GetMyLocate();
								mac.mChairPasswd = pass;
								mApplication.EnqueueMsg(mac);
								becomeChairDialog.dismiss();
							}							
						}
					});
				}
				break;			
			case R.id.linearLayout_08:
				mSettingPopWindow.dismiss();
				// Anyone with sync on can turn it off, which sends flag "none". Turning it on
				// needs the chair and sends flag "sync" followed by an empty sync list.
				if(V2Application.mVideoSync)
				{					
					V2Application.mVideoSync = false;
					V2Application.mVideoSyncList.removeAllElements();
					MsgConfSync mcs = new MsgConfSync();
					mcs.mFlag = "none";
					mApplication.EnqueueMsg(mcs);
				}
				else if(mApplication.IsChair())
				{
					V2Application.mVideoSync = true;
					V2Application.mVideoSyncList.removeAllElements();
					MsgConfSync mcs = new MsgConfSync();
					mcs.mFlag = "sync";
					mApplication.EnqueueMsg(mcs);
					MsgConfSyncList mcsl = new MsgConfSyncList();
					mApplication.EnqueueMsg(mcsl);
				}
				else 
				{
					Toast.makeText(ConfRoomActivity.this, R.string.be_chair_can_sync_video,Toast.LENGTH_LONG).show();
				}
				break;
			// The desktop close icon closes the desktop video and then runs the screen-share close
			// steps as well.
			case 11180090:
				if(isHasDeskTopShare){
					// 关闭桌面共享
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcDeviceID = mPlayerView_outer.usedMMID;
					msgClose.mSrcLocate = mApplication.GetMyLocate();
					msgClose.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(msgClose);	
					
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = false;
					dkpuser_layout.setVisibility(View.GONE);
				}
				// 继续执行下一个分支
			case 11180089:
				// Chat mode keeps chat open; any other mode returns to the user list. The
				// screen-share video is closed if it is playing, and the block layout returns.
				if(layoutMode == LayoutMode.CHAT_LAYOUT){
					openChatPopList();
					mChat.setChecked(true);
					mUsers.setChecked(false);
					mDocument.setChecked(false);
					mPlaceholderRadio.setChecked(false);
					mScreenShare.setChecked(false);
				}else{
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					openUserList();
					mScreenShare.setChecked(false);
					mPlaceholderRadio.setChecked(false);
					mUsers.setChecked(true);
					mDocument.setChecked(false);
					mChat.setChecked(false);
				}
				showLeftColumn();
				if(mHasScreenShare){
					// 关闭屏幕共享
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcDeviceID = mPlayerView.usedMMID;
					msgClose.mSrcLocate = mApplication.GetMyLocate();
					msgClose.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(msgClose);	
					
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = false;
					screenshare_layout.setVisibility(View.GONE);
				}
				remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.BLOCK_LAYOUT);
				break;
			// The screen-share tab hides the document area and closes a desktop share. Pressing it
			// again in screen-share mode does nothing more. Coming from documents while the share
			// is already playing stops before another open request is sent.
			case R.id.radio_desktop_share://屏幕共享
				mFloadChange = true;
				if (docmode_layout == null) {
					docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
				}
				isShareDoc = false;
				docmode_layout.setVisibility(View.GONE);
				if(isHasDeskTopShare){
					// 关闭桌面共享
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcDeviceID = mPlayerView_outer.usedMMID;
					msgClose.mSrcLocate = mApplication.GetMyLocate();
					msgClose.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(msgClose);	
					
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = false;
					dkpuser_layout.setVisibility(View.GONE);
				}
				
				if(layoutMode==LayoutMode.SCREENSHARE_LAYOUT){
					break;
				}else if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					layoutMode = LayoutMode.SCREENSHARE_LAYOUT;
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = true;
					screenshare_layout.setVisibility(View.VISIBLE);
					//屏幕显示模式
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
				} else if (layoutMode == LayoutMode.DOC_LAYOUT) {
					layoutMode = LayoutMode.SCREENSHARE_LAYOUT;
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = true;
					screenshare_layout.setVisibility(View.VISIBLE);
					if(mHasScreenShare){
						break;
					}
				}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
					layoutMode = LayoutMode.SCREENSHARE_LAYOUT;
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = true;
					screenshare_layout.setVisibility(View.VISIBLE);
					//屏幕显示模式
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
				}else if(layoutMode == LayoutMode.DKPUSER_LAYOUT){
					layoutMode = LayoutMode.SCREENSHARE_LAYOUT;
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = true;
					screenshare_layout.setVisibility(View.VISIBLE);
					//屏幕显示模式
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
				}
				// 打开屏幕共享
				mDeviceInfo = V2Application.mDeviceInfo;
				
				// The open request goes out only when a screen-share device is known and not yet
				// playing. Its MMID is recorded first so that Msg_VideoAccept routes the reply to
				// the screen-share view.
				if(mDeviceInfo != null && !mHasScreenShare)
				{
					V2Application.mScreenShareMMID = mDeviceInfo.mMMID;
					MsgOpenVideo video = new MsgOpenVideo();
					video.mSrcDeviceID = mDeviceInfo.mMMID;		
					video.mMyLocate = mApplication.GetMyLocate();				
					video.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(video); 	
				}				
				
				break;
			case R.id.desktop_share: //桌面共享
				mFloadChange = true;
				if (docmode_layout == null) {
					docmode_layout = (LinearLayout) findViewById(R.id.docmode_layout);
				}
				isShareDoc = false;
				docmode_layout.setVisibility(View.GONE);
				if(mHasScreenShare){
					// 关闭屏幕共享
					MsgCloseVideo msgClose = new MsgCloseVideo();
					msgClose.mSrcDeviceID = mPlayerView.usedMMID;
					msgClose.mSrcLocate = mApplication.GetMyLocate();
					msgClose.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(msgClose);	
					
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = false;
					screenshare_layout.setVisibility(View.GONE);
				}
				
				// The desktop-share tab mirrors the screen-share tab: it hides documents, closes a
				// screen share, switches mode and shows the desktop area. A second press in
				// desktop mode does nothing more.
				if(layoutMode==LayoutMode.DKPUSER_LAYOUT){
					break;
				}else if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					layoutMode = LayoutMode.DKPUSER_LAYOUT;
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = true;
					dkpuser_layout.setVisibility(View.VISIBLE);
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
				} else if (layoutMode == LayoutMode.DOC_LAYOUT) {
					layoutMode = LayoutMode.DKPUSER_LAYOUT;
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = true;
					dkpuser_layout.setVisibility(View.VISIBLE);
				}else if(layoutMode == LayoutMode.CHAT_LAYOUT){
					layoutMode = LayoutMode.DKPUSER_LAYOUT;
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = true;
					dkpuser_layout.setVisibility(View.VISIBLE);
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
				}else if(layoutMode == LayoutMode.SCREENSHARE_LAYOUT){
					layoutMode = LayoutMode.DKPUSER_LAYOUT;
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = true;
					dkpuser_layout.setVisibility(View.VISIBLE);
					remoteVideoLayout.setVideoLayoutMode(RemotVidoeFrameLayout.LINEAR_LAYOUT_V);
				}
				// 设置外部连接的桌面共享
				mDeviceInfo_outer = V2Application.mDeviceInfo_out_connect;		        	
				// The external desktop device is opened only when known and not already playing,
				// and its MMID is recorded first for Msg_VideoAccept.
				if(mDeviceInfo_outer != null && !isHasDeskTopShare)
				{
					V2Application.mDesktopShareMMID = mDeviceInfo_outer.mMMID;
					MsgOpenVideo video_desk = new MsgOpenVideo();
					video_desk.mSrcDeviceID = mDeviceInfo_outer.mMMID;		
					video_desk.mMyLocate = mApplication.GetMyLocate();				
					video_desk.mMyMMID = mApplication.GetMyMMID();
					mApplication.EnqueueMsg(video_desk);		
				} 
				
				break;
			}

		}

	}

	/**
	 * 摄像头SurfaceView的Callback
	 */

	class SVPlayerCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Surfaces are matched to slots by holder identity. The screen-share and desktop-share
			// surfaces match no slot, so for them only the overlay order is restored.
			for (int index = 0; index < mPlayerViewInfos.length; index++) {
				PlayerViewInfo playerViewInfo = mPlayerViewInfos[index];
				SurfaceView surfaceView = (SurfaceView) playerViewInfo.playerView
						.findViewById(R.id.player_view);
				if (holder == surfaceView.getHolder()) {
					mPlayerViewInfos[index].lock.lock();
					mPlayerViewInfos[index].surfaceViewCreated = false;
					mPlayerViewInfos[index].lock.unlock();
				}
			}

		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Recreating any player surface reasserts the local preview as a media overlay, so it
			// stays above the remote video.
			if (mSVAuthor!=null){
				//surfaceview层级穿透，动态加载摄像头显示无效，都有影响
				mSVAuthor.setZOrderMediaOverlay(true);
			}
			for (int index = 0; index < mPlayerViewInfos.length; index++) {
				PlayerViewInfo playerViewInfo = mPlayerViewInfos[index];
				SurfaceView surfaceView = (SurfaceView) playerViewInfo.playerView
						.findViewById(R.id.player_view);
				if (holder == surfaceView.getHolder()) {
					mPlayerViewInfos[index].lock.lock();
					mPlayerViewInfos[index].surfaceViewCreated = true;
					mPlayerViewInfos[index].lock.unlock();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

			// A size change is passed to ConfAV only for a slot that is bound to an MMID.
			for (int index = 0; index < mPlayerViewInfos.length; index++) {
				PlayerViewInfo playerViewInfo = mPlayerViewInfos[index];
				SurfaceView surfaceView = (SurfaceView) playerViewInfo.playerView
						.findViewById(R.id.player_view);
				if (holder == surfaceView.getHolder()
						&& mPlayerViewInfos[index].usedMMID != null) {

					mConfRoom.SetPlayViewSizeM(width, height,
							mPlayerViewInfos[index].usedMMID);
				}
			}

		}

	}    

	/**
	 * 用户列表从会议室线程，在listUsers中不能进行长时间操作，需要把操作交给用户列表同步线程
	 */
	class Task extends Thread {

		/**
		 * True while a build is in progress. Callers read it to decide whether to cancel the
		 * running build before requesting another.
		 */
		volatile boolean taskIsRun = false;
		volatile boolean start = false;

		public boolean getTaskIsRun() {
			return taskIsRun;
		}

		/**
		 * Only sets the request flag; the caller must notify userListViewUpdataTaskLock to wake a
		 * waiting thread.
		 */
		public void startTask() {
			start = true;
		}

		/**
		 * 界面退出要取消
		 */
		volatile boolean cancel = false;

		/**
		 * Makes the running build skip hiding the spinner, since another build requested with it
		 * follows.
		 */
		public void cancelTask() {
			cancel = true;
		}

		public void run() {

			while (true) {
				// start is cleared before the work, so a request that arrives during
				// buildUserListData runs again on the next pass instead of being lost.
				if (start) {
					start = false;

					taskIsRun = true;

					// Messages 2, 5 and 3 show the spinner, hand the new rows to the adapter and
					// hide the spinner on the main thread. A cancel raised during the build skips
					// the hide and is then cleared.
					handler.obtainMessage(2).sendToTarget();
					
					mAllUsersListData = buildUserListData();
					
					handler.obtainMessage(5).sendToTarget();
					if (cancel == false) {
						handler.obtainMessage(3).sendToTarget();
					} else {
						cancel = false;
					}
					taskIsRun=false;

				} else {

					// Sleeps until a caller notifies the lock. An interrupt, sent by onDestroy,
					// ends the thread.
					synchronized (userListViewUpdataTaskLock) {
						try {
							userListViewUpdataTaskLock.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		}

	}
}
