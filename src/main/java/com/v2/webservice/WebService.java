/*
 * Singleton SOAP client that sends conference-server requests with ksoap2 over HTTP: login with
 * conference lists, server lists, user lookup, invitee lookup, and creating, modifying and
 * deleting conferences. Most calls wrap an XML Package string and a numeric trade code in one
 * getWebServiceResult request, then read a single string reply. A reply whose characters 1 to 4
 * begin with "re" carries a quoted result code read by parseString; otherwise the reply is XML
 * that Xml_PullParser turns into a list stored in a field. Public wrappers run the call inline and
 * return its code, or with a WorkListener run it on a new thread kept in mWorkThread, report
 * through WorkComplete and return 0 at once. Init or LoginOrQuery must set the host first, because
 * every URL is built from mServiceName.
 */
package com.v2.webservice;

import android.content.Context;
import android.util.Log;

import com.v2.meet.phone.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

import calreno.V2Application;

public class WebService {
	private static String mLogTag = "WebService";
	

	/**
	 * The only instance, created when the class loads; the private constructor keeps callers on
	 * GetWebServiceInstance, so all callers share the same lists, credentials and login flag.
	 */
	private final static WebService s_WebService = new WebService();

	private final String s_strHttpPrefix = "http://";
	private String s_strConfWSDLPath;
	private String s_strUserWSDLPath;
	/**
	 * Appended straight after the host, so Call_queryAllAvailableConference uses this fixed port,
	 * while every other call puts V2Application.mServerPort between host and path.
	 */
	private final String s_strMLWSDLPath = ":23459/Service.wsdl";

	/**
	 * Replaced with a new list by queryConference(), queryDeptConference and
	 * queryAllDeptConference, so a reference taken earlier from getAllRoomlist keeps the older
	 * contents.
	 */
	private List<ConferenceBean> AllRoomList = new ArrayList<ConferenceBean>();

	/**
	 * Set only when Call_queryConferenceUsers runs with an empty username, and null before that.
	 */
	private List<ConferenceUser> mWebServiceUsers;
	private List<ConferenceBean> AllRoom = new ArrayList<ConferenceBean>();
	private List<ConferenceBean> MyRoomList = new ArrayList<ConferenceBean>();
	/**
	 * Reset to an empty list at the start of every Call_queryInviteeConference, so a failed query
	 * leaves it empty rather than holding the previous result.
	 */
	private List<ConferenceBean> InviteeMeetInfo = new ArrayList<ConferenceBean>();
	private List<MachineBean> ServerList = new ArrayList<MachineBean>();

	/**
	 * The user last matched by name in Call_queryConferenceUsers; a query that matches nobody
	 * leaves the earlier value in place.
	 */
	private ConferenceUser mMySelf;
	private Xml_PullParser xmlParser = new Xml_PullParser();

	private String mServiceName;


	/**
	 * Written by both Call_ConfWebService and Call_ConfSimpleWebService as they parse the reply
	 * code, and then read back as their return value.
	 */
	private int resultCode = 0;
	/**
	 * Set only when a create call returns code 1, taking the ID that Call_ConfWebService cut out
	 * of the reply.
	 */
	private String mLastCreateConfID;
	/**
	 * Together with mLoninedPasswd, stored by LoginOrQuery and written into every Package that
	 * needs the user's credentials (create, modify, delete, login).
	 */
	private String mLoginedName;
	private String mLoninedPasswd;
	/**
	 * Becomes true only in queryAllDeptConference, after a non-error reply with a non-empty user
	 * name; create, modify and delete refuse with -100 while it is false.
	 */
	private boolean mBIsLogin = false;
	
	private WorkListener mListener; 
    /**
     * Holds the most recent worker thread; each async run sets it back to null when its work is
     * done.
     */
    private Thread mWorkThread; 

	private WebService() {
		s_strConfWSDLPath = "/Conf/services/ConferenceWebService?wsdl";
		s_strUserWSDLPath = "/Conf/services/UserWebService?wsdl";
		
		// The user name starts as empty, which queryAllDeptConference treats as "not logged in"
		// even after a non-error reply.
		mLoginedName = "";
		mServiceName = "";
	}

	public static WebService GetWebServiceInstance() {
		return s_WebService;
	}

	public boolean IsLogin() {
		return mBIsLogin;
	}
	
	/**
	 * Only clears the login flag; credentials, host and cached lists stay as they are until the
	 * next login.
	 */
	public void LogOut(){
		
		mBIsLogin = false;
	}

	public String getmLoginedName() {
		return mLoginedName;
	}

	public void setmLoginedName(String mLoginedName) {
		this.mLoginedName = mLoginedName;
	}

	public String GetLoginedPasswd() {
		return mLoninedPasswd;
	}

