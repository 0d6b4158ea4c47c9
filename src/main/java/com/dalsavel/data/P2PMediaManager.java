package com.dalsavel.data;

import android.util.Log;
import android.view.SurfaceView;

import com.raldetra.ConferenceUtils;
import com.ralmevel.ErrorCode;
import com.ralmevel.PacketUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Runs one-to-one video calls: it creates or joins a conference through ConferenceUtils, sends the
 * matching signalling through PacketUtils, and turns incoming videocall messages into calls on a
 * single SessionStatusListener. confidMap holds the active call's conference id, keyed by the own
 * username for started calls and by the inviter's name for accepted ones, while receiveInvite
 * holds the ids of unanswered invites. Leaving a conference clears every tracked id.
 */
public class P2PMediaManager implements LogoutListener {


	private CurrentUser currentUser;

	private ConferenceUtils conferenceUtils;
	
	/**
	 * Pending invites, inviter name to meeting id; an entry is removed when the invite is rejected
	 * or successfully accepted.
	 */
	private Map<String, String> receiveInvite = new HashMap<String, String>();
	
	private SessionStatusListener sessionStatusListener;
	
	private PacketUtils packetUtils;
	
	/**
	 * Created only by the Roster constructor; the no-argument constructor leaves it null.
	 */
	private Map<String, String> confidMap;
	
	public P2PMediaManager() {
		
	}
	
	public P2PMediaManager(Roster roster, CurrentUser currentUser,XMPPConnection xmppConnection) {
		this();
		this.currentUser = currentUser;
		conferenceUtils = new ConferenceUtils();
		packetUtils = new PacketUtils(xmppConnection);
		confidMap = new ConcurrentHashMap<String, String>();
	}
	/**
	 * send 1V1 Video invite
	 * @param username the user to invite
	 * @return the result code, or the conference creation result if no conference was created
	 */
	public int sendVideoInvite(String username) {
		int res ;
		// A null or blank name returns 201 before any conference is created.
		if (username == null || username.trim().length() == 0) {
			res = 201;
			return res;
		}
		int meetingId = conferenceUtils.CreateConference(username);
		// Values above 600 are taken as a created conference id, e.g. 601 becomes the string
		// "601"; any other value, 0 included, is returned to the caller unchanged.
		if (meetingId > 600) {
			// One started call at a time: if an id is already stored under the own username, the
			// fresh conference is deleted and an already-in-meeting code is returned.
			if (confidMap.containsKey(currentUser.getUsername())) {
				Log.e("v2_android", "Can not hold another media chat.");
				conferenceUtils.DeleteConference(meetingId+"");
				res = ErrorCode.getErrorCode(ErrorCode.ErrorType.ALREADY_IN_METTING);
			} else if (!conferenceUtils.PhoneJoin(meetingId + "",
					currentUser.getUsername())) {
				Log.e("v2_android", "Failed to send video invitation.");
				conferenceUtils.DeleteConference(meetingId+"");
				res = ErrorCode.getErrorCode(ErrorCode.ErrorType.ENTERMEETING_FAILED);
			} else {
				String confid = meetingId+"";
				confidMap.put(currentUser.getUsername(), confid);
				res = packetUtils.sendVideoInvite(username, confid);
			}

		} else {
			if(meetingId==0){
				Log.e("v2_android", "Failed to create conference.");
			}
			res = meetingId;
		}
		return res;
	}
	
	/**
	 * accept a received 1on1 video invitation
	 * @param username the inviting user
	 */
	public void acceptVideoInvite(String username) {
		// On a failed join the invite stays in receiveInvite, so it can still be accepted again or
		// rejected.
		String confid = receiveInvite.get(username);
		if(!conferenceUtils.PhoneJoin(confid, currentUser.getUsername())){
			Log.v("v2_android", "Failed to accept video invitation.");
		} else {
			confidMap.put(username, confid);
			receiveInvite.remove(username);
			packetUtils.acceptVideoInvite(username);
		}
		
	}
	
	public void rejectVideoInvite(String username) {
		packetUtils.rejectVideoInvite(username);
		receiveInvite.remove(username);
	}
	/**
	 * set RemoteSurfaceView 
	 * @param local
	 * @param remote
	 * @param type
	 * @return
	 */
	public int setRemoteSurfaceView(SurfaceView local , SurfaceView remote , String type){
		return conferenceUtils.setRemoteSurfaceView(local, remote, type);
	}
	
