/*
 * A list row showing a friend's name and a check box. Ticking or unticking the box marks the
 * displayed Friend for adding or removal and passes that Friend to the Handler given at
 * construction. displayFriend must be called before the box can be clicked, because the click
 * listener uses the Friend it stores.
 */
package com.solbevex.circles;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.friends.Friend;

public class ViewAddFriendInCircle extends LinearLayout 
{
	View view;
	Context context;
	Typeface Font;
	private CheckBox chkFrnd;
	Friend f;
	TextView friendName;
	Handler handler;
	
	public ViewAddFriendInCircle(Context context,Handler handler) 
	{
		super(context);
		this.context = context;
		// Receives one Message per check box click, with the Friend as msg.obj.
		this.handler = handler;
		Font  = Typeface.createFromAsset(context.getAssets(),"fonts/Oswald-Regular.ttf");
		HookUP();
	}
	
	public void HookUP()
	{
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		view = LayoutInflater.from(context).inflate(R.layout.view_add_friend_in_circle, null);
		addView(view);
	    friendName = (TextView) view.findViewById(R.id.friendNameTextView);
		chkFrnd = (CheckBox) view.findViewById(R.id.chkFriendStatus);
		chkFrnd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// isChecked already reflects the new state when onClick runs, so checked means the
				// friend was just ticked.
				if(chkFrnd.isChecked())
				{
					Message msg= new Message();
					Log.d("Employee",""+f.getFirstName());
					// The status is set on the Friend object itself, so the receiver reads add or
					// remove from the same instance it gets in msg.obj.
					f.setCheckBoxStatus("add");
					msg.obj= f;
					handler.sendMessage(msg);
				}
				else
				{
					Message msg= new Message();
					f.setCheckBoxStatus("remove");
					msg.obj= f;
					handler.sendMessage(msg);
				}
			}
		});
		friendName.setTypeface(Font);
	}
	
	
	public void displayFriend(Friend f)
	{
		this.f = f;
		friendName.setText(f.getFirstName() + " " + f.getLastName());
		
	}
}
