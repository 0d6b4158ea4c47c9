/*
 * Runs the camera preview and feeds frames one at a time to a decode thread. Each frame is
 * requested with a one-shot preview callback and handed to decodeHandler; the decode thread posts
 * decode_succeeded or decode_failed to the main handler, and a failure asks for the next frame, so
 * at most one frame is in flight. A parallel cycle on the main handler keeps restarting autofocus.
 * onResume creates the decode thread and opens the camera now or once the surface exists; onPause
 * releases the camera, quits the thread and drops queued messages.
 */
package com.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.v2.meet.phone.R;
import com.v2.phone.QRScanResult;

/**
 * QR code scanner: shows the camera preview, decodes QR codes from the preview frames (NV21) on a
 * decode thread, beeps, and opens QRScanResult with the text in the "result" extra.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * The wait after one autofocus finishes before the next starts, so focus is retried every 1.5
	 * s while scanning.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private Camera camera;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; onResume uses it to decide whether
	 * the camera can be opened at once or must wait for the surface callback.
	 */
	private boolean hasSurface;
	/**
	 * True only for the auto and macro focus modes, the ones for which the focus cycle is started.
	 */
	private boolean autoFocus;
	/**
	 * Read once from the camera parameters and sent with each frame as arg1 and arg2 of the decode
	 * message.
	 */
	private int previewWidth, previewHeight;
	private HandlerThread decodeThread;
	private Handler decodeHandler;

	/** Main thread: results of the decode thread, and the auto focus cycle. */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// After onPause the camera is null, so late messages are dropped instead of calling
			// into a released camera.
			if (camera == null) {
				return;
			}
			if (msg.what == R.id.decode_succeeded) {
				showResult((String) msg.obj);
			} else if (msg.what == R.id.decode_failed) {
				// Ask for the next preview frame.
				camera.setOneShotPreviewCallback(CaptureActivity.this);
			} else if (msg.what == R.id.auto_focus) {
				try {
					camera.autoFocus(focusCallback);
				} catch (RuntimeException e) {
					// The preview may have stopped meanwhile.
				}
			}
		}
	};

	private final Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus end schedules the next, so the cycle runs until onPause removes
			// auto_focus or the camera is gone.
			handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL_MS);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Preview frames come in the camera's landscape orientation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.activity_capture);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is needed on each resume because onPause quits the previous one's looper.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == R.id.decode) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				} else if (msg.what == R.id.quit) {
					Looper.myLooper().quit();
				}
			}
		};
		SurfaceHolder holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		// If the surface outlived the pause, no surfaceCreated will follow, so the camera must be
		// opened here.
		if (hasSurface) {
			initCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// The quit message is queued behind any pending decode, so a frame already sent is
		// finished first; join waits at most 500 ms.
		decodeHandler.sendEmptyMessage(R.id.quit);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// Go on closing.
		}
		// Without this, a result queued in this session could act on the camera opened by the next
		// onResume.
		handler.removeMessages(R.id.decode_succeeded);
		handler.removeMessages(R.id.decode_failed);
		handler.removeMessages(R.id.auto_focus);
		if (!hasSurface) {
			((SurfaceView) findViewById(R.id.preview_view)).getHolder().removeCallback(this);
		}
		super.onPause();
	}

	private void initCamera(SurfaceHolder holder) {
		// onResume and surfaceCreated can both reach this; the second call leaves the open camera
		// alone.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			String focusMode = parameters.getFocusMode();
			autoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
					|| Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
			camera.startPreview();
		} catch (Exception e) {
			// In use, not allowed, or no back camera (open() gives null).
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
		// Any failure to open ends the scanner after a toast.
		if (camera == null) {
			Toast.makeText(this, R.string.camera_is_not_available, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Starts the one-frame-at-a-time loop described above.
		camera.setOneShotPreviewCallback(this);
		if (autoFocus) {
			handler.sendEmptyMessage(R.id.auto_focus);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		decodeHandler.obtainMessage(R.id.decode, previewWidth, previewHeight, data).sendToTarget();
	}

	/** Runs on the decode thread. The Y plane at the start of an NV21 frame is its luminance. */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		try {
			// The whole frame is the crop area (left 0, top 0, full width and height), not
			// mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			// No QR code in this frame.
		}
		if (text != null) {
			handler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	private void showResult(String text) {
		MediaPlayer beep = MediaPlayer.create(this, R.raw.beep);
		if (beep != null) {
			beep.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			beep.start();
		}
		Intent intent = new Intent(this, QRScanResult.class);
		intent.putExtra("result", text);
		startActivity(intent);
		// Finishing triggers onPause, which releases the camera and the decode thread.
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next onResume then waits for surfaceCreated before opening the camera.
		hasSurface = false;
	}
}
