/*
 * A lazily created singleton that asks the system ConnectivityManager whether a network is up and
 * turns the active network type into a localized status message. The Context from the first
 * getInstance call is kept and used for every later string lookup.
 */
package util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.v2.meet.phone.R;

public class NetStateObserver{
	private static NetStateObserver netStateObserver = null;	
	ConnectivityManager manager;
	 NetworkInfo mobile;
	 NetworkInfo wifi;
	 Context context;
	 private NetStateObserver(Context context) {
		this.context = context;
		manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);	
	}

	public static NetStateObserver getInstance(Context context) {
		// Not synchronized, and later calls ignore their context argument.
		if (netStateObserver == null) {
			netStateObserver = new NetStateObserver(context);
		}
		return netStateObserver;
	}

	public String getCurrentNetType() {
		if (isConnected()) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Logs the active network's type and subtype names before the message is chosen.
			Log.i("szm--", info.getType() +  "---name--"
					+ info.getTypeName() + "--subtype--"
					+ info.getSubtype() + "--subtypename---"
					+ info.getSubtypeName());
			// Any connection other than WiFi is reported as the mobile network
			return info.getType() == ConnectivityManager.TYPE_WIFI ? context.getResources().getString(R.string.Current_network_is_WiFi) : context.getResources().getString(R.string.Currently_4G_network);

		} else {
			return context.getResources().getString(R.string.network_error_please_check_the_network);
		}
	}
	public boolean isConnected() {
		if (manager != null) {			
				NetworkInfo info = manager.getActiveNetworkInfo();
				// Needs an active network that reports both isConnected and the CONNECTED state. A
				// null manager or no active network gives false.
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}			
		}
		return false;
	}
}
