// Stands in for org.webrtc.ContextUtils of the WebRTC Android library, which is served only inside
// a large Android AAR that a plain Java build can't compile against: keeps the application context.
package org.webrtc;

import android.content.Context;

public class ContextUtils {
	/**
	 * Unlike WebRTC's ContextUtils, this stub has no getApplicationContext, so nothing reads this
	 * back.
	 */
	private static Context applicationContext;

	public static void initialize(Context context) {
		applicationContext = context.getApplicationContext();
	}
}
