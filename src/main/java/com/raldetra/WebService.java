/*
 * Sends conference requests to the management server as SOAP calls built with ksoap2. A lazily
 * created singleton shares one static transport whose URL comes from the address passed to the
 * first GetWebServiceInstance call. Each Call_ method builds an XML Package as one string, running
 * each caller value through escapeXml, and sends it with a trade code to getWebServiceResult.
 * Call_WebService returns code_confId text for creation, while Call_SimpleWebService returns the
 * bare code. parseString takes the code from between the first and last single quotes of the
 * reply.
 */
package com.raldetra;

import android.util.Log;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;
import org.xmlpull.v1.XmlPullParserException;

import calreno.V2Application;

public class WebService {

	/**
	 * Created on the first request; later requests ignore their address argument.
	 */
	private static WebService s_WebService = null;
	private static final String s_strHttpPrefix = "http://";
	
	private static final String s_strConfWSDLPath = "/Conf/services/ConferenceWebService?wsdl";
	
	/**
	 * Shared by every call; a direct call to Init replaces it and so redirects all later requests.
	 */
	private static AndroidHttpTransport  confht;
	/**
	 * Code parsed from the last Call_WebService reply, or -1 after an IOException; it is instance
	 * state, so it carries over between calls.
	 */
	private int resultCode = 0;
	public Boolean ifchange = false;
	
	private WebService()
	{}
	
	
	public static WebService GetWebServiceInstance(String strAddress)
	{
		if(s_WebService == null)
		{
			s_WebService = new WebService();
			Init(strAddress);
		}
		return s_WebService;
	}
	/**
	 * 主要是接口初始化操作
	 * @param ip
	 */
	public static void Init(String ip)
	{
		// the port of the management server, as the app's own web service client takes it
		confht = new AndroidHttpTransport(s_strHttpPrefix + ip + ":" + V2Application.mServerPort + s_strConfWSDLPath);

		Log.e("Call_queryMyConference", "Init() "+ip);
	}
	
