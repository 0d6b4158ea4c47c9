// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here; see WXAPIFactory for how a request or response reaches the app.
package com.tencent.mm.sdk.openapi;

/** The app sends a message to WeChat. */
public class SendMessageToWX {
	public static class Req extends BaseReq {
		private static final long serialVersionUID = 1L;

		/** Send to a chat. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
