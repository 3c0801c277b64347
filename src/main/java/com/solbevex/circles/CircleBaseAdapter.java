/*
 * Adapts a list of Circle objects for a list view, drawing each as a ViewCircle tinted from a
 * rotating set of five colour codes. Each row is animated as it is bound, and the direction
 * depends on whether the list is moving toward higher or lower positions.
 */
package com.solbevex.circles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;

import com.torbenix.numafitversiontwo.R;

import java.util.ArrayList;

public class CircleBaseAdapter extends BaseAdapter {
	Context context;
	ArrayList<Circle> circleList = new ArrayList<Circle>();
	ArrayList<Integer> colorCodes = new ArrayList<Integer>();
	 /**
	  * Position bound most recently; starting at -1 makes the first row bound always count as
	  * moving downward.
	  */
	 int lastPosition = -1;
	
	public CircleBaseAdapter(Context context, ArrayList<Circle> circleList, ArrayList<Integer> circleColor) {
		super();
		this.context = context;
		this.circleList = circleList;
		this.colorCodes = circleColor;
	}

	@Override
	public int getCount() {
		return circleList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	@Override
	public View getView(int position, View viewCircle, ViewGroup viewgroup) {
		
		ViewCircle v;
		if(viewCircle==null){
			 v = new ViewCircle(context);

		}else{
			v = (ViewCircle)viewCircle;

		}
		
		 // Colours repeat every five rows, so colorCodes needs at least five entries; for example,
		 // position 7 uses colour index 2.
		 int colorPosition = position%5;
		v.setCircle(this.circleList.get(position), this.colorCodes.get(colorPosition));
		 // A position above the last bound one (scrolling down) slides up from the bottom,
		 // otherwise it slides down from the top; for example, with lastPosition 3, position 4
		 // uses up_from_bottom and position 2 uses down_from_top.
		 Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
	        v.startAnimation(animation);
	        lastPosition = position;
		return v ;
	}

}
