// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

/** Receives what WeChat sends to the app. */
public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
