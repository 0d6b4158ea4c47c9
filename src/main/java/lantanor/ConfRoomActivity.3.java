package lantanor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.meet.phone.R;
import com.v2.webservice.MyUtils;

import lantanor.adapter.MyListAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import util.CharacterParser;
import util.CommonDialog;

import v2av.ConfAV;

import calreno.ConfUser;
import calreno.DeviceInfo;
import calreno.V2Application;
import calreno.message.MsgCallingName;
import calreno.message.MsgRaisingHand;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity {
	private static String TAG = "ConfRoomActivity";

	public static ConfRoomActivity mConfActivity = null;
	private Dialog videoSettingDialog;

	public GestureDetector GestureD;
	LinearLayout linearLayout_left;
	LinearLayout videoArea;
	static View mSettingView = null;
	private SurfaceView surview;
	static View local_video_frame;
	RelativeLayout linearLayout_right;
	RadioButton mUsers;
	RadioButton mDocument;
	RadioButton mChat;
	RadioButton mScreenShare;
	RadioButton mzhanwei;
	RadioButton desktop_share;
	List<PlayerViewInfo> vws = new ArrayList<PlayerViewInfo>();
	CommonDialog becomeChairDialog;

	RadioButtonOnclickListener listener;

	/** 在线聊天中的界面 **/
	RelativeLayout dkpuser_layout;// 更多
	RelativeLayout screenshare_layout;// 桌面共享

	private Button BT_speak;
	CommonDialog confinfoDialog;
	private PopupWindow fileSaveWindow;
	private Dialog fileTransportDialog;
	private int index;
	private ImageView linearLayout_06_Img;
	CommonDialog mCallingNameResult;
	private ImageView mChairImage;
	private String mConfid;
	private TextView mIAmChair;
	private PopupWindow mPopupMenu;
	private EditText mSearchUser;
	private TextView mVideoSync;
	private ImageView mVideoSyncImg;
	private boolean mbConfExited;
	LinearLayout roombottom;
	private TextView ysq_textV;
	private MyListAdapter adapter = null;
	public ImageView mNoVideoPic = null;
	public ImageView mNoAuthorView = null;
	public ConfAV mConfRoom = null;
	private ImageButton btnSwitchCamera = null;
	private MyUtils mUtils = MyUtils.GetUtils();
	private PopupWindow mSettingPopWindow = null;
	private V2Application mApplication = null;
	public boolean mFloadChange = false;
	private SurfaceView mSVAuthor = null;
	private SurfaceView mSVPlayer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;

	// Gives every watched player surface its own touch handler. Each surface is tagged with its
	// position i in vws, and before the touch is passed on, that tag is stored in index, so the
	// shared gesture listener knows which player was touched. GestureD is replaced on every pass,
	// so after the loop the field holds the detector from the last pass.
	public void refreshWatchVideos() {
		OnGestureDetector GestureDs = new OnGestureDetector();
		for (int i = 0; i < vws.size(); i++) {
			surview = (SurfaceView) vws.get(i).playerView
					.findViewById(R.id.player_view);
			surview.setTag(Integer.valueOf(i));
			GestureD = new GestureDetector(this, GestureDs);
			surview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// This must run before onTouchEvent so the gesture callbacks read the index of
					// the surface that was just touched.
					ConfRoomActivity.this.index = ((Integer) arg0.getTag())
							.intValue();
					ConfRoomActivity.this.GestureD.onTouchEvent(arg1);
					// Returning true takes the whole touch sequence, so the surface's own click
					// handling never sees these events.
					return true;
				}
			});
		}
	}

	// Looks up and wires all room views. This sets the static mConfActivity, which other code
	// reaches through the class, and resets mbConfExited for a fresh entry into the room.
	private void initViews() {
		mConfActivity = this;
		mbConfExited = false;
		mApplication = (V2Application) getApplication();

		roombottom = (LinearLayout) findViewById(R.id.roombottom);

		local_video_frame = this.findViewById(R.id.local_video_frame);
		OnLocalGestureDetector GestureD_local = new OnLocalGestureDetector();
		// GestureD first holds the local-frame detector. refreshWatchVideos later overwrites this
		// field, but TouchMoveListener keeps the instance it was given here.
		GestureD = new GestureDetector(this, GestureD_local);
		local_video_frame.setOnTouchListener(new TouchMoveListener(this,
				GestureD));

		remoteVideoLayout = (RemotVidoeFrameLayout) findViewById(R.id.absoluteLayout);
		remoteVideoLayout.setVideoLayoutMode(0);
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
		// The user list tab starts checked.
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
		mzhanwei = (RadioButton) findViewById(R.id.wzl_zhanwei);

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

		// This view is inflated without a parent, so it can be shown later in a popup rather than
		// in the activity layout.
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
		videoArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Tapping the video area collapses the left column only when it floats over the
				// video. The placeholder button is then checked, so no real tab stays highlighted.
				if (V2Application.mLeftColumnIsFloat) {
					if (linearLayout_left.getVisibility() != View.GONE) {
						linearLayout_left
								.startAnimation(getHindAnimation());
						mUsers.setChecked(false);
						mDocument.setChecked(false);
						mChat.setChecked(false);
						mzhanwei.setChecked(true);
					}
					mFloadChange = false;
				}
			}
		});

		mNoVideoPic.setFocusableInTouchMode(true);

		/**参加会议左边列表**/
		linearLayout_left = (LinearLayout) findViewById(R.id.linearLayout_left);// 左侧栏的整个布局
		mSVAuthor = (SurfaceView) findViewById(R.id.author);
		mSVAuthor.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The local preview surface is transparent and drawn as a media overlay so it sits above
		// the remote player surface.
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
				// The overlay flag is set again once the remote surface exists, so the local
				// preview stays on top.
				mSVAuthor.setZOrderMediaOverlay(true);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});
	}

	// Dismisses every popup and dialog that is currently showing. Each one may still be null if it
	// was never created, hence the null checks.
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
	public List<Map<String, Object>> updateListData2() {
		// Builds one map per user, plus one per non-default device. The user's default device adds
		// only devicestyle and deviceid to the user's own map. For example, a user with a default
		// camera and one other device gives two rows, and the second is named "<name>_<caption>"
		// and marked isdevice "1".
		ArrayList<Map<String, Object>> usersInfo = new ArrayList<Map<String, Object>>();
		Vector<ConfUser> mUsers = V2Application.GetApplication().GetUsers();
		if (mUsers != null) {
			CharacterParser characterParser = CharacterParser.getInstance();
			// This sorts the application's own user vector in place, so its order changes for
			// every other holder of that vector too.
			Collections.sort(mUsers);
			for (int i = 0; i < mUsers.size(); i++) {
				ConfUser tmpUser = mUsers.elementAt(i);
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
					// chairman is set only for the chair. Other users have no such key at all.
					itemUser.put("chairman", "true");
				}
				itemUser.put("color", tmpUser.getmColor());
				itemUser.put("wbctrltype", tmpUser.GetWbCtrlType());
				itemUser.put("mUserJid", tmpUser.GetJid());
				Vector<DeviceInfo> devices = tmpUser.Devices();
				if (devices.size() == 0) {
					// A user with no devices still gets exactly one row.
					usersInfo.add(itemUser);
				} else {
					usersInfo.add(itemUser);
					for (int j = 0; j < devices.size(); j++) {
						DeviceInfo info = devices.elementAt(j);
						// mDeviceDefault is compared as the string "true", not as a boolean.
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

	CommonDialog inviteDialog;
	CommonDialog exitDialog;

	private void UpdateUserList() {
		if (adapter != null) {
			Log.i(TAG, "--------\u5237\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u53eb\u618b\u62f7--111---");
			// The list is filtered by the trimmed search text. An empty or missing search box
			// reloads the list with "".
			if (mSearchUser != null
					&& !"".equals(mSearchUser.getText().toString().trim()))
				adapter.notifyDataSetChanged(mUtils.updateListData(mSearchUser
						.getText().toString().trim()));
			else
				adapter.notifyDataSetChanged(mUtils.updateListData(""));
		}
		Log.i(TAG, "--------\u5237\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u53eb\u618b\u62f7---222---");
	}

	boolean isBluetoothHeadsetConnected;
	BluetoothAdapter blueadapter = BluetoothAdapter.getDefaultAdapter();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void ChangeAudioMode() {
		if (blueadapter != null) {
			int headSetState = blueadapter
					.getProfileConnectionState(BluetoothProfile.HEADSET);
			if (BluetoothProfile.STATE_CONNECTED == headSetState) {
				isBluetoothHeadsetConnected = true;
				Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u63a5\u7889\u62f7");
			}

		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// The mode is set before the headset checks below query the AudioManager.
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

		// The headset path uses routing mode 0 with AECM mode 1. The loudspeaker path uses routing
		// mode 1 with AECM mode 4. isHeadsetOn was read before any SCO change above.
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

	// Shows a toast for each voice state and resets the speak button icon. closeVoice and
	// cancleVoice leave the icon unchanged, and only getVoice sets the speaking icon.
	private void UpdateVoiceState(ConfConstants voiceState) {
		switch (voiceState) {
		case newVoice:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT)
					.show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice, 0, 0, 0);

			break;
		case rejectVoice:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_refuse),
					Toast.LENGTH_SHORT).show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice, 0, 0, 0);

			break;
		case closeVoice:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_refuse_all),
					Toast.LENGTH_SHORT).show();
			break;
		case rejectUserVoice:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_stop), Toast.LENGTH_SHORT)
					.show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice, 0, 0, 0);

			break;
		case getVoice:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_allow), Toast.LENGTH_SHORT)
					.show();
			BT_speak.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.img_voice_ing, 0, 0, 0);

			break;
		case cancleVoice:
			Toast.makeText(mConfActivity,
					getString(R.string.meeting_speak_canle), Toast.LENGTH_SHORT)
					.show();
			break;
		default:
		}
	}

	// 更新共享视频背景
	private void UpdateRemoteVideoBackground(boolean needbk) {
		// While the background picture is shown, the player loses its touch listener, so there are
		// no gestures on an empty player.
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

	// Unlike the calling-name check, this does not clear the raising-hand flag. Every call made
	// while the flag is set builds and shows a new dialog.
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
		// The exit dialog layout is reused here, and its title, message and buttons are relabeled.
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

		okbut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request goes only to the current chair. With no chair, nothing is sent, but
				// the dialog still closes.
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

	CommonDialog mRaisingHandDialog;

	private void CheckCallingNameStatus() {
		// The flag is cleared before the popup, so each calling-name request shows the dialog only
		// once.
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
		// The cancel button is hidden, so sign-in is the only action offered.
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

	CommonDialog mCallingNameDialog;

	private void CheckCallingNameResultStatus(int mTotal, int mRegistered,
			int mAttend_not_register, int mNotAttend) {
		// This consumes the result flag the same way. The four counts are passed through unchanged
		// to the result dialog.
		if (mApplication.isCallingNameResult()) {
			mApplication.setCallingNameResult(false);
			popupCallingNameResultWindow(mTotal, mRegistered,
					mAttend_not_register, mNotAttend);
		} else {
			if (mCallingNameResult != null && mCallingNameResult.isShowing())
				mCallingNameResult.dismiss();
		}
	}
}
