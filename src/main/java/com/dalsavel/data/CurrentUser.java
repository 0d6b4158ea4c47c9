/*
 * Holds the logged-in user's profile and media flags, together with the roster of contacts and
 * groups that user owns. Each of the two lists is guarded by locking on the list itself. The list
 * getters return fresh lists: contacts whose type is both ways, and groups holding at least one
 * such contact. Removing a contact or a group also unlinks it from the other side, and
 * refreshContactGroupList drops groups left without users. On logout both lists are emptied.
 */
package com.dalsavel.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.packet.Presence;

/**
 * Current user
 *
 */
public class CurrentUser implements LogoutListener{

	/** big image url */
	private String bigImage;
	
	/** small image url */
	private String smallImage;
	
	/** the user JID */
	private String userJID;
	
	/** user's username */
	private String username;
	
	/** the user's nickname */
	private String nickname;
	
	
	/**
	 * Microphone and camera flags start as available until set otherwise.
	 */
	private boolean isMicAvailable = true;
	
	private boolean isCameraAvailable = true;
	
	/** user's status and presence */
	private Presence presence;
	
	/** contain all of the users which user add */
	private List<ContactUser> contactUserList = new ArrayList<ContactUser>();
	
	/** contain all of groups that current user contain*/
	private List<ContactGroup> contactGroupList = new ArrayList<ContactGroup>();
	
	/** indicate whether loadlOfflinemsg function enabled */
	private boolean loadOfflineMessageEnabled = true;
	
	public CurrentUser() {
		super();
	}
	
	public CurrentUser(String userJID, String username, String nickname,
			String bigImage, String smallImage, Presence presence) {
		this();
		this.userJID = userJID;
		this.username = username;
		this.nickname = nickname;
		this.bigImage = bigImage;
		this.smallImage = smallImage;
		this.presence = presence;
		
	}
	

	/**
	 * @return the bigImage
	 */
	public String getBigImage() {
		return bigImage;
	}

	/**
	 * @param bigImage the bigImage to set
	 */
	public void setBigImage(String bigImage) {
		this.bigImage = bigImage;
	}

	/**
	 * @return the smallImage
	 */
	public String getSmallImage() {
		return smallImage;
	}