	/**
	 * Returns null when no async call was started or the last one has already finished.
	 */
	public Thread GetLastWorkThread(){
		return mWorkThread;
	}
	
	/**
	 * Runs the user query on the calling thread and returns mMySelf whatever the returned code, so
	 * when no user matches it is the user an earlier call stored, or null.
	 */
	public ConferenceUser GetUserInfo(String name){
		Call_queryConferenceUsers(name);
		
		return mMySelf;
	}
	
	/**
	 * Only records the host; no connection is made until a call builds its URL from it.
	 */
	public void Init(String serviceName) {
		mServiceName = serviceName;
	}

	/**
	 * Returns the raw result string of the fixed-port query: "1" on success, "-1" on a parse or
	 * other failure, null on a network failure.
	 */
	public String queryConference() { // 查询会议列表
		return Call_queryAllAvailableConference();
	}

	public List<ConferenceBean> getAllRoomlist() {// 所有会议列表
		return AllRoomList;
	}

	public List<ConferenceBean> getAllRoom() {
		return AllRoom;
	}

	public List<ConferenceBean> getMyRoomlist() { // 我的会议列表
		return MyRoomList;
	}

	public List<MachineBean> getServerList() {
		return ServerList;
	}

	/**
	 * 转义 XML 属性值中的特殊字符
	 */
	private static String escapeXmlAttr(String value) {
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped twice, e.g. a<b&c becomes a&lt;b&amp;c; null is passed through.
		if (value == null) return null;
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * Unlike the other calls, this uses the fixed-port WSDL, its own namespace and SOAP action,
	 * and reads the "Result" and "conferencelist" properties instead of getWebServiceResultResult.
	 */
	private String Call_queryAllAvailableConference() {
		final String WSDL_URI = s_strHttpPrefix + mServiceName + s_strMLWSDLPath;
		AndroidHttpTransport mlht = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "*** \u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** WSDL Address = " + WSDL_URI);

		String b_result = null;
		SoapObject request = new SoapObject("http://tempuri.org/ns.xsd",
				"queryConference");
		request.addProperty("visible", false);
		request.addProperty("Result", "allLimitResult");
		request.addProperty("conferencelist", "allLimitLimitXML");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		// The dotNet flag makes ksoap2 shape the request the way .NET SOAP services expect; every
		// request in this class sets it.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// With debug on, the transport keeps the raw request and response text, which helps when
		// checking what the server returned.
		mlht.debug = true;

		try {
			mlht.call("http://tempuri.org/queryConference", envelope);

			SoapObject result = (SoapObject) envelope.bodyIn;

			b_result = result.getProperty("Result").toString();
			Log.i(mLogTag, "*** \u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** b_result = " + b_result);

			// Only the result "1" leads to parsing; any other value is returned as is and leaves
			// AllRoomList unchanged.
			if ("1".equals(b_result)) {
				String xml = result.getProperty("conferencelist").toString();
				String roomXML = "";
				try {
					// The text arrives as UTF-8 bytes read one byte per character; taking
					// ISO-8859-1 bytes recovers those bytes one to one and decoding as UTF-8
					// rebuilds the characters, e.g. two chars Ã© become é.
					roomXML = new String(xml.getBytes("ISO-8859-1"), "UTF-8");
					Log.i(mLogTag, "roomXML = " + roomXML);
				} catch (UnsupportedEncodingException e) {
					Log.i(mLogTag, "failed to change Stringbytes");
					e.printStackTrace();
				}

				// If the re-encoding failed, roomXML is still the empty string, so the parser gets
				// an empty stream.
				ByteArrayInputStream stream = new ByteArrayInputStream(roomXML.getBytes());
				AllRoomList = xmlParser.getMLConference(stream);

			}
		} catch (IOException e) {
			Log.e(mLogTag, "IOException;" + e.toString());
			e.printStackTrace();
			b_result = null;
		} catch (XmlPullParserException e) {
			Log.e(mLogTag, "XmlPullParserException");
			e.printStackTrace();
			b_result = "-1";
		} catch (Exception e) {
			Log.e(mLogTag, "Exception");
			e.printStackTrace();
			b_result = "-1";
		}

		return b_result;
	}
	
