// Stands in for the old WeChat SDK (libammsdk.jar) class of this name, which no registry serves.
// WeChat itself can't be here: registerApp records the id, sendReq answers false (WeChat is not
// installed), and handleIntent delivers what an intent carries under this stand-in's own extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

/**
 * Makes the {@link IWXAPI}.
 * <p>
 * How a request or response reaches the app in this stand-in: the intent that starts the app's
 * entry activity carries a {@link BaseReq} (such as a {@link ShowMessageFromWX.Req}) as the
 * Serializable extra {@link #EXTRA_REQ}, or a {@link BaseResp} as {@link #EXTRA_RESP};
 * {@link #putReq} and {@link #putResp} put them there. {@link IWXAPI#handleIntent} then calls
 * the handler's {@code onReq} or {@code onResp} with it.
 */
public class WXAPIFactory {
	/** Intent extra (Serializable) holding a {@link BaseReq} from WeChat. */
	public static final String EXTRA_REQ = "wxapi_stand_in_req";
	/** Intent extra (Serializable) holding a {@link BaseResp} from WeChat. */
	public static final String EXTRA_RESP = "wxapi_stand_in_resp";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(appId);
	}

	/**
	 * checkSignature is ignored in this stub; in the WeChat SDK it decides whether WeChat's app
	 * signature is checked.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new Api(appId);
	}

	/** Puts a request from WeChat into the intent, as {@link #EXTRA_REQ}; returns the intent. */
	public static Intent putReq(Intent intent, BaseReq req) {
		return intent.putExtra(EXTRA_REQ, req);
	}

	/** Puts a response from WeChat into the intent, as {@link #EXTRA_RESP}; returns the intent. */
	public static Intent putResp(Intent intent, BaseResp resp) {
		return intent.putExtra(EXTRA_RESP, resp);
	}

	private static class Api implements IWXAPI {
		private String appId;

		Api(String appId) {
			this.appId = appId;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			// WeChat is not installed.
			return false;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || handler == null) {
				return false;
			}
			Object req = intent.getSerializableExtra(EXTRA_REQ);
			if (req instanceof BaseReq) {
				handler.onReq((BaseReq) req);
				return true;
			}
			Object resp = intent.getSerializableExtra(EXTRA_RESP);
			if (resp instanceof BaseResp) {
				handler.onResp((BaseResp) resp);
				return true;
			}
			return false;
		}
	}
}
