package com.v2.webservice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.StrictMode;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.LinearLayout;

import com.v2.meet.phone.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import util.CharacterParser;

import calreno.ConfUser;
import calreno.DeviceInfo;
import calreno.V2Application;

/**
 * Instance state is reached only through GetUtils; the static members need no instance.
 */
@SuppressLint("DefaultLocale")
public class MyUtils {
	private static final String mLogTag = "MyUtils";	
	/**
	 * Created on the first GetUtils call and reused afterwards.
	 */
	private static MyUtils				mUtilsSelf = null;	
	private static Lock						SyncLock = new ReentrantLock();
	/**
	 * Static, so invitations found by ScanConfSMS accumulate across calls; nothing here clears it.
	 */
	private static List<Map<String, Object>>	mInviteeList = null;
	private static List<Map<String,Object>> LocalContactList = new ArrayList<Map<String,Object>>();
	private static List<Map<String,Object>> ConfUserList = new ArrayList<Map<String,Object>>();
	private List<Map<String,Object>> mChatUserList = new ArrayList<Map<String,Object>>();

	private Context							mContext;	
	private BroadcastReceiver				mSMSSentReceiver;
	/**
	 * These count the messages handed to SmsManager, the successful sends and the failed sends for
	 * the current SendConfSMS batch. The send thread and the receiver touch them only while
	 * holding the MyUtils instance monitor.
	 */
	private int							mInviteNum = 0;
	private int							mAlreadySend = 0;
	private int							mSendFailedNum = 0;
	/**
	 * One PendingIntent is shared by every message in a batch, so each send result arrives as the
	 * same "SMS_SENT" broadcast and is told apart only by its result code.
	 */
	PendingIntent							mSentPI;	
	private WorkListener					mListener;	
	private WebService 						webService = WebService.GetWebServiceInstance();
	private List<Map<String, Object>>		mUsersInfo = null;
	Vector<ConfUser> 						mSearchUserList = new Vector<ConfUser>();
	private long mConfTime;
	private int 								mUserNum = 0;

	
	
	
	public long getmConfTime() {
		return mConfTime;
	}

	public void setmConfTime(long conftime) {
		this.mConfTime = conftime;
	}

	/**
	 * Lazily creates the single instance; later calls return the same object, so instance fields
	 * are shared by every caller.
	 */
	public static MyUtils GetUtils() {
		if (mUtilsSelf == null)
			mUtilsSelf = new MyUtils();
		
		return mUtilsSelf;

	}
	
	/**
	 * Returns the live list, so a caller's changes are seen by every other holder of the instance.
	 */
	public List<Map<String,Object>> getChatUserList(){
		return mChatUserList;
	}
	
	private MyUtils() {
		
	}
	
