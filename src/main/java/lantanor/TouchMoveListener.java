package lantanor;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drags the local preview frame with one finger, keeping it inside its parent, and hands every
 * event to the given GestureDetector (the frame's double tap). A touch that moves less than the
 * touch slop does not move the frame, so taps leave it where it is.
 */
public class TouchMoveListener implements View.OnTouchListener {

	private GestureDetector mGestureDetector;
	private int mTouchSlop;
	private float mLastX;
	private float mLastY;
	private boolean mDragging = false;

	public TouchMoveListener(Context context, GestureDetector gestureDetector) {
		mGestureDetector = gestureDetector;
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event goes to the detector, drags included, so double taps are still seen.
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			float dx = event.getRawX() - mLastX;
			float dy = event.getRawY() - mLastY;
			// The slop is checked only before a drag starts; after that every move applies.
			if (!mDragging && Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
				break;
			}
			mDragging = true;
			// Raw screen coordinates are used because event coordinates relative to the view would
			// shift as the view moves.
			int left = v.getLeft() + Math.round(dx);
			int top = v.getTop() + Math.round(dy);
			View parent = (View) v.getParent();
			if (parent != null) {
				// A view wider or taller than its parent is pinned at 0, because max runs last.
				left = Math.max(0, Math.min(left, parent.getWidth() - v.getWidth()));
				top = Math.max(0, Math.min(top, parent.getHeight() - v.getHeight()));
			}
			// A position set by layout() holds only until the parent lays out again.
			v.layout(left, top, left + v.getWidth(), top + v.getHeight());
			// Updated only after a move, so small moves below the slop add up until a drag starts.
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		}
		default:
			break;
		}
		// Consuming the down event is what brings the later move and up events here.
		return true;
	}
}
