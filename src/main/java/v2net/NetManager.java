/*
 * Java side of a native network transport. Each connection setter maps its setting to a fixed
 * integer key passed to setparameter, while link creation, error handling, keep-alive and bitrate
 * queries call native methods directly. The status listener is stored under a lock and handed to
 * native code when it is set.
 */
package v2net;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import v2av.IRTStatusListener;

public class NetManager {

	public native void createtransport(int mediatype, String srcmmid, int audaptype);
	
	public native void processlinkerror(int mediatype, String srcmmid, int audaptype, int errortype);
	
	public native void keepalivelinks();
	
	private native void setparameter(int parameter, String value);
	
	private native int getbitrate(int mediatype, String srcmmid);
	
	private native void setnetlistener(IRTStatusListener listener);
	
	/**
	 * Keys 0 to 6 select which native parameter setparameter updates; every value is passed as a
	 * string, ports included.
	 */
	private static final int MEDIA_SERVER_IP    = 0;
	
	private static final int MEDIA_PORT         = 1;
	
	private static final int ROOM_ID            = 2;
	
	private static final int MMID               = 3;
	
	private static final int AUDIO_TRANS_TYPE   = 4;
	
	private static final int AUDIO_UDP_PORT     = 5;
	
	private static final int DEV_MMID 		    = 6;
	
	private IRTStatusListener mListener = null;
	
	private Lock mListenerLock = new ReentrantLock();
	
	private Timer mTimer;
	
	private TimerTask mTimerTask;
	
	public void SetMediaServerIP(String strIP)
	{
		setparameter(MEDIA_SERVER_IP, strIP);
	}
	
	public void SetMediaPort(String strPort)
	{
		setparameter(MEDIA_PORT, strPort);
	}
	
	public void SetRoomID(String strRoomID)
	{
		setparameter(ROOM_ID, strRoomID);
	}
	
	public void SetMMID(String strMMID)
	{
		setparameter(MMID, strMMID);
	}
	
	public void SetAudioTransType(String strType)
	{
		setparameter(AUDIO_TRANS_TYPE, strType);
	}
	
	public void SetAudioUDPPort(String strPort)
	{
		setparameter(AUDIO_UDP_PORT, strPort);
	}
	
    public void SetDeviceMMID(String strMMID)
    {
        setparameter(DEV_MMID, strMMID);
    }
    public int GetBitRate(int mediaType, String strMMID)
    {
        // Returns the native value unchanged.
        return getbitrate(mediaType, strMMID);
    }
	
	public void SetNetListener(IRTStatusListener listener)
	{
		// A null listener is ignored; clearing goes through ReleaseNetListener instead.
		if (null != listener)
		{
			mListenerLock.lock();
			mListener = listener;
			setnetlistener(mListener);
			mListenerLock.unlock();
		}
	}
	
	public void ReleaseNetListener()
	{
		mListenerLock.lock();
		// Only the Java field is cleared; no native call is made here, unlike SetNetListener.
		mListener = null;
		mListenerLock.unlock();
	}
}
