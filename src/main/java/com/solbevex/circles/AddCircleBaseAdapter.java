/*
 * Adapts a list of friends for a list view: each row is a ViewAddFriendInCircle that shows one
 * friend and carries the shared Handler, through which the row reports check-box changes back to
 * the screen that built the adapter.
 */
package com.solbevex.circles;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solbevex.friends.Friend;

import java.util.ArrayList;

public class AddCircleBaseAdapter extends BaseAdapter{
	Context context;
	ArrayList<Friend> friendList;
	/**
	 * One Handler instance is given to every row view, so all row messages arrive at the same
	 * receiver.
	 */
	Handler handler;
	public AddCircleBaseAdapter(Context context, ArrayList<Friend> friendList, Handler handler) {
		this.context = context;
		this.friendList = friendList;
		this.handler = handler;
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
	public View getView(int pos, View viewFriend, ViewGroup arg2) {
		ViewAddFriendInCircle v;
		// check if view hasn't been instantiated
		if (viewFriend == null)
			v = new ViewAddFriendInCircle(context,handler);
		// otherwise reuse the recycled view
		else
			v = (ViewAddFriendInCircle) viewFriend;
		// Recycled views are refilled with the friend at pos, so a reused row never keeps the
		// previous friend's data.
		v.displayFriend(friendList.get(pos));
		return v;
		
	}

}