	// Escapes a value for use inside a single-quoted XML attribute.
	private static String escapeXml(String value)
	{
		// Null stays null, and the callers' string concatenation then writes the text "null", as
		// happens to content when CreateConference passes no memo.
		if(value == null)
		{
			return null;
		}
		// & is replaced first so that the entities added afterwards are not escaped a second time.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}
	
	public String Call_createConference(String strConfName, String strConfMemo, String begintime, String endtime, String usr, String usrpwd, String director, String pwd, String reservetime)
	{	
		int videocode=5;
		int videoownernum;
		try{
			// reservetime feeds three attributes: capped at 9 for maxpersonspeak, capped at 10 for
			// maxvideo, and sent as-is as mobile_user; e.g. "12" gives 9, 10 and 12, and a
			// non-number is replaced by "5", so all three become 5.
			videoownernum=Integer.parseInt(reservetime);
			if(videoownernum>9)
			{
				videoownernum=9;
			}
		}
		catch(Exception e)
		{
			reservetime="5";
			videoownernum=5;
		}
		try{
			videocode=Integer.parseInt(reservetime);
			if(videocode>10)
			{
				videocode=10;
			}
		}
		catch(Exception e)
		{
			
		}
		
		Log.e("WebService"," "+ videocode+" "+videoownernum);
		int tradeCode = 1000;
		// ":00" is appended after the escaped begin and end times to add a seconds field.
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+"<Package username='" + escapeXml(usr)
				+ "' userpassword='" + escapeXml(usrpwd)
				+ "' topic='"+ escapeXml(strConfName)
				+ "' chairmanpwd='" + escapeXml(director)
				+ "' confuserpwd='" + escapeXml(pwd)
				+ "' content='" + escapeXml(strConfMemo)
				+ "'  begintime='" + escapeXml(begintime) + ":00"
				+"' endtime='" + escapeXml(endtime) + ":00"
				+"' attendnum='0' bandwidth='256' maxvideo='"+videocode
				+"' audiotype='1' mustreguser='0' confshow='1' driftds='0' confdrift='0' driftapp='0' extendpwd='444444' confmulti='0' multipwd='55555' videotype='320*240' encrypt='0' multinum='0' musthavepwd='1' mobile_user='"
				+ escapeXml(reservetime) +"' clientconf='1' maxpersonspeak='"+videoownernum+"' driftpwd='123123' driftnum='0' videocode='1' h323_videocode='3' confmobile='1' h323_videotype='1' h323_bandwidth ='256' webservicepwd=''/>";

		// Returns "code_confId" when the reply has code 1 and a confid element, otherwise "code_".
		return Call_WebService(confht, tradeCode, xml);
	}
	public int Call_ModifyConference(String strConfCode, String attendnum, String mobileUser, String endtime, String usr, String usrpwd, String director, String pwd)
	{
		int tradeCode = 3000;
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<Package confid='" + escapeXml(strConfCode)
				+ "' username='" + escapeXml(usr)
				+ "' userpassword='" + escapeXml(usrpwd)
				+ "' chairmanpwd='" + escapeXml(director)
				+ "' confuserpwd='" + escapeXml(pwd)
				+ "'  end_time='" + escapeXml(endtime)
				+ "' attendnum='" + escapeXml(attendnum)
				+
				"' driftds='0' driftpwd='123123'  driftnum='0' driftapp='0' confdrift='0' confmobile='1' extendpwd='444444' musthavepwd='1' mobile_user='" + escapeXml(mobileUser)
				+
				"' clientconf='1' confmulti='0' multinum='0'/>";
		Log.i("MainActivity", "modify confid="+strConfCode);
		return Call_SimpleWebService(confht, tradeCode, xml);
	}
	public int Call_DeleteConference(String strConfCode, String usr, String usrpwd)
	{
		int tradeCode = 4000;
		String xml = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<Package confid='" + escapeXml(strConfCode)
				+ "' username='" + escapeXml(usr)
				+ "' userpassword='" + escapeXml(usrpwd)
				+ "' reservetype='1'/>";
		// Returns the bare reply code, or -100 if the call throws before the reply is parsed.
		return Call_SimpleWebService(confht, tradeCode, xml);
	}
	
	private String Call_WebService(AndroidHttpTransport ht, int tradeCode, String xml)
	{   
		String b_result = "";
		
		SoapObject soap = null;
		final String NAMESPACE = "http://webservices.cms.dalsavel.com";
		final String METHOD_NAME = "getWebServiceResult";
		try
		{
			soap = new SoapObject(NAMESPACE, METHOD_NAME);
			soap.addProperty("tradeCode", tradeCode);
			soap.addProperty("xml", xml);
			soap.addProperty("webservicepass", "");
			
			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelop.dotNet = true;
			envelop.setOutputSoapObject(soap);
			ht.debug = true;
			Log.i("MainActivity", "try to call(create)");
			// The namespace goes as the SOAPAction, and the response fills envelop.bodyIn.
			ht.call(NAMESPACE, envelop);
			SoapObject result = (SoapObject) envelop.bodyIn;
			b_result=result.getProperty("getWebServiceResultResult").toString();
			Log.e("MainActivity", "b_result="+b_result);
			resultCode = parseString(b_result);
			
			// The id is the text between the first <confid> and the first </confid>; e.g. code 1
			// with <confid>42</confid> gives "1_42".
			if(resultCode ==1 && b_result.indexOf("<confid>") != -1 && b_result.indexOf("</confid>") != -1){
				int start = b_result.indexOf("<confid>");
				int end = b_result.indexOf("</confid>");
				String confId = b_result.substring(start+"<confid>".length(), end);
				Log.e("MainActivity", "confid = " + confId);
				b_result=resultCode+"_"+confId;
			}else{
				b_result=resultCode+"_";
			}
			Log.e("MainActivity", "b_result="+b_result+"----++-----"+resultCode);
			
		} catch (IOException e)
		{
			// A transport failure yields "-1_", which ConferenceUtils.stringParse maps to 517.
			resultCode = -1;
			b_result=""+resultCode+"_";
			e.printStackTrace();
		} catch (XmlPullParserException e)
			{	b_result=""+resultCode+"_";
				e.printStackTrace();
			}
		
		return b_result;
	}
	private int Call_SimpleWebService(AndroidHttpTransport ht, int tradeCode, String xml)
	{
		String b_result = "";
		// Stays -100 when the call throws, since both catch blocks only print the stack trace.
		int result = -100;
		final String NAMESPACE = "http://webservices.cms.dalsavel.com";

		try
		{
			SoapObject soap = new SoapObject(NAMESPACE, "getWebServiceResult");
			soap.addProperty("tradeCode", Integer.valueOf(tradeCode));
			soap.addProperty("xml", xml);
			soap.addProperty("webservicepass", "");
			
			SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			//设置与.NET提供的webService保持较好的兼容性
			envelop.dotNet = true;
			envelop.setOutputSoapObject(soap);
			ht.debug = true;
			 
			Log.i("MainActivity", "try to call(delete)");
			ht.call(NAMESPACE, envelop);
			
			SoapObject response = (SoapObject) envelop.bodyIn;
			b_result = response.getProperty("getWebServiceResultResult").toString();
			Log.e("MainActivity", "b_result="+b_result);
			result = parseString(b_result);
			Log.e("MainActivity", "b_result="+b_result+"@@@"+result);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return result;
		
	}
   //解析返回的字符串所代表的result值
	private int parseString(String b_result){
		int n=0;
		if (b_result==null||b_result.trim().length()==0)
		{
			n=0;
		}
		else
		{
			// The code is the text from just after the first quote to the last quote, e.g.
			// result='1' gives 1; a reply with several quoted values, or no number there, gives 0,
			// as empty input does.
			int start = b_result.indexOf("'") + 1;
			int end = b_result.lastIndexOf("'");
			if( start < end )
			{
				try {
					n = Integer.parseInt(b_result.substring(start, end));
				} catch (NumberFormatException e) {
					// not a number between the quotes: n stays 0
				}
			}
		}
		  return n;
		
	}
}
