/*
 * Activity opened from a meeting link. It cuts the link text into slash-separated segments,
 * resolves the first segment to a server IP and checks that the second is a numeric conference ID,
 * then stores both in V2Application's static fields and initialises the shared web service. Links
 * with fewer than four segments only look up the conference on a background thread and then open
 * MeetingInfo. Longer links also carry nickname, password and account fields and enter the
 * conference at once. The lookup thread fills the conference detail fields that saveConfInfo
 * persists, and iswx, set in onCreate, tells that thread which path to follow.
 */
package com.v2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.v2.meet.phone.BuildConfig;
import com.v2.meet.phone.R;
import com.v2.phone.Load;
import com.v2.phone.MeetingInfo;
import com.v2.webservice.ConferenceBean;
import com.v2.webservice.MyUtils;
import com.v2.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import v2av.ConfRoomListener;

import calreno.LocalService;
import calreno.V2Application;

public class URLEnterMeeting extends Activity
{
	/**
	 * Shared singleton: Init must receive the server IP before getConferenceById queries it.
	 */
	private WebService webservice = WebService.GetWebServiceInstance();

	private String mServerIP = null;
	private String mConfid = null;
	private String mNickName = null;
	private String mConfPwd = null;

	private String mUserName = null;
	private String mUserPass = null;
	
