package util;

import com.v2.meet.phone.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Log-off confirmation: confirm and cancel buttons, wired by the caller after show().
 */
public class DialogLogout extends Dialog {

	public DialogLogout(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The buttons exist only after onCreate, which the first show() runs.
		setContentView(R.layout.dialog_logout);
	}
}
