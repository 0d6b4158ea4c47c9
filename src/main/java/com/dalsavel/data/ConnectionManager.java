/*
 * Manages a single shared XMPP session for the app, plus a second link to a file server that
 * carries portrait images. getInstance hands out the one manager. setConnectParams,
 * setPhotoDirectory and setClientValid fill the fields that the other methods later read.
 * createAccount, checkUserName and login each validate their input and then go through
 * createConnection, which builds or reuses the static connection and returns an ErrorCode value.
 * After a successful login, currentUser is filled and the ContactManager is built. Portrait upload
 * and download run on their own threads and report through AvatarListener callbacks, while logout
 * notifies LogoutListener objects before it disconnects.
 */
package com.dalsavel.data;

import android.util.Log;

import com.ralmevel.ClientValidSetting;
import com.ralmevel.ErrorCode;
import com.ralmevel.PacketEventDispatcher;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.util.StringUtils;

import weltaTro.org.DownFileCallBack;
import weltaTro.org.FileTransfer;
import weltaTro.org.UpFileCallBack;

/**
 * This class contains all actions connect with connection to XMPP server. We
 * have two parts connections: One is Smack based connection, which is used to
 * signaling transfer. Another is file server based, which is used to transfer
 * the photos, etc.
 * 
 */
public class ConnectionManager {

	/**
	 * Resource part of the full JID that login uses, so the session appears as "user@host/v2".
	 */
	public static final String RESOURCE = "v2";

	private static final Object LOCK = new Object();

	/**
	 * Created lazily by getInstance under LOCK, so concurrent first calls still create only one
	 * instance.
	 */
	private static ConnectionManager singleton = null;

	private Roster roster;
	
	private String server = null;
	
	/**
	 * Static and shared by every method. It stays null until createConnection builds it, and login
	 * resets it to null after a failed login.
	 */
	private static XMPPConnection connection = null;
	
	private String fileServer;
	
	/**
	 * Default XMPP port, kept whenever setConnectParams is given a value below 5222.
	 */
	private int normalport = 5444;

	private ClientValidSetting clientValid = new ClientValidSetting();
	
	/**
	 * Current login user
	 */
	private CurrentUser currentUser = new CurrentUser();
	
	private File photoDirectory;
	
	/**
	 * Copy-on-write lists let the upload and download threads iterate listeners while other
	 * threads add or remove them.
	 */
	private List<AvatarListener> avatarListeners = new CopyOnWriteArrayList<AvatarListener>();
	
	private ContactManager contactManager;
	
	/**
	 * Receives logout() in insertion order. loadCurrentUserInfo adds currentUser, the contact
	 * manager and its media manager here.
	 */
	private List<LogoutListener> myConnectionListeners = new CopyOnWriteArrayList<LogoutListener>();
	
	private ConnectionManager() {
		
	}

	public static ConnectionManager getInstance() {
		synchronized (LOCK) {
			if (singleton == null) {
				singleton = new ConnectionManager();
			}
		}
		return singleton;
	}
	
	public void setClientValid(ClientValidSetting clientValid) {
		this.clientValid = clientValid;
	}
	
	public void setConnectParams(String server, String fileServer, int normalport){
		this.server = server;
		this.fileServer = fileServer;
		// Ports below 5222 are ignored: with 80 the previous value (5444 by default) stays, while
		// 5223 replaces it.
		if(normalport >= 5222)
			this.normalport = normalport;
	}
	
	public void setPhotoDirectory(String path){
		File tmpPath = new File(path);
		if(!tmpPath.exists() || !tmpPath.isDirectory()){
			tmpPath.mkdir();
		}
		this.photoDirectory = tmpPath;
	}
	
	public XMPPConnection getConnection() {
		return connection;
	}
	
