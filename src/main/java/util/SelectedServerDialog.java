package util;

import com.v2.meet.phone.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Server list to choose from, and save. The caller fills the spinner after show().
 */
public class SelectedServerDialog extends Dialog {

	public SelectedServerDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Before show() has run onCreate, findViewById finds no spinner to fill.
		setContentView(R.layout.dialog_setting2);
	}
}
