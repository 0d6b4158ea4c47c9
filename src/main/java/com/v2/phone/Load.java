/*
 * Shows a splash screen that loads saved settings and may log in automatically before opening
 * ConferenceList. onCreate logs display metrics, builds a Handler on the UI thread and queues two
 * tasks on it. The first runs once onCreate returns: it starts LocalService, copies the server
 * settings into V2Application, initialises WebService and reads the stored credentials. The second
 * runs 3000 ms later: it creates a shortcut on the first run, then either opens the list
 * unregistered or starts LoginThread. LoginThread reports back through mbLogin, mbWannaExit and a
 * post of mOpenList, so the navigation that follows runs on the UI thread.
 */
package com.v2.phone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.v2.meet.phone.R;
import com.v2.webservice.ConferenceUser;
import com.v2.webservice.WebService;

import v2av.VideoCaptureDevInfo;

import calreno.LocalService;
import calreno.V2Application;

public class Load extends Activity {
	private static String TAG = Load.class.getSimpleName();
	private SharedPreferences sharedPreference;
	/**
	 * The stored name and password come from the private "V2conference" file. Both stay empty
	 * until the first queued task fills them, and an empty name skips the login attempt.
	 */
	private String sp_username = "";
	private String sp_password = "";	
	private WebService webservice = WebService.GetWebServiceInstance();
	/**
	 * Written by LoginThread and read by mOpenList only after the handler post hands control back
	 * to the UI thread.
	 */
	private boolean mbLogin = false;
	private boolean mbWannaExit = false;
	private Handler mHandler = null;
	private LoginThread mLoginThread = null;
	private final static int QUERY_ALL_AVAILABLE_SERVER_FAIL = 1;
	private final static int NO_SERVER_INFO = 2;
	private Intent mainIntent;
	/**
	 * Read from "loadViewPage". A missing key counts as 1 and takes the first-run branch, after
	 * which 2 is stored.
	 */
	private int isFirst;
	
