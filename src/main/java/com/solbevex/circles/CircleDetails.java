/*
 * Lets the user add friends to an existing circle. The circle arrives in the launching intent; its
 * members decide how the user's fetched friend list is split between two list views: friends
 * already in the circle and candidates. Candidate rows report check-box changes through
 * CheckBoxHandler, which keeps a list of pending friend ids. Submit posts those ids through
 * CircleService, and AddFriendHandler handles the reply. The two adapters wrap the same lists that
 * the response handlers fill, so they must exist before any fetch completes.
 */
package com.solbevex.circles;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.friends.Friend;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.UploadData;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleDetails extends Activity{
Button submitBtn, cancelBtn;

Circle c;

CircleWithFriendsBaseAdapter addedFriendsAdapter;
AddCircleBaseAdapter adapter;
/**
 * Members of the circle from the intent; friends fetched from the server are matched against these
 * ids.
 */
ArrayList<Friend> circleFriendsList = new ArrayList<Friend>();
ArrayList<Friend> linkedFriendList= new ArrayList<Friend>();
/**
 * Ids of checked candidates waiting to be submitted, kept in check order.
 */
ArrayList<String> addToCircleFriendList = new ArrayList<String>();
ArrayList<Friend> addedFriendsList = new ArrayList<Friend>();
/**
 * Fetch in progress, held so a new fetch can cancel an unfinished one.
 */
HttpTask currentTask;
CustomDialog ringProgressDialog;

ListView allFriendsListview;
ListView addedFriendsListview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.circle_details);
		
		Intent intent = getIntent();
		if(intent !=null)
		{
			c = (Circle)intent.getSerializableExtra("circle");
			Log.d("circle", ""+c);
			
			// Read before init(), which builds the action-bar title from the circle's title.
			circleFriendsList = c.getFriendList();
		}
		
		// init() must come before the setAdapter calls because it looks up both list views.
		init();
		adapter = new AddCircleBaseAdapter(this, linkedFriendList, new CheckBoxHandler());
		allFriendsListview.setAdapter(adapter);
		
		addedFriendsAdapter = new CircleWithFriendsBaseAdapter(this, addedFriendsList);
		addedFriendsListview.setAdapter(addedFriendsAdapter);
		
		// Runs after both adapters are set, because the response handler calls
		// notifyDataSetChanged on them.
		fetchFriendList();
		
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
			
				boolean res = UploadData.checkConnectivity(CircleDetails.this);
				if(res == true)
				{
					boolean res1 = UploadData.isOnline();
					if(res1 == true)
					{
						// The reply goes to the AddFriendHandler that is created inside this call.
						addFriendsToCreatedCircle(c.getId(),	new JSONAddFriendsToCircleHandler());
					}else
					{
						UploadData.noInternetAccessDialog(CircleDetails.this);
					}
				}
				else
				{
					UploadData.noConnectivityDialog(CircleDetails.this);
				}	
			}
		});
		
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
	}
	

	
	/**
	 * Builds a form post with user_id, one friend_id[i] entry per pending id, circle_id and token,
	 * then sends it through CircleService with its spinner on. For example, ids "7" and "9" become
	 * friend_id[0]=7 and friend_id[1]=9. An empty pending list sends no friend_id entries.
	 */
	public void addFriendsToCreatedCircle(String circleID,	JSONAddFriendsToCircleHandler handler)
	{
		SessionManager manager = new SessionManager(this);
		HashMap<String, String> userDetails = manager.getUserAccountDetails();
		String[] friendIDArray =  new String[addToCircleFriendList.size()];
		for(int i = 0 ; i< addToCircleFriendList.size();i++)
		{			
			friendIDArray[i] = addToCircleFriendList.get(i);
		}	
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", userDetails.get("user_ID")));
		for(int i = 0 ; i< addToCircleFriendList.size();i++)
		{
			params.add(new BasicNameValuePair("friend_id[" + i + "]", friendIDArray[i]));
		}

		params.add(new BasicNameValuePair("circle_id", circleID));
		params.add(new BasicNameValuePair("token", userDetails.get("token_ID")));

		new CircleService(this, params, ApiURL.ADDFRIEND, new AddFriendHandler(), true).execute();

	}

	/**
	 * Checks the device connection, then internet reachability, and only then shows the progress
	 * dialog and starts the fetch; JSONGetFriendsHandler dismisses that dialog.
	 */
	public void fetchFriendList() {
			
			SessionManager manager = new SessionManager(this);
			HashMap<String, String> userDetails = manager.getUserAccountDetails();
			
			boolean res = UploadData.checkConnectivity(this);

			if (res == true) {
				boolean res1 = UploadData.isOnline();
				if (res1 == true) {
					SpannableString sMessage = new SpannableString(
						"Please Wait");
					sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
						sMessage.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ringProgressDialog = CustomDialog.show(this, sMessage, true,
							false);

	
					getUserFriendList(
							userDetails.get("user_ID"),
							userDetails.get("token_ID"),
							new JSONGetFriendsHandler());
				} else {
					UploadData.noInternetAccessDialog(this);
				}
			} else {
				UploadData.noConnectivityDialog(this);
			}

	}
	
	/**
	 * Clears the candidate list first so repeated fetches do not stack duplicates, then issues a
	 * GET whose URL is ApiURL.GETFRIENDS followed by the user id and a token query parameter.
	 */
	public void getUserFriendList (String userID, String tokenID,final JSONGetFriendsHandler handler )
	{
		
		linkedFriendList.clear();
		
		String GetFrindSURL = ApiURL.GETFRIENDS + userID + "&token="
				+ tokenID;

			HttpGet localHttpGet = new HttpGet(GetFrindSURL);

			try {
				// Only one fetch runs at a time: an unfinished earlier task is cancelled before
				// the new one is created.
				if (currentTask != null) {
					if (currentTask.getStatus() != AsyncTask.Status.FINISHED) {
						currentTask.cancel(true);
					}
				}

				// Wraps the caller's handler so every exception and response is logged before it
				// is forwarded.
				currentTask = new HttpTask(
						ApiURL.HTTP_HOST, new HttpResponseHandler() {
							public void handleException(Exception paramException) {
								Log.e("Exception:", "" + paramException);
								handler.handleException(paramException);
							}

							public void handleResponse(JSONObject json)
									throws IOException {
								Log.d("response", "" + json);
								handler.handleResponse(json);
							}
						});

				currentTask.execute(
				new HttpUriRequest[] {
						localHttpGet });

			} catch (Exception localException) {
				Log.e("", "" + localException);

			}
	
		
	}
	
	
	public void init()
	{
		
		final ActionBar actionBar = getActionBar();
		actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.gradient_actionbar));
		actionBar.setIcon( new ColorDrawable(getResources().getColor(android.R.color.transparent))); 
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		SpannableString sTitle = new SpannableString("CIRCLE  -   " + c.getTitle().toUpperCase());

		ImageView imgHome = (ImageView) findViewById(android.R.id.home);
		imgHome.setPadding(0, 0, 30, 0);
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
			sTitle.length(),
			Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(sTitle);
		addedFriendsListview = (ListView) findViewById(R.id.addedcirclefriends);
		allFriendsListview = (ListView) findViewById(R.id.allfriendList);
		submitBtn= (Button)findViewById(R.id.btnCircleDetailsSubmit);
		cancelBtn = (Button)findViewById(R.id.btnCreateCircleCancel);
		
		
		Typeface Font = Typeface.createFromAsset(getAssets(),"fonts/Oswald-Bold.ttf");  
		submitBtn.setTypeface(Font);
		cancelBtn.setTypeface(Font);
	}
	
	
	/**
	 * Receives a Friend from a row view whenever its check box changes, and keeps
	 * addToCircleFriendList in step with it.
	 */
	class CheckBoxHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			Friend f = (Friend)msg.obj;
			
			// A status of "add" appends the id; any other status removes only the first matching
			// id, so an id added twice stays once.
			if(f.getCheckBoxStatus().equalsIgnoreCase("add"))
			{
				System.out.println("Remove EMployee" +f.getFirstName());
				addToCircleFriendList.add(f.getFriend_id());
				
			}else
			{
				System.out.println("Remove EMployee" +f.getFirstName());
				addToCircleFriendList.remove(f.getFriend_id());
			}
		}
	}

	/**
	 * The action-bar home button closes the screen, as Cancel does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	public void makeToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Parses the friends reply and sorts each usable friend into addedFriendsList or
	 * linkedFriendList, then refreshes both lists.
	 */
	public class JSONGetFriendsHandler implements HttpResponseHandler {

		public void handleException(Exception paramException) {

			// Dismissed first so the dialog closes whether parsing succeeds or not.
			ringProgressDialog.dismiss();
			makeToast(paramException.getMessage());
		}

		public void handleResponse(JSONObject JsonResponse) throws IOException {

			ringProgressDialog.dismiss();
			Log.d("JSONOBJECT", ""+JsonResponse);
			try {
				String statusCode = JsonResponse.getString("status");
				// The status arrives as a string, so "200" is compared as text, not as a number.
				if (statusCode.equalsIgnoreCase("200")) {
					JSONObject Jsondata = JsonResponse.getJSONObject("data");
					JSONArray friendArray = Jsondata.getJSONArray("friends");
				
					int i = 0;
					for (i = 0; i < friendArray.length(); i++) {
						Friend f = null;
						JSONObject JsonFriend = friendArray.getJSONObject(i);
						String friendID = JsonFriend.getString("friend_id");
						String friend_status = JsonFriend.getString("friend_status");

						JSONArray JsonUserArray = JsonFriend
								.getJSONArray("user");
						// Name and email default to empty strings when a user entry lacks them.
						String first_name = "";
						String last_name = "";
						String email = "";
						String current_points=JsonFriend.getString("current_calories");
						String consumption_points=JsonFriend.getString("consumption_calories");
						int steps=JsonFriend.getInt("steps");
						int distance=JsonFriend.getInt("distance");
						
						// Fields are read from every user entry, so later entries override earlier
						// ones. A Friend is built only when the entry is linked and friend_status
						// is "A"; other friends never appear on this screen.
						for (int j = 0; j < JsonUserArray.length(); j++) {
							JSONObject jUser = JsonUserArray.getJSONObject(j);

							if (jUser.has("first_name")) {
								first_name = jUser.getString("first_name");

							}
							if (jUser.has("last_name")) {
								last_name = jUser.getString("last_name");

							}
							if (jUser.has("email")) {
								email = jUser.getString("email");

							}

							boolean linked = jUser.getBoolean("linked");
							String profile_photo = jUser
									.getString("profile_picture");
							profile_photo = "http://" + profile_photo;

							if (linked == true) {

								if (friend_status.equalsIgnoreCase("A")) {
									f = new Friend(first_name,
											last_name, linked, email,
											profile_photo);
									f.setCurrentPoints(current_points);
									f.setConsumptionPoints(consumption_points);
									f.setFriend_id(friendID);
									f.setSteps(steps);
									f.setDistance(distance);


								}
							}
						}

						// A friend whose id matches a circle member goes to the added list,
						// otherwise to the candidates. For example, with members {3, 5}, friend 5
						// is shown as added and friend 8 as a candidate.
						if(f!=null)
						{
							boolean flag = false;
							for(int j =0; j<circleFriendsList.size(); j++)
							{
								Friend friend = circleFriendsList.get(j);
								if(friend.getFriend_id().equalsIgnoreCase(friendID))
								{
									addedFriendsList.add(f);
									flag = true;
									break;
								}
								
							}
							
							if(flag == false)
							{
								linkedFriendList.add(f);
							}
						}
					}
					


				} else if (statusCode.equalsIgnoreCase("401")) {

					String msgVal = JsonResponse.getString("message");

					// These token messages mean the session is no longer valid, so the token is
					// invalidated instead of an error being shown.
					if (msgVal.equalsIgnoreCase("Token Not found")
							|| msgVal
									.equalsIgnoreCase("Access token has expired. Please login again")
							|| msgVal
									.equalsIgnoreCase("Access token has expired")
							|| msgVal
									.equalsIgnoreCase("Access token has expired.")) {
						UnAuthorizeUser anAuthorizedUser = new UnAuthorizeUser();
						anAuthorizedUser.InvalidateToken();

					} else {
						UploadData.showErrorDialog(CircleDetails.this,
								msgVal);
						
					}
				} else {
					String msgVal = JsonResponse.getString("message");
					UploadData.showErrorDialog(CircleDetails.this, msgVal);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.d("Linked Friend List Size",""+linkedFriendList.size());
			adapter.notifyDataSetChanged();
			addedFriendsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Receives the JSONObject that CircleService posts after the add-friends request; a reply with
	 * a "data" object shows its message and closes the screen.
	 */
	class AddFriendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			JSONObject Jsonreponse = (JSONObject) msg.obj;
			// No fetch dialog exists when the screen opened without a connection.
			if (ringProgressDialog != null)
				ringProgressDialog.cancel();

			try {
				// the response is null when the request failed
				if(Jsonreponse != null && Jsonreponse.has("data"))
				{
					JSONObject activity = Jsonreponse.getJSONObject("data");	
					String status = activity.getString("status");
					String message = activity.getString("message");
					Log.d("status", status);
					Log.d("message", message);
					makeToast(message);
					finish();
				}
			

			} catch (JSONException e) {
				Log.d("Exception Bloak CircleDetails",e.getMessage());
				e.printStackTrace();
			}

		}
	}

	
	/**
	 * Handles an add-friends reply: "200" opens a success dialog, while "401" or "error" runs the
	 * token-message check. Exceptions are ignored.
	 */
	class JSONAddFriendsToCircleHandler implements HttpResponseHandler {

		public void handleException(Exception paramException) {

		}
		public void handleResponse(JSONObject JsonResponse) throws IOException {

			try {
				String statusCode = JsonResponse.getString("status");
				if (statusCode.equalsIgnoreCase("200")) {
					
					
					showDialog("Success","Friend Added Successfully");
				} else if (statusCode.equalsIgnoreCase("401")
						|| statusCode.equalsIgnoreCase("error")) {

					String msgVal = JsonResponse.getString("message");

					if (msgVal.equalsIgnoreCase("Token Not found")
							|| msgVal
									.equalsIgnoreCase("Access token has expired. Please login again")
							|| msgVal
									.equalsIgnoreCase("Access token has expired")
							|| msgVal
									.equalsIgnoreCase("Access token has expired.")) {
						UnAuthorizeUser anAuthorizedUser = new UnAuthorizeUser();
						anAuthorizedUser.InvalidateToken();

					} else {
						UploadData.showErrorDialog(CircleDetails.this,
								msgVal);
						
					}
				} else {
					String msgVal = JsonResponse.getString("message");
					UploadData.showErrorDialog(CircleDetails.this,
							msgVal);
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}

		 /**
		  * When the user presses OK, each candidate whose id is pending moves into
		  * circleFriendsList and out of linkedFriendList. The pending ids are then cleared, and
		  * both lists are refreshed.
		  */
		 public void showDialog(String title, String msg)
		{
			new AlertDialog.Builder(CircleDetails.this)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						for(int j =0; j<linkedFriendList.size(); j++)
						{
							for(int i = 0; i<addToCircleFriendList.size();i++)
							{
								Friend f = linkedFriendList.get(j);
								
								if(f.getFriend_id().equalsIgnoreCase(addToCircleFriendList.get(i)))
								{
									circleFriendsList.add(linkedFriendList.get(j));
									linkedFriendList.remove(linkedFriendList.get(j));
									break;
								}
								
							}
						}
						
						// Clearing the ids lets the next submit send only friends checked after
						// this one.
						addToCircleFriendList.clear();
						addedFriendsAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
					}
				})
				
				.setIcon(android.R.drawable.ic_dialog_info)
				.show();
		}
		
	}
}
