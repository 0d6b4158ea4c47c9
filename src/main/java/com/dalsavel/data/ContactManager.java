/*
 * Mirrors the XMPP roster of the logged-in user into the CurrentUser model of ContactUser and
 * ContactGroup objects, and passes roster, presence, subscription and chat events on to registered
 * listeners. The constructor loads the roster entries and, when enabled, the offline messages,
 * indexing them by sender name together with their offline node ids so they can later be deleted
 * per sender. As a RosterListener it keeps the model in step with added, updated and deleted
 * entries and with presence changes, but it listens to the roster only while at least one
 * ContactChangeListener is registered. Incoming subscription presences arrive through
 * processSubscription, which dispatches by type, and acceptSubscription and refuseSubscription
 * send the answers. logout clears the message caches and the listener lists.
 */
package com.dalsavel.data;

import android.util.Log;

import com.ralmevel.SmackUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.ChatStateManager;
import org.jivesoftware.smackx.OfflineMessageManager;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;

/**
 * Acts as the single roster listener and logout hook for one connection and one CurrentUser.
 */
public class ContactManager implements RosterListener, LogoutListener {

	/**
	 * Property key set to "true" on a presence in presenceChanged when a contact goes unavailable
	 * during a call with them, so listeners can tell that case apart.
	 */
	public static final String Offline_On_Calling = "offline_on_calling";

	/**
	 * Nickname and group given by refuseSubscription to an entry it accepts; entriesAdded and
	 * entriesUpdated remove any roster entry whose name equals this same "assistantNick" text.
	 */
	private static final String ASSISTANT_NICK = "assistantNick";
	private static final String ASSISTANT_GROUP = "assistantGroup";
	/**
	 * The one dispatcher registered with the ChatManager while chatManagerListeners is non-empty;
	 * it forwards each chatCreated call to every listener in that list.
	 */
	private ChatManagerListener chatManagerListener;
	private ChatManager chatManager;
	private ChatStateManager chatStateManager;
	private Roster roster;
	private CurrentUser currentUser;
	private XMPPConnection connection;
	private Collection<SubscribeListener> subscribeListeners;
	private Collection<ChatManagerListener> chatManagerListeners;
	private Collection<ContactChangeListener> contactChangeListeners;
	private OfflineMessageManager offlineMessageManager;
	/**
	 * These three are assigned only by loadOfflineMessages, so they stay null when offline loading
	 * is disabled or the first load throws; getOfflineMessages and deleteOfflineMessages rely on
	 * them being set.
	 */
	private List<String> messageSenderList;
	private Map<String, List<Message>> messageMap;
	/**
	 * Offline node ids per sender, used to delete that sender's messages on the server.
	 */
	private Map<String, List<String>> timestampMap;
	/**
	 * Last known availability per username, written by presenceChanged or by subscribe (whether
	 * the request carried "when"); refuseSubscription picks its path from it.
	 */
	private Map<String, Boolean> isSenderAvailableMap;
	private P2PMediaManager p2pMediaManager;
	/**
	 * Chats made by createChat, keyed by bare JID, so repeated calls for one user reuse one Chat.
	 */
	private Map<String, Chat> userChats = new ConcurrentHashMap<String, Chat>();
	/**
	 * Comma-separated usernames of valid contacts, built once in loadContactList; valid users "a"
	 * then "b" give "a,b". Later roster events do not change it.
	 */
	private String contacts = "";

	/**
	 * Leaves every field except userChats and contacts null, which is why
	 * removeContactChangeListener, removeSubscribeListener and logout check for null.
	 */
	public ContactManager() {

	}

	/**
	 * All fields and listener collections are set before initialize runs, because loading the
	 * contacts reads roster and currentUser.
	 */
	public ContactManager(Roster roster, CurrentUser cs,
			XMPPConnection connection) {
		this();
		this.roster = roster;
		this.connection = connection;
		this.currentUser = cs;
		chatManager = connection.getChatManager();
		chatStateManager = ChatStateManager.getInstance(connection);
		subscribeListeners = new CopyOnWriteArrayList<SubscribeListener>();
		chatManagerListeners = new CopyOnWriteArrayList<ChatManagerListener>();
		contactChangeListeners = new CopyOnWriteArrayList<ContactChangeListener>();
		isSenderAvailableMap = new ConcurrentHashMap<String, Boolean>();
		p2pMediaManager = new P2PMediaManager(roster, cs, connection);
		initialize();
	}

