/*
 * Drives the activity that receives WeChat callbacks, once with a request carrying an invitation
 * and once with answers to a share. The request's extInfo packs the server address, conference id,
 * attendee limit, password, and start and end times into one slash-separated string. The activity
 * must then set the server address, start LocalService, open MeetingInfo with the id and password,
 * and finish. An answer only shows a toast and finishes. Both tests build the activity with
 * Robolectric, with the SDK payload placed in the intent by WXAPIFactory.
 */
package com.v2.phone.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.v2.meet.phone.R;
import com.v2.phone.MeetingInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import calreno.LocalService;
import calreno.V2Application;

/** Job 11: enter from a WeChat message, and the WeChat share result (WXEntryActivity). */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	/**
	 * The shared application context, used to build and resolve intents, read strings and look up
	 * started services.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aWeChatRequestOpensMeetingInfoWithItsConference() {
		WXAppExtendObject ext = new WXAppExtendObject();
		ext.extInfo = "x://127.0.0.1/200002/8/222222/2024-01-01 10:00:00/2035-12-31 18:00:00/";
		WXMediaMessage message = new WXMediaMessage();
		message.title = "Project review";
		message.description = "Invitation";
		message.mediaObject = ext;
		ShowMessageFromWX.Req req = new ShowMessageFromWX.Req();
		req.message = message;
		// Cleared first so the final assertion proves this activity set the flag; the field is
		// static and could carry over from another test.
		V2Application.mLaunchFromWX = false;

		// WeChat starts <application package>.wxapi.WXEntryActivity
		Intent fromWeChat = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
		// The manifest must map that fixed name onto the real class; a non-null targetActivity
		// shows the name is an alias for it.
		assertEquals(WXEntryActivity.class.getName(),
				app.getPackageManager().resolveActivity(fromWeChat, 0).activityInfo.targetActivity);
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
				WXAPIFactory.putReq(fromWeChat, req)).setup().get();
		// The entry activity only relays the request: it finishes at once instead of staying on
		// screen.
		assertTrue(activity.isFinishing());
		assertEquals("127.0.0.1", V2Application.mServerIP);
		assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent info = shadowOf(activity).getNextStartedActivity();
		assertEquals(MeetingInfo.class.getName(), info.getComponent().getClassName());
		assertEquals("200002", info.getStringExtra("confid"));
		assertEquals("222222", info.getStringExtra("passwd"));

		// The started intent is launched by hand to check that MeetingInfo shows the message
		// title, the limit from extInfo, and the two times joined by a newline.
		MeetingInfo screen = Robolectric.buildActivity(MeetingInfo.class, info).setup().get();
		assertEquals("Project review", ((TextView) screen.findViewById(R.id.meeting_topic)).getText().toString());
		assertEquals("8", ((TextView) screen.findViewById(R.id.meeting_attendnum)).getText().toString());
		assertEquals("2024-01-01 10:00:00\n2035-12-31 18:00:00",
				((TextView) screen.findViewById(R.id.meeting_conftime)).getText().toString());
		assertTrue(V2Application.mLaunchFromWX);
	}

	@Test
	public void aWeChatResponseShowsItsToastAndCloses() {
		BaseResp resp = new BaseResp();
		resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
		WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class,
				WXAPIFactory.putResp(new Intent(app, WXEntryActivity.class), resp)).setup().get();
		assertTrue(activity.isFinishing());
		// ERR_USER_CANCEL must give the cancel string; the resource name is used as it stands.
		assertEquals(app.getString(R.string.wx_send_canle), ShadowToast.getTextOfLatestToast());

		// A second answer reaches the same screen (singleTop).
		resp.errCode = BaseResp.ErrCode.ERR_OK;
		// A second instance is set up and then sent a new intent, so this answer goes through the
		// new-intent path rather than onCreate; ERR_OK must give the success toast.
		Robolectric.buildActivity(WXEntryActivity.class, new Intent(app, WXEntryActivity.class)).setup()
				.newIntent(WXAPIFactory.putResp(new Intent(app, WXEntryActivity.class), resp));
		assertEquals(app.getString(R.string.wx_send_success), ShadowToast.getTextOfLatestToast());
	}
}
