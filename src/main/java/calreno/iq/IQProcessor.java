/*
 * Connects the Android app to the conference server over a Smack XMPP connection and translates
 * traffic in both directions. The Handle methods build IQPacket, Presence or ExpandMessage stanzas
 * and send them through the static SendPacket. Incoming stanzas are parsed by one IQPacketProvider
 * registered for every conference namespace, and the Do methods copy their fields into Msg
 * objects. Most Do methods then broadcast an Intent with action "v2message", the message type
 * under "MsgType" and the object under "MSG", and some also write static V2Application state. The
 * connection is static, so every instance and SendPacket share it. Callers set the server info and
 * call Connection, which derives mServiceIndex and mServiceName, before EnterConference or any
 * Handle method addresses the conference.
 */
package calreno.iq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Authentication;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.IQPresence;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.provider.ProviderManager;

import calreno.ConfUser;
import calreno.DeviceInfo;
import calreno.V2Application;
import calreno.iq.IQPacket.Element;
import calreno.message.MsgApplyChair;
import calreno.message.MsgCallingName;
import calreno.message.MsgChatForbid;
import calreno.message.MsgChatMessage;
import calreno.message.MsgConfAlarm;
import calreno.message.MsgConfCapability;
import calreno.message.MsgConfChair;
import calreno.message.MsgConfEnterFailed;
import calreno.message.MsgConfEnterSuccess;
import calreno.message.MsgConfExitComplete;
import calreno.message.MsgConfKick;
import calreno.message.MsgConfLeave;
import calreno.message.MsgConfLock;
import calreno.message.MsgConfMode;
import calreno.message.MsgConfSendVideo;
import calreno.message.MsgConfSync;
import calreno.message.MsgConfSyncList;
import calreno.message.MsgConfUserAdd;
import calreno.message.MsgConfUserMMID;
import calreno.message.MsgConfUserRemove;
import calreno.message.MsgConfVideo;
import calreno.message.MsgCreateAudioUdp;
import calreno.message.MsgCreateTransport;
import calreno.message.MsgDeleteAllFile;
import calreno.message.MsgDesktopShare;
import calreno.message.MsgDeviceRemove;
import calreno.message.MsgFileDownloadPath;
import calreno.message.MsgFileTransErr;
import calreno.message.MsgFileTransForbid;
import calreno.message.MsgFileTransMessage;
import calreno.message.MsgMMsrc;
import calreno.message.MsgRaisingHand;
import calreno.message.MsgScreenShare;
import calreno.message.MsgSharedDocChangePage;
import calreno.message.MsgSharedDocCreate;
import calreno.message.MsgSharedDocDownload;
import calreno.message.MsgSharedDocEnd;
import calreno.message.MsgSharedDocLabel;
import calreno.message.MsgSharedDocUpdatePageNum;
import calreno.message.MsgTransferOK;
import calreno.message.MsgUpdateUserList;
import calreno.message.MsgUploadFile;
import calreno.message.MsgUploadFileComplete;
import calreno.message.MsgVideoAccept;
import calreno.message.MsgVideoClose;
import calreno.message.MsgVideoRefuse;
import calreno.message.MsgVideoRevolve;
import calreno.message.MsgVideoStatus;
import calreno.message.MsgVoiceAccept;
import calreno.message.MsgVoiceApply;
import calreno.message.MsgVoiceMute;
import calreno.message.MsgVoiceMuteAll;
import calreno.message.MsgVoiceRefuse;
import calreno.message.MsgWannaEnter;
import calreno.message.MsgWannaTransport;
import calreno.message.MsgWbCtrl;
import calreno.shareddoc.XPath;

/**
 * Implements ConnectionListener so that it hears about connection drops; Connection registers it,
 * and Close and connectionClosedOnError remove it again.
 */
public class IQProcessor implements ConnectionListener{
    
	private static String mLogTag = "IQProcessor";
	private Context mContext;
	/**
	 * Static so that the static SendPacket can use it. Every IQProcessor shares this one
	 * connection, and Close on any instance clears it for all of them.
	 */
	private static XMPPConnection mConnection = null; ////连接
	private PacketFilter mFilter = null; ////监听
	private PacketListener mListener = null; ////监听器
	private ConnectionConfiguration mConnectConfig = null; ////连接配置
	private String mServerIp = null; ////server服务器
	private int mServerPort = 0; ////port端口号
	/**
	 * Created once per instance and wrapped in braces as the resource of the second authentication
	 * packet in EnterConference. The lastGUID sent later in that method is a separate fresh UUID.
	 */
	private String mUUid = null; ////GUID

	private String mUserName; ////用户名
	private String mUserPwd; ////用户密码
	private String mConfPwd; ////会议密码
	private String mNick; ////昵称
	/**
	 * Set by Connection from the server's service name and spliced twice into every slavemcu_ and
	 * slavefs_ address built below. It stays null until a Connection call succeeds.
	 */
	private String mServiceIndex; ////服务器index
	/**
	 * Conference room address built in Connection. It is the target of the enter presence, the
	 * enter query, the transport request and the unavailable presence, and the from address of
	 * HandleTransferOK.
	 */
	private String mServiceName; ////服务器名字
	/**
	 * Delayed exit notifier started by HandleConfExit(true); HandleKillExitThread interrupts it
	 * and drops the reference.
	 */
	private Thread mExitThread = null;
	
	private boolean mbFirstCloseOnError = true; ////ConnectionLisener.connectionClosedOnError是否为首次
	
	/**
	 * Registers the parsers and creates the filter and listener, but does not connect; the
	 * listener is attached to a connection only inside Connection.
	 */
	public IQProcessor(Context ctx) {
		mContext = ctx;
		UUID uuid =  UUID.randomUUID(); ////获取GUID
		mUUid = uuid.toString();
		
		InitIQParser(); ////初始化所有iQ消息解析器
		InitPacketListener(); ////初始化Packet监听器
	}
	
	@Override
	public void connectionClosed() {
		Log.e(mLogTag, "connection closed");
	}
	
	@Override
	public void connectionClosedOnError(Exception exception) {
		// Only the first error after a connect is handled. The processor detaches itself and its
		// packet listener, then broadcasts a MsgConfLeave with LeaveCode_ConnectionClose, so
		// receivers hear of one drop only once even if more errors follow.
		if (mbFirstCloseOnError) {
			mConnection.removeConnectionListener(this);
			mConnection.removePacketListener(mListener);
			mbFirstCloseOnError = false;
			
			MsgConfLeave msg = new MsgConfLeave();
			msg.mLeaveCode = MsgConfLeave.LeaveCode.LeaveCode_ConnectionClose;
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		}
	}
	
	@Override
	public void reconnectingIn(int seconds) {
		Log.e(mLogTag, "reconnectingIn");
	}
	
	@Override
	public void reconnectionFailed(Exception exception) {
		Log.e(mLogTag, "reconnection failed");
	}
	
	public void reLoginSucessful() {
		
	}
	
	@Override
	public void reconnectionSuccessful() {
		Log.e(" ", "connection successful");
	}
	
	/**
	 * Does nothing when no connection exists. This object is removed as connection listener before
	 * the disconnect, so the disconnect is not reported to it. Clearing mListener makes the next
	 * Connection build a new one. mConnectConfig is kept, so a later Connection reuses the same
	 * server and port.
	 */
	public void Close(){
		if (mConnection != null) {
			mConnection.removeConnectionListener(this);
			mConnection.removePacketListener(mListener);
			mConnection.disconnect();
			mConnection = null;
			mListener = null;
		}
	}
	
	/**
	 * False whenever mConnection is null, as after Close or a failed Connection, even if no
	 * disconnect was ever reported.
	 */
	public boolean IsConnection() {
		return (mConnection == null)?false:mConnection.isConnected();
	}
	
	/**
	 * Must run before the first Connection, because the configuration is built from these fields
	 * only while mConnectConfig is null. A port that is not a decimal integer makes parseInt throw
	 * NumberFormatException after mServerIp is already set. The IP is also copied to the
	 * application as the media server address, and DoWannaTransportMM reuses it as the media IP.
	 */
	public void SetServerInfo(String ip, String port) {
		mServerIp = ip;
		mServerPort = Integer.parseInt(port);
		V2Application.GetApplication().mMediaServerIp = mServerIp;
		Log.i(mLogTag, "mServerIp = " + mServerIp);
	}

	/**
	 * These credentials are used twice in EnterConference: as the digest of the second
	 * authentication packet and as username and userpass in the enter query.
	 */
	public void SetUserInfo(String name, String pwd) {
		mUserName = name;
		mUserPwd = pwd;
	}

	/**
	 * The password and nick are stored for the enter query that EnterConference builds; the
	 * conference id argument is not stored here.
	 */
	public void SetConfInfo(String confid, String confpwd, String nick) {
		mConfPwd = confpwd;
		mNick = nick;
	}

	/**
	 * Builds a configuration with automatic reconnection turned off, so Smack does not reconnect
	 * by itself after a drop. Returns true only when connect succeeded and the listeners are
	 * attached.
	 */
	public boolean Connection() {
		if (mConnectConfig == null) {
			mConnectConfig = new ConnectionConfiguration(mServerIp, mServerPort);
			mConnectConfig.setReconnectionAllowed(false);
		}
		if (mConnection == null) {
			mConnection = new XMPPConnection(mConnectConfig);
		}
		try {
			mConnection.connect();
		} catch(XMPPException e) {
			// Clearing the configuration as well means the next Connection rebuilds it from the
			// current mServerIp and mServerPort.
			mConnection = null;
			mConnectConfig = null;
			Log.i(mLogTag, " ------ 连接失败 --------");
			e.printStackTrace();
			return false;
		}
		if (mListener == null) { // connecting again after Close, which dropped the listener
			InitPacketListener();
		}
		mbFirstCloseOnError = true; // a drop of this new connection is reported again
		// Listeners are attached only after connect succeeds; mFilter lets every packet type
		// through.
		mConnection.addPacketListener(mListener, mFilter);
		mConnection.addConnectionListener(this);
		String serviceName = mConnection.getServiceName();
		// Takes the text between the first '_' and the first '.' of the service name. For a name
		// such as 'abc_7.host' the index is '7', and mServiceName becomes the conference id
		// followed by '@slavemcu_7.machine7.v2c'. With no '_' the index starts at the first
		// character, and with no '.' substring throws.
		mServiceIndex = serviceName.substring(serviceName.indexOf("_") + 1, serviceName.indexOf("."));
		mServiceName = V2Application.GetApplication().mConfId + "@"+"slavemcu_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c";

		return true;
	}
	
	