	/**
	 * Returns SUCCESS once a connected, not yet logged-in connection exists. If a connection is
	 * already logged in, the local part of its JID is compared with username: "bob@host/v2"
	 * against "bob" gives ALREADY_LOGGED, and any other name gives ANOTHER_ACCOUNT_LOGGED.
	 */
	private int createConnection(String server, int normalport, String username) {
		try {
			if (server != null )
			{
				if (connection == null || !connection.isConnected())
				{
					// Global Smack setting, so checkUserName's collector also waits up to 15000
					// ms.
					SmackConfiguration.setPacketReplyTimeout(15000);
					ConnectionConfiguration connConfig = new ConnectionConfiguration(server, normalport);
					connConfig.setReconnectionAllowed(false);//not allow reconnection
					connConfig.setRosterLoadedAtLogin(true);//need load rosters after login
					connConfig.setSendPresence(false);//not auto send presence
					// Smack's default debuggers need Swing; its console one works on a device too.
					System.setProperty("smack.debuggerClass", "org.jivesoftware.smack.debugger.ConsoleDebugger");
					connConfig.setDebuggerEnabled(true);//use debugger
					connection = new XMPPConnection(connConfig);
					connection.connect();
					
					
					// Add the packet dispatcher
					// Link all incoming event into one dispatcher
					connection.addPacketListener(new PacketEventDispatcher(this), null);
					
				} else {
					if (connection.getUser() != null )
					{
						// StringUtils.parseName keeps only the part before "@", so the resource
						// and domain play no part in the comparison.
						if (StringUtils.parseName(connection.getUser()).equals(username))
						{
							return ErrorCode.getErrorCode(ErrorCode.ErrorType.ALREADY_LOGGED);
						} else {
							return ErrorCode.getErrorCode(ErrorCode.ErrorType.ANOTHER_ACCOUNT_LOGGED);
						}
					}
				}
			} else {
				return ErrorCode.getErrorCode(ErrorCode.ErrorType.UNKNOWN_SERVER);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			return ErrorCode.getXMMPPException(e);
		}
		return ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
	}

	/**
	 * The account is created only if validation and connection both returned SUCCESS. Otherwise
	 * the first failing code is returned unchanged.
	 */
	public int createAccount(String username, String password) {
		int errorCode = clientValid.validNameAndPwd(username, password);
		if (errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS)) {
			errorCode = createConnection(server, normalport, username);
			if ( errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS) ) {
				try {
					if (connection != null && connection.isConnected()){
						AccountManager accountManager = connection.getAccountManager();
						accountManager.createAccount(username, password);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
					return ErrorCode.getXMMPPException(e);
				}
			}
		}
		return errorCode;
	}
	
