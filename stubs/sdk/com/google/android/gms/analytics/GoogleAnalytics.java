/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics.GoogleAnalytics). Nothing is
 * dispatched: each tracker keeps the hits it is sent, and while the app is opted out it keeps
 * none.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics sInstance;

	private final Logger mLogger = new Logger() {
		@Override
		public void setLogLevel(int level) {
		}
	};
	private boolean mAppOptOut;

	public static GoogleAnalytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new GoogleAnalytics();
		}
		return sInstance;
	}

	public Logger getLogger() {
		return mLogger;
	}

	public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
	}

	public void setDryRun(boolean dryRun) {
	}

	public void setAppOptOut(boolean optOut) {
		mAppOptOut = optOut;
	}

	public boolean getAppOptOut() {
		return mAppOptOut;
	}

	/**
	 * The config resource is never read, unlike GA v4.
	 */
	public Tracker newTracker(int configResId) {
		return new Tracker(this);
	}
}
