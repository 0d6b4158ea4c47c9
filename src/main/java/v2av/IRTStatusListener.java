/*
 * Turns transport status reports into an application broadcast. Each call packs its arguments into
 * a Bundle and sends an Intent with action "v2message", carrying Msg_ReportTransStatus as MsgType
 * and the Bundle as MSG.
 */
package v2av;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import calreno.V2Application;
import calreno.message.Messages;

public class IRTStatusListener {

	/**
	 * Receivers must read the same Bundle keys that are put here.
	 */
	public void OnReportTransStatus(int mediatype, final int status,
			String srcMMID, final int transno, final int reconnect)
	// mediatype: 0为音频,1为视频; transno: 0发送,1接收
	{
		Log.e("OnReportTransStatus", "" + mediatype + " " + status + " "
				+ srcMMID + " " + transno + " " + reconnect);
		Bundle data = new Bundle();
		data.putInt("mediatype", mediatype);
		data.putInt("status", status);
		data.putString("srcMMID", srcMMID);
		data.putInt("transno", transno);
		data.putInt("reconnect", reconnect);
		Intent intent = new Intent("v2message");
		intent.putExtra("MsgType", Messages.Msg_ReportTransStatus);
		intent.putExtra("MSG", data);
		V2Application.GetApplication().sendBroadcast(intent);
	}
}
