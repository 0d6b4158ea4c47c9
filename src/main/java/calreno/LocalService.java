/*
 * Service that keeps two receivers registered from onCreate to onDestroy: a LocalBroadCastReceiver
 * for "v2message" intents at priority 1000, and an inner one for connectivity changes. On each
 * connectivity change it queries NetStateObserver, shows a toast when not connected, and
 * rebroadcasts an intent with action NTEWORKSTATUS and category "netwrok". onBind returns null, so
 * clients cannot bind to it.
 */
package calreno;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.v2.meet.phone.R;

import util.NetStateObserver;

public class LocalService extends Service {
	private LocalBroadCastReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("LocalService", "onCreate");

		 receiver = new LocalBroadCastReceiver(this);
		 IntentFilter  filter = new IntentFilter("v2message");  
		 // For ordered broadcasts, a higher priority makes this receiver run before lower-priority
		 // ones.
		 filter.setPriority(1000);
		 registerReceiver(receiver, filter);


        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

	@Override
	public void onDestroy() {
		Log.d("LocalService", "onDestroy");
		// Must mirror the two registrations in onCreate; unregistering a receiver that was never
		// registered throws.
		unregisterReceiver(receiver);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}


	public static final String NTEWORKSTATUS = "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001\u951f\u4fa5\u618b\u62f7\u5237\u951f\u65a4\u62f7\u951f\u53eb\u618b\u62f7";

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u72b6\u6001\u951f\u7a96\u6485\u62f7\u951f\u4fa5\u618b\u62f7");
				NetStateObserver netStateObserver = NetStateObserver.getInstance(context);
				// Its return value is ignored; the call is made before isConnected is queried.
				netStateObserver.getCurrentNetType();
				if(!netStateObserver.isConnected()){
					Toast.makeText(context, getResources().getString(R.string.network_error_please_check_the_network), Toast.LENGTH_LONG).show();
				}
				// Sent on every connectivity change, connected or not, so listeners must check the
				// state themselves.
				Intent intents = new Intent();
				intents.setAction(NTEWORKSTATUS);
				intents.addCategory("netwrok");
				LocalService.this.sendBroadcast(intents);
			}

		}

	};
}
