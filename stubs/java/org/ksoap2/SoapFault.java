// Stands in for ksoap2's org.ksoap2.SoapFault (the ksoap2-android library is not served by any
// registry here): a SOAP 1.1 Fault read from a response body.
package org.ksoap2;

import java.io.IOException;

/** A SOAP Fault, as {@link SoapEnvelope#bodyIn} after a call that the server refused. */
public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;
	/**
	 * No detail field, unlike ksoap2's SoapFault, which also keeps the fault's detail element.
	 */
	public String faultactor;

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
				+ "' faultactor: '" + faultactor + "'";
	}
}
