package v2av;

import android.view.SurfaceHolder;

/**
 * Capture settings read by the native video engine.
 */
public class VideoRecorder {
	public static int DisplayRotation = 0; // display rotation in degrees

	/**
	 * Null until a preview surface is assigned; being static, one preview serves the whole
	 * process.
	 */
	public static SurfaceHolder VideoPreviewSurfaceHolder = null; // local preview surface

	public static int CodecType = 5; // video codec type
}
