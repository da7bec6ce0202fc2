/*
 * Stand-in for Google Play services (com.google.android.gms.auth.GoogleAuthUtil): hands out an
 * OAuth token for the account without asking a server. It never fails, though it declares the
 * errors the real call throws.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope) throws IOException, UserRecoverableAuthException, GoogleAuthException {
		return "gptoken-" + accountName;
	}
}
