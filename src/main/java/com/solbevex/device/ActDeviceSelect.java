/*
 * Shows a device selection screen. It styles the action bar and login button, and wires the button
 * to open AuthMainActivity. It also binds a list view to a BaseAdapterDeviceSelect built over a
 * WristBand list. The adapter receives that list and a DeviceHandler, whose handleMessage passes
 * each message to the base Handler.
 */
package com.solbevex.device;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.AuthMainActivity;

import java.util.ArrayList;

public class ActDeviceSelect extends Activity {

	BaseAdapterDeviceSelect deviceAdapter;
	ListView deviceList;
	/**
	 * Starts empty, and onCreate passes this list to the adapter.
	 */
	ArrayList<WristBand> deviceName = new ArrayList<WristBand>();
	Button loginButton;
	Typeface myFont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_act_device_selection);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		Drawable colorDrawable=new ColorDrawable(getResources().getColor(android.R.color.transparent));
		bar.setIcon(colorDrawable);
		deviceList = (ListView)findViewById(R.id.deviceList);
		loginButton = (Button)findViewById(R.id.loginbtn);

		// The cast requires the button's background to be a GradientDrawable so that its fill
		// colour can be changed at runtime.
		GradientDrawable sd = (GradientDrawable)loginButton.getBackground();
		sd.setColor(getResources().getColor(R.color.login_button_bgcolor));
		loginButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(ActDeviceSelect.this, AuthMainActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing Back on the
				// sign-in screen does not return here.
				finish();
				
			}
		});
		
		deviceAdapter = new BaseAdapterDeviceSelect(this, new DeviceHandler(), deviceName);
		deviceList.setAdapter(deviceAdapter);
	}
	
	class DeviceHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	}
	

}
