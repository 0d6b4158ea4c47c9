/*
 * Collects meeting details on a form, checks them, asks the web service to create a conference,
 * and opens the meeting details screen on success. onCreate binds the views, loads the duration
 * choices into the spinner and wires the listeners. The spinner listener keeps timelength, which
 * the create button adds to the current time to get the end time. The button validates input on
 * the main thread, then runs the service call on a new thread and reports back through handler
 * messages: 1 for success, 2 for failure with the code in arg1, and 3 to show the waiting dialog.
 * The fields holding the entered values are shared by the click handler, the worker thread and the
 * handler.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.meet.phone.R;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import util.ClearEditText;
import util.MyDialog;
import util.Utils;

public class MeetingCreat extends BaseActivity {
	private Button BT_first;// 标题栏左侧按钮（返回）
	private ImageButton BT_setting;// 标题栏设置按钮
	private ImageButton BT_addmeet;
	private Button Bu_creat;
	private EditText ET_subject;
	private EditText ET_numlimit;
	private EditText ET_chairpass;
	private EditText ET_userpass;
	private ClearEditText ET_topic;
	private Spinner spinner;

	private String confpwd;// 普通与会人员口令
	private String chairpwd;// 主持人口令
	private String beginTime;// 开始时间
	private String old_beginTime;
	private String endTime;// 结束时间
	private String old_endTime;
	private String S_topic;
	private String S_subject;
	private String attendnum;
	/**
	 * Meeting length in milliseconds, set only by the spinner listener from the selected position.
	 */
	private long timelength;

	private static String TAG = "MeetingCreat";
	private WebService webservice = WebService.GetWebServiceInstance();

	private Dialog mTipsDialog;
	/**
	 * Result of createConfernece; the code treats 1 as success and passes any other value on to
	 * the failure message.
	 */
	private int resultCode = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_create);
		
		// 隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Views must be bound first, because spinnerAdapter and the listener setup use the fields
		// set here.
		MeetingCreat_init();
		spinnerAdapter();
		MeetingCreat_OnClickLisetener();
	}

	private void MeetingCreat_init() {
		BT_first = (Button) findViewById(R.id.title_first);
		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		spinner = (Spinner) findViewById(R.id.meetingadd_Spinner);
		ET_topic = (ClearEditText) findViewById(R.id.meetingadd_topic);
		ET_subject = (EditText) findViewById(R.id.meeting_sbuject);
		ET_chairpass = (EditText) findViewById(R.id.meeting_chairpass);
		ET_userpass = (EditText) findViewById(R.id.meeting_userpass);
		Bu_creat = (Button) findViewById(R.id.cread_send);
		ET_numlimit = (EditText) findViewById(R.id.number_limit);

		BT_first.setText(R.string.back);
		BT_setting.setVisibility(View.GONE);
		BT_addmeet.setVisibility(View.GONE);

	}

	private void MeetingCreat_OnClickLisetener() {
		BT_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bu_creat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores a rapid repeat tap so one press does not start two create requests.
				if(Utils.isCreateMeetingFastDoubleClick()){
					return;
				}
				S_topic = ET_topic.getText().toString();
				attendnum = ET_numlimit.getText().toString();
				// The checks run in a fixed order, and the first one that fails shows a toast and
				// stops; nothing is sent until all of them pass.
				if (S_topic == null || "".equals(S_topic.trim())) {
					Toast.makeText(MeetingCreat.this,
							getString(R.string.addmeeting_meetingname_notnull),
							Toast.LENGTH_SHORT).show();
				} else if (attendnum == null || "".equals(attendnum.trim())) {
					Toast.makeText(MeetingCreat.this,
							getString(R.string.addmeeting_input_usernum),
							Toast.LENGTH_SHORT).show();
				} else if (attendnum.trim().equals("0")) {
					// Only the exact trimmed text "0" is rejected here.
					Toast.makeText(MeetingCreat.this,
							getString(R.string.addmeeting_numnot0),
							Toast.LENGTH_SHORT).show();
				} else {
					beginTime = MyUtils.getTime();
					// 当前时间 + 时间间隔
					long time = System.currentTimeMillis() + timelength;
					Log.i(TAG, "\u951f\u65a4\u62f7\u951f\u7d6bimelength = " + time);
					endTime = MyUtils.longTime2Str(time);
					chairpwd = ET_chairpass.getText().toString().trim();
					confpwd = ET_userpass.getText().toString().trim();

					// Both passwords must be non-empty after trimming, differ from each other and
					// be at least 6 characters long; for example, "abc123" and "abc124" pass.
					if ("".equals(chairpwd)) {
						Toast.makeText(MeetingCreat.this,
								getString(R.string.input_chairman_pwd),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if ("".equals(confpwd)) {
						Toast.makeText(MeetingCreat.this,
								getString(R.string.input_normal_pwd),
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (confpwd.equals(chairpwd)) {
						Toast.makeText(MeetingCreat.this,
								getString(R.string.servicecode_401618),
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (chairpwd.length() < 6) {
						Toast.makeText(MeetingCreat.this,
								getString(R.string.chairpasswd_no_less_than_6),
								Toast.LENGTH_SHORT).show();
						return;
					}
					
					if (confpwd.length() < 6) {
						Toast.makeText(MeetingCreat.this,
								getString(R.string.confpasswd_no_less_than_6),
								Toast.LENGTH_SHORT).show();
						return;
					}
					// 3, 显示等待对话框
					handler.obtainMessage(3).sendToTarget();

					S_subject = ET_subject.getText().toString();
					Log.i(TAG, "beginTime = " + beginTime);
					Log.i(TAG, "endTime   = " + endTime);
					// Converts milliseconds to whole hours, e.g. 7,200,000 / 1000 / 60 / 60 = 2;
					// the 30-minute choice logs 0 because of integer division.
					Log.i(TAG, "timelength= " + timelength / 1000 / 60 / 60);
					Log.i(TAG, "attendnum = " + attendnum);
					Log.i(TAG, "S_subject = " + S_subject);
					// The network call runs off the main thread. The button is disabled during the
					// call and re-enabled only on failure, since success finishes the activity.
					new Thread(new Runnable() {
						@Override
						public void run() {
							Bu_creat.setClickable(false);
							resultCode = webservice.createConfernece(S_topic,
									S_subject, beginTime, endTime, chairpwd,
									confpwd, attendnum, true, true, null);
							if (resultCode == 1) {
								handler.obtainMessage(1).sendToTarget();
							} else {
								Bu_creat.setClickable(true);
								handler.obtainMessage(2, resultCode, 0)
										.sendToTarget();
							}
						}
					}).start();
				}
			}
		});

		// Spinner的position从0开始
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Colors the displayed item white; the cast relies on simple_spinner_item being a
				// TextView.
				TextView Tv = (TextView) view;
				Tv.setTextColor(getResources().getColor(R.color.white));
				// Positions follow the order of the addmeeting_time array: 0 is 30 minutes, 1 is
				// one hour, 2 is two hours, 3 is 24 hours and 4 is one week (604,800,000 ms, which
				// still fits in an int).
				if (position == 0) {
					timelength = 30 * 60 * 1000;// 30分钟
				} else if (position == 1) {
					timelength = 60 * 60 * 1000;// 1小时
				} else if (position == 2) {
					timelength = 60 * 60 * 2 * 1000;// 2小时
				} else if (position == 3) {
					timelength = 24 * 60 * 60 * 1000;// 24小时
				} else if (position == 4) {
					timelength = 7 * 24 * 60 * 60 * 1000;// 一周
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	// 装数组
	private void spinnerAdapter() {
		// Loads the duration labels from addmeeting_time; their order must match the position
		// checks in the selection listener.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.addmeeting_time,
						android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				mTipsDialog.dismiss();
				Log.i(TAG, "----------\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6652\u951f\ufffd----------");
				Toast.makeText(MeetingCreat.this,
						getString(R.string.addmeeting_cread_success),
						Toast.LENGTH_SHORT).show();
				// Passes the entered values and the id from GetLastCreateConfID to MeetingInfo;
				// the conference type and bandwidth are fixed values, and the host is the
				// logged-in name.
				Intent intent = new Intent(MeetingCreat.this, MeetingInfo.class);
				intent.putExtra("topic", S_topic);
				intent.putExtra("confid", webservice.GetLastCreateConfID());
				intent.putExtra("begintime", beginTime);
				intent.putExtra("endtime", endTime);
				intent.putExtra("subject", S_subject);
				intent.putExtra("passwd", confpwd);
				intent.putExtra("chairmanpwd", chairpwd);
				intent.putExtra("confType", "publicconf");
				intent.putExtra("attendnum", attendnum);
				intent.putExtra("bandwidth", "256");
				intent.putExtra("hoster", webservice.getmLoginedName());
				startActivity(intent);
				// Closes this form so that going back from the details screen skips it.
				finish();
				break;
			case 2:
				mTipsDialog.dismiss();
				Log.i(TAG, "----------\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5931\u951f\u65a4\u62f7----------");
				Toast.makeText(MeetingCreat.this,
						WebService.GetWebServiceResultCode(MeetingCreat.this,msg.arg1),
						Toast.LENGTH_LONG).show();
				break;
			case 3:
				// A new dialog is created for each request and stays shown until case 1 or 2
				// dismisses it.
				mTipsDialog = new MyDialog(MeetingCreat.this,
						R.style.customDialog);
				mTipsDialog.show();
				break;
			}
		}
	};
}
