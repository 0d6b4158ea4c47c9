// Stands in for the old WeChat SDK (libammsdk.jar) class com.tencent.mm.sdk.platformtools.Log,
// which no registry serves: writes to the Android log.
package com.tencent.mm.sdk.platformtools;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
