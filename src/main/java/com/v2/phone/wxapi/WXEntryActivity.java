/*
 * Handles callbacks from the WeChat SDK: onCreate and onNewIntent pass the incoming intent to the
 * API object, which calls back onReq for requests sent to this app and onResp for the result of a
 * message this app sent. A show-message request carries a meeting invitation in the extInfo of its
 * app-extend object. goToShowMsg cuts the slash-separated fields out of that text and stores the
 * server address in V2Application's static fields. It then starts LocalService and opens
 * MeetingInfo with the other fields as extras.
 */
package com.v2.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.platformtools.Log;
import com.v2.meet.phone.R;
import com.v2.phone.MeetingInfo;

import calreno.LocalService;
import calreno.V2Application;

/**
 * 微信会议邀请
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	/**
	 * Created in onCreate, so onNewIntent relies on onCreate having run first.
	 */
	private IWXAPI api;
	private static String tag = "WXEntryActivity";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.entry);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return this one rather than the
		// intent that created the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void goToGetMsg() {
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i(tag, "\u5fae\u951f\u811a\u51e4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u895f\u5230\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5e94\u951f\u65a4\u62f7 req = " + req.getType());
		// Only type 4 is cast to ShowMessageFromWX.Req; unlisted types do nothing after the log
		// line.
		switch (req.getType()) {
		case 3: // 从微信获取消息
			goToGetMsg();
			break;
		case 4: // 微信要求显示消息
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		// Maps the SDK error code to a string resource; any code other than the three listed shows
		// the generic return message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.wx_send_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.wx_send_canle;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.wx_send_Refused;
			break;
		default:
			result = R.string.wx_send_return;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// The activity closes after every response, whatever the code.
		finish();

	}

	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		StringBuffer msg = new StringBuffer(); // 组织消息内容，再从中取出会议信息
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);

		String str = msg.toString();
		if (str != null && !"".equals(str)) {
			str = str.substring(
					str.indexOf("extInfo:") + "extInfo:".length(),
					str.lastIndexOf("filePath"));
		}
		// Drops everything up to "//" and from the last "/" on, so the example becomes
		// "host/8001/20/pw/0900/1000".
		String text = str.substring(str.indexOf("//") + 2, str.lastIndexOf("/"));
		Log.i(tag, "--\u951f\u79f8\u7889\u62f7\u951f\u4fa5\u8be7\u62f7\u951f\u65a4\u62f7--text  = " + text);
		// 服务器/会议号/人数/密码/开始时间/结束时间
		String[] infos = text.split("/");
		String mServerIP = infos[0];
		String mConfid = infos[1];
		String mAttendnum = infos[2];
		String mConfPwd = infos[3];
		String mBeginTime = infos[4];
		String mEndTime = infos[5];

		// Both static fields get the same server, so code reading either one sees the invitation's
		// server.
		V2Application.mLastServerIP = mServerIP;
		V2Application.mServerIP = mServerIP;
		Intent intent_service = new Intent(getApplicationContext(), LocalService.class);
		// The service is started before MeetingInfo is opened.
		startService(intent_service);

		Intent intent = new Intent(this, MeetingInfo.class);
		// The message title is passed as the topic and the subject is sent empty.
		intent.putExtra("topic", wxMsg.title);
		intent.putExtra("confid", mConfid);
		intent.putExtra("attendnum", mAttendnum);
		intent.putExtra("passwd", mConfPwd);
		intent.putExtra("begintime", mBeginTime);
		intent.putExtra("endtime", mEndTime);
		intent.putExtra("subject", "");
		intent.putExtra("FromWX", "FromWX");

		Log.i(tag, "mTopic     = " + wxMsg.title);
		Log.i(tag, "mServerIP  = " + mServerIP);
		Log.i(tag, "mConfid    = " + mConfid);
		// The password is masked in the log while the other fields are written out.
		Log.i(tag, "mConfPwd   = ***");
		Log.i(tag, "mBeginTime = " + mBeginTime);
		Log.i(tag, "mEndTime   = " + mEndTime);
		startActivity(intent);
		finish();
	}
}
