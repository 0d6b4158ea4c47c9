/*
 * Wraps native voice and video engines and a network manager for one conference session. Init
 * loads the native libraries, creates the engines, configures the network manager from application
 * settings and picks a starting camera; Uninit releases the engines. Capture runs through
 * VideoRecordInit and then StartVideoRecord, and StopVideoRecord and VideoRecordUninit undo them.
 * Remote video plays through three paths that keep separate state: one player guarded by one flag,
 * a four-slot table keyed by source MMID, and a single screen player. Boolean flags turn repeated
 * audio and video start or stop calls into no-ops.
 */
package v2av;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;

import org.webrtc.ContextUtils;

import calreno.V2Application;

import v2net.NetManager;

public class ConfAV {
	private final static String mLogTag = "ConfAV";

	/**
	 * Native libraries that loadLibs loads in array order.
	 */
	private static final String[] LIBS = {
        "v2net",
        "v2ve",
        "v2vi",
        "v2avjni"
        };
   
    /**
     * Process-wide flag, so the libraries are loaded only once across all ConfAV instances.
     */
    private static boolean sLoaded = false;

	public Context mContext;
	private V2VoE mVoE = null;
	private V2ViE mViE = null;

    private VideoPlayer mVRPlayer = null;
	private VideoPlayer mVPlayer = null;
	
	/**
	 * Per-player state for the multi-player and screen paths. usedMMID ties a slot to the source
	 * it plays, and a stopped slot keeps its object but has its player and MMID cleared.
	 */
	public class VideoPlayerInfo {
	        public VideoPlayer videoPlayer;
	        public boolean isPlaying;
	        public String usedMMID;
	}
    /**
     * Fixed at four slots, so StartVideoPlayerM can play at most four remote streams at once.
     */
    public VideoPlayerInfo[] mVideoPlayerInfos = new VideoPlayerInfo[4];
    
    /**
     * Separate single slot for the screen path, created lazily by StartVideoPlayerScreen or
     * SetPlayViewSizeScreen.
     */
    public VideoPlayerInfo mVideoPlayerInfo = null;

	private NetManager mNetManager = null;

	private boolean mbAudioPlaying = false;
	private boolean mbVideoPlaying = false;

	private boolean mbAudioRecording = false;
	private boolean mbVideoRecording = false;

	private VideoRecordInfo mVideoRecordInfo = null;

	private VideoCaptureDevInfo mCapDevInfo = null;
	/**
	 * Read only by the non-H323 branch of VideoRecordInit; the H323 branch takes its bandwidth
	 * from the application instead.
	 */
	private int mBitRate = 256000;// 默认采集速率

	public enum CameraType {
		None, Front, Back
	}

	private CameraType mCamType = CameraType.None;

	private boolean mEnableOldVersion = false; // 是否使用旧版本的音视频通信模式

	/**
	 * Returns -1 only when loadLibs reports failure, otherwise 0. mViE must exist before
	 * VideoCodec runs, so the codec switch comes after the engines are created. The network
	 * manager takes the media server address, port and room from the application, and the audio
	 * transport is "0" for UDP and "1" for any other setting.
	 */
	public int Init(Context ctx, String isac,boolean videocodec) {
		ContextUtils.initialize(ctx);
		if (!loadLibs())
			return -1;
		mContext = ctx;
		mVoE = new V2VoE();
		mVoE.init(ctx, isac);
		mViE = new V2ViE();
		mViE.init();
        VideoCodec(videocodec);
        Log.i("ConfAV", "BOOLEAN  解码开启" + videocodec);
		mNetManager = new NetManager();

		mNetManager
				.SetMediaServerIP(V2Application.GetApplication().mMediaServerIp);
		mNetManager.SetMediaPort("" + V2Application.GetApplication().mMediaPort);
		mNetManager.SetRoomID(V2Application.GetApplication().mConfId);

		if (V2Application.mAudioTransType.equals("UDP"))
			mNetManager.SetAudioTransType("0");
		else
			mNetManager.SetAudioTransType("1");

		mVideoRecordInfo = new VideoRecordInfo();

		// mCapDevInfo must be created before CameraNum, which reads its device list. With one or
		// more cameras the front one is preferred; with none the type is set to Back and
		// VideoRecordInit later finds no device.
		mCapDevInfo = VideoCaptureDevInfo
				.CreateVideoCaptureDevInfo();

		if (CameraNum() >= 1) {
			mCamType = CameraType.Front;
		} else {
			mCamType = CameraType.Back;
		}

		return 0;

	}
     
