/*
 * Shows a paged, searchable list of events fetched from the server, and opens an event's details
 * or an add-event screen. onCreateView wires up the list, the search box and the scroll listener,
 * then calls getListOfEvent. That method checks connectivity and hands off to getEventList, which
 * starts an HttpTask for the next page. EventListHandler appends the parsed events to eventList,
 * the list the adapter shows. The fetching flag keeps a second request from starting, mConnecting
 * drives the refresh item's progress view, and hitCount with totalRecords decides whether another
 * page is asked for; refresh and onResume reset all of these before fetching again.
 */
package com.solbevex.events;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.track.UploadData;
import com.solbevex.ui.UnAuthorizeUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONObject;

public class EventFragment extends Fragment {

    ListView eventListView;

    /**
     * Shows eventList by reference, so it must be notified after that list changes.
     */
    EventAdapter adapter;
    MenuItem            fav;
    /**
     * The latest request: a new request cancels it if it has not finished, and onStop cancels it
     * too.
     */
    HttpTask currentTask;
    /**
     * Record count last reported by the server; together with hitCount it limits how many pages
     * are requested.
     */
    int totalRecords;
    /**
     * Set when a fetch is begun and cleared on a response, an error or an offline check, so
     * scroll, resume and refresh cannot overlap requests.
     */
    boolean fetching = false;
    EditText search;
    RelativeLayout layout;
    /**
     * Pages requested so far; getEventList increments it before building the URL, so the first
     * request asks for page 1.
     */
    int hitCount= 0;
    /**
     * While true, the refresh menu item shows a progress view instead of its icon.
     */
    private boolean mConnecting;
    /**
     * Backing list shared with the adapter: EventListHandler appends to it, and refresh and
     * onResume clear it.
     */
    ArrayList<Event> eventList = new ArrayList<Event>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.lay_event, container, false);

            // init must run first, because it finds eventListView, search and layout, which the
            // following lines use.
            init(rootView);
            adapter=new EventAdapter(getActivity(), eventList);
            eventListView.setAdapter(adapter);
            eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                                        long id) {

                    // The cast relies on every row view being a ViewEvent that holds its Event.
                    ViewEvent event = (ViewEvent) view;
                    Event e = event.getEvent();

                    Intent intent = new Intent(getActivity(), EventDescriptionAct.class);
                    // putExtra with an object compiles only if Event is Serializable or
                    // Parcelable.
                    intent.putExtra("event", e);
                    startActivity(intent);

                    Log.d("e", "" + e.getName());

                }
            });
            // The first page load sets fetching, so the onResume that follows skips its own reload
            // unless this load started no request.
            getListOfEvent();
            search.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence cs, int start, int before, int count) {

                    // Each change re-filters the rows through the adapter's filter, using the
                    // whole current text.
                    if(adapter != null)
                        adapter.getFilter().filter(cs.toString());
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }
            });

        eventListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: first visible item 3, 8 visible, 11 in total gives 11 == 11, so the end
                // of the list is on screen and the next page is requested. An empty list (0 + 0 ==
                // 0) also matches.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                Log.d("latINSCreen", "" + lastInScreen);
                Log.d("firstVisibleItem", "" + firstVisibleItem);
                Log.d("VisibleItemCount", "" + visibleItemCount);
                // getListOfEvent still applies its own page limit, so scrolling past the last page
                // starts no request.
                if ((lastInScreen == totalItemCount) && !mConnecting && !fetching) {
                    getListOfEvent();
                }
            }
        });
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the container hides the soft keyboard for whichever view has focus.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getApplicationContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                if (focused != null) {
                    inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                }
            }
        });


        return rootView;
    }

    public void init(View rootView) {
        eventListView = (ListView) rootView.findViewById(R.id.eventList);
        search = (EditText) rootView.findViewById(R.id.inputSearch);

        Typeface Font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Oswald-Bold.ttf");
        search.setTypeface(Font);
        layout = (RelativeLayout) rootView.findViewById(R.id.eventContainer);



    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu, menu);

        // Every invalidateOptionsMenu call reruns this method, so the progress view follows
        // mConnecting.
        if(!mConnecting)
            menu.findItem(R.id .action_referesh).setActionView(null);
        else
            menu.findItem(R.id .action_referesh).setActionView(R.layout.actionbar_indeterminate_progress);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean resp=false;
        switch (item.getItemId()) {
            case R.id.action_referesh:
                // Resetting both counters to 0 makes the limit in getListOfEvent pass (0 * 14 <=
                // 0), so page 1 is requested again when no fetch is running.
                eventList.clear();
                totalRecords = 0;
                hitCount = 0;
                getListOfEvent();
                getActivity().invalidateOptionsMenu();
                resp=true;
                 break;
            case R.id.action_add:
                Log.d("Tested True", "true");

                Intent intent = new Intent(getActivity(), AddNewEvent.class);
                // A failure to start the activity is caught and shown as a toast.
                try {

                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Try Again", Toast.LENGTH_SHORT).show();
                }
                resp=true;
                break;

            default:
                break;
        }
        // Returning false lets the activity or other handlers process items this fragment does not
        // handle.
        return resp;
    }


    @Override
    public void onResume(){
        super.onResume();
        // Skipped while a request is running; otherwise each return to the screen reloads from
        // page 1.
        if(!fetching) {
            eventList.clear();

            // The adapter is told about the cleared list before the request, so the old rows
            // disappear at once.
            adapter.notifyDataSetChanged();
            totalRecords = 0;
            hitCount = 0;
            getListOfEvent();
        }
    }

    public void getListOfEvent() {
        // Example with totalRecords 30: hitCount 0, 1 and 2 give 0, 14 and 28, all <= 30, so pages
        // 1 to 3 are requested; at hitCount 3, 42 > 30 stops further requests. On first load both
        // counters are 0, so page 1 is allowed.
        if (!fetching && (hitCount * 14) <= totalRecords) {
            // Set at once. Every path that starts no request clears it again, while a started
            // request leaves it for EventListHandler to clear.
            fetching = true;
            SessionManager manager = new SessionManager(getActivity());
            HashMap<String, String> userDetails = manager.getUserAccountDetails();

            boolean res = UploadData.checkConnectivity(getActivity());
            if (res == true) {
                boolean online = UploadData.isOnline();
                if (online == true) {
                    // user_ID and token_ID from the stored session are sent as query parameters.
                    getEventList(userDetails.get("user_ID"), userDetails.get("token_ID"), new EventListHandler());

                } else {
                    UploadData.noInternetAccessDialog(getActivity());
                    mConnecting = false;
                    fetching = false;
                    getActivity().invalidateOptionsMenu();
                }

            } else {
                // No request started, so a later refresh, resume or scroll may ask again.
                fetching = false;
            }
        }
    }

    public void getEventList(String userID, String tokenID, EventListHandler handler) {
        // Incremented before the URL is built, and not rolled back when the request fails.
        hitCount++;
        Log.d("hitCount","" +hitCount);


        // Marks the request as running and redraws the menu, so the refresh item shows its
        // progress view.
        mConnecting = true;
        getActivity().invalidateOptionsMenu();
        // Example: user u and token t on the second page give GETEVENTS +
        // "user_id=u&token=t&page=2".
        String GetFrindSURL = ApiURL.GETEVENTS + "user_id=" + userID + "&token=" + tokenID + "&page="+hitCount;

        HttpGet httpGet = new HttpGet(GetFrindSURL);

        try {
            // Only one request is kept: an unfinished earlier one is cancelled before the new one
            // starts.
            if (currentTask != null
                    && currentTask.getStatus() != AsyncTask.Status.FINISHED) {
                currentTask.cancel(true);
            }
            // This anonymous handler only logs each callback and forwards it to the given
            // EventListHandler.
            currentTask = new HttpTask(ApiURL.HTTP_HOST, new HttpResponseHandler() {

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
            currentTask.execute(httpGet);
        } catch (Exception exception) {
            Log.e("", "" + exception);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        // Stops an outstanding request when the fragment leaves the screen.
        if(currentTask != null){
            currentTask.cancel(true);
        }
    }

    /**
     * Receives the outcome of each event request. Both paths clear fetching and mConnecting first,
     * so a later scroll, refresh or resume may fetch again.
     */
    class EventListHandler implements HttpResponseHandler {

        @Override
        public void handleException(Exception paramException) {
            mConnecting = false;
            fetching = false;
            getActivity().invalidateOptionsMenu();
            UploadData.showExceptionDialog(getActivity(), paramException.getMessage(), "Exception");
        }

        @Override
        public void handleResponse(JSONObject json) throws IOException {
            mConnecting = false;
            getActivity().invalidateOptionsMenu();
            fetching = false;
                try {
                    String status = json.getString("status");

                    // status is read with getString, so "200" matches whether the server sent it
                    // as text or as a number.
                    if(status.equalsIgnoreCase("200")) {

                        JSONObject dataObjectEvent = json.getJSONObject("data");
                        // count is the server's total, not this page's size; getListOfEvent
                        // compares it with hitCount * 14.
                        totalRecords = dataObjectEvent.getInt("count");

                        JSONArray jEventArray = dataObjectEvent.getJSONArray("events");
                        System.out.println("jEventArray Size" + jEventArray.length());

                        // Each event needs all of these keys; a missing or mistyped one throws a
                        // JSONException, which leaves the loop.
                        for (int i = 0; i < jEventArray.length(); i++) {
                            JSONObject jevent = jEventArray.getJSONObject(i);
                            Log.d("jevent", "" + jevent);
                            Event e = new Event(jevent.getString("_id"),
                                    jevent.getString("createdAt"),
                                    jevent.getString("updatedAt"),
                                    jevent.getString("description"),
                                    jevent.getDouble("end_latitude"),
                                    jevent.getDouble("end_longitude"),
                                    jevent.getInt("end_time"),
                                    jevent.getString("end_time_unit"),
                                    jevent.getString("event_date"),
                                    jevent.getString("name"),
                                    jevent.getDouble("start_latitude"),
                                    jevent.getDouble("start_longitude"),
                                    jevent.getInt("start_time"),
                                    jevent.getString("start_time_unit"),
                                    jevent.getString("user_id"),
                                    jevent.getInt("__v"));
                            // Events are appended rather than replaced, so pages build up in the
                            // order they were requested.
                            eventList.add(e);
                        }
                        try {
                            adapter.notifyDataSetChanged();

                        }catch(Exception excep){
                            excep.printStackTrace();

                            Toast.makeText(getActivity(),"Refreshing",Toast.LENGTH_SHORT).show();
                            Log.e("Refreshing",""+excep);
                        }
                        // Lets the user type to filter the list once data is present.
                        eventListView.setTextFilterEnabled(true);
                    }else if(status.equalsIgnoreCase("401")){//check if token has expired
                        // A 401 carrying one of these expiry messages (compared ignoring case)
                        // ends the session through UnAuthorizeUser; any other 401 message is shown
                        // in an error dialog.
                        String message = json.getString("message");

                        if (message.equalsIgnoreCase("Token Not found") || message.equalsIgnoreCase("Access token has expired. Please login again")
                                || message.equalsIgnoreCase("Access token has expired")
                                || message.equalsIgnoreCase("Access token has expired.")){
                            UnAuthorizeUser user = new UnAuthorizeUser();
                            user.InvalidateToken();

                        }else{
                            UploadData.showErrorDialog(getActivity(),message);


                        }


                    }else {
                        // Any other status shows the server's message in an error dialog.
                        String message = json.getString("message");
                        UploadData.showErrorDialog(getActivity(), message);

                    }
                }catch(Exception exc){}

        }
    }
}
