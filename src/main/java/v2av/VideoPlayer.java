package v2av;

import android.content.Context;
import android.view.SurfaceHolder;

/**
 * A remote video output handed to the native V2ViE.startplaying: it keeps the surface, view size
 * and rotation the engine draws with.
 */
public class VideoPlayer {
	/**
	 * Public and static: one value shared by all players, written directly by callers.
	 */
	public static int DisplayRotation = 0; // display rotation in degrees

	private static boolean sEnableMediaCodec = false; // hardware decoder on/off

	private Context mContext;
	/**
	 * Null until SetSurface is called.
	 */
	private SurfaceHolder mSurfaceHolder = null;
	private int mViewWidth = 0;
	private int mViewHeight = 0;
	private int mRotation = 0;
	/**
	 * Players start enabled.
	 */
	private boolean mEnabled = true;

	public VideoPlayer(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Static, so it switches the decoder setting for every player, not just this one.
	 */
	public static void EnableMediaCodec(boolean enable) {
		sEnableMediaCodec = enable;
	}

	/**
	 * The size is only stored; no layout happens here.
	 */
	public void SetViewSize(int width, int height) {
		mViewWidth = width;
		mViewHeight = height;
	}

	public void SetSurface(SurfaceHolder sfh) {
		mSurfaceHolder = sfh;
	}

	/**
	 * Stored as given, without a range check.
	 */
	public void SetRotation(int rotation) {
		mRotation = rotation;
	}

	/**
	 * A disabled player draws nothing.
	 */
	public void enable(boolean enable) {
		mEnabled = enable;
	}
}
