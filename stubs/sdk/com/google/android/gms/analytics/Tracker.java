/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics.Tracker): keeps every hit it
 * is sent, unless the app is opted out, instead of dispatching it.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics mAnalytics;
	private final List<Map<String, String>> mHits = new ArrayList<Map<String, String>>();

	Tracker(GoogleAnalytics analytics) {
		mAnalytics = analytics;
	}

	public void send(Map<String, String> params) {
		if (!mAnalytics.getAppOptOut()) {
			mHits.add(new HashMap<String, String>(params));
		}
	}

	public List<Map<String, String>> getHits() {
		return mHits;
	}
}
