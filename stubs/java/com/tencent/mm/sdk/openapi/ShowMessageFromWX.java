// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

/** WeChat asks the app to show a message (for example a conference invitation opened in WeChat). */
public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		private static final long serialVersionUID = 1L;

		public WXMediaMessage message;

		@Override
		public int getType() {
			return 4;
		}
	}
}
