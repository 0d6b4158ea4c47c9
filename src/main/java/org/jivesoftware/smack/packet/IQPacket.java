/*
 * Sends an IQ whose child element is the raw string passed to SetQuery.
 */
package org.jivesoftware.smack.packet;

public class IQPacket extends IQ {

	public void SetQuery(String query) {
		mQuery = query;
	}

	@Override
	public String getChildElementXML() {
		return mQuery;
	}
	
	public String mQuery = null;
	public String mXmlns;
}
