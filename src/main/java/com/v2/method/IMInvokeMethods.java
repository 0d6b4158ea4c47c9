package com.v2.method;

import android.view.SurfaceView;

import com.raldetra.ConferenceUtils;
import com.ralmevel.ErrorCode;
import com.ralmevel.ErrorCode.ErrorType;
import com.ralmevel.FileUtils;
import com.dalsavel.data.AvatarListener;
import com.dalsavel.data.ConnectionManager;
import com.dalsavel.data.ConnectionManager.PhotoType;
import com.dalsavel.data.ContactChangeListener;
import com.dalsavel.data.ContactGroup;
import com.dalsavel.data.ContactManager;
import com.dalsavel.data.ContactUser;
import com.dalsavel.data.CurrentUser;
import com.dalsavel.data.P2PMediaManager;
import com.dalsavel.data.ReceiveFileListener;
import com.dalsavel.data.SendFileListener;
import com.dalsavel.data.SessionStatusListener;
import com.dalsavel.data.SubscribeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;

/**
 * 实现IM客户端API
 */

public class IMInvokeMethods {

	/**
	 * Null until a login returns 0 and again after logout; every contact, chat and subscription
	 * method checks it and quietly does nothing or returns a not-logged-in value while it is null.
	 */
	private ContactManager contactManager;
	/**
	 * Only a non-blank value is stored, so once set this field can never go back to null or empty.
	 */
	private String filePath = null;
	/**
	 * Created on the first addSendFileListener call; sendFile passes it to the upload even while
	 * it is still null.
	 */
	private List<SendFileListener> sendFilelisteners = null;
	private ConnectionManager connectionManager;
	/**
	 * Taken from the contact manager on a successful login and cleared on logout; the video and
	 * session-status methods depend on it.
	 */
	private P2PMediaManager p2pMediaManager;
	

