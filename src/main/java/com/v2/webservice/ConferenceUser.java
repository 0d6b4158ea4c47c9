package com.v2.webservice;

/**
 * A user of the conference management server, as Xml_PullParser reads it from a "User" element.
 */
public class ConferenceUser {
	/**
	 * All fields are plain strings and null until set.
	 */
	private String username;
	private String realname;
	private String mobile;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
