package util;

import com.v2.meet.phone.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * Login: name, password, remember, submit. The caller finds the views by id after show().
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		// theme is a style resource id; the layout is set in onCreate, not here.
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_login);
	}
}