	/**
	 * Sets the layout's background to a top-to-bottom gradient running from the first ARGB colour
	 * to the second.
	 */
	public static void setLayoutTop(LinearLayout ly) {
		GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
	             new int[] {0xffdddddd,0xff999999});
		ly.setBackgroundDrawable(grad);
	}	
	
    /**
     * Orders maps by the String stored under key, using a Chinese-locale Collator, so values
     * compare by that locale's collation rather than by char code.
     */
    public static List<Map<String,Object>> Sort(List<Map<String,Object>> list,String key) {
    	List<Map<String,Object>> listTemp;
        if (list == null) {
			return null;
		}
		else{
			if(list.size() == 0 || list.size() == 1){
				return list;
			}
			else{
				// Values are cast to String, so every map must hold a String under key.
				String[] arrayString = new String[list.size()];
				for(int i = 0;i < list.size();i++){
					arrayString[i] = (String) list.get(i).get(key);
				}
				Comparator cmp = Collator.getInstance(Locale.CHINESE);
				Arrays.sort(arrayString,cmp);
				listTemp = new ArrayList<Map<String,Object>>();
				for(int j = 0;j < arrayString.length;j++){
					// Each sorted value is matched to the first remaining map with an equal value,
					// and that map is then removed from the input list. With two maps under the
					// same value, the first match is consumed, so the second occurrence picks the
					// other map. The caller's list is emptied as a side effect.
					for(int k = 0;k < list.size();k++){
						if(arrayString[j].equals(list.get(k).get(key))){
							listTemp.add(j,list.get(k));
							list.remove(k);
							break;
						}
					}
				}
				return listTemp;
			}						
		}        
    }

	/**
	 * Builds a six-digit string in which each digit is (int)(nextDouble()*9), so 0 to 8. A leading
	 * 0 is replaced by a value from 1 to 8, so the result never starts with zero.
	 */
	public String getRandomString() {
		String rd_str;
		Random rd = new Random();
		rd_str = "";		
		for (int j = 0; j < 6; ++j) {
			int rd_num = (int) (rd.nextDouble() * 9);
			if (j == 0 && rd_num == 0)
				rd_num = (int) (rd.nextDouble() * 8) + 1;
			
			rd_str += String.valueOf(rd_num);
		}
		
		return rd_str;
	}	
	
	 /**
	  * With no listener the scan runs on the calling thread, and any exception turns into false.
	  * With a listener it runs on a new thread and returns true at once, then reports 0 on success
	  * or -1 on an exception through WorkComplete.
	  */
	 public boolean ScanConfSMS(Context c, WorkListener listener) {
		 mContext = c;
		 mListener = listener;
		 
		 // Created on first use and kept, so the results of every scan are appended to the same
		 // static list.
		 if (mInviteeList == null)
			 mInviteeList = new ArrayList<Map<String, Object>>();
		 
		 if (mListener == null) {
			 try {
				 ScanConfSMS();
			 }
			 catch (Exception e) {
				return false;
			 }
		 }
		 else {
			 Thread workThread = new Thread(){
				 public void run() {
					 try {
						 ScanConfSMS();
						 listener.WorkComplete(0);
					 }
					 catch (Exception e) {
						 listener.WorkComplete(-1);
					 }
				 }
			 };		 
			 workThread.start();
		 }
		 return true;
	 }
	 
	public List<Map<String, Object>> GetConfSMS() {
		return mInviteeList;
	}
	 
	 /**
	  * Walks the inbox newest first and stops at the first message whose date is not newer than
	  * mLastSMSDate, so a repeat scan handles only messages that arrived since the previous one.
	  * Each matching message triggers a WebService query inline, so the scan blocks for as long as
	  * those queries take.
	  */
	 private void ScanConfSMS() {
	     Map<String, Object> 	map;   
		 ContentResolver 		cr = mContext.getContentResolver();   
		 Cursor 				cursor = cr.query(Uri.parse("content://sms/inbox"), null, null, null, "date desc");   
		 
		 while (cursor.moveToNext()) {
	     	// On the first scan mLastSMSDate is null, so every inbox message is examined.
	     	if (mLastSMSDate != null) {
				 Date dfTemp = new Date();
				 dfTemp.setTime(cursor.getLong(cursor.getColumnIndex("date")));
				 int ret = mLastSMSDate.compareTo(dfTemp);
				 if (ret >= 0)
					 break; 
			 }
	         String body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
	         if (body.startsWith("Conf://")) {
	        	 String[] strs = body.substring(7).split("&");
	        	 if (strs.length < 4)
	        		 continue;
	        	 WebService.GetWebServiceInstance().queryConference(
	        			 strs[1], strs[0], null);
	        	 // Only the first ConferenceBean from the lookup is used; an empty result adds
	        	 // nothing.
	        	 List<ConferenceBean> InviteeMeetInfo = WebService.GetWebServiceInstance().getConferenceInfo();
	        	 if (InviteeMeetInfo.isEmpty() == false) {
	        		 map = new HashMap<String, Object>();
	        		 ConferenceBean room = InviteeMeetInfo.get(0);
	        		 map.put("topic", room.getTopic());
	        		 map.put("confid", room.getConfid());	        		 
	        		 map.put("begintime", room.getBegintime());
	        		 map.put("endtime", room.getEndtime());
	        		 map.put("IP", strs[1]);
	        		 map.put("realname", strs[2]);
	        		 map.put("confpwd", strs[3]);
	        		 map.put("thread_id", cursor.getLong(cursor.getColumnIndex("thread_id")));
	        		 map.put("_id", cursor.getLong(cursor.getColumnIndex("_id")));
	        		 mInviteeList.add(map);	        		 
	        	 }
	         }
		}
		 // Because the query sorts by date descending, the first row is the newest message, and
		 // its date becomes the high-water mark for the next scan. An empty inbox leaves the mark
		 // unchanged.
		 if (cursor.moveToFirst()) {
			if (mLastSMSDate == null)
				mLastSMSDate = new Date();
		 	mLastSMSDate.setTime(cursor.getLong(cursor.getColumnIndex("date")));
	     }
		 
		 cursor.close();
	 }
	 
	 /**
	  * Returns false without sending when context or listener is null; otherwise it starts the
	  * send thread and returns true. The outcome arrives later through listener.WorkComplete: the
	  * success count once every queued message has reported, or -1 if nothing could be queued.
	  */
	 public boolean SendConfSMS(Context context, final List<Map<String,Object>> contact, 
			 final Map<String, Object> confinfo, WorkListener listener) {
		 // Counters are reset for each batch because the receiver compares their sum against
		 // mInviteNum.
		 mAlreadySend = 0;
		 mSendFailedNum = 0;
		 mInviteNum = 0;
		 mContext = context;
		 if (mContext == null)
			 return false;
		 
		 mListener = listener;
		 if (mListener == null)
			 return false;
		
		 mSMSSentReceiver = new BroadcastReceiver() {
			 @Override
			 public void onReceive(Context context, Intent intent) {		
				 // waits until the send thread has sent them all, so mInviteNum is the total
				 synchronized (MyUtils.this) {
					 // Only RESULT_OK counts as sent; every other result code, listed or not,
					 // counts as a failure.
					 switch (getResultCode()) {
					 case Activity.RESULT_OK:
						 ++mAlreadySend;
						 break;
					 case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						 ++mSendFailedNum;
						 break;
					 case SmsManager.RESULT_ERROR_RADIO_OFF:
						 ++mSendFailedNum;
						 break;
					 case SmsManager.RESULT_ERROR_NULL_PDU:
						 ++mSendFailedNum;
						 break;
					 case SmsManager.RESULT_ERROR_NO_SERVICE:
						 ++mSendFailedNum;
						 break;
					 default:
						 ++mSendFailedNum;
						 break;
					 }
				 
					 // Once successes plus failures reach the number queued, the batch is
					 // complete, and the receiver unregisters itself and reports the success
					 // count. For example, 3 queued with 2 OK and 1 radio-off reports 2.
					 if ((mAlreadySend + mSendFailedNum) == mInviteNum) {
						 mContext.unregisterReceiver(mSMSSentReceiver);		
						 if (listener != null)
							 listener.WorkComplete(mAlreadySend);
					 }
				 }
			}
	     };
	     // The receiver is registered before the send thread starts, so no send result can arrive
	     // unheard.
	     mContext.registerReceiver(mSMSSentReceiver, new IntentFilter("SMS_SENT"));
	     mSentPI = PendingIntent.getBroadcast(mContext, 0, new Intent("SMS_SENT"), 0);
		 
		 Thread sendThread = new Thread(){
			 public void run() {
				 Looper.prepare();
				 boolean ret;
				 synchronized (MyUtils.this) {
					 ret = Call_SendConfSMS(contact, confinfo);
				 }
				 // Call_SendConfSMS returns false when fields are missing, no SmsManager exists or
				 // nothing was queued. In those cases no broadcast will come, so this thread
				 // unregisters the receiver and reports -1 itself.
				 if (ret == false) {
					 mContext.unregisterReceiver(mSMSSentReceiver);
					 listener.WorkComplete(-1);
				 }
			 }
		 };
		 
		 sendThread.start();		 
		 
		 return true;
	 }
	  
	 /**
	  * Date of the newest inbox message seen by the last scan; it stays null until a scan finds a
	  * message.
	  */
	 private Date mLastSMSDate;
	 /**
	  * Sends one text per contact and returns whether at least one was handed to SmsManager.
	  * confid, server and confpwd are required. topic may be null, in which case string
	  * concatenation writes "null".
	  */
	 private boolean Call_SendConfSMS(List<Map<String,Object>> contact, Map<String, Object> confinfo) {
		 String confid = (String)confinfo.get("confid");
		 String server = (String)confinfo.get("server");
		 String confpwd = (String)confinfo.get("confpwd");
		 String topic = (String)confinfo.get("topic");
		 
		 if (confid == null || server == null || confpwd == null) {
			 Log.e(mLogTag, "call send sms conf info is null return false...");
			 return false;
		 }
		
		 SmsManager manager = SmsManager.getDefault();
		 if (manager == null) {
			 Log.e(mLogTag, "call send sms conf info, get sms manager failed, return false...");
			 return false;
		 }
		 
		 for (int j = 0; j < contact.size(); j++) {
			 String mobile = (String) contact.get(j).get("mobile");
			 // Only "mobile" values of exactly 11 characters are texted; others are skipped
			 // without being counted.
			 if (mobile == null || mobile.length() != 11)
				 continue;
			 
			 // The text joins localized labels with the server, topic, conference id and password,
			 // and it ends with the password.
			 String text = mContext.getString(R.string.sms_welcome) +
					 "IP:" + server + ", " +
					 mContext.getString(R.string.sms_meetname) +
					 topic + ", " +
					 mContext.getString(R.string.sms_meetid) +
					 confid + ", " +
					 mContext.getString(R.string.meeting_pwd) +
					 confpwd;
			 // the meeting password at the end of the text is left out of the log
			 Log.e(mLogTag, "SMS\u951f\u65a4\u62f7" + text.substring(0, text.length() - confpwd.length()));
			 // mInviteNum is raised before sending and lowered if sendTextMessage throws, so it
			 // counts only the messages SmsManager accepted.
			 try {
				 ++mInviteNum;
				 manager.sendTextMessage(mobile, null, text, mSentPI, null);
			} catch (Exception e) {
				Log.e(mLogTag, e.toString());
				--mInviteNum;
			}			 
		 }		 
		 
		 // Returning false here makes the caller unregister the receiver and report -1.
		 if (mInviteNum == 0) {
			 Log.i(mLogTag, "do send sms conf info no send, return false...");
			 return false;
		 }
		 
		 return true;		 
	 }
	 
	 /**
	  * Builds the current local time as "yyyy-MM-dd HH:mm:ss". Calendar.MONTH is zero-based, so
	  * one is added, and indexes 0 to 8 (months 1 to 9) get a leading zero; for example, index 2
	  * gives "03".
	  */
	 public static String getTime(){
		 Calendar c = Calendar.getInstance();
		 String s_month;
		 String s_day;
		 String s_hour;
		 String s_minute;
		 String s_second;
		 int i_month = c.get(Calendar.MONTH);
		 int i_day = c.get(Calendar.DAY_OF_MONTH);
		 int i_hour = c.get(Calendar.HOUR_OF_DAY);
		 int i_minute = c.get(Calendar.MINUTE);
		 int i_second = c.get(Calendar.SECOND);
		 
		 if(i_month <9){
			 s_month = "0" + (i_month + 1);
		 }else{
			 s_month = "" + (i_month + 1);
		 }
		 
		 // checkDigit pads the remaining fields, so hour 9 becomes "09".
		 s_hour = checkDigit(i_hour);
		 s_day = checkDigit(i_day);
		 s_minute = checkDigit(i_minute);
		 s_second = checkDigit(i_second);
		 
		 
		 String now_date = String.valueOf(c.get(Calendar.YEAR)) + "-"
				 + s_month + "-" + s_day;
		 String now_time = s_hour+":" + s_minute + ":" + s_second;
		 return now_date + " " + now_time;
	 }
	 
	 /**
	  * string transfer long 
	  * @param strTime "yyyy-MM-dd HH:mm:ss"
	  * @return milliseconds since the epoch
	  */
	 public static long time2Long(String strTime) {
		 // Parses in the device's default time zone. An unparseable string is rethrown as an
		 // unchecked RuntimeException instead of returning a value.
		 SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		 Date date = null;
		try {
			date = sdf.parse(strTime);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		return date.getTime();
	 } 
	 
	 /**
	  * Adds length hours to a "yyyy-MM-dd HH:mm:ss" time, rolling over day, month and year.
	  */
	     public static String parseTime(String time,int length){
		        // Fields are read by fixed position, so the input must follow "yyyy-MM-dd HH"
		        // exactly. Everything after the hour is copied unchanged.
		        int year = Integer.parseInt(time.substring(0,4));
		        int month = Integer.parseInt(time.substring(5,7));
		        int day = Integer.parseInt(time.substring(8,10));
		        int hour = Integer.parseInt(time.substring(11,13));
		        String minute_second = time.substring(13);
		        Boolean ifleapyear = false;
		        hour += length;
		        // A year divisible by 4 is treated as a leap year, giving February 29 days.
		        if(year%4==0)
		            ifleapyear = true;
		        int t = 0;
		        if(month==2&&ifleapyear==true)
		            t = 29;
		        else if(month==2&&ifleapyear==false)
		            t = 28;
		        else
		            t =(month==4||month ==6||month ==9||month ==11)?30:31;
		        // At most one day is carried. An hour above 23 moves to the next day, a day past
		        // the month length moves to the next month, and month 13 wraps into the next year.
		        // For example, month 12, day 31, hour 22 plus 3 gives the next year, month 01, day
		        // 01, hour 01.
		        if(hour>23){
		           day += 1;
		           hour -= 24;
		           if(day>t){
		               month += 1;
		               day -= t;
		               if(month>12){
		                   year += 1;
		                   month -= 12;
		               }
		           } 
		        }
		        String end_time = year +"-"+ checkDigit(month) +"-"+checkDigit(day)+" "+
		                        checkDigit(hour)+minute_second;
		        return end_time;
		    }
	     
	     /**
	      * Left-pads values below 10 with "0", so 7 gives "07" and 12 stays "12".
	      */
	     private static String checkDigit(int i){
			    String s;
			    if(i<10){
				    s = "0"+i;
			    }else{
				    s = ""+i;
			    }
			    return s;
		    }
	     
	     /**
	      * long transfer Date(String)
	      * @param Times milliseconds since the epoch
	      * @return "yyyy-MM-dd HH:mm:ss"
	      */
	     public static String longTime2Str(long Times){
	    	 // Interprets Times as milliseconds since the epoch and formats it in the default time
	    	 // zone.
	    	 Date myDate=new Date(Times);
	    	 return formatDateTime(myDate);
	     }
	     
	    /** 
	     * format a date as "yyyy-MM-dd HH:mm:ss"
	     * @param myDate the date
	     * @return the formatted time
	     */
		public static String formatDateTime(Date myDate) {
			// A new formatter is made on each call, so no SimpleDateFormat instance is shared
			// between threads.
			SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			return outFormat.format(myDate);  
		}
		
		/**
		 * str transfer date
		 * @param times "yyyy-MM-dd HH:mm:ss"
		 * @param length milliseconds to add
		 * @return "yyyy-MM-dd HH:mm:ss"
		 */
		public static String strToDate(String times, long length) {
			// Parses times, adds length milliseconds and formats the sum; for example, adding
			// 3600000 moves the time one hour later.
			DateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			Date date = null;
			try {
				date = outFormat.parse(times);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long time=date.getTime()+length;
			
			return formatDateTime2(time);  
		}
		/*
		 * long transfer to date string
		 */
		public static String formatDateTime2(long time) {
			// Gives the same output as formatDateTime but takes epoch milliseconds directly.
			Date date=new Date(time);
			SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			return outFormat.format(date);  
		}
	     
	     /**
	      * Stores the conference info in the "confinfo" preferences.
	      */
	     public static void saveConfInfo(Context context,int mServerPort,String mServerIp,String mUserName,
	    		 String mPasswd,String mRoomId,String topic,String subject,String s_attendnum,String s_beginTime,
				 String s_endTime,String s_bandwidth){
	    	 SharedPreferences sharePreferences;
			 // A null context makes this method do nothing.
			 if(context==null){
				 return;
			 }
			SharedPreferences.Editor editor;
			// The keys written here are the ones getConfInfo reads back. commit writes
			// synchronously before returning.
			sharePreferences = context.getSharedPreferences("confinfo",
						Context.MODE_PRIVATE);
			editor = sharePreferences.edit();
			editor.putInt("mServerPort", mServerPort);
			editor.putString("mServerIp",mServerIp );
			editor.putString("mUserName",mUserName);
			editor.putString("mPasswd", mPasswd);
			editor.putString("mRoomId", mRoomId);
			editor.putString("mTopic", topic);
			editor.putString("mSubject", subject);
			editor.putString("mAttendnum", s_attendnum);
			editor.putString("mBeginTime", s_beginTime);
			editor.putString("mEndTime", s_endTime);
			editor.putString("mBandwidth", s_bandwidth);
			editor.commit();
			
	     }
	     
	     /**
	      * Resolves a host name to its address text and returns "" when the name cannot be
	      * resolved.
	      */
	     public static String GetInetAddress(String address) {
	         String IPAddress = "";

	         // On SDK levels above 9, the calling thread's StrictMode policy is replaced with
	         // permitAll, which lets the blocking lookup below run even on the main thread. The
	         // relaxed policy stays in force for that thread afterwards.
	         if (Build.VERSION.SDK_INT > 9) { 
	             StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	             StrictMode.setThreadPolicy(policy);
	             }
	         
	         //Get Ip Address
	         try {
	        	 InetAddress myServer =InetAddress.getByName(address);
	             IPAddress=myServer.getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			return IPAddress;
	     }
	     
	     public static boolean isIp(String IP){
	           boolean b = false;
	           IP = trimSpaces(IP);
	           if(IP.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")){
	               String s[] = IP.split("\\.");
	               if(Integer.parseInt(s[0])<255)
	                   if(Integer.parseInt(s[1])<255)
	                       if(Integer.parseInt(s[2])<255)
	                           if(Integer.parseInt(s[3])<255)
	                               b = true;                         
	             }
	           return b;
	     }
	     
	     /**
	      * remove ' '
	      * @param IP
	      * @return
	      */
	     public static String trimSpaces(String IP){
	           // Removes spaces from each end; the inner trim also drops other leading or trailing
	           // whitespace on each round.
	           while(IP.startsWith(" "))
	               IP= IP.substring(1, IP.length()).trim();
	           while(IP.endsWith(" "))
	               IP= IP.substring(0, IP.length() - 1).trim();
	           return IP;
	     }
	     
	     /**
	      * 判断是否是数字
	      */
	     public static boolean isNumeric(String str){
	    	 // Checks characters from the last to the first. An empty string returns true because
	    	 // the loop never runs, and Character.isDigit also accepts non-ASCII digit characters.
	    	 for (int i = str.length();--i>=0;){
	    	    if (!Character.isDigit(str.charAt(i))){
	    	       return false;
	    	    }
	    	 }
	    	 return true;
	    	 
	     }

		     /**
		      * Reads the conference info from the "confinfo" preferences.
		      */
		     public static Map<String,String> getConfInfo(Context context){
		    	 SharedPreferences sharePreferences;
		    	 // Missing entries fall back to defaults: 5222 for the port, converted to a
		    	 // string, and "" for every other key.
		    	 sharePreferences = context.getSharedPreferences("confinfo", context.MODE_PRIVATE);
		    	 Map<String,String> result = new HashMap<String,String>();
		    	 result.put("mServerPort",String.valueOf(sharePreferences.getInt("mServerPort", 5222)));
		    	 result.put("mServerIp", sharePreferences.getString("mServerIp",""));
		    	 result.put("mUserName", sharePreferences.getString("mUserName",""));
		    	 result.put("mPasswd", sharePreferences.getString("mPasswd", ""));
		    	 result.put("mRoomId", sharePreferences.getString("mRoomId", ""));
		    	 result.put("mTopic", sharePreferences.getString("mTopic", ""));
		    	 result.put("mSubject", sharePreferences.getString("mSubject", ""));
		    	 result.put("mAttendnum", sharePreferences.getString("mAttendnum", ""));
		    	 result.put("mBeginTime", sharePreferences.getString("mBeginTime", ""));
		    	 result.put("mEndTime", sharePreferences.getString("mEndTime", ""));
		    	 result.put("mBandwidth", sharePreferences.getString("mBandwidth", ""));
		    	 return result;
		     }
		     
		     /**
		      * Maps a login error code to its message.
		      */
		     public static String DoEnterError(Context context, int errCode) {
		 		// Known codes map to localized strings; any other code yields "Error = " followed
		 		// by the number, so 999 gives "Error = 999".
		 		String ret = "";
		 		
		 		switch (errCode) {
		 		case 102:
		 			ret = context.getString(R.string.entercode_102);
		 			break;
		 		case 106:
		 			ret = context.getString(R.string.entercode_106);
		 			break;
		 		case 107:
		 			ret = context.getString(R.string.servicecode_107);
		 			break;
		 		case 108:
		 			ret = context.getString(R.string.servicecode_108);
		 			break;
		 		case 180:
		 			ret = context.getString(R.string.entercode_180);
		 			break;	
		 		case 201:
		 			ret = context.getString(R.string.entercode_201);
		 			break;	
		 		case 2007:
		 			ret = context.getString(R.string.entercode_2007);
		 			break;
		 		case 4012:
		 			ret = context.getString(R.string.servicecode_4012);
		 			break;
		 		case 10201:
		 			ret = context.getString(R.string.entercode_10201);
		 			break;	
		 		case 10202:
		 			ret = context.getString(R.string.entercode_10202);
		 			break;	
		 			
		 		case -100:
		         	ret = context.getString(R.string.mobilecode__100);
					break;
		 		case -101:
		         	ret = context.getString(R.string.meeting_connect_to_server_fail);
					break;	
		 		default:
		 				ret = "Error = " + errCode;
		 				break;
		 		}
		 		return ret;
		     }
		     
			/**
			 * Returns the same list that updateListData rebuilds in place, so earlier references
			 * see each refresh.
			 */
			public  List<Map<String, Object>> getListData() {
				
				return mUsersInfo;
			}
			
			public int getUserNum(){
				return mUserNum;
			}

			/**
			 * 
			 * 更新与会人员信息
			 * @param filterStr
			 * @return
			 */
			public List<Map<String, Object>> updateListData(String filterStr) {
				// The shared list is cleared and then refilled from the application's current
				// ConfUser vector.
				if (mUsersInfo == null)
					mUsersInfo = new ArrayList<Map<String,Object>>();
				
				Vector<ConfUser> mUsers = null;
				mUsersInfo.clear();
				mSearchUserList.clear();
				mUsers = V2Application.GetApplication().GetUsers();
					
				if (mUsers == null) return mUsersInfo;
				// Sorts the application's vector itself, so its order changes for every other
				// holder of that vector.
				Collections.sort(mUsers);
				
				// An empty filter keeps all users. Otherwise a user matches when its lowercased
				// name contains filterStr, so the filter is compared against lowercase names.
				if(!"".equals(filterStr)) {
					for (int i=0;i<mUsers.size();i++) {
						ConfUser mUser = mUsers.elementAt(i);
						String name = mUser.GetName().toLowerCase();
						if (name.contains(filterStr)) {
							mSearchUserList.add(mUser);
						}
					}
					// The filtered view is the mSearchUserList field, which is cleared at the
					// start of the next call.
					mUsers = mSearchUserList;
				}
					
				CharacterParser characterParser = CharacterParser.getInstance();

				for (int i=0;i<mUsers.size();i++) {
					ConfUser tmpUser = mUsers.elementAt(i);
					Map<String, Object> itemUser = new HashMap<String, Object>();
					itemUser.put("name", tmpUser.GetName());
					itemUser.put("pinyin", characterParser.getSelling(tmpUser.GetName()));
					itemUser.put("mmid", tmpUser.GetMMID());
					
					// voice holds 1 for audio-capable users and null otherwise. "chairman" is set
					// only for chair users, so its absence means the user is not chair.
					itemUser.put("voice", (tmpUser.IsAudioCap() == true)? 1 : null);
					itemUser.put("master", "true");
					itemUser.put("usertype", tmpUser.getmLoginDevice());
					itemUser.put("mysip", tmpUser.GetUserType());
					
					if (tmpUser.IsChairMan())
						itemUser.put("chairman", "true");

					itemUser.put("color", tmpUser.getmColor());
					
					itemUser.put("wbctrltype", tmpUser.GetWbCtrlType());
					itemUser.put("mUserJid", tmpUser.GetJid());
					
					// Each user gets one entry, and its default device adds devicestyle and
					// deviceid to that entry. Each non-default device adds a separate entry after
					// it, named "name_caption" with isdevice "1". So a user with one default and
					// two other devices yields three entries.
					Vector<DeviceInfo> devices = tmpUser.Devices();
					if (devices.size() == 0){
						mUsersInfo.add(itemUser);
					}
					else {
						mUsersInfo.add(itemUser);
						for (int k=0; k<devices.size(); k++) {
							DeviceInfo info = devices.elementAt(k);
							// the default device is shown on the user's own entry
							if (info.mDeviceDefault.equals("true")){
								itemUser.put("devicestyle", info.mDeviceStyle);
								itemUser.put("deviceid", info.mMMID);
							}
							else {
								Map<String, Object> itemDevice = new HashMap<String, Object>();
								itemDevice.put("name", tmpUser.GetName() + "_" + 
										info.mDeviceCaption);
								itemDevice.put("pinyin", characterParser.getSelling(tmpUser.GetName() + "_" + 
										info.mDeviceCaption));
								itemDevice.put("mmid", tmpUser.GetMMID());
								
								itemDevice.put("voice", null);
								itemDevice.put("deviceid", info.mMMID);
								itemDevice.put("devicestyle", info.mDeviceStyle);
								itemDevice.put("isdevice", "1");
								itemDevice.put("screen", info.mDeviceCaption);
								
								mUsersInfo.add(itemDevice);
							}
							
						}
				
					}
				}	
				
				return mUsersInfo;
			}
		
	 }
