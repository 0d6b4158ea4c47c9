package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.v2.meet.phone.R;
import java.util.Map;
import util.CommonDialog;

import v2av.ConfAV;

import calreno.ConfUser;
import calreno.DeviceInfo;
import calreno.V2Application;
import calreno.message.MsgApplyChair;
import calreno.message.MsgCloseVideo;
import calreno.message.MsgConfChair;
import calreno.message.MsgConfSync;
import calreno.message.MsgConfSyncList;
import calreno.message.MsgKickOut;
import calreno.message.MsgOpenVideo;
import calreno.message.MsgVoiceAccept;
import calreno.message.MsgVoiceRefuse;
import calreno.shareddoc.SharedDocManager;

@SuppressLint({"ResourceAsColor", "NewApi", "DefaultLocale"})
public class ConfRoomActivity extends Activity
{

	RadioButton mUsers;
	RadioButton mDocument;
	RadioButton mChat;
	LinearLayout layout_wechat,layout_sms;
	private PopupWindow mPopupMenu;	//弹出菜单
	public ConfAV mConfRoom =null;
	public SharedDocContentWindow mSharedWin = null;
	boolean isShareDoc;
	boolean isShareScreen;
	private PopupWindow mSettingPopWindow=null;
	CommonDialog confinfoDialog;
	CommonDialog inviteDialog;
	private V2Application mApplication=null;
	private int chatFlag = 2;	
	private String mChatToWho = "";
	private String mChatToText = "";
	CommonDialog becomeChairDialog;
	private EditText chat_edit;

	//微信分享
	private  IWXAPI api;
	private String mConfPasswd;
	private String mConfid;
	
	// The room starts on the user list. Tab clicks keep this field and the checked radio buttons
	// in step.
	LayoutMode layoutMode = LayoutMode.USERLIST_LAYOUT;
	public boolean mFloadChange = false;
	DeviceInfo mDeviceInfo = null;
	DeviceInfo mDeviceInfo_outer = null;
	public PlayerViewInfo mPlayerView = null;
	public PlayerViewInfo mPlayerView_outer = null;
	public RemotVidoeFrameLayout remoteVideoLayout = null;
	
	private Map<String, Object> mCurUserState;
	private TextView mVideoSync;	
	//屏幕共享、桌面共享
	RadioButton desktop_share,mzhanwei,mScreenShare;
	RelativeLayout screenshare_layout,dkpuser_layout;
	boolean isDesktopShow,mHasScreenShare,isHasDeskTopShare;
	//扬声器是否静音
	private boolean isSilence;
	private TextView ysq_textV;
	// Voice-call volume that is restored when the speaker is unmuted.
	private int currentBroadcaseVolume;
	private ImageView linearLayout_06_Img;
	private ImageView imageViewDl;
	private ImageView imageViewD2;
	// Set to the live activity, and passed as the context when the shared-doc window is created.
	public static ConfRoomActivity mConfActivity;
	enum LayoutMode{
		USERLIST_LAYOUT,		//会议人员列表
		DOC_LAYOUT,			//共享文档
		CHAT_LAYOUT,			//聊天
		SCREENSHARE_LAYOUT, //屏幕共享
		DKPUSER_LAYOUT        	//桌面共享
	}
	LinearLayout docmode_layout,linearLayout_left;
    private String mTopic;
    private String mBeginTime;
    private String mEndTime;
    private String mAttendnum;
    // One listener handles every clickable view in the room by id. The tab cases move layoutMode
    // between the five LayoutMode values. Screen share and desktop share are mutually exclusive,
    // so selecting one first closes the other.
    private class RadioButtonOnclickListener implements android.view.View.OnClickListener {

		@Override
		@SuppressLint("NewApi")
		public void onClick(View v) {
			
			switch( v.getId()){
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
			case R.id.user_item_pop_send_message: //发消息
				mPopupMenu.dismiss();
				mChat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.img_chat), null, null, null);					
				openChatPopList();
				showLeftColumn();
				layoutMode = LayoutMode.CHAT_LAYOUT;
				mChat.setChecked(true);
				mChatToText = getString(R.string.talk_to)+" "+mChatToWho + " "+getString(R.string.talking)+":";
				chat_edit.setHint(mChatToText);
				// chatFlag 1 marks a private chat with mChatToWho. The group chat tab sets it back
				// to 0.
				chatFlag = 1;				
				// The current chat partner is taken from the name entry of the user whose row menu
				// was opened.
				V2Application.mChatCurrent = (String)mCurUserState.get("name");

