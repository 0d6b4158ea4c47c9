package v2av;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A bitmap together with the rotation (degrees, a multiple of 90) it is to be shown at.
 */
public class RotateBitmap {

	private Bitmap mBitmap;
	private int mRotation;

	public RotateBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mRotation = 0;
	}

	public void setRotation(int rotation) {
		mRotation = rotation;
	}

	public int getRotation() {
		return mRotation;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	// True when the rotation swaps width and height (90 or 270 degrees).
	public boolean isOrientationChanged() {
		// Integer division: 90 gives 1, 180 gives 2, 270 gives 3; odd means swapped. -90 gives -1,
		// also odd.
		return (mRotation / 90) % 2 != 0;
	}

	// Width as shown, after the rotation.
	public int getWidth() {
		return isOrientationChanged() ? mBitmap.getHeight() : mBitmap.getWidth();
	}

	// Height as shown, after the rotation.
	public int getHeight() {
		return isOrientationChanged() ? mBitmap.getWidth() : mBitmap.getHeight();
	}

	// Maps the bitmap onto its rotated box, whose top-left corner is at 0,0.
	public Matrix getRotateMatrix() {
		Matrix matrix = new Matrix();
		// At 0 degrees the identity matrix is returned.
		if (mRotation != 0) {
			// Centre the bitmap on the origin, rotate, then move it to the rotated box's centre.
			// For 100x50 at 90 degrees: shift by -50,-25, rotate, shift by 25,50.
			matrix.preTranslate(-mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f);
			matrix.postRotate(mRotation);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
		}
		return matrix;
	}

	public void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			// After this, getWidth and getHeight throw NullPointerException; a second recycle does
			// nothing.
			mBitmap = null;
		}
	}
}
