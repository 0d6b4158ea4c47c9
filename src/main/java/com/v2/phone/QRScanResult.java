/*
 * Shows the text of a scanned QR code, passed in the "result" extra, in an editable field. A
 * button opens that text as a URI through ACTION_VIEW. The shared title bar and the setting and
 * create buttons are hidden, and the back button finishes the activity.
 */
package com.v2.phone;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.meet.phone.R;

public class QRScanResult extends BaseActivity {

	/**
	 * 顶部区域按钮
	 */
	Button BT_first;
	private ImageButton BT_setting, BT_addmeet;

	EditText qrtext;
	LinearLayout commontitle;
	TextView title;

	/**
	 * Replaced in onCreate by the "result" extra, which is null if the launcher did not supply
	 * one.
	 */
	String qrresult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_result_info_view);

		BT_first = (Button) findViewById(R.id.title_first);
		BT_first.setText(R.string.back);
		BT_first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QRScanResult.this.finish();
			}
		});

		commontitle = (LinearLayout) findViewById(R.id.common_titlev2);
		// Hides the shared title bar; the qr_text view below becomes the visible heading instead.
		commontitle.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.qr_text);
		title.setText(R.string.scan_result);
		title.setVisibility(View.VISIBLE);

		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_setting.setVisibility(View.GONE);

		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);
		BT_addmeet.setVisibility(View.GONE);

		Intent i = getIntent();

		qrtext = (EditText) findViewById(R.id.qr_text_result);
		qrresult = i.getStringExtra("result");
		qrtext.setText(qrresult);

		// The listener reads qrresult as received from the Intent, not the EditText's current
		// text, so edits made in the field are not opened.
		Button openURL = (Button) findViewById(R.id.open_url);
		openURL.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The raw scanned text is parsed as a URI and opened with ACTION_VIEW. Text that
				// is not a link may have no activity to handle it; then it is refused with a toast.
				Uri uri = Uri.parse(qrresult);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(QRScanResult.this, R.string.error_URL_message, Toast.LENGTH_LONG).show();
				}
			} 
		}); 

	}

}
