/*
 * Renders a mixed list of Item entries. Entries whose isSection() is false are shown as food rows
 * with name, calories, and quantity plus unit, with title colors set by meal type. The rest are
 * shown as section headers with a background color, title, and image. For every non-null item a
 * new view is inflated. getItem and getItemId return fixed values, null and 0.
 */
package com.solbevex.track;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

import java.util.ArrayList;

@SuppressLint("ViewHolder")
public class TrackFoodHistoryAdapter extends BaseAdapter {

	ArrayList<Item> list = new ArrayList<Item>();
	Context context;
	private LayoutInflater vi;

	/**
	 * Keeps the caller's list by reference, replacing the empty list from the field initializer.
	 */
	public TrackFoodHistoryAdapter(ArrayList<Item> list, Context context) {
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
	 * inView is returned unchanged only when the item at pos is null. Otherwise it is replaced by
	 * a newly inflated view.
	 */
	public View getView(int pos, View inView, ViewGroup parent) {
		View v = inView;

		Item i = list.get(pos);
		if (i != null) {
			if (!i.isSection()) {

				// The cast relies on every non-section Item being a Food. Any other class throws
				// ClassCastException.
				Food f = (Food) i;

				v = vi.inflate(R.layout.view_food_history, null);

				TextView foodNameValue = (TextView) v.findViewById(R.id.textfoodName);
				TextView caloriesConsumedTitle = (TextView) v.findViewById(R.id.textcaloriestitle);
				TextView caloriesConsumedValue = (TextView) v.findViewById(R.id.textcaloriesvalue);
				TextView foodquantityunittitle = (TextView) v.findViewById(R.id.textquantitytitle);
				TextView foodquantityunitvalue = (TextView) v.findViewById(R.id.textquantityValue);

				// Both typefaces are loaded from assets on every call for a food row.
				Typeface regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
				Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");

				foodNameValue.setTypeface(regularFont);
				caloriesConsumedTitle.setTypeface(boldFont);
				caloriesConsumedValue.setTypeface(regularFont);
				foodquantityunittitle.setTypeface(boldFont);
				foodquantityunitvalue.setTypeface(regularFont);

				// Matching ignores case. Breakfast and Evening share one title color, Lunch and
				// Dinner share another, and any other food type keeps the layout's color.
				if (f.getFoodType().equalsIgnoreCase("Breakfast") || f.getFoodType().equalsIgnoreCase("Evening")) {
					caloriesConsumedTitle.setTextColor(Color.parseColor("#df8129"));
					foodquantityunittitle.setTextColor(Color.parseColor("#df8129"));
				} else if (f.getFoodType().equalsIgnoreCase("Lunch") || f.getFoodType().equalsIgnoreCase("Dinner")) {
					caloriesConsumedTitle.setTextColor(Color.parseColor("#13bc9b"));
					foodquantityunittitle.setTextColor(Color.parseColor("#13bc9b"));
				}

				Log.e("foodValueName", f.getName());
				foodNameValue.setText(f.getName());
				caloriesConsumedValue.setText(String.valueOf(f.getCalories()));
				foodquantityunitvalue.setText(f.getQuantity() + " " + f.getUnit());

			} else {

				SectionItem si = (SectionItem) i;

				v = vi.inflate(R.layout.view_food_section, null);

				// Clears listeners and long-click on the header view.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);
				Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");

				TextView sectionView = (TextView) v.findViewById(R.id.sectiontitle);
				RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.sectionlayout);
				sectionView.setText(si.getTitle());
				sectionView.setTypeface(boldFont);

				// Breakfast, Lunch and Evening each get their own background. Any other title,
				// "Dinner" included, gets the last color.
				if (si.getTitle().equalsIgnoreCase("Breakfast")) {
					layout.setBackgroundColor(Color.parseColor("#13bc9b"));
				} else if (si.getTitle().equalsIgnoreCase("Lunch")) {
					layout.setBackgroundColor(Color.parseColor("#df8129"));
				} else if (si.getTitle().equalsIgnoreCase("Evening")) {
					layout.setBackgroundColor(Color.parseColor("#42a6e1"));
				} else {
					layout.setBackgroundColor(Color.parseColor("#e74c3c"));
				}

				ImageView imageView = (ImageView) v.findViewById(R.id.imgsection);
				// getId is used directly as a drawable resource id.
				imageView.setImageResource(si.getId());

			}
		}

		return v;

	}

}
