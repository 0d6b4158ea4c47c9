/*
 * Builds a themed dialog whose content, the dialog_loading layout, is set in onCreate, so its
 * views exist only once the dialog is shown.
 */
package util;

import com.v2.meet.phone.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Wait dialog shown while a server request runs.
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
	}
}
