/*
 * Hosts a navigation drawer whose item position picks what fills the content frame: most positions
 * replace a fragment, two start other activities, and the last logs the user out. Logout shows a
 * progress dialog and posts the stored token to the server. LogoutHandler reads the reply and
 * clears the session, either directly or after invalidating the matching account's auth token.
 * Binding to the Bluetooth LE service starts from connectLeService or from the receiver when
 * Bluetooth turns on, and onServiceConnected then connects to the stored band or offers a device
 * search. The static service reference, the serviceConnected flag and the two dialog fields are
 * shared across these paths.
 */
package com.solbevex.ui;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbenix.numafitversiontwo.R;
import com.solbevex.account.SessionManager;
import com.solbevex.activities.ActivitiesTabAct;
import com.solbevex.circles.FragmentCircle;
import com.solbevex.device.BLEDBHelper;
import com.solbevex.device.BLEDataProcessor;
import com.solbevex.device.BluetoothLeService;
import com.solbevex.device.DeviceFound;
import com.solbevex.device.FirstViewActivity;
import com.solbevex.device.RunDeamon;
import com.solbevex.device.SearchDevice;
import com.solbevex.events.EventFragment;
import com.solbevex.friends.FragmentFriends;
import com.solbevex.goals.ViewGoalFragment;
import com.solbevex.http.ApiURL;
import com.solbevex.http.HttpResponseHandler;
import com.solbevex.http.HttpTask;
import com.solbevex.profile.ActProfileFragment;
import com.solbevex.track.ActTrackFragment;
import com.solbevex.track.CustomDialog;
import com.solbevex.track.UploadData;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

	private static DrawerLayout mDrawerLayout;
	/**
	 * Public static fields reachable through the class; each onCreate overwrites them with the
	 * views of the newest instance.
	 */
	public static ListView mDrawerList;
	public static ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Current screen title; setTitle stores it and onDrawerClosed shows it again.
	 */
	private CharSequence mTitle;
	/**
	 * Activity title captured once in onCreate and shown while the drawer is open.
	 */
	private CharSequence mDrawerTitle;
	private String[] mNavigationDrawerItemTitles;
	private AccountManager mAccountManager;
	private boolean mInvalidate;
	/**
	 * Most recent logout request; Logout cancels it if it is still running before replacing it.
	 */
	HttpTask currentTask;
	/**
	 * Created by Logout and closed by LogoutHandler, so the handler relies on Logout having run
	 * first.
	 */
	CustomDialog ringProgressDialog;
	/**
	 * Request code sent with the system enable-Bluetooth prompt in connectLeService.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	SessionManager manager;
	/**
	 * True from onServiceConnected until an unbind path clears it; it guards every unbindService
	 * call, because unbinding a connection that is not bound throws.
	 */
	boolean serviceConnected;
	/**
	 * Reassigned each time showBandConnectivityDialog inflates its layout.
	 */
	public Button cancelButton;
	private AlertDialog mAlertDialog;
	/**
	 * The band connectivity dialog, kept so that its cancel button and
	 * dismissBandConnectivityDialog can close it.
	 */
	AlertDialog finalalertDialog;

	/**
	 * Static so getLeService can hand it out without an activity reference; null before binding
	 * and after onServiceDisconnected.
	 */
	private static BluetoothLeService mBluetoothLeService;
	Typeface myFont;

	/**
	 * Returns null when no service is bound, so callers must check the result.
	 */
	public static BluetoothLeService getLeService() {
		return mBluetoothLeService;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = new SessionManager(this);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.navigation_drawer);
		mAccountManager = AccountManager.get(this);
		ActionBar bar = getActionBar();
		bar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.gradient_actionbar));
		bar.setIcon(new ColorDrawable(getResources().getColor(
				android.R.color.transparent)));
		ImageView view = (ImageView) findViewById(android.R.id.home);
		// setPadding takes pixels, so this 60-pixel gap after the home icon changes in size with
		// screen density.
		view.setPadding(0, 0, 60, 0);

		mTitle = mDrawerTitle = getTitle();
		mNavigationDrawerItemTitles = getResources().getStringArray(
				R.array.navigation_drawer_items_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// Navigation drawer items
		ObjectDrawerItem[] drawerItem = new ObjectDrawerItem[9];
		// Array indexes 0 to 8 match the cases in selectItem, so reordering entries requires the
		// same change to the switch.
		drawerItem[0] = new ObjectDrawerItem(R.drawable.today, "TODAY");
		drawerItem[1] = new ObjectDrawerItem(R.drawable.activity, "ACTIVITY");
		drawerItem[2] = new ObjectDrawerItem(R.drawable.track, "TRACK");
		drawerItem[3] = new ObjectDrawerItem(R.drawable.profile, "PROFILE");
		drawerItem[4] = new ObjectDrawerItem(R.drawable.goals, "GOALS");
		drawerItem[5] = new ObjectDrawerItem(R.drawable.friends, "FRIENDS");
		drawerItem[6] = new ObjectDrawerItem(R.drawable.circles, "CIRCLES");
		drawerItem[7] = new ObjectDrawerItem(R.drawable.events, "EVENTS");
		drawerItem[8] = new ObjectDrawerItem(R.drawable.logout, "LOGOUT");
		DrawerItemCustomAdapter adapter = new DrawerItemCustomAdapter(this,
				R.layout.listview_item_row, drawerItem);
		mDrawerList.setAdapter(adapter);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		/* Handle click events to open & close drawer layout */
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.string.drawer_open, R.string.drawer_close) {

			// Restores the screen title, spanning the whole string with the bold font.
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);

				SpannableString s = new SpannableString(mTitle);
				s.setSpan(
						new TypefaceSpan(MainActivity.this, "Oswald-Bold.ttf"),
						0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				getActionBar().setTitle(s);
			}

			// While the drawer is open, the activity title replaces the screen title.
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);

				SpannableString s = new SpannableString(mDrawerTitle);
				s.setSpan(
						new TypefaceSpan(MainActivity.this, "Oswald-Bold.ttf"),
						0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				getActionBar().setTitle(s);
			}
		};

		// The toggle must receive the drawer's slide events to animate its indicator.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// Enabling the home button sends its taps to onOptionsItemSelected, where the toggle opens
		// or closes the drawer.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// on first time display view for first navigation item
		if (savedInstanceState == null) {
			// Only on a fresh start; after recreation the fragment manager restores the previous
			// fragment itself.
			selectItem(0);
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returns true without inflating a menu, so the action bar shows no items besides the
		// drawer toggle.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes taps on the home icon; any other item goes to the default handling.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has
		// occurred.
		mDrawerToggle.syncState();
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		/**
		 * Every tap goes to selectItem with its list position.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// switch between activities
			selectItem(position);
		}
	}

	/**
	 * Positions 0, 2 and 4 to 7 build a fragment. Positions 1 and 3 start activities and 8 starts
	 * logout, and for these fragment stays null, so control reaches the logging branch and the
	 * drawer stays open with its title unchanged.
	 */
	private void selectItem(int position) {
		// update the main content by replacing fragments

		Fragment fragment = null;

		switch (position) {
		case 0:
			fragment = new ActTodayFragment();
			break;
		case 1:
			Intent activites = new Intent(MainActivity.this,
					ActivitiesTabAct.class);
			startActivity(activites);
			break;
		case 2:
			fragment = new ActTrackFragment();
			break;
		case 3:
			Intent intent = new Intent(MainActivity.this,
					ActProfileFragment.class);
			startActivity(intent);
			break;
		case 4:
			fragment = new ViewGoalFragment();
			break;
		case 5:
			fragment = new FragmentFriends();
			break;
		case 6:
			fragment = new FragmentCircle();
			break;
		case 7:
			fragment = new EventFragment();
			break;
		case 8:
			// logout
			if (UploadData.checkConnectivity(this)) {
				// The handler runs only once the server replies; the session is left alone until
				// then.
				Logout(new LogoutHandler());
			} else {
				// Without connectivity nothing is posted and the user stays logged in.
				UploadData.noConnectivityDialog(this);
			}
			break;
		}
		if (fragment != null) {

			FragmentManager fragmentManager = getFragmentManager();
			FragmentTransaction transaction = fragmentManager
					.beginTransaction();
			// Only the first item enters with fragment_in; the others use fragment_enter, and all
			// of them leave with fragment_exit.
			if (position == 0) {
				transaction.setCustomAnimations(R.anim.fragment_in,
						R.anim.fragment_exit);
			} else {
				transaction.setCustomAnimations(R.anim.fragment_enter,
						R.anim.fragment_exit);
			}
			// main container view in navigation_drawer.xml
			transaction.replace(R.id.content_frame, fragment);
			// The transaction is not added to the back stack, so a back press does not return to
			// the previous fragment.
			transaction.commit();

			// update selected item and title, then close the drawer
			mDrawerList.setItemChecked(position, true);
			mDrawerList.setSelection(position);

			// The title comes from the string array at the same position, so the array needs an
			// entry for every index that builds a fragment, up to 7.
			SpannableString s = new SpannableString(
					mNavigationDrawerItemTitles[position]);
			s.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, s.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Calls the override below, which also records mTitle for onDrawerClosed.
			setTitle(s);

			mDrawerLayout.closeDrawer(mDrawerList);
		} else {

			// error in creating fragment
			Log.e("MainActivity", "Error in creating fragment");
		}

	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;

		SpannableString s = new SpannableString(mTitle);
		s.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0, s.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(s);
	}

	/**
	 * Invalidates the auth token for the account.
	 * 
	 * @param account
	 *            the account whose token should be invalidated
	 */

	private void invalidateAuthToken(final Account account,
			String aucTokenType) {
		// Passing this activity lets the account manager show its own screens if needed. Reading
		// the future's result blocks, so it is done in doInBackground.
		final AccountManagerFuture<Bundle> future = mAccountManager
				.getAuthToken(account, aucTokenType, null, this, null, null);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				Bundle bnd = null;
				try {
					// If any of the three exceptions is thrown, bnd stays null and no token is
					// invalidated, but onPostExecute still clears the session.
					bnd = future.getResult();
				} catch (OperationCanceledException e1) {
					e1.printStackTrace();
				} catch (AuthenticatorException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The token is invalidated on the background thread, when one came back; onPostExecute
				// then runs on the main thread and clears the session and the real-time table before
				// opening FirstViewActivity.
				if (bnd != null) {
					final String authtoken = bnd
							.getString(AccountManager.KEY_AUTHTOKEN);
					mAccountManager.invalidateAuthToken(account.type, authtoken);
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				SessionManager manager = new SessionManager(
						getApplicationContext());
				Log.d("Token Invalidated", "true" + account.type);
				manager.clearSession();
				// init must come before getInstance, which returns the helper that init sets up.
				BLEDBHelper.init(MainActivity.this);
				BLEDBHelper.getInstance().RemoveRealTimeTable();
				Intent intent = new Intent(MainActivity.this,
						FirstViewActivity.class);
				startActivity(intent);
				// Finishing keeps a back press in FirstViewActivity from returning to this
				// logged-out screen.
				finish();
			}
		}.execute();
	}

	/**
	 * Only ACTION_STATE_CHANGED with STATE_ON leads to binding; any other action or state,
	 * including a missing extra that reads as -1, does nothing.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final int state;
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
				if (state == BluetoothAdapter.STATE_ON) {

					Log.d("BluetoothTurned On", "Now Connect to Service");
					Intent gattServiceIntent = new Intent(MainActivity.this,
							BluetoothLeService.class);

					// BIND_AUTO_CREATE starts the service if needed, and onServiceConnected below
					// then runs.
					MainActivity.this.bindService(gattServiceIntent,
							mServiceConnection, BIND_AUTO_CREATE);

				}

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The same receiver is registered for two actions, and onReceive tells them apart by
		// action.
		registerReceiver(mReceiver, new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED));
		registerReceiver(mReceiver,new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
		
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The flag is set before initialize, so the unbind paths treat the connection as bound
			// from here on.
			serviceConnected = true;
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e("MainActivity", "Unable to initialize Bluetooth");
				finish();
			}
			// Automatically connects to the device upon successful start-up
			// initialization.
			HashMap<String, String> wristBand = manager.getWristBandDetails();
			if (wristBand.get("wristbandAddress") != null) {
				showBandConnectivityDialog();
				Log.d("wristBandAddress", ""
						+ wristBand.get("wristbandAddress"));
				mBluetoothLeService.connect(wristBand
						.get("wristbandAddress"));
			} else {
				showDeviceSelectionDialog();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Android calls this only when the service's process is lost, not on unbindService, so
			// the unbind paths clear serviceConnected themselves.
			mBluetoothLeService = null;
			serviceConnected = false;
		}
	};

	/**
	 * Runs the teardown only while bound. It turns off the lost-band reminder, blocks the main
	 * thread for 500 ms, marks the band disconnected, updates the today screen, posts the
	 * disconnect notification, and then unbinds.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnected) {
			BLEDataProcessor.getInstance().turnOffLostRemind();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			manager.setBandConnectedStatus(false);
			ActTodayFragment.updateStatusOnDisconnect();
			ActTodayFragment.connecting = false;
			RunDeamon.deviceDisconnectedNotification();
			unbindService(mServiceConnection);

		}
	}

	/**
	 * Unlike onDestroy, this also clears serviceConnected, so a later bind can set it again. It
	 * does not turn off the reminder or update the today screen.
	 */
	public void stopLeService() {
		if (serviceConnected) {
			Log.d("Service Stopedd", "true");
			unbindService(mServiceConnection);
			serviceConnected = false;
			manager.setBandConnectedStatus(false);
			RunDeamon.deviceDisconnectedNotification();
		}

	}

	/**
	 * The status is compared as the string "200", ignoring case. For a non-Facebook login the
	 * session is cleared only after the matching account's token is invalidated; if no account
	 * name matches, nothing further happens. For a Facebook login the session is cleared here,
	 * then FirstViewActivity opens (with a stored band) or DeviceFound (without one), and this
	 * activity finishes.
	 */
	class LogoutHandler implements HttpResponseHandler {

		/**
		 * Shows the exception's message, then closes the progress dialog that Logout opened.
		 */
		@Override
		public void handleException(Exception paramException) {
			UploadData.showExceptionDialog(MainActivity.this,
					paramException.getMessage(), "Exception");
			ringProgressDialog.dismiss();
		}

		@Override
		public void handleResponse(JSONObject json) throws IOException {

			// Closed before parsing, so it disappears even when the JSON turns out to be
			// malformed.
			ringProgressDialog.cancel();
			SessionManager manager = new SessionManager(getApplicationContext());
			try {
				String status = json.getString("status");
				if (status.equalsIgnoreCase("200")) {
					// A null login status or any value other than "true" (in any case) takes the
					// account-manager branch.
					if (manager.getFaceBookLoginStatus() == null
							|| !(manager.getFaceBookLoginStatus()
									.equalsIgnoreCase("true"))) {
						Log.d("In Else", "true");

						// get the account list created by the app and invalidate
						// the token of the account with current user email id
						Account[] availableAccounts = mAccountManager
								.getAccountsByType("com.numaforceversiontwo");
						HashMap<String, String> userDetails = manager
								.getAllUserDetails();
						for (int i = 0; i < availableAccounts.length; i++) {

							Log.d("userEmailId",
									""
											+ userDetails
													.get("user_emailid"));
							Log.d("AccountEmailId",
									availableAccounts[i].name.toString());

							System.out.println("Accountss are"
									+ availableAccounts[i].name);

							// The comparison ignores case. If no email is stored,
							// equalsIgnoreCase(null) returns false for every account and nothing
							// happens.
							if (availableAccounts[i].name.toString()
									.equalsIgnoreCase(
											userDetails
													.get("user_emailid"))) {
								// This string is the token type passed to getAuthToken; break
								// stops at the first matching account.
								invalidateAuthToken(availableAccounts[i],
										"Full access");

								break;

							}

						}
					} else {
						// Both branches clear the session and the real-time table; they differ
						// only in which activity opens next.
						if (manager.getWristBandDetails().get(
								"wristbandName") != null) {
							manager.clearSession();
							BLEDBHelper.init(MainActivity.this);
							BLEDBHelper.getInstance().RemoveRealTimeTable();
							Log.e("logoutcalled", "logoutcalled");
							Intent intent = new Intent(MainActivity.this,
									FirstViewActivity.class);
							startActivity(intent);
							finish();
						} else {
							manager.clearSession();
							BLEDBHelper.init(MainActivity.this);
							BLEDBHelper.getInstance().RemoveRealTimeTable();

							Intent intent = new Intent(MainActivity.this,
									DeviceFound.class);
							startActivity(intent);
							finish();
						}
					}
				}

				else {
					// The server's message is shown for any other status. A missing "status" or
					// "message" key throws JSONException, which is only printed.
					UploadData.showErrorDialog(MainActivity.this,
							json.getString("message"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 
	 * logout user on the server; the response is passed to the given handler
	 * 
	 */
	public void Logout(final LogoutHandler handler) {
		// Show loader
		SpannableString sMessage = new SpannableString("Please Wait");
		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Kept in a field so that both LogoutHandler callbacks can close it.
		ringProgressDialog = CustomDialog.show(this, sMessage, true, false);

		SessionManager manager = new SessionManager(this);
		// Only the path is set here; the host is given separately to HttpTask through
		// ApiURL.HTTP_HOST.
		HttpPost localHttpPost = new HttpPost("/api/oauth/logout");
		JSONObject json_user = new JSONObject();
		HashMap<String, String> userAccountDetails = manager
				.getUserAccountDetails();
		try {
			// Body is {"token": <stored token>}; org.json's put with a null value removes the key,
			// so a missing token sends {}.
			json_user.put("token",
					userAccountDetails.get("token_ID"));
			StringEntity se = new StringEntity(json_user.toString());
			localHttpPost.setEntity(se);

			// Checking if task is finished
			if (currentTask != null
					&& currentTask.getStatus() != AsyncTask.Status.FINISHED) {
				currentTask.cancel(true);
				// Cached currentTask with a new task
			}
			currentTask = new HttpTask(ApiURL.HTTP_HOST,
					new HttpResponseHandler() {

						@Override
						public void handleException(Exception paramException) {
							Log.e("Exception:", "" + paramException);
							handler.handleException(paramException);
						}

						@Override
						public void handleResponse(JSONObject json)
								throws IOException {
							Log.d("response", "" + json);
							handler.handleResponse(json);
						}
					});

			currentTask.execute(new HttpUriRequest[] { localHttpPost });
		} catch (Exception localException) {

			// Any failure while building or starting the request is only logged.
			Log.e("", "" + localException);
		}
	}

	@Override
	public void onBackPressed() {
		// With an empty back stack, the first back press opens the drawer and a second one, while
		// it is open, finishes the activity.
		if (getFragmentManager().getBackStackEntryCount() == 0) {

			// if the navigation_drawer is already open then leave,
			// otherwise open it
			if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
				finish();
			} else {
				mDrawerLayout.openDrawer(mDrawerList);
			}
		} else {
			// Go back to the previous fragment
			mDrawerToggle.setDrawerIndicatorEnabled(true);
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * A null default adapter means the device has no Bluetooth. If Bluetooth is off, the system
	 * prompt is shown and binding waits for the receiver to see STATE_ON. If it is on, the service
	 * is bound right away.
	 */
	public void connectLeService() {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			Log.d("MBluetoothAdapter", "null");

		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);

			} else {
				Log.d("connectService", "IN ConnectService");
				Intent gattServiceIntent = new Intent(MainActivity.this,
						BluetoothLeService.class);

				MainActivity.this.bindService(gattServiceIntent,
						mServiceConnection, BIND_AUTO_CREATE);

			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registrations made in onResume.
		if (mReceiver != null)
			MainActivity.this.unregisterReceiver(mReceiver);
	}

	/*
	 * If no device selected, then prompt user to add device
	 */
	public void showDeviceSelectionDialog() {

		SpannableString sMessage = new SpannableString(
				"Do you want to search for a new band");

		SpannableString sTitle = new SpannableString("NO DEVICE REGISTERED");

		sMessage.setSpan(new TypefaceSpan(this, "Oswald-Regular.ttf"), 0,
				sMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sTitle.setSpan(new TypefaceSpan(this, "Oswald-Bold.ttf"), 0,
				sTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		new AlertDialog.Builder(MainActivity.this)
				.setTitle(sTitle)
				.setMessage(sMessage)
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(MainActivity.this,
										SearchDevice.class);
								intent.putExtra("screen", "MainActivity");
								startActivity(intent);
								finish();

							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}

	/**
	 * The dialog is not cancelable. It closes through its cancel button, which also unbinds the
	 * service while it is bound, or through dismissBandConnectivityDialog.
	 */
	public void showBandConnectivityDialog() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setCancelable(false);
		LayoutInflater inflater = getLayoutInflater();
		View convertView = (View) inflater.inflate(
				R.layout.dialog_show_band_connect, null);
		alertDialog.setView(convertView);
		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Oswald-Bold.ttf");
		TextView hint1 = (TextView) convertView.findViewById(R.id.hint1);
		TextView hint2 = (TextView) convertView.findViewById(R.id.hint2);
		cancelButton = (Button) convertView
				.findViewById(R.id.btnCancelConnectivity);
		hint1.setTypeface(font);
		hint2.setTypeface(font);
		cancelButton.setTypeface(font);
		ProgressBar mProgressBar = (ProgressBar) convertView
				.findViewById(R.id.progressBar);
		SessionManager manager = new SessionManager(MainActivity.this);
		String name = manager.getWristBandDetails().get(
				"wristbandName");
		// Band names starting with "Safety" hide the first hint.
		if (name.startsWith("Safety"))
			hint1.setVisibility(View.GONE);

		// The prefix before the first '-' picks the hint text; for example, "KY-01" gives
		// nameDetails[0] = "KY", which sets the two-press instruction.
		String[] nameDetails = name.split("-");
		if (nameDetails[0].equalsIgnoreCase("KY")) {
			hint1.setText("Please press  button visible on band 2 times");
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancelling abandons the connection attempt by unbinding the service, when it is
				// bound.
				if (serviceConnected) {
					unbindService(mServiceConnection);
					serviceConnected = false;
				}
				finalalertDialog.dismiss();
				// Cleared so the today screen no longer counts a connection as in progress.
				ActTodayFragment.connecting = false;

			}
		});

		// Stored in the field that the cancel button and dismissBandConnectivityDialog read.
		finalalertDialog = alertDialog.create();
		finalalertDialog.show();

	}

	public void dismissBandConnectivityDialog() {
		// Does nothing when the dialog was never created or is already closed.
		if (finalalertDialog != null && finalalertDialog.isShowing()) {
			finalalertDialog.dismiss();
		}
	}

}
