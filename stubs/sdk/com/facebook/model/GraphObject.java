/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphObject): a Graph object
 * backed by its JSON.
 */
package com.facebook.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}

	public Object getProperty(String propertyName) {
		return mJson.opt(propertyName);
	}

	public Map<String, Object> asMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		for (Iterator<String> keys = mJson.keys(); keys.hasNext();) {
			String key = keys.next();
			map.put(key, mJson.opt(key));
		}
		return map;
	}
}
