/*
 * Screen shown when no band was found: it offers a new search, which reopens the search screen and
 * closes this one, or a cancel that ends the whole app task. The back key also leads to the search
 * screen.
 */
package com.solbevex.device;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torbenix.numafitversiontwo.R;

public class DeviceNotFound extends Activity {

	Button Restart, Cancel;
	/* ==========================================================
	 * Function Name : onCreate()
	 * Description : This method is called for initialization
	 * ==========================================================
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_not_found);
		// Must run after setContentView, because it looks up the buttons in that layout, and
		// before the listeners below are attached to them.
		init();
		
		Restart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DeviceNotFound.this, SearchDevice.class);
				startActivity(intent);
				DeviceNotFound.this.finish();
			}
		});
		
		Cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closes this activity and the ones below it in the task with the same affinity,
				// instead of returning to a previous screen.
				finishAffinity();
			}
		});
	}


	/* ==========================================================
	 * Function Name : init()
	 * Description : It will initialize UI components and variables
	 * ==========================================================
	 */
	public void init() {
		ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		actionBar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		Restart = (Button) findViewById(R.id.searchagain);
		Cancel = (Button) findViewById(R.id.cancelbtn);
	}
	
	@Override
    public void onBackPressed() {
       // Back goes to a fresh search rather than to whatever screen was below.
       final Intent myintent = new Intent(this,SearchDevice.class);
       startActivity(myintent);
       finish();
    }
}
