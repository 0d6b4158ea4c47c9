/*
 * Holds one conference participant's name, type, MMID, location, JID, media and whiteboard states,
 * colour and login device, plus the devices they own. The chair is tracked by one static JID
 * shared by every instance, so IsChairMan compares each user's JID against whatever SetChairManJid
 * last stored. Sorting goes through compareTo, which orders users by the CharacterParser spelling
 * of their names.
 */
package calreno;

import java.io.Serializable;
import java.util.Vector;

import util.CharacterParser;

public class ConfUser implements Serializable,Comparable<ConfUser> {
	private static final long serialVersionUID = 64L;

    /**
     * Shared by every ConfUser; while it is null, IsChairMan returns false for everyone.
     */
    private static String mChairJid = null;

	private String mName;
	private String mUserType;
	private String mMMID;
	
	private String mLocate;
	private String mJid;
 
	private String mVideoCap= null;
    private String mVoice = null;
    private String mWbCtrlType = null ;
    private String mColor;
    private String mLoginDevice;
    public String getmColor() {
		return mColor;
	}

	public void setmColor(String mColor) {
		this.mColor = mColor;
	}

	/**
	 * Devices() hands out this live vector rather than a copy, so callers' additions and removals
	 * change this user's device list directly.
	 */
	private Vector<DeviceInfo> mDevices = new Vector<DeviceInfo>();

	public Vector<DeviceInfo> Devices() { return mDevices; }

    /**
     * Linear scan by MMID that returns false for an empty list; each stored device needs a
     * non-null mMMID because equals is called on it.
     */
    public boolean ContainDevice(String deviceMMID) {

        for (int i = 0; i < mDevices.size(); ++i) {

            DeviceInfo device = mDevices.elementAt(i);
            if (device.mMMID.equals(deviceMMID)) {
                return true;
            }
        }
        return false;
    }


	public String GetName() { return mName; }
	public void SetName(String strName) { mName = strName; }

	public String GetUserType() { return mUserType; }
	public void SetUserType(String strUserType) { mUserType = strUserType; }

	public String GetMMID() { return mMMID; }
	public void SetMMID(String strMMID) { mMMID = strMMID; }

	public String GetLocate() { return mLocate; }
	public void SetLocate(String strLocate) { mLocate = strLocate; }


	public String GetJid() { return mJid; }
	public void SetJid(String strJid) { mJid = strJid; }

	public void SetVideoCap(String videoCap) { mVideoCap = videoCap; }

	public void SetVoiceState(String state) { mVoice = state; }

    public void SetWbCtrlType(String isWbCtrl) { mWbCtrlType = isWbCtrl ; }
    public String GetWbCtrlType() { return mWbCtrlType; }

    /**
     * Only the values "enable" and "immediately" count; SetVideoCap must be called first because
     * mVideoCap starts null and equals is called on it.
     */
    public boolean IsVideoCap() {
		return mVideoCap.equals("enable") || mVideoCap.equals("immediately");
	}

    /**
     * True only for the "speaking" state; SetVoiceState must be called first because mVoice starts
     * null.
     */
    public boolean IsAudioCap() {
        return mVoice.equals("speaking");
    }

    public static void SetChairManJid(String jid) { mChairJid = jid; }
    public static String getChairManJid() { return mChairJid; }
    public boolean IsChairMan() { return  mChairJid != null && mChairJid.equals(mJid); }

    public String getmLoginDevice() {
		return mLoginDevice;
	}

    public void setmLoginDevice(String mLoginDevice) { this.mLoginDevice = mLoginDevice; }

    /**
     * Compares the getSelling results of both names, ignoring case, so two users with equal names
     * compare as 0 whatever their JIDs.
     */
    @Override
    public int compareTo(ConfUser another) {
        CharacterParser mCharacterParser = CharacterParser.getInstance();
        String rhs = mCharacterParser.getSelling(another.GetName());
        String lhs = mCharacterParser.getSelling(GetName());
        return lhs.compareToIgnoreCase(rhs);
    }
}
