/*
 * Adapter that shows friends as FriendView rows, reading the caller's list by reference, so
 * changes appear after notifyDataSetChanged. Rows are reused through convertView, and one
 * ImageDownloader is shared by every row and exposed to callers.
 */
package com.solbevex.friends;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class FriendListBaseAdapter extends BaseAdapter {

    Context context;
    ArrayList<Friend> friendList;
    private final ImageDownloader imageDownloader;

    public FriendListBaseAdapter(Context context, ArrayList<Friend> linkedFriendList) {
        super();
        this.context = context;
        this.friendList = linkedFriendList;
        imageDownloader = new ImageDownloader();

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
        FriendView friendView;

        // A recycled view keeps its previous friend's state; FriendView.setFriend resets what
        // differs between linked and unlinked friends.
        if (convertView == null) {
            friendView = new FriendView(context);
        } else {
            friendView = (FriendView) convertView;
        }

        if(friendList.size() > 0) {
            friendView.setFriend(friendList.get(pos), imageDownloader);
        }

        return friendView;

    }

    public ImageDownloader getImageDownloader() {
        return imageDownloader;
    }

}
