/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.FacebookRequestError): the error a
 * Graph request answered with.
 */
package com.facebook;

/**
 * Carries only the message; the SDK's also gives code, type and category.
 */
public class FacebookRequestError {

	private final String mErrorMessage;

	FacebookRequestError(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