    /**
     * One switch sets hardware coding for both encoding and decoding, on the Java classes and on
     * the native video engine alike.
     */
    public void VideoCodec(boolean isCodec){
		VideoEncoder.EnableMediaCodec(isCodec);
		mViE.enablehardwarecodec(isCodec);
		VideoPlayer.EnableMediaCodec(isCodec);
		mViE.enablehardwarecodec_de(isCodec);
    }
   
	/**
	 * Releases the engines but keeps the network manager and the players; any call that uses mVoE
	 * or mViE afterwards needs a new Init.
	 */
	public void Uninit() {
		if (mVoE != null) {
			mVoE.uninit();
			mVoE = null;
		}

		if (mViE != null) {
			mViE.uninit();
			mViE = null;
		}
	}

	public void UpdateMMID() {
		if (mNetManager != null)
			mNetManager.SetMMID(V2Application.GetApplication().GetMyMMID());
	}

	public void UpdateDevMMID(String myDevMMID) {
		if (mNetManager != null)
			mNetManager.SetDeviceMMID(myDevMMID);
	}

	public void StartAudioRecord() {
		if (mbAudioRecording)// 已经处于录音状态 返回
			return;
		mVoE.startrecording();
		mbAudioRecording = true;
	}

	public void StopAudioRecord() {
		if (mbAudioRecording == false)// 已经处于非录音状态
			return;
		mVoE.stoprecording();
		mbAudioRecording = false;
	}

	public void SetVRecordSize(int width, int height) {
		mVideoRecordInfo.mVideoWidth = width;
		mVideoRecordInfo.mVideoHeight = height;
	}

	/**
	 * Values other than 5, 10 and 15 are ignored, so the previous rate stays, which is 10 by
	 * default.
	 */
	public void SetVRecordFPS(int fps) {
		if ((fps == 5) || (fps == 10) || (fps == 15))
			mVideoRecordInfo.mFrameRate = fps;
	}

	public void SetVRecordBitRate(int bitRate) {
		mBitRate = bitRate;
	}

	/**
	 * Only flips the stored choice, which takes effect at the next VideoRecordInit; from None
	 * nothing changes.
	 */
	public void SwitchCamera() {
		if (mCamType == CameraType.Front) {
			mCamType = CameraType.Back;
		} else if (mCamType == CameraType.Back) {
			mCamType = CameraType.Front;
		}
	}

	public CameraType GetCamType() {
		return mCamType;
	}