	    @SuppressLint("HandlerLeak")
		@Override
	    public void onCreate(Bundle icicle) {
	        super.onCreate(icicle);
			getWindow().setFormat(PixelFormat.RGBA_8888);
	        setContentView(R.layout.load);	
	        
			//屏幕分辨率I.e获取 自己手机屏幕的宽高
			int screenWidth = getWindowManager().getDefaultDisplay().getWidth();		
			int screenHeight = getWindowManager().getDefaultDisplay().getHeight();		
			Log.e(TAG+"  getDefaultDisplay","\u951f\u65a4\u62f7\u5e55\u951f\u4fa5\u5321\u62f7screenWidth="+screenWidth+
	        		"; \u951f\u65a4\u62f7\u5e55\u951f\u4fa5\u9769\u62f7screenHeight="+screenHeight);   
			        
			//屏幕分辨率S.e获取 自己手机屏幕的宽高 
			DisplayMetrics dm = getResources().getDisplayMetrics();  
			float density = dm.density;  
			int densityDPI = dm.densityDpi;  
			float xdpi = dm.xdpi;
			float ydpi = dm.ydpi;

			Log.e(TAG+"  DisplayMetrics","xdpi="+xdpi+"; ydpi="+ydpi);
			Log.e(TAG+"  DisplayMetrics","density="+density+
	        		"; densityDPI="+densityDPI);   
	        
	        // The Handler is created in onCreate on the UI thread, so every task posted to it,
	        // including posts from LoginThread, runs on that thread.
	        mHandler = new Handler() {
	        	public void handleMessage(Message msg) {
	        		switch (msg.what) {
	        			case QUERY_ALL_AVAILABLE_SERVER_FAIL: {	
	        				// For this message, arg1 carries the result code, which
	        				// WebService.GetWebServiceResultCode turns into the toast text.
	        				Toast.makeText(Load.this,
	        						       WebService.GetWebServiceResultCode(Load.this, msg.arg1), 
	        						       Toast.LENGTH_LONG).show();				
	        			}
	        			break;
	        			case NO_SERVER_INFO: {
	        				Toast.makeText(Load.this, getString(R.string.no_server_info), Toast.LENGTH_LONG).show();
	        			} 
	        			break;
	        
						default:
							break;
	        		}
	        	}
	        };
	        // Posting defers this task until onCreate returns. Because it is queued with no delay,
	        // it runs before the 3000 ms task that reads sp_username and mServerIP.
	        mHandler.post(new Runnable() {
	        	@Override
	        	public void run() {
	        		Intent service = new Intent(getApplicationContext(),LocalService.class);
	        		// A null ComponentName means the service was not started; that is only logged,
	        		// and loading continues.
	        		ComponentName cname = startService(service);
	        		if(cname != null) {
	        			Log.d(TAG, cname.toString());
	        		}
	        		else {
	        			Log.d(TAG, "start service failed");
	        		}
	        		
	        		sharedPreference = PreferenceManager.getDefaultSharedPreferences(Load.this);
	        		
	        		PackageManager pm = getPackageManager();
	        		// The version label is filled in only if the package lookup succeeds;
	        		// otherwise the stack trace is printed and loading goes on.
	        		try { 
	        		    PackageInfo pi = pm.getPackageInfo(getPackageName(), 0); 
	        		    TextView versionNumber = (TextView)findViewById(R.id.versionNumber);
	        		    versionNumber.setText(getString(R.string.version) + ":" + pi.versionName);
	        		} 
	        		catch (PackageManager.NameNotFoundException e) {
	        		    e.printStackTrace();
	        		}    
	        		
	        		V2Application.mServerIP = sharedPreference.getString("mServerIP", "");
	        		V2Application.mServerPort = sharedPreference.getString("mServerPort", "8080");
	        		V2Application.mAudioTransType = sharedPreference.getString("protocol", "UDP");
	        		
	        		// WebService gets the server address here, before LoginThread can call
	        		// LoginOrQuery on it.
	        		webservice.Init(V2Application.mServerIP);
	        		
	        		SharedPreferences sharePreferences = getSharedPreferences("V2conference", MODE_PRIVATE); 
	        		sp_username = sharePreferences.getString("sp_username", "");
	        		sp_password = sharePreferences.getString("sp_password", ""); 
	        	}
	        });
	        
	        mHandler.postDelayed(new Runnable() {
	        	@Override
	        	public void run() {
	        		SharedPreferences share = Load.this.getSharedPreferences("loadViewPage",MODE_PRIVATE);
					isFirst = share.getInt("isFirst", 1);
					
					
					// The flag is committed as 2 before createDeskShortCut runs, so only a run
					// with no stored value, which defaults to 1, makes the shortcut.
					if (isFirst == 1) {
						                SharedPreferences sharePreferences = Load.this.getSharedPreferences("loadViewPage",MODE_PRIVATE);
										SharedPreferences.Editor editor = sharePreferences.edit();
										editor.putInt("isFirst", 2);
										editor.commit();
										createDeskShortCut();
					}	

						
					// An empty stored name or an empty server address skips login. For example, a
					// fresh install with neither saved opens the list as "unRegister" right away
					// and closes this screen.
					if ("".equals(sp_username)||"".equals(V2Application.mServerIP)) {
						mainIntent = new Intent(Load.this, ConferenceList.class);						
						mainIntent.putExtra("isRegister", "unRegister");
						Load.this.startActivity(mainIntent);
						Load.this.finish();
					}else {
						// The login call runs on its own thread instead of the UI thread, and its
						// outcome returns through mHandler.
						mLoginThread = new LoginThread();
						Thread thread = new Thread(mLoginThread);
						thread.start();
				  }	        			
	        	}
	        }, 3000);
	        
	        // This runs inside onCreate, before either queued task, because those wait for the UI
	        // thread's message loop.
	        VideoCaptureDevInfo.CreateVideoCaptureDevInfo();
	    }

	// Posted by LoginThread once the login has answered. A -100 result sets mbWannaExit, leaving
	// navigation to the exit dialog; any other failure opens the list unregistered.
	private final Runnable mOpenList = new Runnable() {
		@Override
		public void run() {
			if(!mbWannaExit) {
				mainIntent = new Intent(Load.this, ConferenceList.class);
				mainIntent.putExtra("isRegister", mbLogin ? "Registered" : "unRegister");
				Load.this.startActivity(mainIntent);
				Load.this.finish();
			}
		}
	};
	    
