/*
 * Shows the list of conference rooms a web service returns and lets the user search it, join a
 * room by its six-digit ID, log in or out, change the server, edit or delete rooms from a swipe
 * menu, and recover after a dropped network link. Worker threads do the network calls and then
 * post integer codes to `handler`, which runs them on the UI thread. Code 1 shows the busy dialog,
 * 2 dismisses it, 4 starts a refresh and 5 renders its result. A refresh always follows the same
 * order: AsyncUpdateData logs in or queries, stores an outcome in mErrorNo/mResult, and posts 5;
 * UpdateConfList then reads those fields, and getData rebuilds mListData. The threads and the UI
 * share mListData, mSearchListData, isSearch, isRegister and the reconnect counters as plain
 * fields.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.qrcode.CaptureActivity;
import com.switchbtn.SwitchButton;
import com.v2.meet.phone.R;
import com.v2.webservice.ConferenceBean;
import com.v2.webservice.ConferenceUser;
import com.v2.webservice.MachineBean;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;
import com.v2.webservice.WorkListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import util.BaseSharedPreferences;
import util.CommonDialog;
import util.CustomDialog;
import util.DialogLogout;
import util.MyDialog;
import util.NetStateObserver;
import util.SelectedServerDialog;
import util.ServerDialog;
import util.SharePreferenceUtil;
import util.TiemUtil;

import v2av.ConfRoomListener;

import calreno.V2Application;

public class ConferenceList extends BaseActivity implements SwipeMenuListView.SwipeMenuListViewListener {
	private static String TAG = "ConferenceList";
	private String mUserName = ""; /*  登录用的用户名 */
	private String mPassword = ""; /*  登录用的密码 */
	/**
	 * Set only by a registered-user refresh that returns non-zero; UpdateConfList case 4 reads it
	 * to pick the message, and 4012 reopens the login dialog.
	 */
	private int mErrorCode; /*  登录失败错误码 */
	/**
	 * Worker thread that the web service reports for the running login; the progress dialog's
	 * cancel button interrupts it, and doLogin sets it back to null.
	 */
	private Thread mLoginThread;
	private ProgressDialog mProDialog;
	/**
	 * Broadcast action registered in onCreate next to the reconnection action; when it arrives,
	 * the receiver posts message 15, which empties the room list.
	 */
	public final static String NTEWORKSTATUS = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001\u951f\u4fa5\u618b\u62f7\u5237\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7";
	

	private EditText ET_confid;
	private Button mConfidEnter;
	private Context context;

	private EditText ETusername;
	private EditText ETpassword;
	private Button mDialog_next, mDialog_save;
	private EditText mDialog_serverip, mDialog_serverport;
	private SwitchButton mMsgNotifySwitch;
	
	private RadioGroup mRadioProtocol; /* 协议 */
	private Dialog mLoginDialog;

	private Button BT_first;
	private ImageButton BT_setting, BT_addmeet;
	private CommonDialog exitDialog;
	private ImageView IM_clean;
	/**
	 * Delete-confirmation dialog built fresh on each swipe-menu delete.
	 */
	private Dialog mDialog;
	private LinearLayout mQRScan;

	/**
	 * Server settings typed into the settings dialog; mServerAddress holds the numeric address,
	 * resolved from a host name when needed, that is checked and then stored on success.
	 */
	private String mServerIP, mServerAddress, mServerPort, mProtocol;
	private Thread mQueryServerThread;
	private ServerListAdapter serverAdapter = null;

	private WebService webservice = WebService.GetWebServiceInstance();
	private SwipeMenuListView mConfList;
	private ConfListAdapter adapter = null;
	/**
	 * Busy dialog; messages 1 and 13 create it, messages 2, 11 and 12 and onPause dismiss it, so a
	 * dismiss message needs one of the create messages to have run first.
	 */
	private Dialog dialog = null;
	private Dialog mServerDialog = null;
	private Dialog mSelectedDialog = null;
	/**
	 * Refresh outcome: 0 is success, 1 to 3 are guest-query failures and 4 is a registered-login
	 * failure. AsyncUpdateData writes it on a worker thread and UpdateConfList reads it after
	 * message 5.
	 */
	private int mErrorNo;
	/**
	 * Raw return of the last LoginOrQuery refresh; it starts at -2 before any call.
	 */
	private int mResult = -2; /* 错误结果 */
	private List<Map<String, Object>> mListData;
	private List<Map<String, Object>> mSearchListData;

	/**
	 * True while the room-ID box holds text; the click and swipe handlers use it to choose which
	 * list a row index refers to.
	 */
	boolean isSearch;

	private SharePreferenceUtil shareUtil;
	boolean isRememberNamePwd;
	/**
	 * Built anew on each reconnection broadcast; message 2 shows it once three timer ticks have
	 * failed.
	 */
	CommonDialog reconnectDialog;
	boolean isConenctSuccess;
	
	/**
	 * Number of reconnect timer ticks (message 14) since the last broadcast. Success, the dialog
	 * buttons and each new broadcast reset it, and at 3 the timer stops.
	 */
	int count;
	
	/**
	 * Saved conference details read from the "confinfo" preferences by the receiver and passed to
	 * TryEnterConf by reconnect.
	 */
	String mServerIp_ = "";
	String mRoomId = "";
	String mUserName_ = "";
	String mPasswd = "";
	String mTopic = "";
	String mSubject = "";
	String mAttendnum = "";
	String mBeginTime = "";
	String mEndTime = "";
	String mBandwidth = "";
	
	/**
	 * Set to 1 when the third tick stops the timer and back to 0 by reconnectFailed; message 2
	 * shows the reconnect dialog only while it is not 1.
	 */
	int flag = 0;
	
	

	/**
	 * Row last tapped in the list; its values go into the application statics and the MeetingInfo
	 * intent.
	 */
	private Map<String, Object> map;
	/**
	 * Request code for the edit screen; onActivityResult refreshes on any return, so the code
	 * itself is never checked.
	 */
	private static int MEETINGMODIFY = 0;

	private BroadcastReceiver mReconnectReceiver;

	V2Application application;

	private SharedPreferences sharedPreference;

	/**
	 * "unRegister" or "Registered", first taken from the launching intent; it chooses the title
	 * button text, whether the create button and swipe menu appear, which login refresh runs and
	 * whether the register icon is drawn.
	 */
	private String isRegister;



	private Dialog mLogoutDialog;

	private List<ConferenceBean> mPubRoomList;
	
	/**
	 * Server machines from the last successful queryAllAvailableServer; a worker thread writes it
	 * and message 3 reads it on the UI thread.
	 */
	private List<MachineBean> ServerList = null;

	private List<Map<String, Object>> mServerList;

	private ProgressBar progressBar;

	/**
	 * Set when the user taps retry in the reconnect dialog, so a failed attempt shows a toast and
	 * closes the busy dialog once.
	 */
	boolean isByHand;
	
	
	
	/**
	 * Daemon timer and its repeating task that retry entering the conference after a reconnection
	 * broadcast; each is null when idle, which keeps the receiver from scheduling a second task.
	 */
	Timer timer;

	TimerTask task;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conferencelist);
		// Remembered login name, password and the remember flag live in the "register" preference
		// file.
		shareUtil = new SharePreferenceUtil(this, "register");
		isRememberNamePwd = shareUtil.getIsRememberNamePwd();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 隐藏软键盘

		sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);
		V2Application.GetApplication().isVideoCodec = BaseSharedPreferences.getInstance(this).getvideo();
		context = this;
		// These two messages are queued on the main looper and so run after onCreate returns.
		// Message 1 shows the busy dialog, and message 5 renders whatever room list the web
		// service already holds, with mErrorNo still 0.
		handler.obtainMessage(1).sendToTarget();
		handler.obtainMessage(5).sendToTarget();
		init();
		OnClickListener();
		sWipeMenuLiset();

		// The launching intent must carry this extra, because the equals calls below and in the
		// click handlers dereference it.
		isRegister = getIntent().getStringExtra("isRegister");

		if (isRegister.equals("unRegister")) {
			BT_first.setText(getString(R.string.login_submit));
			BT_addmeet.setVisibility(View.GONE);
		} else if (isRegister.equals("Registered")) {
			BT_first.setText(getString(R.string.logoff));
			BT_addmeet.setVisibility(View.VISIBLE);
			swipeMenuCreatorListView(true);
		}

		mReconnectReceiver = new ReconnectReceiver();

		// One receiver serves both the reconnection action and the network-status action;
		// onReceive tells them apart by action.
		IntentFilter filter = new IntentFilter(V2Application.MSG_RECONNECTION);
		filter.addAction(NTEWORKSTATUS);
		filter.addCategory("netwrok");
		registerReceiver(mReconnectReceiver, filter);
	}

	// swipemenu实现
	@SuppressLint("NewApi")
	public void sWipeMenuLiset() {
		mConfList = (SwipeMenuListView) findViewById(R.id.conflist);

		// A cache colour hint of 0 (transparent) keeps the rows from being tinted while the list
		// scrolls.
		mConfList.setCacheColorHint(0);
		// Pull-to-refresh on the list calls onRefresh on this activity.
		mConfList.setXListViewListener(this);
		mConfList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Index 0 is the edit item and 1 is the delete item, in the order
				// swipeMenuCreatorListView adds them; guests get no items, so this runs only after
				// login.
				switch (index) {
				case 0:
					Map<String, Object> map = (isSearch ? mSearchListData : mListData).get(position);
					Intent i = new Intent(ConferenceList.this, MeetingModify.class);
					intntePutExtra(map, i);
					startActivityForResult(i, MEETINGMODIFY);
					break;
				case 1:
					mDialog = new CommonDialog(ConferenceList.this, R.layout.dialog_exit, R.style.customDialog);
					mDialog.show();
					TextView titleText = (TextView) mDialog.findViewById(R.id.titleText);
					TextView msgText = (TextView) mDialog.findViewById(R.id.message);
					titleText.setText(getString(R.string.common_tooltip));
					msgText.setText(getString(R.string.delete_conf));
					Button cancelbut = (Button) mDialog.findViewById(R.id.cancelbut);
					Button okbut = (Button) mDialog.findViewById(R.id.okbut);
					cancelbut.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
					okbut.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The delete runs off the UI thread. Message 13 shows the busy dialog;
							// a result of 1 posts 11 (dismiss and refresh), and any other code
							// posts 12 with that code in arg1 for the toast.
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The row is looked up when the thread runs, using the
									// isSearch value current at that moment.
									final String confid = (String) (isSearch ? mSearchListData : mListData).get(position).get("confid");
									handler.obtainMessage(13).sendToTarget();
									int result_code = webservice.deleteConference(confid, null);
									if (result_code == 1)
										handler.obtainMessage(11).sendToTarget();
									else
										handler.obtainMessage(12, result_code, 0).sendToTarget();
								}
							}).start();
							mDialog.dismiss();
						}
					});
					break;

				default:
					break;
				}
			}
		});

		mConfList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.i(TAG, "position == " + position);
				if (isSearch) {
					Log.i(TAG, "isSearch" + isSearch);
					 // Positions here are offset by one, so a tap at position 1 reads list index
					 // 0.
					 map = mSearchListData.get(position - 1);
				} else {
					 map = mListData.get(position -1);
				}
				// The chosen room's details are stored in application statics for later screens.
				V2Application.mLastServerIP = V2Application.mServerIP;
				V2Application.mLastNickname = V2Application.mRealName;
				V2Application.mLastConfPwd = (String) map.get("confpwd");
				V2Application.mLastConfChairPwd = (String) map.get("chairmanpwd");
				V2Application.mLastConfID = (String) map.get("confid");
				V2Application.mLastTopic = (String)map.get("topic");
				V2Application.mLastSubject = (String) map.get("subject");
				Log.i(TAG, "mLastConfID" + V2Application.mLastConfID);
				// Room types beginning with "i" are open only to logged-in users, so guests get a
				// toast instead of the info screen.
				if (map.get("confType").toString().startsWith("i") && !V2Application.mHasLogin) {
					Toast.makeText(ConferenceList.this, R.string.conf_only_registered, Toast.LENGTH_SHORT).show();
				} else {
					Intent i = new Intent(ConferenceList.this, MeetingInfo.class);
					intntePutExtra(map, i);
					startActivity(i);
				}
			}
		});
		// The lists and adapter are created here, before the first refresh can fill them; the
		// adapter starts on the full list.
		mListData = new ArrayList<Map<String, Object>>();
		mSearchListData = new ArrayList<Map<String, Object>>();
		adapter = new ConfListAdapter(this, mListData);
		mConfList.setAdapter(adapter);
		// At start-up, fetches the server list and then triggers the first real refresh through
		// message 4.
		mQueryServerThread = new Thread(new QueryServerThread());
		mQueryServerThread.start();
	}

	@SuppressLint("NewApi")
	private void init() {
		BT_first = (Button) findViewById(R.id.title_first);
		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		mConfidEnter = (Button) findViewById(R.id.confid_enter);
		ET_confid = (EditText) findViewById(R.id.enter_confid);
		IM_clean = (ImageView) findViewById(R.id.clean);
		mQRScan = (LinearLayout) findViewById(R.id.qr_scan);
	}

	private void OnClickListener() {
		BT_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRegister.equals("unRegister")) {

					OpenLoginDialog();
				} else if (isRegister.equals("Registered")) {

					LogoutDialog();
				}
			}
		});
		BT_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowSettingDialog();

			}
		});
		BT_addmeet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent creatConf = new Intent(ConferenceList.this, MeetingCreat.class);
				startActivity(creatConf);
			}
		});
		IM_clean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ET_confid.setText("");
			}
		});

		mQRScan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ConferenceList.this, CaptureActivity.class);
				startActivity(intent);

			}
		});
		// Every text change switches search mode and refilters, using the lowercased text so topic
		// matching ignores case.
		ET_confid.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean isempty = TextUtils.isEmpty(s);
				if (isempty) {
					isSearch = false;
				} else {
					isSearch = true;
				}
				filterData(s.toString().toLowerCase());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mConfidEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no server configured, message 10 opens the settings dialog instead of
				// searching.
				if (V2Application.mServerIP == null || "".equals(V2Application.mServerIP)) {
					handler.obtainMessage(10).sendToTarget();
					return;
				}

				final String enterid = ET_confid.getText().toString().trim();
				if ("".equals(enterid)) {

					Toast.makeText(ConferenceList.this, getString(R.string.input_confid), Toast.LENGTH_SHORT).show();
				} else {
					// The ID must be all digits and exactly six characters long: "123456" is
					// queried, while "12345" or "12a456" only gets a toast.
					if (MyUtils.isNumeric(enterid) && enterid.length() >= 6 & enterid.length() <= 6){
						handler.obtainMessage(1).sendToTarget();
						new Thread(new Runnable() {
							public void run() {
								webservice.Call_queryInviteeConference(V2Application.mServerIP, enterid);
								List<ConferenceBean> InviteeMeetInfo = webservice.getConferenceInfo();
								// No matching room posts 7 for a toast and 2 to close the busy
								// dialog.
								if ((InviteeMeetInfo == null) || InviteeMeetInfo.isEmpty()) {
									handler.obtainMessage(7).sendToTarget();
									handler.obtainMessage(2).sendToTarget();
								} else {
									ConferenceBean confbean = InviteeMeetInfo.get(0);
									// The first result is used. An "i"-type room is refused to
									// guests; otherwise its fields go into the intent under the
									// same keys that intntePutExtra writes.
									if (confbean.getConfType().startsWith("i")
											&& !V2Application.mHasLogin) {
										handler.obtainMessage(2).sendToTarget();
										handler.obtainMessage(9).sendToTarget();
									} else {
										Intent i = new Intent(ConferenceList.this, MeetingInfo.class);
										i.putExtra("topic", confbean.getTopic());
										i.putExtra("confid", confbean.getConfid());
										i.putExtra("begintime", confbean.getBegintime());
										i.putExtra("endtime", confbean.getEndtime());
										i.putExtra("subject", confbean.getSubject());
										i.putExtra("passwd", confbean.getConfpwd());
										i.putExtra("chairmanpwd", confbean.getChairmanpwd());
										i.putExtra("confType", confbean.getConfType());
										i.putExtra("attendnum", confbean.getMaxclient());
										i.putExtra("bandwidth", confbean.getBandwidth());
										i.putExtra("hoster", confbean.getHoster());
										Log.i(TAG, confbean.getConfid() + "getConfid()");
										startActivity(i);
										handler.obtainMessage(2).sendToTarget();
									}
								}
							}
						}).start();
					}else {
						Toast.makeText(ConferenceList.this, getString(R.string.confid_six_integer), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	// 搜索过滤数据
	protected void filterData(String text) {
		// Fetches the room list again from the web service on each keystroke and rebuilds
		// mSearchListData from it, so the results follow the latest fetched data.
		mPubRoomList = webservice.getAllRoomlist();
		mSearchListData.clear();
		String s = text.trim();
		if (!"".equals(s)) {
			IM_clean.setVisibility(View.VISIBLE);
			int flag = 0;
			for (int i = 0; i < mPubRoomList.size(); i++) {
				ConferenceBean room = mPubRoomList.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				String topic = room.getTopic();
				String roomid = room.getConfid();
				Log.i(TAG, " \u951f\u65a4\u62f7\u53d6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7:" + topic);
				Log.i(TAG, " \u951f\u65a4\u62f7\u53d6\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd:" + roomid);
				// A room matches when its lowercased topic or its ID contains the text; for
				// example, "ab" matches the topic "Lab Meeting" and "12" matches the ID "512345".
				if (topic.toLowerCase().contains(s) || roomid.contains(s)) {
					flag++;
					map.put("confpwd", room.getConfpwd());
					map.put("chairmanpwd", room.getChairmanpwd());
					map.put("confid", room.getConfid());
					map.put("topic", room.getTopic());
					map.put("begintime", room.getBegintime());
					map.put("endtime", room.getEndtime());
					map.put("hoster", room.getHoster());
					map.put("subject", room.getSubject());
					map.put("confType", room.getConfType());
					map.put("attendnum", room.getMaxclient());
					map.put("encrypt", room.getEncrypt());
					map.put("confmonitor", room.getConfmonitor());
					map.put("curclient", room.getCurclient());
					map.put("allowvistor", room.getAllowvistor());
					map.put("flashuse", room.getFlashuse());
					map.put("bandwidth", room.getBandwidth());
					mSearchListData.add(map);
				}
				if (flag >= mPubRoomList.size()) {
					break;
				}
			}
			// The adapter is pointed at the search results, and at the full list again when the
			// text is blank.
			adapter.notifyDataSetChanged(mSearchListData);
		} else {
			Log.i(TAG, "------\u539f\u951f\u65a4\u62f7\u951f\u65a4\u62f7-----");
			IM_clean.setVisibility(View.GONE);
			adapter.notifyDataSetChanged(mListData);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");

	}

	@Override
	public void onPause() {
		// Closes the busy dialog when the screen is left.
		if (dialog != null) {
			dialog.dismiss();
		}

		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "STOP");
	}

	@Override
	protected void onDestroy() {

		// Undoes the registration made in onCreate.
		unregisterReceiver(mReconnectReceiver);
		super.onDestroy();
	}


	/*更新会议列表*/
	private void AsyncUpdateData() {
		handler.obtainMessage(1).sendToTarget();
		// Reset on the UI thread before the worker starts, so a failure left over from an earlier
		// refresh is not shown again.
		mErrorNo = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (V2Application.mServerIP == null || "".equals(V2Application.mServerIP)) {
					handler.obtainMessage(10).sendToTarget();
					handler.obtainMessage(2).sendToTarget();
					return;
				}
				// 游客登录
				if (isRegister != null && isRegister.equals("unRegister")) {
					// Guest refresh with empty credentials in mode 1. A result of -2 maps to error
					// 1, -1 to error 2, and any other non-zero value to error 3.
					mResult = webservice.LoginOrQuery(V2Application.mServerIP, "", "", 1, null);
					if (mResult == -2) {
						mErrorNo = 1;
					} else if (mResult == -1) {
						mErrorNo = 2;
					} else if (mResult != 0) {
						mErrorNo = 3;
					}
				}
				// 注册登录
				else {
					// Registered refresh with the stored credentials; any non-zero result becomes
					// error 4, and its code is kept in mErrorCode.
					mResult = webservice.LoginOrQuery(V2Application.mServerIP, V2Application.mUserName, V2Application.mUserPass, 1, null);
					if (mResult != 0) {
						mErrorNo = 4;
						mErrorCode = mResult;
					}
				}
				// Posted in every case so UpdateConfList runs on the UI thread and reads the
				// mErrorNo set above.
				handler.obtainMessage(5).sendToTarget();
			}

		}).start();
	}

	private void UpdateConfList() {
		// The busy dialog is closed first, whatever the outcome.
		handler.obtainMessage(2).sendToTarget();
		switch (mErrorNo) {
		case 0:
			getData();
			// This overload keeps the adapter's current list, so while a search is active the
			// search results are what is redrawn.
			adapter.notifyDataSetChanged();
			break;
		case 1:
			Toast.makeText(ConferenceList.this, R.string.mobilecode__100, Toast.LENGTH_SHORT).show();
			break;
		case 2:
			Toast.makeText(ConferenceList.this, R.string.conf_load_failed, Toast.LENGTH_SHORT).show();
			mListData.clear();
			adapter.notifyDataSetChanged();
			break;
		case 3:
			// A result of -100 is reported as a server connection failure and empties the list;
			// other codes are turned into text by GetWebServiceResultCode, and 160032 also empties
			// it.
			if (mResult == -100) {
				Toast.makeText(ConferenceList.this, R.string.meeting_connect_to_server_fail, Toast.LENGTH_SHORT).show();
				mListData.clear();
				adapter.notifyDataSetChanged();
				break;
			}
			String message = WebService.GetWebServiceResultCode(ConferenceList.this, mResult);
			Toast.makeText(ConferenceList.this, message, Toast.LENGTH_SHORT).show();
			if (mResult == 160032){
				mListData.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		case 4:
			// 4012 opens a blocking dialog that leads back to the login form, while other codes
			// only get a toast.
			if (mErrorCode == 4012) {
				loginErrorDialog(getString(R.string.user_error));
				break;
			}
			message = WebService.GetWebServiceResultCode(ConferenceList.this, mErrorCode);
			Toast.makeText(ConferenceList.this, message, Toast.LENGTH_SHORT).show();
			// In case 4, mResult and mErrorCode come from the same call, so this tests the same
			// code that was shown.
			if (mResult == 160032){
				mListData.clear();
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Rebuilds mListData from the web service's room list, one map per room under the keys that
	 * the adapter and intntePutExtra read; "attendnum" holds the room's max-client value. The
	 * guest branch also clears mHasLogin.
	 */
	private void getData() {
		mListData.clear();
		ConferenceBean room = new ConferenceBean();
		if (isRegister.equals("unRegister")) {
			V2Application.mHasLogin = false;
			mPubRoomList = webservice.getAllRoomlist();
			for (int i = 0; i < mPubRoomList.size(); i++) {

				Map<String, Object> map = new HashMap<String, Object>();
				room = mPubRoomList.get(i);
				map.put("confpwd", room.getConfpwd());
				map.put("chairmanpwd", room.getChairmanpwd());
				map.put("confid", room.getConfid());
				map.put("topic", room.getTopic());
				map.put("begintime", room.getBegintime());
				map.put("endtime", room.getEndtime());
				map.put("hoster", room.getHoster());
				map.put("subject", room.getSubject());
				map.put("confType", room.getConfType());
				map.put("attendnum", room.getMaxclient());
				map.put("encrypt", room.getEncrypt());
				map.put("confmonitor", room.getConfmonitor());
				map.put("curclient", room.getCurclient());
				map.put("allowvistor", room.getAllowvistor());
				map.put("flashuse", room.getFlashuse());
				map.put("bandwidth", room.getBandwidth());
				mListData.add(map);
			}
		} else {
			mPubRoomList = webservice.getAllRoomlist();
			for (int i = 0; i < mPubRoomList.size(); i++) {
				Map<String, Object> map = new HashMap<String, Object>();
				room = mPubRoomList.get(i);
				map.put("confpwd", room.getConfpwd());
				map.put("chairmanpwd", room.getChairmanpwd());
				map.put("confid", room.getConfid());
				map.put("topic", room.getTopic());
				map.put("begintime", room.getBegintime());
				map.put("endtime", room.getEndtime());
				map.put("hoster", room.getHoster());
				map.put("subject", room.getSubject());
				map.put("confType", room.getConfType());
				map.put("attendnum", room.getMaxclient());
				map.put("encrypt", room.getEncrypt());
				map.put("confmonitor", room.getConfmonitor());
				map.put("curclient", room.getCurclient());
				map.put("allowvistor", room.getAllowvistor());
				map.put("flashuse", room.getFlashuse());
				map.put("bandwidth", room.getBandwidth());
				mListData.add(map);
			}
		}
	}

	private void ShowSettingDialog() {
		mServerDialog = new ServerDialog(ConferenceList.this, R.style.customDialog);
		// On dismiss, the pending server query loses its handler, so a late result cannot reach
		// the closed dialog's views.
		mServerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (requestServiceListThread != null)
					requestServiceListThread.setHandler(null);
			}
		});
		mServerDialog.show();
		mDialog_serverip = (EditText) mServerDialog.findViewById(R.id.dialog_serverip);
		// The fields are prefilled from the default preferences; the port defaults to "8080" and
		// the protocol to UDP.
		mDialog_serverip.setText(sharedPreference.getString("mServerIP", ""));
		mMsgNotifySwitch = (SwitchButton) mServerDialog.findViewById(R.id.message_notify_switch);
		mDialog_serverport = (EditText) mServerDialog.findViewById(R.id.dialog_serverport);
		mDialog_serverport.setText(sharedPreference.getString("mServerPort", "8080"));
		mRadioProtocol = (RadioGroup) mServerDialog.findViewById(R.id.protocolgroup);

		RadioButton rbUDP = (RadioButton) mServerDialog.findViewById(R.id.mudp);
		RadioButton rbHTTP = (RadioButton) mServerDialog.findViewById(R.id.mhttp);
		if ("UDP".equals(sharedPreference.getString("protocol", "UDP"))) {
			rbUDP.setChecked(true);
		} else {
			rbHTTP.setChecked(true);
		}
		mRadioProtocol.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.mudp:
					mProtocol = "UDP";
					break;
				case R.id.mhttp:
					mProtocol = "HTTP";
					break;
				default:
					break;
				}
				// The choice is applied to the application's audio transport at once and saved
				// with it.
				V2Application.mAudioTransType = mProtocol;
				sharedPreference.edit().putString("protocol", mProtocol).commit();
			}
		});
		progressBar = (ProgressBar) mServerDialog.findViewById(R.id.dialog_progress_bar);

		mDialog_next = (Button) mServerDialog.findViewById(R.id.dialog_next);
		mDialog_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setVisibility(View.VISIBLE);
				mServerIP = mDialog_serverip.getText().toString().trim();
				mServerPort = mDialog_serverport.getText().toString().trim();
				// A value that is not an IP address is treated as a host name and resolved; an
				// empty or null result fails with the host-name error.
				if (!MyUtils.isIp(mServerIP)) {
					Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7mServerAddress = " + mServerIP);
					mServerAddress = MyUtils.GetInetAddress(mServerIP);
					Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 \u951f\u65a4\u62f7mServerAddress = " + mServerAddress);
				} else {
					mServerAddress = mServerIP;
				}
				if ("".equals(mServerAddress) || mServerAddress == null) {
					progressBar.setVisibility(View.GONE);
					mDialog_serverip.setError(getString(R.string.paser_IDN_failed));
					return;
				}
				// Any character other than a digit, a space or a dot rejects the address before
				// the stricter check below.
				Pattern pattern = Pattern.compile("[^\\d .]");
				Matcher matcher = pattern.matcher(mServerAddress);
				if ("".equals(mServerAddress) || matcher.find()) {
					progressBar.setVisibility(View.GONE);
					mDialog_serverip.setError(getString(R.string.ip_address_illegal));
					return;
				}
				Pattern patt = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
				Matcher mat = patt.matcher(mServerAddress);
				if (!mat.matches()) {
					progressBar.setVisibility(View.GONE);
					mDialog_serverip.setError(getString(R.string.login_ipillegal));
					return;
				}
				Pattern pattern1 = Pattern.compile("[0-9]*");
				boolean isnum = pattern1.matcher(mServerPort).matches();
				if ("".equals(mServerPort) || !isnum) {
					progressBar.setVisibility(View.GONE);
					mDialog_serverport.setError(getString(R.string.login_portillegal));
					return;
				} else {
					// After the digits-only check, the port must also lie between 1 and 65535, so
					// "0" and "70000" are rejected.
					int port = Integer.parseInt(mServerPort);
					if (port < 1 || port > 65535) {
						progressBar.setVisibility(View.GONE);
						mDialog_serverport.setError(getString(R.string.login_portillegal));
						return;
					}
				}
				// The button stays disabled until message 6 or an empty server list in message 3
				// enables it again. The web service is pointed at the new address before the query
				// thread starts.
				mDialog_next.setClickable(false);
				webservice.Init(mServerAddress);
				V2Application.mServerPort = mServerPort;
				requestServiceListThread = new RequestServiceListThread();
				requestServiceListThread.start();
			}
		});
		// The decoding switch mirrors the application's isVideoCodec flag and saves each change to
		// the preferences.
		application = (V2Application) context.getApplicationContext();
		mMsgNotifySwitch.setChecked(application.isVideoCodec);
		mMsgNotifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					Toast.makeText(ConferenceList.this, R.string.Start_decoding, Toast.LENGTH_SHORT).show();
					application.isVideoCodec = true;
				} else {
					Toast.makeText(ConferenceList.this, R.string.Stop_decoding, Toast.LENGTH_SHORT).show();
					application.isVideoCodec = false;
				}
				BaseSharedPreferences.getInstance(ConferenceList.this).setisVieo(application.isVideoCodec);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed and asks for confirmation; a confirmed exit logs out, drops to guest
		// state and finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			OpenExitDialog(getString(R.string.main_exit));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void OpenExitDialog(String message) {
		exitDialog = new CommonDialog(ConferenceList.this, R.layout.dialog_exit, R.style.customDialog);
		exitDialog.show();
		TextView titleText = (TextView) exitDialog.findViewById(R.id.titleText);
		TextView msgText = (TextView) exitDialog.findViewById(R.id.message);
		titleText.setText(R.string.common_exit);
		msgText.setText(message);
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
				webservice.LogOut();
				webservice.setmLoginedName(null);
				V2Application.mHasLogin = false;
				isRegister = "unRegister";
				exitDialog.dismiss();
				finish();
			}
		});
	}

	
	 // 登录错误提示
	 private void loginErrorDialog(String message) {
	 // Not cancelable, so the user must confirm; confirming reopens the login form to try again.
	 new AlertDialog.Builder(ConferenceList.this)
	 .setCancelable(false).setMessage(message)
	 .setNegativeButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
	 @Override
	 public void onClick(DialogInterface dialog, int which) {
	 OpenLoginDialog();
	 dialog.dismiss();
	 }
	 }).show();
	 }

		/**
		 * Completion handler for a login, given the web service's result code. It switches to the
		 * UI thread because the listener may call it from a worker thread.
		 */
		public void doLogin(final int code) {
			mLoginThread = null;
			ConferenceList.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The activity may be closing by the time the result arrives; it then touches
					// no views.
					if (ConferenceList.this.isFinishing()) {
						return;
					}
					if (code != 0) {// 失败
						popupErrorDialog(WebService.GetWebServiceResultCode(ConferenceList.this, code));
					} else {// 成功
						// The display name falls back to the login name when the user info or its
						// real name is missing or empty.
						ConferenceUser userinfo = webservice.GetUserInfo(webservice.getmLoginedName());
						if (userinfo == null || userinfo.getRealname() == null || userinfo.getRealname().equals("")) {
							V2Application.mRealName = webservice.getmLoginedName();
						} else {
							V2Application.mRealName = userinfo.getRealname();
						}
						V2Application.mUserName = mUserName;
						V2Application.mUserPass = mPassword;
						V2Application.mHasLogin = true;
						// Credentials are saved only when "remember" is checked; otherwise the
						// stored pair is blanked.
						if (isRememberNamePwd) {
							shareUtil.setRegisterNamePassword(mUserName, mPassword);
							Log.i("reg--","---set----true");
						}else {
							shareUtil.setRegisterNamePassword("", "");
							
							Log.i("reg--","---set----false");
						}
						isRegister = "Registered";
						
						BT_first.setText(getString(R.string.logoff));
						Log.i(TAG, "-------\u5237\u951f\u94f0\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7-------" + V2Application.mServerIP);
						// The web service is reinitialized on the current server, and message 4
						// refreshes the list in registered mode before the edit and delete swipe
						// items are enabled.
						webservice.Init(V2Application.mServerIP);
						handler.obtainMessage(4).sendToTarget();
						mLoginDialog.dismiss();
						BT_addmeet.setVisibility(View.VISIBLE);
						swipeMenuCreatorListView(true);
					}
				}
			});
		}

		private void popupErrorDialog(String message) {
			new AlertDialog.Builder(ConferenceList.this).setTitle(R.string.common_tooltip).setCancelable(false).setMessage(message)
					.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialoginterface, int which) {
						}
					}).show();
		}

	private void OpenLoginDialog() {
		mLoginDialog = new CustomDialog(ConferenceList.this, R.style.customDialog);
		mLoginDialog.show();
		ETusername = (EditText) mLoginDialog.findViewById(R.id.login_username);
		ETpassword = (EditText) mLoginDialog.findViewById(R.id.login_password);
		Button submit = (Button) mLoginDialog.findViewById(R.id.login_submit);
		CheckBox check=(CheckBox) mLoginDialog.findViewById(R.id.check);
		// The form is prefilled with any saved name and password, and toggling the checkbox saves
		// the remember flag at once.
		check.setChecked(isRememberNamePwd);
		Map<String,String> reg_map= shareUtil.getRegisterNamePassword();
		String name= reg_map.get("reg_name");
		String pwd=reg_map.get("reg_pwd");
		Log.i("reg--","--name---"+name);
		ETusername.setText(name);
		ETpassword.setText(pwd);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isRememberNamePwd = isChecked;
				shareUtil.setIsRememberNamePwd(isRememberNamePwd);
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both fields are trimmed and must be non-empty before StartLogin runs; the values
				// stay in mUserName/mPassword for doLogin.
				mUserName = ETusername.getText().toString().trim();
				mPassword = ETpassword.getText().toString().trim();
				if (mUserName == null || mUserName.equals("")) {
					ETusername.setError(getString(R.string.login_usernamenotnull));
				} else if (mPassword == null || mPassword.equals("")) {
					ETpassword.setError(getString(R.string.login_pwdnotnull));
				} else {
					StartLogin(mUserName, mPassword);
				}
			}
		});
	}

	private void LogoutDialog() {
		mLogoutDialog = new DialogLogout(ConferenceList.this, R.style.customDialog);
		mLogoutDialog.show();
		Button logout_cancel = (Button) mLogoutDialog.findViewById(R.id.logout_cancel);
		Button logout_cancelthis = (Button) mLogoutDialog.findViewById(R.id.logout_cancelthis);
		// This button logs out locally: it clears the login state and saved credentials, refreshes
		// as a guest and removes the swipe items.
		logout_cancelthis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				V2Application.mUserName = "";
				V2Application.mHasLogin = false;
				isRegister = "unRegister";
				BT_first.setText(getString(R.string.login_submit));
				BT_addmeet.setVisibility(View.GONE);
				shareUtil.setRegisterNamePassword("", "");
				AsyncUpdateData();
				mLogoutDialog.dismiss();
				swipeMenuCreatorListView(false);
			}
		});
		logout_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLogoutDialog.dismiss();
			}
		});
	}

	 // start login
	 private void StartLogin(final String name, final String pwd) {
	 // The progress dialog ignores the back key. Its cancel button interrupts the login thread,
	 // and MWorkListener then drops the result because the dialog is no longer showing.
	 mProDialog = new ProgressDialog(ConferenceList.this);
	 mProDialog.setTitle(R.string.login_tooltip);
	 mProDialog.setMessage(getString(R.string.login_connect_to_server));
	 mProDialog.setIndeterminate(true);
	 mProDialog.setCancelable(false);
	 mProDialog.setButton(getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
	 @Override
	 public void onClick(DialogInterface dialog, int which) {
	 if (mLoginThread != null) {
	 mLoginThread.interrupt();
	 }
	 mProDialog.dismiss();
	 }
	 });
	 mProDialog.show();
	 new Thread(new Runnable() {
	 @Override
	 public void run() {
	 // Mode 0 with a listener is the login path, and the result arrives through MWorkListener. The
	 // work thread is read only after LoginOrQuery returns.
	 webservice.LoginOrQuery(V2Application.mServerIP, name, pwd, 0, new MWorkListener());
	 mLoginThread = webservice.GetLastWorkThread();
	 }
	 }).start();
	 }

	/**
	 * Converts density-independent pixels to pixels; at a density of 2.0, 90 dp becomes 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	@SuppressLint("NewApi")
	public void swipeMenuCreatorListView(boolean showMenu) {
		// The creator builds the row menu. With showMenu false, no items are added, so swiping
		// reveals nothing.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "open" item
				SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(201, 201, 206)));
				// set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle(R.string.edit_meeting);
				// set item title fontsize
				openItem.setTitleSize(14);
				// set item title font color
				openItem.setTitleColor(Color.WHITE);

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				if (showMenu) {
					// add to menu
					menu.addMenuItem(openItem);
					menu.addMenuItem(deleteItem);
				} else {
					menu.removeMenuItem(openItem);
					menu.removeMenuItem(deleteItem);
				}
			}
		};

		// set creator
		mConfList.setMenuCreator(creator);
		// The adapter is set again after the creator, so the list is bound anew with the changed
		// menu.
		mConfList.setAdapter(adapter);
	}

	@Override
	public void onRefresh() {
		AsyncUpdateData();
		// The refresh indicator stops right away; the loaded data arrives later through message 5.
		onload();
	}

	public void onload() {
		mConfList.stopRefresh();
		mConfList.setRefreshTime(TiemUtil.getTime());
	}

	/**
	 * Copies a row map into intent extras; note that "confpwd" goes out as "passwd". Every value
	 * read must be a String or null, or the cast throws.
	 */
	public void intntePutExtra(Map<String, Object> map, Intent i) {
		i.putExtra("topic", ((String) map.get("topic")));
		i.putExtra("confid", ((String) map.get("confid")));
		i.putExtra("begintime", ((String) map.get("begintime")));
		i.putExtra("endtime", ((String) map.get("endtime")));
		i.putExtra("subject", ((String) map.get("subject")));
		i.putExtra("passwd", ((String) map.get("confpwd")));
		i.putExtra("chairmanpwd", ((String) map.get("chairmanpwd")));
		i.putExtra("confType", ((String) map.get("confType")));
		i.putExtra("attendnum", ((String) map.get("attendnum")));
		i.putExtra("bandwidth", ((String) map.get("bandwidth")));
		i.putExtra("hoster", ((String) map.get("hoster")));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any return from a started activity, whatever its result code, reloads the list.
		AsyncUpdateData();
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Deletes the room stored in V2Application.mLastConfID, records a -100 result as error 3, then
	 * starts a refresh from the background thread.
	 */
	class AsyncDeleteDatasTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			mErrorNo = 0;
			int result_code = ConferenceList.this.webservice.deleteConference(V2Application.mLastConfID, null);
			if (result_code == 1) {
				mErrorNo = 0;
			} else if (result_code == -100) {
				mErrorNo = 3;
				mResult = -100;
			}
			AsyncUpdateData();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}

	/**
	 * Draws room rows from whichever list it currently holds; notifyDataSetChanged(list) swaps
	 * that list between the full and search lists.
	 */
	private class ConfListAdapter extends BaseAdapter {
		private List<Map<String, Object>> mList;
		private LayoutInflater inflater;

		public ConfListAdapter(Context context, List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// View-holder pattern: the row layout is inflated once, and its child views are cached
			// in the tag for recycled rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rooms, null);
				holder = new ViewHolder();
				holder.topic = ((TextView) convertView.findViewById(R.id.room_topic));
				holder.confid = ((TextView) convertView.findViewById(R.id.room_confid));
				holder.register = ((ImageView) convertView.findViewById(R.id.registered_user));
				holder.lock = ((ImageView) convertView.findViewById(R.id.lock_meeting));
				holder.drift = ((ImageView) convertView.findViewById(R.id.drift_user));
				holder.encrypt = ((ImageView) convertView.findViewById(R.id.encrypt_meenting));
				holder.monitor = ((ImageView) convertView.findViewById(R.id.monitor_user));
				holder.curclient = ((TextView) convertView.findViewById(R.id.num_now));
				holder.maxclient = ((TextView) convertView.findViewById(R.id.num_all));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> cv = mList.get(position);
			String topic = (String) cv.get("topic");
			String confid = (String) cv.get("confid");
			String conftype = (String) cv.get("confType");
			String confpwd = (String) cv.get("confpwd");
			String encrypt = (String) cv.get("encrypt");
			String confmonitor = (String) cv.get("confmonitor");
			String allowvistor = (String) cv.get("allowvistor");
			String flashuse = (String) cv.get("flashuse");
			String curclient = (String) cv.get("curclient");
			String maxclient = (String) cv.get("attendnum");

			holder.topic.setText(topic);
			holder.confid.setText(confid);
			// The register icon appears only for guests, and only on rooms whose type begins with
			// "i".
			if (isRegister.equals("unRegister")) {
				if (conftype.startsWith("i")) {
					holder.register.setVisibility(View.VISIBLE);
				} else {
					holder.register.setVisibility(View.GONE);
				}
			} else {
				holder.register.setVisibility(View.GONE);
			}
			// Lock shows for a non-empty room password; encrypt and monitor show for a "1" flag;
			// drift shows when visitors are allowed or flash is used.
			if (confpwd == null || "".equals(confpwd)) {
				holder.lock.setVisibility(View.GONE);
			} else {
				holder.lock.setVisibility(View.VISIBLE);
			}
			if ("1".equals(encrypt)) {
				holder.encrypt.setVisibility(View.VISIBLE);
			} else {
				holder.encrypt.setVisibility(View.GONE);
			}
			if ("1".equals(confmonitor)) {
				holder.monitor.setVisibility(View.VISIBLE);
			} else {
				holder.monitor.setVisibility(View.GONE);
			}
			if ("1".equals(allowvistor) || "1".equals(flashuse)) {
				holder.drift.setVisibility(View.VISIBLE);
			} else {
				holder.drift.setVisibility(View.GONE);
			}
			
			holder.curclient.setText(curclient);
			holder.maxclient.setText(maxclient);
			return convertView;
		}

		public void notifyDataSetChanged(List<Map<String, Object>> list) {
			mList = list;
			super.notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView topic;
			TextView confid;
			ImageView register;
			ImageView lock;
			ImageView drift;
			ImageView encrypt;
			ImageView monitor;
			TextView curclient;
			TextView maxclient;
		}
	}

	// =========登录接口
	class MWorkListener implements WorkListener {
		/**
		 * Runs only if the progress dialog is still showing, so a login the user has cancelled
		 * never reaches doLogin.
		 */
		@Override
		public void WorkComplete(int resultcode) {
			if (mProDialog.isShowing()) {
				mProDialog.dismiss();
				doLogin(resultcode);
			}
		}
	}

	

	private RequestServiceListThread requestServiceListThread;

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				dialog = new MyDialog(ConferenceList.this, R.style.customDialog);
				dialog.show();
				break;
			// Besides closing the busy dialog, this shows the reconnect prompt once three ticks
			// have passed, if it is not already showing and flag is not 1.
			case 2:
				Log.i(TAG, "----------dialog dismiss----------");
				dialog.dismiss();

				if (count >= 3) {
					if (!reconnectDialog.isShowing()) {
						if (flag != 1) {
						flag = 0;
						showReconnectDialog();
						}
					}
				}
				break;
			// Result of the settings dialog's server query. It builds the spinner rows from
			// ServerList, and an empty list is treated like a failed query.
			case 3: // 查询所有可用服务器结果回调
				mServerList = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < ServerList.size(); i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					MachineBean machineBean = ServerList.get(i);
					map.put("ipaddress", machineBean.getMachinejabberdip());
					map.put("server_name", machineBean.getMachinename());
					mServerList.add(map);
				}
				if (mServerList.size() == 0) {
					progressBar.setVisibility(View.GONE);
					Toast.makeText(ConferenceList.this, getString(R.string.no_server_info), Toast.LENGTH_LONG).show();
					mDialog_next.setClickable(true);
					break;
				}
				// The typed IP and port are saved, not the resolved address, so the settings
				// dialog shows what the user typed next time.
				sharedPreference.edit().putString("mServerIP", mServerIP).commit();
				sharedPreference.edit().putString("mServerPort", mServerPort).commit();
				
				// Moving to a different server ends the registered session in the UI, because the
				// old login does not carry over.
				if (!mServerAddress.equals(V2Application.mServerIP)) {
					isRegister = "unRegister";
					BT_first.setText(getString(R.string.login_submit));
					BT_addmeet.setVisibility(View.GONE);
				}
				V2Application.mServerIP = mServerAddress;
				V2Application.mServerPort = mServerPort;
				V2Application.mServerList = mServerList;
				progressBar.setVisibility(View.GONE);
				mServerDialog.dismiss();
				mSelectedDialog = new SelectedServerDialog(ConferenceList.this, R.style.customDialog);
				mSelectedDialog.show();

				Spinner spinner = (Spinner) mSelectedDialog.findViewById(R.id.serverip_spinner);
				serverAdapter = new ServerListAdapter(ConferenceList.this, mServerList);
				spinner.setAdapter(serverAdapter);
				spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						Log.i(TAG, "position  = " + position);
						// The chosen spinner index is kept in the application; pressing save then
						// refreshes the rooms.
						V2Application.mSelection = position;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				mDialog_save = (Button) mSelectedDialog.findViewById(R.id.dialog_save);
				mDialog_save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AsyncUpdateData();
						mSelectedDialog.dismiss();
					}
				});
				break;
			case 4:
				AsyncUpdateData();
				break;
			case 5:
				UpdateConfList();
				break;
			// The server query failed: the spinner is hidden and the next button is enabled again.
			case 6:
				progressBar.setVisibility(View.GONE);
				Toast.makeText(ConferenceList.this, getString(R.string.no_server_info), Toast.LENGTH_LONG).show();
				mDialog_next.setClickable(true);
				break;
			case 7:
				Toast.makeText(ConferenceList.this, getString(R.string.entercode_2007), Toast.LENGTH_LONG).show();
				break;
			case 8:
				Toast.makeText(ConferenceList.this, getString(R.string.no_server_info), Toast.LENGTH_LONG).show();
				break;
			case 9:
				Toast.makeText(ConferenceList.this, R.string.conf_only_registered, Toast.LENGTH_SHORT).show();
				break;
			case 10:
				ShowSettingDialog();
				break;
			// Delete succeeded: close the busy dialog and reload the list.
			case 11:
				Log.i(TAG, "----------\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6652\u951f\ufffd----------");
				dialog.dismiss();
				AsyncUpdateData();
				break;
			case 12:
				Log.i(TAG, "----------\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7----------");
				dialog.dismiss();
				String result = WebService.GetWebServiceResultCode(ConferenceList.this, msg.arg1);
				Toast.makeText(ConferenceList.this, result, Toast.LENGTH_LONG).show();
				break;
			case 13:
				dialog = new MyDialog(ConferenceList.this, R.style.customDialog);
				dialog.show();
				break;
			// One reconnect tick. On the third it cancels the task and timer, sets flag to 1 and
			// closes the busy dialog through message 2.
			case 14:
				count++;
				if (count == 3) {
					if (task != null) {
						task.cancel();
						task = null;
					}
					if (timer != null) {
						timer.cancel();
						timer.purge();
						timer = null;
					}
					flag = 1;
					handler.obtainMessage(2).sendToTarget();
				}
				Log.i("szm--", "count  = " + count);
				break;
			
			// The network-status broadcast empties the list until the next refresh.
			case 15:
				mListData.clear();
				adapter.notifyDataSetChanged();
				break;
				
			}
		}
	};

	// 查询所有可用服务器
	class QueryServerThread implements Runnable {
		@Override
		public void run() {
			try {
				// With no saved server, the settings dialog opens and the busy dialog shown in
				// onCreate closes.
				if (V2Application.mServerIP == null || "".equals(V2Application.mServerIP)) {
					handler.obtainMessage(10).sendToTarget();
					handler.obtainMessage(2).sendToTarget();
					return;
				}

				int result = webservice.queryAllAvailableServer();
				if (result == 0) {
					ServerList = webservice.getServerList();
					mServerList = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < ServerList.size(); i++) {
						Map<String, Object> map = new HashMap<String, Object>();
						MachineBean machineBean = ServerList.get(i);
						map.put("ipaddress", machineBean.getMachinejabberdip());
						map.put("server_name", machineBean.getMachinename());
						mServerList.add(map);
					}
					Log.i(TAG, "ServerList.size() = " + ServerList.size());
					if (mServerList.size() == 0) {
						handler.obtainMessage(2).sendToTarget();
						handler.obtainMessage(8).sendToTarget();
						return;
					}
					// The application's shared server list is cleared and then replaced by the new
					// one; message 2 closes the busy dialog and 4 starts the first refresh.
					V2Application.mServerList.clear();
					V2Application.mServerList = mServerList;

					handler.obtainMessage(2).sendToTarget();

					handler.obtainMessage(4).sendToTarget();
				} else {
					handler.obtainMessage(2).sendToTarget();
					handler.obtainMessage(8).sendToTarget();
				}
			} catch (Exception e) {
				// Any exception is only logged, and no message is posted in that case.
				Log.e(TAG, "------ \u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7\u5931\u951f\u65a4\u62f7... ------");
			}
		}
	}

	private class ReconnectReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The network-status action only clears the list. Any other action starts a reconnect
			// cycle from the saved conference details.
			if (intent.getAction().equals(NTEWORKSTATUS)) {
				handler.obtainMessage(15).sendToTarget();
			} else {
				count = 0;

				SharedPreferences sharePreferences = getSharedPreferences("confinfo", Context.MODE_PRIVATE);
				mServerIp_= sharePreferences.getString("mServerIp", "");
				mRoomId = sharePreferences.getString("mRoomId", "");
				mUserName_ = sharePreferences.getString("mUserName", "");
				reconnectDialog = new CommonDialog(ConferenceList.this, R.layout.dialog_reconnect,
						R.style.customDialog);
				mPasswd = sharePreferences.getString("mPasswd", "");
				// Timer(true) runs on a daemon thread. The task-null check keeps a repeat
				// broadcast from scheduling a second task while one is active.
				if (timer == null) {
					timer = new Timer(true);
				}
				if (task == null) {

					task = new TimerTask() {

						@Override
						public void run() {
							// Each tick fires after 1 s and then every 5 s; it counts itself
							// through message 14 and then tries to enter the conference from the
							// timer thread.
							handler.obtainMessage(14).sendToTarget();
							reconnect();
						}

					};
					handler.obtainMessage(1).sendToTarget();
					timer.schedule(task, 1000, 5000);
				}
			}
		}
	}

	
	/*网络重新连接*/
	private void reconnect() {
		StringBuffer sb = new StringBuffer();
		// The built string is only logged.
		sb.append("dalsavel://").append(mServerIp_).append("/").append(mRoomId).append("/").append(mUserName_).append("/");
		Log.i("szm--","sb----"+sb.toString());
		// A logged-in user re-enters with the web service's stored login name and password, and a
		// guest passes nulls. A false return counts as an immediate failure, and the listener
		// reports later outcomes.
		if (V2Application.mHasLogin) {
			 Log.i("szm--", "\u6ce8\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7"); 
			if (!V2Application.GetApplication().TryEnterConf(mServerIp_, mRoomId, mUserName_, mPasswd, WebService.GetWebServiceInstance().getmLoginedName(),
					WebService.GetWebServiceInstance().GetLoginedPasswd(), getApplicationContext(), new ConfRoomListener() {
						@Override
						public void OnEnterState(boolean success) {
							if (success) {
								Log.i("szm--", "\u6ce8\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7--sucess");
								reconnectSuccess();
							} else {
								reconnectFailed();
							}
						}
					})) {
				Log.i("szm--", "xxxxxxxxxxxxxxx");
				reconnectFailed();
			}
		} else {
			Log.i("szm--", "\u951f\u65a4\u62f7\u6ce8\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
			if (!V2Application.GetApplication().TryEnterConf(mServerIp_, mRoomId, mUserName_, mPasswd, null, null, getApplicationContext(),
					new ConfRoomListener() {
						@Override
						public void OnEnterState(boolean success) {
							if (success) {
								Log.i("szm--", "\u6ce8\u951f\u65a4\u62f7\u951f\u77eb\u4f19\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7--sucess");
								reconnectSuccess();
							} else {
								reconnectFailed();
							}
						}
					})) {
				Log.i("szm--", "xxxxxxxxxxxxxxx");
				reconnectFailed();
			}
		}
	}

	
	/*网络连接失败*/
	private void reconnectFailed() {
		// After three or more ticks, a failure with the prompt not yet showing resets flag so
		// message 2 opens the reconnect prompt.
		if (count >= 3) {
			if (reconnectDialog != null) {
				if (!reconnectDialog.isShowing()) {
					flag = 0;
					handler.obtainMessage(2).sendToTarget();
				}
			}
		}
		if (isByHand) {
			Toast.makeText(ConferenceList.this, getString(R.string.network_error_please_check_the_network), Toast.LENGTH_LONG).show();
			handler.obtainMessage(2).sendToTarget();
			isByHand = false;
		}
	}

	
	/*网络连接成功*/
	private void reconnectSuccess() {
		// Shows the current network type, resets the tick count, stops the timer and task, and
		// closes the busy dialog.
		Toast.makeText(ConferenceList.this, NetStateObserver.getInstance(this).getCurrentNetType(), Toast.LENGTH_LONG).show();
		count = 0;

		if (task != null) {
			task.cancel();
			task = null;
		}

		if (timer != null) {
			timer.cancel();
			timer.purge();
			timer = null;
		}
		handler.obtainMessage(2).sendToTarget();
	}

	protected void showReconnectDialog() {
		reconnectDialog.show();
		TextView titleText = (TextView) reconnectDialog.findViewById(R.id.tv_title);
		TextView msgText = (TextView) reconnectDialog.findViewById(R.id.tv_msg);
		titleText.setText(R.string.common_tooltip);
		msgText.setText(R.string.network_unstable_reconnect);
		Button btnLeft = (Button) reconnectDialog.findViewById(R.id.btn_left);
		Button btnRight = (Button) reconnectDialog.findViewById(R.id.btn_right);
		// Retry tries once at once on the UI thread, with isByHand set so a failure is reported;
		// both buttons reset the tick count.
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(1).sendToTarget();
				isByHand = true;
				reconnect();
				count = 0;
				reconnectDialog.dismiss();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				count = 0;
				reconnectDialog.dismiss();
			}
		});
	}

	/**
	 * Settings-dialog server query. The handler can be swapped out, so the result goes to the
	 * activity handler unless the dialog was dismissed first.
	 */
	class RequestServiceListThread extends Thread {
		private Handler resultHandler = handler;

		public synchronized void setHandler(Handler handler) {
			resultHandler = handler;
		}

		@Override
		public void run() {
			int result = webservice.queryAllAvailableServer();
			if (result == 0) {
				ServerList = webservice.getServerList();
				// Posting and setHandler lock the same object, so a dismiss cannot clear the
				// handler between the null check and the post.
				synchronized (this) {
					if (resultHandler != null)
						resultHandler.obtainMessage(3).sendToTarget();
				}
			} else {
				synchronized (this) {
					if (resultHandler != null)
						resultHandler.obtainMessage(6).sendToTarget();
				}
			}
		}
	}

	private class ServerListAdapter extends BaseAdapter {
		private List<Map<String, Object>> mList;
		private LayoutInflater inflater;

		public ServerListAdapter(Context context, List<Map<String, Object>> list) {
			inflater = LayoutInflater.from(context);
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.spinner_item, null);
				holder = new ViewHolder();
				holder.server_address = (TextView) convertView.findViewById(R.id.server_address);
				// The address view is hidden, so each spinner row shows only the server name in
				// black text.
				holder.server_address.setVisibility(View.GONE);
				holder.master_slave = (TextView) convertView.findViewById(R.id.master_slave);
				convertView.setTag(holder);
			} else {
				holder = ((ViewHolder) convertView.getTag());
			}
			Map<String, Object> cv = mList.get(position);
			String server_address = (String) cv.get("ipaddress");
			String master_slave = (String) cv.get("server_name");
			holder.server_address.setText(server_address);
			holder.server_address.setTextColor(Color.rgb(0, 0, 0));
			holder.master_slave.setText(master_slave);
			holder.master_slave.setTextColor(Color.rgb(0, 0, 0));
			return convertView;
		}

		private class ViewHolder {
			TextView server_address;
			TextView master_slave;
		}
	}
}