	/**
	 * Tries the preferred camera by name, then the other one, and sets mCamType to whichever was
	 * found, so later switches start from the camera actually in use. If neither name yields a
	 * device, it returns before capture starts.
	 */
	public AVCode VideoRecordInit()
	{
		VideoCaptureDevInfo.VideoCaptureDevice device = null;
		if (mCamType == CameraType.Front) {
			mCapDevInfo.SetDefaultDevName("Camera Facing front");
			device = mCapDevInfo.GetCurrDevice();
			if (device == null) {
				mCapDevInfo.SetDefaultDevName("Camera Facing back");
				device = mCapDevInfo.GetCurrDevice();
				if (device == null) {
					return AVCode.Err_None;
				} else {
					mCamType = CameraType.Back;
				}
			}
		} else {
			mCapDevInfo.SetDefaultDevName("Camera Facing back");
			device = mCapDevInfo.GetCurrDevice();
			if (device == null) {
				mCapDevInfo.SetDefaultDevName("Camera Facing front");
				device = mCapDevInfo.GetCurrDevice();
				if (device == null) {
					return AVCode.Err_None;
				} else {
					mCamType = CameraType.Front;
				}
			}
		}

		// The mirror flag chosen here decides how SetPreviewRotation combines the camera and
		// device angles.
		if (device.frontCameraType == VideoCaptureDevInfo.FrontFacingCameraType.Android23)
			mVideoRecordInfo.mbMirror = true;
		else
			mVideoRecordInfo.mbMirror = false;
		mVideoRecordInfo.mCameraRotation = device.orientation;

		// In H323 mode the codec, bandwidth and frame size come from the application; otherwise
		// codec type 5 is used with the stored size and mBitRate.
		if (V2Application.GetApplication().IsSendVideoH323Enabled())
		{
			VideoRecorder.CodecType = V2Application.GetApplication()
					.GetH323VideoCodec();
			int bandwidth = V2Application.GetApplication().GetH323Bandwidth();
			int sizeIndex = V2Application.GetApplication()
					.GetH323VideoSize();
			VideoSize encSize = GetCodecSizeByIndex(sizeIndex);
			mCapDevInfo.SetCapParams(encSize.width, encSize.height, bandwidth,
					mVideoRecordInfo.mFrameRate, 17);
		} else {
			VideoRecorder.CodecType = 5;
			mCapDevInfo.SetCapParams(mVideoRecordInfo.mVideoWidth,
                    mVideoRecordInfo.mVideoHeight, mBitRate, mVideoRecordInfo.mFrameRate, 17);
		}

		mViE.startcapturing();
		return AVCode.Err_None;
	}

	public void VideoRecordUninit() {
		mViE.stopcapturing();
	}

	/**
	 * A repeated call while recording starts nothing more.
	 */
	public AVCode StartVideoRecord() {
		AVCode avc = AVCode.Err_None;
		if (mbVideoRecording)// 已经处于录制状态
		{
			return avc;
		} else {
			mViE.startrecording();
			mbVideoRecording = true;
			return AVCode.Err_None;
		}

	}

	public void StopVideoRecord() {
		if (mbVideoRecording) {// 当前处于录制状态
			mbVideoRecording = false;
			mViE.stoprecording();
		}
	}

	/**
	 * Zero sizes are ignored. The single player is created here when needed, so the size can be
	 * set before StartVideoPlayer.
	 */
	public void SetPlayViewSize(int width, int height) {
		if (width == 0 || height == 0)
			return;
		if (mVPlayer == null) {
			mVPlayer = new VideoPlayer(mContext);
		}
		mVPlayer.SetViewSize(width, height);
	}
	
	/**
	 * Fills every empty slot with a fresh player and applies the size to each slot that currently
	 * has one.
	 */
	public void SetPlayViewSizeM(int width, int height) {
        if (width == 0 || height == 0)
            return;
        for(int i = 0; i < mVideoPlayerInfos.length; i++) {
            if(mVideoPlayerInfos[i] == null) {
                mVideoPlayerInfos[i] = new VideoPlayerInfo();
                mVideoPlayerInfos[i].videoPlayer = new VideoPlayer(mContext);
                mVideoPlayerInfos[i].isPlaying = false;
                mVideoPlayerInfos[i].usedMMID = null;
            }
            // A slot stopped by StopVideoPlayerM has no player until the next start.
            if(mVideoPlayerInfos[i].videoPlayer != null) {
                mVideoPlayerInfos[i].videoPlayer.SetViewSize(width, height);
            }
        }
    }


