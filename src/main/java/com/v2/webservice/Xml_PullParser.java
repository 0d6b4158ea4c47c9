/*
 * Parses XML replies from an InputStream into lists of beans, or a single string, using Android's
 * pull parser. Each method creates its own parser, reads the stream as UTF-8 and walks events
 * until END_DOCUMENT. The list is created on START_DOCUMENT, a bean is started on the opening tag
 * of its element and added on the matching end tag. Some replies carry each record's data as
 * attributes (conf, machine, User), while room replies carry it as child elements whose text is
 * read with nextText; their compact timestamps are reformatted by parseString. Errors are caught
 * and logged, and the method returns whatever it had built so far.
 */
package com.v2.webservice;

import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Has no fields, so one instance can serve any number of calls; no parser state survives between
 * methods.
 */
public class Xml_PullParser {
	
	/**
	 * 解析受邀会议
	 * @param inStream
	 * @return
	 */
	public List<ConferenceBean> getInviteeMeetingInfo(InputStream inStream){
		// mList stays null until the START_DOCUMENT event, so if reading fails before that event
		// the caller gets null rather than an empty list.
		List<ConferenceBean> mList = null;
		ConferenceBean conf = null;
		
		XmlPullParser parser = Xml.newPullParser();
		try {
			// A setInput failure is only logged and the method carries on; any later failure is
			// absorbed by the outer catch.
			parser.setInput(inStream, "UTF-8");
		} catch (XmlPullParserException e1) {
			Log.e("MainActivity", "(setInput)XmlPullParserException:" + e1.toString());
			e1.printStackTrace();
		}
		int eventType;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						mList = new ArrayList<ConferenceBean>();
						break;
					case XmlPullParser.START_TAG:
						// Attributes are looked up by name with no namespace, and an absent
						// attribute leaves null in that bean field.
						if ("conf".equals(parser.getName())) {
							conf = new ConferenceBean();
							
							// Several XML names differ from the bean's: username goes to hoster,
							// content to subject, attendnum to maxclient, confuserpwd to confpwd
							// and currentPersonNum to curclient.
							conf.setConfid(parser.getAttributeValue(null, "confid"));
							conf.setHoster(parser.getAttributeValue(null, "username"));
							conf.setTopic(parser.getAttributeValue(null, "topic"));
							conf.setBegintime(parser.getAttributeValue(null, "begintime"));
							conf.setEndtime(parser.getAttributeValue(null, "endtime"));
							conf.setSubject(parser.getAttributeValue(null, "content"));
							conf.setConfType(parser.getAttributeValue(null, "conftype"));
							conf.setConfShow(parser.getAttributeValue(null, "confshow"));
							conf.setMaxclient(parser.getAttributeValue(null, "attendnum"));
							conf.setChairmanpwd(parser.getAttributeValue(null, "chairmanpwd"));
							conf.setConfpwd(parser.getAttributeValue(null, "confuserpwd"));
							conf.setBandwidth(parser.getAttributeValue(null, "bandwidth"));
							conf.setEncrypt(parser.getAttributeValue(null, "encrypt"));
							conf.setCurclient(parser.getAttributeValue(null, "currentPersonNum"));
							conf.setAllowvistor(parser.getAttributeValue(null, "allowvistor"));
							conf.setConfmonitor(parser.getAttributeValue(null, "confmonitor"));
							conf.setFlashuse(parser.getAttributeValue(null, "flashuse"));
						}
						break;
					case XmlPullParser.END_TAG:
						// The bean is added only when its own end tag arrives, then cleared so the
						// next conf element starts from a new object.
						if ("conf".equals(parser.getName())) {
							mList.add(conf);
							conf = null;
						}
						break;
				}
				// next() advances one event; the loop ends once the parser reports END_DOCUMENT.
				eventType = parser.next();
			}
		}catch(Exception e){
			// An exception ends the walk early; confs whose end tags were already seen stay in the
			// returned list.
			Log.e("mymeeting", "parse xml fail");
		}
		return mList;
	}
	
	/**
	 * 解析会议室列表
	 * 
	 * @param inStream
	 * @return
	 */
	public List<ConferenceBean> getMLConferenceRoom(InputStream inStream) {
		List<ConferenceBean> mList = null;
		ConferenceBean conf = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
		} catch (XmlPullParserException e1) {
			Log.e("MainActivity", "(setInput)XmlPullParserException:" + e1.toString());
			e1.printStackTrace();
		}

		// These hold one room's raw timestamp text before it is reformatted, and are overwritten
		// by each later room.
		String x_begintime = null;
		String x_endtime = null;
		int eventType;

		try {
			eventType = parser.getEventType();
			// Flags the current room for exclusion: it is set when a test child reads "1" or a
			// confpause child reads "0", and reset at every room start.
			boolean bTestRoom = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						mList = new ArrayList<ConferenceBean>();
						break;
					case XmlPullParser.START_TAG:
						if ("room".equals(parser.getName())) {
							bTestRoom = false;

							conf = new ConferenceBean();
							// Attributes are read by position, so the first must be the JID and
							// the second the conference type; confid is the JID text before '@',
							// e.g. "1001@host" gives "1001".
							String Jid = parser.getAttributeValue(0);
							int end = Jid.indexOf("@");
							conf.setJid(Jid);
							conf.setConfid(Jid.substring(0, end));

							String conftype = parser.getAttributeValue(1);
							conf.setConfType(conftype);
						}
						// child elements of the current room
						if (conf != null) {
							// nextText returns the child's text and leaves the parser on that
							// child's END_TAG, which the following next() steps past, so the
							// END_TAG case never sees child end tags. The conf != null check
							// limits these reads to the inside of a room, because conf is cleared
							// at each room end.
							if ("subject".equals(parser.getName())) {
								conf.setSubject(parser.nextText());
							} else if ("test".equals(parser.getName())) {
								if ("1".equals(parser.nextText()))
									bTestRoom = true;
							} else if ("confpause".equals(parser.getName())) {
								if ("0".equals(parser.nextText())) 
									bTestRoom = true;
							} else if ("begintime".equals(parser.getName())) {
								x_begintime = parser.nextText();
								if (x_begintime != null) {
									// Turns the 14-digit compact form into a spaced, punctuated
									// one; see parseString.
									x_begintime = parseString(x_begintime);
									conf.setBegintime(x_begintime);
								} else 
									conf.setBegintime(x_begintime);
							} else if ("endtime".equals(parser.getName())) {
								x_endtime = parser.nextText();
								if (x_endtime != null) {
									x_endtime = parseString(x_endtime);
									conf.setEndtime(x_endtime);
								} else 
									conf.setEndtime(x_endtime);
							} else if ("topic".equals(parser.getName())) {
								conf.setTopic(parser.nextText());
							} else if ("hoster".equals(parser.getName())) {
								conf.setHoster(parser.nextText());
							} else if ("chpsw".equals(parser.getName())) {
								conf.setChairmanpwd(parser.nextText());
							} else if ("atvpsw".equals(parser.getName())) {
								conf.setConfpwd(parser.nextText());
							}else if ("maxclient".equals(parser.getName())) {
								conf.setMaxclient(parser.nextText());
							} else if ("confshow".equals(parser.getName())) {
								conf.setConfShow(parser.nextText());
							}
						}
						break;

					case XmlPullParser.END_TAG:
						// At a room's end the room is dropped if flagged; otherwise it is kept
						// unless its confshow text is exactly "0".
						if ("room".equals(parser.getName())) {
							if (bTestRoom)
								conf = null;
							else {
								// Rooms with no confshow element have a null confShow and are listed.
								if ("0".equals(conf.getConfShow())) {
									conf = null;
								} else {
									mList.add(conf);
									conf = null;
								}
							}
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mList;
	}

	
	/**
	 * 解析我的会议列表
	 * 
	 * @param inStream
	 * @return
	 */
	public List<ConferenceBean> getMLConference(InputStream inStream) {
		// Reads the same room layout as getMLConferenceRoom but keeps rooms regardless of confshow
		// and also reads curclient, confmonitor, allowvistor, flashuse, encrypt and bandwidth.
		List<ConferenceBean> mList = null;
		ConferenceBean conf = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
		} catch (XmlPullParserException e2) {
			Log.e("MainActivity", "(setInput)XmlPullParserException:" + e2.toString());
			e2.printStackTrace();
		}

		String x_begintime = null;
		String x_endtime = null;
		int eventType;

		try {
			eventType = parser.getEventType();
			boolean bTestRoom = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						mList = new ArrayList<ConferenceBean>();
						break;

					case XmlPullParser.START_TAG:
						if ("room".equals(parser.getName())) {
							bTestRoom = false;
							conf = new ConferenceBean();
							// As in getMLConferenceRoom, the first attribute is the JID and the
							// second the type; confid is the part before '@'.
							String Jid = parser.getAttributeValue(0);
							int end = Jid.indexOf("@");
							conf.setJid(Jid);
							conf.setConfid(Jid.substring(0, end));

							String conftype = parser.getAttributeValue(1);
							conf.setConfType(conftype);
						}
						// child elements of the current room
						if (conf != null) {
							if ("subject".equals(parser.getName())) {
								conf.setSubject(parser.nextText());
							} else if ("test".equals(parser.getName())) {
								if ("1".equals(parser.nextText()))
									bTestRoom = true;
							} else if ("confpause".equals(parser.getName())) {
								// A confpause value of "0" excludes the room in the same way as a
								// test value of "1".
								if ("0".equals(parser.nextText())) {

									bTestRoom = true;

								}
							} else if ("begintime".equals(parser.getName())) {
								// Raw timestamp text is passed through parseString, which expects
								// at least 14 characters.
								x_begintime = parser.nextText();
								if (x_begintime != null) {
									x_begintime = parseString(x_begintime);
									conf.setBegintime(x_begintime);
								} else {
									conf.setBegintime(x_begintime);
								}

							} else if ("endtime".equals(parser.getName())) {
								x_endtime = parser.nextText();
								if (x_endtime != null) {
									x_endtime = parseString(x_endtime);
									conf.setEndtime(x_endtime);
								} else {
									conf.setEndtime(x_endtime);
								}

							} else if ("topic".equals(parser.getName())) {

								conf.setTopic(parser.nextText());

							} else if ("hoster".equals(parser.getName())) {
								conf.setHoster(parser.nextText());

							} else if ("chpsw".equals(parser.getName())) {
								conf.setChairmanpwd(parser.nextText());

							} else if ("atvpsw".equals(parser.getName())) {
								conf.setConfpwd(parser.nextText());
							} else if ("maxclient".equals(parser.getName())) {
								conf.setMaxclient(parser.nextText());
							} else if ("confshow".equals(parser.getName())) {
								conf.setConfShow(parser.nextText());
							} else if ("curclient".equals(parser.getName())) {
								conf.setCurclient(parser.nextText());
							} else if ("confmonitor".equals(parser.getName())) {
								conf.setConfmonitor(parser.nextText());
							} else if ("allowvistor".equals(parser.getName())) {
								conf.setAllowvistor(parser.nextText());

							} else if ("flashuse".equals(parser.getName())) {
								conf.setFlashuse(parser.nextText());

							} else if ("encrypt".equals(parser.getName())) {
								conf.setEncrypt(parser.nextText());

							} else if ("bandwidth".equals(parser.getName())) {
								conf.setBandwidth(parser.nextText());

							}
						}
						break;

					case XmlPullParser.END_TAG:
						if ("room".equals(parser.getName())) {
							if (bTestRoom)
								conf = null;
							else {
								// Unlike getMLConferenceRoom, every room not flagged by test or
								// confpause is kept, whatever its confshow value.
								mList.add(conf);
								conf = null;
							}
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * 解析CMS我的会议列表
	 * 
	 * @param inStream
	 * @return
	 */
	public List<ConferenceBean> getCMSConferenceRoom(InputStream inStream) {
		// Reads the same conf-with-attributes layout and mapping as getInviteeMeetingInfo into a
		// separate list.
		List<ConferenceBean> cmsConfList = null;
		ConferenceBean conf = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
		} catch (XmlPullParserException e1) {
			Log.e("MainActivity", "(setInput)XmlPullParserException:" + e1.toString());
			e1.printStackTrace();
		}
		int eventType;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						cmsConfList = new ArrayList<ConferenceBean>();
						break;
					case XmlPullParser.START_TAG:
						if ("conf".equals(parser.getName())) {
							conf = new ConferenceBean();

							conf.setConfid(parser.getAttributeValue(null, "confid"));
							conf.setHoster(parser.getAttributeValue(null, "username"));
							conf.setTopic(parser.getAttributeValue(null, "topic"));
							conf.setBegintime(parser.getAttributeValue(null, "begintime"));
							conf.setEndtime(parser.getAttributeValue(null, "endtime"));
							conf.setSubject(parser.getAttributeValue(null, "content"));
							conf.setConfType(parser.getAttributeValue(null, "conftype"));
							// confshow is copied as given; this method filters nothing on it.
							conf.setConfShow(parser.getAttributeValue(null, "confshow"));
							conf.setMaxclient(parser.getAttributeValue(null, "attendnum"));
							conf.setChairmanpwd(parser.getAttributeValue(null, "chairmanpwd"));
							conf.setConfpwd(parser.getAttributeValue(null, "confuserpwd"));
							conf.setBandwidth(parser.getAttributeValue(null, "bandwidth"));
							conf.setEncrypt(parser.getAttributeValue(null, "encrypt"));
							conf.setCurclient(parser.getAttributeValue(null, "currentPersonNum"));
							conf.setAllowvistor(parser.getAttributeValue(null, "allowvistor"));
							conf.setConfmonitor(parser.getAttributeValue(null, "confmonitor"));
							conf.setFlashuse(parser.getAttributeValue(null, "flashuse"));
						}
						break;
					case XmlPullParser.END_TAG:
						if ("conf".equals(parser.getName())) {
							// Each conf is added at its end tag and the slot cleared for the next
							// one.
							cmsConfList.add(conf);
							conf = null;
						}
						break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			// Confs closed before an exception remain in the returned list.
			Log.e("mymeeting", "parse xml fail");
		}
		return cmsConfList;
	}
	
	/**
	 * 解析cms服务器列表
	 * 
	 * @param inStream
	 * @return
	 */
	public List<MachineBean> getCMSServerList(InputStream inStream) {
		// Each machine element becomes one MachineBean built from six named attributes; other
		// elements are passed over.
		List<MachineBean> cmsServerList = null;
		MachineBean server = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
		} catch (XmlPullParserException e1) {
			Log.e("XmlPullParser", "(setInput)XmlPullParserException : " + e1.toString());
			e1.printStackTrace();
		}

		int eventType;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						cmsServerList = new ArrayList<MachineBean>();
						break;
					case XmlPullParser.START_TAG:
						// Attributes are read on the opening tag, so any content nested inside a
						// machine element is ignored.
						if ("machine".equals(parser.getName())) {
							server = new MachineBean();
							
							server.setMachineid(parser.getAttributeValue(null, "machineid"));
							server.setMachinename(parser.getAttributeValue(null, "machinename"));
							server.setMachinejabberdip(parser.getAttributeValue(null, "machinejabberdip"));
							server.setMachineparentmid(parser.getAttributeValue(null, "machineparentmid"));
							server.setMachinepersonnum(parser.getAttributeValue(null, "machinepersonnum"));
							server.setMachineonlinenum(parser.getAttributeValue(null, "machineonlinenum"));
						}
						break;
					case XmlPullParser.END_TAG:
						if ("machine".equals(parser.getName())) {
							// The bean joins the list only on its matching end tag.
							cmsServerList.add(server);
							server = null;
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Machines completed before an error stay in the returned list.
			Log.e("machine", "machine parse xml fail");
		}

		return cmsServerList;
	}
	
	/**
	 * 解析会议成员列表
	 * 
	 * @param inStream
	 * @return
	 */
	public List<ConferenceUser> getConferenceUser(InputStream inStream) {
		List<ConferenceUser> confuserList = null;
		ConferenceUser contactUser = null;

		XmlPullParser parser = Xml.newPullParser();
		try {
			// Here setInput sits inside the main try, so an input or encoding failure jumps
			// straight to the catch and the method returns null.
			parser.setInput(inStream, "UTF-8");
			int eventType;
			eventType = parser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						confuserList = new ArrayList<ConferenceUser>();
						break;
					case XmlPullParser.START_TAG:
						// The element name match is case-sensitive: only "User" starts a record.
						if ("User".equals(parser.getName())) {
							contactUser = new ConferenceUser();

							contactUser.setUsername(parser.getAttributeValue(null, "username"));
							contactUser.setRealname(parser.getAttributeValue(null, "realname"));
							contactUser.setMobile(parser.getAttributeValue(null, "mobile"));
						}
						break;
					case XmlPullParser.END_TAG:
						if ("User".equals(parser.getName())) {
							// Each user is added at its closing tag and the slot cleared for the
							// next one.
							confuserList.add(contactUser);
							contactUser = null;
						}
						break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			// Users gathered before an exception remain in the returned list.
			e.printStackTrace();
		}
		return confuserList;
	}
	
	/**
	 * 解析系统时间
	 * 
	 * @param inStream
	 * @return
	 */
	public String getSystemTime(InputStream inStream) {
		// Stays null when no time element appears or reading fails before one is reached.
		String systemTime = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(inStream, "UTF-8");
		} catch (XmlPullParserException e1) {
			Log.e("MainActivity", "(setInput)XmlPullParserException:" + e1.toString());
			e1.printStackTrace();
		}
		int eventType;
		try {
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// Only opening tags matter here; no list is built, so START_DOCUMENT needs no
				// case.
				switch (eventType) {
					case XmlPullParser.START_TAG:
						if ("time".equals(parser.getName())) {
							// Takes the first attribute of the time element by position; if
							// several time elements occur, the last one read wins.
							systemTime = parser.getAttributeValue(0);
						}
						break;
				}
				eventType = parser.next();
			}
		}catch(Exception e){
			Log.e("mymeeting", "parse xml fail");
		}

		return systemTime;
	}
	
	/**
	 * Reformats a compact timestamp by slicing fixed positions 0-4, 4-6, 6-8, 8-10, 10-12 and
	 * 12-14, so the input needs at least 14 characters and anything after the fourteenth is
	 * dropped. For example "12345678901234" becomes "1234-56-78 90:12:34". Shorter input throws
	 * StringIndexOutOfBoundsException, which the calling method's catch absorbs, stopping that
	 * parse with the rooms already gathered.
	 */
	private String parseString(String x_time) {

		String p_time = "";
		p_time += x_time.substring(0, 4) + "-" + x_time.substring(4, 6) + "-" + x_time.substring(6, 8) + " " + x_time.substring(8, 10) + ":" + x_time.substring(10, 12) + ":" + x_time.substring(12, 14);
		return p_time;
	}
}
