package com.v2.webservice;

/**
 * One line of the conference chat: who, when, the text, whether it came in (true) or was sent
 * (false), and its kind ("chat", "groupchat", "transfile" or "grouptransfile").
 */
public class ChatMsgBean {
	private String name;
	private String date;
	private String message;
	/**
	 * true for a received line, which ChatMsgViewAdapter shows on the left.
	 */
	private boolean isComMsg;
	/**
	 * May still be null when the row is drawn; the adapter treats null as plain text.
	 */
	private String flag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean getMsgType() {
		return isComMsg;
	}

	public void setMsgType(boolean isComMsg) {
		this.isComMsg = isComMsg;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
