// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

/** App data carried in a message: extInfo text and a file path. */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	private static final long serialVersionUID = 1L;

	public String extInfo;
	public String filePath;
}
