/*
 * Runs the screen for creating a friend circle. On start it fetches the user's friends with a GET
 * and lists the linked, accepted ones; checking a row adds that friend's id to inviteFriendList
 * through CheckBoxHandler. The create button validates the name and POSTs the circle. If friends
 * were checked, the returned circle id triggers a second request that adds them, and
 * AddFriendHandler then closes the screen. The GET and POST share currentTask, so starting one
 * cancels the other if it has not finished, and mConnecting controls the refresh spinner in the
 * action bar.
 */
package com.solbevex.circles;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateCircle extends Activity{
	
	ListView friendListView;
	AddCircleBaseAdapter adapter;
	
	/**
	 * Filled only by JSONGetFriendsHandler with linked friends whose status is "A". It is cleared
	 * at the start of each fetch, and the adapter is given this same list.
	 */
	ArrayList<Friend> linkedFriendList=new ArrayList<Friend>();
	/**
	 * Friend ids to invite. "add" messages append without checking for duplicates, and other
	 * messages remove only the first equal id, as ArrayList.remove(Object) does.
	 */
	ArrayList<String> inviteFriendList=new ArrayList<String>();
	
	EditText circleName,circleDescription,circleTag;
	Button btnCreateCircle,btnCancel;
	RelativeLayout circleLayout;
	/**
	 * Holds the one in-flight request, whether friend fetch or circle creation. onStop and each
	 * new request cancel it.
	 */
	HttpTask currentTask;
	CustomDialog ringProgressDialog;
	/**
	 * Set true while the friend list loads. onCreateOptionsMenu reads it after each
	 * invalidateOptionsMenu to swap in the progress view.
	 */
	boolean mConnecting ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_add_circle);

		// Must run after setContentView and before the listeners and fetch, because they use the
		// views that init looks up.
		init();
		fetchFriendList();
		btnCreateCircle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Connectivity is checked first, so a name-validation toast is shown only when a
				// network exists.
				boolean res = UploadData.checkConnectivity(CreateCircle.this);
				if(res){
					boolean resultValue = validateCircleName();
					if (resultValue) {
						CreateNewCircle();
					}
				}
				else
				{
					UploadData.noConnectivityDialog(CreateCircle.this);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Tapping the background of the form hides the soft keyboard for the focused field.
		circleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
			}
		});
	}

	/**
	 * Only the empty string is rejected; a name of " " has length 1 and passes.
	 */
	public boolean validateCircleName(){
		boolean resultValue = false;
		if (circleName.getText().toString().equalsIgnoreCase("")) {
			makeToast("Circle Name Cannot Be Empty");
		} else {
			resultValue = true;
		}
		return resultValue;
	}

	/**
	 * Reads user_ID and token_ID from the stored session and hands the three field values to the
	 * POST with a fresh JSONCreateCircleHandler.
	 */
	public void CreateNewCircle(){
		SessionManager session = new SessionManager(this);
		HashMap<String, String> user = session.getUserAccountDetails();
		CreateFriendCircle(user.get("user_ID"), circleName.getText().toString(), circleDescription.getText().toString(), user.get("token_ID"), circleTag.getText().toString(), new JSONCreateCircleHandler());
	}

	/**
	 * Three outcomes: no connectivity shows one dialog, connectivity without internet access shows
	 * another, and only when both checks pass is the friends request sent.
	 */
	public void fetchFriendList(){
		SessionManager session = new SessionManager(this);
		HashMap<String, String> user = session.getUserAccountDetails();
		boolean res = UploadData.checkConnectivity(CreateCircle.this);
		if (res) {
			boolean online = UploadData.isOnline();
			if(online){
				getUserFriendList(user.get("user_ID"),user.get("token_ID"), new JSONGetFriendsHandler());
			}else{				
				UploadData.noInternetAccessDialog(CreateCircle.this);
			}
		}else{
			UploadData.noConnectivityDialog(CreateCircle.this);
		}
	}

	public void init() {
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		getActionBar().setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		SpannableString sTitle = new SpannableString("CREATE CIRCLE");
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(sTitle);
		
		Typeface tpLight = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Regular.ttf");
		Typeface tpMedium = Typeface.createFromAsset(getAssets(), "fonts/Oswald-Bold.ttf");

		friendListView = (ListView) findViewById(R.id.friendList);
		circleName=(EditText)findViewById(R.id.circleNameEditText);
		circleDescription=(EditText)findViewById(R.id.circleDescriptionEditText);
		circleTag=(EditText)findViewById(R.id.circleTagEditText);
		btnCreateCircle=(Button)findViewById(R.id.btnCreateCircleSubmit);
		btnCancel=(Button)findViewById(R.id.btnCreateCircleCancel);
		circleLayout=(RelativeLayout)findViewById(R.id.circlecontentView);

		circleName.setTypeface(tpLight);
		circleDescription.setTypeface(tpLight);
		circleTag.setTypeface(tpLight);
		btnCreateCircle.setTypeface(tpMedium);
		btnCancel.setTypeface(tpMedium);

		// Assumes each button background is a GradientDrawable and recolours it in place: green
		// for create, red for cancel.
		GradientDrawable sd1 = (GradientDrawable) btnCreateCircle.getBackground();
		sd1.setColor(Color.parseColor("#1abc9c"));

		GradientDrawable sd11 = (GradientDrawable) btnCancel.getBackground();
		sd11.setColor(Color.parseColor("#e74c3c"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_referesh, menu);
		// Without a progress action view the refresh item shows as a normal button; while loading,
		// the indeterminate spinner layout replaces it.
		if (!mConnecting) {
			menu.findItem(R.id.action_referesh).setActionView(null);
		} else {        
			menu.findItem(R.id.action_referesh).setActionView(
					R.layout.actionbar_indeterminate_progress);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up/home closes the screen and refresh reloads friends. Unknown items return false so the
	 * framework can handle them.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean result = true;
		switch (menuItem.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_referesh:			
			fetchFriendList();
			break;
		default:
			result = false;
			break;
		}
		return result;
	}


	/**
	 * Receives a Friend in msg.obj from the adapter; a checkbox status of "add" records the id,
	 * and any other status removes it.
	 */
	class CheckBoxHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Friend f = (Friend) msg.obj;
			if(f.getCheckBoxStatus().equalsIgnoreCase("add")){
				inviteFriendList.add(f.getFriend_id());
			}else{
				System.out.println("Remove EMployee"+f.getFirstName());
				inviteFriendList.remove(f.getFriend_id());
			}
		}
	}
	/**
	 * Clears the old list and turns on the spinner before sending, so a refresh never appends to
	 * stale rows. The URL is ApiURL.GETFRIENDS followed by the user id and a token query
	 * parameter.
	 */
	public void getUserFriendList(String userID,String tokenID,JSONGetFriendsHandler handler)
	{
		linkedFriendList.clear();
		mConnecting = true;
		invalidateOptionsMenu();
		String profileServiceURL=ApiURL.GETFRIENDS+userID+"&token="+tokenID;
		HttpGet localHttpGet = new HttpGet(profileServiceURL);
		try {  
			// An unfinished request, including a pending circle creation, is cancelled so that
			// only one response handler is live at a time.
			if ((currentTask != null) && (currentTask.getStatus() != AsyncTask.Status.FINISHED))
				currentTask.cancel(true);
			// Logs each outcome, then forwards it unchanged to the handler passed in.
			currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {					
				public void handleException(Exception paramException) {
					Log.e("Exception:", ""+paramException);
					handler.handleException(paramException);
				}
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", ""+json);
					handler.handleResponse(json);					
				}
			});
			currentTask.execute(new HttpUriRequest[] { localHttpGet });
		} catch (Exception localException) {        		
			Log.e("", ""+localException);
		}
	}
	/**
	 * The modal "Please Wait" dialog opened here stays up until JSONCreateCircleHandler or
	 * AddFriendHandler dismisses it.
	 */
	public void CreateFriendCircle(String userID,String circle_name,String circle_description,String token,String tags,JSONCreateCircleHandler handler)
	{
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ringProgressDialog = CustomDialog.show(this, sMessage, true, false);

		HttpPost localHttpPost = new HttpPost(ApiURL.CREATECIRCLE);
		JSONObject json_user = new JSONObject();
		try {
			// The request body is a JSON object with user_id, name, description, token and tags,
			// sent as a string entity.
			json_user.put("user_id", userID);
			json_user.put("name", circle_name);
			json_user.put("description", circle_description);
			json_user.put("token", token);
			json_user.put("tags", tags);
			StringEntity se = new StringEntity(json_user.toString());
			localHttpPost.setEntity(se);

			if ((currentTask != null) && (currentTask.getStatus() != AsyncTask.Status.FINISHED))
				currentTask.cancel(true);
			currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler()
			{     					
				public void handleException(Exception paramException) {
					Log.e("Exception:", ""+paramException);				
					handler.handleException(paramException);
				}
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", ""+json);
					handler.handleResponse(json);		
				}
			});
			currentTask.execute(new HttpUriRequest[] { localHttpPost });

		} catch (Exception localException) {        		
			Log.e("", ""+localException);
		}		
	}
	/**
	 * Completes circle creation. With no friends checked it toasts the server message and closes;
	 * otherwise it passes the new id to the invite step and leaves the dialog open.
	 */
	public class JSONCreateCircleHandler implements HttpResponseHandler{
		@Override
		public void handleException(Exception paramException) {
			UploadData.showExceptionDialog(CreateCircle.this, paramException.getMessage(), "Exception");
			ringProgressDialog.dismiss();
			mConnecting = false;
			invalidateOptionsMenu();
		}	
		@Override
		public void handleResponse(JSONObject json) throws IOException {
			Log.d("response", ""+json);
			try {
				// Expects the shape {data:{circle:{_id}, message}}; any missing key falls through
				// to the JSONException branch.
				JSONObject dataObject = json.getJSONObject("data");
				JSONObject circleObject=dataObject.getJSONObject("circle");			
				String circle_id=circleObject.getString("_id");
				if(inviteFriendList.size()>0){				
					addFriendsIntoCreatedCircle(circle_id);
				}else{
					ringProgressDialog.dismiss();
					String message = dataObject.getString("message");
					makeToast(message);
					finish();
				}

			} catch (JSONException e) {				
				e.printStackTrace();
				// No circle came back: end the wait and show the server's message.
				ringProgressDialog.dismiss();
				UploadData.showErrorDialog(CreateCircle.this, json.optString("message"));
			}
			
		}
	}
	/**
	 * Sends the invite as form pairs. For invites ["a","b"] the order is user_id, friend_id[0]=a,
	 * friend_id[1]=b, circle_id, token.
	 */
	public void addFriendsIntoCreatedCircle(String circle_ID){
		Log.d("addFriendsINTOCreateCircle","true");
		SessionManager session = new SessionManager(this);
		HashMap<String, String> user = session.getUserAccountDetails();
		String inviteFList[]=new String[inviteFriendList.size()];
		for(int i=0;i<inviteFriendList.size();i++)
		{
			inviteFList[i]=inviteFriendList.get(i);
		}	

		ArrayList<NameValuePair> querryParm = new ArrayList<NameValuePair>();
		querryParm.add(new BasicNameValuePair("user_id", user.get("user_ID")));
		for(int i=0;i<inviteFriendList.size();i++)
		{
			querryParm.add(new BasicNameValuePair("friend_id["+i+"]",inviteFList[i]));
		}
		querryParm.add(new BasicNameValuePair("circle_id", circle_ID));
		querryParm.add(new BasicNameValuePair("token",user.get("token_ID")));		
		// If connectivity has gone, the circle already exists but no friends are added; the dialog
		// is closed and the screen finishes with a notice.
		boolean res = UploadData.checkConnectivity(CreateCircle.this);
		if(res){
			// CircleService delivers its result to AddFriendHandler, which owns dismissing the
			// dialog and closing the screen.
			new CircleService(CreateCircle.this, querryParm, ApiURL.ADDFRIEND, new AddFriendHandler(), false).execute();
		}else{	
			ringProgressDialog.dismiss();
			makeToast("No internet connectivity,Could not add friends to Circle");
			finish();
		}
	}
	/**
	 * Parses the friends response into linkedFriendList. mConnecting is reset on both the error
	 * path and the response path so the spinner always stops.
	 */
	public class JSONGetFriendsHandler implements HttpResponseHandler{
		public void handleException(Exception paramException) {
			UploadData.showExceptionDialog(CreateCircle.this, paramException.getMessage(), "Exception");
			mConnecting = false;
			invalidateOptionsMenu();	
		}	
		public void handleResponse(JSONObject json) throws IOException {
			mConnecting = false;
			invalidateOptionsMenu();
			try {
				String status =json.getString("status");
				// The status arrives as a string field of the body, so the codes are compared as
				// text.
				if(status.equalsIgnoreCase("200")){
					JSONObject Jsondata=json.getJSONObject("data");
					JSONArray friendArray=Jsondata.getJSONArray("friends");					
					for(int i=0;i<friendArray.length();i++){							
						JSONObject JsonFriend=friendArray.getJSONObject(i);
						String friendID=JsonFriend.getString("friend_id");						
						String friend_status=JsonFriend.getString("friend_status");				
						JSONArray JsonUserArray=JsonFriend.getJSONArray("user");	
						Friend f=null;
						String first_name="",last_name="",email="";
						// Each entry of the user array builds a new Friend, so the last entry
						// wins. A name or email missing from a later entry keeps the value read
						// from an earlier one.
						for(int j=0;j<JsonUserArray.length();j++){
							JSONObject jUser=JsonUserArray.getJSONObject(j);	
							if(jUser.has("first_name")){
							 first_name=jUser.getString("first_name");
							}
							if(jUser.has("last_name")){
							 last_name=jUser.getString("last_name");
							}
							if(jUser.has("email")){
							 email=jUser.getString("email");
							}
							boolean linked=jUser.getBoolean("linked");
							String profile_photo=jUser.getString("profile_picture");
							profile_photo="http://"+profile_photo;
							//friend instance to store in array list
							f=new Friend(first_name, last_name, linked, email, profile_photo);
						
						}
						String current_points=JsonFriend.getString("current_calories");
						String consumption_points=JsonFriend.getString("consumption_calories");						
						f.setCurrentPoints(current_points);
						f.setConsumptionPoints(consumption_points);
						f.setFriend_id(friendID);
						// Only friends that are linked and have status "A" can be invited.
						if(f.isLinked() && friend_status.equalsIgnoreCase("A")){
							linkedFriendList.add(f);
						}						
					}
					// A new adapter and CheckBoxHandler are created on every successful fetch.
					// inviteFriendList is not cleared here, so ids checked before a refresh
					// remain.
					adapter=new AddCircleBaseAdapter(CreateCircle.this,linkedFriendList,new CheckBoxHandler());
					friendListView.setAdapter(adapter);
				}
				else if(status.equalsIgnoreCase("401")){			
					String message = json.getString("message");
					if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")
							|| message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired.")){
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();

					}else{
						UploadData.showErrorDialog(CreateCircle.this, message);
					}

				}else{
					String message = json.getString("message");
					UploadData.showErrorDialog(CreateCircle.this, message);
				}
			} catch (JSONException e) {			
				e.printStackTrace();
			}				
		}			
	}
	/**
	 * Finishes the invite step. The dialog is dismissed before anything is parsed, so it closes
	 * even when the response is null or malformed.
	 */
	class AddFriendHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			ringProgressDialog.dismiss(); 
			JSONObject obj = (JSONObject) msg.obj;
			// the response is null when the request failed, as CircleDetails reads it
			if (obj == null)
				return;
			try {
				// Reads data.status and data.message; only a parsed response toasts the message
				// and closes the screen.
				JSONObject activity = obj.getJSONObject("data");
				String status=activity.getString("status");
				String message=activity.getString("message");
				Log.d("status", status);
				Log.d("message", message);	
				makeToast(message);
				finish();
			} catch (JSONException e) {				
				e.printStackTrace();
			}
		}
	}
	public void makeToast(String text){
		Toast.makeText(CreateCircle.this, text, Toast.LENGTH_LONG).show();
	}
	/**
	 * Leaving the screen cancels any pending fetch or creation; cancelling a task that has already
	 * finished has no effect.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if(currentTask != null){			
			currentTask.cancel(true);
		}
	}
	
}
