/*
 * Shows the signed-in user's circles as a paged list, loads pages of circles from the server, and
 * opens a circle's details when a row is tapped. getCircles decides whether another page may be
 * requested, fetchUserCircle sends the GET through an HttpTask, and JSONGetCircleHandler parses
 * the reply into circleList, which the adapter displays. The fields fetching and mConnecting are
 * shared by these steps: they are set before a request and cleared when its reply or error
 * arrives, and scrolling and resuming check them before starting a new load. hitCount is the last
 * page requested and totalRecords is the server's count, and together they decide when paging
 * stops.
 */
package com.solbevex.circles;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.friends.Friend;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.UploadData;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCircle extends Fragment 
{
	/**
	 * Holds the circles from every page loaded so far, since pages are appended. Resume, refresh
	 * and errors clear it. The adapter reads this same list, so each change must be followed by
	 * notifyDataSetChanged.
	 */
	ArrayList<Circle> circleList = new ArrayList<Circle>();
	CircleBaseAdapter adapter;
	/**
	 * Row colours handed to the adapter; they are filled in onCreateView before the adapter is
	 * built.
	 */
	ArrayList<Integer> colorCodes = new ArrayList<Integer>();
	ListView listView;
	/**
	 * Total circle count from the last successful reply's data.count; it is zero until one
	 * arrives.
	 */
	int totalRecords;
	/**
	 * Number of the last page requested. fetchUserCircle increments it before each request, so the
	 * first request after a reset asks for page 1.
	 */
	int hitCount = 0;
	/**
	 * True from the moment getCircles starts a request until the handler gets its reply or error;
	 * it blocks overlapping loads.
	 */
	boolean fetching = false;
	TextView emptyCircleTextView;
	HttpTask currentTask;
	/**
	 * True while a request runs. It makes the options menu show a progress indicator, and it also
	 * blocks scroll-triggered loads.
	 */
	boolean mConnecting;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{
		View rootView = inflater.inflate(R.layout.lay_circles, container, false);
		
		// Must run first, because it sets listView and emptyCircleTextView, which the listeners
		// and adapter below use.
		init(rootView);
		colorCodes.add(Color.parseColor("#00b1b1"));
		colorCodes.add(Color.parseColor("#06c175"));
		colorCodes.add(Color.parseColor("#bfc100"));
		colorCodes.add(Color.parseColor("#339595"));
		colorCodes.add(Color.parseColor("#076bbf"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) 
			{
				// Rows must be ViewCircle views or this cast fails; each row keeps the Circle it
				// shows.
				ViewCircle vc = (ViewCircle) view;
				Circle c = vc.getCirlce();
				
				Intent intent = new Intent(getActivity(),CircleDetails.class);
				// putExtra accepts the Circle only as Serializable or Parcelable, and
				// CircleDetails reads it under the key circle.
				intent.putExtra("circle", c);
				startActivity(intent);
			}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				 
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
			{
				
				// Example: with 5 rows visible starting at row 10 of 15, 10 + 5 = 15 equals
				// totalItemCount. An empty list also matches (0 + 0 == 0), and then the page check
				// in getCircles decides whether anything is requested.
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// load the next page once the end of the list is reached
				if ((lastInScreen == totalItemCount) && !(mConnecting) && !(fetching)) 
				{
					getCircles();
				}
			}
		});
		adapter = new CircleBaseAdapter(getActivity(), circleList,colorCodes);
		listView.setAdapter(adapter);
		
		return rootView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Skipped while a load is in flight, so that a resume does not clear a list that a pending
		// reply is about to fill. Otherwise paging restarts from page 1.
		if(!fetching)
		{
			circleList.clear();
			adapter.notifyDataSetChanged();
			totalRecords = 0;
			hitCount = 0;
			getCircles();
		}
		
	}
	public void getCircles()
	{
		if(!fetching)
		{
			boolean con = UploadData.checkConnectivity(getActivity());
			if(con)
			{
				// A page is taken as 14 circles. Example: with hitCount 0 and totalRecords 0, 0 <=
				// 0, so page 1 is requested. If the server then reports 30, hitCount 1 (14) and
				// hitCount 2 (28) both pass, so pages 2 and 3 follow. At hitCount 3, 42 > 30 and
				// no further page is requested.
				if(hitCount * 14 <= totalRecords)
				{
					// Set before the request is sent, so scroll events during it cannot start
					// another.
					fetching = true;
					SessionManager manager = new SessionManager(getActivity());
					HashMap<String, String> userDetails = manager.getUserAccountDetails();
					
					fetchUserCircle(userDetails.get("user_ID"), userDetails.get("token_ID"),new JSONGetCircleHandler());
				}	
			}
			else
			{
				UploadData.noConnectivityDialog(getActivity());
				fetching = false;
			}
		}
		
	}
	public void fetchUserCircle(String userID, String tokenID,final JSONGetCircleHandler handler)
	 {
		// Keeps one request at a time by cancelling any previous task before building a new one.
		if (this.currentTask != null) 
		{
			this.currentTask.cancel(true);
		}
		
		hitCount++;
		Log.d("hitCount", ""+hitCount);
		mConnecting = true;
		// Rebuilds the options menu, so onCreateOptionsMenu swaps the refresh item for the
		// progress view.
		getActivity().invalidateOptionsMenu();
		Log.d("useID", ""+userID);
		// The page parameter is the already-incremented hitCount.
		String GetCircleURL = ApiURL.GETCIRCLES + userID + "&token=" + tokenID + "&page=" +hitCount;
		 HttpGet localHttpGet = new HttpGet(GetCircleURL);
		 try
		 {
			  if ((this.currentTask != null) && (this.currentTask.getStatus() != AsyncTask.Status.FINISHED)) 
			  {
		       this.currentTask.cancel(true);
			  }  
			  
			  // Wraps the given handler so that each reply or error is logged before the handler
			  // processes it.
			  this.currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {
				
				@Override
				public void handleException(Exception paramException) 
				{
					Log.e("Exception:", ""+paramException);
		    		  handler.handleException(paramException); 
				}
				
				@Override
				public void handleResponse(JSONObject json)throws IOException 
				{
					Log.d("response", ""+json);
		    		  handler.handleResponse(json);
				}
			});
			  
			  this.currentTask.execute(new HttpUriRequest[] { localHttpGet });	  
		 }
		 catch (Exception localException)
		    { 
				Log.e("", "" + localException);
		    }
	 }
	public void init(View rootView)
	{
		Typeface Font  = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Oswald-Bold.ttf");
		listView = (ListView) rootView.findViewById(R.id.circleListView);
		emptyCircleTextView = (TextView) rootView.findViewById(R.id.emptycircleTextView);
		ActionBar bar = getActivity().getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		bar.setHomeButtonEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle("CIRCLE");
		emptyCircleTextView.setTypeface(Font);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
 		// Inflate the menu; this adds items to the action bar if it is present.
 		inflater.inflate(R.menu.menu, menu);
 		
 		if(mConnecting)
 		{
 			// show a progress indicator in place of the refresh item while loading
 			menu.findItem(R.id.action_referesh).setActionView(R.layout.actionbar_indeterminate_progress);
 			
 		}
 		else
 		{
 			// Removes the progress view, so the plain refresh item shows again once loading has
 			// ended.
 			menu.findItem(R.id.action_referesh).setActionView(null);
 		}
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		Intent intent;
		// True for the two handled items and false otherwise, so other items fall through to
		// default handling.
		boolean flag =  true;
		switch (item.getItemId()) {
		case R.id.action_add:
			Log.d("Tested True", "true");
			intent = new Intent(getActivity(),CreateCircle.class);
			startActivity(intent);
			break;
		case R.id.action_referesh:
			// Refresh resets paging the same way onResume does, then getCircles loads page 1.
			circleList.clear();
			adapter.notifyDataSetChanged();
			hitCount = 0;
			totalRecords = 0;
			getCircles();
			break;
		
		default:
			flag = false;
			break;
		}
		return flag;
	}
	
	public	class JSONGetCircleHandler implements HttpResponseHandler
	{
		public void handleException(Exception paramException)
		{
			// On failure the whole list is cleared, not just the last page. Both flags are reset
			// so that a later scroll or refresh can try again.
			circleList.clear();
			UploadData.showExceptionDialog(getActivity(), paramException.getMessage(), "Exception");
			mConnecting =   false;
			fetching = false;
			getActivity().invalidateOptionsMenu();
			adapter.notifyDataSetChanged();
		}
		
		public void handleResponse(JSONObject json)throws IOException
		{
			
			Log.d("JSONOBJECT Fragment Circle", ""+json);
			// Flags are reset before parsing, so they are cleared even when parsing throws
			// JSONException.
			mConnecting =   false;
			getActivity().invalidateOptionsMenu();
			fetching = false;
			String status,message;
			try {
				 status = json.getString("status");
				// Status arrives as a string. With 200, data.circles holds this page and
				// data.count holds the total that getCircles pages against.
				if(status.equalsIgnoreCase("200"))
				{
					
					JSONObject dataObject = json.getJSONObject("data");
					JSONArray circleArray = dataObject.getJSONArray("circles");
					totalRecords = dataObject.getInt("count");
					for(int i=0; i<circleArray.length(); i++)
					{
						Log.d("circleArrayLength", ""+circleArray.length());
						if(circleArray.length() > -1)
						{
							JSONObject jcircle = circleArray.getJSONObject(i);
							// Circles without a friends array are skipped and never shown.
							if(jcircle.has("friends"))
							{
								JSONArray friendsInCircleArray = jcircle.getJSONArray("friends");
								ArrayList<Friend> friendList = new ArrayList<Friend>();
								for(int j=0; j<friendsInCircleArray.length(); j++)
								{
									Log.d("friendInCircleArrayLength", ""+friendsInCircleArray.length());
									if(friendsInCircleArray.length() > -1)
									{
										// Each entry is a friend id string, and the Friend is
										// built with an empty user id.
										String friend_id = friendsInCircleArray.getString(j);
										String user_id = "";
										Friend f = new Friend(friend_id, user_id);
										friendList.add(f);
										
									}
								}
								
								String circleName = jcircle.getString("name");
								String circleID = jcircle.getString("_id");
								Circle c = new Circle(circleName,circleID, friendList);
								// Appended, so each page adds to the circles already loaded.
								circleList.add(c);				
							}
			
						}
					
					
					}
					
				}
				else if(status.equalsIgnoreCase("401") || status.equalsIgnoreCase("error") )
				{
					message = json.getString("message");
					// Only these token messages log the user out through UnAuthorizeUser; any
					// other 401 or error message is shown in a dialog.
					if(message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")|| message.equalsIgnoreCase("Access token has expired") || message.equalsIgnoreCase("Access token has expired."))
					{
					
						UnAuthorizeUser user = new UnAuthorizeUser();
						user.InvalidateToken();
					}
					else
					{
						UploadData.showErrorDialog(getActivity(), message);
					}
				}
				else 
				{
					 message = json.getString("message");
					UploadData.showErrorDialog(getActivity(), message);
				}
			
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs whether or not parsing succeeded. With no circles at all, the list is hidden
			// and the empty-state text is shown.
			if(circleList.size() > 0)
			{
				listView.setVisibility(View.VISIBLE);
				emptyCircleTextView.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
			else
			{
				listView.setVisibility(View.GONE);
				emptyCircleTextView.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels any running request when the fragment stops, and clears mConnecting so that a
		// rebuilt menu shows no progress view.
		if(currentTask != null)
		{
			currentTask.cancel(true);
		}
		mConnecting =   false;
	}
	
}
