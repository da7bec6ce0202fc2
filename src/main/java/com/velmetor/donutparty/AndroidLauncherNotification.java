/*
 * Starts the same game as the base launcher and, after the base onCreate has sent its Normal
 * launch event, sends a second launch event with action LifeNotification.
 */
package com.velmetor.donutparty;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

public class AndroidLauncherNotification extends AndroidLauncher {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGaTracker.send(new HitBuilders.EventBuilder().setCategory("AppLaunch").setAction("LifeNotification").build());
	}
	
}
