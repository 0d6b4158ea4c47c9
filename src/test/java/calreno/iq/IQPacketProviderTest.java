/*
 * Checks that IQPacketProvider turns the child of an iq into an IQPacket whose element tree keeps
 * names, namespace, attributes, child lists and text. Each test wraps a query in an iq, moves the
 * pull parser onto the query, parses it, and checks where the parser stops.
 */
package calreno.iq;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Vector;

import org.junit.Test;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class IQPacketProviderTest {

	private static IQPacket parse(String xml) throws Exception {
		XmlPullParser parser = new MXParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(new StringReader("<iq type='set'>" + xml + "</iq>"));
		// The first next() reaches the iq start tag and the second reaches the query start tag,
		// where parseIQ begins. Afterwards the parser must rest on the query's end tag so the
		// caller can read on.
		parser.next();
		parser.next();
		IQPacket iq = (IQPacket) new IQPacketProvider().parseIQ(parser);
		assertEquals("the parser is left on the root's end tag", XmlPullParser.END_TAG, parser.getEventType());
		assertEquals("query", parser.getName());
		return iq;
	}

	@Test
	public void userListBecomesTheElementTreeTheProcessorReads() throws Exception {
		IQPacket iq = parse("<query xmlns='dalsavel:conf:user'>"
				+ "<user jid='a@conf/a' name='Ann' identity='user' ctl='operator'><mmid>7</mmid><color>255</color></user>"
				+ "<user jid='b@conf/b' name='Bob'><mmid>8</mmid></user></query>");
		IQPacket.Element query = iq.GetElement("query");
		assertEquals("dalsavel:conf:user", query.GetNamespace());
		// Every child of that name comes back in document order, so Ann is element 0 and Bob is
		// element 1.
		Vector<IQPacket.Element> users = query.GetChildElement("user");
		assertEquals(2, users.size());
		assertEquals("Ann", users.elementAt(0).GetProperty("name"));
		assertEquals("255", users.elementAt(0).GetChildElement("color").elementAt(0).GetContent());
		assertEquals("8", users.elementAt(1).GetChildElement("mmid").elementAt(0).GetContent());
		// An element that has children, but none of this name, gives an empty vector rather than
		// null.
		assertEquals(0, users.elementAt(1).GetChildElement("color").size());
	}

	@Test
	public void indentedXmlKeepsEachChildsText() throws Exception {
		// Whitespace between the tags must neither replace nor join the text of mmid and color.
		IQPacket iq = parse("<query xmlns='dalsavel:conf:user'>\n  <user jid='a@conf/a'>\n    <mmid>7</mmid>\n"
				+ "    <color>255</color>\n  </user>\n</query>");
		IQPacket.Element user = iq.GetElement("query").GetChildElement("user").elementAt(0);
		assertEquals("7", user.GetChildElement("mmid").elementAt(0).GetContent());
		assertEquals("255", user.GetChildElement("color").elementAt(0).GetContent());
	}

	@Test
	public void elementWithoutChildrenHasNoChildList() throws Exception {
		IQPacket iq = parse("<query xmlns='dalsavel:conf:user' type='leave'><user jid='a@conf/a'/></query>");
		IQPacket.Element query = iq.GetElement("query");
		assertEquals("leave", query.GetProperty("type"));
		IQPacket.Element user = query.GetChildElement("user").elementAt(0);
		assertEquals("a@conf/a", user.GetProperty("jid"));
		// An element with no children at all gives null, not an empty vector; compare Bob's color
		// above.
		assertNull(user.GetChildElement("mmid"));
	}
}
