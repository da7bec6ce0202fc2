/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.model.GraphUser): a Graph user, null
 * for each field the JSON lacks.
 */
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return (String)getProperty("id");
	}

	public String getName() {
		return (String)getProperty("name");
	}

	public String getUsername() {
		return (String)getProperty("username");
	}

	public String getFirstName() {
		return (String)getProperty("first_name");
	}

	public String getMiddleName() {
		return (String)getProperty("middle_name");
	}

	public String getLastName() {
		return (String)getProperty("last_name");
	}
}