	/**
	 * @param smallImage the smallImage to set
	 */
	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}
	/**
	 * @return Is Camera Available
	 */
	public boolean isCameraAvailable() {
		return isCameraAvailable;
	}

	public void setCameraAvailable(boolean isCameraAvailable) {
		this.isCameraAvailable = isCameraAvailable;
	}
	/**
	 * @return Is Mic Available
	 */
	public boolean isMicAvailable() {
		return isMicAvailable;
	}

	public void setMicAvailable(boolean isMicAvailable) {
		this.isMicAvailable = isMicAvailable;
	}
	/**
	 * @return the nickname
	 */
	public String getNickname() {
		return nickname;
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * @return the presence
	 */
	public Presence getPresence() {
		return presence;
	}

	/**
	 * @param presence the presence to set
	 */
	public void setPresence(Presence presence) {
		this.presence = presence;
	}

	/**
	 * @return the userJID
	 */
	public String getUserJID() {
		return userJID;
	}

	/**
	 * @param userJID the userJID to set
	 */
	public void setUserJID(String userJID) {
		this.userJID = userJID;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the contactUserList
	 */
	public List<ContactUser> getContactUserList() {
		// Builds a new list, so callers never see or change the internal one; contacts whose
		// isValid is false, meaning their roster type is not both, are left out.
		List<ContactUser> tempUserList = new ArrayList<ContactUser>();
		synchronized (contactUserList) {
			for (ContactUser contactUser : contactUserList) {
				if (contactUser.isValid()) {
					tempUserList.add(contactUser);
				}
			}
			return tempUserList;
		}
		
	}
	
	/**
	 * @return the contactGroupList
	 */
	public List<ContactGroup> getContactGroupList() {
		List<ContactGroup> tempGroupList = new ArrayList<ContactGroup>();
		synchronized (contactGroupList) {
			for (ContactGroup contactGroup : contactGroupList) {
				// A group is kept once it has at least one valid contact; the break stops it being
				// added again for each further valid member.
				for (ContactUser contactUser : contactGroup.getMyUsers()) {
					if (contactUser.isValid()) {
						tempGroupList.add(contactGroup);
						break;
					}
				}
			}
			return tempGroupList;
		}

	}

	
	public void addContactUser(ContactUser contactUser) {
		synchronized (contactUserList) {
			// contains relies on equals, which ContactUser does not override, so duplicates are
			// detected by identity only.
			if (!contactUserList.contains(contactUser)) {
				this.contactUserList.add(contactUser);
			}
		}
	}
	
	public void removeContactUser(ContactUser contactUser) {
		synchronized (contactUserList) {
			// Unlinks the contact from every group before dropping it, so no group keeps a
			// reference to a removed contact.
			for (ContactGroup contactGroup : this.contactGroupList) {
				contactGroup.removeContactUser(contactUser);
			}
			this.contactUserList.remove(contactUser);
		}
	}
	
	public void addContactGroup(ContactGroup contactGroup) {
		synchronized (contactGroupList) {
			if (!this.contactGroupList.contains(contactGroup)) {
				this.contactGroupList.add(contactGroup);	
			}
		}
	}
	
	public void removeContactGroup(ContactGroup contactGroup) {
		synchronized (contactGroupList) {
			// Each contact first drops the group from its own list; passing null makes every
			// contact leave all its groups and clear its group list, as
			// ContactUser.removeContactGroup does for null.
			for (ContactUser contactUser : this.contactUserList) {
				contactUser.removeContactGroup(contactGroup);
			}
			this.contactGroupList.remove(contactGroup);
		}
	}
	
	/**
	 * Returns the first contact whose username matches, or null when none does.
	 */
	public ContactUser getContactUser(String username) {
		ContactUser contactUser = null;
		synchronized (contactUserList) {
			for (ContactUser cu : this.contactUserList) {
				if (cu.getUsername().equals(username)) {
					contactUser = cu;
					break;
				}
			}
			return contactUser;
		}
	}
	
	public ContactGroup getContactGroup(String name) {
		synchronized (contactGroupList) {
			ContactGroup contactGroup = null;
			for (ContactGroup cg : this.contactGroupList) {
				// name must not be null, since equals is called on it; the first group with that
				// name wins.
				if (name.equals(cg.getName())) {
					contactGroup = cg;
					break;
				}
			}
			return contactGroup;
		}
	}
	
	public void refreshContactGroupList() {
		synchronized (contactGroupList) {
			// Iterates over a copy, so removing from contactGroupList inside the loop cannot throw
			// ConcurrentModificationException.
			List<ContactGroup> tempList = new ArrayList<ContactGroup>(
					this.contactGroupList);
			for (ContactGroup contactGroup : tempList) {
				if (contactGroup.getMyUsers().isEmpty()) {
					// Removes the first group with the same name, looked up again through
					// getContactGroup; its lock on the same list is re-entered without blocking.
					this.contactGroupList.remove(getContactGroup(contactGroup.getName()));
				}
			}
		}
	}
	
	public void setLoadOfflineMessageEnabled(boolean isEnabled) {
		this.loadOfflineMessageEnabled = isEnabled;
	}
	
	public boolean isLoadOfflineMessageEnabled() {
		return this.loadOfflineMessageEnabled;
	}

	/**
	 * Locks on this object rather than on the two lists, then empties contacts and groups; the
	 * profile fields keep their values.
	 */
	@Override
	public synchronized void logout() {
		this.contactGroupList.clear();
		this.contactUserList.clear();
	}
	
	
}
