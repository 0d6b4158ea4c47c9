/*
 * Sends the video call signalling messages over an XMPP connection: invite, accept, reject and
 * end. Each is a Message with subject "videocall" and a "method" property, addressed to the user's
 * address without a resource, and each is skipped when the connection is null or not connected.
 */
package com.ralmevel;

import android.util.Log;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class PacketUtils 
{
	private XMPPConnection connection;
	
	public PacketUtils(XMPPConnection connection) {
		this.connection = connection;
	}
	
	//发送请求会议 
	public int sendVideoInvite(String username,String meetingid) {
		if(connection == null || !connection.isConnected()) {
			Log.d("v2_android", "sendVideoInvite failed");
			// Only the invite reports an outcome: 201 when not connected and 0 once the packet is
			// handed to the connection; the other methods return nothing.
			return 201;
		}
		Message message = new Message();
		message.setTo(SmackUtils.parseXMPPAddressWithoutResource(username, connection));
		message.setSubject("videocall");
		message.setProperty("method", "videoinvite");
		// Carries this client's own logged-in user, so the receiver knows who invited it.
		message.setProperty("referby",connection.getUser());
		message.setProperty("meetingid",meetingid);
		connection.sendPacket(message);
		Log.d("v2_android", "sendVideoInvite seccess"+message.toXML());
		return 0;
	}
	
	//接受会议请求
	public void acceptVideoInvite(String username) {
		if(connection == null || !connection.isConnected()) {
			Log.d("v2_android", "acceptVideoInvite failed");
			return ;
		}
		Message message = new Message();
		message.setTo(SmackUtils.parseXMPPAddressWithoutResource(username, connection));
		message.setSubject("videocall");
		message.setProperty("method", "videoinviteres");
		// The reply shares the method "videoinviteres" with rejection and is told apart only by
		// result, "1" here and "0" in rejectVideoInvite.
		message.setProperty("result", "1");
		connection.sendPacket(message);
		Log.d("v2_android", "acceptVideoInvite seccess"+message.toXML());
	}
	
	//拒绝会议请求
	public void rejectVideoInvite(String username) {
		if(connection == null || !connection.isConnected()) {
			Log.d("v2_android", "rejectVideoInvite failed");
			return ;
		}
		Message message = new Message();
		message.setTo(SmackUtils.parseXMPPAddressWithoutResource(username, connection));
		message.setSubject("videocall");
		message.setProperty("method", "videoinviteres");
		message.setProperty("result", "0");
		connection.sendPacket(message);
		Log.d("v2_android", "rejectVideoInvite seccess"+message.toXML());
	}
	
	// 结束会议请求
	public void endCall(String username) {
		if(connection == null || !connection.isConnected()) {
			Log.d("v2_android", "endCall failed");
			return ;
		}
		Message message = new Message();
		message.setTo(SmackUtils.parseXMPPAddressWithoutResource(username, connection));
		message.setSubject("videocall");
		message.setProperty("method", "endcall");
		connection.sendPacket(message);
		Log.d("v2_android", "endCall seccess"  + message.toXML());
	}
}
