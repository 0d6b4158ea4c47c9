package v2av;

/**
 * Encoder settings read by the native video engine.
 */
public class VideoEncoder {
	private static boolean sEnableMediaCodec = false; // hardware encoder on/off

	/**
	 * Static, so the setting applies process-wide, not to one encoder.
	 */
	public static void EnableMediaCodec(boolean enable) {
		sEnableMediaCodec = enable;
	}
}
