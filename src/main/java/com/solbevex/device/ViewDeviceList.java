/*
 * List row view that inflates a device layout and shows one band's name and image. setDevice
 * stores the band, picks the image from the part of the name before the first dash, and shows a
 * fixed label when the name is missing. The popup listener only answers three menu items, each
 * with a toast.
 */
package com.solbevex.device;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;

public class ViewDeviceList extends LinearLayout {
	
	WristBand band;
	Handler handler;
	Context context;
	View view;
	ImageView deviceImage;
	TextView deviceName;
	Typeface myFont;
	
	public ViewDeviceList(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		HookUP();
	}
	
	/**
	 * Null until setDevice has been called.
	 */
	public WristBand getWristBand(){
		return band;
	}
	
	public void HookUP(){
		myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
		// These are the layout parameters a list view expects of its rows.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		view = LayoutInflater.from(this.context).inflate(R.layout.lay_view_device_list, null);
		addView(view);
		deviceImage =(ImageView)view.findViewById(R.id.activateddevice);
		deviceName = (TextView)view.findViewById(R.id.devicename);
		deviceName.setTypeface(myFont);
	}
	
	
	public void setDevice(WristBand band){
		this.band = band;
		// When the flag is "true" the image is left as it was, so a reused row may still show the
		// previous band's image.
		if(!"true".equals(band.getFlag()))
		{
			// Text before the first dash: "KY-01" and plain "KY" both give "KY". A null name gives
			// an empty prefix and so the other image.
			String namePrefix = band.getName() == null ? "" : band.getName().split("-")[0];
			
			if(namePrefix.equalsIgnoreCase("KY"))
				deviceImage.setImageResource(R.drawable.numa_settings_display);
			else
				deviceImage.setImageResource(R.drawable.numa_settings_display_less);	
		}
		
		if(band.getName() == null)
			deviceName.setText("Unknown Device");
		else
			deviceName.setText(band.getName());
	}
	
	class MenuListener implements PopupMenu.OnMenuItemClickListener{


		/**
		 * Returns true only for the three known items, each of which just shows a toast; any other
		 * id returns false.
		 */
		public boolean onMenuItemClick(MenuItem item) {
			boolean res = true;
			switch(item.getItemId()){
			case R.id.connect:
				Toast.makeText(context, "Connect",Toast.LENGTH_SHORT).show();
				break;
			case R.id.disconnect:
				Toast.makeText(context, "Disconnect",Toast.LENGTH_SHORT).show();
				break;
			case R.id.delete:
				Toast.makeText(context, "Delete",Toast.LENGTH_SHORT).show();
				break;
			default:
				res = false;
				break;
			}
			return res;
		}
	}
}
