/*
 * Wraps one private SharedPreferences file that stores a registration flag, server IP, server port
 * and a video-codec flag. One shared instance comes from getInstance. The file and its editor are
 * opened lazily from the most recently passed Context, and each setter writes one key and commits
 * at once.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

public class BaseSharedPreferences {

	private static final String IsRegister = "isRegister";

	private static BaseSharedPreferences preferences = null;

	private static final String IP = "mServerIP";
	private static final String PORT = "mServerPort";
	private static final String ISVIDEOCODEC = "isVieoCodec";

	private SharedPreferences.Editor editor; 

	private SharedPreferences sharedPreferences;

	private static BaseSharedPreferences baseSharedPreferences = null;
	private static Context mContext = null;

	/**
	 * Each call replaces the stored Context even when the instance already exists, so later lazy
	 * loads use the newest one. Creation is double-checked under the class lock.
	 */
	public static BaseSharedPreferences getInstance(Context context) {
		mContext = context;
		if (baseSharedPreferences == null) {

			synchronized (BaseSharedPreferences.class) {
				if (baseSharedPreferences == null) {
					baseSharedPreferences = new BaseSharedPreferences() {
					};
				}
			}

		}
		return baseSharedPreferences;
	}

	public SharedPreferences.Editor getEditor() {
		// Reuses one cached editor, taking a new one if either the editor or the preferences have
		// not been loaded yet.
		if (editor == null || sharedPreferences == null) {
			editor = getSharePreferences().edit();
		}
		return editor;
	}

	public SharedPreferences getSharePreferences() {
		if (sharedPreferences == null) {
			// The file name is "login_" followed by the registration key, giving login_isRegister.
			sharedPreferences = mContext.getSharedPreferences("login_" + IsRegister,
					mContext.MODE_PRIVATE);
		}
		return sharedPreferences;
	}
	

	public void setRegistered(String isRegister ) {
		getEditor().putString(IsRegister, isRegister);
		// Both getEditor calls return the same cached editor, so commit writes the value put just
		// above.
		getEditor().commit();
	}

	public String getRegistered() {
		return getSharePreferences().getString(IsRegister, null);
	}

	public void setIP(String ip ) {
		getEditor().putString(IP, ip);
		getEditor().commit();
	}
	
	public String getIP(){
		return getSharePreferences().getString(IP, null);
	}
	
	public void setPORT(String port ) {
		getEditor().putString(PORT, port);
		getEditor().commit();
	}
	public String getPORT(){
		return getSharePreferences().getString(PORT, null);
	}
	
	public void setisVieo(Boolean isvideocodec ) {
		getEditor().putBoolean(ISVIDEOCODEC, isvideocodec);
		getEditor().commit();
	}

	public Boolean getvideo(){
		// Gives false when the flag was never stored, while the string getters give null in that
		// case.
		return getSharePreferences().getBoolean(ISVIDEOCODEC, false);
	}

	
}