	/**
	 * The contact model is built first; offline messages are fetched only if the user setting
	 * allows it.
	 */
	private void initialize() {
		loadContactList();

		if (currentUser.isLoadOfflineMessageEnabled()) {
			Log.v("v2_android", "begin to load offline messages.");
			loadOfflineMessages();
			Log.v("v2_android", "finish loading offline messages.");
		}
	}

	/**
	 * 初始化联系人列表
	 */
	private void loadContactList() {
		// Manual mode makes Smack leave subscription requests to the application instead of
		// answering them itself; processSubscription handles them.
		roster.setSubscriptionMode(Roster.SubscriptionMode.manual);
		Collection<RosterEntry> collection = roster.getEntries();
		for (RosterEntry rosterEntry : collection) {
			// The ContactUser keeps the full JID and its local part as username, e.g. "bob@host"
			// gives username "bob".
			ContactUser contactUser = new ContactUser(rosterEntry.getUser(),
					StringUtils.parseName(rosterEntry.getUser()),
					rosterEntry.getName(),
					roster.getPresence(rosterEntry.getUser()),
					rosterEntry.getType());
			// A user in several roster groups is added to each ContactGroup, linked both ways; a
			// group unknown to currentUser is created on first sight. An entry with no groups is
			// only added to currentUser.
			for (RosterGroup rosterGroup : rosterEntry.getGroups()) {
				ContactGroup contactGroup = currentUser.getContactGroup(rosterGroup
						.getName());
				if (contactGroup == null) {
					contactGroup = new ContactGroup(rosterGroup.getName());
					currentUser.addContactGroup(contactGroup);
				}
				contactGroup.addContactUser(contactUser);
				contactUser.addContactGroup(contactGroup);
			}
			currentUser.addContactUser(contactUser);

			// Only valid contacts go into the comma list.
			if (contactUser.isValid()) {
				contacts += (contacts.equals("") ? contactUser.getUsername()
						: ("," + contactUser.getUsername()));
			}

		}
	}

