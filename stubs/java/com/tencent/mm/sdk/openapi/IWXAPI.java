// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** The app's handle on WeChat. */
public interface IWXAPI {
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	/** Delivers the request or response that the intent carries to the handler; false if it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
