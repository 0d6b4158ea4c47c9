package util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.v2.meet.phone.R;

@RunWith(RobolectricTestRunner.class)
public class CommonDialogTest {
	@Test
	public void exitDialogShowsItsLayoutWithTheViewsCallersLookUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CommonDialog dialog = new CommonDialog(activity, R.layout.dialog_exit, R.style.customDialog);
		dialog.show();
		((TextView) dialog.findViewById(R.id.titleText)).setText("t");
		((TextView) dialog.findViewById(R.id.message)).setText("m");
		assertTrue(dialog.findViewById(R.id.okbut) instanceof Button);
		assertTrue(dialog.findViewById(R.id.cancelbut) instanceof Button);
		assertTrue(dialog.isShowing());
	}
}
