/*
 * Groups contacts under a name and separately tracks which user names in the group are online. The
 * contact list is guarded by synchronizing on the list itself, and getMyUsers returns a fresh copy
 * holding only valid users. The online names are plain strings kept without duplicates, so the
 * online count is the number of distinct names. Removing a contact also drops its name from the
 * online list.
 */
package com.dalsavel.data;

import java.util.ArrayList;
import java.util.List;

public class ContactGroup {

	private String name;
	
	private List<String> onlineUsers = new ArrayList<String>();
	
	private List<ContactUser> myUsers = new ArrayList<ContactUser>();
	
	public ContactGroup(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns a new list each call, so callers can iterate or modify it without affecting the
	 * group.
	 */
	public List<ContactUser> getMyUsers() {
		// We need filter not valid contacts
		synchronized(myUsers) { 
			List<ContactUser> tempList = new ArrayList<ContactUser>();
			for (ContactUser u:myUsers) {
				if (u.isValid()){
					tempList.add(u);
				}
			}
			return tempList;
		}
	}
	
	public void setMyUsers(List<ContactUser> myUsers) {
		synchronized(this.myUsers) {
			this.myUsers = myUsers;
		}
	}
	
	public void addContactUser(ContactUser user) {
		synchronized(myUsers) { 
			// Duplicates are detected through ContactUser's equals, so the same contact is not
			// added twice.
			if ( !myUsers.contains(user)){
				myUsers.add(user);
			}
		}
	}
	
	public void removeContactUser(ContactUser user){
		synchronized(myUsers) { 
			if (myUsers.contains(user)){
				myUsers.remove(user);
				
				// Keeps the online count in step when an online contact leaves the group.
				decreaseOnline(user.getUsername());
			}
		}
	}
	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("[name: ").append(name).append(", ");
		buf.append("my users: ").append("{");
		for(ContactUser u:myUsers){
			buf.append(u.getNickname()).append(",");
		}
		buf.append("}]");
		return buf.toString();
	}
	
	public void increaseOnline(String username) {
		// Duplicate names are ignored, so calling this twice for "dal" still counts one.
		if(!onlineUsers.contains(username))
			onlineUsers.add(username);
	}
	
	public void decreaseOnline(String username) {
		if(onlineUsers.contains(username)) {
			onlineUsers.remove(username);
		}
	}
	
	public int getCountOfOnline() {
		return onlineUsers.size();
	}

}
