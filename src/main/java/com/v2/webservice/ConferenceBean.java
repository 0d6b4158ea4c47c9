/*
 * Holds one conference's attributes as plain strings, each read and written through its own getter
 * and setter with no checks, parsing or conversion. Nothing is derived from another field, so
 * callers fill in whatever they need and read back exactly what they stored.
 */
package com.v2.webservice;

public class ConferenceBean {
	/**
	 * Every field starts as null, and its getter returns null until the matching setter is called.
	 */
	private String confShow;
	private String jid;
	private String subject;
	private String begintime;
	private String endtime;
	private String topic;
	private String hoster;
	/**
	 * The chairman password and the conference password are separate fields; setting one leaves
	 * the other unchanged.
	 */
	private String chairmanpwd;
	private String confpwd;
	private String confType;
	private String confid;
	private String flashuse;
	private String curclient;
	private String encrypt;
	private String allowvistor;
	private String confmonitor;
	private String bandwidth;
	private String maxclient;

	/**
	 * Bandwidth and maxclient stay strings, so any numeric meaning is left to the caller.
	 */
	public String getBandwidth() {
		return bandwidth;
	}

	public void setBandwidth(String bandwidth) {
		this.bandwidth = bandwidth;
	}

	public String getMaxclient() {
		return maxclient;
	}

	public void setMaxclient(String maxclient) {
		this.maxclient = maxclient;
	}

	public void setConfShow(String confShow) {
		this.confShow = confShow;
	}

	public String getConfShow() {
		return confShow;
	}

	public String getJid() {
		return jid;
	}

	public String getSubject() {
		return subject;
	}

	public String getBegintime() {
		return begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public String getTopic() {
		return topic;
	}

	public String getHoster() {
		return hoster;
	}

	public String getChairmanpwd() {
		return chairmanpwd;
	}

	public void setChairmanpwd(String chairmanpwd) {
		this.chairmanpwd = chairmanpwd;
	}

	public String getConfpwd() {
		return confpwd;
	}

	/**
	 * The parameter is named attendpwd, but its value is stored in confpwd and read back by
	 * getConfpwd.
	 */
	public void setConfpwd(String attendpwd) {
		this.confpwd = attendpwd;
	}

	public String getConfType() {
		return confType;
	}

	public void setConfType(String confType) {
		this.confType = confType;
	}

	public String getConfid() {
		return confid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * The value given as host is stored in hoster and returned by getHoster.
	 */
	public void setHoster(String host) {
		 this.hoster = host;
	}

	/**
	 * @param confid
	 *            要设置的 confid
	 */
	public void setConfid(String confid) {
		// Null or empty values are stored as given.
		this.confid = confid;
	}

	public String getFlashuse() {
		return flashuse;
	}

	public void setFlashuse(String flashuse) {
		this.flashuse = flashuse;
	}

	public String getCurclient() {
		return curclient;
	}

	public void setCurclient(String curclient) {
		this.curclient = curclient;
	}

	public String getEncrypt() {
		return encrypt;
	}

	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}

	public String getAllowvistor() {
		return allowvistor;
	}

	public void setAllowvistor(String allowvistor) {
		this.allowvistor = allowvistor;
	}

	public String getConfmonitor() {
		return confmonitor;
	}

	public void setConfmonitor(String confmonitor) {
		this.confmonitor = confmonitor;
	}

}
