package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.meet.phone.R;
import lantanor.adapter.ShareDocListAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import util.CommonDialog;

import calreno.ConfUser;
import calreno.V2Application;
import calreno.message.MsgCloseVideo;
import calreno.message.MsgOpenVideo;
import calreno.shareddoc.SharedDoc;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" }) 
public class ConfRoomActivity extends Activity {
	private static String TAG = "ConfRoomActivity";
	private ChatMsgViewAdapter mChatAdapter = null;
	RadioButtonOnclickListener listener;

	LinearLayout linearLayout_left;
	RelativeLayout linearLayout_right;
	RadioButton mChat;

	// ///////////////////////////////////////////////////////////////////////////
	// shareDoc
	View mShareDocView;
	View mChatView;

	private ExpandableListView mShareDocListView;
	List<Map<String, Object>> shareDocListParentData = null;
	List<List<Map<String, Object>>> shareDocListallChildData = null;
	ShareDocListAdapter madapter = null;

	/** 聊天界面list */
	private ListView chat_list;
	/** 聊天编辑框item */
	private EditText chat_edit;
	/** 聊天信息的发送按钮 */
	private ImageButton mBtnSend;

	private V2Application mApplication = null;

	private int chatFlag = 2;
	private String mChatToWho = "";
	private String mChatToText = "";

	private List<FileUploadAndDownload> mFileUpAndDownList = new ArrayList<FileUploadAndDownload>();

	private FileDownAdapter fileDownAdapter = null;
	
	/** 聊天选项卡中  左右切换  按键 **/
	private ImageView imageViewChat;
	/** 共享文档中  左右切换  按键 **/
	private ImageView imageViewShareDoc;
	
	/** 左侧列表  只是记录下之前加载过的文件 只有在切名称时刷新 **/
	public String mstrLastFileJid;
	public boolean mFloadChange = false;
	
	/** 记录是不是左右切换变化 **/
	boolean isFloat ;
	String strStyle = null;
	public void OnNetError(int iNetStatus) {

	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)// 触发相应的事件
	{
		Log.e("onKeyDown", String.format(Locale.getDefault(),"%d", keyCode));
		boolean bExecuted = true;
		AudioManager audioMgr = (AudioManager) ConfRoomActivity.this
				.getSystemService(Context.AUDIO_SERVICE);
		switch (keyCode) {
		// The raw key codes 82, 24 and 25 are the menu, volume-up and volume-down keys. Volume is
		// applied to the voice-call stream, since conference audio plays there, and the event is
		// reported as handled.
		case 82:
			super.openOptionsMenu();
			break;
		case 24:
			// VOL +
			audioMgr.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL,
					AudioManager.ADJUST_RAISE, 0);

			break;
		case 25:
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
		// The device ID is added to the shared application list before the open request is queued,
		// so a second call for the same device returns at the contains check instead of queuing a
		// duplicate request.
		if (ListApplyMMID.size() > 4) {
			return;
		}
		if (ListApplyMMID.contains(strDeviceID)) {
			return;
		}
		// The list is shared through V2Application, so this change is seen at once by later size
		// and contains checks in this activity and elsewhere.
		ListApplyMMID.add(strDeviceID);

		MsgOpenVideo msgOpenVideo = new MsgOpenVideo();
		msgOpenVideo.mSrcDeviceID = strDeviceID;
		msgOpenVideo.mMyLocate = mApplication.GetMyLocate();
		msgOpenVideo.mMyMMID = mApplication.GetMyMMID();
		mApplication.EnqueueMsg(msgOpenVideo);
	}

