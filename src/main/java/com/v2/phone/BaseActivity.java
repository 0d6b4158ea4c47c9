/*
 * Shows a screen whose custom title bar holds three buttons. Logoff clears the login fields in
 * V2Application and reopens ConferenceList, settings opens a dialog, and the add button starts
 * MeetingCreat. onCreate prepares the window and layout first, then init() looks up the buttons,
 * then OnClickListener() attaches handlers to them; this order is required because the lookups
 * need the layout.
 */
package com.v2.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.v2.meet.phone.R;

import calreno.V2Application;

public class BaseActivity extends Activity{
	private static String TAG = BaseActivity.class.getSimpleName();
	private Button BT_first;
	private ImageButton BT_setting,BT_addmeet;
	private Dialog mServerDialog = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and setFeatureInt can
		// only apply the title layout after the content is set.
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.base_activity);
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.common_title);
		init();
		OnClickListener();
	};
	
	private void init()
	{
		BT_first = (Button) findViewById(R.id.title_first);
		BT_setting = (ImageButton) findViewById(R.id.title_setting);
		BT_addmeet = (ImageButton) findViewById(R.id.title_creat);		
		
		BT_first.setText(R.string.logoff);
	}
	
	private void OnClickListener()
	{
		 BT_first.setOnClickListener(new View.OnClickListener(){
			 @Override
				public void onClick(View v) {
			 	
				// Only these two shared fields are reset, and the extra passed on still reads
				// "Registered".
				V2Application.mUserName = "";
				V2Application.mHasLogin = false;						
				Intent i = new Intent(BaseActivity.this, ConferenceList.class);						
				i.putExtra("isRegister", "Registered");
				startActivity(i);
		    }
	  });	 
		
		 BT_setting.setOnClickListener(new View.OnClickListener(){
			 @Override
				public void onClick(View v) {					 
				  // Each tap builds a new Dialog that replaces the one in the field; its layout is
				  // applied after show().
				  mServerDialog = new Dialog(BaseActivity.this);
				  mServerDialog.show();
				  mServerDialog.setContentView(R.layout.dialog_setting1);
			  }
		 });
		 
          BT_addmeet.setOnClickListener(new View.OnClickListener()
          {
        	  @Override
        	  public void onClick(View v) {
 
        	  Intent creatConf = new Intent(BaseActivity.this, MeetingCreat.class);
        	  startActivity(creatConf);
        	  }
          });
	}
}
