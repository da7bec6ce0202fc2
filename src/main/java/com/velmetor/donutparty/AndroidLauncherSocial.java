/*
 * Starts the same game as the base launcher, sends a Social launch event after the base Normal
 * one, then calls mGame.setShowSocialOnMain(true) once the game exists.
 */
package com.velmetor.donutparty;

import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

public class AndroidLauncherSocial extends AndroidLauncher {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGaTracker.send(new HitBuilders.EventBuilder().setCategory("AppLaunch").setAction("Social").build());
        mGame.setShowSocialOnMain(true);
    }
}
