package com.solbevex.account;

import android.os.Bundle;

import com.solbevex.device.DeviceFound;

/**
 * The sign-in ActDeviceSelect's login button opens: DeviceFound's screen, which carries the
 * account sign-in and the profile, activity and goal downloads after it, with the sign-in
 * started at once.
 */
public class AuthMainActivity extends DeviceFound {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getToken();
	}
}
