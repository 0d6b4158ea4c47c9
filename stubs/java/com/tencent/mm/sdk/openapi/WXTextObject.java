// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

/** A text message content. */
public class WXTextObject implements WXMediaMessage.IMediaObject {
	private static final long serialVersionUID = 1L;

	public String text;
}