				break;
			case R.id.user_item_pop_send_file:  //发文件
				mPopupMenu.dismiss();
				if(!isForbid())
					showFileChooserPop(false);	
				break;
			case R.id.user_item_pop_agree_voice: //同意发言
				mPopupMenu.dismiss();
				{
					MsgVoiceAccept mva = new MsgVoiceAccept(); 
					// The accept message needs both the JID and the MMID of the selected user. The
					// refuse message below carries only the JID.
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
					String strMMID = (String)mCurUserState.get("mmid");
					// The kick is sent only if the MMID still maps to a known user. A user who has
					// already left is silently skipped.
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
				// Only the current chair can hand over the chair. Video sync is switched off
				// before the handover message is queued.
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
				// Before switching to documents, any active screen share and desktop share are
				// closed with MsgCloseVideo for the MMID each player is using. Each close also
				// hides that panel and clears its show flag.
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
				// The shared-doc manager is created lazily here, because every branch below calls
				// OpenLastPage on it.
				if(mApplication.mSharedManager == null){					
		    		mApplication.mSharedManager = new SharedDocManager();
				}			
				mFloadChange = true;
				// Tapping documents while already in DOC_LAYOUT only toggles the floating left
				// column. Every other mode switches to documents and reopens the last shared page.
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
						remoteVideoLayout.setVideoLayoutMode(2);
						
						if(mSharedWin == null){							
							mSharedWin = new SharedDocContentWindow(ConfRoomActivity.mConfActivity);
						}		
						mSharedWin.initShareDocWindow();						
						mApplication.mSharedManager.OpenLastPage();				
					}
				}else if (layoutMode == LayoutMode.DOC_LAYOUT) {
					// The show/hide animation runs only when the left column floats. When it is
					// docked, tapping the current tab again does nothing. The hidden radio button
					// mzhanwei is checked so that no visible tab stays selected.
					if(V2Application.mLeftColumnIsFloat)
					{
						if(linearLayout_left.getVisibility() == View.GONE){
							linearLayout_left.startAnimation(getShowAnimation());
							mDocument.setChecked(true);
						}else{
							linearLayout_left.startAnimation(getHindAnimation());
							mDocument.setChecked(false);
							mzhanwei.setChecked(true);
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
						remoteVideoLayout.setVideoLayoutMode(2);
						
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
			case R.id.radio_userlist://tab会议人员列表
				mFloadChange = true;
				// Tapping the user list while already on it only toggles the floating column. From
				// any other mode the list is reopened.
				if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					if(V2Application.mLeftColumnIsFloat)
					{
						if(linearLayout_left.getVisibility() == View.GONE){
							linearLayout_left.startAnimation(getShowAnimation());
							mUsers.setChecked(true);
						}else{
							linearLayout_left.startAnimation(getHindAnimation());
							mUsers.setChecked(false);
							mzhanwei.setChecked(true);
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
			// Choosing the chat tab always resets to group chat, with chatFlag 0 and no recipient.
			// The hint is therefore reset to the generic text at the end of this case.
			case R.id.radio_chat: //change chat status
				mChatToWho = ""; //置空	
				mChatToText = ""; //置空
				chatFlag = 0;  //群聊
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
							mzhanwei.setChecked(true);													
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
				 final TelephonyManager mgr = (TelephonyManager) 
		         getSystemService(Context.TELEPHONY_SERVICE);
				 layout_sms = (LinearLayout) inviteDialog.findViewById(R.id.invite_sms);
				 layout_wechat = (LinearLayout) inviteDialog.findViewById(R.id.invite_wechat);
				 layout_sms.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						inviteDialog.dismiss();
						// SIM states 0 and 1 are TelephonyManager's UNKNOWN and ABSENT values. In
						// either case no SMS is attempted and a toast is shown instead.
						if(1==mgr.getSimState() || mgr.getSimState()==0){
							Toast.makeText(ConfRoomActivity.this, R.string.no_simcard, Toast.LENGTH_SHORT).show();
						}else{
							sendSMS();
						}
					}
				}); 
				 layout_wechat.setOnClickListener(new View.OnClickListener() {					
					public void onClick(View v) {
						WXTextObject textObj = new WXTextObject();
						// The invite text is built from the server IP and port, the conference id
						// and the conference password.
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
			// Mute sets the voice-call stream to 0, and unmute restores currentBroadcaseVolume.
			// mutePlayout takes 1 to mute and 0 to unmute.
			case R.id.linearLayout_06:
				AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
				if(!isSilence)
				{
					isSilence = true;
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
			case R.id.linearLayout_07:
				mSettingPopWindow.dismiss();
				// The apply-for-chair dialog opens only when this user is not chair and no chair
				// JID is known. An empty trimmed password is rejected with a toast before any
				// message is sent.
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
				// If sync is on, any participant may turn it off. Only the chair may turn it on,
				// which clears the sync list and then queues a sync message followed by a
				// sync-list message.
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
			// Desktop share is closed only if one is active, then there is deliberately no break.
			// The code continues into the next case so the left column and screen-share teardown
			// run as well.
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
				if(layoutMode == LayoutMode.CHAT_LAYOUT){
					openChatPopList();
					mChat.setChecked(true);
					mUsers.setChecked(false);
					mDocument.setChecked(false);
					mzhanwei.setChecked(false);
					mScreenShare.setChecked(false);
				}else{
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					openUserList();
					mScreenShare.setChecked(false);
					mzhanwei.setChecked(false);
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
				remoteVideoLayout.setVideoLayoutMode(0);
				break;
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
				
				// If screen share is already the current mode, nothing more happens, including no
				// new open-video request. The desktop-share close above has already run by this
				// point.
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
					remoteVideoLayout.setVideoLayoutMode(2);
				} else if (layoutMode == LayoutMode.DOC_LAYOUT) {
					layoutMode = LayoutMode.SCREENSHARE_LAYOUT;
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = true;
					screenshare_layout.setVisibility(View.VISIBLE);
					// Coming from documents with screen share already active, this break skips the
					// open-video request below. It also leaves the video layout mode unchanged.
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
					remoteVideoLayout.setVideoLayoutMode(2);
				}else if(layoutMode == LayoutMode.DKPUSER_LAYOUT){
					layoutMode = LayoutMode.SCREENSHARE_LAYOUT;
					if (screenshare_layout == null) {
						screenshare_layout = (RelativeLayout) findViewById(R.id.screenshare_layout);
					}
					isShareScreen = true;
					screenshare_layout.setVisibility(View.VISIBLE);
					//屏幕显示模式
					remoteVideoLayout.setVideoLayoutMode(2);
				}
				// 打开屏幕共享
				mDeviceInfo = V2Application.mDeviceInfo;
				
				// The open request is sent only when a device is known and no screen share is
				// playing yet, so repeated taps do not send duplicate opens. The MMID is kept in
				// V2Application.mScreenShareMMID.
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
				
				// If desktop share is already the current mode, nothing more happens. Any screen
				// share was closed above before this check.
				if(layoutMode==LayoutMode.DKPUSER_LAYOUT){
					break;
				}else if (layoutMode == LayoutMode.USERLIST_LAYOUT) {
					layoutMode = LayoutMode.USERLIST_LAYOUT;
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = true;
					dkpuser_layout.setVisibility(View.VISIBLE);
					remoteVideoLayout.setVideoLayoutMode(2);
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
					remoteVideoLayout.setVideoLayoutMode(2);
				}else if(layoutMode == LayoutMode.SCREENSHARE_LAYOUT){
					layoutMode = LayoutMode.DKPUSER_LAYOUT;
					if (dkpuser_layout == null) {
						dkpuser_layout = (RelativeLayout) findViewById(R.id.dkpuser_layout);
					}
					isDesktopShow = true;
					dkpuser_layout.setVisibility(View.VISIBLE);
					remoteVideoLayout.setVideoLayoutMode(2);
				}
				// 设置外部连接的桌面共享
				mDeviceInfo_outer = V2Application.mDeviceInfo_out_connect;		        	
				// The open request is sent only when an outer-connect device is known and no
				// desktop share is playing yet, so repeated taps do not send duplicate opens. Its
				// MMID is recorded in V2Application.mDesktopShareMMID.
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
}
