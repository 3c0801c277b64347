package com.solbevex.circles;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solbevex.friends.Friend;
import com.solbevex.friends.ViewCircleFriend;

import java.util.ArrayList;

/**
 * Lists the circle's members. The list is held by reference, so the caller's changes appear after
 * notifyDataSetChanged.
 */
public class CircleWithFriendsBaseAdapter extends BaseAdapter{
	Context context;
	ArrayList<Friend> friendList;
	

	
	public CircleWithFriendsBaseAdapter(Context context, ArrayList<Friend> linkedFriendList) {
		this.context = context;
		this.friendList= linkedFriendList;;
	}

	@Override
	public int getCount() {
		return friendList.size();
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
	public View getView(int pos, View viewfriend, ViewGroup arg2) {
		
		// Recycled views are cast to ViewCircleFriend. This works because every row this adapter
		// creates has that type.
		ViewCircleFriend v;
		// check if view hasn't been instantiated
		if (viewfriend == null)
			v = new ViewCircleFriend(context);
		// otherwise reuse the recycled view
		else
			v = (ViewCircleFriend) viewfriend;

		// given the current friend, update fields in view
		v.setFriend(friendList.get(pos) );
		// return updated view
		return v;
		
	}
	
	

}
