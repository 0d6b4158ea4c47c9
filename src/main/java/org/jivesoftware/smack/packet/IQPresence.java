package org.jivesoftware.smack.packet;

/**
 * Stands in for a class of the modified Smack the app was written against (served Smack 3.1.0
 * has none). It is an available presence, sent to the conference room before the enter IQ, that
 * carries an empty x element of the namespace given to SetXmlns:
 * <presence to="ROOM"><x xmlns="NS"></x></presence>.
 */
public class IQPresence extends Presence {

	public IQPresence() {
		super(Presence.Type.available);
	}

	/**
	 * Each call adds another x extension, so two calls send two x elements.
	 */
	public void SetXmlns(String xmlns) {
		addExtension(new DefaultPacketExtension("x", xmlns));
	}
}
