/*
 * Stand-in for Google Play services (com.google.android.gms.plus.Account): the signed-in player's
 * account.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public class Account {

	public static final String sAccountName = "player@example.com";

	public String getAccountName(GoogleApiClient apiClient) {
		return sAccountName;
	}
}
