/*
 * Adapts a list of TrackWater entries to list rows. The list is stored by reference, not copied,
 * so later changes to it show up after notifyDataSetChanged.
 */
package com.solbevex.track;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * One WaterView row per water entry of the day.
 */
public class TrackWaterHistoryAdapter extends BaseAdapter {

	ArrayList<TrackWater> list;
	Context context;

	public TrackWaterHistoryAdapter(ArrayList<TrackWater> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across changes to the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast relies on every recycled row having come from this adapter. setDetails runs for
		// each position, which overwrites the data a recycled row showed before.
		WaterView waterView = convertView == null ? new WaterView(context) : (WaterView) convertView;
		waterView.setDetails(list.get(position));
		return waterView;
	}
}
