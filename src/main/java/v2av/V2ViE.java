/*
 * Java side of the native video engine. Every method is native, so the libraries loaded by
 * ConfAV.Init must be present before any call. ConfAV drives capture, recording and per-source
 * playback through it.
 */
package v2av;

public class V2ViE {
	public native void init();

	public native void enablehardwarecodec(boolean enable);

	public native void enablehardwarecodec_de(boolean enable);

	public native void uninit();

	public native void startplaying(String srcMMID, VideoPlayer videoPlayer);

	public native void stopplaying(String srcMMID);

	public native void startrecording();

	public native void stoprecording();

	public native void startcapturing();

	public native void stopcapturing();

	public native void camopen(int camType);

	public native void camsend(int orientation, int frameRate);

	public native void camclose();

	public native void pauseplaying(String srcMMID);

	public native void resumeplaying(String srcMMID);

	public native void setcapturerotation(int angle);

}
