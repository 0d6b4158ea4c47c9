package com.dalsavel.data;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterGroup;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket.ItemType;

/**
 * User can be two type: one is current user
 * one is other user.
 * Contact User belong to other type.
 *
 */
public class ContactUser {
		
	/** alias */
	private String alias;
	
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
	 * Defaults to true until a setter says otherwise; the same holds for isCameraAvailable.
	 */
	private boolean isMicAvailable = true;
	
	private boolean isCameraAvailable = true;
	
	/** user type */
	private ItemType type;
	
	private boolean removedByOwner = false;
	
	private boolean subscribedByOwner = false;
	
	/** user's status and presence */
	private Presence presence;
	
	/** contain groups that this user belongs to */
	private List<ContactGroup>myGroups = new ArrayList<ContactGroup>();
	
	public ContactUser() {
		
	}
	
	/**
	 * myGroups starts empty and alias and the image URLs stay null; groups are added afterwards
	 * through addContactGroup.
	 */
	public ContactUser(String userJID, String username, String nickname, Presence presence, ItemType type) {
		super();
		this.userJID = userJID;
		this.username = username;
		this.presence = presence;
		this.nickname = nickname;
		this.type = type;
	}

	/**
	 * @return the alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @param alias the alias to set
	 */
	public void setAlias(String alias) {
		this.alias = alias;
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
	 * @return the myGroups
	 */
	public List<ContactGroup> getMyGroups() {
		// Returns the same list instance, not a copy, so changes made through it land in this
		// user's groups.
		synchronized (myGroups) {
			return myGroups;
		}
		
	}

	/**
	 * @param myGroups the myGroups to set
	 */
	public void setMyGroups(List<ContactGroup> myGroups) {
		// The lock is taken on the list being replaced; later synchronized blocks lock the
		// caller's list instead.
		synchronized (this.myGroups) {
			this.myGroups = myGroups;
		}
		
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
		// presence must not be null. Every group is told by username: available adds to its online
		// count, anything else subtracts.
		this.presence = presence;
		for(ContactGroup contactGroup:myGroups){
			if(presence.isAvailable()){
				contactGroup.increaseOnline(this.username);
			}else{
				contactGroup.decreaseOnline(this.username);
			}
		}
	}

	/**
	 * @return the type
	 */
	public ItemType getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(ItemType type) {
		this.type = type;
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
	 *@return Is Camera Available
	 */
	public boolean isCameraAvailable() {
		return isCameraAvailable;
	}

	public void setCameraAvailable(boolean isCameraAvailable) {
		this.isCameraAvailable = isCameraAvailable;
	}
	/**
	 *@return Is Mic Available
	 */
	public boolean isMicAvailable() {
		return isMicAvailable;
	}

	public void setMicAvailable(boolean isMicAvailable) {
		this.isMicAvailable = isMicAvailable;
	}
	public boolean isRemovedByOwner() {
		return removedByOwner;
	}

	public void setRemovedByOwner(boolean removedByOwner) {
		this.removedByOwner = removedByOwner;
	}

	public boolean isSubscribedByOwner() {
		return subscribedByOwner;
	}

	public void setSubscribedByOwner(boolean subscribedByOwner) {
		this.subscribedByOwner = subscribedByOwner;
	}
	public void addContactGroup(ContactGroup contactGroup) {
		synchronized (myGroups) {
			// Duplicates by equals are skipped, so a group appears at most once.
			if (!myGroups.contains(contactGroup)) {
				this.myGroups.add(contactGroup);
			}
		}
		
	}
	public void removeContactGroup(ContactGroup contactGroup) {
		synchronized (myGroups) {
			// Null means leave every group: each group drops this user, then the list is emptied.
			// A non-null group is only dropped from this list and is not told.
			if (contactGroup == null) {
				for (ContactGroup cg : this.myGroups) {
					cg.removeContactUser(this);
				}
				if (!this.myGroups.isEmpty()) {
					this.myGroups.clear();
				}
			} else {
				if (this.myGroups.contains(contactGroup)) {
					this.myGroups.remove(contactGroup);
				}
			}
		}

	}
	
	public void updateContactUser(String nickname, ItemType type) {
		// Type is set before the nickname.
		this.setType(type);
		this.setNickname(nickname);
	}
	
	@Override
	public String toString() {
		// Groups print with a trailing comma, e.g. groups A and B give "{A,B,}".
		StringBuffer buf = new StringBuffer();
		buf.append("[username: ").append(this.username).append(", ");
		buf.append("nickname: ").append(this.nickname).append(", ");
		buf.append("bigImage: ").append(this.bigImage).append(", ");
		buf.append("smallImage: ").append(this.smallImage).append(", ");
		
		buf.append("my groups: ").append("{");
		for (ContactGroup contactGroup : this.myGroups) {
			buf.append(contactGroup.getName()).append(",");
		}
		buf.append("}]");
		return buf.toString();
	}
	
	/**
	 * Only a two-way subscription (ItemType.both) counts; the lists in CurrentUser are filtered on
	 * this.
	 */
	public boolean isValid() {
		return ItemType.both.equals(this.type);
	}
	
	public boolean isInMultiGroup() {
		return this.myGroups.size() > 1;
	}
	
	/**
	 * Unfiled means the user is in no group at all.
	 */
	public boolean isUnfiled() {
		return this.myGroups.isEmpty();
	}
	
	/**
	 * presence must not be null; only Type.available counts, whatever the mode.
	 */
	public boolean isOnline() {
		return Presence.Type.available.equals(
				this.presence.getType());
	}
	
	/**
	 * True if the roster entry differs in nickname, type, group count or group names. A null entry
	 * name matches only a null nickname. Example: entry groups {A,B} and own groups {A,C} have
	 * equal counts, but C is not found, so the result is true.
	 */
	public boolean hasChanged(RosterEntry entry) {
		if ((entry.getName() == null ? this.nickname != null : !entry.getName().equals(this.nickname))
				|| !entry.getType().equals(this.type)
				|| entry.getGroups().size() != this.myGroups.size()) {
			return true;
		} else {
			for(ContactGroup cg : this.myGroups) {
				boolean isExist = false;
				for (RosterGroup rosterGroup : entry.getGroups()) {
					if (cg.getName().equals(rosterGroup.getName())) {
						isExist = true;
						break;
					}
				}
				
				if (!isExist) {
					return true;
				}
			
			}
		}
		return false;
		
	}
}