    /**
     * Only the slot whose usedMMID equals UUID gets the size. Stopped slots have usedMMID null and
     * are skipped, so their cleared player is never touched. Empty slots are still filled.
     */
    public void SetPlayViewSizeM(int width, int height,String UUID) {
        if (width == 0 || height == 0 || UUID == null)
            return;
        
        for(int i = 0; i < mVideoPlayerInfos.length; i++) {
            if(mVideoPlayerInfos[i] == null) {
                mVideoPlayerInfos[i] = new VideoPlayerInfo();
                mVideoPlayerInfos[i].videoPlayer = new VideoPlayer(mContext);
                mVideoPlayerInfos[i].isPlaying = false;
                mVideoPlayerInfos[i].usedMMID = null;
            }
            if(mVideoPlayerInfos[i].usedMMID != null && mVideoPlayerInfos[i].usedMMID.equals(UUID)) {
                mVideoPlayerInfos[i].videoPlayer.SetViewSize(width, height); 
            }
           
        }
    }
	
	/**
	 * The size is applied only when the screen slot is already bound to UUID; a new slot has no
	 * MMID yet, so the first call just creates it.
	 */
	public void SetPlayViewSizeScreen(int width, int height,String UUID) {
	    if (width == 0 || height == 0 || UUID == null)
            return;
	    if(mVideoPlayerInfo == null) {
	        mVideoPlayerInfo = new VideoPlayerInfo();
	        mVideoPlayerInfo.videoPlayer = new VideoPlayer(mContext);
	        mVideoPlayerInfo.isPlaying = false;
	        mVideoPlayerInfo.usedMMID = null;
	    }
	    if(mVideoPlayerInfo.usedMMID != null && mVideoPlayerInfo.usedMMID.equals(UUID)) {
	        mVideoPlayerInfo.videoPlayer.SetViewSize(width, height);
	    }
	}

	public void SetPreviewViewSize(int width, int height) {
		if (width == 0 || height == 0 || mVRPlayer == null)
			return;
		mVRPlayer.SetViewSize(width, height);
	}

	public void SetPlayerRotation(int rotation) {
		if (mVPlayer == null) {
			mVPlayer = new VideoPlayer(mContext);
		}
		mVPlayer.SetRotation(rotation);
	}

	public VideoPlayer getVideoPlayer() {
		if (mVPlayer == null)
			mVPlayer = new VideoPlayer(mContext);
		return mVPlayer;
	}
	
	public VideoPlayerInfo[] getVideoPlayerInfosM() {
        if (mVideoPlayerInfos == null)
            mVideoPlayerInfos = new VideoPlayerInfo[4];
        return mVideoPlayerInfos;
    }

	/**
	 * Ignored unless recording, so a rotation reported before StartVideoRecord is never applied.
	 */
	public void SetPreviewRotation(int rotation) {
		if (mbVideoRecording)// 当前正在录制
		{

			int snapped;
			int mirrored;
			int unmirrored;

			// Rounds the device angle to the nearest multiple of 90: 100 gives (145/90)*90 = 90,
			// 44 gives 0, and 350 gives 360.
			snapped = (rotation + 45) / 90 * 90;

			// A mirrored camera subtracts the device angle and an unmirrored one adds it. Adding
			// 360 keeps mirrored non-negative for snapped up to 360, e.g. camera 270, snapped 90
			// gives (270+360-90)%360 = 180.
			if (mVideoRecordInfo.mbMirror) {
				mirrored = (mVideoRecordInfo.mCameraRotation + 360 - snapped) % 360;
				mViE.setcapturerotation(mirrored);
			} else {
				unmirrored = (mVideoRecordInfo.mCameraRotation + snapped) % 360;
				mViE.setcapturerotation(unmirrored);
			}
		}
	}

	/**
	 * Only one remote stream plays on this path; a second start, even for another source, returns
	 * until StopVideoPlayer clears the flag.
	 */
	public void StartVideoPlayer(String srcMMID, SurfaceHolder sfh) {
		if (srcMMID == null)
			return;
		if (mbVideoPlaying)// 当前正在播放视频，直接返回
		{
			Log.e(mLogTag, "start play remote video " + srcMMID
					+ " , already playing return");
			return;
		}

		if (mVPlayer == null) {
			mVPlayer = new VideoPlayer(mContext);
		}
		mVPlayer.SetSurface(sfh);
		mViE.startplaying(srcMMID, mVPlayer);
		mbVideoPlaying = true;

		Log.e(mLogTag, "start video player out");
	}

