package v2av;

import android.content.Context;

/**
 * Native voice engine bindings, the audio counterpart of V2ViE. Calls fail with
 * UnsatisfiedLinkError unless the libraries loaded in ConfAV succeeded.
 */
public class V2VoE {
	/**
	 * These methods have no Java body, so arguments such as mode and muteOpen reach native code
	 * unchecked.
	 */
	public native void init(Context ctx, String codec);

	public native void uninit();

	public native void startrecording();

	public native void stoprecording();

	public native void startplaying();

	public native void stopplaying();

	public native void setroutingmode(int mode);

	public native void setaecmmode(int mode);

	public native void createudptrans();

	public native void muteplayout(int muteOpen);

}
