/*
 * Adapter that shows pending friend requests as ViewFriendRequest rows, reading the caller's list
 * by reference. The Handler given here is passed to every new row, so the accept and reject
 * buttons report to whoever created the adapter.
 */
package com.solbevex.friends;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FriendRequestAdapter extends BaseAdapter {


    Context context;
    ArrayList<Friend> friendList;
    Handler handler;

    public FriendRequestAdapter(Context context, ArrayList<Friend> friendRequestList, Handler handler) {
        super();
        this.context = context;
        this.friendList = friendRequestList;
        this.handler = handler;

    }

    @Override
    public int getCount() {
        return friendList.size();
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
        ViewFriendRequest friendRequestView;

        if (convertView == null) {
            friendRequestView = new ViewFriendRequest(context, handler);
        } else {
            friendRequestView = (ViewFriendRequest) convertView;
        }

        // Rebinding on every call also points the friend at this row's view, which a recycled row
        // needs.
        friendRequestView.setFriend(friendList.get(pos));



        return friendRequestView;

    }

}
