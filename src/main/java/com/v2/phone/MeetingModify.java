/*
 * Edits an existing conference: onCreate copies the meeting's fields from the launching Intent,
 * fills the form, builds the duration spinner and preselects the entry that matches the stored
 * begin/end span. Submit validates the input on the UI thread, then a worker thread calls
 * webservice.modifyConference and reports back through handler messages. The handler shows and
 * dismisses the waiting dialog, and on success hands every field back to the caller with
 * RESULT_OK. The fields are shared between the UI thread and the worker, which reads them while
 * the request runs.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import util.MyDialog;

public class MeetingModify extends BaseActivity {
	/**
	 * 公共顶部区域按钮
	 */
	private Button BT_first;
	private ImageButton BT_setting , BT_addmeet;
	private TextView TV_topic,TV_subject;
	private EditText ET_numlimit,ET_chairpwd,ET_confpwd;
	private Button submit;
	private Spinner spinner;
	private static String TAG = "MeetingModify";
	/**
	 * 所选择的时长
	 */
	private long timelength ;
	/**
	 * 满会议参加者数量
	 */
	private String  attendnum ;
	/**
	 * 主持密码
	 */
	private String  chairmanpwd ;
	/**
	 * 会议密码
	 */
	private String  confpwd ;
	/**
	 * 初始化的时间
	 */
	private String old_beginTime;
	/**
	 * Original times from the Intent; nothing here reassigns them, and submit copies them into
	 * beginTime and endTime.
	 */
	private String old_endTime;
	/**
	 * 所选择的时间
	 */
	private String beginTime ;
	private String endTime ;
	
	/**
	 * Written by the worker thread; its value is passed on in msg.arg1 so the UI thread does not
	 * read the field itself.
	 */
	private int resultCode = 0;
	
	private WebService	webservice = WebService.GetWebServiceInstance();
	/**
	 * 等待提示框
	 */
	private Dialog mTipsDialog;
	/**
	 * 主题名
	 * 
	 */
	private String S_topic;
	/**
	 * 会议ID
	 */
	private String S_confid;
	
	/**
	 * 会议主题
	 */
	private String S_subject;

	/**
	 * 带宽
	 */
	private String S_bandwidth;
	/**
	 * 主持人
	 */
	private String hoster;
	/**
	 * 会议的类型，即是立即会议还是一般会议
	 */
	private String confType;
	/**
	 * Message codes: 1 means the change was saved, 2 means it failed with the service code in
	 * arg1, and 3 shows the waiting dialog. Message 3 is queued on the main thread before the
	 * worker starts, so it is handled first and mTipsDialog exists before case 1 or 2 dismisses
	 * it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			//修改会议成功
			case 1:
				Toast.makeText( MeetingModify.this ,getString(R.string.meeting_modify_success) , Toast.LENGTH_SHORT ).show();
				mTipsDialog.dismiss() ;
				Intent i = new Intent();
				/**
				 * 主题名
				 */
				i.putExtra("topic", S_topic);
				/**
				 * 会议ID
				 */
				i.putExtra("confid", S_confid);
				/**
				 * 会议开始时间
				 */
				i.putExtra("begintime", beginTime);
				/**
				 * 结束时间
				 */
				i.putExtra("endtime", endTime);
				/**
				 * 会议主题
				 */
				i.putExtra("subject", S_subject);
				/**
				 * 普通人员进入密码
				 */
				i.putExtra("passwd", confpwd);
				/**
				 * 主持人进入密码
				 */
				i.putExtra("chairmanpwd", chairmanpwd);
				/**
				 * 带宽
				 */
				i.putExtra("bandwidth", S_bandwidth);
				/**
				 * 参加会议的用户数
				 */
				i.putExtra("attendnum", attendnum);
				/**
				 * 主持人
				 */
				i.putExtra("hoster", hoster);
				/**
				 * 会议类型
				 */
				i.putExtra("confType", confType);
				// begintime and endtime carry the unchanged original times, so the caller gets
				// back the edited count and passwords along with the same schedule.
				MeetingModify.this.setResult(Activity.RESULT_OK, i);
				MeetingModify.this.finish() ;
				break;
			//修改会议失败
			case 2:
				mTipsDialog.dismiss() ;
				// Turns the numeric service code into readable text for the toast.
				String result = WebService.GetWebServiceResultCode(MeetingModify.this, msg.arg1) ;
				Toast.makeText( MeetingModify.this ,result , Toast.LENGTH_LONG ).show() ;
				break;
			case 3:
				mTipsDialog = new MyDialog(MeetingModify.this,R.style.customDialog);
				mTipsDialog.show() ;
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_modify);
		// Keeps the keyboard closed when the form opens, even though edit fields are on screen.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent i = getIntent();
		/**
		 * 主题名
		 */
		S_topic = i.getStringExtra("topic");
		/**
		 * 会议ID
		 */
		S_confid = i.getStringExtra("confid");
		/**
		 * 会议开始时间
		 */
		old_beginTime =  i.getStringExtra("begintime");
		/**
		 * 结束时间
		 */
		old_endTime = i.getStringExtra("endtime");
		/**
		 * 会议主题
		 */
		S_subject = i.getStringExtra("subject");
		/**
		 * 普通人员进入密码
		 */
		confpwd  = i.getStringExtra("passwd");
		/**
		 * 主持人进入密码
		 */
		chairmanpwd  = i.getStringExtra("chairmanpwd");
		/**
		 * 带宽
		 */
		S_bandwidth = i.getStringExtra("bandwidth");
		/**
		 * 参加会议的用户数
		 */
		attendnum  = i.getStringExtra("attendnum");
		/**
		 * 主持人
		 */
		hoster =  i.getStringExtra("hoster");
		/**
		 * 会议类型
		 */
		confType =  i.getStringExtra("confType");
		// Order matters: the form is filled from the fields read just above, and the adapter must
		// be set before initMeetTime calls setSelection.
		MeetingModify_init();
		MeetingModify_OnClickListener();
		arrayAdapterSpinner() ;
		/**
		 * 初始化会议时长
		 */
		initMeetTime();
	}
	/**
	 * 初始化控件
	 */
	private void MeetingModify_init()
	{
		BT_first = (Button) findViewById(R.id.title_first);
		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		
		TV_topic = (TextView) findViewById(R.id.meetingadd_topic);
		ET_numlimit = (EditText) findViewById(R.id.number_limit);
		TV_subject = (TextView) findViewById(R.id.meetingadd_subject);
		ET_chairpwd = (EditText) findViewById(R.id.meetingadd_chairpass);
		ET_confpwd  = (EditText) findViewById(R.id.meetingadd_userpass);
		submit = (Button) findViewById(R.id.meetingadd_submit);
		spinner = (Spinner) findViewById(R.id.meetingtime_Spinner);
		
		BT_first.setText(R.string.back);
		TV_topic.setText(S_topic);
		TV_topic.setClickable(false);
		ET_numlimit.setText(attendnum);
		TV_subject.setText(S_subject);
		TV_subject.setClickable(false);
		ET_chairpwd.setText(chairmanpwd);
		ET_confpwd.setText(confpwd);
		BT_setting.setVisibility(View.GONE);
		BT_addmeet.setVisibility(View.GONE);
	}
	/**
	 * 设置控件监听
	 */
	private void MeetingModify_OnClickListener()
	{
		BT_first.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MeetingModify.this.finish();
			}
		});
		/**
		 * 时长选择
		 */
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
			{
				// simple_spinner_item inflates a plain TextView, so the cast holds for rows built
				// by arrayAdapterSpinner.
				TextView text=(TextView) view;
				text.setTextColor(getResources().getColor(R.color.white));
//				0 		 0.5小时 30分钟
//			    1        1小时 60分钟
//			    2		 2小时
//			    3		 1天 24小时
//			    4		 1周
				if(position == 0){
					// Milliseconds per option: 30*60*1000 = 1,800,000 for half an hour. Indices
					// other than 0 to 4 leave timelength as it was.
					timelength = 30 * 60 * 1000 ;
				}else if(position == 1){
					timelength = 60 * 60 * 1000 ;
				}else if(position == 2){
					timelength = 60 * 60 * 1000 * 2 ;
				}else if(position == 3){
					timelength = 60 * 60 * 1000 * 24 ;
				}else if(position == 4){
					// 168 hours is one week: 604,800,000 ms. This is computed in int and still
					// fits below 2,147,483,647 before it widens to long.
					timelength = 60 * 60 * 1000 * 168 ;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
			
		});
		/**
		 * 修改会议
		 */
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				attendnum = ET_numlimit.getText().toString();
				// getText().toString() does not return null here; trim() rejects input that is
				// only spaces.
				if(attendnum == null || "".equals(attendnum.trim())){
					Toast.makeText( MeetingModify.this ,getString(R.string.addmeeting_input_usernum) , Toast.LENGTH_SHORT ).show();
					return ;
				}
				beginTime = old_beginTime ;
				Log.e(TAG, "beginTime  = "+beginTime );
				Log.e(TAG, "timelength = "+ timelength);
				endTime = old_endTime;
				
				chairmanpwd = ET_chairpwd.getText().toString();
				confpwd = ET_confpwd.getText().toString();
				
				// Checks run in a fixed order and the first failure wins. With both passwords
				// "123456", the equality message appears before any length check. With chairman
				// "abc" and user "abcdef", the chairman length message appears.
				if("".equals(chairmanpwd))
				{
					Toast.makeText(MeetingModify.this, getString(R.string.input_chairman_pwd),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if("".equals(confpwd))
				{
					Toast.makeText(MeetingModify.this, getString(R.string.input_normal_pwd),
							Toast.LENGTH_SHORT).show();
					return;
				}else if(confpwd.equals(chairmanpwd))
				{
					Toast.makeText(MeetingModify.this, getString(R.string.servicecode_401618),
							Toast.LENGTH_SHORT).show();
					return;
				}else if(chairmanpwd.length()<6)
				{
					Toast.makeText(MeetingModify.this, getString(R.string.chairpasswd_no_less_than_6),
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if(confpwd.length()<6)
				{
					Toast.makeText(MeetingModify.this, getString(R.string.confpasswd_no_less_than_6),
							Toast.LENGTH_SHORT).show();
					return;
				}
				
					// The dialog message goes out before the thread starts, so it is queued ahead
					// of the result message.
					handler.obtainMessage(3).sendToTarget();
					new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							// The end time sent is the original one taken from the Intent; the
							// last argument is passed as null.
							resultCode = webservice.modifyConference(S_confid,
									attendnum, endTime, chairmanpwd, confpwd,
									null);
							Log.i(TAG, "resultCode = "+ resultCode);
							// Only 1 counts as success; any other code goes to case 2 as arg1.
							if (resultCode == 1)
							{
								handler.obtainMessage(1).sendToTarget();
							} else
							{
								handler.obtainMessage(2 , resultCode , 0).sendToTarget();
							}
						}
					}).start();
			}
		});
	}
	/**
	 * 时间下拉框
	 */
	public void arrayAdapterSpinner()
	{
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.addmeeting_time,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setClickable(false);
	}
	/**
	 * 初始化会议时长
	 */
	private void initMeetTime()
	{
		/**
		 * 会议设置显示时长
		 */
		long meet_duration = MyUtils.time2Long(old_endTime) - MyUtils.time2Long(old_beginTime);
		// The span between the stored times is matched against the same millisecond values used by
		// the spinner listener. For example, 09:00 to 11:00 gives 7,200,000 ms and selects index
		// 2. Any span that matches no option leaves the spinner on its current item.
		if(meet_duration == 30 * 60 * 1000){
			spinner.setSelection(0);
		}else if(meet_duration == 60 * 60 * 1000){
			spinner.setSelection(1);
		}else if(meet_duration == 60 * 60 * 1000 * 2 ){
			spinner.setSelection(2);
		}else if(meet_duration == 60 * 60 * 1000 * 24){
			spinner.setSelection(3);
		}else if(meet_duration == 60 * 60 * 1000 * 24 * 7){
			spinner.setSelection(4);
		}
	}
}
