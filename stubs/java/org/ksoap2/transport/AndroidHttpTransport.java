// Stands in for ksoap2's org.ksoap2.transport.AndroidHttpTransport (the ksoap2-android library is
// not served by any registry here): a SOAP 1.1 call over HttpURLConnection.
package org.ksoap2.transport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import android.util.Xml;

/** Sends a SOAP envelope to one URL and reads the answer into the envelope. */
public class AndroidHttpTransport {
	private static final int TIMEOUT = 20000;

	private final String url;
	/** When true, the last request and response are kept in {@link #requestDump} and {@link #responseDump}. */
	public boolean debug;
	public String requestDump;
	public String responseDump;

	public AndroidHttpTransport(String url) {
		this.url = url;
	}

	/**
	 * POSTs the envelope's output object to the URL (as given, "?wsdl" included) with the
	 * SOAPAction header, and parses the response body into {@code envelope.bodyIn}.
	 */
	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlSerializer xw = Xml.newSerializer();
		xw.setOutput(out, "UTF-8");
		envelope.write(xw);
		xw.flush();
		byte[] request = out.toByteArray();
		if (debug) {
			requestDump = new String(request, "UTF-8");
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream os = conn.getOutputStream();
			os.write(request);
			os.close();

			int status = conn.getResponseCode();
			InputStream is = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is == null) {
				throw new IOException("HTTP " + status);
			}
			byte[] response = readAll(is);
			if (debug) {
				responseDump = new String(response, "UTF-8");
			}
			XmlPullParser xp = Xml.newPullParser();
			xp.setInput(new ByteArrayInputStream(response), null);
			try {
				envelope.parse(xp);
			} catch (XmlPullParserException e) {
				if (status >= 400) {
					// An error page, not a SOAP fault.
					throw new IOException("HTTP " + status);
				}
				throw e;
			}
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		try {
			while ((n = is.read(b)) > 0) {
				buf.write(b, 0, n);
			}
		} finally {
			is.close();
		}
		return buf.toByteArray();
	}
}
