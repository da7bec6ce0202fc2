/*
 * Stand-in for Google Play services (com.google.android.gms.auth.UserRecoverableAuthException):
 * an auth error the player can fix in the activity it names.
 */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}
