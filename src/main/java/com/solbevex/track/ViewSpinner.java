/*
 * Builds one text row for a spinner or list. The constructor inflates spinner_layout into a
 * vertical LinearLayout that fills its parent through AbsListView params, then gives its
 * spinnerTarget text a font loaded from assets. setName puts the same string in both the text and
 * the view's tag, so it can be read back from the tag.
 */
package com.solbevex.track;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

public class ViewSpinner extends LinearLayout {
	Context context = null;
	View view;
	Typeface myFont;
	TextView textName;
	Handler	handler;
	
	
	public ViewSpinner(Context context) {
		super(context);
		this.context = context;
		HookUP();
	}
	
	public void HookUP(){
		myFont = Typeface.createFromAsset(context.getAssets(),	"fonts/Oswald-Regular.ttf");
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		view = LayoutInflater.from(context).inflate(R.layout.spinner_layout, null);
		addView(view);
		textName = (TextView)view.findViewById(R.id.spinnerTarget);
		textName.setTypeface(myFont);
	}
	
	public void setName(String name){
		textName.setTag(name);
		textName.setText(name);
	}
}