	/**
	 * WebService 查看在线的CMS服务器列表
	 * @return
	 */
	public int queryAllAvailableServer() {
		int result = 0;
		// Trade code 10000 selects the list of online servers; the Package carries no attributes.
		int tradeCode = 10000;
		Log.i(mLogTag, "tradeCode = " + tradeCode
				+ "--\u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u53eb\u5321\u62f7\u951f\u77eb\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7:try to call");
		String xml = "<?xml version='1.0' encoding='UTF-8'?> <Package />";
		SoapObject request = new SoapObject("http://webservices.cms.vendor.example", "getWebServiceResult");

		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		final String WSDL_URI = s_strHttpPrefix + mServiceName + ":"
				+ V2Application.mServerPort + s_strConfWSDLPath;
		AndroidHttpTransport confhtTemp = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "***\u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u53eb\u5321\u62f7\u951f\u77eb\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** WSDL Address = " + WSDL_URI);
		confhtTemp.debug = true;
		try {
			
			confhtTemp.call("http://webservices.cms.vendor.example", envelope);
			// A SOAP fault reply counts as -1 and leaves ServerList unchanged.
			if (envelope.bodyIn instanceof SoapFault) {
				result = -1;					
			}else{
				SoapObject resultSo = (SoapObject) envelope.bodyIn;
				String b_result = resultSo.getProperty("getWebServiceResultResult")
						.toString();
				Log.i(mLogTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7d59_result = " + b_result);
				// Characters 1 to 4 are checked, skipping the opening "<": a reply starting "<re"
				// is an error carrying a quoted code, while XML data starting "<?xml" gives "?xml"
				// and is parsed instead.
				if (b_result.substring(1, 5).startsWith("re")) {
					// Success keeps result at 0; an error returns the server's own code as read by
					// parseString.
					result = parseString(b_result);//获取查询结果  失败
				} else {
					/*  解析服务器列表 */
					ByteArrayInputStream stream = new ByteArrayInputStream(
							b_result.getBytes());		
					// The server list is replaced only on a non-error reply.
					ServerList = xmlParser.getCMSServerList(stream);
				}
			}
			
		} catch (IOException e) {
			result = -1;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			result = -1;
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * WebService 获取某个部门下的会议列表
	 * @param username
	 * @return
	 */	
	public int queryDeptConference(String username){
		// Trade code 12000 asks for one department's conferences by user name; this call runs
		// without checking the login flag.
		int result = 0;
		int tradeCode = 12000;// 查询部门会议
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package username='"+escapeXmlAttr(username)+"' webservicepwd='' />";
		SoapObject request = new SoapObject("http://webservices.cms.vendor.example", "getWebServiceResult");

		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		final String WSDL_URI = s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort + s_strConfWSDLPath;
		AndroidHttpTransport confhtTemp = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "***\u951f\u65a4\u62f7\u8be2\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u94f0\u7684\u7889\u62f7\u524d\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** WSDL Address = " + WSDL_URI);
		confhtTemp.debug = true;
		try {
			confhtTemp.call("http://webservices.cms.vendor.example", envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			String b_result = response.getProperty("getWebServiceResultResult").toString();
			// A reply shorter than five characters throws here and, like any other failure, ends
			// as -1 through the catch blocks below.
			if (b_result.substring(1, 5).startsWith("re")) {
				result = parseString(b_result);
			} else {
				Log.i(mLogTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7d59_result = " + b_result);
				ByteArrayInputStream stream = new ByteArrayInputStream(b_result.getBytes());
				// The parsed rooms replace AllRoomList, the same list that queryAllDeptConference
				// fills.
				AllRoomList = xmlParser.getCMSConferenceRoom(stream);				
			}
		} catch (IOException e) {
			result = -1;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			result = -1;
			e.printStackTrace();
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}
		return result;
	}	
	/**
	 * @param servicename 服务器地址
	 * @param confid 会议ID
	 * @param listener 监听回调
	 * @return 完成tag
	 */
	public int queryConference(final String servicename, final String confid, WorkListener listener) {	
		mListener = listener;
		int result = 0;
		mWorkThread = null; 
		
        // Refuses only when there is no explicit host and no login; a host passed in lets the
        // lookup run without logging in.
        if(servicename==null && !mBIsLogin){
        	//未登陆 并且  服务器名字为空
        	result = -100;
        	// The refusal reaches the listener at once on the calling thread, not on a worker
        	// thread.
        	if(mListener!=null) mListener.WorkComplete(-100);
        }else
        {
        	if (mListener == null){
            	// Without a listener the lookup blocks the caller and returns its code directly.
            	result = Call_queryInviteeConference(servicename, confid);        	
            } else {
                mWorkThread = new Thread()  {         	  
                	public void run() {						
                		listener.WorkComplete(Call_queryInviteeConference(servicename, confid));  
                		mWorkThread = null;              		
                	}  
                };                
                mWorkThread.start(); 
                // With a listener, 0 only means the thread was started; the real code arrives
                // through WorkComplete.
                result = 0;
            } 
        }	
		return result;
	}
	
	public List<ConferenceBean> getConferenceInfo() {
		return InviteeMeetInfo;
	}
	
	/**
	 * WebService 会议室号码查询
	 * @param confid 会议ID
 	 */	
	public int Call_queryInviteeConference(String servicename, String confid) {//(8000)
		// Trade code 8000 looks up a conference by its ID; the result list is read afterwards
		// through getConferenceInfo.
		int tradeCode = 8000;
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package confid='"+ escapeXmlAttr(confid) +"' webservicepwd='' />";
		SoapObject request = new SoapObject("http://webservices.cms.vendor.example","getWebServiceResult");
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		// An explicit host wins over the one set by Init, so this call can reach a server other
		// than the logged-in one.
		final String WSDL_URI = s_strHttpPrefix + (servicename != null ? servicename : mServiceName) + ":"+ V2Application.mServerPort + s_strConfWSDLPath;
		AndroidHttpTransport confhtTemp = new AndroidHttpTransport(WSDL_URI);
		confhtTemp.debug = true;
		int resultcode = 0;
		InviteeMeetInfo = new ArrayList<ConferenceBean>();
		try {
			confhtTemp.call("http://webservices.cms.vendor.example", envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			String b_result = result.getProperty("getWebServiceResultResult").toString();
			// An error reply sets the code but the reply is still given to getInviteeMeetingInfo
			// below; success keeps the code at 0.
			if (b_result.substring(1, 5).startsWith("re")) resultcode = parseString(b_result);
			
			ByteArrayInputStream stream = new ByteArrayInputStream(b_result.getBytes());
			InviteeMeetInfo = xmlParser.getInviteeMeetingInfo(stream);
		} catch (IOException e) {
			resultcode = -1;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			resultcode = -1;
			e.printStackTrace();
		} catch (Exception e) {
			resultcode = -1;
			e.printStackTrace();
		}
		
		return resultcode;
	}
	

	public String GetLastCreateConfID(){
		return mLastCreateConfID;
	}	
	/**
	 * The booleans are sent as 1 or 0; on success the async path also stores the new ID before
	 * WorkComplete, so GetLastCreateConfID is ready when the listener runs.
	 */
	public int createConfernece(String topic, String subject,String beginTime, String endTime, String chairpwd, String confpwd,String attendnum, boolean hasPwd, boolean clientconf, WorkListener listener) {
		mListener = listener;
		int result = 0;		
		mWorkThread = null; 
		if(!mBIsLogin){
			
			result = -100;
			if(mListener!=null) mListener.WorkComplete(-100);
		}else{
			if (mListener == null){
				// The reply string is "code_confid", e.g. "1_123" splits to ["1","123"] and stores
				// 123; "4012_" splits to ["4012"] because trailing empty parts are dropped.
				final String[] results = Call_createConference(topic, subject, beginTime, endTime, chairpwd, confpwd, attendnum, hasPwd ? 1 : 0, clientconf ? 1 : 0).split("_");
				if(results[0].equals("1")){
					mLastCreateConfID = results[1];				
				}
				// Only 1 means success here, unlike the modify and delete paths whose codes come
				// straight from the server.
				result = Integer.parseInt(results[0]);
			} else {
				mWorkThread = new Thread()  { 						
					public void run() {		
						final String[] results = Call_createConference(topic, subject, beginTime, endTime, chairpwd, confpwd, attendnum, hasPwd ? 1 : 0, clientconf ? 1 : 0).split("_");
						if(results[0].equals("1")){
							mLastCreateConfID = results[1];				
						}
						listener.WorkComplete(Integer.parseInt(results[0]));
						mWorkThread = null;
					}  
				};                
				mWorkThread.start(); 
				result = 0;
			}
		}		
		
		return result;
	}
	
	/**
	 * WebService 创建会议
	 * @param topic 主题
	 * @param subject 内容
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @param chairpwd 主持人密码
	 * @param confpwd 与会者密码
	 * @param attendnum 与会者人数
	 * @return
	 */	
	private String Call_createConference(String topic, String subject,String beginTime, String endTime, String chairpwd, String confpwd,String attendnum,int hasPwd,int clientConf) {
		// Speakers are capped at 9 and video windows at 10, both defaulting to 5: "12" gives 9 and
		// 10 and keeps attendnum "12"; "abc" sets attendnum to "5", so the second parse yields 5.
		int speaknum = 5;
		try {
			speaknum = Integer.parseInt(attendnum);
			if (speaknum > 9) {
				speaknum = 9;
			}
		} catch (Exception e) {
			attendnum = "5";
		}
		int videonum = 5;
		try {
			videonum = Integer.parseInt(attendnum);
			if (videonum > 10) {
				videonum = 10;
			}
		} catch (Exception e) {
			
		}
		
		// With no password requested, fixed chair and attendee passwords replace whatever the
		// caller passed.
		if(hasPwd==0){
			chairpwd = "111111";
			confpwd = "222222";
		}
		// Trade code 1000 creates a conference for the stored user; all caller text is escaped,
		// while the remaining options are fixed literals.
		int tradeCode = 1000;
		
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package username='"+ escapeXmlAttr(mLoginedName) +"' userpassword='"+ escapeXmlAttr(mLoninedPasswd) + 
			"' topic='"+ escapeXmlAttr(topic) +"' chairmanpwd='"+ escapeXmlAttr(chairpwd) + "' confuserpwd='"+ escapeXmlAttr(confpwd) +
			"' content='"+ escapeXmlAttr(subject) + "' begintime='"+ escapeXmlAttr(beginTime) + "' endtime='"+ escapeXmlAttr(endTime) + "' attendnum='"+ escapeXmlAttr(attendnum) +
			"' bandwidth='256' maxvideo='"+ videonum + "' audiotype='3' mustreguser='0' confshow='1' driftds='0' confdrift='0' " +
			"driftapp='0' extendpwd='' confmulti='0' multipwd='' videotype='320x240' encrypt='0' multinum='0' musthavepwd='1' " +
			"clientconf='"+clientConf+"' maxpersonspeak='"+ speaknum +
			"' driftpwd='' driftnum='' videocode='1' h323_videocode='3' h323_videotype='1' h323_bandwidth ='256' webservicepwd=''/>";

		// Returns "code_confid" on code 1 and "code_" otherwise, as built by Call_ConfWebService.
		return Call_ConfWebService(tradeCode, xml);
	}

	/**
	 * @param confid
	 * @param attendnum
	 * @param endtime
	 * @param chairpwd
	 * @param confpwd
	 * @return 完成tag
	 */
	public int modifyConference(final String confid, final String attendnum, final String endtime, final String chairpwd,final String confpwd, WorkListener listener) {
		mListener = listener;
		int result = 0;
	
		mWorkThread = null; 
		// Modifying needs a prior successful login; otherwise -100 is returned and also passed to
		// the listener when one is given.
		if(!mBIsLogin){
			result = -100;
			if(mListener!=null) mListener.WorkComplete(-100);
		}else{
			if (mListener == null) {
				// Without a listener the result is the server's code (or -100 on a network
				// failure) from Call_ConfSimpleWebService.
				result = Call_ModifyConference(confid, attendnum, endtime,chairpwd, confpwd);
			} else {
				mWorkThread = new Thread()  { 						
					public void run() {												
						listener.WorkComplete(Call_ModifyConference(confid, attendnum, endtime,chairpwd, confpwd));
						mWorkThread = null;
					}  
				};                
				mWorkThread.start(); 
				result = 0;
			}
		}			
		
		return result;
	}
	
	/**
	 * WebService 修改会议的信息
	 * @param confid 会议ID
	 * @param attendnum 最大与会人数
	 * @param endtime 结束时间
	 * @param chairpwd 主持人密码
	 * @param confpwd 与会者密码
	 * @return
	 */	
	private int Call_ModifyConference(String confid, String attendnum, String endtime, String chairpwd, String confpwd)
	{
		// Trade code 3000 modifies the conference with the stored user's credentials; this Package
		// names the end time end_time.
		int tradeCode = 3000;
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package confid='" + escapeXmlAttr(confid) + "' username='" +escapeXmlAttr(mLoginedName) +"' userpassword='"+escapeXmlAttr(mLoninedPasswd) +"' "
		+"chairmanpwd='" + escapeXmlAttr(chairpwd) + "' confuserpwd='" + escapeXmlAttr(confpwd) +"'  end_time='" + escapeXmlAttr(endtime) + "' attendnum='" + escapeXmlAttr(attendnum) +"' " 
		+"driftds='0' driftpwd=''  driftnum='' driftapp='0' confdrift='0' extendpwd='' musthavepwd='1' clientconf='1' confmulti='0' multinum='0'/>";
		final String WSDL_URI =s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort +s_strConfWSDLPath;
		AndroidHttpTransport ht = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "***\u951f\u776b\u6539\u7889\u62f7\u524d\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** WSDL Address = " + WSDL_URI);
		// The transport is built here and handed over, so the shared helper only adds the envelope
		// and reads the code.
		return Call_ConfSimpleWebService(ht, tradeCode, xml);		
	}
	
	/**
	 * @param confid 会议ID
	 * @return 完成tag
	 */
	public int deleteConference(final String confid, WorkListener listener) {
		mListener = listener;
		int result = 0;

		mWorkThread = null; 
		// Deleting needs a prior successful login, the same as create and modify.
		if(!mBIsLogin){
			result = -100;
			if(mListener!=null) mListener.WorkComplete(-100);
		}else{
			if (mListener == null) {
				result = Call_DeleteConference(confid);
			} else {
				mWorkThread = new Thread()  { 						
					public void run() {						
						listener.WorkComplete(Call_DeleteConference(confid)); 
						mWorkThread = null;
					}  
				};                
				mWorkThread.start(); 
				result = 0;
			}
		}			

		return result;
	}

	
	/**
	 * WebService 删除会议
	 * @param confid 会议ID
	 * @return
	 */	
	private int Call_DeleteConference(String confid)
	{
		// Trade code 4000 deletes the conference owned by the stored user, with reservetype fixed
		// to 1.
		int tradeCode = 4000;
		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package confid='" + escapeXmlAttr(confid) + "' username='" +escapeXmlAttr(mLoginedName) +"' userpassword='"+escapeXmlAttr(mLoninedPasswd) +"' "
		+"reservetype='1'/>";
		final String WSDL_URI =s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort +s_strConfWSDLPath;
		AndroidHttpTransport ht = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "***\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** WSDL Address = " + WSDL_URI);
		return Call_ConfSimpleWebService(ht, tradeCode,xml);
		
	}
	
	
	/**
	 * @param username
	 * @param listener 监听回调
	 * @return 完成tag
	 */
	public int queryConferenceUsers(final String username, WorkListener listener) {
		mListener = listener;
		int tag;
		
		mWorkThread = null; 
		// No login check: the user query may run before login, as long as Init has set the host.
		if (mListener == null){
        	tag = Call_queryConferenceUsers(username);        	
        } else {
            mWorkThread = new Thread()  {         	  
            	public void run() {						
            		listener.WorkComplete(Call_queryConferenceUsers(username));  
            		mWorkThread = null;              		
            	}  
            };                
            mWorkThread.start(); 
            tag = 0;
        } 
		
		return tag;
	}
	
	/**
	 * WebService 查询与会者列表
	 * @param username 用户名 或者 用户编号
	 * @return
	 */	
	public int Call_queryConferenceUsers(String username) {//查询所有参会者
		// Goes to the user service path, unlike the conference calls that use s_strConfWSDLPath.
		final String WSDL_URI = s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort + s_strUserWSDLPath;
		AndroidHttpTransport userht = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "***\u951f\u65a4\u62f7\u8be2\u951f\u77eb\u4f19\u62f7 *** WSDL Address = " + s_strHttpPrefix + mServiceName + ":"
				+ V2Application.mServerPort + s_strConfWSDLPath);

		// Trade code 300 searches users by user name, with the given name as the key.
		int tradeCode = 300; // 查询用户列表

		String xml = "<?xml version='1.0' encoding='UTF-8'?><Package query='username' key='"+ escapeXmlAttr(username) +"' />";

		SoapObject request = new SoapObject(
				"http://webservices.cms.vendor.example", "getWebServiceResult");

		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		userht.debug = true;
		try {
			userht.call("http://webservices.cms.vendor.example", envelope);
			SoapObject result = (SoapObject) envelope.bodyIn;
			String b_result = result.getProperty("getWebServiceResultResult")
					.toString();
			ByteArrayInputStream stream = new ByteArrayInputStream(
					b_result.getBytes());
			List<ConferenceUser> mTempUsers = xmlParser.getConferenceUser(stream);
			
			// An empty name stores the whole list as mWebServiceUsers; any other name picks the
			// first user whose name equals it exactly, and a null name throws here and ends as -1.
			if (username.equals("")) //获取所有用户
				mWebServiceUsers = mTempUsers;
			else{
				if(mTempUsers.size() >= 1){
					for (ConferenceUser conferenceUser : mTempUsers) {
						if(username.equals(conferenceUser.getUsername() )){
							mMySelf = conferenceUser;
							break;
						}
					}
				}
			}
			
			// Returns 0 once the reply was parsed, whether or not a user matched.
			return 0;
			
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			return -1;
		}catch(Exception e){
			e.printStackTrace();
			return -1;
		}


	}
	
	public List<ConferenceUser> getWebServiceUsers(){
		return mWebServiceUsers;
	}
	
	/**
	 * Reads the text between the first and last single quote, e.g. code='4012' gives 4012; with no
	 * quotes start is 0 and end is -1, so -1 is returned.
	 */
	private int parseString(String s)
	{
		int start = s.indexOf("'")+1;
		int end = s.lastIndexOf("'");
		if(end<=start) 
			return -1; //返回-1
		// Non-numeric text between the quotes, e.g. a='1' b='2' giving 1' b='2, throws
		// NumberFormatException, which the callers' catch blocks turn into their failure codes.
		return Integer.parseInt(s.substring(start,end));
	}	
	/**
	 * Used by the create call; it returns a string so that the new conference ID can travel with
	 * the code.
	 */
	private String Call_ConfWebService(int tradeCode,String xml)
	{
		final String WSDL_URI =s_strHttpPrefix + mServiceName + ":" + V2Application.mServerPort +s_strConfWSDLPath;
		AndroidHttpTransport ht = new AndroidHttpTransport(WSDL_URI);
		Log.i(mLogTag, "***\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 *** WSDL Address = " + WSDL_URI);

		SoapObject request = new SoapObject("http://webservices.cms.vendor.example", "getWebServiceResult");
		
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		ht.debug = true;				
		//执行请求
		  String b_result="";
		try {
			 ht.call("http://webservices.cms.vendor.example", envelope);
			  SoapObject response = (SoapObject) envelope.bodyIn;
			  b_result = response.getProperty("getWebServiceResultResult").toString();
			resultCode = parseString(b_result);
			// On code 1 the ID is the text between the first confid tags; if they are missing, the
			// substring throws and the result becomes "-1_".
			if(resultCode==1) {
				int start = b_result.indexOf("<confid>")+"<confid>".length();
				int end = b_result.indexOf("</confid>");
				String confid = b_result.substring(start,end);
				b_result = resultCode+"_"+confid;
			} else b_result = resultCode+"_";
		} catch (IOException e) {	
			// A network failure is reported as -100, the same code the wrappers use for "not
			// logged in", while parse and other failures give -1.
			resultCode=-100;				
			b_result = resultCode+"_";
		    e.printStackTrace();
		} catch (XmlPullParserException e) {
			b_result = "-1_";	
			e.printStackTrace();
		} catch (Exception e) {
			b_result = "-1_";
			e.printStackTrace();
		}
		return 	b_result;
	
	}
	
	/**
	 * Shared by modify and delete: sends the Package with the given trade code and returns only
	 * the parsed code.
	 */
	private int Call_ConfSimpleWebService(AndroidHttpTransport ht,int tradeCode,String xml){
	    
		SoapObject request = new SoapObject("http://webservices.cms.vendor.example", "getWebServiceResult");
		
		request.addProperty("tradeCode", tradeCode);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		   

		ht.debug = true;				
		//执行请求
		 try {
			 ht.call("http://webservices.cms.vendor.example", envelope);
			  SoapObject response = (SoapObject) envelope.bodyIn;
			  String b_result = response.getProperty("getWebServiceResultResult").toString();
			resultCode = parseString(b_result);
		} catch (IOException e) {	
			// Network and unexpected failures give -100; any code parsed from the reply is
			// returned unchanged.
			resultCode=-100;			
		    e.printStackTrace();
		} catch (XmlPullParserException e) {	
			e.printStackTrace();
		}
		catch (Exception e) {	
			e.printStackTrace();
			resultCode=-100;	
		}
		return 	resultCode;
	}

	/**
	 * @param servicename
	 * @param username
	 * @param password
	 * @param confResultType 作为 isqueryconf 传给服务器的查询标志
	 * @param listener
	 * @return
	 */
	public int LoginOrQuery(final String servicename, final String username, final String password,final int confResultType, WorkListener listener) {
		mListener = listener;
		// Credentials and host are stored before the request, so they are kept even when the login
		// fails.
		mLoginedName = username;
		mLoninedPasswd = password;
		int returnCode;
		
		mWorkThread = null; 
		Init(servicename);
		if (mListener == null){
        	// Login and the conference-list query are the same request; confResultType is sent as
        	// isqueryconf.
        	returnCode = queryAllDeptConference(confResultType);        	
        } else {
            mWorkThread = new Thread()  {         	  
            	public void run() {						
            		try{
            			listener.WorkComplete(queryAllDeptConference(confResultType));
            		}catch(Exception exp){}
            		mWorkThread = null;              		
            	}  
            };                
            mWorkThread.start(); 
            // Returning 0 only means the worker started; the login outcome reaches the listener.
            returnCode = 0;
        } 

		return returnCode;
	}
	
	private int Call_Login(){
		int returnCode = 0;
		return returnCode;		
	}

	/**
	 * Linear scan of MyRoomList comparing conference IDs with equals; a null sConfid matches
	 * nothing.
	 */
	public boolean isMyRoom(String sConfid)
	{
		for(int i=0;i<MyRoomList.size();i++){
			if(MyRoomList.get(i).getConfid().equals(sConfid)) return true;
		}
		return false;
	}
	

	/**
	 * @param isqueryconf 查询标志
	 * @return
	 */
	public int queryAllDeptConference(int isqueryconf) {
		int result ;
		
		String   xml;	
		xml = "<?xml version='1.0' encoding='UTF-8'?><Package username='"+escapeXmlAttr(mLoginedName)+"' userpasswd='"+escapeXmlAttr(mLoninedPasswd)+"' isqueryconf='"+isqueryconf+"' />";	
		final String WSDL_URI = s_strHttpPrefix + mServiceName + ":"+ V2Application.mServerPort + s_strConfWSDLPath;
		AndroidHttpTransport ht = new AndroidHttpTransport(WSDL_URI);
		
		SoapObject request = new SoapObject("http://webservices.cms.vendor.example","getWebServiceResult");
		
		request.addProperty("tradeCode", 11000);
		request.addProperty("xml", xml);
		request.addProperty("webservicepass", "");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);

		ht.debug = true;
		try {
			ht.call("http://webservices.cms.vendor.example", envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			String b_result = response.getProperty("getWebServiceResultResult").toString();

			// An error reply returns the server's code and leaves both the login flag and
			// AllRoomList as they were.
			if (b_result.substring(1, 5).startsWith("re")) {
				result = parseString(b_result);
			} else {
				// A non-error reply counts as logged in only when a user name is set, so an empty
				// name never turns the flag on.
				if(!"".equals(mLoginedName)) mBIsLogin = true;
				else mBIsLogin = false;
				
				Log.i(mLogTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u7d59_result = " + b_result);

				/*  解析会议列表    */
				
				ByteArrayInputStream stream = new ByteArrayInputStream(b_result.getBytes());
				AllRoomList = xmlParser.getCMSConferenceRoom(stream);
				// 0 means success here, while network and parse failures give -1.
				result = 0;
			}
		} catch (IOException e) {
			result = -1;
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			result = -1;
			e.printStackTrace();
		} catch (Exception e) {
			result = -1;
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 根据返回码 获取提示信息  返回提示字符串
	 */	
	public static String GetWebServiceResultCode(Context context, int iCode){	
		
		Log.i(mLogTag, "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7 code = " + iCode);
		String strCode = "" ;
		
		// A code of 4013 is switched as 4012, so it shows the 4012 message.
		switch(iCode == 4013 ? 4012 : iCode){
		
			case -100:
				strCode = context.getString(R.string.mobilecode__100); break;
			case -1:
				strCode = context.getString(R.string.mobilecode__1); break;
			case 3000:
				strCode = context.getString(R.string.servicecode_3000); break;
			case 4012:
				strCode = context.getString(R.string.servicecode_4012); break;
			case 4013:
				strCode = context.getString(R.string.servicecode_4013); break;
			case 4015:
				strCode = context.getString(R.string.servicecode_4015); break;
			case 4051:
				strCode = context.getString(R.string.servicecode_4051); break;
			case 6000:
				strCode = context.getString(R.string.servicecode_6000); break;
			case 40001:
				strCode = context.getString(R.string.servicecode_40001); break;
			case 40013:
				strCode = context.getString(R.string.servicecode_40013); break;
			case 40020:
				strCode = context.getString(R.string.servicecode_40020); break;
			case 40040:
				strCode = context.getString(R.string.servicecode_40040); break;
			case 100001:
				strCode = context.getString(R.string.servicecode_100001); break;
			case 100007:
				strCode = context.getString(R.string.servicecode_100007); break;
			case 100009:
				strCode = context.getString(R.string.servicecode_100009); break;
			// Two server codes share one message.
			case 160032:case 401760:
				strCode = context.getString(R.string.servicecode_160032); break;
			case 190013:
				strCode = context.getString(R.string.servicecode_190013); break;
			case 190019:
				strCode = context.getString(R.string.servicecode_190019); break;
			case 401608:
				strCode = context.getString(R.string.servicecode_401608); break;
			case 401609:
				strCode = context.getString(R.string.servicecode_401609); break;
			case 401610:
				strCode = context.getString(R.string.servicecode_401610); break;
			case 401611:
				strCode = context.getString(R.string.servicecode_401611); break;
			case 401616:
				strCode = context.getString(R.string.servicecode_401616); break;
			case 401617:
				strCode = context.getString(R.string.servicecode_401617); break;
			case 401618:
				strCode = context.getString(R.string.servicecode_401618); break;
			case 401629:
				strCode = context.getString(R.string.servicecode_401629); break;
			case 401639:
				strCode = context.getString(R.string.servicecode_401639); break;
			case 401735:
				strCode = context.getString(R.string.servicecode_401735); break;
			case 401748:
				strCode = context.getString(R.string.servicecode_401748); break;
			case 401770:
				strCode = context.getString(R.string.servicecode_401770); break;
			case 406225:
				strCode = context.getString(R.string.servicecode_406225); break;
			default:
				// Unknown codes get a generic prefix followed by the number, e.g. 12345 shows the
				// unknown-code text then 12345.
				strCode =  context.getString(R.string.mobilecode__unknow) + iCode;	//错误码未知XXXX
		}	 
	
		return strCode;
		
	}

}
