/*
 * Stand-in for Google Analytics v4 (com.google.android.gms.analytics.HitBuilders): builds hits
 * with the Measurement Protocol keys GA v4 uses ("&t", "&ec", "&ea", "&el", "&ev").
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> mMap = new HashMap<String, String>();

		public EventBuilder() {
			mMap.put("&t", "event");
		}

		public EventBuilder(String category, String action) {
			this();
			setCategory(category);
			setAction(action);
		}

		public EventBuilder setCategory(String category) {
			mMap.put("&ec", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mMap.put("&ea", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mMap.put("&el", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mMap.put("&ev", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(mMap);
		}
	}
}
