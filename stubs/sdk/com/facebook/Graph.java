/*
 * Stand-in for Facebook's Graph servers behind the SDK 3.x stand-in: the player's own profile,
 * friends and app requests, held in memory. Only a test's own call adds friends or requests; the
 * requests dialog records what it sends instead of delivering it.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class Graph {

	private static JSONObject sProfile;
	private static final List<JSONObject> sFriends = new ArrayList<JSONObject>();
	private static final List<JSONObject> sAppRequests = new ArrayList<JSONObject>();
	private static final List<Bundle> sSentRequests = new ArrayList<Bundle>();
	private static int sRequestCount;

	static {
		reset();
	}

	/**
	 * Forgets friends, requests, sent requests and any session or held token, and restores the
	 * default profile.
	 */
	public static void reset() {
		setProfile("100000000000001", "Pat", "Player", "player@example.com");
		sFriends.clear();
		sAppRequests.clear();
		sSentRequests.clear();
		Session.reset();
	}

	public static void setProfile(String id, String firstName, String lastName, String email) {
		sProfile = object("id", id, "name", firstName + " " + lastName, "first_name", firstName,
				"last_name", lastName, "email", email);
	}

	public static void addFriend(String id, String name) {
		sFriends.add(object("id", id, "name", name));
	}

	/**
	 * A request from fromId to the player; data is "true" for a gift and "false" for an ask.
	 */
	public static void addAppRequest(String id, String fromId, String fromName, String message, String data) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		sAppRequests.add(object("id", id,
				"created_time", format.format(new Date()),
				"application", object("id", "0", "name", "Game"),
				"to", object("name", sProfile.optString("name"), "id", sProfile.optString("id")),
				"from", object("name", fromName, "id", fromId),
				"message", message,
				"data", data));
	}

	/**
	 * The ids of the requests the player still has, in the order they arrived.
	 */
	public static List<String> getAppRequestIds() {
		List<String> ids = new ArrayList<String>(sAppRequests.size());
		for (JSONObject request : sAppRequests) {
			ids.add(request.optString("id"));
		}
		return ids;
	}

	/**
	 * The parameters of every request the requests dialog sent, with the "request" id it got.
	 */
	public static List<Bundle> getSentRequests() {
		return sSentRequests;
	}

	static Response answer(Session session, String graphPath, boolean delete) {
		if (session == null || !session.isOpened()) {
			return error("An active access token must be used to query information about the current user.");
		}
		if (delete) {
			for (Iterator<JSONObject> it = sAppRequests.iterator(); it.hasNext();) {
				if (it.next().optString("id").equals(graphPath)) {
					it.remove();
					return new Response(new GraphObject(object("success", true)), null);
				}
			}
			return error("Unsupported delete request.");
		}
		// Only me, me/friends and me/apprequests are answered; any other path is an error.
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (path.equals("me")) {
			return new Response(new GraphObject(sProfile), null);
		} else if (path.equals("me/friends")) {
			// Lists come whole in one data array, with no paging object as the Graph API adds.
			return new Response(new GraphObject(object("data", new JSONArray(sFriends))), null);
		} else if (path.equals("me/apprequests")) {
			return new Response(new GraphObject(object("data", new JSONArray(sAppRequests))), null);
		}
		return error("Unknown path components: /" + path);
	}

	/**
	 * Records a request sent through the requests dialog and gives the values the dialog completes
	 * with: the "request" id and one "to[i]" key for each recipient.
	 */
	public static Bundle sendRequest(Bundle parameters) {
		Bundle values = new Bundle();
		// Request ids count up from 900000000000001; reset() does not restart them.
		values.putString("request", String.valueOf(900000000000000L + (++sRequestCount)));
		String[] recipients = parameters.getString("to").split(",");
		for (int i = 0; i < recipients.length; ++i) {
			values.putString("to[" + i + "]", recipients[i]);
		}
		Bundle sent = new Bundle(parameters);
		sent.putString("request", values.getString("request"));
		sSentRequests.add(sent);
		return values;
	}

	private static Response error(String message) {
		return new Response(null, new FacebookRequestError(message));
	}

	private static JSONObject object(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String)keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject(map);
	}
}
