/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookException).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

	/**
	 * Only message constructors; the SDK's also take a cause.
	 */
	public FacebookException() {
	}

	public FacebookException(String message) {
		super(message);
	}
}
