/*
 * Backs a list of events: each row is a recycled or new ViewEvent bound to the event at its
 * position and animated as it appears. The filter matches the lowercased search text as a
 * substring of each event's lowercased name. It publishes a list of copied Event objects, or the
 * stored full list itself when the text is empty. publishResults swaps that list into eventsList
 * and tells the list view to redraw.
 */
package com.solbevex.events;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.torbenix.numafitversiontwo.R;

import java.util.ArrayList;

/**
 * Event list adapter with name search. eventsList is what is displayed. mOriginalValues keeps the
 * unfiltered list, so each search runs over the full set and not over the previous result.
 */
public class EventAdapter extends BaseAdapter implements Filterable{

	/**
	 * Replaced by the constructor's argument and later by each published filter result.
	 */
	ArrayList<Event> eventsList = new ArrayList<>();
	/**
	 * Position of the last row built; starting at -1 makes the first row slide up from the bottom.
	 */
	int lastPosition = -1;
	Context context;
	/**
	 * Taken on the first filter call only. Items added to the original list after that are not
	 * seen by searches unless they are added to the same list object.
	 */
	private ArrayList<Event> mOriginalValues;
	
	    public EventAdapter(Context context,ArrayList<Event> eventsList){
	        this.context = context;
	        this.eventsList = eventsList;
	       
	    }
	
	    public int getCount(){
	        return eventsList.size();
	    }

			    public Object getItem(int index){
			        return null;
			    }

    public long getItemId(int position){
        return 0;
    }

    public View getView(int pos, View inView, ViewGroup parent){
    	ViewEvent itemView ;
    	
    	// A recycled row is cast straight to ViewEvent, so every row this list produces must be a
    	// ViewEvent.
    	if(inView == null)
    		itemView = new ViewEvent(context);
    		else
    		itemView = (ViewEvent)inView;
    		
    		itemView.setEvent(eventsList.get(pos));
    		
    		// A position past the last one built slides up from the bottom, and any other slides
    		// down from the top. For example, with last 5, pos 6 uses up_from_bottom, while pos 5
    		// or 4 uses down_from_top.
    		Animation animation = AnimationUtils.loadAnimation(context,
                    (pos > lastPosition) ? R.anim.up_from_bottom
                            : R.anim.down_from_top);
    		
    		
            itemView.startAnimation(animation);
            lastPosition = pos;
    		return itemView;
    }

	@Override
	public Filter getFilter() {
			
			Filter filter = new Filter() {
									@SuppressLint("DefaultLocale")
									@Override
										protected FilterResults performFiltering(CharSequence constraint) {
											
											FilterResults results = new FilterResults();
									        ArrayList<Event> FilteredArrList = new ArrayList<Event>();
			
									        if (mOriginalValues == null) {
									            // Copied on the first search while eventsList still
									            // holds the unfiltered events.
									            mOriginalValues = new ArrayList<Event>(eventsList);
									        }
									
									        if (constraint == null || constraint.length() == 0) {
			
									            // set the Original result to return  
									            results.count = mOriginalValues.size();
									            // Returns the snapshot itself, so after an empty
									            // search eventsList and mOriginalValues are one
									            // shared list.
									            results.values = mOriginalValues;
									            
									        } else {
									            // Both sides are lowercased, so matching ignores
									            // case; for example, "run" matches "Morning Run".
									            constraint = constraint.toString().toLowerCase();
									            for (int i = 0; i < mOriginalValues.size(); i++) {
									                String data = mOriginalValues.get(i).getName();
									                if (data.toLowerCase().contains(constraint.toString())) {
									                	// Builds a new Event from every field rather than
									                	// reusing the original object.
									                	Event event = new Event(mOriginalValues.get(i).get_id(), mOriginalValues.get(i).getCreatedAt(), mOriginalValues.get(i).getUpdatedAt(),
									                			mOriginalValues.get(i).getDescription(), mOriginalValues.get(i).getEnd_latitude(), mOriginalValues.get(i).getEnd_longitude(), mOriginalValues.get(i).getEnd_time(),
									                			mOriginalValues.get(i).getEnd_time_unit(), mOriginalValues.get(i).getEvent_date(), mOriginalValues.get(i).getName(), mOriginalValues.get(i).getStart_latitude(), mOriginalValues.get(i).getStart_longitude(),
									                			mOriginalValues.get(i).getStart_time(), mOriginalValues.get(i).getStat_time_unit(), mOriginalValues.get(i).getUser_id(), mOriginalValues.get(i).get_v());
									                    
									                	FilteredArrList.add(event);
									                }
									            }
									            // set the Filtered result to return  
									            results.count = FilteredArrList.size();
									            results.values = FilteredArrList;
									        }
									      return results;
									    }				
									
									@Override
									protected void publishResults(CharSequence constraint, FilterResults results) {
										
										Log.d("Filter", "publishResults");
										// performFiltering runs on a worker thread and
										// publishResults on the UI thread, so the displayed list
										// is swapped only here.
										eventsList = (ArrayList<Event>) results.values;
										notifyDataSetChanged();
									}
			};
			return filter;
	}	
}