    /**
     * An idle existing slot gets a new player and the new source; a playing slot makes the call
     * return whatever the source.
     */
    public void StartVideoPlayerScreen(String srcMMID, SurfaceHolder sfh) {
        if (srcMMID == null)
            return;
        
        if (mVideoPlayerInfo == null) {
            mVideoPlayerInfo = new VideoPlayerInfo();
            mVideoPlayerInfo.videoPlayer = new VideoPlayer(mContext);
            mVideoPlayerInfo.usedMMID = srcMMID;
        } else {
            if(mVideoPlayerInfo.isPlaying == false){
                mVideoPlayerInfo.videoPlayer = new VideoPlayer(mContext);
                mVideoPlayerInfo.usedMMID = srcMMID;
            }
        }

        if (mVideoPlayerInfo.isPlaying)// 当前正在播放视频，直接返回
        {
            Log.e(mLogTag, "start play remote video " + srcMMID
                    + " , already playing return");
            return;
        }
        mVideoPlayerInfo.videoPlayer.SetSurface(sfh);
        mViE.startplaying(srcMMID, mVideoPlayerInfo.videoPlayer);
        mVideoPlayerInfo.isPlaying = true;

        Log.e(mLogTag, "start video player out");
    }
	
	
	/**
	 * Looks first for a slot already bound to srcMMID, then for the first slot that is empty or
	 * not playing. If all four slots play other sources, positon stays 0, slot 0 is playing, and
	 * the call logs and returns. For example, with slots 0 and 1 playing A and B and slot 2
	 * stopped, starting C reuses slot 2 with a new player.
	 */
	public void StartVideoPlayerM(String srcMMID, SurfaceHolder sfh) {
        if (srcMMID == null)
            return;
        
        int positon = 0;
        boolean bExisteUUID = false;
        for(int i = 0; i < mVideoPlayerInfos.length; i++) {
            if(mVideoPlayerInfos[i] != null && mVideoPlayerInfos[i].usedMMID != null) {
                if(mVideoPlayerInfos[i].usedMMID.equals(srcMMID)) {
                    bExisteUUID = true;
                    positon = i;
                    break;
                }
            }
        }
        if(bExisteUUID == false) { //UUID not existe
            for(int i = 0; i < mVideoPlayerInfos.length; i++) {
                if(mVideoPlayerInfos[i] == null) { // 空位，新建播放器
                    mVideoPlayerInfos[i] = new VideoPlayerInfo();
                    mVideoPlayerInfos[i].videoPlayer = new VideoPlayer(mContext);
                    mVideoPlayerInfos[i].usedMMID = srcMMID;
                    mVideoPlayerInfos[i].isPlaying = false;
                    positon = i;
                    break;
                } else {
                    if(mVideoPlayerInfos[i].isPlaying == false) { // 复用未在播放的位置
                         mVideoPlayerInfos[i].videoPlayer = new VideoPlayer(mContext);
                         mVideoPlayerInfos[i].usedMMID = srcMMID;  
                         positon = i;
                         break;
                    }
                }
            }
        } 
        // This check also catches a repeated start for a source that is already playing.
        if (mVideoPlayerInfos[positon].isPlaying)// 当前正在播放视频，直接返回
        {
            Log.e(mLogTag, "start play remote video " + srcMMID
                    + " , already playing return");
            return;
        }
        mVideoPlayerInfos[positon].videoPlayer.SetSurface(sfh);
        mViE.startplaying(srcMMID, mVideoPlayerInfos[positon].videoPlayer);
        mVideoPlayerInfos[positon].isPlaying = true;
        

        Log.e(mLogTag, "start video player out");
    }

