/*
 * Builds rows for a mixed list of Items. SectionItem headers get a title, a background colour
 * chosen from the title and an image. Every other item is treated as Food and shows its name,
 * calories, quantity with unit, and a checkbox. The checkbox writes its state back into that
 * Item's selected flag in the shared list. A fresh view is inflated for every non-null item, and a
 * null item returns convertView unchanged.
 */
package com.solbevex.track;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

import java.util.ArrayList;

public class LocalTrackFoodHistoryAdapter extends BaseAdapter{
	
	/**
	 * The caller's list itself is kept, so selection flags set here are visible to the caller.
	 */
	ArrayList<Item> list = new ArrayList<Item>();
	Context context;
	private LayoutInflater layoutInflater;
	
	public LocalTrackFoodHistoryAdapter(ArrayList<Item> list,Context context) {
		this.list = list;
		this.context = context;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		Log.e("position", pos+"");
		View v = convertView;
		
		
		final Item foodValue = list.get(pos);
		if (foodValue != null) {
			// Any item that is not a section must be a Food, or the cast below throws
			// ClassCastException.
			if (foodValue.isSection()) {

				final SectionItem si = (SectionItem) foodValue;

				// Header and food rows use different layouts, and a new view is always inflated
				// instead of reusing convertView.
				v = layoutInflater.inflate(R.layout.view_food_section, null);

				v.setOnClickListener(null);

				v.setOnLongClickListener(null);

				v.setLongClickable(false);
				
				Typeface boldFont = Typeface.createFromAsset(
						context.getAssets(), "fonts/Oswald-Bold.ttf");
				
				final TextView sectionView = (TextView) v.findViewById(R.id.sectiontitle);
				final RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.sectionlayout);

				sectionView.setText(si.getTitle());
				sectionView.setTypeface(boldFont);
				
				// Titles match case-insensitively; any title other than these three, such as
				// "Dinner", gets the last colour.
				if (si.getTitle().equalsIgnoreCase("Breakfast"))
					layout.setBackgroundColor(Color
							.parseColor("#13bc9b"));
				else if (si.getTitle().equalsIgnoreCase("Lunch"))
					layout.setBackgroundColor(Color
							.parseColor("#df8129"));
				else if (si.getTitle().equalsIgnoreCase("Snacks"))
					layout.setBackgroundColor(Color
							.parseColor("#42a6e1"));
				else
					layout.setBackgroundColor(Color
							.parseColor("#e74c3c"));

				ImageView imageView = (ImageView) v.findViewById(R.id.imgsection);
				
				// The SectionItem's id is used as a drawable resource id.
				imageView.setImageResource(si.getId());

			} else {
				Food food = (Food) foodValue;
				v = layoutInflater.inflate(R.layout.view_local_food_history, null);

				TextView foodNameValue = (TextView) v
						.findViewById(R.id.textfoodName);

				TextView caloriesConsumedTitle = (TextView) v
						.findViewById(R.id.textcaloriestitle);
				final TextView caloriesConsumedValue = (TextView) v
						.findViewById(R.id.textcaloriesvalue);

				final TextView foodquantityunittitle = (TextView) v
						.findViewById(R.id.textquantitytitle);
				final TextView foodquantityunitvalue = (TextView) v
						.findViewById(R.id.textquantityValue);

				CheckBox foodSelected = (CheckBox) v.findViewById(R.id.chkFoodStatus);
			
				
				Typeface regularFont = Typeface.createFromAsset(
						context.getAssets(), "fonts/Oswald-Regular.ttf");

				Typeface boldFont = Typeface.createFromAsset(
						context.getAssets(), "fonts/Oswald-Bold.ttf");

				
				
				foodNameValue.setTypeface(regularFont);

				caloriesConsumedTitle.setTypeface(boldFont);
				caloriesConsumedValue.setTypeface(regularFont);

				foodquantityunittitle.setTypeface(boldFont);

				foodquantityunitvalue.setTypeface(regularFont);

				Log.e("foode type", food.getFoodType());
				
				// Breakfast and Evening share one title colour and Lunch and Dinner another; any
				// other type keeps the layout's default colour.
				if (food.getFoodType().equalsIgnoreCase("Breakfast") || food.getFoodType().equalsIgnoreCase("Evening")) {

					caloriesConsumedTitle.setTextColor(Color
							.parseColor("#df8129"));

					foodquantityunittitle.setTextColor(Color
							.parseColor("#df8129"));
										

				} else if (food.getFoodType().equalsIgnoreCase("Lunch")
						|| food.getFoodType().equalsIgnoreCase("Dinner")) {

					caloriesConsumedTitle.setTextColor(Color
							.parseColor("#13bc9b"));

					foodquantityunittitle.setTextColor(Color
							.parseColor("#13bc9b"));
				}

				Log.e("foodValueName", food.getName());
			
			
				foodNameValue.setText(food.getName());				
				caloriesConsumedValue.setText(String.valueOf(food.getCalories()));				
				// Quantity and unit are joined with one space, so a quantity of 2 with unit "cups"
				// shows "2 cups".
				foodquantityunitvalue.setText(food.getQuantity()+" "+food.getUnit());
				
				
				foodSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						// The row position is read from the default tag, which is set below.
						int position = (Integer) buttonView.getTag();
						list.get(position).setSelected(buttonView.isChecked());
					}
				});		
				
				foodSelected.setTag(R.id.chkFoodStatus,foodSelected);
				// This must come before setChecked, because setChecked fires the listener, and a
				// missing tag would fail the Integer unboxing there.
				foodSelected.setTag(pos);
				foodSelected.setChecked(list.get(pos).isSelected());
				
				
			} 
		}
		return v;
		
		
	}	
	
}
