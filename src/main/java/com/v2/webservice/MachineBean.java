/*
 * Holds one conference server of the management server's list, each field kept as the text read
 * from the "machine" element and set through its setter. Only the name and the Jabber address can
 * be read back, through their getters.
 */
package com.v2.webservice;

/**
 * A conference server of the management server's list, as Xml_PullParser reads it from a
 * "machine" element.
 */
public class MachineBean {
	private String machineid;
	private String machinename;
	private String machinejabberdip;
	private String machineparentmid;
	private String machinepersonnum;
	private String machineonlinenum;

	public void setMachineid(String machineid) {
		this.machineid = machineid;
	}

	public String getMachinename() {
		return machinename;
	}

	public void setMachinename(String machinename) {
		this.machinename = machinename;
	}

	/**
	 * Returned as stored, with no parsing or check of the address.
	 */
	public String getMachinejabberdip() {
		return machinejabberdip;
	}

	public void setMachinejabberdip(String machinejabberdip) {
		this.machinejabberdip = machinejabberdip;
	}

	public void setMachineparentmid(String machineparentmid) {
		this.machineparentmid = machineparentmid;
	}

	public void setMachinepersonnum(String machinepersonnum) {
		this.machinepersonnum = machinepersonnum;
	}

	public void setMachineonlinenum(String machineonlinenum) {
		this.machineonlinenum = machineonlinenum;
	}
}
