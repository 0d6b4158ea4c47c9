/*
 * Receives packets from the Smack connection and routes them to an IQProcessor. Before chat, group
 * chat and file-transfer messages are handed on, their sender is cut down to the part of the
 * address after the last slash. IQPacket instances are dispatched by the namespace of their
 * top-level query element, with one processor method per namespace. Other packet classes, other
 * message types, IQs without a query element or namespace, and namespaces that match no branch do
 * not reach the processor; some of these cases are only logged.
 */
package calreno.iq;

import android.util.Log;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

import calreno.V2Application;

public class IQPacketListener implements PacketListener
{	
	private final static String mLogTag = "IQPacketListener"; 
	
	/**
	 * Set by the package-private constructor and used for every dispatch; the listener never
	 * creates a processor itself.
	 */
	IQProcessor mIQProc = null;
	
	IQPacketListener(IQProcessor iqproc)
	{
		mIQProc = iqproc;
	}

	@Override
	public void processPacket(Packet packet) 
	{

		// Only Message and IQPacket are handled, and packets of any other class pass through with
		// no effect.
		if (packet instanceof Message) 
		{
			Message message = (Message) packet;

			// 处理聊天消息
			String type = ExpandMessage.GetType(message);

			Log.i(mLogTag, "收到 Message,type：" + type);
			Log.i("recv", packet.toXML());
			if (type.equals("chat") || type.equals("groupchat")) 
			{
				// 从房间聊天消息中获取用户名
				String tempId = message.getFrom();
				int indexId = tempId.lastIndexOf("/");
				String strId = tempId.substring(indexId + 1, tempId.length());

				// Messages with a null or empty body are dropped here, so the processor only
				// receives chat messages that carry text.
				if(message.getBody() != null && message.getBody().length() != 0)
				{
					// The sender is overwritten on the received Message object itself, so the
					// processor and any other holder of this packet see the shortened name.
					message.setFrom(strId);
					mIQProc.DoChatMsg(message); // 处理聊天消息
				}
			}		
			else if (type.equals("transfile") || type.equals("grouptransfile"))
			{
				Log.i(mLogTag, "收到文件");
				
				//  从发送文件消息中获取用户名
				String tempId = message.getFrom();
				int indexId = tempId.lastIndexOf("/");
				String strId = tempId.substring(indexId + 1, tempId.length());
				
				// Unlike chat, file messages are forwarded with no body check. The same modified
				// message goes to the file handler first and then to the chat handler.
				message.setFrom(strId);
				mIQProc.DoFileTransMsg(message); // 接收文件
				mIQProc.DoChatMsg(message); // 处理聊天消息
			}
			else if (type.equals("normal"))
			{
				
			}

		} 
		else if (packet instanceof IQPacket) 
		{
			IQPacket iq = (IQPacket) packet;
			// Only the first top-level element named query is examined. Its namespace picks the
			// handler, and the whole packet, not just that element, is passed on.
			IQPacket.Element elem = iq.GetElement("query");
			if (elem == null) 
			{
				Log.e("processPacket", "elem == null"); // 如果没有query元素
			} 
			else 
			{
				Log.i("recv", packet.toXML());
				String namespace = elem.GetNamespace();
				// Branches are tested in order with exact, case-sensitive string equality, and the
				// first match wins. A namespace that matches no branch is ignored without logging.
				if (namespace == null) 
				{
					Log.e("recv iq", "namespace is null"); // 如果没有命名空间
				} 
				else if (namespace.equals("dalsavel:conf:user")) 
				{ 
					// 会议用户列表
					mIQProc.DoConfUser(iq);
				} 
				else if (namespace.equals("dalsavel:object:share")) 
				{ // 文件
					mIQProc.DoObjectShare(iq);
				} 
				else if (namespace.equals("dalsavel:conf:capability")) 
				{ // 学员能力
					mIQProc.DoCapability(iq);
				} 
				else if (namespace.equals("dalsavel:conf:videostatus")) 
				{ // 视频状态变更消息
					mIQProc.DoVideoStatus(iq);
				} 
				else if (namespace.equals("dalsavel:mg:createudpforaudio")) 
				{ // 创建udp
					mIQProc.DoCreateUdpForAudio(iq);
				} 
				else if (namespace.equals("dalsavel:voice:mute")) 
				{ 
					// 音频控制消息
					mIQProc.DoVoiceMute(iq);
				} 
				else if (namespace.equals("dalsavel:voice:accept")) 
				{ 
					// 接受 语音
					mIQProc.DoVoiceAccept(iq);
				} 
				else if (namespace.equals("dalsavel:video:accept")) 
				{ 
					// 接受视频
					mIQProc.DoVideoAccept(iq);
				} 
				else if (namespace.equals("dalsavel:conf:enter")) 
				{ // 用户进入消息
					mIQProc.DoConfEnter(iq);
				} 
				else if (namespace.equals("dalsavel:share:browse")) 
				{ // 视频广播
					mIQProc.DoSharedBrowse(iq);
				} 
				else if (namespace.equals("dalsavel:conf:chair")) 
				{ // 主席消息
					mIQProc.DoConfChair(iq);
				} 
				else if (namespace.equals("dalsavel:conf:sendvideo")) 
				{ // 发送视频请求
					mIQProc.DoSendVideo(iq);
				} 
				else if (namespace.equals("dalsavel:conf:sync")) 
				{ 
					// 同步教室状态
					mIQProc.DoConfSync(iq);
				} 
				else if (namespace.equals("dalsavel:conf:syncmmidlist")) 
				{ // 同步教室设备
					mIQProc.DoSyncList(iq);
				} 		
				else if (namespace.equals("dalsavel:video:accept")) 
				{ // 接受视频
					mIQProc.DoVideoAccept(iq);
				} 
				else if (namespace.equals("dalsavel:video:close")) 
				{ // 关闭视频
					mIQProc.DoVideoClose(iq);
				} 
				else if (namespace.equals("dalsavel:video:refuse")) 
				{ // 拒绝视频
					mIQProc.DoVideoRefuse(iq);
				} 
				else if (namespace.equals("dalsavel:conf:alarm")) 
				{ // 教室断网告警
					mIQProc.DoConfAlarm(iq);
				} 
				else if (namespace.equals("dalsavel:conf:wannaTransportMM")) 
				{ // 切换视频源
					mIQProc.DoWannaTransportMM(iq);
				} 
				else if (namespace.equals("dalsavel:conf:lock")) 
				{ // 锁定/解锁教室
					mIQProc.DoConfLock(iq);
				} 
				else if (namespace.equals("dalsavel:conf:kick")) 
				{ // 踢用户离开教室
					mIQProc.DoConfKick(iq);
				} 
				else if (namespace.equals("dalsavel:conf:statusTransferOk")) 
				{ 
					// Takes no argument, so only the arrival of this namespace matters and the
					// packet contents are not read.
					mIQProc.DostatusTransferOk();// 设置被动断开教室标识
				} 
				else if (namespace.equals("dalsavel:conf:wannaEnter")) 
				{
					mIQProc.DoWannaEnter(iq);// 用户请求处理，同步教室时，双音的处理
				} 
				else if (namespace.equals("dalsavel:conf:mmsrc")) 
				{ // 移动设备请求视频，同步教室时，移动播放器的处理
					mIQProc.DoMMsrc(iq);
				} 
				else if (namespace.equals("dalsavel:conf:deviceremove")) 
				{ 
					// 收到结束同步消息，处理同步教室时，移动播放器的处理
					mIQProc.DoDeviceRemove(iq);
				} 
				else if (namespace.equals("dalsavel:conf:mode")) 
				{ 
					// 教室模式切换
					mIQProc.DoConfMode(iq);
				} 
				else if (namespace.equals("dalsavel:voice:apply")) 
				{ 
					// 语音申请
					mIQProc.DoVoiceApply(iq);
				} 
				else if (namespace.equals("dalsavel:voice:muteall")) 
				{ 
					// 全哑状态
					mIQProc.DoVoiceMuteAll(iq);
				} 
				else if (namespace.equals("dalsavel:wb:ctrl")) 
				{ 
					// 白板控制
					mIQProc.DoWbCtrl(iq);
				} 
				else if (namespace.equals("dalsavel:voice:refuse")) 
				{ 
					// 拒绝语音
					mIQProc.DoVoiceRefuse(iq);
				} 
				else if (namespace.equals("dalsavel:conf:video")) 
				{ 
					// 视频窗口显示，窗口个数，窗口摄像头
					mIQProc.DoConfVideo(iq);
				} 
				else if (namespace.equals("dalsavel:conf:chairadv")) 
				{ 
					// 禁止聊天，白板，摄像头
					mIQProc.DoChatForbid(iq);
				} 
				else if (namespace.equals("dalsavel:mg:createtransport")) 
				{ 
					// 创建UDP的通知，通知MG创建媒体通道
					mIQProc.DoCreatetransport(iq);
				} 
				else if (namespace.equals("dalsavel:file:transmit")) 
				{ 
					// 发送文件
					mIQProc.DoTransferFile(iq);
				} 
				else if (namespace.equals("dalsavel:conf:videorevolve")) 
				{ 
					// 视频轮询
				} 
				else if (namespace.equals("dalsavel:doc:share")) 
				{ // 文件的共享与关闭
					mIQProc.DoDocShare(iq);
				} 
				else if (namespace.equals("dalsavel:conf:eraisinghand")) 
				{ // 主持人收到举手通知
					mIQProc.DoRaisingHand(iq);
				} 
				else if (namespace.equals("dalsavel:s2s:status")) 
				{ 
					// 移动集群服务器的状态
					mIQProc.DoS2SStatus(iq);
				} 
				else if (namespace.equals("dalsavel:conf:callingname")) 
				{ 
					// 收到对端被接听的信息
					if (V2Application.mHasLogin) 
					{
						// Calling-name notifications are handled only if V2Application.mHasLogin
						// is true when the packet arrives; otherwise they are dropped.
						mIQProc.DoCallingName(iq);
					}

				} 
				else if (namespace.equals("dalsavel:conf:calluser")) 
				{
					// 收到对端回话的moid
					mIQProc.DoCallUser(iq);
				} 
				else if (namespace.equals("dalsavel:video:reset")) 
				{ 
					// 收到移动设备被踢出会议室信息
					mIQProc.DoVideoReset(iq);
				} 
				else if (namespace.equals("dalsavel:conf:screenshare")) 
				{
					// 收到推送屏幕共享
					mIQProc.DoScreenShare(iq);
				} 
				else if (namespace.equals("dalsavel:conf:desktopshare")) 
				{
					// 收到推送桌面共享
					mIQProc.DoDesktopShare(iq);
				}
			}
		}

	}
}
