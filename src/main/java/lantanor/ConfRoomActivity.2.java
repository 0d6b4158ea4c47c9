package lantanor;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.v2.meet.phone.R;
import com.v2.webservice.MyUtils;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import v2av.ConfAV;
import v2av.VideoPlayer;
import v2av.VideoRecorder;
import calreno.V2Application;
import calreno.message.Messages;

/**
 * Description：会议界面
 */

@SuppressLint({"ResourceAsColor", "NewApi", "DefaultLocale"})
public class ConfRoomActivity extends Activity {
	private static String TAG = "ConfRoomActivity";
	public static ConfRoomActivity mConfActivity = null;
	private TextView mVideoSync;
	private ImageView mVideoSyncImg;
	
	private TextView mIAmChair;
	private ImageView mChairImage;
	
	
	private SurfaceView surview;
	private boolean mbConfExited;

	private boolean mbAlreadyEnter = false;
	private boolean mbWindowFront = false;

	private volatile boolean fileDownStop = false;
	
	public ConfAV mConfRoom = null;

    private Map<Integer, RadioButton> map = null;
    private int lastCheckFlag = 1;
    private int lastCheckCodeRateFlag = 1;
    private int lastFpsFlag = 5;

	
	private boolean isSilence;
	private int currentBroadcaseVolume;
	
	

	private String mTopic;
	private String mAttendnum;// 用于放置参会人数
	private String mBeginTime;// 用于放置会议开始时间
	private String mEndTime;
	private String mServerIp;

	private String mConfid;

	private String mConfPasswd;
	private TextView mMeetingTopic;
    
	LinearLayout layout01;
	LinearLayout layout02;
	LinearLayout layout03;
	LinearLayout layout04;
	LinearLayout layout05;
	LinearLayout layout06;
	LinearLayout layout07;
	LinearLayout layout08;

	RadioButtonOnclickListener listener;

	RelativeLayout.LayoutParams closeSiteLayout;

	private ImageButton btnSwitchCamera = null;

	private BroadcastReceiver mBCReceiver;

	private Timer mConfTimer = null;
	private TimerTask mConfTimerTask = null;
	private PopupWindow mSettingPopWindow = null;


	private ImageView imageViewDl;
	private ImageView imageViewD2;
	private V2Application mApplication = null;

	private BroadcastReceiver mHeadsetBC = null;
	
	private IWXAPI api;
	
	View mUserView;

	
	static View local_video_frame;
	
	private SurfaceView mSVAuthor = null;
	
	static View mSettingView;

	Task userListViewUpdataTask = new Task();
	Object userListViewUpdataTaskLock = new Object();


	/**
	 * 远端视频画面信息
	 */
	public class PlayerViewInfo {
		
		//画面所在layout的视频编号
		public int index;
		public FrameLayout playerView = null;
		public TextView userName = null;
		public boolean isUsing = false;
		public String usedMMID = null;
		public Lock lock = new ReentrantLock();
		public boolean surfaceViewCreated = false;
	}
	
