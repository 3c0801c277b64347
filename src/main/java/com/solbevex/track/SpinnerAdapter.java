/*
 * Supplies ViewSpinner rows showing each string in a list, reusing a passed-in view when there is
 * one. getPosition maps a string back to its index.
 */
package com.solbevex.track;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends BaseAdapter {
	
	List<String> contentList = new ArrayList<>();
	Context context;

	public SpinnerAdapter(Context context, List<String> contentList) {
		this.context = context;
		this.contentList = contentList;
	}

	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int pos, View arg1, ViewGroup arg2) {
		View convertView = arg1;

		ViewSpinner items;

		// Reuse assumes any convertView passed in is a ViewSpinner made by this adapter.
		if (convertView == null)
			items = new ViewSpinner(context);

		else

			items = (ViewSpinner) convertView;

		items.setName(contentList.get(pos));
		items.setTag(contentList.get(pos));

		return items;
	}

	public int getPosition(String value) {
		Log.d("String value", value + "");
		for (int i = 0; i < contentList.size(); i++) {
			if (contentList.get(i).equalsIgnoreCase(value))
				return i;
		}
		// The first case-insensitive match wins; no match returns 0, the same as the first entry.
		return 0;
	}

}
