// Stand-in for the Facebook SDK 3.x com.facebook.LoginActivity: the login screen. The stand-in's user
// (stubs/facebook/user.properties) always accepts, so it returns RESULT_OK at once to the activity that
// opened the session, whose onActivityResult then hands the result to Session.onActivityResult.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class LoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_OK);
		finish();
	}
}
