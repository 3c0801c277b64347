/*
 * Supplies the Google Maps info window for markers. It looks up each marker's id in the supplied
 * map of marker id to event name and shows that name in one inflated view, styled with an asset
 * font and a fixed colour and size. The view is inflated once and reused for every marker, so each
 * call overwrites the text set for the previous marker. Because getInfoWindow returns a view, Maps
 * uses it as the whole window and does not call getInfoContents.
 */
package com.solbevex.events;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.torbenix.numafitversiontwo.R;

import java.util.HashMap;

public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
	 
    	Context context;
    	/**
    	 * Keys must be Marker.getId() values. A marker missing from the map makes get return null,
    	 * and that null is passed to setText.
    	 */
    	HashMap<String, String>markers;
    	
    	
    	Typeface tf ;

        private final View myContentsView;

        public CustomInfoWindowAdapter(HashMap<String, String>markers,Context context){
        	
        	this.context =context;
        	this.markers = markers;
        	
       	 // Inflated once here. Every getInfo call returns this same instance.
       	 myContentsView = LayoutInflater.from(context).inflate(
                 R.layout.view_map_marker_window, null);
         
         // Loaded once and shared by every call instead of being read from assets for each marker.
         tf = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
         
	    }

        @Override
        public View getInfoContents (Marker marker) {
        	String markerID = marker.getId();
        	String nameOfEvent = markers.get(markerID);
        	TextView txt = ((TextView) myContentsView
                    .findViewById(R.id.markerTitle));
        	txt.setTypeface(tf);
        	txt.setTextColor(context.getResources().getColor(R.color.com_facebook_blue));
        	txt.setTextSize(18);
            txt.setText(nameOfEvent);

            return myContentsView;
        }

        // Shows the event name of the marker in the custom info window.
        @Override
        public View getInfoWindow (Marker marker) {
        	String markerID = marker.getId();
        	String nameOfEvent = markers.get(markerID);
        	TextView txt = ((TextView) myContentsView
                    .findViewById(R.id.markerTitle));
        	txt.setTypeface(tf);
        	txt.setTextColor(context.getResources().getColor(R.color.com_facebook_blue));
        	txt.setTextSize(18);
            txt.setText(nameOfEvent);
            return myContentsView;
        }
}
