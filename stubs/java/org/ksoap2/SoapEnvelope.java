// Stands in for ksoap2's org.ksoap2.SoapEnvelope (the ksoap2-android library is not served by
// any registry here). Only what the app uses, plus what the transport needs to write and read it.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/** A SOAP envelope: the outgoing body object and, after a call, the parsed incoming body. */
public class SoapEnvelope {
	/** SOAP 1.1. */
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	/** The body read from the response: a {@link SoapObject}, or a {@link SoapFault}. */
	public Object bodyIn;
	/** The body to send. */
	public Object bodyOut;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes the whole envelope. */
	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("i", XSI);
		xw.setPrefix("d", XSD);
		xw.setPrefix("c", ENC);
		xw.setPrefix("v", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		if (bodyOut instanceof SoapObject) {
			writeObject(xw, (SoapObject) bodyOut, qualifiedChildren());
		}
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/** Whether the children of the body object are written in its namespace. */
	protected boolean qualifiedChildren() {
		return false;
	}

	private static void writeObject(XmlSerializer xw, SoapObject so, boolean qualified) throws IOException {
		String ns = so.getNamespace();
		xw.setPrefix(qualified ? "" : "n0", ns);
		xw.startTag(ns, so.getName());
		for (int i = 0; i < so.getPropertyCount(); i++) {
			String childNs = qualified ? ns : "";
			String name = so.getPropertyName(i);
			Object value = so.getProperty(i);
			xw.startTag(childNs, name);
			if (value == null) {
				xw.attribute(XSI, "nil", "true");
			} else {
				String type = "string";
				if (value instanceof Integer) {
					type = "int";
				} else if (value instanceof Long) {
					type = "long";
				} else if (value instanceof Boolean) {
					type = "boolean";
				}
				xw.attribute(XSI, "type", "d:" + type);
				xw.text(value.toString());
			}
			xw.endTag(childNs, name);
		}
		xw.endTag(ns, so.getName());
	}

	/**
	 * Reads a whole envelope into {@link #bodyIn}: the first element of the Body as a
	 * {@link SoapObject} whose properties are its child elements (text, or nested objects),
	 * or a {@link SoapFault} if that element is a Fault.
	 */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		xp.nextTag();
		xp.require(XmlPullParser.START_TAG, ENV, "Envelope");
		xp.nextTag();
		if ("Header".equals(xp.getName())) {
			// This stub skips the header and keeps nothing of it, unlike ksoap2, which parses it
			// into headerIn.
			skip(xp);
			xp.nextTag();
		}
		xp.require(XmlPullParser.START_TAG, ENV, "Body");
		bodyIn = null;
		if (xp.nextTag() == XmlPullParser.START_TAG) {
			if ("Fault".equals(xp.getName())) {
				bodyIn = readFault(xp);
			} else {
				bodyIn = readObject(xp);
			}
		}
	}

	private static SoapObject readObject(XmlPullParser xp) throws IOException, XmlPullParserException {
		SoapObject so = new SoapObject(xp.getNamespace(), xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			so.addProperty(name, readValue(xp));
		}
		return so;
	}

	/** The text of the current element, or a nested object if it has child elements. */
	private static Object readValue(XmlPullParser xp) throws IOException, XmlPullParserException {
		String namespace = xp.getNamespace();
		String name = xp.getName();
		StringBuilder text = new StringBuilder();
		SoapObject nested = null;
		int event;
		while ((event = xp.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.TEXT) {
				text.append(xp.getText());
			} else if (event == XmlPullParser.START_TAG) {
				if (nested == null) {
					nested = new SoapObject(namespace, name);
				}
				String childName = xp.getName();
				nested.addProperty(childName, readValue(xp));
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", xp, null);
			}
		}
		return nested != null ? nested : text.toString();
	}

	private static SoapFault readFault(XmlPullParser xp) throws IOException, XmlPullParserException {
		SoapFault fault = new SoapFault();
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			Object value = readValue(xp);
			if ("faultcode".equals(name)) {
				fault.faultcode = value.toString();
			} else if ("faultstring".equals(name)) {
				fault.faultstring = value.toString();
			} else if ("faultactor".equals(name)) {
				fault.faultactor = value.toString();
			}
		}
		return fault;
	}

	private static void skip(XmlPullParser xp) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			int event = xp.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("unexpected end of document", xp, null);
			}
		}
	}
}