	private Button mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.urlentermeeting);

		// 从邀请链接进入会议
		Intent service = new Intent(this, LocalService.class);
		// Started before any parsing, so the service runs even when a bad link makes the activity
		// finish early.
		startService(service);

		mCancel = (Button) findViewById(R.id.bt_cancleenter);
		mCancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Aborts any pending conference entry before closing.
				V2Application.GetApplication().TryCancelEnterConf();
				finish();
			}
		});

		sharedPreference = PreferenceManager.getDefaultSharedPreferences(this);

		Uri uri = getIntent().getData();
		textURL = String.valueOf(uri);
		Log.i("URLEnterMeeting", "\u9359\u6827\u57cc\u9428\u52ea\u4fca\u93ad\ue219\u8d1f\u951b\u6b76ri = " + (uri == null ? null : uri.getAuthority()));

		// 截取链接中的会议信息
		textURL = textURL.substring(textURL.indexOf("//") + 2, textURL.length());
		
		textURL = textURL.substring(0, textURL.lastIndexOf("/"));
		infos = textURL.split("/", -1);
		Log.i("URLEnterMeeting", "---l---" + infos.length + "------------" + infos.toString());

		// The segment count is taken before URL decoding, so only literal slashes count here.
		if (uri == null || infos.length < 4)
		{
			// Makes the lookup thread open MeetingInfo instead of leaving entry to enterConf.
			iswx = true;
			V2Application.mHasLogin = false;		
			// 信息解码
			try
			{
				// Re-splitting after decoding means encoded slashes now become separators too, so
				// the segment count can change.
				textURL = URLDecoder.decode(textURL, "UTF-8");
				infos = textURL.split("/", -1);
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}

			String address = infos[0];
			Log.i("URLEnterMeeting--", "\u9359\u6827\u57cc\u9428\u52ea\u4fca\u93ad\ue219\u8d1f\u951b\ufffd>>>>uri \u951b\ufffd"+ address);
			
			// 地址可能带有端口，格式为 地址:端口
			String[] ads = address.split(":");
			address = ads[0];			
			Log.i("URLEnterMeeting", "address = "+address);
			if(ads.length >1)
			{
				String port = ads[1];
				Log.i("URLEnterMeeting--", "---ip----"+ address +"---port---" + port);
				V2Application.mServerPort = port;
			}
			// 如果导入的是ip地址，就不用做其他转换
			if (MyUtils.isIp(address))
			{
				mServerIP = address;
			}
			else
			{
				mServerIP = MyUtils.GetInetAddress(address);
			}

			// A failed name lookup yields null or an empty string. Entry is then cancelled before
			// the server IP globals or the web service are touched.
			if ("".equals(mServerIP) || mServerIP == null)
			{
				Toast.makeText(this, getString(R.string.paser_IDN_failed), Toast.LENGTH_LONG).show();
				V2Application.GetApplication().TryCancelEnterConf();
				finish();
				return;
			}

			V2Application.mLastServerIP = mServerIP;
			V2Application.mServerIP = mServerIP;
			// 初始化连接服务器
			webservice.Init(mServerIP);
			// 初始化音频传输方式
			V2Application.mAudioTransType = sharedPreference.getString("protocol", "HTTP");

			mConfid = infos[1];
			Log.i("szm--", "\u9359\u6827\u57cc\u9428\u52ea\u4fca\u93ad\ue219\u8d1f>>>>mConfid = " + mConfid);
			
			
			// A non-numeric ID, including an empty segment, rejects the link.
			if (!MyUtils.isNumeric(mConfid))
			{
				// 一旦获取到的会议ID不是全数字
				Toast.makeText(this, getString(R.string.error_URL_message), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			V2Application.mLastConfID = mConfid;
				
			if(mConfid != null){
				getConferenceById();
			}
					
		}
		else if (uri != null)
		{
			iswx = false;

			// uri字符解码
			if (textURL.length() != 0)
			{
				try
				{
					textURL = URLDecoder.decode(textURL, "UTF-8");
					infos = textURL.split("/", -1);
				}
				catch (UnsupportedEncodingException e)
				{
					Log.i("URLEnterMeeting", "------ URLDecoder \u7459\uff45\u7611\u6fb6\u8fab\u89e6-------");
					e.printStackTrace();
				}
					// 服务器的ip可能是域名地址，这里要解析
				String address = infos[0];
				// 如果导入的是ip地址，就不用做其他转换
				if (MyUtils.isIp(address))
				{
					mServerIP = address;
				}
				else
				{
					mServerIP = MyUtils.GetInetAddress(address);
				}

				if ("".equals(mServerIP) || mServerIP == null)
				{
					Log.i("URLEnterMeeting", "\u93c8\u5d85\u59df\u9363\u3128\u0412\u93cb\u612c\u3051\u7490\u30ef\u7d1d\u7487\u70fd\u5678\u7487\u66ea\u7d12");
					Toast.makeText(this, getString(R.string.paser_IDN_failed), Toast.LENGTH_LONG).show();
					V2Application.GetApplication().TryCancelEnterConf();
					finish();
					return;
				}

				V2Application.mLastServerIP = mServerIP;
				V2Application.mServerIP = mServerIP;
				// In this branch the port comes from preferences, and the current value stays when
				// the key is unset.
				V2Application.mServerPort = sharedPreference.getString("mServerPort", V2Application.mServerPort);
				
				// 初始化连接服务器
				webservice.Init(mServerIP);
				// 初始化音频传输方式
				V2Application.mAudioTransType = sharedPreference.getString("protocol", "HTTP");

				mConfid = infos[1];
				if (!MyUtils.isNumeric(mConfid))
				{
					// 一旦获取到的会议ID不是全数字
					Toast.makeText(this, getString(R.string.error_URL_message), Toast.LENGTH_LONG).show();
					finish();
					return;
				}

				// Segment layout: 0 server, 1 conference ID, 2 nickname, 3 password, 4 user name,
				// 5 user password. Six segments fill every field, and exactly four set only the
				// password.
				mNickName = infos[2];
				if (infos.length == 4)
				{
					mConfPwd = infos[3];
				}

				if (infos.length > 4)
				{
					mConfPwd = infos[3];
					mUserName = infos[4];
					// With five segments the user password stays null.
					mUserPass = infos.length > 5 ? infos[5] : null;
				}

				V2Application.mLastNickname = mNickName;
				V2Application.mLastConfID = mConfid;

				// BuildConfig.DEBUG is true, so this logging always runs. Passwords are masked.
				if (BuildConfig.DEBUG)
				{
					Log.i("URLEnterMeeting", "mServerIP = " + mServerIP);
					Log.i("URLEnterMeeting", "mConfid   = " + mConfid);
					Log.i("URLEnterMeeting", "mNickName = " + mNickName);
					Log.i("URLEnterMeeting", "mConfPwd  = " + (mConfPwd == null ? null : "******"));
					Log.i("URLEnterMeeting", "mUserName = " + mUserName);
					Log.i("URLEnterMeeting", "mUserPass = " + (mUserPass == null ? null : "******"));
				}

				// 保存登录IP信息
				MyUtils.saveConfInfo(this, 5222,V2Application.mLastServerIP, mNickName,
						mConfPwd, mConfid, topic, subject, attendnum, beginTime, endTime,bandwidth);
				// 利用现有的webservice进行信息的查询保存
				if(mConfid != null){
					// The lookup runs on its own thread and enterConf follows without waiting. The
					// save just above therefore uses the detail fields as they stood (null on
					// first run), and the thread saves again once it has data.
					getConferenceById();
				}
				enterConf();
				
			}
			else
			{
				// 链接内容为空时进入Load界面
				startActivity(new Intent(this, Load.class));
				finish();
			}
		}
	}

	/**
	 * Both outcomes of the listener finish the activity, so it lives only until the entry attempt
	 * reports back.
	 */
	private void enterConf()
	{
		V2Application.mLaunchFromURL = true;

		V2Application.GetApplication().TryEnterConf(V2Application.mLastServerIP, mConfid,
				mNickName, mConfPwd, mUserName, mUserPass, URLEnterMeeting.this, new ConfRoomListener()
				{
					@Override
					public void OnEnterState(boolean success)
					{
						if (success)
						{
							finish();
						}
						else
						{
							finish();
						}
					}
				});
	}

	/**
	 * Assigned in onCreate before either branch reads preferences.
	 */
	private SharedPreferences sharedPreference;
	private String textURL = null;
	private String[] infos;
	private boolean iswx;
	/**
	 * topic through bandwidth are written by the lookup thread and read by both saveConfInfo
	 * calls.
	 */
	private String topic;
	private String subject;
	private String attendnum;
	private String beginTime;
	private String endTime;
	private String bandwidth;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Consuming Back means the activity closes only through cancel, a rejected link, the
			// lookup result or the enter callback.
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 通过会议号查询会议
	 */
	private void getConferenceById()
	{
		Log.i("szm--", "---\u947e\u5cf0\u5f47\u7455\u4f7d\u7e58\u934f\u30e7\u6b91\u6d7c\u6c33\ue185\u9428\u52ea\u4fca\u93ad\ue224\u7d1d\u9a9e\u6735\u7e5a\u701b\ufffd getConferenceById---");
		// The network query runs off the UI thread. With no result the thread just returns, and in
		// the short-link path the screen then stays until cancelled.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				webservice.Call_queryInviteeConference(V2Application.mServerIP, V2Application.mLastConfID);
				List<ConferenceBean> InviteeMeetInfo = webservice.getConferenceInfo();

				if (InviteeMeetInfo == null || InviteeMeetInfo.isEmpty())
				{
					return;
				}

				// Only the first returned conference is used.
				ConferenceBean cBean = InviteeMeetInfo.get(0);
				topic = cBean.getTopic();// 会议名称
				subject = cBean.getSubject();// 会议主题
				attendnum = cBean.getMaxclient();// 会议人数
				beginTime = cBean.getBegintime();// 开始时间
				endTime = cBean.getEndtime();// 结束时间
				bandwidth = cBean.getBandwidth();// 带宽
				
				Log.i("URLEnterMeeting", cBean.toString());
				// Needs mServerPort to hold a decimal string, since parseInt throws on anything
				// else.
				MyUtils.saveConfInfo(URLEnterMeeting.this, Integer.parseInt(V2Application.mServerPort), V2Application.mLastServerIP,
						mNickName, mConfPwd, mConfid, topic, subject, attendnum, beginTime, endTime, bandwidth);
				
				if(iswx){
					// Switches back to the UI thread to start MeetingInfo with the fetched details
					// and close this screen.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intents = new Intent(URLEnterMeeting.this, MeetingInfo.class);
							intents.putExtra("confid", mConfid);
							
							intents.putExtra("topic", topic);
							intents.putExtra("attendnum", attendnum);
							intents.putExtra("begintime", beginTime);
							intents.putExtra("endtime", endTime);
							intents.putExtra("passwd", "pws");
							
							startActivity(intents);
							URLEnterMeeting.this.finish();
						}
					});
					
				}
			}
		}).start();
	}

}