	/**
	 * Drops the single player, so the next start or getVideoPlayer builds a new one.
	 */
	public void StopVideoPlayer(String srcVideoMMID) {
		if (mbVideoPlaying == false)// 当前没有播放视频
		{
			Log.i(mLogTag, "stop play remote video  " + srcVideoMMID
					+ " , not playing return");
			return;
		}

		mbVideoPlaying = false;
		mViE.stopplaying(srcVideoMMID);
		mVPlayer = null;
	}

	/**
	 * A null or empty source is only logged; the native engine is called just for a named source.
	 */
	public void ResumeVideoPlayerM(String srcVideoMMID) {
		if (srcVideoMMID == null || srcVideoMMID.equals("")) {
			Log.i(mLogTag, "resume play remote video  srcVideoMMID null");
		} else {
			mViE.resumeplaying(srcVideoMMID);
		}
	}

	public void PauseVideoPlayerM(String srcVideoMMID) {
		if (srcVideoMMID == null || srcVideoMMID.equals("")) {
			Log.i(mLogTag, "pause play remote video srcVideoMMID null");
		} else {
			mViE.pauseplaying(srcVideoMMID);
		}
	}

	/**
	 * Stops a source only if a slot holds it and is playing. The slot object stays, with its
	 * player and MMID cleared, so StartVideoPlayerM can reuse it.
	 */
	public void StopVideoPlayerM(String srcVideoMMID) {
	    if(srcVideoMMID != null) {
	        boolean bExisteUUID = false;
	        int position = 0;
	        for(int i = 0; i < mVideoPlayerInfos.length; i++) {
	            if(mVideoPlayerInfos[i] != null && mVideoPlayerInfos[i].usedMMID != null) {
	                if(mVideoPlayerInfos[i].usedMMID.equals(srcVideoMMID)) {
	                    bExisteUUID = true;
	                    position = i;
	                    break;
	                    
	                }
	            }
	        }
	        if(bExisteUUID) {  //findout the position
                if (mVideoPlayerInfos[position].isPlaying == false)// 当前没有播放视频
                {
                    Log.i(mLogTag, "stop play remote video  " + srcVideoMMID
                            + " , not playing return");
                    return;
                }

                mVideoPlayerInfos[position].isPlaying = false;
                mViE.stopplaying(srcVideoMMID);
                mVideoPlayerInfos[position].usedMMID = null; 
                mVideoPlayerInfos[position].videoPlayer = null;
            }
	    }   
   	}  
	
    /**
     * Needs mVideoPlayerInfo from an earlier screen start or size call. Unlike StopVideoPlayerM it
     * does not check which source the slot holds.
     */
    public void StopVideoPlayerScreen(String srcVideoMMID) {
        if(srcVideoMMID != null) { 
            if (mVideoPlayerInfo.isPlaying == false)// 当前没有播放视频
            {
                Log.i(mLogTag, "stop play remote video  " + srcVideoMMID
                        + " , not playing return");
                return;
            }
            mVideoPlayerInfo.isPlaying = false;
            mViE.stopplaying(srcVideoMMID);
            mVideoPlayerInfo.usedMMID = null; 
            mVideoPlayerInfo.videoPlayer = null;    
        }   
    }
    

	public void StartAudioPlayer() {
		if (mbAudioPlaying)// 正在播放音频
		{
			return;
		}

		mVoE.startplaying();
		mbAudioPlaying = true;
	}

	public void StopAudioPlayer() {
		if (mbAudioPlaying == false)// 未在播放音频
			return;

		mbAudioPlaying = false;
		mVoE.stopplaying();
	}

	/**
	 * Routing changes are ignored unless audio is playing.
	 */
	public void SetRoutingMode(int mode) {
		if (mbAudioPlaying) {
			mVoE.setroutingmode(mode);
		}
	}

	public void SetAecmMode(int mode) {
		mVoE.setaecmmode(mode);
	}