	/**
	 * Private so that getInstance is the only way to obtain the facade.
	 */
	private IMInvokeMethods(){
		connectionManager = ConnectionManager.getInstance();
	}
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		// A null or blank path is ignored and the previous value is kept.
		if (filePath != null && filePath.trim().length() >0) {
			this.filePath = filePath;
		}
	}

	private static IMInvokeMethods singleton = null;
	private static final Object LOCK = new Object();

	public static IMInvokeMethods getInstance() {
		// Creation happens under LOCK, so concurrent first calls still yield a single instance.
		synchronized (LOCK) {
			if (singleton == null) {
				singleton = new IMInvokeMethods();
			}
			return singleton;
		}
	}

	/**
	 * 设置文件服务器与IM服务器连接参数。
	 * 
	 * @param imServer
	 *            IM服务器IP
	 * @param confServer
	 *            会议服务器地址
	 * @param fileServer
	 *            文件服务器地址
	 * @param port
	 *            IM服务器端口。
	 * 
	 */
	public void setConnectParams(String imServer, String confServer, String fileServer,
			int port) {
		// Both IM server and file server are applied only when imServer is non-blank; a blank
		// imServer also discards fileServer and port.
		if (null != imServer && imServer.trim().length() >0) {
			connectionManager.setConnectParams(imServer, fileServer, port);
		}
		// The conference address is set on its own, so it can change even when the IM parameters
		// are skipped.
		if (null != confServer && confServer.trim().length() >0) {
			ConferenceUtils.setConferenceAddress(confServer);
		}
	}

	/**
	 * 设置photo的存储位置。
	 * 
	 * @param path
	 *            文件夹路径
	 */
	public void setPhotoDirectory(String path) {
		connectionManager.setPhotoDirectory(path);
	}

	/**
	 * 获取当前登录用户
	 * 
	 * @return 当前控制对象
	 */
	public CurrentUser getCurrentUser() {
		return connectionManager.getCurrentUser();
	}

	/**
	 * 获取当前登录用户的联系人列表
	 * 
	 * @return 联系人列表，如果当前未登录，或者未加载出来，则返回null。
	 */
	public List<ContactUser> getContactUserList() {
		CurrentUser cu = connectionManager.getCurrentUser();
		return cu == null ? null : cu.getContactUserList();
	}

	/**
	 * 获取当前登录用户的联系人组列表
	 * 
	 * @return 联系人组列表，如果当前未登录，或者未加载出来，则返回null。
	 */
	public List<ContactGroup> getContactGroupList() {
		CurrentUser cu = connectionManager.getCurrentUser();
		return cu == null ? null : cu.getContactGroupList();
	}


	/**
	 * 查询当前登录用户的离线消息
	 * 
	 * @param from
	 *            消息发送者
	 * @return 离线消息列表，如果当前未登录，则返回null。
	 */
	public List<Message> getOfflineMessages(String from) {
		// Null signals "not logged in"; a logged-in caller with a blank sender gets an empty list
		// rather than null.
		if (null == contactManager) {
			return null;
		}
		List<Message> list=new ArrayList<Message>();
		if (from != null && from.trim().length() > 0) {
			list = contactManager.getOfflineMessages(from);
		}
		return list;
	}

	/**
	 * 查询当前登录用户的所有离线消息发送方
	 * 
	 * @return 返回离线发送方名列表
	 */
	public List<String> getOfflineMessageSenders() {
		return contactManager == null ? null : contactManager.getOfflineMessageSenders();
	}

	/**
	 * 删除当前登录用户的离线消息
	 * 
	 * @param from 消息发送者
	 */
	public void deleteOfflineMessages(String from) {
		if (null != contactManager && from != null
				&& from.trim().length() > 0) {
			contactManager.deleteOfflineMessages(from);
		}
	}

	/**
	 * 获取当前登录用户的自定义头像
	 * 
	 * @return 头像，如果当前未登录，或者未加载出来，则返回null。
	 */
	public String getAvatar() {
		CurrentUser cu = connectionManager.getCurrentUser();
		return cu == null ? null : cu.getBigImage();
	}

	/**
	 * 获取当前登录用户的在线状态
	 * 
	 * @return 在线状态，如果当前未登录，或者未加载出来，则返回null。
	 */
	public Presence getPresence() {
		CurrentUser cu = connectionManager.getCurrentUser();
		return cu == null ? null : cu.getPresence();
	}

	/**
	 * 统计当前登录用户指定组的在线成员数量，失败返回0
	 * 
	 * @return 在线用户数量
	 */
	public int countAvailableContact(String name) {
		// 0 doubles as the failure value, so a group with no one online cannot be told apart from
		// an error.
		int count = 0;
		if (null == contactManager) {
			return count;
		}
		if (null != name && name.trim().length() > 0) {
			count = contactManager.countAvailableContact(name);
		}
		return count;
	}

	/**
	 * 创建新的帐号
	 * 
	 * @return 错误码
	 */
	public int createAccount(String username, String password) {
		return connectionManager.createAccount(username, password);
	}

	/**
	 * 删除账户
	 * 
	 * @return 错误码
	 */
	public int deleteAccount(String username) {
		return connectionManager.deleteAccount(username);
	}

	/**
	 * 添加联系人
	 * 
	 * @param username
	 *            联系人
	 * @param nickname
	 *            联系人昵称
	 * @param groupName
	 *            联系人所属组名称
	 * @return 错误码
	 */
	public int addContact(String username, String nickname, String[] groupName) {
		int errorcode = 0;
		// 105 is returned for any null argument; blank strings are not rejected here.
		if (username == null || nickname == null || groupName == null) {
			errorcode = 105;
		} else {
			if (null == contactManager) {
				errorcode = ErrorCode.getErrorCode(ErrorType.CURRENT_CLIENT_NOT_LOGIN);
			} else {
				try {
					contactManager.addContact(username, nickname, groupName);
				} catch (XMPPException e) {
					e.printStackTrace();
					// The XMPP error is turned into a code and returned early, skipping the
					// success code below.
					errorcode = ErrorCode.getXMMPPException(e);
					return errorcode;
				}
				errorcode = ErrorCode.getErrorCode(ErrorType.SUCCESS);
			}
		}
		return errorcode;
	}

	/**
	 * 删除联系人
	 * 
	 * @param username
	 *            联系人用户名
	 * @return 错误码
	 */
	public int deleteContact(String username) {
		int errorcode = 0;
		// Unlike addContact, a blank username is also rejected with 105.
		if (username == null || username.trim().length() == 0) {
			errorcode = 105;
		} else {
			if (null == contactManager) {
				errorcode = ErrorCode.getErrorCode(ErrorType.CURRENT_CLIENT_NOT_LOGIN);
			} else {
				try {
					contactManager.deleteContact(username);
				} catch (XMPPException e) {
					e.printStackTrace();
					errorcode = ErrorCode.getXMMPPException(e);
					return errorcode;
				}
				errorcode = ErrorCode.getErrorCode(ErrorType.SUCCESS);
			}
		}
		return errorcode;
	}

	/**
	 * 获取当前登录用户的联系人
	 * 
	 * @param username
	 *            用户名
	 * @return 联系人，如果不存在，则返回null。
	 */
	public ContactUser getContactUser(String username) {
		CurrentUser cu = connectionManager.getCurrentUser();
		if (null == cu || username == null || username.trim().length() == 0) {
			return null;
		}
		// The current user is fetched a second time here, not the cu checked above.
		return connectionManager.getCurrentUser().getContactUser(username);

	}

	/**
	 * 从服务器批量加载图片 如果已存在则不下载
	 * 
	 * @param filenames
	 *            图片文件名列表
	 */
	public void loadPhotoFromServer(String[] filenames) {
		if (null == filenames || filenames.length == 0) {
			return;
		}
		connectionManager.loadPhotoFromServer(filenames);
	}
	
	
	/**
	 * 获取所有联系人的jid列表
	 * 
	 * @return 联系人列表，如果当前未登录，或者未加载出来，则返回null。
	 */
	public String [] getContactUserNameList(){
		
		// The manager returns one comma-joined string; an empty string splits into a one-element
		// array holding "".
		return contactManager == null ? null : contactManager.getContacts().split(",");
	}

	/**
	 * 获取当前登录用户的联系人组群
	 * 
	 * @param groupname
	 *            联系人组群用户名
	 * @return 联系人组群，如果不存在，则返回null。
	 */
	public ContactGroup getContactGroup(String groupname) {
		CurrentUser cu = connectionManager.getCurrentUser();
		if (null == cu || groupname == null || groupname.trim().length() == 0) {
			return null;
		}
		return connectionManager.getCurrentUser().getContactGroup(groupname);

	}

	/**
	 * 模糊查询联系人
	 * 
	 * @param slurUsername
	 *            用户名片段
	 * @return 用户名包含该片段的联系人列表，如果当前未登录，或者未加载出来，则返回null。
	 */
	public List<ContactUser> queryContact(String slurUsername) {
		List<ContactUser> users = getContactUserList();
		if (users == null) {
			return null;
		}
		List<ContactUser> found = new ArrayList<ContactUser>();
		for (ContactUser user : users) {
			if (user.getUsername() != null && user.getUsername().contains(slurUsername)) {
				found.add(user);
			}
		}
		return found;
	}

	/**
	 * 更新用户联系人昵称
	 * 
	 * @param username
	 *            用户名
	 * @param newNickname
	 *            新昵称
	 * @return 错误码
	 */
	public int updateContactNickName(String username, String newNickname) {
		if (null == contactManager) {
			return ErrorCode.getErrorCode(ErrorType.CURRENT_CLIENT_NOT_LOGIN);
		}
		// Blank arguments skip the update, but the method still returns 0 as if it had succeeded.
		if (username != null && username.trim().length() > 0 && newNickname != null
				&& newNickname.trim().length() > 0) {
			contactManager.updateContactNickName(username, newNickname);
		}
		return 0;
	}

	/**
	 * 创建一个新的聊天会话，并返回。
	 * 
	 * @param username
	 *            聊天的对方用户
	 * @param messageListener
	 *            接收消息监听器
	 * @return 聊天会话
	 */
	public Chat createChat(String username, MessageListener messageListener) {
		if (null == contactManager || username == null
				|| username.trim().length() <= 0) {
			return null;
		}
		// A null listener gives null, the same result as being logged out, so callers cannot tell
		// the two apart.
		if (null == messageListener) {
			return null;
		}
		return contactManager.createChat(username, messageListener);

	}

	/**
	 * 向指定用户发送聊天消息
	 * 
	 * @param chat
	 *            聊天会话
	 * @param message
	 *            消息
	 */
	public void sendMessage(Chat chat, String message) {
		if (null == contactManager || null == chat || null == message) {
			return;
		}
		contactManager.sendMessage(chat, message);

	}

	/**
	 * 向指定用户发送消息
	 * 
	 * @param chat
	 *            聊天会话
	 * @param message
	 *            消息
	 */
	public void sendMessage(Chat chat, Message message) {
		if (null == contactManager || null == chat || null == message) {
			return;
		}
		contactManager.sendMessage(chat, message);

	}

	/**
	 * 发送状态
	 * 
	 * @param state
	 *            聊天状态
	 * @param chat
	 *            聊天会话
	 */
	public void setCurrentState(ChatState state, Chat chat) {
		if (null == contactManager || null == state || null == chat) {
			return;
		}
		contactManager.setCurrentState(state, chat);

	}

	/**
	 * 检测用户名是否存在
	 * 
	 * @param username
	 *            用户名
	 * @return 错误码
	 */
	public int checkUserName(String username) {
		return connectionManager.checkUserName(username);
	}

	/**
	 * 客户端登陆登录。
	 * 
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @return 错误码
	 */
	public int login(String username, String password) {
		// Only result 0 counts as success; any other code leaves the earlier managers in place.
		int result = connectionManager.login(username, password);
		if(result ==0){
			contactManager = connectionManager.getContactManager();
			// Assumes the connection manager hands back a contact manager after a successful
			// login.
			p2pMediaManager = contactManager.getP2pMediaManager();
		}
		return result;
	}

	/**
	 * 改变在线状态
	 * 
	 * @param presence
	 *            在线状态
	 */
	public void changePresence(Presence presence) {
		connectionManager.changePresence(presence);

	}

	/**
	 * 客户端退出登录
	 */
	public void logout() {
		// Shares LOCK with getInstance, so logout and first-time creation do not overlap.
		synchronized (LOCK){
			connectionManager.logout();
			contactManager = null;
			p2pMediaManager = null;
		}
	}

	/**
	 * 修改密码
	 * 
	 * @param password
	 *            新密码
	 * @return 错误代码。
	 */
	public int changePassword(String password) {

		return connectionManager.changePassword(password);
	}

	/**
	 * 上传头像
	 * 
	 * @param normalImg
	 *            普通尺寸照片文件
	 * @param smallImg
	 *            小尺寸照片文件
	 * @return 错误码
	 */
	public int updateImage(File normalImg, File smallImg) {
		// The upload goes ahead if either file is present; only both null gives 105.
		if (null != normalImg || null != smallImg) {
			return connectionManager.updateImage(normalImg, smallImg);
		}
		return 105;
	}

	/**
	 * 从本地获取图片
	 * 
	 * @param jid
	 *            用户名
	 * @param type
	 *            图片大小类型
	 * @return 如果不存在，则返回null
	 */
	public String getPhotoFromLocal(String jid, PhotoType type) {
		return connectionManager.getPhotoFromLocal(jid, type);

	}

	/**
	 * 添加 监听器 监听图片改变
	 * 
	 * @param listener
	 *            监听头像改变监听器
	 */
	public void addAvatarListener(AvatarListener listener) {
		connectionManager.addAvatarListener(listener);

	}

	/**
	 * 移除监听器
	 * 
	 * @param listener
	 *            监听头像改变监听器
	 */
	public void removeAvatarListener(AvatarListener listener) {
		connectionManager.removeAvatarListener(listener);
	}

	/**
	 * 添加接收文件监听器
	 * 
	 * @param listener
	 *            接受文件监听器
	 */
	public void addReceiveFileListener(ReceiveFileListener listener) {
		if (null == listener) {
			return;
		}
		FileUtils.addReceiveFileListener(listener);
	}

	/**
	 * 添加发送文件监听器
	 * 
	 * @param listener
	 *            发送文件监听器
	 */
	public void addSendFileListener(SendFileListener listener) {
		// The list is created before the null check, so even a null listener causes it to be
		// allocated.
		if (sendFilelisteners == null) {
			sendFilelisteners = new ArrayList<SendFileListener>();
		}
		if (null != listener) {
			sendFilelisteners.add(listener);
		}
	}

	/**
	 * 删除接收文件监听器
	 * 
	 * @param listener
	 *            接受文件监听器
	 */
	public void removeReceiveFileListener(ReceiveFileListener listener) {
		if (null == listener) {
			return;
		}
		FileUtils.removeReceiveFileListener(listener);
	}

	/**
	 * 删除发送文件监听器
	 * 
	 * @param listener
	 *            发送文件监听器
	 */
	public void removeSendFileListener(SendFileListener listener) {
		if (sendFilelisteners != null && sendFilelisteners.size() > 0
				&& null != listener) {
			sendFilelisteners.remove(listener);
		}
	}

	/**
	 * 发送文件
	 * 
	 * @param file
	 *            发送对象文件
	 * @param to
	 *            接收方
	 */
	
	public void sendFile(File file,String to) {
		// Nothing is sent and nothing reported when there is no live connection; listeners only
		// hear about uploads that start.
		if(file==null||to==null) return ;
		XMPPConnection connection = connectionManager.getConnection();
		if (null != connection && connection.isConnected()) {
			FileUtils.upFileToServer(file, connection, to, sendFilelisteners, "v2");
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param filePath
	 *            文件路径
	 */
	public void downloadFile(String filePath) {
		if(null==filePath) return;
		XMPPConnection connection = connectionManager.getConnection();
		if (null != connection && connection.isConnected()) {
			FileUtils.downFileFromServer(filePath, connection);
		}
	}

	/**
	 * 添加联系人数据监听器
	 * 
	 * @param listener
	 *            联系人数据监听器
	 */
	public void addContactChangeListener(ContactChangeListener listener) {
		if (contactManager == null || null == listener) {
			return;
		}
		// Always true at this point, because of the early return above.
		if (null != contactManager) {
			contactManager.addContactChangeListener(listener);
		}

	}

	/**
	 * 删除联系人数据状态监听器。
	 * 
	 * @param listener
	 *            联系人数据监听器
	 */
	public void removeContactChangeListener(ContactChangeListener listener) {
		if (null == contactManager || null == listener) {
			return;
		}
		contactManager.removeContactChangeListener(listener);
	}

	/**
	 * 添加接收消息监听器。
	 * 
	 * @param chat
	 *            聊天会话
	 * @param listener
	 *            接收消息监听器
	 */
	public void addMessageListener(Chat chat, MessageListener listener) {
		if (null == contactManager || null == chat || null == listener) {
			return;
		}
		contactManager.addMessageListener(chat, listener);
	}

	/**
	 * 删除接收消息监听器。
	 * 
	 * @param chat
	 *            聊天会话
	 * @param listener
	 *            接收消息监听器
	 */
	public void removeMessageListener(Chat chat, MessageListener listener) {
		if (null == contactManager || null == chat || null == listener) {
			return;
		}
		contactManager.removeMessageListener(chat, listener);
	}

	/**
	 * 添加新会话创建监听
	 * 
	 * @param listener
	 *            对话创建监听器
	 */
	public void addChatManagerListener(ChatManagerListener listener) {
		if (null == contactManager || null == listener) {
			return;
		}
		contactManager.addChatManagerListener(listener);
	}

	/**
	 * 删除新会话创建监听
	 * 
	 * @param listener
	 *            对话创建监听器
	 */
	public void removeChatManagerListener(ChatManagerListener listener) {
		if (null == contactManager || null == listener) {
			return;
		}
		contactManager.removeChatManagerListener(listener);
	}

	
	/**
	 * 添加聊天状态改变监听
	 * 
	 * @param chat
	 *            聊天相关
	 * @param listener
	 *            聊天状态改变监听器
	 */
	public void addChatStateListener(Chat chat, ChatStateListener listener) {
		if (null == contactManager || null == chat || null == listener) {
			return;
		}
		contactManager.addChatStateListener(chat, listener);
	}

	/**
	 * 删除聊天状态改变监听
	 * 
	 * @param chat
	 *            聊天相关
	 * @param listener
	 *            聊天状态改变监听器
	 */
	public void removeChatStateListener(Chat chat, ChatStateListener listener) {
		if (null == contactManager || null == chat || null == listener) {
			return;
		}
		contactManager.removeChatStateListener(chat, listener);

	}

	
	/**
	 * 添加客户端连接状态监听器
	 * 
	 * @param listener
	 *            数据监听器
	 */
	public void addConnectionListener(ConnectionListener listener) {
		// Listeners attach to the current connection object only, so one added before the
		// connection exists is dropped.
		if (null != listener && null != connectionManager.getConnection()) {
			connectionManager.getConnection().addConnectionListener(listener);
		}

	}

	/**
	 * 删除客户端连接状态监听器
	 * 
	 * @param listener
	 *            数据监听器
	 */
	public void removeConnectionListener(ConnectionListener listener) {
		if (null == connectionManager.getConnection() || null == listener) {
			return;
		}
		connectionManager.getConnection().removeConnectionListener(listener);
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * 添加会话状态监听器
	 * @param sessionStatusListener
	 *            会话状态监听器
	 */
	public void addSessionStatusListener(
			SessionStatusListener sessionStatusListener) {
		if (p2pMediaManager != null && null != sessionStatusListener) {
			p2pMediaManager.addSessionStatusListener(sessionStatusListener);
		}
	}

	/**
	 * 删除会话状态监听器
	 * 
	 * @param sessionStatusListener
	 *            会话状态监听器
	 */
	public void removeSessionStatusListener(
			SessionStatusListener sessionStatusListener) {
		if (p2pMediaManager != null && null != sessionStatusListener) {
			p2pMediaManager.removeSessionStatusListener(sessionStatusListener);
		}
	}

	/**
	 * 添加添加好友监听器
	 * 
	 * @param subscribeListener
	 *            添加好友监听器
	 */
	public void addSubscribeListener(SubscribeListener subscribeListener) {
		if (contactManager != null && null != subscribeListener) {
			contactManager.addSubscribeListener(subscribeListener);
		}
	}

	/**
	 * 删除添加好友监听器
	 * 
	 * @param subscribeListener
	 *            添加好友监听器
	 */
	public void removeSubscribeListener(SubscribeListener subscribeListener) {
		if (contactManager != null && null != subscribeListener) {
			contactManager.removeSubscribeListener(subscribeListener);
		}
	}

	/**
	 * 接受添加邀请
	 * 
	 * @param jid
	 *            邀请人JID
	 * @param name
	 *            邀请人昵称
	 * @param groupName
	 *            邀请人所在分组
	 */
	public void acceptSubscription(String jid, String name, String groupName) {
		if (contactManager != null) {
			contactManager.acceptSubscription(jid, name, groupName);
		}
	}

	/**
	 * 拒绝添加邀请
	 * 
	 * @param jid
	 *            邀请人JID
	 */
	public void refuseSubscription(String jid) {
		if (contactManager != null) {
			contactManager.refuseSubscription(jid);
		}
	}

	/**
	 * 邀请对方进行视频聊天
	 * 
	 * @param targetJid
	 *            对方JID
	 * @return 错误码
	 */
	public int sendVideoInvite(String targetJid) {
		if (null == p2pMediaManager) {
			return ErrorCode.getErrorCode(ErrorType.CURRENT_CLIENT_NOT_LOGIN);
		}
		if (targetJid == null || targetJid.trim().length() == 0) {
			// 201 marks a blank target, checked only after the login check.
			return 201;
		}
		return p2pMediaManager.sendVideoInvite(targetJid);
	}

	/**
	 * 接受视频邀请
	 * 
	 * @param targetJid
	 *            邀请人JID
	 */
	public void acceptVideoInvite(String targetJid) {
		if (p2pMediaManager != null) {
			p2pMediaManager.acceptVideoInvite(targetJid);
		}

	}

	/**
	 * 拒绝视频邀请
	 * 
	 * @param targetJid
	 *            邀请人JID
	 */
	public void rejectVideoInvite(String targetJid) {
		if (p2pMediaManager != null) {
			p2pMediaManager.rejectVideoInvite(targetJid);
		}
	}

	/**
	 * 设置视频SurfaceView
	 * 
	 * @param videoSV
	 *            本地视频SurfaceView
	 * @param remoteVideoSV
	 *            接收端视频SurfaceView
	 * @param remoteUserJID
	 *            视频接收端JID
	 * @return 错误码 0-正常
	 */
	public int setRemoteSurfaceView(SurfaceView videoSV, SurfaceView remoteVideoSV,
			String remoteUserJID) {
		int res = ErrorCode.getErrorCode(ErrorType.FAILED_SET_SURFACEVIEW);
		// remoteUserJID is not checked here; only the manager and the two views must be non-null.
		if (null != p2pMediaManager && null != videoSV && null != remoteVideoSV) {
			res = p2pMediaManager.setRemoteSurfaceView(videoSV, remoteVideoSV, remoteUserJID);
		}
		return res;
	}

	/**
	 * 结束会话
	 * 
	 * @param targetJid
	 *            对方JID
	 * @return 错误码
	 */
	public int endCall(String targetJid) {
		// A missing media manager and the default share the ERROR_MODEL code; a null target gives
		// PARAMETER_NULL.
		int res = ErrorCode.getErrorCode(ErrorType.ERROR_MODEL);
		if (null == p2pMediaManager) {
			res = ErrorCode.getErrorCode(ErrorType.ERROR_MODEL);
		}else if(null == targetJid){
			res = ErrorCode.getErrorCode(ErrorType.PARAMETER_NULL);
		}else{
			res = p2pMediaManager.endCall(targetJid);
		}
		return res;
	}

}
