/*
 * Receives every packet from the Smack connection it is registered on and drops a packet that
 * repeats the one just before it. It hands messages to the contact manager's P2P media manager and
 * presences to the contact manager's subscription handling.
 */
package com.ralmevel;

import android.util.Log;

import com.dalsavel.data.ConnectionManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

public class PacketEventDispatcher implements PacketListener {

	/** 上一个接收的packet的id */
	private String old_packetID = "";

	/** 上一个接收的packet的接收者 */
	private String To = "";

	/** 上一个接收的packet的发出者 */
	private String From = "";

	private ConnectionManager connectionManager;

	public PacketEventDispatcher(ConnectionManager connectionManager) {
		super();
		this.connectionManager = connectionManager;
		Log.d("v2_android", "new PacketEventDispatcher ");
	}

	public void processPacket(Packet packet) {
		Log.d("v2_packet", "processPacket :" + packet.toXML());

		// 过滤与上一个相同的包
		if (old_packetID.equals(packet.getPacketID()) && To.equals(packet.getTo()) && From.equals(packet.getFrom())) {
			Log.d("v2_packet", "received this packet before");
			return;
		}
		Log.d("v2_packet", "processPacket2 :" + packet.getPacketID());
		if (packet.getPacketID() != null) {
			this.old_packetID = packet.getPacketID();
		}
		if (packet.getTo() != null) {
			this.To = packet.getTo();
		}
		if (packet.getFrom() != null) {
			this.From = packet.getFrom();
		}

		// Packets of any other type still pass the duplicate check and update the remembered
		// fields, then go nowhere.
		if (packet instanceof Message) {
			parseMessage(packet);
		} else if (packet instanceof IQ) {
			parseIQ(packet);
		} else if (packet instanceof Presence) {
			parsePresence(packet);
		}
	}

	private void parseMessage(Packet packet) {
		Message message = (Message) packet;
		Log.d("v2_packet", "processPacket3 :" + packet.getPacketID());
		connectionManager.getContactManager().getP2pMediaManager().processMessage(message);
	}

	private void parseIQ(Packet packet) {
		IQ iq = (IQ) packet;
	}

	private void parsePresence(Packet packet) {
		Presence presence = (Presence) packet;

		connectionManager.getContactManager().processSubscription(presence);
	}
}
