/*
 * Feeds a list with ViewActivityList rows built from activityLists, reusing recycled views and
 * colouring rows alternately from colorCodes. Each row's check box writes its state back into the
 * matching ActivityList.
 */
package com.solbevex.track;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.torbenix.numafitversiontwo.R;

import java.util.ArrayList;

public class ActivityListAdapter extends BaseAdapter {
    Context context;
    ArrayList<ActivityList> activityLists;
    ArrayList<Integer> colorCodes;
    int lastPosition = -1;

    public ActivityListAdapter(Context context,ArrayList<ActivityList> activityLists, ArrayList<Integer> colorCodes) {
        super();
        this.context = context;
        this.activityLists = activityLists;
        this.colorCodes = colorCodes;
    }

    @Override
    public int getCount() {
        return activityLists.size();
    }

    /**
     * Returns null for every position, and getItemId returns 0; getView reads rows from
     * activityLists directly.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewActivityList viewActivityList;
        if (convertView == null) {
            viewActivityList = new ViewActivityList(context);
        } else {
            viewActivityList = (ViewActivityList) convertView;
        }

        // Even positions take colorCodes index 0 and odd ones index 1, so row 3 gets index 1.
        // colorCodes therefore needs two entries once the list has more than one row.
        int colorPosition = position % 2;
        viewActivityList.setActivity(activityLists.get(position),colorCodes.get(colorPosition));

        viewActivityList.activitySelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                int rowPosition = (Integer) buttonView.getTag();
                activityLists.get(rowPosition).setSelected(buttonView.isChecked());
            }
        });

        // To save state of check box
        viewActivityList.activitySelected.setTag(R.id.chkActivitySelected,viewActivityList.activitySelected);
        // The position tag is set before setChecked. If setChecked fires the listener on a
        // recycled view, it then writes into this row's item rather than the row the view last
        // showed, and the value written equals what is already stored.
        viewActivityList.activitySelected.setTag(position);
        viewActivityList.activitySelected.setChecked(activityLists.get(position).isSelected());

        return viewActivityList;
    }

}