	// /////////////////////////////////// 初始化Parse
	private void InitIQParser() {
		// A single provider instance serves every namespace. Registration goes to the
		// ProviderManager singleton, so it applies process-wide and is repeated each time an
		// IQProcessor is constructed.
		IQPacketProvider ip = new IQPacketProvider();
		ProviderManager pm = ProviderManager.getInstance();
		pm.addIQProvider("query", "jabber:iq:agents", ip);
		pm.addIQProvider("query", "jabber:iq:chair", ip);
		pm.addIQProvider("query", "dalsavel:conf:enter", ip);
		pm.addIQProvider("query", "dalsavel:conf:chair", ip);
		pm.addIQProvider("query", "dalsavel:conf:visitor", ip);
		pm.addIQProvider("query", "dalsavel:conf:user", ip);
		pm.addIQProvider("query", "dalsavel:conf:limit", ip);
		pm.addIQProvider("query", "dalsavel:conf:chairadv", ip);
		pm.addIQProvider("query", "dalsavel:conf:agenda", ip);
		pm.addIQProvider("query", "dalsavel:conf:multigroup", ip);
		pm.addIQProvider("query", "dalsavel:conf:wannaTransportMM", ip);
		pm.addIQProvider("query", "dalsavel:conf:capability", ip);
		pm.addIQProvider("query", "dalsavel:conf:videostatus", ip);
		pm.addIQProvider("query", "dalsavel:conf:testOver", ip);
		pm.addIQProvider("query", "dalsavel:conf:statusTransferOk", ip);
		pm.addIQProvider("query", "dalsavel:conf:wannaEnter", ip);
		pm.addIQProvider("query", "dalsavel:conf:mmsrc", ip);
		pm.addIQProvider("query", "dalsavel:conf:deviceremove", ip);
		pm.addIQProvider("query", "dalsavel:conf:kick", ip);
		pm.addIQProvider("query", "dalsavel:conf:sync", ip);
		pm.addIQProvider("query", "dalsavel:conf:syncmmidlist", ip);
		pm.addIQProvider("query", "dalsavel:wb:create", ip);
		pm.addIQProvider("query", "dalsavel:mm:create", ip);
		pm.addIQProvider("query", "dalsavel:mg:createudpforaudio", ip);
		pm.addIQProvider("query", "dalsavel:mg:createtransport", ip);
		pm.addIQProvider("query", "dalsavel:share:browse", ip);
		pm.addIQProvider("query", "dalsavel:video:accept", ip);
		pm.addIQProvider("query", "dalsavel:video:close", ip);
		pm.addIQProvider("query", "dalsavel:video:refuse", ip);
		pm.addIQProvider("query", "dalsavel:conf:videorevolve", ip);
		pm.addIQProvider("query", "dalsavel:voice:mute", ip);
		pm.addIQProvider("query", "dalsavel:voice:apply", ip);
		pm.addIQProvider("query", "dalsavel:doc:share", ip);
		pm.addIQProvider("query", "dalsavel:conf:sendvideo", ip);
		pm.addIQProvider("query", "dalsavel:conf:alarm", ip);
		pm.addIQProvider("query", "dalsavel:conf:lock", ip);
		pm.addIQProvider("query", "dalsavel:voice:accept", ip);
		pm.addIQProvider("query", "dalsavel:conf:mode", ip);
		pm.addIQProvider("query", "dalsavel:voice:refuse", ip);
		pm.addIQProvider("query", "dalsavel:voice:muteall", ip);
		pm.addIQProvider("query", "dalsavel:wb:ctrl", ip);
		pm.addIQProvider("query", "dalsavel:object:share", ip);
		// Here the child element name is 'message' rather than 'query', so this entry matches an
		// IQ whose child is a message element in the client namespace.
		pm.addIQProvider("message", "jabber:client", ip);
		
		pm.addIQProvider("query", "dalsavel:conf:video", ip);
		pm.addIQProvider("query", "dalsavel:conf:sendvideo", ip);
		pm.addIQProvider("query", "dalsavel:conf:chairadv", ip);
		
		pm.addIQProvider("query", "dalsavel:file:transmit", ip);
		pm.addIQProvider("query", "dalsavel:mg:createtransport", ip);
		pm.addIQProvider("query", "dalsavel:conf:videorevolve", ip);
		pm.addIQProvider("query", "dalsavel:s2s:status", ip);
		
		pm.addIQProvider("query", "dalsavel:conf:eraisinghand", ip);
		
		pm.addIQProvider("query", "dalsavel:conf:callingname", ip);
		//点名的回调
		pm.addIQProvider("query", "dalsavel:conf:calluser", ip);
		//点名到谁的 回调
		
		pm.addIQProvider("query", "dalsavel:video:reset", ip);
		pm.addIQProvider("query", "dalsavel:conf:screenshare", ip);
		pm.addIQProvider("query", "dalsavel:conf:desktopshare", ip);
	}

	/**
	 * A PacketTypeFilter on Packet.class passes every stanza, so sorting by kind happens after the
	 * listener receives a packet. The listener is built with this processor, and Connection
	 * recreates it after Close has dropped it.
	 */
	private void InitPacketListener() {
		mFilter = new PacketTypeFilter(Packet.class);
		mListener = new IQPacketListener(this);
	}

