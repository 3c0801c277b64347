package com.solbevex.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands AccountManager the app's authenticator (intent action android.accounts.AccountAuthenticator).
 */
public class NumaAuthenticatorService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new NumaAuthenticator(this).getIBinder();
	}
}
