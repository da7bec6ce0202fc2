/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Session). There is no login screen and
 * no server: a session opened with the login UI allowed gets a token at once, and one opened
 * without it only when a token is held from an earlier login in this process. State changes reach
 * the session's callbacks, and those of resumed UiLifecycleHelpers while it is the active session,
 * through the main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session sActiveSession;
	private static String sCachedToken;
	private static int sTokenCount;
	static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

	private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
	private SessionState mState;
	private String mAccessToken;

	/**
	 * The context is ignored: the token is held only in a static for this process, while the SDK
	 * keeps it in shared preferences across runs.
	 */
	public Session(Context context) {
		mState = sCachedToken != null ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback) {
		Session session = new Session(activity);
		if (allowLoginUI || session.mState == SessionState.CREATED_TOKEN_LOADED) {
			setActiveSession(session);
			if (callback != null) {
				session.mCallbacks.add(callback);
			}
			session.open();
			return session;
		}
		return null;
	}

	void open() {
		if (sCachedToken == null) {
			sCachedToken = "fbtoken" + (++sTokenCount);
		}
		mAccessToken = sCachedToken;
		setState(SessionState.OPENED);
	}

	public boolean isOpened() {
		return mState.isOpened();
	}

	public boolean isClosed() {
		return mState.isClosed();
	}

	public SessionState getState() {
		return mState;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void closeAndClearTokenInformation() {
		sCachedToken = null;
		mAccessToken = null;
		setState(SessionState.CLOSED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// no login activity is ever started, so no result is a session's
		return false;
	}

	private void setState(final SessionState state) {
		mState = state;
		final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(mCallbacks);
		if (this == sActiveSession) {
			callbacks.addAll(sActiveSessionCallbacks);
		}
		post(new Runnable() {
			@Override
			public void run() {
				for (StatusCallback callback : callbacks) {
					callback.call(Session.this, state, null);
				}
			}
		});
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	static void reset() {
		sActiveSession = null;
		sCachedToken = null;
		sActiveSessionCallbacks.clear();
	}
}
