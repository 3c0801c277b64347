/*
 * Adapter for the navigation drawer. Each row is built from the given layout and shows the icon
 * and name of the item in the array at its position.
 */
package com.solbevex.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

/**
 * Drawer rows from the given row layout: the item's icon and name.
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<ObjectDrawerItem> {

	Context mContext;
	int layoutResourceId;
	ObjectDrawerItem data[];

	public DrawerItemCustomAdapter(Context mContext, int layoutResourceId, ObjectDrawerItem[] data) {
		super(mContext, layoutResourceId, data);
		this.mContext = mContext;
		this.layoutResourceId = layoutResourceId;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItem = convertView;
		// A recycled row is reused as it is and only new rows are inflated. Passing the parent
		// with attachToRoot set to false gives the row the parent's layout params without
		// attaching it.
		if (listItem == null) {
			listItem = LayoutInflater.from(mContext).inflate(layoutResourceId, parent, false);
		}
		ImageView imageViewIcon = (ImageView) listItem.findViewById(R.id.imageViewIcon);
		TextView textViewName = (TextView) listItem.findViewById(R.id.textViewName);
		// Reads its own data array rather than getItem; it is the same array that was handed to
		// ArrayAdapter.
		ObjectDrawerItem drawerItem = data[position];
		imageViewIcon.setImageResource(drawerItem.icon);
		textViewName.setText(drawerItem.name);
		return listItem;
	}
}
