// Stands in for the on/off switch widget com.switchbtn.SwitchButton, which no registry serves:
// a plain CheckBox, so it has the CompoundButton behaviour the app uses (setChecked, listener).
package com.switchbtn;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class SwitchButton extends CheckBox {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