	/**
	 * A null listener leaves the network manager unchanged.
	 */
	public void SetBitRateListener(IRTStatusListener listener) {
		if (listener != null)
			mNetManager.SetNetListener(listener);
	}

	public void ReleaseBitRateListener() {
		mNetManager.ReleaseNetListener();
	}

	/**
	 * Counts the devices found by mCapDevInfo, so it is valid only after Init has created it.
	 */
	public int CameraNum() {// 摄像头个数
		return mCapDevInfo.deviceList.size();
	}

	public boolean IsVideoRecording() {
		return mbVideoRecording;
	}

	public boolean IsAudioRecording() {
		return mbAudioRecording;
	}

	/*
	 * 设置本地音频UDP端口并创建音频UDP通道
	 */
	public void CreateAudioUdpTrans(int nPort) {
		mNetManager.SetAudioUDPPort("" + nPort);// 设置本地音频传输端口
		mVoE.createudptrans();
	}

	/**
	 * Sends media type 1 for video and 0 for anything else; nothing is created when old mode is
	 * on.
	 */
	public void CreateTransport(String srcMMID, String dstMMID,
			String mmType, int transNum) {
		if (!mEnableOldVersion) {
			if (mmType.equals("video")) {
				Log.i("mNetManager", "createtransport for video");
				mNetManager.createtransport(1, srcMMID, transNum);
			} else {
				Log.i("mNetManager", "createtransport for audio");
				mNetManager.createtransport(0, srcMMID, transNum);
			}
		}
	}

	/**
	 * In old mode the error is dropped when the matching direction is idle: transNum 0 is sending
	 * and checks recording, 1 is receiving and checks playing. Other transNum values, and every
	 * error outside old mode, go straight to the network manager.
	 */
	public void ProcessLinkError(int mediatype, String srcMMID, int transNum,
			int reconnect) {
		if (mEnableOldVersion) {
			if (mediatype == 0) {
				if ((transNum == 0 && !mbAudioRecording)
						|| (transNum == 1 && !mbAudioPlaying)) {
					return;
				}

			} else {
				if ((transNum == 0 && !mbVideoRecording)
						|| (transNum == 1 && !mbVideoPlaying)) {
					return;
				}
			}
		}

		mNetManager
				.processlinkerror(mediatype, srcMMID, transNum, reconnect);
	}

	public int GetBitRate(int mediatype, String srcMMID) {
		return mNetManager.GetBitRate(mediatype, srcMMID);
	}

	public void KeepAliveLinks() {
		mNetManager.keepalivelinks();
	}

	/**
	 * Only indices 0, 1, 7 and 65 set a size, from 176x144 up to 1280x720; any other index returns
	 * the object without setting its width or height.
	 */
	private VideoSize GetCodecSizeByIndex(int index)
	{
		VideoSize size = new VideoSize();
		switch (index) {
        case 0:
            size.width = 176;
            size.height = 144;
            break;
        case 1:
            size.width = 352;
            size.height = 288;
            break;
        case 7:
            size.width = 704;
            size.height = 576;
            break;
        case 65:
            size.width = 1280;
            size.height = 720;
            break;
		}

		return size;

	}

	/**
	 * A library that fails to load is logged and the loop moves on to the next one. The flag is
	 * set after the loop in every case, so later calls return at once.
	 */
	private static boolean loadLibs() throws RuntimeException {
        if (sLoaded) return sLoaded;
        for (int i= 0; i < LIBS.length; i++) {
            try {
                System.loadLibrary(LIBS[i]);
            } catch (UnsatisfiedLinkError e) {
                Log.e("v2codec", "Couldn't load lib: "+LIBS[i]+" - "+e.getMessage());
            } catch (SecurityException e) {
                Log.e("v2codec", "Couldn't load lib: "+LIBS[i]+" - "+e.getMessage());
            }
        }
        
        sLoaded = true;
        return sLoaded;
    }

	public void mutePlayout(int muteOpen) {
		mVoE.muteplayout(muteOpen);
	}
}