	@Override
	protected void onResume() {
		super.onResume();
	}
    
      // 登录或注册
	class LoginThread implements Runnable {
		/**
		 * Set from onPause on the UI thread and checked by the delayed exit-dialog task, so a
		 * paused screen skips the dialog.
		 */
		private boolean wannastop = false;
		public void run() {
			int result = webservice.LoginOrQuery(V2Application.mServerIP,
					sp_username, sp_password, 0, null);
			
			if ((result != 0)){				
				// -100 stops the app through a dialog and keeps the stored credentials; -1 (the
				// server could not be reached or read) keeps them too; any other nonzero result
				// wipes the "V2conference" prefs, so the next launch starts unregistered.
				if(result == -100) {
					mbWannaExit = true;
					mHandler.postDelayed(new Runnable() {
			        	@Override
			        	public void run() {
			        		if(!wannastop) {
			        			popupDialogExit(getString(R.string.mobilecode__100));
			        		}
			        	}
			        }, 100);
				}
				else if (result != -1) {
					SharedPreferences sharePreferences = getSharedPreferences("V2conference", MODE_PRIVATE);
					SharedPreferences.Editor editor = sharePreferences.edit();
					editor.clear();
					editor.commit();
					mbLogin = false;
				}
				mHandler.post(mOpenList);
				return;
			} else {				
				// On success the display name is the server's real name when it is non-null and
				// non-empty; for example, a blank real name falls back to the logged-in name.
				ConferenceUser userinfo = webservice.GetUserInfo(webservice.getmLoginedName());
		    	if(userinfo != null && userinfo.getRealname() != null && !userinfo.getRealname().equals("")) {
		    		V2Application.mRealName = userinfo.getRealname();
		    	}
		    	else {
		    		V2Application.mRealName = webservice.getmLoginedName();
		    	}
		    	
		    	// The stored credentials become the shared login state before mOpenList opens the
		    	// list as "Registered".
		    	V2Application.mUserName = sp_username;		    		
		    	V2Application.mUserPass = sp_password;
	    		V2Application.mHasLogin = true;
	    		mbLogin = true;	
				mHandler.post(mOpenList);
		   }
		}
	}
	
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	boolean result = false;
		switch (keyCode) { 
		    // Back is consumed and does nothing, so this screen cannot be left with Back while
		    // loading; other keys keep the default handling.
		    case KeyEvent.KEYCODE_BACK: {
		    	//do nothing
		    	result = true;
		    }break;
		    default: {
		    	result = super.onKeyDown(keyCode, event);
		    }
		}
		
		return result; 
    } 
    
    @Override
    public void onPause() {
    	// mLoginThread stays null when the login attempt was skipped, hence the check.
    	if(mLoginThread != null) {
    		mLoginThread.wannastop = true;
    	}
    	super.onPause();
    }
    
    private void popupDialogExit(String message) {
		// The dialog cannot be cancelled, so its only exit is the button, which finishes this
		// activity.
		new AlertDialog.Builder(Load.this)
           .setTitle(R.string.common_exit)
           .setCancelable(false)
           .setMessage(message)
           .setPositiveButton(R.string.common_exit, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialoginterface, int i) {
            	   Load.this.finish();
               }
           }).show();
	}
    
    //创建快捷方式
    public void createDeskShortCut(){
        //创建快捷方式的Intent
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        //不允许重复创建
        shortcutintent.putExtra("duplicate", false); 
        //需要现实的名称
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        //快捷图片
        Parcelable icon = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        //点击快捷方式的操作
        Intent intent = new Intent(getApplicationContext(), Load.class);
        // The shortcut relaunches this splash activity as a launcher entry, so it goes through the
        // same loading and login path.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        // The launcher receives the request as a broadcast, and the "duplicate" extra set to false
        // asks it not to add a second copy.
        sendBroadcast(shortcutintent);
    }

}
