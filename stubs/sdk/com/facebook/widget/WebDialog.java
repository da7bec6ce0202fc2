/*
 * Stand-in for the Facebook Android SDK 3.x (com.facebook.widget.WebDialog), the requests dialog.
 * It shows no web page: once shown it completes through the main looper, sending the request to
 * the recipients it was given ("to"). With none given it ends as if the player closed it, and
 * without an open session it fails.
 */
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Graph;
import com.facebook.Session;

public class WebDialog extends Dialog {

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private final Session mSession;
	private final Bundle mParameters;
	private final OnCompleteListener mListener;

	private WebDialog(Context context, Session session, Bundle parameters, OnCompleteListener listener) {
		super(context);
		mSession = session;
		mParameters = parameters;
		mListener = listener;
	}

	@Override
	public void show() {
		super.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				complete();
			}
		});
	}

	private void complete() {
		dismiss();
		Bundle values = null;
		FacebookException error = null;
		String to = mParameters.getString("to");
		if (mSession == null || !mSession.isOpened()) {
			error = new FacebookException("Attempted to use a Session that was not open.");
		} else if (to == null || to.length() == 0) {
			error = new FacebookOperationCanceledException();
		} else {
			values = Graph.sendRequest(mParameters);
		}
		if (mListener != null) {
			mListener.onComplete(values, error);
		}
	}

	public static class RequestsDialogBuilder {

		private final Context mContext;
		private final Session mSession;
		private final Bundle mParameters;
		private OnCompleteListener mListener;

		/**
		 * Accepts a null or closed session, unlike the SDK, which throws FacebookException here;
		 * this stub reports that error to the listener instead.
		 */
		public RequestsDialogBuilder(Context context, Session session, Bundle parameters) {
			mContext = context;
			mSession = session;
			mParameters = parameters;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			mListener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(mContext, mSession, mParameters, mListener);
		}
	}
}
