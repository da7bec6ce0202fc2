/*
 * Stand-in for Google Play services (com.google.android.gms.common.api.GoogleApiClient). There is
 * no account picker and no server: connect() always succeeds and reports onConnected through the
 * main looper; disconnect() ends the connection, or one still being made.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		/**
		 * This stub never calls it, whereas Play services calls it when the service connection is
		 * lost.
		 */
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private final List<ConnectionCallbacks> mConnectionCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnecting;
	private boolean mConnected;

	private GoogleApiClient(List<ConnectionCallbacks> connectionCallbacks) {
		mConnectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConnecting) {
					mConnecting = false;
					mConnected = true;
					for (ConnectionCallbacks callbacks : mConnectionCallbacks) {
						callbacks.onConnected(null);
					}
				}
			}
		});
	}

	public void disconnect() {
		mConnecting = false;
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	public static final class Builder {

		private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
		}

		public Builder setViewForPopups(View viewForPopups) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			mConnectionCallbacks.add(listener);
			return this;
		}

		/**
		 * Kept by no one: a connection never fails.
		 */
		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api<?> api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		/**
		 * Builds without checking that addApi was called, unlike Play services, whose build()
		 * throws IllegalArgumentException when no API was added.
		 */
		public GoogleApiClient build() {
			return new GoogleApiClient(mConnectionCallbacks);
		}
	}
}