	public void CloseRemoteVideo(String strDeviceID) {
		ConfUser clsUser = mApplication.GetUserByDevID(strDeviceID);
		if (clsUser == null)
			return;

		LinkedList<String> ListApplyMMID = (LinkedList<String>) mApplication
				.GetLatestApplyVideoMMIDList();
		// Only a device that is in the applied list gets a close request. Otherwise the method
		// returns without touching the close list or queuing a message, so repeated closes send
		// one request.
		if (ListApplyMMID.contains(strDeviceID))  
		{
			ListApplyMMID.remove(strDeviceID);
		}
		else{
			return ;
		}
		// The device is recorded in the pending-close list before the close message is queued.
		mApplication.GetLatestApplyCloseVideoMMIDList().add(strDeviceID);

		MsgCloseVideo msgCloseVideo = new MsgCloseVideo();
		msgCloseVideo.mSrcDeviceID = strDeviceID;
		msgCloseVideo.mSrcLocate = mApplication.GetMyLocate();
		msgCloseVideo.mMyMMID = mApplication.GetMyMMID();
		mApplication.EnqueueMsg(msgCloseVideo);
	}

	public void CloseRemoteVideoforMSG_deviceRemove(String strDeviceID) {

		// Unlike CloseRemoteVideo, this skips the user lookup and membership check. A close
		// message is queued even when the device was never in the applied list, for example after
		// its user has already been removed.
		LinkedList<String> ListApplyMMID = (LinkedList<String>) mApplication
				.GetLatestApplyVideoMMIDList();
		ListApplyMMID.remove(strDeviceID);

		MsgCloseVideo msgCloseVideo = new MsgCloseVideo();
		msgCloseVideo.mSrcDeviceID = strDeviceID;
		msgCloseVideo.mSrcLocate = mApplication.GetMyLocate();
		msgCloseVideo.mMyMMID = mApplication.GetMyMMID();
		mApplication.EnqueueMsg(msgCloseVideo);
	}

	
	public void SwitchRemoteVideo(String originDevID, String newDevID) {
		// The close runs first so the old device leaves the applied list before the size limits in
		// OpenRemoteVideo are checked. A swap at the limit can therefore still open the new
		// device.
		CloseRemoteVideo(originDevID);
		OpenRemoteVideo(newDevID);
	}

	
	
	
	/**
	 * 打开共享界面
	 */
	private void openShareDocList() {
		if (mShareDocView == null) {
			mShareDocView = initShareDocList();
		}
		if (imageViewShareDoc == null) {
			imageViewShareDoc = (ImageView) mShareDocView.findViewById(R.id.change_state_sharedoc_list);
			imageViewShareDoc
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// isFloat only records that a left/right toggle happened. The actual
							// docked or floating state is the static
							// V2Application.mLeftColumnIsFloat, which the chat and shared-document
							// panels share.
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
								// mFloadChange is set only when switching to floating and is never
								// cleared here.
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
		// The background and arrow are set again on every open, because the shared float state may
		// have been changed from the other panel.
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
		if (mChatView == null) {
			mChatView = ChatMessageList();
		}

		// A new focus listener replaces the old one on each open. When it fires, the hint follows
		// chatFlag: 0 shows the generic prompt, and any other value shows mChatToText.
		chat_edit.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						EditText _v = (EditText) v;
						if (chatFlag == 0) {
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
		// Scrolls to the newest message. With an empty adapter this selects position -1.
		chat_list.setSelection(mChatAdapter.getCount() - 1);
	}

	/** 聊天界面在最初打开时的list视图 */
	private View ChatMessageList() {
		mChatView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.chat, null);
		chat_edit = (EditText) mChatView.findViewById(R.id.chat_editmessage);
		chat_list = (ListView) mChatView.findViewById(R.id.chat_list);
		mBtnSend = (ImageButton) mChatView.findViewById(R.id.chat_send);

		mBtnSend.setOnClickListener(listener);

		Log.i(TAG, "\u79c1\u951f\u4fa5\u8bb9\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6ca1\u951f\u65a4\u62f7\u951f\ufffd = " + mChatToWho);

		initData();
		chat_edit.setHint(R.string.chat_input_text);
		// Visitors get the chat history but not the input row.
		if (V2Application.isVisitor) {
			mChatView.findViewById(R.id.relative_text).setVisibility(View.GONE);
		}
		return mChatView;
	}
	
	/** 设置左侧列表 长度 */
	private void adjustLeftColumn() {
		if (V2Application.mLeftColumnIsFloat) {
			FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			content.leftMargin = 0;
			linearLayout_right.setLayoutParams(content);
		} else {
			FrameLayout.LayoutParams content = (FrameLayout.LayoutParams) linearLayout_right
					.getLayoutParams();
			// When docked, the right pane is shifted by the left column's current width. That
			// width is 0 until the left column has been laid out. When floating, the left column
			// overlays the right pane, so the margin is 0.
			content.leftMargin = linearLayout_left.getWidth();
			linearLayout_right.setLayoutParams(content);
		}
	}
    
	/** 设置左侧列表 长度 */
	public void showLeftColumn() {
		adjustLeftColumn();
		linearLayout_left.setVisibility(View.VISIBLE);
	}



	private void UpdateShareDocList() {
		if (madapter != null) {
			getShareDocListData();
//----------更新适配器
			madapter.notifyDataSetChanged();
			// Group positions match the order of shareDocListParentData, which getShareDocListData
			// rebuilds in the order of mDocList. Only the group whose fileJid matches the
			// adapter's current file stays open; every other group is collapsed.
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

	private void getShareDocListData() {
		if (shareDocListParentData == null) {
			shareDocListParentData = new ArrayList<Map<String, Object>>();
		}
		if (shareDocListallChildData == null) {
			shareDocListallChildData = new ArrayList<List<Map<String, Object>>>();
		}
		// Both lists are cleared in place rather than replaced, because the adapter built in
		// initShareDocList holds these same list objects. The parent and child lists grow
		// together, one entry each per document, so group index idx lines up in both.
		shareDocListParentData.clear();
		shareDocListallChildData.clear();

		if (mApplication.mSharedManager != null
				&& mApplication.mSharedManager.mDocList != null) {
			for (SharedDoc doc : mApplication.mSharedManager.mDocList) 
			{
				// A document whose mNotation is "1" becomes a note group with no page children.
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

					// One child per page, titled from 1, e.g. mFilePageSum 3 gives page_num:1,
					// page_num:2 and page_num:3. A sum of 0 or less gives an empty group.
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

		// The adapter is created only once, so later refreshes depend on the in-place list updates
		// done in getShareDocListData.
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
	private PopupWindow mPopupMenu;

	private void openSimplePopupMenu(Map<String, Object> user) {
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
		TextView refuseoice = (TextView) mainView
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
		refuseoice.setOnClickListener(listener);

		/** 如果自己是主席 **/
		if (mApplication.IsChair()) {

			// For a chair, the menu hides the chair change, message and file items for video-style
			// or SIP entries. A strStyle of null keeps all the items. Non-chairs only see the
			// message and file items.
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
			refuseoice.setVisibility(View.GONE);

		}
		// The popup is 78dp wide with wrap-content height (-2). It needs a background drawable for
		// the outside-touch dismissal to work, and it is placed 15px to the right of the left
		// column.
		mPopupMenu = new PopupWindow(mainView, dip2px(78), -2, false);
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
		float scale = getResources().getDisplayMetrics().density;
		// The 0.5 rounds to the nearest pixel, e.g. 78dp at density 1.5 gives 117.5, which becomes
		// 117.
		return (int) (dpValue * scale + 0.5f);
	}

	private Dialog fileTransportDialog;

	private void showFileTransportDialog() {

		// The dialog and its adapter are built once. The adapter holds mFileUpAndDownList itself,
		// so changes to that list show on the next open.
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
		// When the user list holds only this user, upload is shown pressed and made unclickable.
		// The else branch restores the background but not clickability.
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

	CommonDialog exitDialog;

	private void OpenExitDialog() {

		// A new exit dialog is built on each back press, and the field then refers to the newest
		// one.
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
				// The visitor flag is static, so it is reset here on confirmed exit and does not
				// carry over.
				V2Application.isVisitor = false;
			}
		});

	}

	public void btnSwitchCameraClick() {
		switchCamera();
	}
}
