/*
 * One row of the event list: it inflates view_event into this vertical layout and shows an event's
 * name and description in the regular font. EventFragment reads the held event back through
 * getEvent when a row is tapped, so setEvent must run before the row is clicked.
 */
package com.solbevex.events;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

public class ViewEvent extends LinearLayout {

    Typeface myFont;

    View view;
    TextView eventName;
    TextView eventStatus;
    Event e;
    Context context;

    public ViewEvent(Context context) {
        super(context);
        this.context = context;
        HookUP();
    }

    public void HookUP(){

        myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);
        view = LayoutInflater.from(context).inflate(R.layout.view_event, null);
        addView(view);

        eventName = (TextView) view.findViewById(R.id.eventTitle);
        eventName.setTypeface(myFont);
        eventStatus = (TextView) view.findViewById(R.id.eventStatus);
        eventStatus.setTypeface(myFont);



    }


    public Event getEvent() {
        return e;
    }

    public void setEvent(Event e) {
        // The event is kept so the click handler can pass it on, and its description fills the
        // status text.
        this.e = e;

        eventName.setText(e.getName());
        eventStatus.setText(e.getDescription());

    }




}
