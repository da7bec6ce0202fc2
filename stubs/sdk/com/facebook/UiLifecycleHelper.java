/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.UiLifecycleHelper): makes sure a
 * session is active, follows the active session with its callback while resumed, and opens a
 * session whose token is held from an earlier login, as the SDK does on resume.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity mActivity;
	private final Session.StatusCallback mCallback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		mActivity = activity;
		mCallback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null) {
			Session.setActiveSession(new Session(mActivity));
		}
	}

	public void onResume() {
		if (mCallback != null && !Session.sActiveSessionCallbacks.contains(mCallback)) {
			Session.sActiveSessionCallbacks.add(mCallback);
		}
		Session session = Session.getActiveSession();
		if (session != null && session.getState() == SessionState.CREATED_TOKEN_LOADED) {
			session.open();
		}
	}

	public void onPause() {
		Session.sActiveSessionCallbacks.remove(mCallback);
	}

	/**
	 * Does nothing, unlike the SDK, which passes the result on to the active session.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}
}
