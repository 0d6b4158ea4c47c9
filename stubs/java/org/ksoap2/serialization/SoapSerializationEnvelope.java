// Stands in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (the ksoap2-android
// library is not served by any registry here).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** An envelope for {@link SoapObject} bodies. */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** For .NET-style services: the parameters are written in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected boolean qualifiedChildren() {
		return dotNet;
	}
}
