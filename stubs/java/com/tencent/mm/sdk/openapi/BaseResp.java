// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

import java.io.Serializable;

/** WeChat's answer to a request the app sent. */
public class BaseResp implements Serializable {
	private static final long serialVersionUID = 1L;

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
