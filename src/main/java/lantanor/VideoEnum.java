/*
 * Enums for a camera's on/off state and its local or remote source.
 */
package lantanor;

public class VideoEnum {

	public enum CameraSTATE {
		ON, OFF;
	}
	
	public enum CameraType {
		LOCAL_FRONT, LOCAL_BACK, REMOTE;
	}
}
