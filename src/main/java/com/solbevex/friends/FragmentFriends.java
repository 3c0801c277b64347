/*
 * Shows the signed-in user's friends in two lists: linked friends whose status is accepted, and
 * everyone else. The user can refresh them, sort the linked list, invite a friend by email, and
 * accept or reject incoming requests. Each server call builds a relative URL or a JSON body from
 * the session's user ID and token, runs it in an HttpTask, and passes the JSON reply to one of the
 * inner handler classes, which fill the shared lists and views. A resume posts a friend load, and
 * a successful load then fetches pending requests, whose count sets the badge on a menu item. The
 * mConnecting flag and invalidateOptionsMenu keep the refresh item's spinner in step with the
 * requests.
 */
package com.solbevex.friends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.UploadData;
import com.solbevex.ui.TypefaceSpan;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFriends extends Fragment {
	ListView linkedFriendsListView,unlinkedFriendListView,friendRequestListView;
	TextView linkedFriendsTitle,unLinkedFriendsTitle,responseTextView,friendRequestCount;
	FriendListBaseAdapter linkedFriendsAdapter,unlinkedFriendsAdapter;
	FriendRequestAdapter friendRequestAdapter;
	/**
	 * Filled by JSONFriendListHandler. The adapters and list views hold these same list objects,
	 * so a clear or add followed by notifyDataSetChanged updates what is on screen.
	 */
	ArrayList<Friend> linkedFriends = new ArrayList<Friend>();
	ArrayList<Friend> unLinkedFriends = new ArrayList<Friend>();
	/**
	 * Shared with friendRequestAdapter from onCreateView on. It is cleared by getFriendRequest and
	 * filled by JSONFriendRequestListHandler.
	 */
	ArrayList<Friend> friendRequestList = new ArrayList<Friend>();
	
	/**
	 * Pending request count shown on the menu badge. It is kept here because the menu, and with it
	 * the badge view, is rebuilt on every invalidateOptionsMenu.
	 */
	int hot_number = 0;
	//Friends whose request has just been accepted or rejected
	ArrayList<Friend> acceptedRejectedFriends = new ArrayList<Friend>();
	/**
	 * Held in a field so the cancel button and JSONAddFriendHandler, which run after addFriends
	 * returns, can close the invite dialog.
	 */
	AlertDialog finalalertDialog;
	
	/**
	 * After the first successful load this names the same list object as linkedFriends, so sorting
	 * either one reorders both.
	 */
	ArrayList<Friend> sortedLinkedFriends = new  ArrayList<Friend>();
	/**
	 * Only the most recent GET and POST are kept here, so onStop can abort just those two; a
	 * request replaced earlier is no longer reachable.
	 */
	HttpGet localHttpGet;
	HttpPost localHttpPost;
	/**
	 * Holds the one tracked HttpTask. Each load, request fetch or invitation cancels an unfinished
	 * one before starting its own, so starting an invitation while friends load cancels that load.
	 */
	HttpTask currentTask;
	Button submit,cancel;
	ProgressBar progressBar;
	CustomDialog ringProgressDialog;
	/**
	 * Starts as true, so the first menu built shows the spinner on the refresh item until a reply
	 * or a connectivity failure sets it to false.
	 */
	private boolean mConnecting = true ; 
	/**
	 * Runs the delayed friend load that onResume posts; onStop removes it.
	 */
	Handler handler = new Handler();
	
	public static boolean isEmailValid(String email)
    {
        boolean isValid = false;
        
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
        CharSequence inputStr = email;

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) 
        {
            isValid = true;
        }
        return isValid;
    }
	
	@Override
	public void onStop() {
		super.onStop();
		// The screen is left: drop a friend load still waiting to run. onResume posts it again.
		handler.removeCallbacksAndMessages(null);

		// Cancel the running task and abort open requests off the main thread
		if (currentTask != null) {
			currentTask.cancel(true);
			// Only the last GET and POST stored in the fields are aborted. The POST that
			// updateRequest builds is a local variable, so it is not reached here.
			new Thread(new Runnable() {

				@Override
				public void run() {
					if (localHttpGet != null) {
						localHttpGet.abort();
					}
					
					if(localHttpPost!=null){
						localHttpPost.abort();
					}
				}
			}).start();
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this flag, onCreateOptionsMenu and onOptionsItemSelected would never be called
		// for this fragment.
		setHasOptionsMenu(true);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.lay_friends, container, false);
		
		init(rootView);
		// The adapter gets the shared request list and a FriendRequestHandler. Accept and reject
		// actions from its rows come back as Messages to that handler, which runs on the main
		// thread because it is created here.
		friendRequestAdapter = new FriendRequestAdapter(getActivity(), friendRequestList,new FriendRequestHandler());
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		//get the List of Friends after a short delay
		// The Handler is created on the main thread, so getFriends runs there 800 ms after every
		// resume and reloads both lists each time the screen returns.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getFriends();
			}
		}, 800L);
	}
	
	/**
	 * Reads the session's user and token, resets both lists, checks the network and starts the
	 * friend load. On a mobile connection that isUploadData.isConnectionFast rejects, it only
	 * shows a toast and still loads.
	 */
	public void getFriends(){
		SessionManager manager =new SessionManager(getActivity());
		HashMap<String, String> userDetails = manager.getUserAccountDetails();
		
		// Both lists are emptied before the connectivity check, so with no connection they stay
		// empty until the next refresh. Their list views are told, as they show these lists
		// once a list has loaded (a sort before that makes only the linked adapter, on another list).
		linkedFriends.clear();
		unLinkedFriends.clear();
		if (unlinkedFriendsAdapter != null) {
			linkedFriendsAdapter.notifyDataSetChanged();
			unlinkedFriendsAdapter.notifyDataSetChanged();
		}
		
		boolean res=UploadData.checkConnectivity(getActivity());
		if(res==true)
		{
			boolean mobile=UploadData.isConnectedMobile(getActivity());
			Log.d("mobile",""+mobile);
			if(mobile==true){
				Log.d("ConnectionSubType",""+UploadData.getNetWorkSubType(getActivity()));
				boolean connectionfast= UploadData.isConnectionFast(1, UploadData.getNetWorkSubType(getActivity()));
				if(connectionfast==false){
					Toast t= Toast.makeText(getActivity(), "Slow Internet Connection", Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
			getLinkedUnlinkedFriendList(userDetails.get("user_ID"),userDetails.get("token_ID"),new JSONFriendListHandler());
		}
		else
		{
			// Clears the spinner flag and rebuilds the menu, so the refresh item stops spinning
			// when no request will be sent.
			mConnecting = false;
			getActivity().invalidateOptionsMenu();
			UploadData.noConnectivityDialog(getActivity());
		}
	}
	
	/**
	 * Empties the request list before fetching, so replies from several fetches do not pile up. It
	 * is called only from JSONFriendListHandler after a successful friend load.
	 */
	public void getFriendRequest(){
		SessionManager manager =new SessionManager(getActivity());
		HashMap<String, String> userDetails = manager.getUserAccountDetails();
		
		friendRequestList.clear();
		getFriendRequestList(userDetails.get("user_ID"),userDetails.get("token_ID"),new JSONFriendRequestListHandler());
	}
	

	/**
	 * The parameter named handler hides the Handler field, so the anonymous callback below
	 * forwards to this JSON handler and not to the posting Handler.
	 */
	public void getLinkedUnlinkedFriendList(String userID,String tokenID,final JSONFriendListHandler handler){
		// Setting the flag and rebuilding the menu makes onCreateOptionsMenu put the progress view
		// on the refresh item until a reply clears it.
		mConnecting = true ;
		getActivity().invalidateOptionsMenu();
		// The URL is relative: it is ApiURL.GETFRIENDS followed by the user ID and "&token=" plus
		// the token. The host comes from ApiURL.HTTP_HOST, which is passed to HttpTask.
		String GetFrindSURL = ApiURL.GETFRIENDS +userID+"&token="+tokenID;
		localHttpGet = new HttpGet(GetFrindSURL);
		try
		{
			if ((currentTask != null) && (currentTask.getStatus() != AsyncTask.Status.FINISHED))
			{
				currentTask.cancel(true);
			}
			currentTask = new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler() {
				
				@Override
				public void handleException(Exception paramException) {
					Log.e("Exception:", "" + paramException);
					handler.handleException(paramException);
				}
				
				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);
					handler.handleResponse(json);
				}
			});
			currentTask.execute(new HttpUriRequest[] { localHttpGet });
		}
		catch (Exception localException)
		{
			Log.e("", "" + localException);
			
		}
	}
	
	/**
	 * Follows the same steps as getLinkedUnlinkedFriendList, but on the fixed
	 * "/api/friends/requests" path. It also replaces localHttpGet and currentTask, so onStop can
	 * then abort only this request.
	 */
	public void getFriendRequestList(String userID,String tokenID,final JSONFriendRequestListHandler handler){
		mConnecting = true ;
		getActivity().invalidateOptionsMenu();
		String GetFrindSURL = "/api/friends/requests?user_id="+userID+"&token="+tokenID;
		localHttpGet = new HttpGet(GetFrindSURL);
		try
		{
			if ((currentTask != null) && (currentTask.getStatus() != AsyncTask.Status.FINISHED))
			{
				currentTask.cancel(true);
			}
			currentTask = new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler() {
				
				@Override
				public void handleException(Exception paramException) {
					Log.e("Exception:", "" + paramException);
					handler.handleException(paramException);
				}
				
				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);
					handler.handleResponse(json);
				}
			});
			currentTask.execute(new HttpUriRequest[] { localHttpGet });
		}
		catch (Exception localException)
		{
			Log.e("", "" + localException);
			
		}
	}
	
	
	/**
	 * Looks up the two list views and their titles and sets the titles in the bundled Oswald-Bold
	 * font. The request list view is looked up later, in showDialog, because it lives in that
	 * dialog.
	 */
	public void init(View rootView){
		Typeface font = Typeface.createFromAsset( getActivity().getAssets(),"fonts/Oswald-Bold.ttf" );
		
		linkedFriendsListView = (ListView) rootView.findViewById(R.id.linkedFriends);
		unlinkedFriendListView = (ListView) rootView.findViewById(R.id.unlinkedFriends);
		linkedFriendsTitle = (TextView) rootView.findViewById(R.id.linkedFriendTitle);
		unLinkedFriendsTitle = (TextView) rootView.findViewById(R.id.unlinkedFriendTitle);
		linkedFriendsTitle.setTypeface(font);
		unLinkedFriendsTitle.setTypeface(font);
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_friend, menu);
		if(!mConnecting){
			menu.findItem(R.id.action_referesh).setActionView(null);
		}else{
			menu.findItem(R.id.action_referesh)
					.setActionView(R.layout.actionbar_indeterminate_progress);
		}
		
		
		View menu_hotlist = menu.findItem(R.id.action_friend_request).getActionView();
		// The badge TextView belongs to this menu's action view, so the field is reset here, and
		// updateFriendRequestNumber reapplies the stored count to the new view.
		friendRequestCount = (TextView) menu_hotlist.findViewById(R.id.hotlist_hot);
		//set the number of Friend Request
		updateFriendRequestNumber(hot_number);
		
		// The listener's constructor registers itself on the action view, so creating it is enough
		// to make a tap on the badge open the request dialog.
		new MyMenuItemStuffListener(menu_hotlist, "Show hot message") {
			@Override
			public void onClick(View v) {
				showDialog();
				Log.d("Clicked", "request");
			}
		};
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_add:
			addFriends();
			break;
		case R.id.action_referesh:
			getFriends();
			break;
		// The item with the sortByDuration ID runs sortByDistance.
		case R.id.sortByDuration:
			sortByDistance();
			break;
			
		case R.id.sortByCalories:
			sortByCalories();
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}
	
	
	/**
	 * Builds the invite dialog. Its result text, progress bar and buttons are stored in fields so
	 * that JSONAddFriendHandler and sendInvitation can update them when a reply or failure
	 * arrives.
	 */
	public void addFriends(){
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        View convertView = (View) inflater.inflate(R.layout.lay_invite_friend, null);
        alertDialog.setView(convertView);
        
        SpannableString sTitle = new SpannableString("ADD FRIEND");
        sTitle.setSpan(new TypefaceSpan(getActivity(),"Oswald-Bold.ttf"), 0, sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        alertDialog.setTitle(sTitle);
        
        final EditText email= (EditText) convertView.findViewById(R.id.friendemailAddress);
        responseTextView = (TextView) convertView.findViewById(R.id.responseMsg);
        progressBar= (ProgressBar) convertView.findViewById(R.id.progressBar);
        submit = (Button) convertView.findViewById(R.id.btnInviteFriend);
        cancel = (Button) convertView.findViewById(R.id.btnCancel);
        
        
      //set color of Button
        GradientDrawable sd1 = (GradientDrawable) submit.getBackground();
    	sd1.setColor(Color.parseColor("#1abc9c"));
    	
    	
    	GradientDrawable sd11 = (GradientDrawable) cancel.getBackground();
    	sd11.setColor(Color.parseColor("#e74c3c"));
    	
    	//set typeface
    	Typeface font = Typeface.createFromAsset( getActivity().getAssets(),"fonts/Oswald-Bold.ttf" );
        submit.setTypeface(font);
        cancel.setTypeface(font);
        email.setTypeface(font);
        
        
        
      //set on click listeners
        //SEND Invitation
    	submit.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0) {
			SessionManager manager =new SessionManager(getActivity());
			HashMap<String, String> userDetails = manager.getUserAccountDetails();
			
			// An invalid address only sets the message text and leaves the submit button enabled,
			// so nothing is sent.
			boolean valid_email = isEmailValid(email.getText().toString());
			if(valid_email){
					responseTextView.setText("");
					// Disabling submit while a send is in flight stops repeated taps from sending
					// more invitations.
					submit.setEnabled(false);
				    progressBar.setVisibility(View.VISIBLE);
				    boolean res=UploadData.checkConnectivity(getActivity());
					if(res==true){
							sendInvitation(userDetails.get("user_ID"),userDetails.get("token_ID"), email.getText().toString().trim().toLowerCase(),new JSONAddFriendHandler());
					}else{
							UploadData.noConnectivityDialog(getActivity());
							submit.setEnabled(true);
				    }
					
				}else{
					responseTextView.setText("ENTER A VALID EMAIL");
				
			}
	    }
	});
		
      //create the dialog
      finalalertDialog=alertDialog.create();
      // The cancel listener is attached after create and show, because it needs the dialog stored
      // in finalalertDialog.
      finalalertDialog.show();
        
        
      //set the onclick listener
	  cancel.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View arg0) {
		    	 finalalertDialog.cancel();
		    	}
		});
	  
	  	
	}
	
	
	/**
	 * Handles the invite reply. Only status "200" re-enables submit and closes the dialog with the
	 * server's data.message. Status "401" with one of the two token messages invalidates the
	 * session, and any other message is shown in an error dialog.
	 */
	public class JSONAddFriendHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			
			// A null exception, or one without a message, takes the second branch and shows the
			// timeout toast. Both branches clear the spinner and restore the progress bar and
			// submit button.
			if (paramException != null && paramException.getMessage() != null) {
				UploadData.showExceptionDialog(getActivity(),
						paramException.getMessage(), "Exception");
				 mConnecting = false ;
				 getActivity().invalidateOptionsMenu();
				 progressBar.setVisibility(View.INVISIBLE);;
				 if (submit != null) {
					submit.setEnabled(true);
					}
			} else {
				 mConnecting = false ;
				 getActivity().invalidateOptionsMenu();
				 progressBar.setVisibility(View.INVISIBLE);
				 if (submit != null) {
					submit.setEnabled(true);
					}
				 Toast t = Toast.makeText(getActivity(),
							"TIME OUT EXCEPTON",
							Toast.LENGTH_LONG);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
							
			
			}
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			try {

				progressBar.setVisibility(View.INVISIBLE);;
				String status = json.getString("status");
				if (status.equalsIgnoreCase("200")) {
					submit.setEnabled(true);
					
					JSONObject dataObject = json.getJSONObject("data");
					
					Toast t = Toast.makeText(getActivity(),
							dataObject.getString("message"),
							Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
					finalalertDialog.dismiss();
				} else if (status.equalsIgnoreCase("401")) {
					
					String message = json.getString("message");
					if (message.equalsIgnoreCase("Token Not found")
							|| message
									.equalsIgnoreCase("Access token has expired. Please login again")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					} else {
						UploadData.showErrorDialog(getActivity(), message);
					}
				} else {
					String message = json.getString("message");
					UploadData.showErrorDialog(getActivity(), message);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Posts a JSON body with user_id, email and token to ApiURL.INVITEFRIENDS. It stores the
	 * request in localHttpPost, so onStop can abort it.
	 */
	public void sendInvitation(String userID,String tokenID,String email,final JSONAddFriendHandler handler){
		localHttpPost = new HttpPost(ApiURL.INVITEFRIENDS);
		JSONObject json_user = new JSONObject();
		Log.d("user_id",""+userID);
		Log.d("email",""+email);

		try {
			json_user.put("user_id", userID);
			json_user.put("email", email);
			json_user.put("token", tokenID);
			
			StringEntity se = new StringEntity(json_user.toString());
			localHttpPost.setEntity(se);

			if ((currentTask != null) && (currentTask.getStatus() != AsyncTask.Status.FINISHED)) {
				currentTask.cancel(true);
			}
			
			currentTask = new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler() {

				@Override
				public void handleException(Exception paramException) {
					Log.e("Exception:", "" + paramException);
					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);
					handler.handleResponse(json);
				}
			});

			currentTask.execute(new HttpUriRequest[] { localHttpPost });

		} 
		catch (Exception localException) {
			Log.e("", "" + localException);
			progressBar.setVisibility(View.INVISIBLE);
			submit.setEnabled(true);
			responseTextView.setText("Kindly Try Again");
		}
	}
	
	/**
	 * Saves the count first, so a menu built later can show it even while friendRequestCount is
	 * still null. If the view exists, it is updated on the UI thread: 0 hides the badge, and 3
	 * shows the text "3".
	 */
	public void updateFriendRequestNumber(final int new_hot_number){
		hot_number = new_hot_number;
		if(friendRequestCount!=null){
			
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(hot_number==0){
						friendRequestCount.setVisibility(View.INVISIBLE);
					}else{
						friendRequestCount.setVisibility(View.VISIBLE);
						friendRequestCount.setText(Integer.toString(new_hot_number));
					}			
				}
			});
			
		
		}
		
	}
	
	/**
	 * Reads data.count and data.users. Each users entry has a friend_id and a "user" array, and
	 * every element of that array adds one Friend carrying that friend_id. When count is 0,
	 * neither the badge nor the adapter is updated.
	 */
	public class JSONFriendRequestListHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			UploadData.showExceptionDialog(getActivity(),
					paramException.getMessage(), "Exception");
			mConnecting = false ;
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			try {
				// The spinner is cleared before parsing, so it stops even when the reply cannot be
				// parsed.
				mConnecting = false ;
				getActivity().invalidateOptionsMenu();
				System.out.println(json);
				String status = json.getString("status");
				if (status.equalsIgnoreCase("200")) {
					JSONObject jData = json.getJSONObject("data");
					int count = jData.getInt("count");
					JSONArray friendArray = jData.getJSONArray("users");
					
					if(count>0){
						updateFriendRequestNumber(count);
						
						for (int i = 0; i < friendArray.length(); i++) {
							JSONObject jFriend_id = friendArray.getJSONObject(i);
							
							String friend_id = jFriend_id.getString("friend_id");
							
							
							JSONArray juserarray = jFriend_id.getJSONArray("user");
							if(juserarray.length()>-1){
								
								for(int j=0;j<juserarray.length();j++){
									
									JSONObject user = juserarray.getJSONObject(j);
									
									String first_name = user.getString("first_name");
									String last_name = user.getString("last_name");
									String city=null,country=null;
									if(user.has("city")){
										city = user.getString("city");
									}
									
									if(user.has("country")){
										country = user.getString("country");
									}
									
									Friend f = new Friend(friend_id,first_name,last_name,city,country);
									friendRequestList.add(f);
								}
								
							}
						}
						
						friendRequestAdapter.notifyDataSetChanged();
					}
				
				
				} else if(status.equalsIgnoreCase("401")) {
					
					String message = json.getString("message");
					if (message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")) {
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					}
					else{
						UploadData.showErrorDialog(getActivity(), message);
					}
				}
							
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.e("FriendRequstHandler", ""+json);

		}
	}
	
	/**
	 * Parses data.friends into the two lists, then creates fresh adapters for both list views and
	 * starts the request fetch.
	 */
	public class JSONFriendListHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			if (paramException != null) {
				UploadData.showExceptionDialog(getActivity(),
						paramException.getMessage(), "Exception");
			} else {
				UploadData.showExceptionDialog(getActivity(),
						"SOMETHING WENT WRONG AT SERVER END", "EXCEPTION");
			}
			mConnecting = false ;
			getActivity().invalidateOptionsMenu();
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			
			try {
				mConnecting = false ;
				// getActivity is null once the fragment is detached. In that case the reply is
				// dropped and only the flag is cleared.
				if(getActivity() != null) {
					getActivity().invalidateOptionsMenu();

					String status = json.getString("status");
					if (status.equalsIgnoreCase("200")) {
						JSONObject Jsondata = json.getJSONObject("data");
						JSONArray friendArray = Jsondata.getJSONArray("friends");
						for(int i=0;i<friendArray.length();i++){
							Friend f = null;
							
							JSONObject JsonFriend = friendArray.getJSONObject(i);
							String friendID = JsonFriend.getString("friend_id");
							String friend_status = JsonFriend.getString("friend_status");
							JSONArray JsonUserArray = JsonFriend.getJSONArray("user");
							
							// These defaults are set once for each friend, so a user entry without
							// a name or email keeps the value from the entry before it.
							String first_name = "";
							String last_name = "";
							String email = "";
							
							for(int j=0;j<JsonUserArray.length();j++){
								JSONObject jUser = JsonUserArray.getJSONObject(j);
								if(jUser.has("first_name"))
									first_name = jUser.getString("first_name");
								if(jUser.has("last_name"))
									last_name = jUser.getString("last_name");
								if(jUser.has("email"))
									email = jUser.getString("email");
								boolean linked = jUser.getBoolean("linked");
								String profile_photo = jUser.getString("profile_picture");
								profile_photo = "http://"+profile_photo;
								// A new Friend is built for each element of the user array, and
								// only the last one is kept and added.
								f  = new Friend(first_name,last_name,linked,email,profile_photo);
							}
							
							String current_calories = JsonFriend.getString("current_calories");
							String  consumption_calories= JsonFriend.getString("consumption_calories");
							int  steps= JsonFriend.getInt("steps");
							int distance = JsonFriend.getInt("distance");
							
							f.setCurrentPoints(current_calories);
							f.setConsumptionPoints(consumption_calories);
							f.setDistance(distance);
							f.setSteps(steps);
							f.setFriend_id(friendID);
							
							
							// A friend goes to the linked list only if the user is linked and
							// friend_status is "A". For example, linked with status "P" goes to
							// the unlinked list.
							if(f.isLinked() && friend_status.equalsIgnoreCase("A")){
								linkedFriends.add(f);
								
							}else{
								unLinkedFriends.add(f);
							}
							
						}
						
						// The request count and list are fetched only after a successful friend
						// load, and this call replaces currentTask.
						getFriendRequest();

						// From here on both fields name one list object, which is why the sort
						// methods reorder linkedFriends too.
						sortedLinkedFriends=linkedFriends;
								
						linkedFriendsAdapter = new FriendListBaseAdapter(getActivity(), linkedFriends);
						unlinkedFriendsAdapter = new FriendListBaseAdapter(getActivity(), unLinkedFriends);
						linkedFriendsListView.setAdapter(linkedFriendsAdapter);
						unlinkedFriendListView.setAdapter(unlinkedFriendsAdapter);
					
					} else if (status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error")) {

						String message = json.getString("message");
						if (message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again") || message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired.")) {
							UnAuthorizeUser user = new UnAuthorizeUser();
							user.InvalidateToken();
						}else{							
							UploadData.showErrorDialog(getActivity(), message);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Shows the request list in a dialog without a title, backed by the shared
	 * friendRequestAdapter, so rows reflect the list as last loaded.
	 */
	public void showDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.PauseDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_show_friend_request);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.darker_gray);
		friendRequestListView = (ListView) dialog.findViewById(R.id.friendRequestListView);
		friendRequestListView.setAdapter(friendRequestAdapter);
		dialog.show();
		
		friendRequestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				final Button button = (Button) view.findViewById(R.id.btnacceptfriendRequest);
				final Button button1 = (Button) view.findViewById(R.id.btnrejectfriendRequest);
			}
			
		});
		
	}

	/**
	 * Handles the reply to an accept or reject. Both paths dismiss the progress dialog shown by
	 * updateRequest, and a failure with no message shows a generic toast.
	 */
	public class JSONUpdateFriendRequestHandler implements HttpResponseHandler {

		@Override
		public void handleException(Exception paramException) {
			ringProgressDialog.dismiss();
			
			if (paramException.getMessage() != null) {
				UploadData.showExceptionDialog(getActivity(),
						paramException.getMessage(), "Exception");
			} else {
				
				Toast t = Toast.makeText(getActivity(),
						"SOMETHING WENT WRONG,PLEASE TRY LATER",
						Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {
			
			// Runs the row update only for status "200"; any other reply shows its message and
			// leaves the row and the badge as they were.
			ringProgressDialog.dismiss();
			Log.d("JSONOBJECT",""+json);
			//Perform an UI operation
			if (json.optString("status").equalsIgnoreCase("200")) {
				peformAddRejectResultOperationOnUI();
			} else {
				acceptedRejectedFriends.clear();
				UploadData.showErrorDialog(getActivity(), json.optString("message"));
			}

		}
	}
	
	
	/**
	 * Shows a progress dialog, then posts friend_id, token and status ("A" or "R") to
	 * "/api/friends/update_request".
	 */
	public void updateRequest(String tokenID,String friendID,String result,final JSONUpdateFriendRequestHandler handler){
		
		final SpannableString sMessage = new SpannableString("Please Wait");
	
		sMessage.setSpan(new TypefaceSpan(
	    		getActivity(),"Oswald-Bold.ttf"), 0, sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    
	    ringProgressDialog= CustomDialog.show(getActivity(), sMessage, true, false);
		
	    HttpTask currentLocalTask = null;
		// This local HttpPost hides the field of the same name, and currentLocalTask is separate
		// from currentTask. The update therefore neither cancels nor is cancelled by the friend
		// loads, and onStop does not abort it.
		HttpPost localHttpPost= new HttpPost("/api/friends/update_request"); 
		JSONObject json_user = new JSONObject();
		
		try {
			
			json_user.put("friend_id", friendID);
			json_user.put("token", tokenID);
			json_user.put("status", result);
			
			StringEntity se = new StringEntity(json_user.toString());
			localHttpPost.setEntity(se);

			if ((currentLocalTask != null) && (currentLocalTask.getStatus() != AsyncTask.Status.FINISHED)) {
				currentLocalTask.cancel(true);
			}
			currentLocalTask = new HttpTask(ApiURL.HTTP_HOST,new HttpResponseHandler() {

				@Override
				public void handleException(Exception paramException) {
					Log.e("Exception:", "" + paramException);
					handler.handleException(paramException);
				}

				@Override
				public void handleResponse(JSONObject json) throws IOException {
					Log.d("response", "" + json);
					handler.handleResponse(json);
				}
			});
			
			currentLocalTask.execute(new HttpUriRequest[] { localHttpPost });

		} 
		catch (Exception localException) {
			Log.e("", "" + localException);
		}
	}
	
	/**
	 * Receives accept and reject actions from the request adapter. msg.obj must be a Friend whose
	 * accept/reject status is set.
	 */
	class FriendRequestHandler extends Handler {
		public void handleMessage(Message msg) {
			
					Friend f = (Friend) msg.obj;
					// The Friend is queued so that peformAddRejectResultOperationOnUI can find its
					// row after the reply.
					acceptedRejectedFriends.add(f);
					
					//Send the accept or reject request in background
					if(f.getAcceptrejectstatus().equalsIgnoreCase("accept")){
						SessionManager manager =new SessionManager(getActivity());
						HashMap<String, String> userAccountDetails = new HashMap<String, String>();
						userAccountDetails = manager.getUserAccountDetails();
						
						updateRequest(userAccountDetails.get("token_ID"),f.getFriend_id(),"A",new JSONUpdateFriendRequestHandler());
						
					}else{
						SessionManager manager =new SessionManager(getActivity());
						HashMap<String, String> userAccountDetails = new HashMap<String, String>();
						userAccountDetails = manager.getUserAccountDetails();
						
						updateRequest(userAccountDetails.get("token_ID"),f.getFriend_id(),"R",new JSONUpdateFriendRequestHandler());
					}
					
		}

		
	}
	
	/**
	 * Runs only for a "200" reply. It lowers the badge by one, so 3 becomes 2 because the
	 * pre-decrement passes the new value. It then turns the first queued friend's row into a
	 * centered result message.
	 */
	public void peformAddRejectResultOperationOnUI(){
		updateFriendRequestNumber(--hot_number);
		Friend f = acceptedRejectedFriends.get(0);
		// The row view stored on the Friend must be a RelativeLayout that contains the request
		// row's IDs.
		RelativeLayout view = (RelativeLayout) f.getV();
		TextView friendName =(TextView) view.findViewById(R.id.friendRequestName);
    	TextView friendAddress =(TextView) view.findViewById(R.id.friendRequestAddress);
    	Button friendAccept =(Button) view.findViewById(R.id.btnacceptfriendRequest);
    	Button friendReject =(Button) view.findViewById(R.id.btnrejectfriendRequest);
    	ImageView imguserDP = (ImageView) view.findViewById(R.id.imguserDP); 
		
    	//Remove the 2 Buttons
    	friendAccept.setVisibility(View.GONE);
    	friendReject.setVisibility(View.GONE);
    	friendName.setVisibility(View.GONE);
		
    	// INVISIBLE, unlike GONE above, keeps the photo's space in the layout.
    	imguserDP.setVisibility(View.INVISIBLE);
    	//Adjust the TextView
    	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
    	lp.addRule(RelativeLayout.CENTER_IN_PARENT);
    	friendAddress.setLayoutParams(lp);
    	
    	if(f.getAcceptrejectstatus().equalsIgnoreCase("accept"))
    		friendAddress.setText("ADDED SUCCESSFULLY");
    	else
	    	friendAddress.setText("REJECTED SUCCESSFULLY");
    	
    	//Removing from Tracker
    	acceptedRejectedFriends.clear();
	}
	
	//Comparator For sorting by Distance
	public class CustomComparator implements Comparator<Friend> {
	    @Override
	    public int compare(Friend lhs, Friend rhs) {
	    	int x = rhs.getDistance();
			int y = lhs.getDistance();
			return  x-y ;		
			
	    }
	}
	
	//Comparator for sorting by Calories
	public class CustomCaloriesComparator implements Comparator<Friend> {
	    @Override
	    public int compare(Friend lhs, Friend rhs) {
	    	// Compares the calorie values as numbers, fewest first, so "9" sorts before "100".
	    	return Double.compare(Double.parseDouble(lhs.getCurrentCalories()), Double.parseDouble(rhs.getCurrentCalories()));
	    }
	}
	
	/**
	 * After a load both lists are one object, so the calorie sort is overridden by the distance
	 * sort below. The final order is largest distance first, and notifyDataSetChanged then shows
	 * it.
	 */
	public void sortByDistance(){
		Log.e("before sorting",""+sortedLinkedFriends);
		Collections.sort(sortedLinkedFriends, new CustomCaloriesComparator());
		Log.e("after sorting",""+sortedLinkedFriends);
		linkedFriendsAdapter = new FriendListBaseAdapter(getActivity(), sortedLinkedFriends);
		linkedFriendsListView.setAdapter(linkedFriendsAdapter);
		Collections.sort(linkedFriends, new CustomComparator());
		linkedFriendsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Sorts the linked list by current calories, fewest first, and binds it to a new adapter.
	 */
	public void sortByCalories(){
		Log.e("before sorting",""+sortedLinkedFriends);
		Collections.sort(sortedLinkedFriends, new CustomCaloriesComparator());
		Log.e("after sorting",""+sortedLinkedFriends);
		linkedFriendsAdapter = new FriendListBaseAdapter(getActivity(), sortedLinkedFriends);
		linkedFriendsListView.setAdapter(linkedFriendsAdapter);
		linkedFriendsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Subclasses supply only onClick. The constructor attaches the listener to the given view.
	 */
	abstract static class MyMenuItemStuffListener implements View.OnClickListener {        
	    private String hint;
	    private View view;

	    MyMenuItemStuffListener(View view, String hint) {
	        this.view = view;
	        this.hint = hint;
	        view.setOnClickListener(this);
	    }
	    @Override abstract public void onClick(View v);
	}  

}
