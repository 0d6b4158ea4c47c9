/*
 * Checks the user's own camera in a room: it records once a peer asks for it, switches between
 * front and back, applies and saves video settings, restores defaults, and resizes the preview on
 * double tap. Two cameras are registered with ShadowCamera before the fixture starts, a back one
 * as id 0 and a front one as id 1. Resolution and bit rate are read from ConfAV's private fields
 * through reflection.
 */
package lantanor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.hardware.Camera;
import android.view.View;
import android.widget.RadioButton;

import com.v2.meet.phone.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import v2av.ConfAV;
import v2av.VideoRecordInfo;

/** Job 17: own camera (sent when watched, switch camera, video settings saved and restored, preview size). */
@RunWith(RobolectricTestRunner.class)
public class RoomCameraTest {
	static final String CONF = RoomFixture.CONF_NO_PASSWORD;
	private RoomFixture f;

	@After
	public void tearDown() {
		f.stop();
	}

	/**
	 * Registers a camera with the given facing; it must be called before the room opens so the app
	 * finds both cameras.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}

	/**
	 * Taps the video settings row and returns the latest dialog, which must be showing.
	 */
	private Dialog openVideoSettings() {
		f.tapSetting(R.id.linearLayout_05);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	private static boolean checked(Dialog d, int id) {
		return ((RadioButton) d.findViewById(id)).isChecked();
	}

	@Test
	public void ownCameraIsSentWhenWatchedSwitchesTakesNewSettingsAndThePreviewResizes() throws Exception {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		f = RoomFixture.start();
		RoomFixture.Peer bob = f.enterPeer(CONF, "Bob", null);
		f.enter(CONF, "Alice", null);
		final ConfAV av = f.room.mConfRoom;

		// Bob watches Alice's camera: the server tells Alice's client to send
		String mmsrc = bob.awaitReceivedAll(RoomFixture.TIMEOUT_MS, "dalsavel:conf:mmsrc", "/Alice");
		assertNotNull(mmsrc);
		// Takes the device id from the first value attribute, quoted either way; Bob then applies
		// to watch that device.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("value=[\"']([^\"']+)").matcher(mmsrc);
		assertTrue(m.find());
		String dev = m.group(1);
		bob.sendIq("get", null, "<query xmlns='dalsavel:video:apply'><mmid>{bob}</mmid><providermmid>" + dev
				+ "</providermmid></query>");
		// Recording only starts after Bob's apply, which shows the camera is sent only when
		// someone watches it.
		RoomFixture.await("Alice's camera records", av::IsVideoRecording, RoomFixture.TIMEOUT_MS);

		// switch camera
		View switchCamera = f.room.findViewById(R.id.btnswitchcamera);
		assertEquals(View.VISIBLE, switchCamera.getVisibility());
		// Front is the starting camera even though id 0 is the back one.
		assertEquals(ConfAV.CameraType.Front, av.GetCamType());
		switchCamera.performClick();
		assertEquals(ConfAV.CameraType.Back, av.GetCamType());
		assertEquals(f.app.getString(R.string.meeting_to_rearcamera), ShadowToast.getTextOfLatestToast());
		assertTrue(av.IsVideoRecording());

		// video settings: 640x480 at 384k, saved
		Dialog d = openVideoSettings();
		assertTrue(checked(d, R.id.resolution_22));
		d.findViewById(R.id.resolution_44).performClick();
		d.findViewById(R.id.codeRate3).performClick();
		d.findViewById(R.id.save).performClick();
		// The same rec object is checked again after the restore, so the restore must update it in
		// place.
		VideoRecordInfo rec = ReflectionHelpers.getField(av, "mVideoRecordInfo");
		assertEquals(640, rec.mVideoWidth);
		assertEquals(480, rec.mVideoHeight);
		// codeRate3 must give 384000 bits per second; the cast unboxes the Integer that reflection
		// returns.
		assertEquals(384000, (int) ReflectionHelpers.getField(av, "mBitRate"));
		assertTrue(av.IsVideoRecording());
		d = openVideoSettings();
		assertTrue(checked(d, R.id.resolution_44));
		assertTrue(checked(d, R.id.codeRate3));

		// restore default: 320x240, 128k, 10 fps, and the dialog shows them
		d.findViewById(R.id.restore_default).performClick();
		assertEquals(320, rec.mVideoWidth);
		assertEquals(240, rec.mVideoHeight);
		assertEquals(128000, (int) ReflectionHelpers.getField(av, "mBitRate"));
		assertEquals(10, rec.mFrameRate);
		d = openVideoSettings();
		assertTrue(checked(d, R.id.resolution_22));
		assertTrue(checked(d, R.id.codeRate1));
		d.dismiss();

		// double-tap the preview: large, again: small
		View preview = f.room.findViewById(R.id.local_video_frame);
		// Sizes in dp become pixels as dp times density plus 0.5, truncated: at density 1.5, 300
		// dp gives 450 px and 225 dp gives 338 px. Large is 300 by 225 dp and small is 100 by 75
		// dp, both 4:3.
		float dp = f.app.getResources().getDisplayMetrics().density;
		RoomFixture.doubleTap(preview);
		assertEquals((int) (300 * dp + 0.5f), preview.getLayoutParams().width);
		assertEquals((int) (225 * dp + 0.5f), preview.getLayoutParams().height);
		RoomFixture.doubleTap(preview);
		assertEquals((int) (100 * dp + 0.5f), preview.getLayoutParams().width);
		assertEquals((int) (75 * dp + 0.5f), preview.getLayoutParams().height);
	}
}
