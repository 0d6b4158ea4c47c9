/*
 * Builds an IQ that carries a list of group users: addUser collects GroupUser entries, and
 * getChildElementXML wraps each user's self-closing element inside fixed query, x and users
 * elements. The users live in a copy-on-write list that is also locked on itself, so adding while
 * serialising or iterating elsewhere does not throw. getUsers hands out a read-only iterator.
 */
package org.jivesoftware.smackx.packet;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * IQ packet that carries a list of group users.
 */
public class ReconnectionIQ extends IQ {

	private final List<GroupUser> users;

	public ReconnectionIQ() {
		super();
		users = new CopyOnWriteArrayList<GroupUser>();
	}

	public void addUser(GroupUser user) {
		synchronized (users) {
			users.add(user);
		}
	}

	public Iterator<GroupUser> getUsers() {
		synchronized (users) {
			// The iterator walks a snapshot of the list, so users added after this call are not
			// seen.
			return Collections.unmodifiableList(users).iterator();
		}
	}

	@Override
	public String getChildElementXML() {
		StringBuilder buf = new StringBuilder();

		buf.append("<query xmlns=\"http://jabber.org/protocol/muc#xdfuser\"><x xmlns=\"getallusers\" ><users>");

		synchronized (users) {
			for (GroupUser user : users) {
				buf.append(user.toXML());
			}
		}
		buf.append("</users></x></query>");

		return buf.toString();
	}

	public static class GroupUser {
		private String name;
		private String nick;
		private String affiliation;
		private String online;

		public GroupUser(String name, String nick, String affiliation,
				String online) {
			super();
			this.name = name;
			this.nick = nick;
			this.affiliation = affiliation;
			this.online = online;
		}

		public String getName() {
			return name;
		}

		public String getNick() {
			return nick;
		}

		public String getAffiliation() {
			return affiliation;
		}
		
		public String getOnline() {
			return online;
		}

		/**
		 * Writes an attribute only for each non-null field, escaped for XML, and writes online as
		 * the action attribute; GroupUser("a", "b", null, "on") gives <user  name="a" nick="b"
		 * action="on"/>.
		 */
		public String toXML() {
			StringBuilder buf = new StringBuilder();
			buf.append("<user ");
			if (name != null) {
				buf.append(" name=\"").append(StringUtils.escapeForXML(name)).append("\"");
			}
			if (nick != null) {
				buf.append(" nick=\"").append(StringUtils.escapeForXML(nick)).append("\"");
			}
			if (affiliation != null) {
				buf.append(" affiliation=\"").append(StringUtils.escapeForXML(affiliation)).append("\"");
			}
			if (online != null) {
				buf.append(" action=\"").append(StringUtils.escapeForXML(online)).append("\"");
			}
			buf.append("/>");
			return buf.toString();
		}
	}

}