	/**
	 * 关于远端画面处理
	 * */
	public PlayerViewInfo mPlayerViewInfos[] = new PlayerViewInfo[4];
	public PlayerViewInfo mPlayerView = null;
	public PlayerViewInfo mPlayerView_outer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	public SVPlayerCallback mCallback = new SVPlayerCallback();


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "_____onCreate_____");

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

		// The content view has to be inflated before the action bar setup and view lookups below.
		SetPortraitView();

		getMeetInfoAndInitActionBar();
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		Log.i(TAG, "\u951f\u8857\u4f19\u62f7\u951f\u65a4\u62f7\u5e55\u951f\u8857\u618b\u62f7\u951f\u65a4\u62f7\u4e3a\u951f\u65a4\u62f7" + dm.widthPixels + " X " + dm.heightPixels
				+ " " + dm.density + " " + dm.densityDpi + " " + dm.scaledDensity
				+ " " + dm.xdpi + " " + dm.ydpi);
		
		// Starts the thread once, then restarts its task if one is already running, and wakes any
		// waiter on the lock so the user list refreshes.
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

		if (Build.VERSION.SDK_INT > 7) {
			Display display = getWindowManager().getDefaultDisplay();
			int rotation = display.getRotation();

			// Stores the screen rotation in degrees for both player and recorder, so drawn and
			// captured frames match how the device is held.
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
		
		// mConfRoom stays null until this runs, so the CameraNum check and anything touching
		// mConfRoom must come after it.
		initConfAV();
		// With fewer than two cameras there is nothing to switch to; INVISIBLE hides the button
		// but keeps its space in the layout.
		if (mConfRoom.CameraNum() < 2) {
			btnSwitchCamera.setVisibility(View.INVISIBLE);
		}

		mBCReceiver = new MyBroadCastReceiver();
		IntentFilter filter = new IntentFilter("v2message");
		// On API 33 and later, a receiver registered at runtime must declare whether other apps
		// may reach it. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, which is why
		// onResume sets the package on its "v2message" intent.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(mBCReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mBCReceiver, filter);
		}
		
		mHeadsetBC = new HeadSetPlugListenner();
		IntentFilter filterhs = new IntentFilter();
		filterhs.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(mHeadsetBC, filterhs);
		
		api = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER", true);
		api.registerApp("WX_APP_ID_PLACEHOLDER");
		// The close icon is 28 dp square and pinned top-right; the 8 margins are raw pixels, not
		// dp.
		closeSiteLayout = new RelativeLayout.LayoutParams(dip2px(28),dip2px(28));
		closeSiteLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		closeSiteLayout.rightMargin=8;
		closeSiteLayout.topMargin=8;
		imageViewDl = new ImageView(this);
		imageViewDl.setImageResource(R.drawable.deletebuf);
		imageViewDl.setVisibility(View.VISIBLE);
		// These fixed ids let the shared click listener tell the two close icons apart.
		imageViewDl.setId(11180089);
		imageViewDl.setOnClickListener(listener);
		
		imageViewD2 = new ImageView(this);
		imageViewD2.setImageResource(R.drawable.deletebuf);
		imageViewD2.setVisibility(View.VISIBLE);
		imageViewD2.setId(11180090);
		imageViewD2.setOnClickListener(listener);
	}

	private void initConfAV() {
		mConfRoom = new ConfAV();
		mConfRoom.Init(this, "ilbc", mApplication.isVideoCodec);
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		lastCheckFlag = sharedPreferences.getInt("lastCheckFlag", 1);
		int cx = 320;
		int cy = 240;
		// Maps the saved index to a capture size: 0 gives 176x144, 1 gives 320x240, 2 gives
		// 352x288, 3 gives 640x480. Any other stored value keeps 320x240.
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
		// Maps the saved index to bits per second: 0 gives 128000, 1 gives 256000, 2 gives 384000,
		// 3 gives 512000. An out-of-range value falls back to 128000, not to the 256000 that the
		// default index 1 picks.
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
		
		// Passed to the recorder as is, with no range check; it defaults to 5 when nothing is
		// saved.
		lastFpsFlag = sharedPreferences.getInt("lastFpsFlag", 5);
		
		mConfRoom.SetVRecordSize(cx, cy);
		mConfRoom.SetVRecordBitRate(codeRate);
		mConfRoom.SetVRecordFPS(lastFpsFlag);
	}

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

		// Missing keys give null fields; the topic is shown as the centred custom action bar
		// title.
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
		
		// Hands the preview surface holder to the recorder, so mSVAuthor must already be assigned
		// when this runs.
		VideoRecorder.VideoPreviewSurfaceHolder = mSVAuthor.getHolder();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "_____onStart_____");
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		isSilence = sharedPreferences.getBoolean("is_silence", false);
		// A value of -1 means no volume was saved yet, so the current system call volume is kept
		// and nothing is changed.
		currentBroadcaseVolume = sharedPreferences.getInt("broadcase_volume", -1 );
		if(currentBroadcaseVolume == -1){
			currentBroadcaseVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
		}else{
			// Silence is applied as volume 0, but currentBroadcaseVolume keeps the user's level so
			// it can be saved again in onStop.
			if(isSilence){
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 0, 0);
			}else{
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentBroadcaseVolume, 0);
			}
		}
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Records the call volume so onStop can put it back when the screen leaves the foreground.
		editor.putInt("system_broadcase_volume", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		editor.commit();
	}

	@Override
	public void onResume() {

		super.onResume();

		Log.d(TAG, "_____onResume_____");

		if (V2Application.isVisitor) {
			ConfRoomActivity.local_video_frame.setVisibility(View.GONE);
		}

		// 已进入会议后重新回到前台时发送Msg_ConfResume
		if (mbAlreadyEnter) {
			// Waits one second on a background thread before sending, so the main thread is not
			// blocked during resume.
			new Thread() {
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent("v2message");
					// Targets this app's own package, so the non-exported receiver registered in
					// onCreate still gets the message.
					intent.setPackage(getPackageName());
					intent.putExtra("MsgType", Messages.Msg_ConfResume);
					sendBroadcast(intent);
				}
			}.start();
		} else {
			// The first resume only shows the welcome toast; mbAlreadyEnter must be set elsewhere
			// before a later resume sends Msg_ConfResume.
			mbWindowFront = true;
			Toast.makeText(
					mConfActivity,
					getString(R.string.confroom_welcome), Toast.LENGTH_SHORT)
					.show();
		}
		
	}

	@Override
	public void onPause() {
		mbWindowFront = false;
		Log.d(TAG, "_____onPause_____");
		// After the conference has exited there is nothing to pause, and the remote views are
		// already torn down.
		if (!mbConfExited) {
			PauseConf();
			remoteVideoLayout.removeAllViews();
		}
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		Log.d(TAG, "_____onStop_____");
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("is_silence", isSilence);
		// Clamps to the stream maximum before saving, so the next onStart never asks for a level
		// the device cannot give.
		if(currentBroadcaseVolume > audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL)){
			currentBroadcaseVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
		}		
		editor.putInt("broadcase_volume", currentBroadcaseVolume);
		editor.commit();
		
		// Restores the volume recorded in onStart; -1 means onStart never stored one.
		int sVolume = sharedPreferences.getInt("system_broadcase_volume", -1);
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

	@Override
	public void onDestroy() {

		Log.d(TAG, "_____onDestroy_____");
		
		if(userListViewUpdataTask != null){
			if(userListViewUpdataTask.isAlive())
				userListViewUpdataTask.interrupt();
		}

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// Persists the three media indexes so initConfAV restores them on the next entry.
		editor.putInt("lastCheckFlag", lastCheckFlag);
		editor.putInt("lastCheckCodeRateFlag", lastCheckCodeRateFlag);		
		editor.putInt("lastFpsFlag", lastFpsFlag);
		editor.commit();
		
		closeAllDialog();

		fileDownStop = true;// 停止下载
		
		// 退出会议
		OperExitConf();
		// Both receivers are unregistered before mConfRoom is uninitialised and set to null, so a
		// late headset or message broadcast cannot reach a null room.
		unregisterReceiver(mBCReceiver);
		
		unregisterReceiver(mHeadsetBC);

		// Cancels the task and then the timer; purge drops the cancelled tasks from the timer
		// queue.
		if (mConfTimerTask != null) {
			mConfTimerTask.cancel();
			mConfTimerTask = null;
		}

		if (mConfTimer != null) {
			mConfTimer.cancel();
			mConfTimer.purge();
			mConfTimer = null;
		}

		// Uninit runs after OperExitConf, so the room is left before its resources are released.
		mConfRoom.Uninit();
		mConfRoom = null;
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bar_room_topright, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;

		switch (item.getItemId()) {

		case R.id.bar_meeting_more:
			// While the window is already showing, nothing happens, so a second popup is never
			// stacked on the first.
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
				 // Each tab shows only its own rows: common shows 01 to 04, media shows 05 and 06,
				 // chair shows 07 and 08. A new row must be added to all three listeners.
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
		// The last argument makes the window focusable, so it takes key and touch input while it
		// is open.
		mSettingPopWindow = new PopupWindow(mSettingView, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, even a fully transparent one, is set together with
		// outside-touchable so that a tap outside closes the window.
		mSettingPopWindow.setBackgroundDrawable(dw);
		mSettingPopWindow.setOutsideTouchable(true);
		// 设置动画效果
		mSettingPopWindow.setAnimationStyle(R.style.barPopupAnimation);

		mSettingPopWindow.showAsDropDown(findViewById(R.id.bar_meeting_more));

		// Applies the settings above to the window that is already showing.
		mSettingPopWindow.update();
	}

	
	
	@SuppressLint("CutPasteId")
	private void SetPortraitView() {
		this.setContentView(R.layout.mainmeetingroom);
		
		initViews();

		// Builds four remote slots plus two extra views, all from the same block layout and all
		// sharing mCallback. The surview field is left holding the last slot's surface.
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
			// A state of 0 means the headset was unplugged and 1 means it was plugged in. The
			// default 2 matches neither branch, so the routing and echo modes only change on a
			// known state.
			if (intent.hasExtra("state")) {
				if (intent.getIntExtra("state", 2) == 0) {
					// Without a headset, routing mode 1 is paired with echo mode 4; with a
					// headset, routing 0 is paired with echo mode 1.
					mConfRoom.SetRoutingMode(1);
					mConfRoom.SetAecmMode(4);
				} else if (intent.getIntExtra("state", 2) == 1) {
					mConfRoom.SetRoutingMode(0);
					mConfRoom.SetAecmMode(1);
				}
			}
		}

	}

}
