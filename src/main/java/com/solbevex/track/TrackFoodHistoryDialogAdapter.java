/*
 * Renders a mixed list of Item entries for a dialog. Food rows show name, calories, and quantity
 * plus unit, and every label uses the regular typeface. Section rows show only a title. A new view
 * is inflated for every non-null item. getItem returns null and getItemId returns 0.
 */
package com.solbevex.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class TrackFoodHistoryDialogAdapter extends BaseAdapter {

	ArrayList<Item> list = new ArrayList<Item>();
	Context context;
	private LayoutInflater vi;

	public TrackFoodHistoryDialogAdapter(ArrayList<Item> list, Context context) {
		this.list = list;
		this.context = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * inView is returned as is only for a null item.
	 */
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;

		Item i = list.get(pos);
		if (i != null) {
			if (!i.isSection()) {

				// Non-section items must be Food, or this cast throws ClassCastException.
				Food f = (Food) i;

				v = vi.inflate(R.layout.view_food_dialog_history, null);

				TextView foodNameTitle = (TextView) v.findViewById(R.id.foodName);
				TextView foodNameValue = (TextView) v.findViewById(R.id.foodNameValue);
				TextView caloriesConsumedTitle = (TextView) v.findViewById(R.id.caloriesConsumed);
				TextView caloriesConsumedValue = (TextView) v.findViewById(R.id.caloriesConsumedValue);
				TextView foodquantityunittitle = (TextView) v.findViewById(R.id.foodquantity);
				TextView foodquantityunitvalue = (TextView) v.findViewById(R.id.foodquantityValue);

				Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
				Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");

				// All six labels, titles included, use the regular typeface, loaded from assets on
				// each call.
				foodNameTitle.setTypeface(regularFont);
				foodNameValue.setTypeface(regularFont);
				caloriesConsumedTitle.setTypeface(regularFont);
				caloriesConsumedValue.setTypeface(regularFont);
				foodquantityunittitle.setTypeface(regularFont);
				foodquantityunitvalue.setTypeface(regularFont);

				// Only the value views are filled. The title views keep the text from the layout.
				foodNameValue.setText(f.getName());
				caloriesConsumedValue.setText(String.valueOf(f.getCalories()));
				// Quantity and unit are joined with one space. For example, quantity 2 and unit
				// "cups" show as "2 cups".
				foodquantityunitvalue.setText(f.getQuantity() + " " + f.getUnit());
			} else {
				SectionItem si = (SectionItem) i;

				v = vi.inflate(R.layout.view_food_dialog_section, null);

				// Clears listeners and long-click so headers do not respond like food rows.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				TextView sectionView = (TextView) v.findViewById(R.id.sectiondialogtitle);
				sectionView.setText(si.getTitle());
			}
		}

		return v;

	}

}
