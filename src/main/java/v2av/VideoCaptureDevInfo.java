package v2av;

import java.util.ArrayList;
import java.util.List;

import android.hardware.Camera;
import android.util.Log;

/**
 * The device's cameras, read through android.hardware.Camera, and the capture parameters the
 * native video engine uses for the chosen one.
 */
public class VideoCaptureDevInfo {
	private final static String mLogTag = "VideoCaptureDevInfo";

	/**
	 * Android23 marks a front camera as the platform reports it since Android 2.3: its image is
	 * mirrored. Back cameras are None.
	 */
	public enum FrontFacingCameraType {
		None, Android23
	}

	public static class VideoCaptureDevice {
		public String deviceUniqueName;
		public FrontFacingCameraType frontCameraType;
		public int orientation;
	}

	public List<VideoCaptureDevice> deviceList = new ArrayList<VideoCaptureDevice>();

	/**
	 * Null until SetDefaultDevName is called; GetCurrDevice then matches nothing.
	 */
	private String mDefaultDevName = null;

	private int mCapWidth = 0;
	private int mCapHeight = 0;
	private int mCapBitRate = 0;
	private int mCapFrameRate = 0;
	private int mCapFormat = 0;

	public static VideoCaptureDevInfo CreateVideoCaptureDevInfo() {
		VideoCaptureDevInfo self = new VideoCaptureDevInfo();
		// Use this factory: Init is only called here, and a plain new leaves deviceList empty.
		self.Init();
		return self;
	}

	private void Init() {
		// With no cameras, deviceList stays empty and GetCurrDevice returns null.
		int num = Camera.getNumberOfCameras();
		for (int i = 0; i < num; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			VideoCaptureDevice device = new VideoCaptureDevice();
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Every front camera gets this same name, and every back camera the other one, so
				// with two of a kind GetCurrDevice only ever finds the first.
				device.deviceUniqueName = "Camera Facing front";
				device.frontCameraType = FrontFacingCameraType.Android23;
			} else {
				device.deviceUniqueName = "Camera Facing back";
				device.frontCameraType = FrontFacingCameraType.None;
			}
			// Clockwise degrees the image must be rotated to show upright: 0, 90, 180 or 270.
			device.orientation = info.orientation;
			deviceList.add(device);
			Log.i(mLogTag, "camera " + i + ": " + device.deviceUniqueName + ", orientation "
					+ device.orientation);
		}
	}

	public void SetDefaultDevName(String name) {
		mDefaultDevName = name;
	}

	/**
	 * Returns the first camera named by SetDefaultDevName, or null if there is none.
	 */
	public VideoCaptureDevice GetCurrDevice() {
		for (VideoCaptureDevice device : deviceList) {
			// A null default name matches nothing here.
			if (device.deviceUniqueName.equals(mDefaultDevName))
				return device;
		}
		return null;
	}

	/**
	 * Values are only stored; nothing checks or converts them.
	 */
	public void SetCapParams(int width, int height, int bitRate, int frameRate, int format) {
		mCapWidth = width;
		mCapHeight = height;
		mCapBitRate = bitRate;
		mCapFrameRate = frameRate;
		mCapFormat = format;
	}
}
