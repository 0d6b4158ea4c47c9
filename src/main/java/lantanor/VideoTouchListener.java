package lantanor;

import android.view.MotionEvent;
import android.view.View;

import v2av.VideoPlayer;

/**
 * Pinch zoom on the remote video view: spreading two fingers enlarges the size the player draws
 * the video at (from the view's own size up to MAX_ZOOM times it), pinching shrinks it back. The
 * player draws at that size within its view, so the picture is zoomed in.
 */
public class VideoTouchListener implements View.OnTouchListener {

	private static final float MAX_ZOOM = 4f;

	private VideoPlayer mPlayer;
	private float mScale = 1f;
	private double mLastLength = 0;

	public VideoTouchListener(VideoPlayer player) {
		mPlayer = player;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// The baseline distance is taken when the second finger lands.
			mLastLength = GetLength(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// A positive last length is required, which avoids dividing by 0 and ignores moves
			// before a second finger.
			if (event.getPointerCount() >= 2 && mLastLength > 0) {
				double length = GetLength(event);
				// Scaled by the change in spread: going from 200 to 300 px at scale 1.5 gives
				// 2.25. The result is kept within 1 to 4.
				mScale = (float) Math.max(1f, Math.min(MAX_ZOOM, mScale * length / mLastLength));
				mLastLength = length;
				// The target size is the view's current size times the scale.
				mPlayer.SetViewSize(Math.round(v.getWidth() * mScale), Math.round(v.getHeight() * mScale));
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// Lifting any finger ends the pinch until the next pointer down. mScale is kept, so
			// the next pinch continues from it.
			mLastLength = 0;
			break;
		default:
			break;
		}
		return true;
	}

	// Distance between the first two fingers.
	private static double GetLength(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return Math.sqrt(dx * dx + dy * dy);
	}
}
