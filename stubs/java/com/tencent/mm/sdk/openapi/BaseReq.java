// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

/** A request to or from WeChat. */
public abstract class BaseReq implements Serializable {
	private static final long serialVersionUID = 1L;

	public String transaction;

	/** The command type: 2 send a message to WeChat, 3 get a message from WeChat, 4 show a message from WeChat. */
	public abstract int getType();
}
