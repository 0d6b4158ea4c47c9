package lantanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;

import v2av.RotateBitmap;

import calreno.V2Application;
import calreno.shareddoc.SharedDocManager;
import calreno.shareddoc.XPath;

/**
 * The page view of the shared document window (R.id.mImageView). A page is first fitted into the
 * view; zoomTo and getScale work on a scale relative to that fit (1 = whole page in view), and
 * panBy moves the page without letting an edge leave the view while the page is larger than it.
 * The current page's labels (SharedDocManager.GetCurrentLabel) are drawn over the page.
 */
public class ImageViewTouch extends ImageView {

	// The window shrinks a pinch down to 0.5 and grows it by steps that slow down at 5.
	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 5f;

	private Context mWindowContext = null;
	private RotateBitmap mBitmapDisplayed = null;
	// Page (bitmap pixels) to view: rotation, fit and centring.
	private final Matrix mBaseMatrix = new Matrix();
	// The user's zoom and pan, in view coordinates.
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch array for getScale; it is shared, so use it only on the main thread.
	 */
	private final float[] mMatrixValues = new float[9];
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ImageViewTouch(Context context) {
		super(context);
		init();
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setScaleType(ImageView.ScaleType.MATRIX);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
	}

	public void SetContext(Context context) {
		mWindowContext = context;
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// A new page resets zoom and pan.
			setImageRotateBitmapResetBase(new RotateBitmap(bitmap), true);
			return;
		}
		// With no page, both matrices are cleared and zoom and pan return early.
		mBitmapDisplayed = null;
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		setImageDrawable(null);
		updateImageMatrix();
	}

	public void setImageRotateBitmapResetBase(RotateBitmap bitmap, boolean resetSupp) {
		if (bitmap == null || bitmap.getBitmap() == null) {
			// setImageBitmap(null) takes its null branch, so this does not recurse.
			setImageBitmap(null);
			return;
		}
		mBitmapDisplayed = bitmap;
		setImageDrawable(new BitmapDrawable(getResources(), bitmap.getBitmap()));
		if (resetSupp) {
			mSuppMatrix.reset();
		}
		// The fit is rebuilt before center() so centring works on the new page.
		getProperBaseMatrix(bitmap, mBaseMatrix);
		center();
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// The X scale alone is enough because mSuppMatrix only gets uniform scales and
		// translations.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	// Zooms about cx,cy, reaching the scale after durationMs.
	public void zoomTo(final float scale, final float cx, final float cy, final float durationMs) {
		// A zero or negative duration jumps straight to the scale.
		if (durationMs <= 0) {
			zoomTo(scale, cx, cy);
			return;
		}
		final float oldScale = getScale();
		// Linear: going from 1 to 3 over 300 ms is 1/150 per ms, so the scale is 2 at 150 ms.
		final float incrementPerMs = (scale - oldScale) / durationMs;
		final long startTime = System.currentTimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				// Clamped so the last step lands exactly on the target; the step reposts itself
				// until then.
				float currentMs = Math.min(durationMs, System.currentTimeMillis() - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, cx, cy);
				if (currentMs < durationMs) {
					post(this);
				}
			}
		});
	}

	private void zoomTo(float scale, float cx, float cy) {
		if (mBitmapDisplayed == null) {
			return;
		}
		// Kept within 0.5 to 5. The change is a ratio: at 2, asking for 3 posts a scale of 1.5.
		scale = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale));
		// getScale is never 0 here, because every scale is either the reset 1 or clamped to at
		// least 0.5.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, cx, cy);
		center();
	}

	public void panBy(float dx, float dy) {
		if (mBitmapDisplayed == null) {
			return;
		}
		mSuppMatrix.postTranslate(dx, dy);
		// Centring pulls any edge that came inside the view back out, so an over-pan is undone.
		center();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The fit can only be worked out once the view has its size.
		if (mBitmapDisplayed != null && mBitmapDisplayed.getBitmap() != null) {
			// Zoom and pan are kept; only the fit changes with the view size.
			getProperBaseMatrix(mBitmapDisplayed, mBaseMatrix);
			center();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The window may recycle the page bitmap while it is still set here.
		Drawable d = getDrawable();
		// Drawing a recycled bitmap throws, so nothing is drawn, labels included.
		if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null
				&& ((BitmapDrawable) d).getBitmap().isRecycled()) {
			return;
		}
		super.onDraw(canvas);
		drawLabels(canvas);
	}

	// Draws the current page's labels. Their points are in pixels of the page image, of which the
	// shown bitmap was decoded at 1/SharedDocContentWindow.mCurBitmapScale.
	private void drawLabels(Canvas canvas) {
		if (mWindowContext == null || mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
			return;
		}
		SharedDocManager manager = ((V2Application) mWindowContext.getApplicationContext()).mSharedManager;
		if (manager == null) {
			return;
		}
		Collection<XPath> labels = manager.GetCurrentLabel();
		if (labels == null) {
			return;
		}
		Bitmap bmp = mBitmapDisplayed.getBitmap();
		// Labels are in full-page pixels. With sample 2, page point (400,300) is bitmap point
		// (200,150); the bitmap-to-view matrix is applied after that.
		int sample = SharedDocContentWindow.mCurBitmapScale;
		Matrix matrix = new Matrix();
		matrix.setScale(1f / sample, 1f / sample);
		matrix.postConcat(getBitmapViewMatrix());

		canvas.save();
		// The image matrix works inside the padding, so the canvas is shifted the same way.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		canvas.concat(matrix);
		for (XPath label : labels) {
			// Checked against the full page size: a 500x400 bitmap with sample 2 gives 1000x800.
			label.validatePoints(bmp.getWidth() * sample, bmp.getHeight() * sample);
			mPaint.setColor(label.mColor);
			if ("text".equals(label.mPenType)) {
				if (label.mText != null && !label.mValidatePoints.isEmpty()) {
					// A text label is placed by the first point of its first run only.
					XPath.XPoint p = label.mValidatePoints.get(0).get(0);
					mPaint.setStyle(Paint.Style.FILL);
					// Text size and stroke width are in page pixels and scale with the canvas
					// matrix.
					mPaint.setTextSize(label.mWidth);
					// The point is the top-left corner of the text.
					canvas.drawText(label.mText, p.x, p.y - mPaint.ascent(), mPaint);
				}
				continue;
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(label.mWidth);
			for (ArrayList<XPath.XPoint> run : label.mValidatePoints) {
				// A one-point path draws nothing, so a single point is drawn as a dot with the
				// round cap.
				if (run.size() == 1) {
					canvas.drawPoint(run.get(0).x, run.get(0).y, mPaint);
					continue;
				}
				Path path = new Path();
				path.moveTo(run.get(0).x, run.get(0).y);
				for (int i = 1; i < run.size(); i++) {
					path.lineTo(run.get(i).x, run.get(i).y);
				}
				canvas.drawPath(path, mPaint);
			}
		}
		canvas.restore();
	}

	// Fits the rotated page into the view, centred, keeping its aspect ratio.
	private void getProperBaseMatrix(RotateBitmap bitmap, Matrix matrix) {
		matrix.reset();
		// Before layout the size is 0 and the matrix stays identity; onLayout fits again later.
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		float scale = Math.min(viewWidth / w, viewHeight / h);
		// Applied in order: rotation, then scale, then centring. A 500x500 page in a 1000x600 view
		// gets scale min(2, 1.2) = 1.2, becomes 600x600, and is shifted by (200, 0).
		matrix.postConcat(bitmap.getRotateMatrix());
		matrix.postScale(scale, scale);
		matrix.postTranslate((viewWidth - w * scale) / 2f, (viewHeight - h * scale) / 2f);
	}

	private Matrix getBitmapViewMatrix() {
		// The fit comes first, then the user's zoom and pan in view coordinates.
		Matrix matrix = new Matrix(mBaseMatrix);
		matrix.postConcat(mSuppMatrix);
		return matrix;
	}

	// Centres the page on each axis where it is smaller than the view, and otherwise keeps its
	// edges from coming inside the view.
	private void center() {
		if (mBitmapDisplayed == null || mBitmapDisplayed.getBitmap() == null) {
			updateImageMatrix();
			return;
		}
		Bitmap bmp = mBitmapDisplayed.getBitmap();
		RectF rect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());
		getBitmapViewMatrix().mapRect(rect);
		float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// The correction goes into mSuppMatrix so the fit in mBaseMatrix stays as computed.
		mSuppMatrix.postTranslate(centerDelta(rect.left, rect.right, viewWidth),
				centerDelta(rect.top, rect.bottom, viewHeight));
		updateImageMatrix();
	}

	private static float centerDelta(float start, float end, float viewSize) {
		float size = end - start;
		if (size < viewSize) {
			// A smaller page is centred: in a 1000 view, a page from 100 to 700 moves by 100, to
			// 200..800.
			return (viewSize - size) / 2f - start;
		} else if (start > 0) {
			// A larger page with a gap before it is moved so its start sits at 0.
			return -start;
		} else if (end < viewSize) {
			// A larger page with a gap after it is moved so its end meets the view edge.
			return viewSize - end;
		}
		return 0;
	}

	// The drawable's own size can differ from the bitmap's by density, so it is scaled to bitmap
	// pixels first.
	private void updateImageMatrix() {
		// Both matrices work in bitmap pixels.
		Matrix matrix = getBitmapViewMatrix();
		Drawable d = getDrawable();
		if (d != null && mBitmapDisplayed != null && mBitmapDisplayed.getBitmap() != null
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			Bitmap bmp = mBitmapDisplayed.getBitmap();
			// A 800-pixel-wide bitmap whose drawable reports 400 is pre-scaled by 2.
			matrix.preScale((float) bmp.getWidth() / d.getIntrinsicWidth(),
					(float) bmp.getHeight() / d.getIntrinsicHeight());
		}
		setImageMatrix(matrix);
	}
}