	public int checkUserName(String username){
		int errorCode = clientValid.validName(username);
		if (errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS)) {
			errorCode = createConnection(server, normalport, username);
			if ( errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS) )
			{
				// A registration GET to the server's service name, carrying the candidate name as
				// attribute "registname". The server's error condition tells whether that name is
				// free.
				Registration checkUserRegistration = new Registration();
				checkUserRegistration.setType(IQ.Type.GET);
				checkUserRegistration.setTo(connection.getServiceName());
				Map<String, String> tempElement = new HashMap<String, String>();
				tempElement.put("registname", username);
				checkUserRegistration.setAttributes(tempElement);
				
				PacketFilter collectFilter = new AndFilter(new PacketIDFilter(checkUserRegistration.getPacketID()),
                        new PacketTypeFilter(IQ.class));
				// The collector is created before sending, so a fast reply with the same packet ID
				// is not missed. It is cancelled after waiting so it stops collecting.
				PacketCollector collector = connection.createPacketCollector(collectFilter);
				connection.sendPacket(checkUserRegistration);
				
				IQ result = (IQ) collector.nextResult(SmackConfiguration
                        .getPacketReplyTimeout());
				collector.cancel();
				// No reply within the timeout maps to NORESPONSEFROMSERVER. "not-allowed" means
				// the name is taken, and "forbidden" means the server refuses new registrations.
				if ( result == null )
				{
					errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.NORESPONSEFROMSERVER);
				} else if ( result.getError() != null ) {
					String errorMSG = result.getError().getCondition();
					if (errorMSG.equals("not-allowed")){
						errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.USER_HAS_EXIST);
					} else if ( errorMSG.equals("forbidden") ) {
						errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.NOT_ALLOW_NEWUSER_TO_REGISTER);
					}
				}
			}
		}
		
		return errorCode;
	}

	/**
	 * Login XMPP Server with username and password, then load the current
	 * user's information.
	 * 
	 * @param username
	 *            username
	 * @param password
	 *            password
	 * @return operation result
	 */
	public int login(String username, String password) {
		
		// Check format of username and password (if they are valid)
		
		Log.v("v2_android", "Start to login..." + System.currentTimeMillis() );
		
     	int errorCode = clientValid.validNameAndPwd(username, password);
		
		if (errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS))
		{
			// If this returns ALREADY_LOGGED or ANOTHER_ACCOUNT_LOGGED, login is skipped and that
			// code is returned to the caller.
			errorCode = createConnection(server, normalport, username);
			try {
				if (errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS)) {
					
					connection.login(username, password, RESOURCE);
					
					Log.d("v2_android", "auth success");
					
					// Runs only after authentication, because it reads the full JID and the
					// account attributes from the logged-in connection.
					loadCurrentUserInfo(username);
					
					Log.v("v2_android", "Finish logining..." + System.currentTimeMillis() );
				}
				
			} catch (XMPPException e) {
				e.printStackTrace();
				if (connection != null) {
					if (connection.isConnected()) {
						connection.disconnect();
					}
					// Dropping the failed connection makes the next createConnection build a fresh
					// one instead of reusing a half-opened session.
					connection = null;
				}
				errorCode = ErrorCode.getXMMPPException(e);
			}
		}
		
		return errorCode;
	}
	

	/**
	 * Upload or change myself portrait.
	 * 
	 * @param imgNormal
	 *            the big portrait
	 * @param imgThumb
	 *            the small portrait
	 * @return operation result.
	 */
	public int updateImage(File imgNormal, File imgThumb) {
		// The normal image is checked first, and the thumbnail is checked only if the normal image
		// passed. Either failure gives INVALID_IMAGE.
		int errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
		if(!clientValid.checkImageFomat(imgNormal))
		{
			errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.INVALID_IMAGE);
		}else if(!clientValid.checkImageFomat(imgThumb))
		{
			errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.INVALID_IMAGE);
		}if(errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS)) //upload files to server
		{
			// The upload runs on its own thread, so SUCCESS here only means both files passed the
			// format check. Listeners learn the actual outcome.
			uploadAvatar(imgNormal, imgThumb);
			errorCode = ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
		}
		return errorCode;
		
	}
	
	public void uploadAvatar(final File imgNormal, final File imgThumb){
		Thread uploadThread = new Thread(){
			@Override
			public void run() {
				// With no file server configured, the thread ends without uploading and without
				// notifying listeners.
				if(fileServer != null && !"".equals(fileServer.trim())){
					try {
						FileTransfer bigImage = new FileTransfer(fileServer, 9999, null);
						try {
							// A failed big-image upload is only logged, and the thumbnail upload
							// is still attempted.
							bigImage.upFile(imgNormal, currentUser.getUsername(), "BIG");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						FileTransfer smallImage = new FileTransfer(fileServer, 9999,
								null);
						
						final List<AvatarListener> als = avatarListeners;
						// Only the thumbnail's completion notifies listeners, reporting the
						// current user's name as successfully uploaded.
						smallImage.setUpFileCallBack(new UpFileCallBack(){
							public void upDone(String fileName) {
								Log.v("v2_android", "file name: "+fileName);
								for(AvatarListener avatarListener : als){
									avatarListener.uploadSuccessful(currentUser.getUsername());
								}
							}
						});
						try {
							smallImage.upFile(imgThumb, currentUser.getUsername(), "SMALL");
						} catch (Exception e1) {
							e1.printStackTrace();
						}
							
					} catch (UnknownHostException e) {
						fireAvatarListenersWhenErrorOccured(ErrorCode.getErrorCode(ErrorCode.ErrorType.UNABLECONNECTTOSERVER));
						e.printStackTrace();
					} catch (IOException e) {
						fireAvatarListenersWhenErrorOccured(ErrorCode.getErrorCode(ErrorCode.ErrorType.NORESPONSEFROMSERVER));
						e.printStackTrace();
					}
				}
			}
		};
		uploadThread.start();
	}
	
	/**
	 * Download all portraits
	 * @param users
	 */
	public void downloadAvatar(final String[] users){
		Thread downThread = new Thread(){
			@Override
			public void run() {
				// Nothing is downloaded, and no listener is notified, unless there are users to
				// fetch, a non-blank file server and an existing photo directory.
				if(users != null && users.length != 0 
						&& fileServer != null 
						&& !"".equals(fileServer.trim())
						&& photoDirectory != null && photoDirectory.exists()){
					try {
						FileTransfer fileTransfer = new FileTransfer(
								fileServer, 9999, photoDirectory.getAbsolutePath());
						final CurrentUser cu = currentUser;
						final List<AvatarListener> als = avatarListeners;
						fileTransfer.setDownFileCallBack(new DownFileCallBack(){
							@Override
							public void DownEnd(String files) {
								Log.v("v2_android", "onDownEnd...: "+files);
								// files is a comma-separated list of names such as
								// "dal_BIG,dal_SMALL". The user name is the text before the last
								// "_", so "dal_BIG" belongs to "dal".
								StringTokenizer st = new StringTokenizer(files, ",");
								String contacts = "";
								while(st.hasMoreElements()){
									String temp = (String)st.nextElement();
									ContactUser contactUser = cu.getContactUser(temp.substring(0, temp.lastIndexOf("_")));
									if(temp.indexOf("_BIG") != -1){
										File file = new File(photoDirectory, temp);
										// temp is reduced to the user name here, so the "_SMALL"
										// check below tests that shortened value.
										temp = temp.substring(0, temp.lastIndexOf("_"));
										if(file.exists()){
											if(temp.equals(currentUser.getUsername()))
												currentUser.setBigImage(file.getAbsolutePath());
											if(contactUser != null)
												contactUser.setBigImage(file.getAbsolutePath());
											// Only existing big images add a name to the list
											// given to listeners, for example "dal,bob". With none
											// found, "".split(",") passes a single empty string.
											contacts += contacts.equals("")?temp : ("," + temp);
										}
									}
									if(temp.indexOf("_SMALL") != -1){
										File file = new File(photoDirectory, temp);
										temp = temp.substring(0, temp.lastIndexOf("_"));
										if(file.exists()){
											if(temp.equals(currentUser.getUsername()))
												currentUser.setSmallImage(file.getAbsolutePath());
											if(contactUser != null)
												contactUser.setSmallImage(file.getAbsolutePath());
										}
									}
								}
								
								for(AvatarListener avatarListener : als){
									avatarListener.downloadSuccessful(contacts.split(","));
								}
							}
						});
						try {
							fileTransfer.downFiles(users);
						} catch (Exception e1) {
							// Any failure during the download itself is reported as
							// OTHER_ERROR_EXCEPTION. Failures to open the transfer are mapped
							// separately below.
							fireAvatarListenersWhenErrorOccured(ErrorCode.getErrorCode(ErrorCode.ErrorType.OTHER_ERROR_EXCEPTION));
							e1.printStackTrace();
						}
						
					} catch (UnknownHostException e) {
						fireAvatarListenersWhenErrorOccured(ErrorCode.getErrorCode(ErrorCode.ErrorType.UNABLECONNECTTOSERVER));
						e.printStackTrace();
					} catch (IOException e) {
						fireAvatarListenersWhenErrorOccured(ErrorCode.getErrorCode(ErrorCode.ErrorType.NORESPONSEFROMSERVER));
						e.printStackTrace();
					}
				}
			}
		};
		downThread.start();
	}
	
	public void addAvatarListener(AvatarListener listener){
		// Null and duplicate listeners are ignored, so each listener is notified at most once per
		// event.
		if(listener != null && !avatarListeners.contains(listener)){
			avatarListeners.add(listener);
		}
	}

	public void removeAvatarListener(AvatarListener listener){
		if(listener != null && avatarListeners.contains(listener)){
			avatarListeners.remove(listener);
		}
	}
	
	/**
	 * Change password for login
	 * 
	 * @param newPassword
	 *            new password
	 * @return operation result
	 */
	public int changePassword(String newPassword) {
		// Uses the current connection, so it needs a prior createConnection, and the server
		// applies the change to the logged-in account.
		int errorCode = clientValid.validPwd(newPassword);
		if (errorCode == ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS)) {
			try {
				AccountManager accountManager = connection.getAccountManager();
				accountManager.changePassword(newPassword);
			} catch (XMPPException e) {
				e.printStackTrace();
				errorCode = ErrorCode.getXMMPPException(e);
			}
		}
		return errorCode;
	}

	/**
	 * Change current login user to other status. e.g.: online, hidden, away
	 * etc.
	 * 
	 * @param presence
	 *            status
	 */
	public void changePresence(Presence presence) {
		
		if (connection.isConnected()){
			// A null argument means "available", and the packet sent is also stored on
			// currentUser. When disconnected, neither happens.
			if (presence == null){ 
				presence = new Presence(Presence.Type.available);
			}
			
			connection.sendPacket(presence);
			currentUser.setPresence(presence);
		}
	}

	
	/**
	 * Delete account from XMPP Server
	 * 
	 * @param id
	 *            user id
	 * @return success or not
	 */
	public int deleteAccount(String id) {
		try {
			if (connection.isConnected()){
				AccountManager accountManager = connection.getAccountManager();
				// Removes whichever account is logged in on the connection.
				accountManager.deleteAccount();
			}
		} catch (XMPPException e) {
			e.printStackTrace();
			return ErrorCode.getXMMPPException(e);
		}
		return ErrorCode.getErrorCode(ErrorCode.ErrorType.SUCCESS);
	}

	/**
	 * Load current user information, including:
	 * name, id, presence, contacts, etc.
	 * @param username
	 */
	private void loadCurrentUserInfo(String username) {
		// Load members from roster
		this.roster = connection.getRoster();
		
		currentUser.setUsername(username);
		currentUser.setUserJID(connection.getUser());
		// The nickname comes from the account attribute "name" on the server.
		currentUser.setNickname(connection.getAccountManager().getAccountAttribute("name"));
		currentUser.setPresence(new Presence(Presence.Type.available));
		currentUser.setLoadOfflineMessageEnabled(false);
		
		Log.d("v2_android", "loadCurrentUserInfo 1");
		
		// The contact manager shares the same roster, user object and connection, so roster
		// changes show up in currentUser's contacts.
		this.contactManager = new ContactManager(this.roster, this.currentUser, connection);
		this.myConnectionListeners.add(currentUser);
		this.myConnectionListeners.add(contactManager);
		this.myConnectionListeners.add(contactManager.getP2pMediaManager());
		
		Log.d("v2_android", "loadCurrentUserInfo 2");
	}

	
	/**
	 * download personal portraits from the file server.
	 * 
	 * @param uids
	 *            user ids
	 */
	public void loadPhotoFromServer(String [] uids){
		// Downloads asynchronously. The result arrives through AvatarListener.downloadSuccessful
		// or errorOccured.
		downloadAvatar(uids);
	}
	
	/**
	 * load user portrait from local disk.
	 * 
	 * @param username
	 *            user name
	 * @param type
	 *            The type of thumb were loading. 1. BIG, big image 2. SMALL,
	 *            small image 3. BOTH, all of them
	 * @return the full path of the user portrait.
	 */
	public String getPhotoFromLocal(final String username, final PhotoType type){
		// A null or empty name, or a null type, gives null. A valid query with no matching file
		// gives an empty string.
		if(username == null || "".equals(username) || type == null){
			return null;
		}
		final StringBuffer photoPath = new StringBuffer();
		// The filter always returns false; it is only used to walk the directory and collect
		// matching paths into photoPath. Only "<username>_<TYPE>" names match, the last "_"
		// ending the user name as in downloadAvatar, so "al" does not match "dal_BIG". For BIG
		// or SMALL the newest of several files (other extensions) is kept.
		final long[] newest = { -1 };
		// Needs photoDirectory from setPhotoDirectory. The callback fills photoPath as a side
		// effect while list() walks the directory.
		photoDirectory.list(new FilenameFilter(){
			public boolean accept(File dir, String filename) {
				// For "dal", "dal_BIG" passes because its last "_" is at index 3. "dal_x_BIG"
				// fails because its last "_" is at index 5.
				if(filename.startsWith(username + "_") && filename.lastIndexOf("_") == username.length()){
					String path = dir + File.separator + filename;
					if((type.equals(PhotoType.BIG) && filename.indexOf("_BIG") != -1)
							|| (type.equals(PhotoType.SMALL) && filename.indexOf("_SMALL") != -1)){
						long modified = new File(dir, filename).lastModified();
						// Starting from -1 means the first match always wins, and a later match
						// replaces it only if it is strictly newer.
						if(modified > newest[0]){
							newest[0] = modified;
							photoPath.setLength(0);
							photoPath.append(path);
						}
					}else if(type.equals(PhotoType.BOTH)){
						// BOTH collects every file of the user in list() order, for example
						// "dir/dal_BIG,dir/dal_SMALL".
						photoPath.append(photoPath.toString().length() == 0 ? path : ("," + path));
					}
				}
				return false;
			}
		});		
		Log.v("v2_android", "getPhotoFromLocal: " + photoPath.toString());
		return photoPath.toString();
	}
	
	/**
	 * Selects which portrait files getPhotoFromLocal returns: BIG and SMALL yield one path each,
	 * and BOTH yields all matches separated by commas.
	 */
	public enum PhotoType {
		BIG,
		SMALL,
		BOTH;
	}
	
	public CurrentUser getCurrentUser() {
		return currentUser;
	}
	
	public ContactManager getContactManager(){
		return this.contactManager;
	}
	
	
	public void addLogoutListener(LogoutListener listener){
		// Unlike addAvatarListener, this method does not check for duplicates, so a listener added
		// twice is notified twice.
		if(listener != null ){
			myConnectionListeners.add(listener);
		}
	}
	
	private void fireMyConnectionListenersWhenLogout(){
		for(LogoutListener listener : myConnectionListeners){
			listener.logout();
		}
	}
	
	private void fireAvatarListenersWhenErrorOccured(int errorCode){
		// Often called from the upload or download thread, so listeners run on that thread, not
		// the caller's.
		for(AvatarListener listener:avatarListeners){
			listener.errorOccured(errorCode);
		}
	}
	
	/**
	 * Logout and close connection
	 */
	public void logout() {
		Log.v("v2_android", "logout has been invoked.");
		
		// Listeners are notified while the connection is still open. The static connection is not
		// cleared, so the next createConnection sees it disconnected and builds a new one.
		fireMyConnectionListenersWhenLogout();
		
		if (connection != null && connection.isConnected()){
			connection.disconnect();
		}
		
	}
}
