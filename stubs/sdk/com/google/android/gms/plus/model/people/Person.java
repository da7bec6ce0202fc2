/*
 * Stand-in for Google Play services (com.google.android.gms.plus.model.people.Person).
 */
package com.google.android.gms.plus.model.people;

public class Person {

	private final String mId;

	public Person(String id) {
		mId = id;
	}

	public boolean hasId() {
		return mId != null;
	}

	public String getId() {
		return mId;
	}
}
