package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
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
import com.v2.meet.phone.R;
import com.v2.webservice.ChatMsgBean;
import com.v2.webservice.MyUtils;

import lantanor.adapter.MyListAdapter;
import lantanor.adapter.ShareDocListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import util.CommonDialog;

import v2av.ConfAV;

import calreno.ConfUser;
import calreno.DeviceInfo;
import calreno.V2Application;
import calreno.message.MsgFileDownloadPath;
import calreno.message.MsgSendVideo;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity
{
	private static String TAG = "ConfRoomActivity";
	enum LayoutMode
	{
		USERLIST_LAYOUT, DOC_LAYOUT, CHAT_LAYOUT, SCREENSHARE_LAYOUT, DKPUSER_LAYOUT
	}
	RadioButton mzhanwei;
	
	List<PlayerViewInfo> vws = new ArrayList<PlayerViewInfo>();
	private ListView mListView = null;
	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String, Object>>();

	private MyListAdapter adapter = null;

	RelativeLayout.LayoutParams closeSiteLayout;

	private EditText mSearchUser;
	View mUserView;

	View mChatView;

	LinearLayout linearLayout_left, videoArea, roombottom;
	RelativeLayout linearLayout_right;
	LinearLayout docmode_layout;
	RelativeLayout dkpuser_layout, screenshare_layout;

	RadioButton mUsers, mChat, mDocument, desktop_share, mScreenShare;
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

	private ChatMsgViewAdapter mChatAdapter;
	private List<ChatMsgBean> mDataArrays = new ArrayList<ChatMsgBean>();
	private ListView chat_list;
	private ImageView mClean;
	private Button button_save;
	private TextView folder_path_textview;
	private List<File> fileList;
	private FileChooserAdapter fileSaveAdapter;
	private PopupWindow fileSaveWindow;
	public static ConfRoomActivity mConfActivity;
	private IWXAPI api;
	private String mConfid;
	private ConfUser mCurUser;
	private Map<String, Object> mCurUserState;
	private boolean mbAlreadyEnter = false;
	private boolean mbWindowFront = false;
	private boolean mbConfExited = false;
	private String mTopic;
	private String mBeginTime;
	private String mEndTime;
	private String mConfPasswd;
	private String mAttendnum;
	private TextView mMeetingTopic;
	private String mServerIp;
	private boolean mPerExited = false;
	private boolean mbExitConfComplete = false;
	// This flag is volatile because the download thread reads it to stop while another thread sets
	// it.
	private volatile boolean fileDownStop = false;
	private Thread fileDownThead = null;
	private List<MsgFileDownloadPath> fileDownList = new ArrayList<MsgFileDownloadPath>();
	// This object guards fileDownList, which is shared with the download thread.
	private Object fileDownListLock = new Object();
	public String mstrLastFileJid;

	static View local_video_frame;
	public ImageView mNoVideoPic = null;
	public ImageView mNoAuthorView = null;

	private BroadcastReceiver mBCReceiver;
	public ConfAV mConfRoom = null;
	private boolean mbNeedReopenAudioRecord = false;
	private boolean mbLastVoiceState = false;
	private Map<Integer, RadioButton> map = null;
	private Map<Integer, RadioButton> mapCodeRates = null;
	private RadioButton[] radioButtons;
	private RadioButton[] radioButtonsCodeRates;
	// These selection indices start at 1, and the frame-rate index starts at 5.
	private int lastCheckFlag = 1;
	private int lastCheckCodeRateFlag = 1;
	private int lastFpsFlag = 5;
	public SharedDocContentWindow mSharedWin = null;
	private String mVoiceApplyUserName = null;
	private String mWBCtrlApplyUserName = null;
	private ImageButton btnSwitchCamera = null;
	private TextView mIAmChair;
	static View mSettingView;
	static View parentView;
	private Timer mConfTimer = null;
	private TimerTask mConfTimerTask = null;
	private MyUtils mUtils = MyUtils.GetUtils();
	private PopupWindow mSettingPopWindow = null;
	private PopupWindow mPopupMenu;
	private Dialog videoSettingDialog;
	private V2Application mApplication = null;
	private BroadcastReceiver mHeadsetBC = null;
	boolean changID = false;
	private int chatFlag = 2;
	private String mChatToWho = "";
	private String mChatToText = "";
	private String contentMsg = "";
	private String mSearchText = "";
	private String mChatFrom = "";
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;

	// 配置项键名
	private static final String BVOLUME = "broadcase_volume";
	private static final String SVOLUME = "system_broadcase_volume";
	private static final String ISSILENCE = "is_silence";
	private int currentBroadcaseVolume;
	private boolean isSilence;

	public GestureDetector GestureD;
	public int mCurrentPageNum;
	private int index;
	private int left;
	boolean isFloat;
	public boolean isLocalDc;
	boolean isReconnect;
	boolean isShareDoc;
	boolean isShareScreen;

	CommonDialog exitDialog;
	CommonDialog mRaisingHandDialog;
	CommonDialog confinfoDialog;
	CommonDialog becomeChairDialog;
	CommonDialog inviteDialog;
	CommonDialog mCallingNameResult;
	CommonDialog mCallingNameDialog;
	CommonDialog reconnectDialog;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		// A restored instance is never reused: the superclass restore runs, and then the activity
		// finishes itself, so any saved state is dropped and the room must be entered afresh.
		super.onRestoreInstanceState(savedInstanceState);
		// The message text is left exactly as it stands; only the restore-then-finish behaviour
		// matters here.
		Log.i(TAG, "\u951f\u65a4\u62f7Activity\u951f\u65a4\u62f7\u7cfb\u7edf\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
		this.finish();
	}

	public class PlayerViewInfo
	{
		public FrameLayout playerView = null;
		public TextView userName = null;
		public boolean isUsing = false;
		public String usedMMID = null;
		/**
		 * Each view slot carries its own lock, so users of one slot do not block the others.
		 */
		public Lock lock = new ReentrantLock();
		public boolean surfaceViewCreated = false;
		public int index;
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
			// Entries default to the download direction with status 0; 3 marks a finished
			// download.
			isDownload = true;// 是否为下载
			downloadStatic = 0;// 3：下载完毕
		}

	}

	boolean isBluetoothHeadsetConnected;
	private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<FileUploadAndDownload>();
	private Dialog fileTransportDialog;
	private FileDownAdapter fileDownAdapter = null;
	public boolean mFloadChange = false;
	private int timeFlag = 0;
	private int mSleepFlag = 0;
	Map<String, Object> cv = null;
	String isdevice = null;
	String color = null;
	String strDevID = null;
	String userType = null;
	String strStyle = null;
	List<String> openList = null;
	Task userListViewUpdataTask = new Task();
	Object userListViewUpdataTaskLock = new Object();
	// This Handler is built during field initialisation, so it binds to the looper of the thread
	// that constructs the activity. All the view updates below therefore run on that thread, and
	// other threads should post here instead of touching views directly.
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// msg.obj must be the jid String of the finished file. Every download entry with that
			// jid is marked finished, and a toast appears once per matching entry.
			case 0: // 视频会议中有文件下载完毕了，需要更新界面
			{
				String jid = (String) msg.obj;
				Log.i("szm--", jid);
				for (FileUploadAndDownload fileUpAndDown : mFileUpAndDownList)
				{
					if (fileUpAndDown.isDownload
							&& fileUpAndDown.mJid.equals(jid))
					{
						// The value 3 is the finished state that
						// FileUploadAndDownload.downloadStatic starts at 0 from.
						fileUpAndDown.downloadStatic = 3;// 下载结束
						Toast.makeText(ConfRoomActivity.this,
								R.string.download_complete, Toast.LENGTH_LONG)
								.show();
					}
				}

				// The list is only redrawn while the transfer dialog is open; otherwise the new
				// state shows the next time its adapter draws.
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
				// This is a tick counter that only advances while mFloadChange is set. On the
				// fifth tick after a change, the floating left column hides, and the counter and
				// flag reset so the next change starts from zero.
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
								// Once the column hides, the tab that stays checked follows the
								// current layout: screen share, then desktop share, and otherwise
								// the placeholder button, so no side tab is left looking selected.
								if (mHasScreenShare
										&& layoutMode == LayoutMode.SCREENSHARE_LAYOUT)
									mScreenShare.setChecked(true);
								else if (isHasDeskTopShare
										&& layoutMode == LayoutMode.DKPUSER_LAYOUT)
									desktop_share.setChecked(true);
								else{
									desktop_share.setChecked(false);
									mScreenShare.setChecked(false);
									mzhanwei.setChecked(true);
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

			// There is no break here on purpose in effect: case 4 rebuilds the user data and then
			// falls into case 5, which binds or refreshes the adapter. Adding a break would leave
			// the list showing stale data.
			case 4:
				UpdateUserList();
			case 5:
				// The adapter is created lazily on first use. Later updates pass the new data set
				// rather than creating a new adapter.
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
				// Like case 1, this waits five ticks. Only the chair then sends its own device
				// video, and mHasH323 is cleared in either case, so this runs at most once per
				// time the flag is raised.
				if (V2Application.mHasH323)
				{
					mSleepFlag++;
					Log.i(TAG, "\u951f\u65a4\u62f7\u65f6\u951f\u65a4\u62f7  \u951f\u65a4\u62f7 = " + mSleepFlag);
					if (mSleepFlag == 5)
					{
						if (mApplication.IsChair() && V2Application.mHasH323)
						{
							MsgSendVideo msg1 = new MsgSendVideo();
							msg1.mJid = mApplication.GetMyJID();
							msg1.mDeviceMMID = mApplication.GetMyDeviceMMID();
							msg1.mCancel = false;
							Log.i(TAG, "mDeviceMMID = " + msg1.mDeviceMMID);
							mApplication.EnqueueMsg(msg1);
						}
						mSleepFlag = 0;
						V2Application.mHasH323 = false;
					}
				}
				break;
			}
		}
	};
	private boolean mUpLoadFileFlag = false;
	DeviceInfo mDeviceInfo = null;
	DeviceInfo mDeviceInfo_outer = null;
	boolean mHasScreenShare = false;
	boolean isHasDeskTopShare = false;
	private SurfaceView mSVAuthor = null;
	private SurfaceView mSVPlayer = null;
	// The slot array has four entries, filled elsewhere.
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];
	public PlayerViewInfo mPlayerView = null;
	public PlayerViewInfo mPlayerView_outer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	public SVPlayerCallback mCallback = new SVPlayerCallback();

	boolean isDesktopShow;
	boolean isHasDoubleClickAny;
	private String mRemoteDevID = null;
	BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();
}
