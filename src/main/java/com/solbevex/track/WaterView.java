/*
 * Shows one water-intake entry as a list row. The constructor inflates view_track_water and loads
 * an asset font for the quantity and time text views. It uses AbsListView params so a list can
 * host the row. setDetails then fills both fields from a TrackWater.
 */
package com.solbevex.track;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.events.Event;

public class WaterView extends LinearLayout {
	View view;
	Context context = null;
	TextView waterquantity, watertime;
	Typeface myFont;
	Event e;

	public WaterView(Context context) {
		super(context);
		this.context = context;
		HookUP();
	}

	public void HookUP() {
		myFont = Typeface.createFromAsset(context.getAssets(),	"fonts/Oswald-Regular.ttf");
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,	AbsListView.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		view = LayoutInflater.from(context).inflate(R.layout.view_track_water,null);
		addView(view);
		waterquantity = (TextView) view.findViewById(R.id.txttrackwaterquantity);
		waterquantity.setTypeface(myFont);
		watertime = (TextView) view.findViewById(R.id.txttrackwatertime);
		watertime.setTypeface(myFont);
	}

	public void setDetails(TrackWater tw) {
		// Quantity and unit are joined by a space, so 250 and "ml" give "250 ml".
		waterquantity.setText(tw.getWaterQuantity() + " " + tw.getUnit());
		watertime.setText(tw.getTime());
	}
}
