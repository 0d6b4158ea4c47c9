package calreno.iq;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Stands in for the file notice message of the modified Smack the app was written against. It is
 * sent as
 * <message to="ROOM[/NICK]" type="transfile|grouptransfile"><body>NAME</body>
 * <x xmlns="dalsavel:x:oob"><jid>FILEJID</jid><desc>NAME</desc><size>BYTES</size>
 * <type>transfile|grouptransfile</type></x></message>.
 * Served Smack reads any unknown message type as "normal" but keeps the x element as a
 * DefaultPacketExtension, so the type is written into it too; the static Get* methods read a
 * received notice back from there.
 */
public class ExpandMessage extends Message {

	private String mType = null;
	private String mXmlns = null;
	private String mJid = null;
	private String mDesc = null;
	private String mSize = null;

	public void setType(String type) {
		mType = type;
	}

	public void setX_Element(String xmlns) {
		mXmlns = xmlns;
	}

	public void setJID(String jid) {
		mJid = jid;
	}

	public void setDesc(String desc) {
		mDesc = desc;
	}

	public void setSize(String size) {
		mSize = size;
	}

	/**
	 * Writes the stanza by hand so the free-form mType can go into the type attribute. Only id,
	 * to, type, body and the x element are written; nothing else set on the Message appears.
	 */
	@Override
	public String toXML() {
		StringBuilder buf = new StringBuilder();
		buf.append("<message");
		if (getPacketID() != null) {
			buf.append(" id=\"").append(getPacketID()).append("\"");
		}
		if (getTo() != null) {
			buf.append(" to=\"").append(StringUtils.escapeForXML(getTo())).append("\"");
		}
		if (mType != null) {
			buf.append(" type=\"").append(mType).append("\"");
		}
		buf.append(">");
		if (getBody() != null) {
			buf.append("<body>").append(StringUtils.escapeForXML(getBody())).append("</body>");
		}
		// The x element is written only after setX_Element; each child is left out while its value
		// is null.
		if (mXmlns != null) {
			buf.append("<x xmlns=\"").append(mXmlns).append("\">");
			AppendChild(buf, "jid", mJid);
			AppendChild(buf, "desc", mDesc);
			AppendChild(buf, "size", mSize);
			// The type is repeated inside x because a receiving Smack turns an unknown type
			// attribute into "normal"; GetType reads it back from here.
			AppendChild(buf, "type", mType);
			buf.append("</x>");
		}
		buf.append("</message>");
		return buf.toString();
	}

	private static void AppendChild(StringBuilder buf, String name, String value) {
		if (value != null) {
			buf.append("<").append(name).append(">").append(StringUtils.escapeForXML(value))
					.append("</").append(name).append(">");
		}
	}

	// The type of a received message: "transfile"/"grouptransfile" for a file notice, otherwise
	// the Smack type ("chat", "groupchat", "normal", ...).
	public static String GetType(Message message) {
		String type = GetOob(message, "type");
		// No x element or no type child means an ordinary message, so Smack's own type is
		// returned.
		return (type != null) ? type : message.getType().toString();
	}

	public static String GetJid(Message message) {
		return GetOob(message, "jid");
	}

	public static String GetDesc(Message message) {
		return GetOob(message, "desc");
	}

	public static String GetSize(Message message) {
		return GetOob(message, "size");
	}

	private static String GetOob(Message message, String name) {
		// Looks up only the element name and namespace pair the notices use; a notice sent with
		// any other xmlns gives null from every Get* method.
		PacketExtension ext = message.getExtension("x", "dalsavel:x:oob");
		// Also false when the extension is missing, since instanceof is false for null.
		if (ext instanceof DefaultPacketExtension) {
			return ((DefaultPacketExtension) ext).getValue(name);
		}
		return null;
	}
}
