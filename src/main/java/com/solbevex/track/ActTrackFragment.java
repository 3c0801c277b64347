/*
 * Shows the track menu screen, where five tiles in the layout each lead to a tracking screen. The
 * food, water, activity and weight tiles start their own activities. The event tile instead swaps
 * an EventFragment into the host's content_frame and updates MainActivity's static drawer list.
 * The fragment also adds an options-menu item that opens TrackHistoryTabAct.
 */
package com.solbevex.track;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.events.EventFragment;
import com.solbevex.ui.MainActivity;

public class ActTrackFragment  extends Fragment{

	RelativeLayout food,water,activity,weight,event;
	TextView txtfood,txtwater,txtweight,txtevent,txtactivity;
	public ActTrackFragment(){}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this flag, onCreateOptionsMenu and onOptionsItemSelected below would not be
		// called for this fragment.
		setHasOptionsMenu(true);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.lay_track, container, false);
		// The font is loaded from the app assets each time the view is created, then applied to
		// all five tile labels.
		Typeface Font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Bold.ttf");

		food=(RelativeLayout)rootView.findViewById(R.id.foodlayout);
		water=(RelativeLayout)rootView.findViewById(R.id.waterlayout);
		activity=(RelativeLayout)rootView.findViewById(R.id.activitylayout);
		weight=(RelativeLayout)rootView.findViewById(R.id.weightlayout);
		event=(RelativeLayout)rootView.findViewById(R.id.eventLayout);
		
		txtfood=(TextView)rootView.findViewById(R.id.textfood);
		txtwater=(TextView)rootView.findViewById(R.id.textwater);
		txtweight=(TextView)rootView.findViewById(R.id.textweight);
		txtevent=(TextView)rootView.findViewById(R.id.textevent);
		txtactivity=(TextView)rootView.findViewById(R.id.textactivity);
		
		 txtfood.setTypeface(Font);
		 txtweight.setTypeface(Font);
		 txtevent.setTypeface(Font);
		 txtwater.setTypeface(Font);
		 txtactivity.setTypeface(Font);
		   

		// Unlike the other tiles, event stays in the same activity. It replaces whatever fragment
		// sits in content_frame, this one included, and the commit runs asynchronously.
		event.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Fragment fragment = new EventFragment();
				FragmentManager fragmentManager = getFragmentManager();
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();
				// Marks drawer row 7 as checked and selected so the drawer highlight follows the
				// swap. mDrawerList is a static field of MainActivity, so that activity must have
				// set it first.
				MainActivity.mDrawerList.setItemChecked(7, true);
				MainActivity.mDrawerList.setSelection(7);
			}
		});
		
		water.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ActWaterTrackFragment.class);
		        startActivity(intent);

				
			}
		});
		
		food.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), FoodTrackFragmentActivity.class);
				startActivity(intent);
				
			}
		});
		
		activity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				new SessionManager(getActivity());
					Intent intent = new Intent(getActivity(), ActActivityTrackFragment.class);
			        startActivity(intent);
				
			}
		});
		
		weight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ActWeightTrackFragment.class);
		        startActivity(intent);
				
			}
		});

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) { 
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.menu_track_history, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean flag=false;
		switch (item.getItemId())
		{
		// Every other item returns false, so the click passes on.
		case R.id.action_history: flag=true;
		// flag is set true on this branch, which tells the framework the history click was
		// consumed.
		startActivity(new Intent(getActivity(), TrackHistoryTabAct.class));
		break;	
		}
		return flag;

	}
}
