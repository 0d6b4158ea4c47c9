/*
 * Capture settings that ConfAV fills in, defaulting to 320x240 at 10 fps, unmirrored, rotation 0.
 */
package v2av;

public class VideoRecordInfo {
	public int mVideoWidth; // 采集视频的宽度
	public int mVideoHeight; // 采集视频的高度

	public int mFrameRate; // 帧率

	public boolean mbMirror; // 是否镜像
	public int mCameraRotation; // 采集角度

	public VideoRecordInfo() {
		mVideoWidth = 320;
		mVideoHeight = 240;
		mFrameRate = 10;

		mbMirror = false;
		mCameraRotation = 0;
	}
}
