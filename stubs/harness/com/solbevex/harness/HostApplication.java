/*
 * Stand-in for the Android device and system services that Robolectric lacks (the host's part): the app's own
 * NumaForceApplication, with the host prepared before it starts. robolectric.properties names it, so both the
 * tests and the start command (Start) run the app on this host.
 */
package com.solbevex.harness;

import com.solbevex.ui.NumaForceApplication;

public class HostApplication extends NumaForceApplication {

	@Override
	public void onCreate() {
		Host.install(this);
		super.onCreate();
	}
}
