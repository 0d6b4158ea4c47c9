/*
 * Drives the QR scanner under Robolectric. CaptureActivity gets its preview surface by hand and is
 * fed synthetic NV21 frames. It must then open QRScanResult with the decoded text, play the beep
 * once and finish. QRScanResult's button must send a VIEW intent that the manifest routes to
 * URLEnterMeeting, or show an error toast for plain text. A shadow whose Camera.open throws covers
 * the case where the camera cannot be opened. Media players made during a test are collected so
 * the beep can be checked.
 */
package com.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.v2.URLEnterMeeting;
import com.v2.meet.phone.R;
import com.v2.phone.QRScanResult;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Job 12: scan a QR code (CaptureActivity) and open its link (QRScanResult). */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/**
	 * Used both as the payload drawn into the frame and as the expected extra and VIEW data, so
	 * the round trip must keep it unchanged.
	 */
	private static final String LINK = "dalsavel://127.0.0.1:8080/100001/";

	/**
	 * The create listener fills this with every media player made during a test; one entry in
	 * STARTED state means the beep played once.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private ActivityController<CaptureActivity> controller;

	/**
	 * Gives the beep resource a 200 ms duration and no preparation delay, so the shadow player can
	 * prepare and start it instead of meeting an unknown source.
	 */
	@Before
	public void setUp() {
		// The beep as the media framework would play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.beep),
				new ShadowMediaPlayer.MediaInfo(200, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
	}

	@After
	public void tearDown() {
		// Stays null when a test fails before startCapture. Otherwise the activity goes through
		// pause, stop and destroy so its teardown runs before the next test.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void aFrameHoldingAQrCodeOpensTheResultAndItsButtonOpensTheLink() throws Exception {
		CaptureActivity activity = startCapture();
		// Reads the activity's private camera field so the test can drive that camera's shadow
		// directly.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		ShadowCamera shadowCamera = shadowOf(camera);
		assertTrue(shadowCamera.isPreviewing());
		assertNotNull(shadowCamera.getPreviewDisplay());

		// A frame without a code: nothing opens, the next frame is asked for.
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A flat grey frame holds no code, so nothing may start within 1.5 s and the scanner must
		// stay open.
		shadowCamera.invokePreviewCallback(nv21(null, size.width, size.height));
		assertNull(waitForStartedActivity(activity, 1500));
		assertFalse(activity.isFinishing());

		shadowCamera.invokePreviewCallback(nv21(LINK, size.width, size.height));
		// Polls for up to 10 s, idling the main looper each round, because the result may be
		// posted to it after decoding.
		Intent result = waitForStartedActivity(activity, 10000);
		assertNotNull("no result opened", result);
		assertEquals(QRScanResult.class.getName(), result.getComponent().getClassName());
		assertEquals(LINK, result.getStringExtra("result"));
		assertTrue(activity.isFinishing());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// The beep resource must exist and hold at least one byte.
		InputStream beep = activity.getResources().openRawResource(R.raw.beep);
		assertTrue(beep.read() >= 0);
		beep.close();

		QRScanResult screen = Robolectric.buildActivity(QRScanResult.class, result).setup().get();
		assertEquals(LINK, ((EditText) screen.findViewById(R.id.qr_text_result)).getText().toString());
		screen.findViewById(R.id.open_url).performClick();
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(LINK), view.getData());
		// The app's own link is taken by URLEnterMeeting.
		ResolveInfo target = screen.getPackageManager().resolveActivity(view, 0);
		assertEquals(URLEnterMeeting.class.getName(), target.activityInfo.name);
	}

	@Test
	public void scannedTextThatIsNotALinkIsRefused() {
		// as on a device: starting an intent that no activity takes fails
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Intent result = new Intent(RuntimeEnvironment.getApplication(), QRScanResult.class).putExtra("result", "Hello");
		QRScanResult screen = Robolectric.buildActivity(QRScanResult.class, result).setup().get();
		screen.findViewById(R.id.open_url).performClick();
		// "Hello" cannot be opened as a link, so the latest toast must be the error_URL_message
		// text.
		assertEquals(screen.getString(R.string.error_URL_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	@Config(shadows = BusyCamera.class)
	public void aCameraThatCannotBeOpenedShowsTheMessageAndCloses() {
		// Under BusyCamera, open() throws; the activity must toast camera_is_not_available and
		// finish rather than crash.
		CaptureActivity activity = startCapture();
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.camera_is_not_available), ShadowToast.getTextOfLatestToast());
	}

	/** A camera in use by another app: open() fails. */
	@Implements(Camera.class)
	public static class BusyCamera extends ShadowCamera {
		@Implementation
		protected static Camera open() {
			throw new RuntimeException("Fail to connect to camera service");
		}
	}

	/**
	 * setup() runs create, start, resume and visible. The test then calls each surface callback by
	 * hand. It iterates over a copy so a callback can add or remove callbacks without a
	 * ConcurrentModificationException.
	 */
	private CaptureActivity startCapture() {
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = controller.get();
		// The surface of the preview view comes up, as on a device.
		SurfaceView preview = (SurfaceView) activity.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) shadowOf(preview)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		return activity;
	}

	/** Runs the main looper until the activity starts another one, or the time is up. */
	private static Intent waitForStartedActivity(CaptureActivity activity, long timeoutMs) throws InterruptedException {
		// Polls every 20 ms. getNextStartedActivity consumes the intent, so each started activity
		// is returned once.
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/** A preview frame in NV21 (Y plane, then interleaved VU), holding the QR code of text in its middle. */
	private static byte[] nv21(String text, int width, int height) throws Exception {
		// NV21 takes width*height luma bytes plus half as many chroma bytes; a 640x480 preview,
		// for example, needs 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[width * height * 3 / 2];
		// Luma 200 gives a light background, and chroma 128 carries no colour, so the frame is
		// plain grey.
		java.util.Arrays.fill(frame, 0, width * height, (byte) 200);
		java.util.Arrays.fill(frame, width * height, frame.length, (byte) 128);
		if (text != null) {
			// The 300x300 matrix is centred in the frame; at 640x480 that gives left = 170 and top
			// = 90. Each set module becomes dark luma 20, and chroma is left as it was. The frame
			// must be at least 300 pixels each way to hold it.
			BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
			int left = (width - code.getWidth()) / 2;
			int top = (height - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						frame[(top + y) * width + left + x] = (byte) 20;
					}
				}
			}
		}
		return frame;
	}
}
