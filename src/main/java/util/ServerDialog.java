package util;

import com.v2.meet.phone.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Server settings: address, port, audio transport, hardware-codec switch, progress and next.
 * The caller finds the views by id after show().
 */
public class ServerDialog extends Dialog {

	public ServerDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views exist only once show() has run this, not after the constructor alone.
		setContentView(R.layout.dialog_setting1);
	}
}
