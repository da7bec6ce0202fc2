/*
 * Stand-in for Google Play services (com.google.android.gms.plus.People): the signed-in player's
 * profile, or null while the client is not connected.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class People {

	private final Person mCurrentPerson = new Person("100000000000000000001");

	public Person getCurrentPerson(GoogleApiClient apiClient) {
		return apiClient.isConnected() ? mCurrentPerson : null;
	}
}