	/**
	 * 加载离线消息
	 */
	private void loadOfflineMessages() {
		// Created on first load and reused afterwards.
		if (offlineMessageManager == null) {
			offlineMessageManager = new OfflineMessageManager(connection);
			Log.v("v2_android",
					"offlineMessageManager has been initialized successully.");
		}
		try {
			Iterator<Message> messageIterator = offlineMessageManager
					.getMessages();
			Log.v("v2_android", "offline messages have been load successfully.");
			// Caches are replaced on each load; if getMessages throws, the previous caches stay
			// (null on the first load).
			messageSenderList = new ArrayList<String>();
			messageMap = new HashMap<String, List<Message>>();
			timestampMap = new HashMap<String, List<String>>();
			while (messageIterator.hasNext()) {
				Message message = messageIterator.next();
				// The offline extension carries the node that identifies the message on the
				// server; a message without it is cached but gets no node, so a per-sender delete
				// cannot reach it.
				OfflineMessageInfo omi = (OfflineMessageInfo) message
						.getExtension("offline",
								"http://jabber.org/protocol/offline");
				// Messages are grouped by the local part of the sender JID, so "bob@host/phone"
				// and "bob@host/pc" both land under "bob".
				String username = StringUtils.parseName(message.getFrom());
				List<Message> tempMessages = messageMap.get(username);
				if (tempMessages == null) {
					tempMessages = new ArrayList<Message>();
					messageMap.put(username, tempMessages);
					// A sender is appended only when first seen, so the list holds each sender
					// once, in order of first message.
					messageSenderList.add(username);
				}
				tempMessages.add(message);
				if (omi != null) {
					List<String> timeStamps = timestampMap.get(username);
					if (timeStamps == null) {
						timeStamps = new ArrayList<String>();
						timestampMap.put(username, timeStamps);
					}
					timeStamps.add(omi.getNode());
				}
			}
			Log.v("v2_android",
					"offline messages have been put into data source objects successully.");
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The roster listener is registered only when the first listener arrives; a listener already
	 * in the list is not added again.
	 */
	public void addContactChangeListener(ContactChangeListener listener) {
		if (listener != null) {
			if (contactChangeListeners.isEmpty()) {
				roster.addRosterListener(this);
			}
			if (!contactChangeListeners.contains(listener)) {
				contactChangeListeners.add(listener);
			}
		}
	}

	/**
	 * Once the list is empty this object stops receiving roster events; removing an unknown
	 * listener from an empty list still unregisters.
	 */
	public void removeContactChangeListener(ContactChangeListener listener) {
		if (contactChangeListeners != null) {
			contactChangeListeners.remove(listener);
			if (contactChangeListeners.isEmpty()) {
				roster.removeRosterListener(this);
			}
		}
	}

	/**
	 * Null and duplicate listeners are ignored.
	 */
	public void addSubscribeListener(SubscribeListener listener) {
		if (listener != null && !subscribeListeners.contains(listener)) {
			subscribeListeners.add(listener);
		}
	}

	public void removeSubscribeListener(SubscribeListener listener) {
		if (subscribeListeners != null) {
			subscribeListeners.remove(listener);
		}
	}

	/**
	 * Only the roster entry of a known contact is renamed; the ContactUser nickname follows when
	 * the roster reports the change to entriesUpdated.
	 */
	public void updateContactNickName(String username, String contactNick) {
		ContactUser contactUser = currentUser.getContactUser(username);
		if (username.equals("assistantNick")) {
			username += "s";
		}
		if (contactUser != null) {
			RosterEntry entry = roster.getEntry(contactUser.getUserJID());
			entry.setName(contactNick);
		}
	}

	/**
	 * The username becomes a bare JID, missing or empty groups default to "My Contacts", and a
	 * failure from createEntry reaches the caller.
	 */
	public void addContact(String username, String contactNick, String[] groups)
			throws XMPPException {
		String userJID = SmackUtils.parseXMPPAddressWithoutResource(username,
				connection);
		if (groups == null || groups.length == 0) {
			groups = new String[] { "My Contacts" };
		}
		try {
			roster.createEntry(userJID, contactNick, groups);
		} catch (XMPPException e) {
			throw e;
		}
	}

	/**
	 * The removed-by-owner flag is set before removal so that entriesDeleted, run when the roster
	 * reports the deletion, notifies listeners. Unknown usernames are ignored.
	 */
	public void deleteContact(String username) throws XMPPException {
		ContactUser contactUser = currentUser.getContactUser(username);
		if (contactUser != null) {
			try {
				contactUser.setRemovedByOwner(true);
				RosterEntry entry = roster.getEntry(contactUser.getUserJID());
				roster.removeEntry(entry);
			} catch (XMPPException e) {
				throw e;
			}
		}
	}

	/**
	 * The group is created on the roster and in the model only when the model does not have it
	 * yet.
	 */
	public void createContactGroup(String name) {
		ContactGroup contactGroup = currentUser.getContactGroup(name);
		if (contactGroup == null) {
			roster.createGroup(name);
			ContactGroup newContactGroup = new ContactGroup(name);
			currentUser.addContactGroup(newContactGroup);
		}
	}

	/**
	 * Each entry is taken out of the roster group one at a time; a failure on one entry is logged
	 * and the rest still run.
	 */
	public void removeContactGroup(String name) {
		ContactGroup contactGroup = currentUser.getContactGroup(name);
		if (contactGroup != null) {
			RosterGroup rosterGroup = roster.getGroup(name);

			Collection<RosterEntry> rosterEntries = Collections
					.synchronizedCollection(rosterGroup.getEntries());
			for (RosterEntry entry : rosterEntries) {
				try {
					rosterGroup.removeEntry(entry);
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The roster group and the matching ContactGroup are renamed together; nothing happens when
	 * the model does not know the old name.
	 */
	public void renameContactGroup(String name, String newName) {
		ContactGroup contactGroup = currentUser.getContactGroup(name);
		if (contactGroup != null) {
			RosterGroup rosterGroup = roster.getGroup(name);
			rosterGroup.setName(newName);
			contactGroup.setName(newName);
		}
	}

	@Override
	public void entriesAdded(Collection<String> addresses) {
		Log.v("v2_android", "entriesAdded has been invoked.");
		Iterator<ContactChangeListener> listenerIterator = contactChangeListeners
				.iterator();
		while (listenerIterator.hasNext()) {
			ContactChangeListener rcl = listenerIterator.next();
			Iterator<String> iterator = addresses.iterator();
			while (iterator.hasNext()) {
				String username = iterator.next();
				RosterEntry rosterEntry = roster.getEntry(username);

				username = StringUtils.parseName(rosterEntry.getUser());
				ContactUser contactUser = currentUser.getContactUser(username);
				if (contactUser == null) {
					contactUser = new ContactUser(rosterEntry.getUser(),
							username, rosterEntry.getName(),
							roster.getPresence(rosterEntry.getUser()),
							rosterEntry.getType());
				}

				Log.v("v2_android", "entriesAdded...rosterEntry.type: "
						+ rosterEntry.getType() + " contactUser.type: "
						+ contactUser.getType() + " time: "
						+ System.currentTimeMillis());

				for (RosterGroup rosterGroup : rosterEntry.getGroups()) {
					ContactGroup contactGroup = currentUser
							.getContactGroup(rosterGroup.getName());
					if (contactGroup == null) {
						contactGroup = new ContactGroup(rosterGroup.getName());
						currentUser.addContactGroup(contactGroup);
					}
					contactGroup.addContactUser(contactUser);
					contactUser.addContactGroup(contactGroup);
				}
				currentUser.addContactUser(contactUser);

				if (contactUser.isValid()) {
					rcl.onContactAdd(username);
				}
				if ("assistantNick".equals(rosterEntry.getName())) {
					try {
						roster.removeEntry(rosterEntry);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public void entriesDeleted(Collection<String> addresses) {
		Log.v("v2_android", "entriesDeleted has been invoked.");
		Iterator<String> iterator = addresses.iterator();
		while (iterator.hasNext()) {
			String username = iterator.next();
			username = StringUtils.parseName(username);
			ContactUser contactUser = currentUser.getContactUser(username);
			if (contactUser != null) {
				Log.v("v2_android", "entriesDeleted... contactUser.type: "
						+ contactUser.getType() + " time: "
						+ System.currentTimeMillis());
				if ((contactUser.isRemovedByOwner() || (!contactUser
						.isRemovedByOwner()
						&& !contactUser.isUnfiled() && !contactUser
							.isSubscribedByOwner()))
						&& !"assistantNick".equals(
								contactUser.getNickname())) {
					for (ContactChangeListener rcl : contactChangeListeners) {
						rcl.onContactDelete(username);
					}
				}
				// The contact leaves the model whatever was reported, and both flags are reset
				// afterwards.
				currentUser.removeContactUser(contactUser);
				contactUser.setRemovedByOwner(false);
				contactUser.setSubscribedByOwner(false);
			}
		}
	}

	@Override
	public void entriesUpdated(Collection<String> addresses) {
		Log.v("v2_android", "entriesUpdated has been invoked.");
		Iterator<String> iterator = addresses.iterator();
		while (iterator.hasNext()) {
			String username = iterator.next();
			RosterEntry rosterEntry = roster.getEntry(username);

			ContactUser contactUser = currentUser
					.getContactUser(StringUtils.parseName(rosterEntry
							.getUser()));
			Log.v("v2_android", "entriesUpdateed...rosterEntry.type: "
					+ rosterEntry.getType() + " contactUser.type: "
					+ (contactUser == null ? null : contactUser.getType())
					+ " time: " + System.currentTimeMillis());
			if (contactUser != null) {

				boolean isNewMember = false;
				username = StringUtils.parseName(rosterEntry.getUser());

				if (!contactUser.isValid()
						&& RosterPacket.ItemType.both.equals(rosterEntry
								.getType())) {
					isNewMember = true;
				}
				// On change, name and type are copied in, removeContactGroup is called with null,
				// the groups are re-added from the entry and the group list refreshed.
				if (contactUser.hasChanged(rosterEntry)) {
					contactUser.updateContactUser(rosterEntry.getName(),
							rosterEntry.getType());
					contactUser.removeContactGroup(null);
					for (RosterGroup rosterGroup : rosterEntry.getGroups()) {
						ContactGroup contactGroup = currentUser
								.getContactGroup(rosterGroup.getName());
						if (contactGroup == null) {
							contactGroup = new ContactGroup(
									rosterGroup.getName());
							currentUser.addContactGroup(contactGroup);
						}
						contactGroup.addContactUser(contactUser);
						contactUser.addContactGroup(contactGroup);
					}
					currentUser.refreshContactGroupList();
					// Existing members with a both subscription get onContactUpdate; other types
					// get no notice here.
					if (RosterPacket.ItemType.both.equals(rosterEntry
							.getType()) && !isNewMember) {
						for (ContactChangeListener rcl : contactChangeListeners) {
							rcl.onContactUpdate(username);
						}
					}
				}
				// Entries named "assistantNick" are dropped from the roster here as in
				// entriesAdded.
				if ("assistantNick".equals(rosterEntry.getName())) {
					try {
						roster.removeEntry(rosterEntry);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
				}

				// Sent after the removal attempt and after the model update, so listeners see the
				// updated contact.
				if (isNewMember) {
					Log.v("v2_android", "isNewMember onContactAdd: "
							+ username);
					for (ContactChangeListener rcl : contactChangeListeners) {
						rcl.onContactAdd(username);
					}
				}
			}
		}
	}

	@Override
	public void presenceChanged(Presence presence) {
		Log.v("v2_android", "presenceChanged has been invoked.");
		Iterator<ContactChangeListener> listenerIterator = contactChangeListeners
				.iterator();
		while (listenerIterator.hasNext()) {
			ContactChangeListener rcl = listenerIterator.next();
			ContactUser contactUser = currentUser.getContactUser(StringUtils
					.parseName(presence.getFrom()));
			String username = contactUser != null ? contactUser.getUsername()
					: StringUtils.parseName(presence.getFrom());
			if (contactUser != null) {
				isSenderAvailableMap.put(username, presence.isAvailable());
				contactUser.setPresence(presence);
			}
			if (!presence.isAvailable()
					&& p2pMediaManager.isHoldingMeetingOf(username)) {
				Log.v("v2_android", username + " is off line when we are on calling.");
				p2pMediaManager.finishCalling(username);
				presence.setProperty(Offline_On_Calling, "true");
			}
			rcl.onPresenceChanged(presence);
		}
	}

	/**
	 * Returns the string built once while loading the roster.
	 */
	public String getContacts() {
		return contacts;
	}

	/**
	 * Synchronized so subscription presences are handled one at a time. The packet must be a
	 * Presence, otherwise the cast throws; types other than the four below are ignored.
	 */
	public synchronized void processSubscription(Packet packet) {
		if (SmackUtils.isSubscription((Presence) packet)) {
			Presence presence = (Presence) packet;
			if (presence.getType() == Presence.Type.subscribe) {
				subscribe(presence);
			} else if (presence.getType() == Presence.Type.unsubscribe) {
				unsubscribe(presence);
			} else if (presence.getType() == Presence.Type.subscribed) {
				subscribed(presence);
			} else if (presence.getType() == Presence.Type.unsubscribed) {
				unsubscribed(presence);
			}
		}
	}

	/**
	 * A request from a user already in the model is accepted at once with their nickname and first
	 * group, or "My Contacts" when unfiled. Otherwise each SubscribeListener is asked, with the
	 * "when" property as message, and the sender's availability is recorded as whether that
	 * property was present.
	 */
	private void subscribe(Presence presence) {
		Log.v("v2_android", "subscribe has been invoked.");
		ContactUser contactUser = currentUser.getContactUser(StringUtils
				.parseName(presence.getFrom()));
		if (contactUser != null) {
			acceptSubscription(contactUser.getUsername(),
					contactUser.getNickname(), contactUser.isUnfiled() ? "My Contacts"
							: contactUser.getMyGroups().get(0).getName());
		} else {
			Iterator<SubscribeListener> subscribeIterator = subscribeListeners
					.iterator();
			while (subscribeIterator.hasNext()) {
				SubscribeListener subscribeListener = subscribeIterator.next();
				String message = (String) presence.getProperty("when");
				String username = StringUtils.parseName(presence.getFrom());
				isSenderAvailableMap.put(username, message != null);
				subscribeListener.subscribe(username, message);
			}
		}
	}

	/**
	 * An empty username or group aborts; an empty nickname falls back to the username. The
	 * nickname "assistantNick" becomes "assistantNicks", so the roster callbacks do not remove the
	 * entry. A new or groupless entry is created in the group; otherwise the group is created if
	 * missing (also in the model) and the entry renamed and added. The subscribed presence is sent
	 * even if the roster update threw.
	 */
	public void acceptSubscription(String username, String nickname,
			String groupName) {
		if (username == null || "".equals(username)) {
			Log.v("error",
					"Username must not be null or empty.(acceptSubscription)");
			return;
		}
		if (nickname == null || "".equals(nickname)) {
			Log.v("error",
					"Nickname must not be null or empty.(acceptSubscription)");
			nickname = username;
		}
		if (groupName == null || "".equals(groupName)) {
			Log.v("error",
					"GroupName must not be null or empty.(acceptSubscription)");
			return;
		}
		if ("assistantNick".equals(nickname)
				&& groupName.equals(groupName)) {
			nickname = nickname + "s";
		}
		Log.v("v2_android", "acceptSubscription has been invoked.");
		String userJID = SmackUtils.parseXMPPAddressWithoutResource(username,
				connection);
		RosterEntry entry = roster.getEntry(userJID);
		try {
			if (entry == null || entry.getGroups().size() == 0) {
				roster.createEntry(userJID, nickname,
						new String[] { groupName });
			} else {
				RosterGroup rosterGroup = roster.getGroup(groupName);
				if (rosterGroup == null) {
					rosterGroup = roster.createGroup(groupName);
					ContactGroup contactGroup = new ContactGroup(groupName);
					currentUser.addContactGroup(contactGroup);
				}
				entry.setName(nickname);
				rosterGroup.addEntry(entry);
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		Presence subscribedPacket = new Presence(Presence.Type.subscribed);
		subscribedPacket.setTo(userJID);
		connection.sendPacket(subscribedPacket);
	}

	/**
	 * If the sender was recorded available, an unsubscribe with an "originator" property is sent,
	 * the property unsubscribe checks on incoming requests. Otherwise the request is accepted into
	 * the assistant group. The containsKey check keeps the Boolean lookup from unboxing null.
	 */
	public void refuseSubscription(String username) {
		Log.v("v2_android", "refuseSubscription has been invoked.");
		String userJID = SmackUtils.parseXMPPAddressWithoutResource(username,
				connection);
		if (isSenderAvailableMap.containsKey(username)
				&& isSenderAvailableMap.get(username)) {
			Presence presence = new Presence(Presence.Type.unsubscribe);
			presence.setProperty("originator", username);
			presence.setTo(userJID);
			connection.sendPacket(presence);
		} else {
			// Sender is not available: accept into the assistant group; the
			// entry is removed again when the roster reports it.
			userJID = SmackUtils.parseXMPPAddressWithoutResource(username,
					connection);
			RosterEntry entry = roster.getEntry(userJID);
			try {
				if (entry == null || entry.getGroups().size() == 0) {
					roster.createEntry(userJID, ASSISTANT_NICK,
							new String[] { ASSISTANT_GROUP });
				}
			} catch (XMPPException e) {
				e.printStackTrace();
			}
			Presence subscribedPacket = new Presence(Presence.Type.subscribed);
			subscribedPacket.setTo(userJID);
			connection.sendPacket(subscribedPacket);
		}
	}

	/**
	 * For each listener, a sender with a roster entry is marked subscribedByOwner when the request
	 * carries "originator", and the entry is removed; if removal throws, an unsubscribed presence
	 * answers instead. The listener hears unsubscribe only for an entry of type none that the
	 * owner did not remove.
	 */
	private void unsubscribe(Presence presence) {
		Log.v("v2_android", "unsubscribe has been invoked.");
		Iterator<SubscribeListener> subscribeIterator = subscribeListeners
				.iterator();
		while (subscribeIterator.hasNext()) {
			SubscribeListener subscribeListener = subscribeIterator.next();
			RosterEntry entry = roster.getEntry(presence.getFrom());
			if (entry != null) {
				ContactUser contactUser = currentUser
						.getContactUser(StringUtils.parseName(presence
								.getFrom()));

				if (presence.getProperty("originator") != null) {
					contactUser.setSubscribedByOwner(true);
				}
				try {
					roster.removeEntry(entry);
				} catch (XMPPException e) {
					Presence subscribedPacket = new Presence(
							Presence.Type.unsubscribed);
					subscribedPacket.setTo(presence.getFrom());
					connection.sendPacket(subscribedPacket);
					e.printStackTrace();
				}
				if (RosterPacket.ItemType.none.equals(entry.getType())
						&& !contactUser.isRemovedByOwner()) {
					subscribeListener.unsubscribe(StringUtils.parseName(presence
							.getFrom()));
				}
			}
		}
	}

	/**
	 * Forwards the sender's local part to every SubscribeListener.
	 */
	private void subscribed(Presence presence) {
		Log.v("v2_android", "subscribed has been invoked.");
		String username = StringUtils.parseName(presence.getFrom());
		Iterator<SubscribeListener> subscribeIterator = subscribeListeners
				.iterator();
		while (subscribeIterator.hasNext()) {
			SubscribeListener subscribeListener = subscribeIterator.next();
			subscribeListener.subscribed(username);
		}
	}

	/**
	 * Forwards the sender's local part to every SubscribeListener.
	 */
	private void unsubscribed(Presence presence) {
		Log.v("v2_android", "unsubscribed has been invoked.");
		Iterator<SubscribeListener> subscribeIterator = subscribeListeners
				.iterator();
		while (subscribeIterator.hasNext()) {
			SubscribeListener subscribeListener = subscribeIterator.next();
			subscribeListener.unsubscribed(StringUtils.parseName(presence
					.getFrom()));
		}
	}

	/**
	 * With a null groupId the online counts of all groups are summed, then one is subtracted per
	 * online contact in several groups: an online user in groups A and B counts 2, minus 1, giving
	 * 1. Otherwise the named group's count, or 0 when unknown.
	 */
	public int countAvailableContact(String groupId) {
		int count = 0;
		if (groupId == null) {
			for (ContactGroup contactGroup : currentUser.getContactGroupList()) {
				count += contactGroup.getCountOfOnline();
			}
			for (ContactUser contactUser : currentUser.getContactUserList()) {
				if (contactUser.isOnline()) {
					if (contactUser.isInMultiGroup()) {
						count--;
					}
				}
			}
		} else {
			ContactGroup contactGroup = currentUser.getContactGroup(groupId);
			if (contactGroup != null) {
				count = contactGroup.getCountOfOnline();
			}
		}
		return count;
	}

	/**
	 * The same Chat is returned for the same bare JID; on later calls the listener passed is not
	 * attached.
	 */
	public Chat createChat(String username, MessageListener listener) {
		String userJID = SmackUtils.parseXMPPAddressWithoutResource(username,
				connection);
		// Smack keeps its chats by JID privately, so the chats made here are kept in userChats.
		Chat chat = userChats.get(userJID);
		if (chat == null) {
			chat = chatManager.createChat(userJID, listener);
			userChats.put(userJID, chat);
		}
		return chat;
	}

	/**
	 * Null chat or message is ignored; send failures are logged, not thrown.
	 */
	public void sendMessage(Chat chat, String message) {
		if (chat != null && message != null) {
			try {
				chat.sendMessage(message);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same handling as the String overload, for a prepared Message.
	 */
	public void sendMessage(Chat chat, Message message) {
		if (chat != null && message != null) {
			try {
				chat.sendMessage(message);
			} catch (XMPPException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Null chat or listener is ignored.
	 */
	public void addMessageListener(Chat chat, MessageListener messageListener) {
		if (messageListener != null && chat != null) {
			chat.addMessageListener(messageListener);
		}
	}

	public void removeMessageListener(Chat chat,
			MessageListener messageListener) {
		if (messageListener != null && chat != null) {
			chat.removeMessageListener(messageListener);
		}
	}

	/**
	 * The first listener causes one dispatcher to be built and registered; later ones only join
	 * the list. Duplicates are not checked, so a listener added twice gets each event twice.
	 */
	public void addChatManagerListener(
			ChatManagerListener chatManagerListener) {
		if (chatManagerListener != null) {
			if (chatManagerListeners.isEmpty()) {
				this.chatManagerListener = new ChatManagerListener() {
					@Override
					public void chatCreated(Chat chat, boolean locally) {
						Iterator<ChatManagerListener> iterator = chatManagerListeners
								.iterator();
						while (iterator.hasNext()) {
							ChatManagerListener chatManagerListener = iterator
									.next();
							chatManagerListener.chatCreated(chat, locally);
						}
					}
				};
				chatManager.addChatListener(this.chatManagerListener);
			}
			chatManagerListeners.add(chatManagerListener);
		}
	}

	/**
	 * The dispatcher is unregistered from the ChatManager once the list is empty.
	 */
	public void removeChatManagerListener(
			ChatManagerListener chatManagerListener) {
		if (chatManagerListener != null) {
			if (chatManagerListeners.contains(chatManagerListener)) {
				chatManagerListeners.remove(chatManagerListener);
			}
			if (chatManagerListeners.isEmpty()) {
				chatManager.removeChatListener(this.chatManagerListener);
			}
		}
	}

	/**
	 * Failures to send the state are logged only.
	 */
	public void setCurrentState(ChatState state, Chat chat) {
		try {
			chatStateManager.setCurrentState(state, chat);
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A ChatStateListener is attached as an ordinary message listener on the chat.
	 */
	public void addChatStateListener(Chat chat, ChatStateListener listener) {
		addMessageListener(chat, listener);
	}

	public void removeChatStateListener(Chat chat, ChatStateListener listener) {
		removeMessageListener(chat, listener);
	}

	/**
	 * A null username merges all senders' messages into a new list; a known sender gets the cached
	 * list itself, so changes by the caller alter the cache; an unknown sender gets a new empty
	 * list.
	 */
	public List<Message> getOfflineMessages(String username) {
		List<Message> messages;
		if (username == null) {
			messages = new ArrayList<Message>();
			for (List<Message> listItem : messageMap.values()) {
				messages.addAll(listItem);
			}
		} else if (messageMap.containsKey(username)) {
			messages = messageMap.get(username);
		} else {
			messages = new ArrayList<Message>();
		}
		return messages;
	}

	/**
	 * Returns the cached list itself, which deleteOfflineMessages and the caller share.
	 */
	public List<String> getOfflineMessageSenders() {
		return messageSenderList;
	}

	/**
	 * A null username deletes everything on the server, then clears all caches. Otherwise only
	 * senders with stored nodes are deleted, by those nodes; a sender without nodes keeps its
	 * cached messages. If the server call throws, the caches stay unchanged.
	 */
	public void deleteOfflineMessages(String username) {
		try {
			if (username == null) {
				offlineMessageManager.deleteMessages();
				messageMap.clear();
				timestampMap.clear();
				messageSenderList.clear();
			} else {
				if (timestampMap.containsKey(username)) {
					offlineMessageManager.deleteMessages(timestampMap
							.get(username));
					messageMap.remove(username);
					timestampMap.remove(username);
					messageSenderList.remove(username);
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	public P2PMediaManager getP2pMediaManager() {
		return p2pMediaManager;
	}

	@Override
	public void logout() {
		if (messageMap != null) {
			messageMap.clear();
		}
		if (timestampMap != null) {
			timestampMap.clear();
		}
		if (subscribeListeners != null) {
			subscribeListeners.clear();
		}
		if (chatManagerListeners != null) {
			chatManagerListeners.clear();
		}
		if (contactChangeListeners != null) {
			contactChangeListeners.clear();
		}
	}

}
