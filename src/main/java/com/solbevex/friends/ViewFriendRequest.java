/*
 * Row for a pending friend request, showing the name and "state | country" with accept and reject
 * buttons. Each button tags the bound Friend with the decision and with this row's view, then
 * sends it as the obj of a Message to the Handler from FriendRequestAdapter. setFriend must run
 * before a button is pressed, because the listeners read the field f.
 */
package com.solbevex.friends;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;

public class ViewFriendRequest extends LinearLayout {

    Typeface myFont;

    View view;
    TextView friendName;
    TextView friendAddress;
    Button friendAccept;
    Button friendReject;
    Friend f;
    Context context;
    Handler handler;

    public ViewFriendRequest(Context context,Handler handler) {
        super(context);
        this.context = context;
        this.handler = handler;
        HookUP();
    }

    public void HookUP(){

        myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);
        view = LayoutInflater.from(context).inflate(R.layout.view_friend_request, null);
        addView(view);

        friendName = (TextView) view.findViewById(R.id.friendRequestName);
        friendAddress = (TextView) view.findViewById(R.id.friendRequestAddress);
        friendAccept = (Button) view.findViewById(R.id.btnacceptfriendRequest);
        friendReject = (Button) view.findViewById(R.id.btnrejectfriendRequest);

        Typeface Boldfont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface Regularfont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");

        friendName.setTypeface(Boldfont);
        friendAddress.setTypeface(Regularfont);
        friendAccept.setTypeface(Boldfont);
        friendReject.setTypeface(Boldfont);
        friendAccept.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Message is made for each tap; its what field stays 0, so only the friend's
                // status tells accept from reject.
                Message msg = new Message();
                msg.obj = f;
                // The tapped row shows the result: a list measure pass may have bound f to another view.
                f.setV(view);
                // The status is set before sending, so the handler sees it when the message runs.
                f.setAcceptrejectstatus("accept");
                handler.sendMessage(msg);
            }

        });
        friendReject.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.obj = f;
                f.setV(view);
                f.setAcceptrejectstatus("reject");
                handler.sendMessage(msg);
            }
        });

    }


    public Friend getFriend() {
        return f;
    }

    public void setFriend(Friend f) {
        this.f = f;
        // Each bind points the friend at this row's view, and the buttons set it again when
        // tapped.
        f.setV(view);
        friendName.setText(f.getFirstName()+" "+f.getLastName());
        friendAddress.setText(f.getState()+" | "+f.getCountry());

    }






}