	/**
	 * hang up the 1on1 video call
	 */
	public int endCall(String username) {
		int res = ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
		String confid;
		// Prefers the id stored under the peer's name and falls back to the one under the own
		// username, covering both accepted and started calls.
		if (confidMap.containsKey(username)) {
			confid = confidMap.get(username);
		} else {
			confid = confidMap.get(currentUser.getUsername());
		}
		Log.d("v2_android", "endCall username =" + username + "$$ meetingId ="
				+ confid + "&& threadName ="
				+ Thread.currentThread().getId());
		if (confid == null) {
			Log.v("error", "Failed to finish this media chat.");
			// With no id, no end packet is sent; the local side still quits and the map is
			// cleared, but that result is discarded and SUCCESS is returned.
			exitConference(username,null);
		} else {
			packetUtils.endCall(username);
			res = exitConference(username,confid);
		}
		return res;
	}
	/**
	 * Unlike endCall, always sends the end packet and looks only under the given username, so a
	 * null id skips deleting the conference.
	 */
	public int finishCalling(String username) {
		packetUtils.endCall(username);
		return exitConference(username,confidMap.get(username));
	}
	

	/**
	 * exit conference
	 * @return the success or failure error code
	 */
	private int exitConference(String username,String confid){
		int res=ErrorCode.getErrorCode(ErrorCode.ErrorType.ERROR_MODEL);
		// Clears every tracked id, not just this user's, before quitting; the returned code comes
		// only from PhoneQuit.
		confidMap.clear();
		Log.d("v2_android", "exitConference username =" + username + "$$ meetingId ="
				+ confid + "&& threadName ="
				+ Thread.currentThread().getId());
		if(confid!=null){
			conferenceUtils.DeleteConference(confid);
		}
		if(conferenceUtils.PhoneQuit()){
			res=ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
		}else{
			res=ErrorCode.getErrorCode(ErrorCode.ErrorType.FAILED_EXIT_MEETING);
		}
		return res;
		
	}
	/**
	 * add interface for update ui
	 * 
	 * @param sessionStatusListener
	 */
	public void addSessionStatusListener(SessionStatusListener sessionStatusListener) {
		if (sessionStatusListener != null) {
			this.sessionStatusListener =sessionStatusListener;
		}
	}
	
	/**
	 * remove the interface for update ui
	 * @param sessionStatusListener
	 */
	public void removeSessionStatusListener(
			SessionStatusListener sessionStatusListener) {
		this.sessionStatusListener = null;
	}



	public void processMessage(Message message) {
		String flag = message.getSubject();
		
		Log.d("v2_android", "P2PMediaManager message ="+message.toXML());
		// Only messages with subject videocall and a method property are handled; the peer name
		// comes from the referby property, or from the name part of the sender address when that
		// is missing or empty.
		if (flag != null && flag.equals("videocall")) {
			String method = (String) message.getProperty("method");
			if (method != null) {
				String result = (String) message.getProperty("result");
				String receivename = (String) message.getProperty("referby");
				String meetingid = (String) message.getProperty("meetingid");
				if(receivename==null||"".equals(receivename)){
					receivename=StringUtils.parseName(message.getFrom());
				}
				try{
					// With no listener set, the message is only logged, so an invite that arrives
					// then is not recorded in receiveInvite.
					if (sessionStatusListener != null) {
						if ("videoinvite".equals(method)) {
							receivename=StringUtils.parseName(receivename);
							receiveInvite.put(receivename, meetingid);
							sessionStatusListener.onCalling(receivename);
						} else if ("videoinviteres".equals(method)) {
							// A result of "1" means accepted; any other value, null included, is
							// treated as a rejection, and the own conference is left.
							if ("1".equals(result)) {
								sessionStatusListener.onSuccessful(receivename);
							} else {
								Log.d("V2_android","onRejectCall meetingId =" + confidMap.get(currentUser.getUsername()));
								sessionStatusListener.onRejectCall(receivename);
								exitConference(currentUser.getUsername(),confidMap.get(currentUser.getUsername()));
							}
						} else if ("endcall".equals(method)) {
							
							// endcall only notifies the listener; it neither clears confidMap nor
							// quits the conference.
							sessionStatusListener.onEndSessionCallback(receivename);
						}
					}else{
						Log.e("v2_android", "sessionStatusListener == null");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
		
		public boolean isHoldingMeetingOf(String username) {
			String confid;
			if (confidMap.containsKey(username)) {
				confid = confidMap.get(username);
			} else {
				confid = confidMap.get(currentUser.getUsername());
			}
			return confid != null;
		}
		

		@Override
		public void logout() {
			this.sessionStatusListener=null;
			if(!confidMap.isEmpty()){
				// The first endCall clears the whole map through exitConference; the
				// ConcurrentHashMap key view allows that change during the loop without
				// ConcurrentModificationException.
				Collection<String> usernames =Collections.unmodifiableCollection(confidMap.keySet());
				for(String username : usernames){
					endCall(username);
				}
				confidMap.clear();
			}
		}
}
