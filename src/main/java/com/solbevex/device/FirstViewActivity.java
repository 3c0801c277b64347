/*
 * Start screen that spins the band logo and offers two ways on. Skip records in the session that
 * the band was skipped and opens the device-found screen, and this screen stays on the back stack.
 * Login first requires Bluetooth LE, then clears old day tables and picks the next screen from the
 * stored band address and account token, finishing itself on each route.
 */
package com.solbevex.device;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.ui.MainActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class FirstViewActivity extends Activity {

	Button login,skip;
	ImageView imageView;
	Typeface type;
	
	/* ==========================================================
	 * Function Name : onCreate() 
	 * Description : This method is called for initialization and 
	 * set UI Components and Animations
	 * ==========================================================
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lay_first_view);
		
		imageView =(ImageView)findViewById(R.id.bandlogoimage);
		login = (Button)findViewById(R.id.login);
		
		
		Animation rotateAnimation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotator);
		imageView.startAnimation(rotateAnimation);
		
		Typeface myFont = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");
		login.setTypeface(myFont);
		final SessionManager manager = new SessionManager(this);
		manager.getUserAccountDetails();
		
		skip = (Button)findViewById(R.id.Skip);
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stores the skip choice before navigating; this activity is not finished, so back
				// from the next screen returns here.
				manager.setBandSkiped(true);
				Intent intent = new Intent(FirstViewActivity.this, DeviceFound.class);
				startActivity(intent);
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
		        // Without Bluetooth LE the app shows a centred toast and closes this screen
		        // instead of routing on.
		        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		            Toast t= Toast.makeText(FirstViewActivity.this, "NO BLE SUPPORT", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
		            finish();
		            return;
		        }
		       
		        deleteHistoricalTables();
		        SessionManager manager = new SessionManager(FirstViewActivity.this);
		        HashMap<String, String> band = manager.getWristBandDetails();
		        HashMap<String, String> accountDetails = manager.getUserAccountDetails();
		        // Routing: an address and a token both stored go straight to the main screen; an
		        // address without a token goes to the device-found screen; no address, whatever
		        // the token, starts a device search.
		        if (band.get("wristbandAddress") !=null && accountDetails.get("token_ID")!=null)
		        {
		        	Intent i1 = new Intent(FirstViewActivity.this,MainActivity.class);
					startActivity(i1);
					finish();
		        }
		        else if(band.get("wristbandAddress")!=null &&  accountDetails.get("token_ID")==null)
		        {
		        	Intent i1 = new Intent(FirstViewActivity.this,DeviceFound.class);
					startActivity(i1);
					finish();
		        }
		        else
		        {
		        	// find for bluetooth device
		        	Intent i1 = new Intent(FirstViewActivity.this,SearchDevice.class);
		        	i1.putExtra("screen", "FirstViewActivity");
		        	startActivity(i1);
		        	finish();
		        }
			}
		});
		
	}
	
	/* ==========================================================
	 * Function Name : deleteHistoricalTables()
	 * Description : walks back over day tables starting two days
	 *  before today, removing existing ones, until more than
	 *  two tables were not found
	 * ==========================================================
	 */
	public void deleteHistoricalTables() {
        // Any exception, from opening the helper or from a table query, ends the sweep silently
        // and is not passed to the caller.
        try 
        {
            BLEDBHelper.init(this);
            
            // Starting two days back keeps today's and yesterday's tables. Each missing table
            // counts as a miss, and the third miss ends the loop even if the misses are not
            // consecutive: with days 3, 5 and 6 missing, days 2 and 4 are removed and the loop
            // stops after day 6.
            int faledCount = 0,day_i = 2;
            while(faledCount <= 2)
            {
	            Calendar calendar = Calendar.getInstance();
	            calendar.add(Calendar.DATE, -day_i);
	            Date day = calendar.getTime();
	            if(BLEDBHelper.getInstance().checkTableExsist(BLEDBHelper.getInstance().getDayTableName(day)))
	            	BLEDBHelper.getInstance().RemoveHistoricalTable(BLEDBHelper.getInstance().getDayTableName(day));
	            else
	            	faledCount++;
	            day_i++;
            }
        } catch (Exception e) {
        }
    }
}
