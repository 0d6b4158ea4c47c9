/*
 * Builds a ReconnectionIQ from an XML pull parser. It copies the attributes of each user start tag
 * and adds one GroupUser when that user element closes, then stops at the closing query tag.
 */
package org.jivesoftware.smackx.provider;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smackx.packet.ReconnectionIQ;
import org.xmlpull.v1.XmlPullParser;

public class ReconnectionIQProvider implements IQProvider {
	 
    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        ReconnectionIQ reconnection = new ReconnectionIQ();
        boolean done = false;
        String name = "";
        String nick = "";
        String affiliation = "";
        String online = "";
         
        while (!done) {
            int eventType = parser.next();
             
            if (eventType == XmlPullParser.START_TAG && "user".equals(parser.getName())) {
            	 // These values are held until the matching user end tag. A missing attribute
            	 // comes back from the parser as null and is passed on as null.
            	 name = parser.getAttributeValue("", "name");
                 nick = parser.getAttributeValue("", "nick");
                 affiliation = parser.getAttributeValue("", "affiliation");
                 online = parser.getAttributeValue("", "online");       
            } else if (eventType == XmlPullParser.END_TAG && "user".equals(parser.getName())) {
                 // A user is added only on its end tag, and any other events inside the user
                 // element fall through every branch and are ignored.
                 ReconnectionIQ.GroupUser user = new ReconnectionIQ.GroupUser(name, nick, affiliation, online);
                reconnection.addUser(user);
            } else if (eventType == XmlPullParser.END_TAG && "query".equals(parser.getName())) {
                done = true;
            }
            
        }
         return reconnection;
    }
 
}