	// /////////////////////////////////////// Process Msg
	public void DoChatMsg(Message message) {
		// The sender and body are copied before the subject is checked. Messages whose subject is
		// 'wbChangeInfo' are then dropped without any broadcast.
		MsgChatMessage mRecMsg = new MsgChatMessage();
		mRecMsg.mFromUser = message.getFrom();
		mRecMsg.mText = message.getBody();
		if(message.getSubject() == null || !message.getSubject().equals("wbChangeInfo")){
			// The type comes from ExpandMessage and includes 'transfile' and 'grouptransfile', the
			// types that HandleUploadComplete sends. 'headline' and 'error' return without
			// broadcasting. An unknown type falls to default and is broadcast with mChatType as
			// the MsgChatMessage constructor left it. A null type makes this String switch throw
			// NullPointerException.
			switch (ExpandMessage.GetType(message)) {
			case "normal":
				mRecMsg.mChatType = MsgChatMessage.ChatType.NORMAL;
				break;
	
			case "chat":
				mRecMsg.mChatType = MsgChatMessage.ChatType.CHAT;
				break;
	
			case "groupchat":
				mRecMsg.mChatType = MsgChatMessage.ChatType.GROUPCHAT;
				break;
	
			case "headline":
				return;
	
			case "error":
				return;
				
			case "transfile":
				mRecMsg.mChatType = MsgChatMessage.ChatType.TRANSFILE;
				break;
				
			case "grouptransfile":
				mRecMsg.mChatType = MsgChatMessage.ChatType.GROUPTRANSFILE;
				break;
	
			default:
				break;
			}
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", mRecMsg.mMsgType);
			intent.putExtra("MSG", mRecMsg);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Copies the file descriptor fields from the expanded message. When the size text is null or
	 * not a decimal int, for example '2147483648', valueOf throws NumberFormatException. That
	 * exception is logged, mSize keeps its default, and the message is still broadcast.
	 */
	public void DoFileTransMsg(Message message) {
		MsgFileTransMessage mRecMsg = new MsgFileTransMessage();
		mRecMsg.mFromUser = message.getFrom();
		mRecMsg.mJid = ExpandMessage.GetJid(message);
		mRecMsg.mDesc = ExpandMessage.GetDesc(message);
		mRecMsg.mType = ExpandMessage.GetType(message);
		try {
			mRecMsg.mSize = Integer.valueOf(ExpandMessage.GetSize(message));
		} catch (NumberFormatException e) {
			Log.i(mLogTag, "字符串转换成整型格式错误");
		}
		Log.i(mLogTag, "MsgFileTransMessage:mFromUser:" + mRecMsg.mFromUser + ",mJid:" + mRecMsg.mJid + ",mDesc:" + mRecMsg.mDesc + ",mSize:" + mRecMsg.mSize);
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", mRecMsg.mMsgType);
		intent.putExtra("MSG", mRecMsg);
		mContext.sendBroadcast(intent);
	}
	
	// //////////////////////////// 获取与会者消息处理
	void DoConfUser(IQPacket iq) {
		Log.i("szm--", "confuser------"+iq.toXML());
		Element elem = iq.GetElement("query");
		Vector<Element> v = elem.GetChildElement("user");
		String type = elem.GetProperty("type");
		if(type == null){	
			// User Enter
			MsgConfUserAdd msgConfUserAdd = new MsgConfUserAdd();
			// User entries that have an identity attribute become ConfUser objects collected in
			// one MsgConfUserAdd. Entries without an identity only carry an mmid update; each is
			// broadcast at once as its own MsgConfUserMMID, ahead of the batch.
			for (int i = 0; i < v.size(); i++) {
				Element elemUser = v.elementAt(i);
				Log.i(mLogTag, "--- user = " + iq.toXML());
				if(elemUser.GetProperty("identity")!=null){
					ConfUser user = new ConfUser();
					user.SetJid(elemUser.GetProperty("jid"));
					String identity = elemUser.GetProperty("identity");
					// An h323 participant sets the static V2Application.mHasH323 flag, which
					// nothing here ever clears.
					if("h323".equals(identity)){
						V2Application.mHasH323 = true;
						Log.i("LocalBroadCastReceiver","-----------H323在会议室中---------MMID = "+elemUser.GetChildElement("mmid").elementAt(0).GetContent() );
					}
					user.SetUserType(identity);
					user.setmLoginDevice(elemUser.GetProperty("device"));
					user.SetName(elemUser.GetProperty("name"));
					user.SetVoiceState(elemUser.GetProperty("voice"));
					// videocap, mmid, locate and color are each read from their first child, and
					// ctl must exist because equals is called on it. An entry lacking any of these
					// throws before any add broadcast. A ctl value other than controller or
					// operator leaves the whiteboard role unset.
					Element elemVidoCap = elemUser.GetChildElement("videocap").elementAt(0);
					user.SetVideoCap(elemVidoCap.GetContent());
					Element elemMMID = elemUser.GetChildElement("mmid").elementAt(0);
					user.SetMMID(elemMMID.GetContent());
					Element elemLocate = elemUser.GetChildElement("locate").elementAt(0);
					user.SetLocate(elemLocate.GetContent());
					if (elemUser.GetProperty("ctl").equals("controller"))
					{
						user.SetWbCtrlType("controller");
					}
					else if (elemUser.GetProperty("ctl").equals("operator"))
					{
						user.SetWbCtrlType("operator");
					}
					
					// 颜色由BGR整数转为#AARRGGBB
					Element elemColor = elemUser.GetChildElement("color").elementAt(0);
					String color = elemColor.GetContent();
					// Example: content '255' gives hex 'ff', padded to '0000ff'; swapping the
					// outer byte pairs gives 'ff0000' and the result '#FFff0000', opaque red.
					// Content '16711680' gives 'ff0000', which is swapped to '0000ff', blue.
					String rgbstr = Integer.toHexString(Integer.parseInt(color));
					int rgblength = rgbstr.length();
					for(int j = rgblength; j < 6; j++){
						rgbstr = "0" + rgbstr;
					}
					rgbstr = rgbstr.substring(4, 6) + rgbstr.substring(2, 4) + rgbstr.substring(0, 2);
					rgbstr = "#" + "FF" + rgbstr;
					Log.i(mLogTag, "color = " + rgbstr);
					user.setmColor(rgbstr);
					
					// dkpuser entries are fully parsed but left out of the add list. Visitor
					// status goes into the static isVisitor flag, which is not reset here.
					if(identity.equals("visitor")){
						V2Application.isVisitor = true;
					}
					if(!identity.equals("dkpuser") ){
						msgConfUserAdd.mUsers.add(user);
					}
				}else{
					Element mmid = elemUser.GetChildElement("mmid").elementAt(0);
					
					MsgConfUserMMID msgConfUserMMID = new MsgConfUserMMID();
					msgConfUserMMID.mJid = elemUser.GetProperty("jid");
					msgConfUserMMID.mMMID = mmid.GetContent();
					msgConfUserMMID.mName = elemUser.GetProperty("name");
					
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", msgConfUserMMID.mMsgType);
					intent.putExtra("MSG", msgConfUserMMID);
					mContext.sendBroadcast(intent);

				}
			}
			
			// Skipped when every entry was a dkpuser or an mmid-only update, so receivers never
			// get an empty add list.
			if (msgConfUserAdd.mUsers.size() > 0) {
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msgConfUserAdd.mMsgType);
			intent.putExtra("MSG", msgConfUserAdd);
			mContext.sendBroadcast(intent);
			}
			
		}else{
			// User Exit
			Element elemUser = v.elementAt(0);
			MsgConfUserRemove msgConfUserRemove = new MsgConfUserRemove();
			msgConfUserRemove.mJid = elemUser.GetProperty("jid");
			// mOpType holds the query's type attribute and mUserType holds the user element's own
			// type attribute; these are two different attributes.
			msgConfUserRemove.mOpType = elem.GetProperty("type");
			msgConfUserRemove.mUserType = elemUser.GetProperty("type");
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msgConfUserRemove.mMsgType);
			intent.putExtra("MSG", msgConfUserRemove);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Nothing is broadcast when the query has no type or its type is 'browseend'. For any other
	 * type, msg is first filled from the first object, so an info element lacking jid or pageno,
	 * or an object lacking a name, throws before any branch runs.
	 */
	void DoObjectShare(IQPacket iq) {
		Element elem = iq.GetElement("query");
		String type = elem.GetProperty("type");
		Element elemInfo = elem.GetChildElement("info").elementAt(0);
		if(type != null){
			if(!type.equals("browseend")){
				Element elemObject = elemInfo.GetChildElement("object").elementAt(0);
				MsgSharedDocLabel msg = new MsgSharedDocLabel();
				msg.mType = type;
				Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
				msg.mFileJid = elemJid.GetContent();
				Element elemPageNo = elemInfo.GetChildElement("pageno").elementAt(0);
				msg.mPageNum =Integer.parseInt( elemPageNo.GetContent());
				msg.mPath = new XPath();
				Element elemName = elemObject.GetChildElement("name").elementAt(0);
				msg.mPath.mName = elemName.GetContent();
				// create, browse and change broadcast one MsgSharedDocLabel per object and then
				// return, so the msg built from the first object is never sent for these three
				// types.
				if (type.equals("create")||type.equals("browse")||type.equals("change"))
				{
					Log.i("szm--", "-------------msg_type-----"+ type);
					Vector<Element> v= elemInfo.GetChildElement("object");
					for(int i=0; i<v.size(); i++)
					{
						elemObject =v.elementAt(i);
						MsgSharedDocLabel objectMsg = new MsgSharedDocLabel();
						objectMsg.mType = type;
						elemJid = elemInfo.GetChildElement("jid").elementAt(0);
						objectMsg.mFileJid = elemJid.GetContent();
						elemPageNo = elemInfo.GetChildElement("pageno").elementAt(0);
						objectMsg.mPageNum =Integer.parseInt( elemPageNo.GetContent());
						objectMsg.mPath = new XPath();
						elemName = elemObject.GetChildElement("name").elementAt(0);
						objectMsg.mPath.mName = elemName.GetContent();
						
						Element elemColor = elemObject.GetChildElement("color").elementAt(0);
						String color = elemColor.GetContent();
						String rgbstr = Integer.toHexString(Integer.parseInt(color));
						int rgblength = rgbstr.length();
						for(int j = rgblength; j < 6; j++){
							rgbstr = "0" + rgbstr;
						}
						rgbstr = rgbstr.substring(4, 6) + rgbstr.substring(2, 4) + rgbstr.substring(0, 2);
						rgbstr = "#" + "FF" + rgbstr;
						// Color.parseColor turns the '#FFrrggbb' text into a packed ARGB int; for
						// example '#FFff0000' becomes 0xFFFF0000. The byte swap is the same as in
						// DoConfUser.
						objectMsg.mPath.mColor = Color.parseColor(rgbstr);
						Element elemPenType = elemObject.GetChildElement("type").elementAt(0);
						objectMsg.mPath.mPenType = elemPenType.GetContent();
						// thick is optional. For a text object, the font size attribute then
						// overwrites mWidth, so any thick value is replaced.
						if(elemObject.GetChildElement("thick")!=null && elemObject.GetChildElement("thick").size()>0){
							Element elemWidth = elemObject.GetChildElement("thick").elementAt(0);
							objectMsg.mPath.mWidth = Integer.parseInt( elemWidth.GetContent());
						}
						if(objectMsg.mPath.mPenType.equals("text")){
							Element elemText = elemObject.GetChildElement("text").elementAt(0);
							objectMsg.mPath.mText = elemText.GetContent();
							Element elemFont = elemObject.GetChildElement("font").elementAt(0);
							objectMsg.mPath.mWidth = Integer.parseInt( elemFont.GetProperty("size"));
						}
						
						Element elemPoints = elemObject.GetChildElement("points").elementAt(0);
						Vector<Element> points = elemPoints.GetChildElement("point");
						// An object whose points element has no point list ends the whole method.
						// Objects already broadcast stay sent, and later objects are skipped.
						if (points == null) {
							return;
						}
						for (Element elemPoint : points) {
							XPath.XPoint point = objectMsg.mPath.new XPoint();
							point.set(Integer.parseInt(elemPoint.GetProperty("x")), Integer.parseInt(elemPoint.GetProperty("y")));
							objectMsg.mPath.mPoints.add(point);
						}
						Intent intent = new Intent("v2message");
						intent.putExtra("MsgType", objectMsg.mMsgType);
						intent.putExtra("MSG", objectMsg);
						mContext.sendBroadcast(intent);
					}
					return;
				}
				else if(type.equals("delete"))
				{
					// delete collects every name child of the first object, so one message can
					// remove several drawings. Other types fall through and broadcast msg with
					// only the first object's name and page.
					Vector<Element> v= elemObject.GetChildElement("name");
					msg.mNames = new ArrayList<String>();
					for( Element e: v)
					{
						msg.mNames.add(e.GetContent());
					}
				}
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Reports only the first user's vsend content as the video capability. Without a user list
	 * nothing is sent.
	 */
	void DoCapability(IQPacket iq) {
		Element elem = iq.GetElement("query");
		Vector<Element> v = elem.GetChildElement("user");
		if (v != null) {
			Element elemUser = v.elementAt(0);
			if (elemUser != null) {
				String jid = elemUser.GetProperty("jid");
				MsgConfCapability msg = new MsgConfCapability();
				msg.mJid = jid;

				Element elemV = elemUser.GetChildElement("vsend").elementAt(0);
				String vstatus = elemV.GetContent();
				msg.mVideoCap = vstatus;
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * The device id comes from the mmid element's value attribute and the status from its text.
	 */
	void DoVideoStatus(IQPacket iq) {
		Element elem = iq.GetElement("query");
		Vector<Element> v = elem.GetChildElement("user");
		if (v != null) {
			Element elemUser = v.elementAt(0);
			
			
			Element elemMMID = elemUser.GetChildElement("mmid").elementAt(0);
			MsgVideoStatus msg = new MsgVideoStatus();
			msg.mJid = elemUser.GetProperty("jid");
			msg.mMMID = elemMMID.GetProperty("value");
			msg.mStatus = elemMMID.GetContent();
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Both values are query attributes. dst becomes the user's device id, and audioport must be a
	 * decimal int, otherwise parseInt throws and nothing is broadcast.
	 */
	void DoCreateUdpForAudio(IQPacket iq) {
		Element elem = iq.GetElement("query");
		String mmid = elem.GetProperty("dst");
		String audioPort = elem.GetProperty("audioport");
		int port = Integer.parseInt(audioPort);
		MsgCreateAudioUdp msg = new MsgCreateAudioUdp();
		msg.mUserMMID = mmid;
		msg.mAudioPort = port;
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	void DoVoiceMute(IQPacket iq) {
		Element elem = iq.GetElement("query");
		MsgVoiceMute msg = new MsgVoiceMute();
		Element mmid = elem.GetChildElement("mmid").elementAt(0);
		msg.mUserMMID = mmid.GetContent();
		Element elemReason = elem.GetChildElement("reason").elementAt(0);

		String reason = elemReason.GetContent();
		// A missing reason and '1' both map to VoiceStop, while '10' and '0' map to the two
		// refusal reasons. Any other text leaves mMuteReason as the constructor set it, and the
		// message is still broadcast.
		if(reason == null){
			msg.mMuteReason = MsgVoiceMute.MuteReason.VoiceStop;
		}else if(reason.equals("1")){
			msg.mMuteReason = MsgVoiceMute.MuteReason.VoiceStop;
		}else if(reason.equals("10")){
			msg.mMuteReason = MsgVoiceMute.MuteReason.Refuse_10;
		}else if(reason.equals("0")){
			msg.mMuteReason = MsgVoiceMute.MuteReason.Refuse_0;
		}

		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Only the first mmid child is passed on; a query without one throws.
	 */
	void DoVoiceAccept(IQPacket iq) {	
		Element elem = iq.GetElement("query");
		MsgVoiceAccept msg=new MsgVoiceAccept();
		Element mmidelem = elem.GetChildElement("mmid").elementAt(0);
		msg.mUserMMID = mmidelem.GetContent();
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}

	// //////////////////////////// 进入会议消息处理
	void DoConfEnter(IQPacket iq) {
		// An error reply carries only the XMPP error code. A success reply is read field by field:
		// every listed child must exist, and videoNum and the three h323 values must parse as
		// ints. Otherwise the method throws and neither message is broadcast.
		if (iq.getType().equals(IQ.Type.ERROR)) {
			XMPPError error = iq.getError();
			MsgConfEnterFailed msg = new MsgConfEnterFailed(error.getCode());
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		} else {
			MsgConfEnterSuccess msg = new MsgConfEnterSuccess();
			Element elem = iq.GetElement("query");
			Element elemID = elem.GetChildElement("id").elementAt(0);
			msg.mMyJid = elemID.GetContent();
			Element elemMaxVideo=elem.GetChildElement("videoNum").elementAt(0);
			Element elemCurTime = elem.GetChildElement("curtime").elementAt(0);
			Element elemEndTime = elem.GetChildElement("endtime").elementAt(0);
			Element elemBeginTime = elem.GetChildElement("begintime").elementAt(0);
			Element elemSync = elem.GetChildElement("sync").elementAt(0);
			Element elemh323VideoCodec = elem.GetChildElement("h323_videocodec").elementAt(0);
			Element elemh323VideoSize = elem.GetChildElement("h323_videosize").elementAt(0);
			Element elemh323Bandwidth = elem.GetChildElement("h323_bandwidth").elementAt(0);
			msg.mServerCurTime = elemCurTime.GetContent();
			msg.mConfEndTime = elemEndTime.GetContent();
			msg.mConfBeginTime = elemBeginTime.GetContent();
			String sync = elemSync.GetContent();
			// Both 'sync' and 'handsync' mean synchronized video; any other text, such as 'none',
			// gives false.
			msg.mVideoSync = sync.equals("sync") || sync.equals("handsync");
			msg.mH323VideoCodec = Integer.parseInt(elemh323VideoCodec.GetContent());
			msg.mH323VideoSize = Integer.parseInt(elemh323VideoSize.GetContent());
			msg.mH323Bandwidth = Integer.parseInt(elemh323Bandwidth.GetContent());
			//初始化预期视频窗的最大值
			msg.mMaxVideoNum = Integer.parseInt(elemMaxVideo.GetContent());
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		}
	}
	
	// //////////////////////////// 共享文件消息处理
	void DoSharedBrowse(IQPacket iq) {
		// Only type 'doc' is handled, and each info child gives one MsgSharedDocCreate broadcast.
		// The per-info parsing is the same as in the 'share' case of DoDocShare.
		Element elem = iq.GetElement("query");
		String type = elem.GetProperty("type");
		if(type != null){
			if (type.equals("doc")) {
				Vector<Element> v = elem.GetChildElement("info");
				if (v != null)
				{
					for(int i=0; i<v.size(); i++)
					{
						Element elemInfo = v.elementAt(i);
						MsgSharedDocCreate msg = new MsgSharedDocCreate();
						Element elemDoc = elemInfo.GetChildElement("doc").elementAt(0);
						Element elemSize = elemInfo.GetChildElement("size").elementAt(0);
						// A document named 'wbSharing' with size '0' is a whiteboard share. It has
						// no download URL or page count, so one page is assumed. A document with
						// that name but a non-zero size goes through the normal branch.
						if(elemDoc.GetContent().equals("wbSharing") && elemSize.GetContent().equals("0")){
							msg.mDocName = "wbSharing";
							//白板共享没有downloadurl
							Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
							msg.mFileJid = elemJid.GetContent();
							msg.mPageSum = 1;
						}else{
							msg.mDocName = elemDoc.GetContent();
							Element elemDownloadUrl = elemInfo.GetChildElement("downloadurl").elementAt(0);
							msg.mDownLoadUrl = elemDownloadUrl.GetContent();
							Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
							msg.mFileJid = elemJid.GetContent();
							Element elemPagenum = elemInfo.GetChildElement("pagenum").elementAt(0);
							msg.mPageSum = Integer.parseInt(elemPagenum.GetContent());
							// notation is optional; when it is absent, mNotation is left unset.
							Vector<Element> elemsNotation = elemInfo.GetChildElement("notation");
								if(elemsNotation!=null && elemsNotation.size()>0){
									Element elemNotation = elemsNotation.elementAt(0);
									msg.mNotation = elemNotation.GetContent();
								}
						}
						 
						Intent intent = new Intent("v2message");
						intent.putExtra("MsgType", msg.mMsgType);
						intent.putExtra("MSG", msg);
						mContext.sendBroadcast(intent);
					}
				}
			}
		}
	}

	// //////////////////////////// 获取所有者
	void DoConfChair(IQPacket iq) {
		//所有者撤销：
		boolean isChair = false;
		// An x child whose first content is 'refuse' revokes the chair and is sent as a
		// MsgApplyChair with flag 'refuse'. Anything else treats the query's own text as the
		// chair's jid and sends a MsgConfChair.
		Vector<Element> elemx = null;
		Vector<Element>  v = iq.GetElement("query").GetChildElement("x");
		if(v!=null){
			isChair = true;
			elemx = v;
		}
		Intent intent = new Intent("v2message");
		if (isChair&&(elemx.get(0)!=null)  && "refuse".equals(elemx.get(0).GetContent())) { //被撤销
			MsgApplyChair mac = new MsgApplyChair();
			mac.mFlag = "refuse";
			intent.putExtra("MsgType",mac.mMsgType);
			intent.putExtra("MSG", mac);
		}else {
			//登录
			String jid = iq.GetElement("query").GetContent();
			MsgConfChair msg = new MsgConfChair();
			msg.mUserJid = jid;
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
		}
		mContext.sendBroadcast(intent);
	}

	/**
	 * Needs both a type child and a user child; the first of each gives the device type and the
	 * full jid. A query type of 'cancel' marks the request as withdrawn. The children are the same
	 * ones HandleConfSendVideo writes.
	 */
	void DoSendVideo(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			String typeProperty = elem.GetProperty("type");//type=cancel
			
			Vector<Element> types = elem.GetChildElement("type"); //   <type>h323</type>
			if (!types.isEmpty()) {
				Vector<Element> users = elem.GetChildElement("user");
				if (!users.isEmpty()) {
					Element elemType = types.get(0);
					Element elemUser = users.get(0);
					MsgConfSendVideo msg = new MsgConfSendVideo();
					msg.mType = elemType.GetContent(); //设备类型
					msg.mUserJid = elemUser.GetContent();  //全jid
					if (typeProperty != null && typeProperty.equals("cancel")) { //如果是撤销
						msg.mCancel = true;
					} else {
						msg.mCancel = false;
					}
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", msg.mMsgType);
					intent.putExtra("MSG", msg);
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Only 'sync', 'handsync' and 'none' produce a broadcast; any other video text is ignored.
	 * HandleConfSync writes the same video element.
	 */
	void DoConfSync(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			Vector<Element> v = elem.GetChildElement("video"); //从<sync><video>sync</video></sync>中获得是否同步视频
			if (!v.isEmpty()) {
				Element elemSync = v.get(0);
				if(elemSync.GetContent().equals("sync")||elemSync.GetContent().equals("handsync")) {
					MsgConfSync msg = new MsgConfSync();
					msg.mSync = true;
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", msg.mMsgType);
					intent.putExtra("MSG", msg);
					mContext.sendBroadcast(intent);
				} else if (elemSync.GetContent().equals("none")) {
					MsgConfSync msg = new MsgConfSync();
					msg.mSync = false;
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", msg.mMsgType);
					intent.putExtra("MSG", msg);
					mContext.sendBroadcast(intent);
				}
			}
		}
	}
	
	/**
	 * Broadcasts whenever a query exists, even without a synclist, in which case the message keeps
	 * its defaults. winnum must be an integer attribute on each list present.
	 */
	void DoSyncList(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			MsgConfSyncList msg = new MsgConfSyncList();
			Element elemSyncList = null;
			Vector<Element> v = elem.GetChildElement("synclist");
			if( v.size() > 0){
				elemSyncList = v.elementAt(0);
			}
			if(elemSyncList != null){
				Element elemNormalList = null;
				Vector<Element> vNormallist = elemSyncList.GetChildElement("normallist");
				if( vNormallist.size() > 0 ){
					elemNormalList = vNormallist.elementAt(0);
				}
				if(elemNormalList != null){                               //如果获取到normallist
					// mmid values are read only when winnum is above zero, and then every mmid
					// child is taken. For example, winnum '2' with three mmid children gives
					// mNormalNum 2 and three ids.
					msg.mNormalNum = Integer.parseInt(elemNormalList.GetProperty("winnum"));
					if (msg.mNormalNum > 0) {
						Vector<Element> vMMID = elemNormalList.GetChildElement("mmid");
						for (int i = 0; i < vMMID.size(); i++) {
							msg.mNormalMMIDs.add(vMMID.elementAt(i).GetProperty("value"));
						}
					}
				}
				
				Element elemPollList = null;
				Vector<Element> vPolllist = elemSyncList.GetChildElement("polllist");
				if( vPolllist.size() > 0){
					elemPollList = vPolllist.elementAt(0);
				}
				if(elemPollList != null){                                    //如果获取到polllist
					msg.mPollNum = Integer.parseInt(elemPollList.GetProperty("winnum"));
					msg.mPollState = elemPollList.GetProperty("state");
					if (msg.mPollNum > 0) {
						Vector<Element> vMMID = elemPollList.GetChildElement("mmid");
						for (int i = 0; i < vMMID.size(); i++) {
							msg.mPollMMIDs.add(vMMID.elementAt(i).GetProperty("value"));
						}
					}
				}
			}
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * Each id child adds one entry keyed by its mmid attribute, with its text as the value. With
	 * no id children nothing is broadcast.
	 */
	void DoVideoAccept(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			Vector<Element> elemIDS = elem.GetChildElement("id");
			if (!elemIDS.isEmpty()) {
				MsgVideoAccept msg = new MsgVideoAccept();
				for(int i = 0; i < elemIDS.size(); i ++){
					
					msg.mUserMMIDs.put(elemIDS.elementAt(i).GetProperty("mmid"), elemIDS.elementAt(i).GetContent());
				}
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Same id parsing as DoVideoAccept, sent as a close message.
	 */
	void DoVideoClose(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			Vector<Element> elemIDS = elem.GetChildElement("id");
			if (!elemIDS.isEmpty()) {
				MsgVideoClose msg = new MsgVideoClose();
				for(int i = 0; i < elemIDS.size(); i ++){
					msg.mUserMMIDs.put(elemIDS.elementAt(i).GetProperty("mmid"), elemIDS.elementAt(i).GetContent());
				}
			
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Same id parsing as DoVideoAccept, plus mJid taken from the first id's text.
	 */
	void DoVideoRefuse(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			Vector<Element> elemIDS = elem.GetChildElement("id");
			if (elemIDS.size() != 0) {
				Element elemID = elemIDS.elementAt(0);
				MsgVideoRefuse msg = new MsgVideoRefuse();
				msg.mJid = elemID.GetContent();
				for(int i = 0; i < elemIDS.size(); i++){
					msg.mUserMMIDs.put(elemIDS.elementAt(i).GetProperty("mmid"), elemIDS.elementAt(i).GetContent());
				}
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Only a SET packet raises the alarm; other IQ types in this namespace are ignored.
	 */
	void DoConfAlarm(IQPacket iq) {
		if(iq.getType().equals(IQ.Type.SET)){
			MsgConfAlarm msg = new MsgConfAlarm();
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Walks protDes, HTTP, addr and normalPort, and throws if any level is missing. The device id
	 * comes from the protDes mmid attribute, and the port must parse as an int.
	 * HandleWannaTransportMM builds the request in this namespace.
	 */
	void DoWannaTransportMM(IQPacket iq) {
		Element elem = iq.GetElement("query");
	
		Element elemProtDes = elem.GetChildElement("protDes").elementAt(0);
		Element elemHTTP = elemProtDes.GetChildElement("HTTP").elementAt(0);
		String mmid = elemProtDes.GetProperty("mmid");
		Log.i("szm--", "----mmid----"+mmid);
		Element elemAddr = elemHTTP.GetChildElement("addr").elementAt(0);
		Element elemIP = elemAddr.GetChildElement("ip").elementAt(0);
		Element elemNormalPort = elemAddr.GetChildElement("normalPort").elementAt(0);

		// 媒体地址使用登录的服务器地址
		MsgWannaTransport msg = new MsgWannaTransport();
		msg.mMidiaIP = mServerIp;
		msg.mMediaPort = Integer.parseInt(elemNormalPort.GetContent());
		msg.mmid = mmid;
		Log.i("szm--", "----mServerIp----"+mServerIp +"---mMediaPort---"+msg.mMediaPort);
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Reported only for a RESULT with exactly one action child whose text is 'lock'; any other
	 * action text or action count sends nothing.
	 */
	void DoConfLock(IQPacket iq) {
		if (iq.getType().equals(IQ.Type.RESULT)) {
			Vector<Element> v = iq.GetElement("query")
					.GetChildElement("action");
			if (v.size() == 1) {
				if (v.elementAt(0).GetContent().equals("lock")) {
					MsgConfLock msg = new MsgConfLock();
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", msg.mMsgType);
					intent.putExtra("MSG", msg);
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * Reads the kicked user's jid and time attributes from the first user child, along with the
	 * reason text; both children must be present.
	 */
	void DoConfKick(IQPacket iq) {
		Element elemUser = iq.GetElement("query").GetChildElement("user")
				.elementAt(0);
		Element elemReason = iq.GetElement("query").GetChildElement("reason")
				.elementAt(0);
		MsgConfKick msg = new MsgConfKick();
		msg.mReason = elemReason.GetContent();
		msg.mUserJid = elemUser.GetProperty("jid");
		msg.mTime = elemUser.GetProperty("time");
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	/**
	 * Takes no packet, and the message carries no fields read from the server.
	 */
	void DostatusTransferOk() {
		MsgTransferOK msg = new MsgTransferOK();
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}

	/**
	 * The user's lid attribute becomes mJid, and the first videodevice supplies the device id and
	 * name. HandleWannaEnter builds the same user/videodevice layout.
	 */
	void DoWannaEnter(IQPacket iq) {
		Element elem = iq.GetElement("query");

		Element elemUser = elem.GetChildElement("user").elementAt(0);

		MsgWannaEnter msg = new MsgWannaEnter();

		msg.mJid = elemUser.GetProperty("lid");
		Element elemDevicevideo = elemUser.GetChildElement("videodevice")
				.elementAt(0);
		msg.mMMID = elemDevicevideo.GetProperty("mmid");

		msg.mName = elemDevicevideo.GetProperty("name");

		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);

		mContext.sendBroadcast(intent);
	}

	/**
	 * Splits the announced devices three ways. A screenvideostream device is stored in
	 * V2Application.mDeviceInfo and sets isHasShareScreen. A desktopvideostream device goes to
	 * mDeviceInfo_out_connect. All other devices go to msg.mSrc. The broadcast happens even when
	 * mSrc ends up empty. If several devices share one of those captions, the last one fills the
	 * static slot.
	 */
	void DoMMsrc(IQPacket iq) {
		Log.i("szm--", "mmsrc----"+iq.toXML());
		Element elem = iq.GetElement("query");
		Element elemMMSrc = elem.GetChildElement("mmsrc").elementAt(0);
		Vector<Element> v = elemMMSrc.GetChildElement("mmid");

		MsgMMsrc msg = new MsgMMsrc();

		for (int i = 0; i < v.size(); i++) {
			Element elemMMID = v.elementAt(i);
			DeviceInfo di = new DeviceInfo();
			
			di.mJid = elemMMID.GetProperty("lid");
			String devicecaption = elemMMID.GetProperty("devicecaption");
			di.mDeviceCaption = devicecaption;
			di.mDeviceDefault = elemMMID.GetProperty("devicedefault");
			di.mDeviceStyle = elemMMID.GetProperty("devicestyle");
			di.mMMID = elemMMID.GetProperty("value");
			
			
			if( "screenvideostream".equals(devicecaption)){
				Log.e("szm--", "-------screenvideostream-------");
				V2Application.mDeviceInfo = di;
				V2Application.isHasShareScreen = true;
			}else if( "desktopvideostream".equals(devicecaption)){
				V2Application.mDeviceInfo_out_connect = di;
			}else{
				msg.mSrc.add(di);
			}
		}

		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);

		mContext.sendBroadcast(intent);

	}

	/**
	 * Flattens users into one (mmid, lid) pair per device, so a user with two devices adds two
	 * entries under the same lid.
	 */
	void DoDeviceRemove(IQPacket iq) {
		Element elem = iq.GetElement("query");
		Vector<Element> v = elem.GetChildElement("user");

		MsgDeviceRemove msg = new MsgDeviceRemove();

		for (int i = 0; i < v.size(); i++) {
			Element elemUser = v.elementAt(i);
			String lid = elemUser.GetProperty("lid");
			Vector<Element> mmids = elemUser.GetChildElement("mmid");
			for (int j = 0; j < mmids.size(); j++) {
				Element mmid = mmids.elementAt(j);
				msg.add(mmid.GetContent(), lid);
			}

		}
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);

		mContext.sendBroadcast(intent);
	}
	
	/**
	 * A type other than auto or chair leaves mConfMode at its default and is still broadcast; a
	 * missing type throws. HandleConfMode writes the same attribute.
	 */
	public void DoConfMode(IQPacket iq) {
		MsgConfMode msg = new MsgConfMode();
		Element elem = iq.GetElement("query");
		String mode = elem.GetProperty("type");
		if (mode.equals("auto")) {
			msg.mConfMode = MsgConfMode.ConfMode.AUTO;
		} else if (mode.equals("chair")) {
			msg.mConfMode = MsgConfMode.ConfMode.CHAIR;
		}
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Only the first id's text is passed on; an empty id list sends nothing.
	 */
	void DoVoiceApply(IQPacket iq) { ////发言申请(抢麦),主要用于主席模式,主席回复的申请消息
		Element elem = iq.GetElement("query");
		if(elem == null){
			Log.e(mLogTag, "DoVoiceApply query elem is null");
			return;
		}
		Vector<Element> v = elem.GetChildElement("id");
		if( !v.isEmpty() ){
			Element elemID = v.get(0);
			MsgVoiceApply msg = new MsgVoiceApply();
			msg.mUserJid = elemID.GetContent();
			
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);

		}
	}
	
	/**
	 * A cancel child turns mute-all off; without one, mMuteAll keeps the constructor's value.
	 * HandleVoiceMuteAll adds cancel exactly when muteall is false, so both directions use the
	 * same convention.
	 */
	void DoVoiceMuteAll(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if(elem == null){
			return;
		}
		
		MsgVoiceMuteAll msg = new MsgVoiceMuteAll();
		Vector<Element> muteCancel = elem.GetChildElement("cancel");
		if (muteCancel != null &&!muteCancel.isEmpty()) {
			msg.mMuteAll = false;
		}
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * The type attribute is required because equals is called on it. accept, refuse and apply map
	 * to their purposes, and any other value maps to STOP. reason is optional, and the ctl
	 * attribute is copied as given, null included.
	 */
	public void DoWbCtrl(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if(elem == null){
			return;
		}
		String strCtlType = elem.GetProperty("ctl");
		Vector<Element> v = elem.GetChildElement("id");
		if( !v.isEmpty() ){ ////id联系人ID
			Element elemID = v.get(0);
			MsgWbCtrl msgctrl = new MsgWbCtrl();
			msgctrl.mCtlType = strCtlType; ////所有者或操作者
			msgctrl.mUserJID = elemID.GetContent(); ////请求白板控制端的用户
			Vector<Element> reason = elem.GetChildElement("reason");
			if(!reason.isEmpty()){
				msgctrl.mReason = reason.elementAt(0).GetContent();
			}
			String type = elem.GetProperty("type");
			if ( type.equals("accept") ) {
				msgctrl.mPurpose = MsgWbCtrl.Purpose.ACCEPT;
			} else if( type.equals("refuse") ) {
				msgctrl.mPurpose = MsgWbCtrl.Purpose.REFUSE;
			}else if( type.equals("apply") ) {
				msgctrl.mPurpose = MsgWbCtrl.Purpose.APPLY;
			}else{
				msgctrl.mPurpose =MsgWbCtrl.Purpose.STOP;
			}
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msgctrl.mMsgType);
			intent.putExtra("MSG", msgctrl);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Needs only a query element; the message carries no fields.
	 */
	void DoVoiceRefuse(IQPacket iq) { ////拒绝发言
		Element elem = iq.GetElement("query");
		if(elem == null){
			return;
		}
		
		MsgVoiceRefuse msg = new MsgVoiceRefuse();
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Ignores the packet content and broadcasts an empty MsgConfVideo.
	 */
	public void DoConfVideo(IQPacket iq) {
		MsgConfVideo msg = new MsgConfVideo();
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Each adv child is checked independently, so one packet can switch both chat and file
	 * transfer and produce two broadcasts. For each, a first value of 'disable' in any letter case
	 * sets the forbid flag, and any other text clears it.
	 */
	public void DoChatForbid(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if(elem == null){
			Log.i(mLogTag, "chat elem is null");
			return;
		}
		Vector<Element> v = elem.GetChildElement("adv");
		if( !v.isEmpty() ){
			for(int num = 0; num < v.size(); num++){
				Element elemAdv = v.get(num);
				String body = elemAdv.GetProperty("type");
				if(body.equalsIgnoreCase("chat")){
					MsgChatForbid Forbid = new MsgChatForbid();
					Vector<Element> ElemEnable = elemAdv.GetChildElement("value"); ////获取enable
					if(ElemEnable.get(0).GetContent().equalsIgnoreCase("disable")){ ////发文字是否禁止?
						Forbid.ChatForbid = true;
					}else{
						Forbid.ChatForbid = false;
					}
				    Intent intent = new Intent("v2message");
				    intent.putExtra("MsgType", Forbid.mMsgType);
				    intent.putExtra("MSG", Forbid);
				    mContext.sendBroadcast(intent);
				}
				if("file".equalsIgnoreCase(body)){
					MsgFileTransForbid msgForbid = new MsgFileTransForbid();
					Vector<Element> ele = elemAdv.GetChildElement("value"); ////获取enable
					if(ele.get(0).GetContent().equalsIgnoreCase("disable")){ ////传文件是否禁止?
						msgForbid.transferFileForbid = true;
					}else{
						msgForbid.transferFileForbid = false;	
					}			
				    Intent intent = new Intent("v2message");
				    intent.putExtra("MsgType", msgForbid.mMsgType);
				    intent.putExtra("MSG", msgForbid);
				    mContext.sendBroadcast(intent);
				}

			}
		}
	}
	
	/**
	 * dst is a query attribute, while the source device, media type and transport number come from
	 * the first description. transno must parse as an int; with no description nothing is sent.
	 */
	public void DoCreatetransport(IQPacket iq) {
		
		Element elem = iq.GetElement("query");
		if(elem == null){
			Log.i(mLogTag, "chat elem is null");
			return;
		}
		String dstMMID = elem.GetProperty("dst");
		 Vector< Element> elems_descript = elem.GetChildElement("description");
		 if(!elems_descript.isEmpty()){
			    Element elem_mmtype = elems_descript.get(0).GetChildElement("mmtype").get(0);
			    String mmType=elem_mmtype.GetContent();
			    
			    Element elem_mmid = elems_descript.get(0).GetChildElement("mmid").get(0);
			    String srcMMID=elem_mmid.GetContent();
			    
			    Element elem_transno = elems_descript.get(0).GetChildElement("transno").get(0);
			    int transno=Integer.parseInt(elem_transno.GetContent());
			    MsgCreateTransport msgCrt = new MsgCreateTransport();
	            msgCrt.srcMMID=srcMMID;
	            msgCrt.dstMMID=dstMMID;
	            msgCrt.mmType=mmType;
	            msgCrt.transNum=transno;
	            
	            Intent intent = new Intent("v2message");
	            intent.putExtra("MsgType", msgCrt.mMsgType);
	            intent.putExtra("MSG", msgCrt);
	            mContext.sendBroadcast(intent);
		 }
	}
	
	/**
	 * Any error on the IQ ends here with a MsgFileTransErr, before the query is examined.
	 * Otherwise the query type picks the message: create, complete, fetch or deleteAll. Other
	 * types and a missing query are ignored.
	 */
	public void DoTransferFile(IQPacket iq) {
		//如果结果为错误
		if (iq.getError() != null){
			MsgFileTransErr msgErr = new MsgFileTransErr();
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msgErr.mMsgType);
			intent.putExtra("MSG", msgErr);
			mContext.sendBroadcast(intent);
			return;
		}
		Element query = iq.GetElement("query");
		if(query != null){
			// create reads the first info child and its uploadurl, path, jid, file and time
			// children, and throws if one is missing.
			String type = query.GetProperty("type");
			//如果是创建上传任务
			if(("create").equals(type)){
				MsgUploadFile msg = new MsgUploadFile();
				msg.mClientJID = iq.getFrom();
				Element elem_info;
				Vector<Element> elemsinfos = query.GetChildElement("info");
				elem_info = elemsinfos.get(0);
				Element elem_uploadurl = elem_info.GetChildElement("uploadurl").elementAt(0);
				String uploadurl = elem_uploadurl.GetContent();
				msg.mUploadIp = uploadurl.substring(uploadurl.indexOf(":")+3, uploadurl.lastIndexOf(":"));
				String tmp = uploadurl.substring(uploadurl.lastIndexOf(":")+1);
				msg.mUploadPort = Integer.parseInt(tmp.substring(0, tmp.indexOf("/")));
				Element elem_path = elem_info.GetChildElement("path").elementAt(0);
				String path = elem_path.GetContent();
				// Keeps the server file name after the last backslash; a path with no backslash is
				// used whole, because lastIndexOf returns -1.
				msg.mSerName = path.substring(path.lastIndexOf("\\")+1, path.length());
				Element elem_jid = elem_info.GetChildElement("jid").elementAt(0);
				msg.mFileJID =  elem_jid.GetContent();
				Element elem_file = elem_info.GetChildElement("file").elementAt(0);
				msg.mFilePath = elem_file.GetContent();
				Element elem_time = elem_info.GetChildElement("time").elementAt(0);
				msg.mTime = elem_time.GetContent();
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			} else if("complete".equals(type)){
				MsgUploadFileComplete mug = new MsgUploadFileComplete();
				// complete reads the first jid directly under the query, not inside info, and
				// always reports success.
				Element elemJID = query.GetChildElement("jid").firstElement();
				mug.mFileJID = elemJID.GetContent();
				mug.mSuccess = true;
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", mug.mMsgType);
				intent.putExtra("MSG", mug);
				mContext.sendBroadcast(intent);
			} else if("fetch".equals(type)){
				MsgFileDownloadPath fileDownloadPath = new MsgFileDownloadPath();
				Element info = query.GetChildElement("info").elementAt(0);
				Element elemJID = info.GetChildElement("jid").elementAt(0);
				fileDownloadPath.mFileJID = elemJID.GetContent();
				Element elemPath = info.GetChildElement("file").elementAt(0);
				fileDownloadPath.mFilePath = elemPath.GetContent();
				Element elemDownloadurl = info.GetChildElement("downloadurl").elementAt(0);
				fileDownloadPath.mDownloadURL = elemDownloadurl.GetContent();
				Log.i(mLogTag, "fileDownloadPath.mFileJID:" + fileDownloadPath.mFileJID + ",fileDownloadPath.mFilePath:" + 
						fileDownloadPath.mFilePath + ",fileDownloadPath.mDownloadURL:" + fileDownloadPath.mDownloadURL);
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", fileDownloadPath.mMsgType);
				intent.putExtra("MSG", fileDownloadPath);
				mContext.sendBroadcast(intent);
			} else if ("deleteAll".equals(type)){//删除所有文件
				MsgDeleteAllFile deleteAllFile = new MsgDeleteAllFile();
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", deleteAllFile.mMsgType);
				intent.putExtra("MSG", deleteAllFile);
				mContext.sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Every branch reads from the first info child, which is fetched before the type is checked.
	 * An info-less packet therefore throws even for 'place', which otherwise does nothing.
	 */
	void DoDocShare(IQPacket iq) {
		Element elem = iq.GetElement("query");
		String type = elem.GetProperty("type");
		if(type != null){
			Element elemInfo = elem.GetChildElement("info").elementAt(0);
			if(type.equals("place")){
				
			}else if(type.equals("change")){
				MsgSharedDocChangePage msg = new MsgSharedDocChangePage();
				Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
				msg.mFileJid = elemJid.GetContent();
				Element elemPageNo = elemInfo.GetChildElement("pageno").elementAt(0);
				msg.mPageNum =Integer.parseInt( elemPageNo.GetContent());
				// A download child of any content sets mNeedDownload.
				if(elemInfo.GetChildElement("download").size()>0){
					msg.mNeedDownload = true;
				}
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}else if(type.equals("download")){
				MsgSharedDocDownload msg = new MsgSharedDocDownload();
				Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
				msg.mFileJid = elemJid.GetContent();
				Element elemPageNo = elemInfo.GetChildElement("pageno").elementAt(0);
				msg.mPageNum =Integer.parseInt( elemPageNo.GetContent());
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}else if(type.equals("share")){
				MsgSharedDocCreate msg = new MsgSharedDocCreate();
				Element elemDoc = elemInfo.GetChildElement("doc").elementAt(0);
				Element elemSize = elemInfo.GetChildElement("size").elementAt(0);
				if(elemDoc.GetContent().equals("wbSharing") && elemSize.GetContent().equals("0")){
					msg.mDocName = "wbSharing";
					//白板共享没有downloadurl
					Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
					msg.mFileJid = elemJid.GetContent();
					msg.mPageSum = 1;
				}else{
					msg.mDocName = elemDoc.GetContent();
					Element elemDownloadUrl = elemInfo.GetChildElement("downloadurl").elementAt(0);
					msg.mDownLoadUrl = elemDownloadUrl.GetContent();
					Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
					msg.mFileJid = elemJid.GetContent();
					Element elemPagenum = elemInfo.GetChildElement("pagenum").elementAt(0);
					msg.mPageSum = Integer.parseInt(elemPagenum.GetContent());
					Vector<Element> elemsNotation = elemInfo.GetChildElement("notation");
						if(elemsNotation!=null && elemsNotation.size()>0){
							Element elemNotation = elemsNotation.elementAt(0);
							msg.mNotation = elemNotation.GetContent();
						}
				}
				
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
				
			}else if(type.equals("end")){
				MsgSharedDocEnd msg = new MsgSharedDocEnd();
				Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
				msg.mFileJid = elemJid.GetContent();
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
			}else if(type.equals("updatepagenum")){
				MsgSharedDocUpdatePageNum msg =  new MsgSharedDocUpdatePageNum();
				Element elemJid = elemInfo.GetChildElement("jid").elementAt(0);
				msg.mFileJid = elemJid.GetContent();
				Element elemPageNum = elemInfo.GetChildElement("pagenum").elementAt(0);
				msg.mNum =Integer.parseInt(elemPageNum.GetContent()); 
				Intent intent = new Intent("v2message");
				intent.putExtra("MsgType", msg.mMsgType);
				intent.putExtra("MSG", msg);
				mContext.sendBroadcast(intent);
				
			}
		}
	}

	/**
	 * Passes the query's type attribute through unchanged, null included.
	 */
	void DoRaisingHand(IQPacket iq) {
		Element elem = iq.GetElement("query");
		MsgRaisingHand msg = new MsgRaisingHand();
		msg.mType = elem.GetProperty("type");
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Only the status 'reconnect' is acted on. It is reported as leaving the conference with
	 * LeaveCode_ServerReconect, the same message type connectionClosedOnError uses for a dropped
	 * link.
	 */
	void DoS2SStatus(IQPacket iq) {
		Element elem = iq.GetElement("query");
		Element elemStatus = elem.GetChildElement("status").elementAt(0);
		String status = elemStatus.GetContent();
		if( status != null && "reconnect".equals(status)){
			MsgConfLeave msg = new MsgConfLeave();
			msg.mLeaveCode = MsgConfLeave.LeaveCode.LeaveCode_ServerReconect;
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		}
	}

	/**
	 * 处理点名回调
	 * @param iq
	 */
	public void DoCallingName(IQPacket iq){
		
		Element elem = iq.GetElement("query");
		MsgCallingName msg = new MsgCallingName();
		msg.mType = elem.GetProperty("type");
		// Example: four pubresultlist entries with values 0, 2, 2 and 5 give mTotal 4, mNotAttend
		// 1, mRegistered 2 and mAttend_not_register 0. Values outside 0 to 2 count only toward the
		// total. A missing type makes equalsIgnoreCase throw.
		if(msg.mType.equalsIgnoreCase("pubresult")){
			Vector<Element> resultVector = elem.GetChildElement("pubresultlist");
			msg.mTotal = resultVector.size();
			for(int i=0;i<resultVector.size();i++){
				Element result = resultVector.elementAt(i);
				String status = result.GetProperty("value");
				
				if("0".equals(status)){
					msg.mNotAttend = msg.mNotAttend+1;
				}else if("1".equals(status)){
					msg.mAttend_not_register = msg.mAttend_not_register+1;
				}else if("2".equals(status)){
					msg.mRegistered = msg.mRegistered+1;
				}
			}
		}
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", msg.mMsgType);
		intent.putExtra("MSG", msg);
		mContext.sendBroadcast(intent);
	}
	/**
	 *处理到谁的回调 
	 * @param iq
	 */
	public void DoCallUser(IQPacket iq){
		// Fills the static V2Application.mCallUserList with one map per CallingUser, holding only
		// the realname attribute. Nothing is broadcast, so other code sees the result only through
		// that list.
		Element elem = iq.GetElement("query");
		if(elem!=null){
			Vector<Element> userVector = elem.GetChildElement("CallingUser");
			// Cleared before the loop, so a packet with no CallingUser children empties the list.
			V2Application.mCallUserList.clear();
			for(int i= 0; i< userVector.size(); i++){
				Map<String,Object> usermap = new HashMap<String,Object>();
				Element userelement = userVector.elementAt(i);
				String realname = userelement.GetProperty("realname");
				usermap.put("realname", realname);
				V2Application.mCallUserList.add(usermap);
			}
			
						
		}else{
			return;
		}
		
	}

	/**
	 * state must be present and parse as an int; a missing query is only logged.
	 */
	void DoVideoRevolve(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			Element elemState = elem.GetChildElement("state").get(0);
			int revolveState = Integer.parseInt(elemState.GetContent());
			MsgVideoRevolve msg = new MsgVideoRevolve();
			msg.mState = revolveState;
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", msg.mMsgType);
			intent.putExtra("MSG", msg);
			mContext.sendBroadcast(intent);
		} else {
			Log.i(mLogTag, "chat elem is null");
			return;
		}
	}
	
	// //////////////////////////////////// 用户自定义动作

	public boolean EnterConference() {
		// Sends the login and enter sequence in a fixed order over the connection opened by
		// Connection, and returns false at the first packet SendPacket could not send. A true
		// result only means every packet was sent; the answer to the enter query arrives later
		// through DoConfEnter. The first packet is a jabber:iq:auth GET as 'guest', which asks for
		// the required fields.
		Authentication auth = new Authentication();
		auth.setPacketID("jcl_1");
		auth.setType(IQ.Type.GET);
		auth.setUsername("guest");
		if (SendPacket(auth) == false) {
			return false;
		}

		auth = new Authentication();
		auth.setPacketID("jcl_2");
		auth.setType(IQ.Type.SET);
		// The second authentication is a SET with the resource '{' + mUUid + '}' and a digest of
		// mUserName and mUserPwd as they stand.
		auth.setResource("{"+mUUid+"}");
		auth.setDigest(mUserName, mUserPwd);
		auth.setUsername("guest");
		if (SendPacket(auth) == false) {
			return false;
		}

		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_3");
		pack.setTo(mServerIp);
		pack.setType(IQ.Type.GET);
		
		pack.AddElement("query");
		pack.GetElement("query").SetNamespace(
		"jabber:iq:agents");
		if (SendPacket(pack) == false) {
			return false;
		}

		try {
			// A 100 ms pause between the agents query and the enter presence. An interrupt only
			// cuts the pause short, and the sequence continues.
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		// Presence to mServiceName in the conference-enter namespace with no packet ID;
		// mServiceName must already be set by Connection.
		IQPresence pre = new IQPresence();
		pre.setPacketID(null);
		pre.setTo(mServiceName);
		pre.SetXmlns("dalsavel:conf:enter");
		if (SendPacket(pre) == false) {
			return false;
		}

		pack = new IQPacket();
		pack.setPacketID("jcl_4");
		pack.setTo(mServiceName);
		pack.setType(IQ.Type.SET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:enter");
		
		Element elemPassword = pack.new Element("password");
		elem.AddChildElement(elemPassword);
		elemPassword.SetContent(mConfPwd);
		
		Element elemNick = pack.new Element("nick");
		elem.AddChildElement(elemNick);
		elemNick.SetContent(mNick);
		
		Element elemUserType = pack.new Element("usertype");
		elem.AddChildElement(elemUserType);
		elemUserType.SetContent("mobi");
		
		String username = "guest";
		String userpass = "guest";
		// Falls back to guest/guest unless both the name and the password were given.
		if(mUserName != null && mUserPwd != null){
			username = mUserName;
			userpass = mUserPwd;
		}
		
		Element elemUserName = pack.new Element("username");
		elem.AddChildElement(elemUserName);
		elemUserName.SetContent(username);
		
		Element elemUserPass = pack.new Element("userpass");
		elem.AddChildElement(elemUserPass);
		elemUserPass.SetContent(userpass);
		
		// A fresh random UUID on every call, independent of mUUid.
		Element elemGUID = pack.new Element("lastGUID");
		elem.AddChildElement(elemGUID);
		elemGUID.SetContent("{" + UUID.randomUUID().toString() + "}");
		if (SendPacket(pack) == false) {
			return false;
		}

		// private
		pack = new IQPacket();
		// The private storage query has no to address, unlike the packets before it.
		pack.setPacketID("jcl_5");
		pack.setType(IQ.Type.GET);
		pack.AddElement("query");
		elem = pack.GetElement("query");
		elem.SetNamespace("jabber:iq:private");
		Element elemStorage = pack.new Element("storage");
		elem.AddChildElement(elemStorage);
		elemStorage.SetNamespace("storage:imprefs");
		if (SendPacket(pack) == false) {
			return false;
		}
		return true;
	}
	
	/**
	 * Asks the conference for media transport, offering empty UDP and HTTP elements. The send
	 * result is ignored, and DoWannaTransportMM reads the HTTP port from a packet in this
	 * namespace.
	 */
	public void HandleWannaTransportMM() {
			IQPacket pack = new IQPacket();
			pack.setPacketID("jcl_6");
			pack.setType(IQ.Type.GET);
			pack.setTo(mServiceName);
			
			pack.AddElement("query");
			Element elem = pack.GetElement("query");
			elem.SetNamespace("dalsavel:conf:wannaTransportMM");
			
			Element elemProtDes = pack.new Element("protDes");
			elem.AddChildElement(elemProtDes);
			Element elemUDP = pack.new Element("UDP");
			elemProtDes.AddChildElement(elemUDP);
			Element elemHTTP = pack.new Element("HTTP");
			elemProtDes.AddChildElement(elemHTTP);
			
			SendPacket(pack);
	}

	public void HandleShareBrowse() {
		IQPacket pack = new IQPacket();
		pack.setPacketID("");
		pack.setTo(V2Application.GetApplication().mConfId + "{" + V2Application.GetApplication().mConfId + "}@"+"slavefs_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		pack.setType(IQ.Type.GET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:share:browse");
		SendPacket(pack);
	}

	/**
	 * Announces this client's media abilities. Video sending follows videocap, while audio sending
	 * and both kinds of receiving are always enabled and camera control is disabled.
	 */
	public void HandleCapability(String myLocate, String myJid,boolean videocap) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_7");
		pack.setTo(myLocate);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:capability");
		
		Element elemUser = pack.new Element("user");
		String jid = myJid;
		// Turns '<' and '>' into entities before the jid goes into the packet; for example 'a/<b>'
		// becomes 'a/&lt;b&gt;'. The same replacement appears in every sender below that writes a
		// jid.
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		elemUser.AddProperty("jid", jid);
		elem.AddChildElement(elemUser);
		
		Element elemVsend = pack.new Element("vSend");
		if (videocap) {
			elemVsend.SetContent("enable");
		} else {
			elemVsend.SetContent("disable");
		}
		elemUser.AddChildElement(elemVsend);

		Element elemAsend = pack.new Element("aSend");
		elemAsend.SetContent("enable");
		elemUser.AddChildElement(elemAsend);

		Element elemvrecv = pack.new Element("vRecv");
		elemvrecv.SetContent("enable");
		elemUser.AddChildElement(elemvrecv);

		Element elemArecv = pack.new Element("aRecv");
		elemArecv.SetContent("enable");
		elemUser.AddChildElement(elemArecv);

		Element elemcam = pack.new Element("camctrl");
		elemcam.SetContent("disable");
		elemUser.AddChildElement(elemcam);
		
		SendPacket(pack);
	}

	/**
	 * Publishes one video source, the Android camera, marked as default and sending, with sending
	 * to H.323 and to mobile clients turned off. value is the caller's device id, and lid is the
	 * escaped jid.
	 */
	public void HandleConfMMsrc(String myLocate, String myJid,
			String myDevMMID) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_10");
		pack.setTo(myLocate);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:mmsrc");
		
		Element elemSrc = pack.new Element("mmsrc");
		elem.AddChildElement(elemSrc);
		
		Element elemDev = pack.new Element("mmid");
		elemDev.AddProperty("bsend", "true");
		elemDev.AddProperty("devicecaption", "Android Camera");
		elemDev.AddProperty("devicedefault", "true");
		elemDev.AddProperty("devicestyle", "");
		String jid = myJid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		elemDev.AddProperty("lid", jid);
		elemDev.AddProperty("mmtype", "video");
		elemDev.AddProperty("sendvideotoh323", "false");
		elemDev.AddProperty("sendvideotomobi", "false");
		elemDev.AddProperty("value", myDevMMID);
		elemSrc.AddChildElement(elemDev);
		
		SendPacket(pack);
	}
	
	/**
	 * Sends a 'message'-type doc share query naming the escaped user, the shared file's jid and a
	 * page number. The page number is sent as the text it was given.
	 */
	public void HandleSharedDoc(String myJid, String fileJid, String pagenum) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("");
		pack.setType(IQ.Type.GET);
		pack.setTo(V2Application.GetApplication().mConfId + "{" + V2Application.GetApplication().mConfId + "}@"+"slavefs_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:doc:share");
		elem.AddProperty("type", "message");
		
		Element elemInfo = pack.new Element("info");
		Element elemUser = pack.new Element("userlid");
		String jid = myJid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		elemUser.SetContent(jid);
		elemInfo.AddChildElement(elemUser);
		
		Element elemJid = pack.new Element("jid");
		elemJid.SetContent(fileJid);
		elemInfo.AddChildElement(elemJid);
		
		Element elemPageNo = pack.new Element("pageno");
		elemPageNo.SetContent(pagenum);
		elemInfo.AddChildElement(elemPageNo);
		elem.AddChildElement(elemInfo);
		
		SendPacket(pack);
	}

	/**
	 * Requests the video of device srcDevID for this client's device myMMID, as a GET to this
	 * client's own locate.
	 */
	public void HandleOpenVideo(String srcDevID, String myLocate, String myMMID) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_15");
		
		pack.setTo(myLocate);
		pack.setType(IQ.Type.GET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:video:apply");
		
		Element elemMMID = pack.new Element("mmid");
		elemMMID.SetContent(myMMID);
		elem.AddChildElement(elemMMID);

		Element elemProvider = pack.new Element("providermmid");
		elemProvider.SetContent(srcDevID);
		
		elem.AddChildElement(elemProvider);
		
		SendPacket(pack);
	}

	/**
	 * Unlike HandleOpenVideo, this goes as a SET to the source's locate rather than to this
	 * client's.
	 */
	public void HandleCloseVideo(String srcLocate, String srcDevID, String myMMID) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_26");
		
		pack.setTo(srcLocate);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:video:close");
		
		Element elemMMID = pack.new Element("mmid");
		elemMMID.SetContent(myMMID);
		elem.AddChildElement(elemMMID);

		Element elemProvider = pack.new Element("providermmid");
		elemProvider.SetContent(srcDevID);
		elem.AddChildElement(elemProvider);
		
		SendPacket(pack);
	}

	/**
	 * Reports the caller's audio transport type. The video transport is always HTTP and the user
	 * type is always android.
	 */
	public void HandleTestOver(String myLocate, String myMMID,
			String audioTransType) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_9");
		pack.setTo(myLocate);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:testOver");
		
		// Audio
		Element elemAudio = pack.new Element("audio");
		elemAudio.AddProperty("trnsType", audioTransType);
		elem.AddChildElement(elemAudio);

		// Video
		Element elemVideo = pack.new Element("video");
		elemVideo.AddProperty("trnsType", "HTTP");
		elem.AddChildElement(elemVideo);

		// UserDes
		Element elemUser = pack.new Element("userDes");
		elemUser.AddProperty("mmid", myMMID);
		elem.AddChildElement(elemUser);
		
		//UserType
		Element elemUserType = pack.new Element("usertype");
		elemUserType.AddProperty("usertype", "android");
		elem.AddChildElement(elemUserType);
		
		SendPacket(pack);
	}

	/**
	 * An exception from setTo is only logged, and the packet is still sent.
	 */
	public void HandleVoiceApply(String myLocate) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_12");

		try {
		pack.setTo(myLocate);
		} catch( Exception e) {
			Log.e(mLogTag, e.toString());
		}
		pack.setType(IQ.Type.GET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:voice:apply");
		
		Element elemDesc = pack.new Element("desc");
		elem.AddChildElement(elemDesc);
		
		SendPacket(pack);
	}

	/**
	 * Addressed to the caller's own escaped jid rather than to a locate.
	 */
	public void HandleVoiceStop(String myJid) { ////发言停止
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_13");
		String jid = myJid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		pack.setTo(jid);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:voice:stop");
		
		SendPacket(pack);
	}

	/**
	 * A cancel element is added only when muteall is false, which DoVoiceMuteAll reads as turning
	 * mute-all off.
	 */
	public void HandleVoiceMuteAll(String myLocate, boolean muteall) { ////全员禁言
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_25");
		
		pack.setTo(myLocate);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:voice:muteall");
		
		if (!muteall) {
			Element elemMuteCancel = pack.new Element("cancel");
			elem.AddChildElement(elemMuteCancel);
		}
		
		SendPacket(pack);
	}
	
	/**
	 * A SET with only the namespace, sent to the given jid as it is, without escaping.
	 */
	public void HandleVoiceRefuse(String jid) { ////拒绝发言
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_25");
		
		pack.setTo(jid);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:voice:refuse");
		
		SendPacket(pack);
	}

	/**
	 * Sends one kick item with time '0' and the escaped jid of the user to remove.
	 */
	public void HandleConfKick(String myLocate, String strJid) { ////踢人
		IQPacket pack = new IQPacket();
		pack.setPacketID(null);
		
		pack.setTo(myLocate);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:kick");
		
		Element elemItem = pack.new Element("item");
		elemItem.AddProperty("time", "0");
		String jid = strJid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		elemItem.AddProperty("jid", jid);
		elem.AddChildElement(elemItem);
		
		SendPacket(pack);
	}
	
	/**
	 * Returns true when the caller can finish at once: when there is no live connection, or after
	 * an abnormal exit has sent unavailable. A normal exit returns false, and a background thread
	 * broadcasts MsgConfExitComplete about two seconds later.
	 */
	public boolean HandleConfExit(boolean normal) {
		Log.i(mLogTag, "HandleConfExit()");
		if (mConnection == null || !mConnection.isConnected()) {
			Log.i(mLogTag, "HandleConfExit() not connected return true");
			return true;
		}
		SendUnavailable(mServiceName); ////发送离开会议
		if (normal) {
			mExitThread = new Thread() {
				public void run() {
					try {
						// An interrupt from HandleKillExitThread only ends the wait early; the
						// completion broadcast is still sent afterwards.
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						Log.e(mLogTag, "exit conf normal,wake thread up...");
					}
					try {
						MsgConfExitComplete msgExitComp = new MsgConfExitComplete();
						Intent intent = new Intent("v2message");
						intent.putExtra("MsgType", msgExitComp.mMsgType);
						intent.putExtra("MSG", msgExitComp);
						mContext.sendBroadcast(intent);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			};
			mExitThread.start();
			Log.v(mLogTag, "HandleConfExit() wait 2 second to exit return false");
			return false;
		}
		Log.v(mLogTag, "HandleConfExit() not enter room return true");
		return true;
	}
	
	/**
	 * The argument only decides whether a to address is set; when one is set, it is always
	 * mServiceName.
	 */
	private void SendUnavailable(String serverName) {
		Presence pre = new Presence(Presence.Type.unavailable); ////Xmpp 状态为不可用
		pre.setPacketID(null);
		if (serverName != null) {
			pre.setTo(mServiceName);
		}
		SendPacket(pre);
	}
	
	
	/**
	 * Static, so it works through the shared mConnection. It returns false without trying when
	 * there is no live connection, and turns any exception from sendPacket into false.
	 */
	public static boolean SendPacket(Packet pack) {
		boolean bConfirm = false;
		if (mConnection != null && mConnection.isConnected() == true) {
			// 报文可能含有密码，只记录报文ID
			Log.i("Send", "packet id = " + pack.getPacketID());
			try{
				mConnection.sendPacket(pack); ////mConnection.sendPacket 发送Packet 类型XML格式
				bConfirm = true;
			}catch(Exception e){
				Log.i("Send", "---- Send Failed --- Not connected to server ----");
			}
		}
		return bConfirm;
	}
	
	/**
	 * A mode other than AUTO or CHAIR sends the query without a type attribute.
	 */
	public void HandleConfMode(String myLocate, MsgConfMode.ConfMode mode) { ////设置会议模式
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_26");
		
		pack.setTo(myLocate);
		pack.setType(IQ.Type.SET);

		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		if (mode == MsgConfMode.ConfMode.AUTO) { ////自由发言模式
			elem.AddProperty("type", "auto");
		} else if (mode == MsgConfMode.ConfMode.CHAIR) { ////主席模式
			elem.AddProperty("type", "chair");
		}
		elem.SetNamespace("dalsavel:conf:mode");
		SendPacket(pack);
	}
	
	public void HandleVoiceAccept(String jid) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_27");
		
		pack.setTo(jid);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:voice:accept");
		
		SendPacket(pack);
	}

	/**
	 * Hands the chair to a user with a SET carrying the escaped jid as text; HandleApplyChair
	 * requests the chair for this client instead.
	 */
	public void HandleConfChair(String mylocate, String userjid) {
		IQPacket pack = new IQPacket();
		pack.setTo(mylocate);
		pack.setType(IQ.Type.SET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:chair");
		Element elemUser = pack.new Element("user");
		String jid = userjid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		elemUser.SetContent(jid);
		elem.AddChildElement(elemUser);
		SendPacket(pack);
	}

	/**
	 * Starts as a RESULT, the reply form. ACCEPT also grants the controller role, REFUSE only sets
	 * the type, and APPLY switches to a GET request. Any other purpose sends a RESULT with no
	 * type. DoWbCtrl reads the same type and ctl attributes.
	 */
	public void HandleWbCtrl(String jid, MsgWbCtrl.Purpose p) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_37");
		
		pack.setTo(jid);
		pack.setType(IQ.Type.RESULT);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		if (p == MsgWbCtrl.Purpose.ACCEPT) {
			elem.AddProperty("type", "accept");
			elem.AddProperty("ctl", "controller");
		} else if (p == MsgWbCtrl.Purpose.REFUSE) {
			elem.AddProperty("type", "refuse");
		} else if (p == MsgWbCtrl.Purpose.APPLY) {
			elem.AddProperty("type", "apply");
			pack.setType(IQ.Type.GET);
		}
		
		elem.SetNamespace("dalsavel:wb:ctrl");
		SendPacket(pack);
	}

	/**
	 * setDefaultXmlns is a static setting on Packet, so the client namespace applies to packets
	 * built afterwards as well, not only to this one. The from address is set to mServiceName.
	 */
	public void HandleTransferOK(String myJid,String myMMID) {
		Packet.setDefaultXmlns("jabber:client");
		IQPacket pack = new IQPacket();
		pack.setFrom(mServiceName);
		pack.setTo(myJid);
		pack.setType(IQ.Type.SET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:statusTransferOk");
		
		Element elemUser = pack.new Element("userDes");
		elemUser.AddProperty("mmid", myMMID);
		elem.AddChildElement(elemUser);
		SendPacket(pack);
	}

	/**
	 * Asks to enter with the Android camera as video device, in the layout that DoWannaEnter
	 * parses.
	 */
	public void HandleWannaEnter(String myLocate, String myJid) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_9");
		
		pack.setTo(myLocate);
		pack.setType(IQ.Type.GET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:wannaEnter");
		
		Element elemUser = pack.new Element("user");
		String jid = myJid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		elemUser.AddProperty("lid", jid);
		elem.AddChildElement(elemUser);

		Element elemVideo = pack.new Element("videodevice");
		elemVideo.AddProperty("name", "Android Camera");
		elemUser.AddChildElement(elemVideo);
		
		SendPacket(pack);
	}

	/**
	 * Requests the drawing objects of one page. DoObjectShare parses this namespace when a packet
	 * arrives with type create, browse or change.
	 */
	public void HandleObjectShared(String confID, String fileJid, String pageNum,
			String fileType){
		IQPacket pack = new IQPacket();
		pack.setPacketID("");
		pack.setTo(confID + "{" + confID + "}@"+"slavefs_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		pack.setType(IQ.Type.GET);
		
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:object:share");
		elem.AddProperty("type", "browse");
		
		Element elemInfo = pack.new Element("info");
		Element elemJid = pack.new Element("jid");
		elemJid.SetContent(fileJid);
		Element elemPageNo = pack.new Element("pageno");
		elemPageNo.SetContent(pageNum);
		Element elemType = pack.new Element("type");
		elemType.SetContent(fileType);
		elemInfo.AddChildElement(elemJid);
		elemInfo.AddChildElement(elemPageNo);
		elemInfo.AddChildElement(elemType);
		elem.AddChildElement(elemInfo);
		
		SendPacket(pack);
	}
	
	/**
	 * Does nothing when no exit is pending. Otherwise the interrupt makes the exit thread
	 * broadcast the completion at once; it does not cancel it.
	 */
	public void HandleKillExitThread() {
		if (mExitThread != null) {
			mExitThread.interrupt();
			mExitThread = null;
		}
	}

	/**
	 * Creates an upload task. The size is sent as decimal text, and the id element repeats the
	 * packet ID jcl_11. DoTransferFile's create branch parses the upload URL, path and file jid
	 * from the answer.
	 */
	public void HandleTransferFile(String confid, long filesize,
			String filepath, String time,String myName) {
		IQPacket pack = new IQPacket();
		pack.setPacketID("jcl_11");
		try {
			pack.setTo(confid + "{" + confid + "}@"+"slavefs_" + mServiceIndex
					+ ".machine" + mServiceIndex + ".v2c");
		} catch (Exception e) {
			e.printStackTrace();
		}
		pack.setType(IQ.Type.GET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.AddProperty("type", "create");
		elem.SetNamespace("dalsavel:file:transmit");

		Element elemInfo = pack.new Element("info");
		elem.AddChildElement(elemInfo);

		Element elemSize = pack.new Element("size");
		elemSize.SetContent(filesize + "");
		elemInfo.AddChildElement(elemSize);

		Element elemFile = pack.new Element("file");
		elemFile.SetContent(filepath);
		elemInfo.AddChildElement(elemFile);

		Element elemTime = pack.new Element("time");
		elemTime.SetContent(time);
		elemInfo.AddChildElement(elemTime);
		
		Element elemTransmiter = pack.new  Element("transmiter");
		// Before login, the name's first and last characters are replaced by escaped angle
		// brackets; for example 'xabcx' becomes '&lt;abc&gt;', and a name shorter than two
		// characters makes substring throw. After login the name is appended as given.
		if(V2Application.mHasLogin){
			String transmit = confid+"@"+"slavefs_" + mServiceIndex
					+ ".machine" + mServiceIndex + ".v2c"+"/"+myName;
			elemTransmiter.SetContent(transmit);
			elemInfo.AddChildElement(elemTransmiter);
		}else{
			String transmit = confid+"@"+"slavefs_" + mServiceIndex
					+ ".machine" + mServiceIndex + ".v2c"+"/&lt;"+myName.substring(1, myName.length()-1)+"&gt;";
			elemTransmiter.SetContent(transmit);
			elemInfo.AddChildElement(elemTransmiter);
		}

		Element elemID = pack.new Element("id");
		elemID.SetContent("jcl_11");
		elemInfo.AddChildElement(elemID);
		
		SendPacket(pack);

	}
	
	/**
	 * Fetch request for the file with jid Jid at filePath + '/' + fileName; the fetch branch of
	 * DoTransferFile reads the download URL. The query element is created on its own, filled, and
	 * then added to the packet.
	 */
	public void HandleFileTrans(String confid, String Jid,String filePath,String fileName){
		IQPacket ip =  new IQPacket();
		ip.setPacketID("jcl_11");
		ip.setTo(confid + "{" + confid + "}@"+"slavefs_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		
		ip.setType(IQ.Type.GET);
		Element query = ip.new Element("query");
		query.AddProperty("type", "fetch");
		query.SetNamespace("dalsavel:file:transmit");
		ip.AddElement(query);
		Element info = ip.new Element("info");
		query.AddChildElement(info);
		Element jid = ip.new Element("jid");
		jid.SetContent(Jid);
		info.AddChildElement(jid);
		Element id = ip.new Element("id");
		id.SetContent("jcl_11");
		info.AddChildElement(id);
		Element file = ip.new Element("file");
		file.SetContent(filePath+"/"+fileName);
		info.AddChildElement(file);
		Log.i(mLogTag, "HandleFileTrans()：xml内容："+ip.toXML());
		SendPacket(ip);
	}

	/**
	 * Announces an uploaded file by chat message rather than IQ. It goes to the whole conference
	 * as 'grouptransfile' or to one member's resource as 'transfile', the two types DoChatMsg maps
	 * to file chat types. Body and desc are the part of filepath after the last '/'; for example
	 * 'a/b/c.txt' gives 'c.txt'.
	 */
	public void HandleUploadComplete(String confid, String touser, String filepath, String filejid, long filesize, boolean sendFileToAll) {
		String filename = filepath.substring(filepath.lastIndexOf("/")+1, filepath.length());
		ExpandMessage message = new ExpandMessage();
		
		if(sendFileToAll){
			message.setTo(confid+"@"+"slavemcu_" + mServiceIndex
					+ ".machine" + mServiceIndex + ".v2c");
			message.setType("grouptransfile");
		}else{
			message.setTo(confid+"@"+"slavemcu_" + mServiceIndex
					+ ".machine" + mServiceIndex + ".v2c"+"/"+touser);
			message.setType("transfile");
		}
		
		message.setBody(filename);
		message.setX_Element("dalsavel:x:oob");
		message.setJID(filejid);
		message.setDesc(filename);
		message.setSize(filesize+"");
		SendPacket(message);
	}

	public void HandleRaisingHand(String confid,String to) {
		IQPacket pack = new IQPacket();
		pack.setTo(confid+"@"+"slavemcu_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c"+"/"+to);
		pack.setType(IQ.Type.SET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.AddProperty("type", "result");
		elem.SetNamespace("dalsavel:conf:eraisinghand");
		SendPacket(pack);
		
	}
	
	/**
	 * Answers a calling-name request to one member, with the static V2Application.mLastNickname as
	 * the name.
	 */
	public void HandleCallingName(String confid, String to){
		IQPacket pack =  new IQPacket();
		pack.setTo(confid+"@"+"slavemcu_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c"+"/"+to);
		pack.setType(IQ.Type.SET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.AddProperty("type", "result");
		elem.SetNamespace("dalsavel:conf:callingname");
		///发布人的名字
		Element elemname = pack.new Element("name");
		elemname.SetContent(V2Application.mLastNickname);
		elem.AddChildElement(elemname);
		SendPacket(pack);
		
	}

	/**
	 * A GET carrying the chair password in a pass element, in the same chair namespace that
	 * DoConfChair handles.
	 */
	public void HandleApplyChair(String myLocate,String chairPasswd) {
		IQPacket pack = new IQPacket();
		pack.setTo(myLocate);
		pack.setType(IQ.Type.GET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:chair");
		
		Element childElem = pack.new Element("pass");
		childElem.SetContent(chairPasswd);
		elem.AddChildElement(childElem);
		SendPacket(pack);
	}

	/**
	 * flag is sent unchanged; DoConfSync recognises 'sync', 'handsync' and 'none'.
	 */
	public void HandleConfSync(String flag) {
		IQPacket pack = new IQPacket();
		pack.setTo(V2Application.GetApplication().mConfId + "@"+"slavemcu_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		pack.setType(IQ.Type.SET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:sync");
		
		Element childElem = pack.new Element("video");
		
		childElem.SetContent(flag);

		elem.AddChildElement(childElem);
		SendPacket(pack);
	}
	
	/**
	 * Writes the normal list with winnum and one mmid element per id in normalMMIDs, then a poll
	 * list with state 'False' and winnum. DoSyncList parses the same synclist layout.
	 */
	public void HandleConfSyncList(Vector<String> normalMMIDs, int normalNum, Vector<String> pollMMIDs, int pollNum, String pollState)
	{
		IQPacket pack = new IQPacket();
		pack.setTo(V2Application.GetApplication().mConfId + "@"+"slavemcu_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		pack.setType(IQ.Type.SET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:syncmmidlist");
		
		Element elemSyncList = pack.new Element("synclist");
		elem.AddChildElement(elemSyncList);
		
		Element elemNormalList = pack.new Element("normallist");
		elemNormalList.AddProperty("winnum", normalNum + "");
		elemSyncList.AddChildElement(elemNormalList);
		
		for(int i=0; i<normalMMIDs.size(); i++)
		{
			Element elemMMID = pack.new Element("mmid");
			elemMMID.AddProperty("value", normalMMIDs.get(i));
			elemNormalList.AddChildElement(elemMMID);
		}
		
		Element elemPollList = pack.new Element("polllist");
		elemPollList.AddProperty("state", "False");
		elemPollList.AddProperty("winnum", pollNum + "");
		elemSyncList.AddChildElement(elemPollList);
		
		SendPacket(pack);
	}

	/**
	 * One MsgUpdateUserList broadcast per user child, each carrying that user's lid attribute.
	 */
	public void DoVideoReset(IQPacket iq) {
		Element elem = iq.GetElement("query");
		if (elem != null) {
			Vector<Element> competentUser = elem.GetChildElement("user");
			if (!competentUser.isEmpty()) {
				for (int i = 0; i < competentUser.size(); i++) {
					MsgUpdateUserList muul = new MsgUpdateUserList();
					muul.mJid = competentUser.elementAt(i).GetProperty("lid");
					Intent intent = new Intent("v2message");
					intent.putExtra("MsgType", muul.mMsgType);
					intent.putExtra("MSG", muul);
					mContext.sendBroadcast(intent);
				}
			}
		}
	}

	/**
	 * A GET to the conference carrying the escaped user jid as text, the device id as its mmid
	 * attribute and a type of 'h323'. These are the user and type children that DoSendVideo reads.
	 */
	public void HandleConfSendVideo(String userJid, String deviceMMID,
			boolean cancel) {
		IQPacket pack = new IQPacket();
		pack.setTo(V2Application.GetApplication().mConfId + "@"+"slavemcu_" + mServiceIndex
				+ ".machine" + mServiceIndex + ".v2c");
		pack.setType(IQ.Type.GET);
		pack.AddElement("query");
		Element elem = pack.GetElement("query");
		elem.SetNamespace("dalsavel:conf:sendvideo");
		
		Element childElem = pack.new Element("user");
		String jid = userJid;
		jid = jid.replaceAll("<", "&lt;").replaceAll(">", "&gt;");
		childElem.SetContent(jid);
		childElem.AddProperty("mmid", deviceMMID);
		Element type = pack.new Element("type");
		type.SetContent("h323");
		elem.AddChildElement(childElem);
		elem.AddChildElement(type);

		SendPacket(pack);
		Log.i("LocalBroadCastReceiver","------发送H323接收视频 --- " + pack.toXML());
	}

	/**
	 * Passes the type attribute through; a query without one sends nothing.
	 */
	public void DoScreenShare(IQPacket iq) {
		String type = iq.GetElement("query").GetProperty("type");
		if(type != null){
			MsgScreenShare mss = new MsgScreenShare();
			mss.mType = type;
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", mss.mMsgType);
			intent.putExtra("MSG", mss);
			mContext.sendBroadcast(intent);
		}
	}
	
	/**
	 * Same handling as DoScreenShare, broadcast as a MsgDesktopShare.
	 */
	public void DoDesktopShare(IQPacket iq){
		String type = iq.GetElement("query").GetProperty("type");
		if(type != null){
			MsgDesktopShare mds = new MsgDesktopShare();
			mds.mType = type;
			Intent intent = new Intent("v2message");
			intent.putExtra("MsgType", mds.mMsgType);
			intent.putExtra("MSG", mds);
			mContext.sendBroadcast(intent);
		}
	}
}
