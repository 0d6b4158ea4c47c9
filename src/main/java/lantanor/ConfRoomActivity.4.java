package lantanor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.v2.meet.phone.R;
import com.v2.webservice.MyUtils;

import lantanor.adapter.MyListAdapter;
import lantanor.adapter.ShareDocListAdapter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import util.CommonDialog;

import v2av.ConfAV;
import v2av.IRTStatusListener;

import calreno.ConfUser;
import calreno.V2Application;
import calreno.message.MsgConfExit;
import calreno.message.MsgConfSyncList;
import calreno.message.MsgVoiceApply;
import calreno.message.MsgVoiceStop;
import calreno.shareddoc.SharedDoc;

@SuppressLint({ "ResourceAsColor", "NewApi", "DefaultLocale" })
public class ConfRoomActivity extends Activity
{
	private static String TAG = "ConfRoomActivity";
	
	private ListView mListView = null;
	private TextView mVideoSync; // 视频同步
	private ProgressBar mLoadingUser;
	private EditText mSearchUser;
	private ImageView mClean;
	private ConfUser mCurUser;

	private List<Map<String, Object>> mAllUsersListData = new ArrayList<Map<String, Object>>();
	private MyListAdapter adapter = null;
	ShareDocListAdapter madapter = null;
	private Map<String, Object> mCurUserState;

	private boolean mbConfExited;

	/** 共享文件显示窗口 **/

	public SharedDocContentWindow mSharedWin = null;

	/** 会议开始,停止定时器 **/
	private Timer mConfTimer = null;
	private TimerTask mConfTimerTask = null;
	
	private MyUtils mUtils = MyUtils.GetUtils();

	private V2Application mApplication = null;

	/** 当前显示的页号 **/
	public int mCurrentPageNum;

	public String mstrLastFileJid;
	private String mChatToWho = "";

	boolean isFloat;
	private int index;
	LinearLayout linearLayout_left;

	private String mSearchText = "";
	private String mChatFrom = "";
	public boolean mFloadChange = false;
	String strDevID = null;

	private SurfaceView mSVAuthor = null;
	private SurfaceView mSVPlayer = null;
	public PlayerViewInfo[] mPlayerViewInfos = new PlayerViewInfo[4];

	/** 弹出点名结果对话框 **/

	@SuppressLint("CutPasteId")
	private void popupCallingNameResultWindow(int mTotal, int mRegistered, int mAttend_not_register, int mNotAttend)
	{
		// Any result dialog still showing is closed first so only one is on screen.
		if (mCallingNameResult != null && mCallingNameResult.isShowing())
		{
			mCallingNameResult.dismiss();
		}

		mCallingNameResult = new CommonDialog(this, R.layout.callingname_result, R.style.customDialog);
		mCallingNameResult.show();

		TextView titleText = (TextView) mCallingNameResult.findViewById(R.id.dialog_title);
		titleText.setText(getString(R.string.callingname_result));

		TextView due_num = (TextView) mCallingNameResult.findViewById(R.id.due_num);
		due_num.setText(new StringBuilder(String.valueOf(mTotal)).toString());

		TextView actual_num = (TextView) mCallingNameResult.findViewById(R.id.actual_num);
		// Actual attendance counts both registered and attended-but-unregistered users; for
		// example 5 registered and 2 unregistered show 7.
		actual_num.setText(new StringBuilder(String.valueOf(mRegistered + mAttend_not_register)).toString());

		TextView registered_num = (TextView) mCallingNameResult.findViewById(R.id.registered_num);
		registered_num.setText(new StringBuilder(String.valueOf(mRegistered)).toString());

		TextView attend_not_register_num = (TextView) mCallingNameResult.findViewById(R.id.attend_not_register_num);
		attend_not_register_num.setText(new StringBuilder(String.valueOf(mAttend_not_register)).toString());

		TextView not_attend_num = (TextView) mCallingNameResult.findViewById(R.id.not_attend_num);
		not_attend_num.setText(new StringBuilder(String.valueOf(mNotAttend)).toString());

	}

