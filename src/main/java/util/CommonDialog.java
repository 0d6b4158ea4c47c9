/*
 * A Dialog that sets the layout id given at construction and keeps the soft keyboard hidden while
 * it shows.
 */
package util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

public class CommonDialog extends Dialog {
	
	Context context = null;
	int layoutResID;
	

	public CommonDialog(Context context){
		super(context);
		this.context = context;
	}
	
	public CommonDialog(Context context, int layoutResID, int themeResId) {
		super(context, themeResId);
		this.context = context;
		this.layoutResID = layoutResID;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set only here, so the id must come through the three-argument constructor
		// before the dialog is shown.
		setContentView(layoutResID);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	

}
