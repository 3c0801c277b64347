/*
 * Friend row built on the same view_friend layout as FriendView, showing name, distance, calories
 * and photo, with no unlinked case. setFriend formats the distance by the session's unit and
 * starts a DownloadImagesTask for the photo. It hands the task only the image view, after putting
 * the photo address on that view's tag.
 */
package com.solbevex.friends;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.track.UploadData;
import com.solbevex.ui.CircularImageView;
import com.solbevex.ui.DownloadImagesTask;

public class ViewCircleFriend extends LinearLayout {

    Typeface myFont;

    View view;
    CircularImageView friendImage;
    TextView friendName;
    TextView friendDistance;
    TextView friendCalorie;
    Friend f;
    Context context;
    SessionManager manager;

    public ViewCircleFriend(Context context) {
        super(context);
        this.context = context;
        // Read on every bind, so a changed unit setting shows on the next setFriend.
        manager = new SessionManager(context);
        HookUP();
    }

    public void HookUP(){

        myFont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        this.setOrientation(VERTICAL);
        view = LayoutInflater.from(context).inflate(R.layout.view_friend, null);
        addView(view);

        friendImage = (CircularImageView) view.findViewById(R.id.friendImg);
        friendName = (TextView) view.findViewById(R.id.friendName);
        friendDistance = (TextView) view.findViewById(R.id.frienddistance);

        Typeface Boldfont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface Regularfont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");


        friendCalorie = (TextView) view.findViewById(R.id.friendcalorie);
        friendName.setTypeface(Boldfont);
        friendDistance.setTypeface(Regularfont);
        friendCalorie.setTypeface(Regularfont);


    }


    public Friend getFriend() {
        return f;
    }

    public void setFriend(Friend f) {
        this.f = f;
        friendName.setText(f.getFirstName()+" "+f.getLastName());
        String unit = manager.getDistanceUnit();
        // Same unit rule as FriendView: "m" is shown raw, "Km" is converted with "KM", and
        // anything else is converted as miles.
        if(unit.equalsIgnoreCase("m")){
            friendDistance.setText(f.getDistance()+" ( m )");
        }else if(unit.equalsIgnoreCase("Km")){
            Double newDistance = UploadData.DistanceConversion("KM",f.getDistance());
            friendDistance.setText(newDistance+" ( Km )");

        }else{
            Double newDistance = UploadData.DistanceConversion("mi",f.getDistance());
            friendDistance.setText(newDistance+" ( mi )");
        }

        friendCalorie.setText(f.getCurrentCalories());
        Log.d("Link", ""+f.getProfile_photo());
        // The tag must be set before the task starts, because the task receives only the view.
        friendImage.setTag(f.getProfile_photo());
        new DownloadImagesTask().execute(friendImage);

    }




}
