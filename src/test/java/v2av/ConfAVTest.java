/*
 * Tests, under Robolectric, how ConfAV chooses and sets up the recording camera and how it resizes
 * remote video players. Each test registers shadow cameras as needed, then calls init(), which
 * sets the media server address on the application and initialises ConfAV. Results that ConfAV
 * keeps private are read through reflection.
 */
package v2av;

import static org.junit.Assert.*;

import android.hardware.Camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import calreno.V2Application;

@RunWith(RobolectricTestRunner.class)
public class ConfAVTest {

	/**
	 * Registers the info with Robolectric's camera shadow under this id, so later camera queries
	 * report this facing and orientation.
	 */
	private static void addCamera(int id, int facing, int orientation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = orientation;
		ShadowCamera.addCameraInfo(id, info);
	}

	/** Init as the room starts it; the stand-in libraries must then answer the natives. */
	private static ConfAV init() {
		V2Application app = (V2Application) RuntimeEnvironment.getApplication();
		app.mMediaServerIp = "127.0.0.1";
		ConfAV av = new ConfAV();
		assertEquals(0, av.Init(app, "ilbc", false));
		assertEquals("the transport stand-in got the server and port", 0, av.GetBitRate(1, "7"));
		return av;
	}

	@Test
	public void recordInitPicksTheFrontCameraMirroredWithItsOrientation() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
		ConfAV av = init();
		assertEquals(2, av.CameraNum());

		// With both a back and a front camera, the front one is expected.
		assertEquals(AVCode.Err_None, av.VideoRecordInit());
		assertEquals(ConfAV.CameraType.Front, av.GetCamType());
		VideoRecordInfo info = ReflectionHelpers.getField(av, "mVideoRecordInfo");
		// The front camera is mirrored and keeps its own orientation of 270, not the back camera's
		// 90.
		assertTrue(info.mbMirror);
		assertEquals(270, info.mCameraRotation);
	}

	@Test
	public void withOnlyABackCameraRecordInitFallsBackToIt() {
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
		ConfAV av = init();

		assertEquals(AVCode.Err_None, av.VideoRecordInit());
		assertEquals(ConfAV.CameraType.Back, av.GetCamType());
		VideoRecordInfo info = ReflectionHelpers.getField(av, "mVideoRecordInfo");
		assertFalse(info.mbMirror);
		assertEquals(90, info.mCameraRotation);
	}

	@Test
	public void resizingAllPlayersAfterOneRemotePlayerStoppedSizesThePlayingOne() {
		ConfAV av = init();
		av.StartVideoPlayerM("{cam-a}", null);
		av.StartVideoPlayerM("{cam-b}", null);
		// Stopping the first player leaves slot 0 free while cam-b stays in slot 1, so the resize
		// has to reach slot 1 past that free slot.
		av.StopVideoPlayerM("{cam-a}");

		av.SetPlayViewSizeM(320, 240);
		assertEquals("{cam-b}", av.mVideoPlayerInfos[1].usedMMID);
		assertEquals(320, (int) ReflectionHelpers.getField(av.mVideoPlayerInfos[1].videoPlayer, "mViewWidth"));
	}
}
