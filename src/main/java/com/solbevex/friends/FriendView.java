/*
 * Row view for the friend list, bound by FriendListBaseAdapter. HookUP inflates view_friend once
 * and records the name's layout parameters and text size. setFriend then shows either an unlinked
 * friend, with only the email and the stats and photo hidden, or a linked friend, with name,
 * distance in the session's unit, calories and a downloaded photo. Because rows are recycled, the
 * linked branch restores everything the unlinked branch changes.
 */
package com.solbevex.friends;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.track.UploadData;
import com.solbevex.ui.CircularImageView;

public class FriendView extends LinearLayout {

    Typeface myFont;

    View view;
    CircularImageView friendImage;
    TextView friendName;
    TextView friendDistanceValue;
    TextView friendCalorieValue;
    ImageView distanceImage, calorieImage;
    Friend f;
    Context context;
    SessionManager manager;
    // The name's place and size from the layout, which an unlinked friend's row changes
    ViewGroup.LayoutParams nameParams;
    float nameTextSize;

    public FriendView(Context context) {
        super(context);
        this.context = context;
        // Supplies the distance unit, which is read again on each setFriend.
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
        friendDistanceValue = (TextView) view.findViewById(R.id.frienddistance);
        friendCalorieValue = (TextView) view.findViewById(R.id.friendcalorie);
        distanceImage = (ImageView) view.findViewById(R.id.frienddistanceimg);
        calorieImage = (ImageView) view.findViewById(R.id.friendcaloriesimg);
        // Captured right after inflation, before setFriend can change them, so the linked branch
        // can put them back.
        nameParams = friendName.getLayoutParams();
        nameTextSize = friendName.getTextSize();

        Typeface Boldfont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Bold.ttf");
        Typeface Regularfont = Typeface.createFromAsset(context.getAssets(), "fonts/Oswald-Regular.ttf");
        friendName.setTypeface(Boldfont);
        friendDistanceValue.setTypeface(Regularfont);
        friendCalorieValue.setTypeface(Regularfont);


    }


    public Friend getFriend() {
        return f;
    }

    public void setFriend(Friend f, ImageDownloader downloader) {
        this.f = f;
        if(!f.isLinked()){
           RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // The margins are in pixels.
            llp.setMargins(40, 25, 0, 15);//(left, top, right, bottom);
            friendName.setLayoutParams(llp);
            friendName.setText(f.getEmail());
            // The one-argument setTextSize takes scaled pixels, so this means 20sp.
            friendName.setTextSize(20);
            friendCalorieValue.setVisibility(View.GONE);
            friendDistanceValue.setVisibility(View.GONE);
            distanceImage.setVisibility(View.GONE);
            calorieImage.setVisibility(View.GONE);

            // Alpha 0 hides the photo but keeps its space in the layout, unlike GONE.
            friendImage.setAlpha(0.f);

        }else {
            // A recycled row may have shown an unlinked friend: undo what that branch changed.
            friendName.setLayoutParams(nameParams);
            // getTextSize returned pixels, so the restore must give COMPLEX_UNIT_PX; the
            // one-argument form would read the value as sp and enlarge the text on any screen
            // whose scaled density is above 1.
            friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
            friendCalorieValue.setVisibility(View.VISIBLE);
            friendDistanceValue.setVisibility(View.VISIBLE);
            distanceImage.setVisibility(View.VISIBLE);
            calorieImage.setVisibility(View.VISIBLE);
            friendImage.setAlpha(1.f);
            friendName.setText(f.getFirstName() + " " + f.getLastName());
            String unit = manager.getDistanceUnit();
            Log.d("unit", "" + unit);
            // The unit picks the text: "m" shows the raw distance, "Km" converts with "KM", and
            // any other value is converted as miles.
            if (unit.equalsIgnoreCase("m")) {
                friendDistanceValue.setText(f.getDistance() + " ( m )");
            } else if (unit.equalsIgnoreCase("Km")) {
                Double newDistance = UploadData.DistanceConversion("KM", f.getDistance());
                friendDistanceValue.setText(newDistance + " ( Km )");

            } else {
                Double newDistance = UploadData.DistanceConversion("mi", f.getDistance());
                friendDistanceValue.setText(newDistance + " ( mi )");
            }

            // Concatenating with "" turns the number into text.
            friendCalorieValue.setText("" + f.getCurrentCalories());
            // The photo address goes on the view's tag and to the adapter's shared downloader.
            friendImage.setTag(f.getProfile_photo());
            downloader.download(f.getProfile_photo(), friendImage);
        }

    }




}
