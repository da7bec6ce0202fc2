/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.Request). Nothing goes over the
 * network: Graph answers from what it holds in memory, and the callback runs on the main looper.
 */
package com.facebook;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final boolean mDelete;
	private final Callback mCallback;

	private Request(Session session, String graphPath, boolean delete, Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mDelete = delete;
		mCallback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, false, callback);
	}

	public static Request newDeleteObjectRequest(Session session, String id, Callback callback) {
		return new Request(session, id, true, callback);
	}

	public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
		return new Request(session, "me/friends", false, new Callback() {
			@Override
			public void onCompleted(Response response) {
				List<GraphUser> users = null;
				if (response.getGraphObject() != null) {
					JSONArray data = response.getGraphObject().getInnerJSONObject().optJSONArray("data");
					users = new ArrayList<GraphUser>(data.length());
					for (int i = 0; i < data.length(); ++i) {
						users.add(new GraphUser(data.optJSONObject(i)));
					}
				}
				if (callback != null) {
					callback.onCompleted(users, response);
				}
			}
		});
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", false, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				if (callback != null) {
					callback.onCompleted(me != null ? new GraphUser(me.getInnerJSONObject()) : null, response);
				}
			}
		});
	}

	/**
	 * Returns nothing, whereas the SDK's executeAsync returns a RequestAsyncTask.
	 */
	public void executeAsync() {
		Session.post(new Runnable() {
			@Override
			public void run() {
				Response response = Graph.answer(mSession, mGraphPath, mDelete);
				if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		});
	}

	/**
	 * Runs each request as its own post, whereas the SDK sends the collection as one batch call
	 * and returns a RequestAsyncTask.
	 */
	public static void executeBatchAsync(Collection<Request> requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}
}