	/** 清空文档显示 **/
	public void noDocDisplay()
	{
		// Does nothing unless the shared window exists and is showing. It resets the adapter to
		// page 0 with no current file, then blanks the display.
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
		if (mSharedWin != null && mSharedWin.IsShow())
		{
			SharedDoc doc = mApplication.mSharedManager.FindDocByJid(strFileJid);

			if (doc != null)
			{
				// The adapter and mCurrentPageNum use 1-based page numbers while pageNum is
				// 0-based; for example pageNum 0 is stored as page 1.
				mCurrentPageNum = pageNum + 1;
				// Keeps the file that was shown before switching, read from the adapter before it
				// is overwritten.
				mstrLastFileJid = madapter.getMstrCurrentFileJid();

				madapter.setMstrCurrentFileJid(strFileJid);
				madapter.setmCurrentPageNum(mCurrentPageNum);

				// The whiteboard entry has no pages of its own and is always shown as page 0 of 1.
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
	

	// Returns the part after the last "/", or after the last "\" if there is no "/"; for example
	// "a/b/c.doc" gives "c.doc". A name with neither separator gives null, and "wbSharing" is
	// returned unchanged.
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
	
	// Runs at most once per activity because mPerExited is never reset here. The media teardown
	// inside runs only if the conference was not already marked exited, but the exit message is
	// queued either way.
	private void OperExitConf()
	{
		if (!mPerExited)
		{

			mPerExited = true;
			if (!mbConfExited)
			{
				PauseConf();

				List<String> tempList = mApplication.GetRemoteVideoMMIDList();
				// Clears the list returned by GetRemoteVideoMMIDList so no remote stream is
				// treated as still requested after leaving.
				tempList.clear();
				
				// Every player slot that is in use is stopped and freed, so all four entries of
				// mPlayerViewInfos must be non-null before this runs.
				for(int i=0;i<mPlayerViewInfos.length;i++)
				{
					if(mPlayerViewInfos[i].isUsing)
					{
						mConfRoom.StopVideoPlayerM(mPlayerViewInfos[i].usedMMID);
						mPlayerViewInfos[i].isUsing = false;
						mPlayerViewInfos[i].usedMMID = null;
					}
				}
				
				// The task and the timer are both cancelled and set to null so that a later
				// StartConf can create a fresh timer; StartConf only builds one when mConfTimer is
				// null.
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

	// Any exception here is only printed, so a failure part way leaves the steps after it undone,
	// including mbAlreadyEnter and the timer.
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

			// Only one timer is ever active; repeated StartConf calls reuse it.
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
				// Starts at once, then repeats every 1000 ms on a daemon thread; run() only posts
				// messages 1 and 6 to handler rather than touching views.
				mConfTimer.schedule(mConfTimerTask, 0, 1000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Stops recording, playback and local video and releases the bit-rate listener. Recording
	// state is remembered in mbNeedReopenAudioRecord so StartConf can turn it back on.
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

	private boolean mbAlreadyEnter = false; // 判断是否进入会议

	private boolean mPerExited = false; // 是否已执行过退出操作
	CommonDialog mCallingNameResult;

	public ImageView mNoAuthorView = null;		

	public ConfAV mConfRoom = null;

	private boolean mbNeedReopenAudioRecord = false; // 暂停会议时，如果录音机处于打开状态，则这个变量置为true,
	// 恢复会议时，再把它改回false,并打开录音机

	private Button BT_speak;
	private boolean mbLastVoiceState = false; // 最近一次发言申请状态是申请发言还是停止发言

	public static ConfRoomActivity mConfActivity;

	// Toggles between applying to speak and stopping. Only the local flag and button icon change
	// here; the request itself goes out through the queued message.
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
	public Animation getHindAnimation()
	{
		// Slides the left column one full width of itself to the left over 500 ms, then hides it
		// with GONE when the animation ends.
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

	public Animation getShowAnimation()
	{
		// The reverse of the hide animation: the column is made visible at the start and slides in
		// from one width to the left.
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
	private ImageView imageViewUser;
	View mUserView;
	// Appends the current time in milliseconds to type; a null type gives just the time.
	private String buildTransaction(String type)
	{
		return ((type == null) ? String.valueOf(System.currentTimeMillis()) : new StringBuilder(type).append(System.currentTimeMillis()).toString());
	}
	/**
	 * 打开用户列表
	 */
	public void openUserList()
	{
		// The user list view and its float toggle are built once and reused each time the list is
		// opened.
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
					// isFloat and V2Application.mLeftColumnIsFloat are flipped separately, so they
					// can disagree.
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
	@SuppressLint("DefaultLocale")
	private View UserList()
	{
		// 用户列表
		 mUserView = ((LayoutInflater) getSystemService("layout_inflater")).inflate(R.layout.meeting_userlist, null);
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
				// The filter text is trimmed and then lowercased before it is passed to
				// updateListData; an empty text hides the clear button.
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
			// Visitors get no long-click or click handling on the list.
			mListView.setOnItemLongClickListener(null);
		}
		else
		{
			// 长按用户弹出操作菜单
			 mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{
				@SuppressLint("DefaultLocale")
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3)
				{
					ListView listView = (ListView)parent;
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>)listView.getItemAtPosition(position);
					String isdivice = (String)user.get("isdevice");
					// 是设备则不响应长按
					if (isdivice != null && "1".equals(isdivice))
					{
						return false;
					}
					if (mApplication.IsMyselfMMID((String)user.get("mmid")))// 是自己
					{
						mCurUserState = null;
						return true;
					}
					else
					{
						String strName = (String)user.get("name");
						mCurUser = mApplication.GetUserByName(strName);

						// Assumes GetUserByName finds the user; the short-click path below checks
						// for null instead.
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
				public void onItemClick(AdapterView<?> parent, View view, int position, long arg3)
				{
					ListView listView = (ListView)parent;
					@SuppressWarnings("unchecked")
					Map<String, Object> user = (Map<String, Object>)listView.getItemAtPosition(position);
					String isdivice = (String)user.get("isdevice");
					
					// In video-sync mode a click toggles the device in the shared sync list and
					// sends the whole list with its size after each change.
					if(V2Application.mVideoSync)
					{
						boolean find = false;
						//同步选中
						String deviceid = (String)user.get("deviceid");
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
									// At most 4 devices can be in the sync list, matching the four
									// player slots.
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
						if(isdivice != null && "1".equals(isdivice)) 
						{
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
									// A device already in the requested video list is closed;
									// otherwise it is opened, so repeated clicks toggle it.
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
									// A user with no deviceid is passed to OpenRemoteVideo as
									// null.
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

}
