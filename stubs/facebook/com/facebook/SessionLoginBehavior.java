// Stand-in for the Facebook SDK 3.x com.facebook.SessionLoginBehavior; the stand-in's login is the same for every value.
package com.facebook;

public enum SessionLoginBehavior {
	SUPPRESS_SSO
}
