/*
 * Hosts the libGDX game as an Android activity and bridges it to Facebook sessions, Google Play
 * Games sign-in and achievements, Google Analytics events, IabHelper activity results and alarms
 * timed to when lives are full. onCreate builds the game object mGame and plugs this activity into
 * it as the analytics, Play Games and notification provider. mGame is registered back as the
 * listener for Facebook, connection status and Play Games events. Lifecycle callbacks drive the
 * shared state: onStart may connect the GoogleApiClient, focus changes and pauses save or restore
 * life counters and schedule alarms, and onActivityResult routes each returned request code to its
 * handler.
 */
package com.velmetor.donutparty;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.velmetor.donutparty.core.VelmetorSignatureException;
import com.velmetor.donutparty.core.DonutParty;
import com.velmetor.donutparty.core.FacebookDataBundle;
import com.velmetor.donutparty.core.IGoogleAnalyticsProvider;
import com.velmetor.donutparty.core.IGooglePlayGamesHelper;
import com.velmetor.donutparty.core.IGooglePlayGamesListener;
import com.velmetor.donutparty.core.INotificationSetter;
import com.velmetor.donutparty.core.LanguagesManager;
import com.velmetor.donutparty.core.StaticDataHelper;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.io.IOException;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class AndroidLauncher extends AndroidApplication implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		IGoogleAnalyticsProvider,
		IGooglePlayGamesHelper,
		INotificationSetter {

	/**
	 * Same object as mGame, held under its Facebook listener type; onSessionStateChange reports
	 * through it.
	 */
	private FacebookDataBundle.IFacebookListener mFbListener;
	
	private UiLifecycleHelper mUiHelper;
	/**
	 * Arms one automatic sign-in resolution. onConnectionFailed clears it on first use, so later
	 * automatic failures open no resolution screen unless the user clicked sign-in.
	 */
	private boolean mAutoStartSignInFlow = true;
	protected DonutParty mGame;

	/**
	 * First of three pieces that onCreate joins, in the order sSerialVersionUID + s3 + s4, into
	 * the string passed to the IabHelper constructor.
	 */
	private static final String sSerialVersionUID = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAg3WYfkmaAd00031SOB4P9meBTOkYzyXLGHd4SIV9U5/K";

	private IabHelper mIabHelper;

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms, small enough for int arithmetic before widening to long.
	 */
	private static final long HOUR_MILLIS = 1000 * 60 * 60 * 1;
	/**
	 * 3,600,000 * 24 * 7 = 604,800,000 ms; the second alarm in setLifeFullNotification fires this
	 * far ahead.
	 */
	private static final long WEEK_MILLIS = HOUR_MILLIS * 24 * 7;

	private GoogleApiClient mGoogleApiClient;
	/**
	 * Set by signInClicked so a following connection failure still gets a resolution attempt after
	 * the automatic one is used up.
	 */
	private boolean mPlayGamesSignInClicked;
	// Request code to use when launching the resolution activity
	private static final int RC_SIGN_IN = 9001;
	private static final int RC_DISPLAY_ACHIEVEMENTS = 9002;


    private AndroidFacebookSDK mAndroidFacebookSDK;


	private IGooglePlayGamesListener mGooglePlayGamesListener;
	
	/**
	 * True while a resolution activity launched with RC_SIGN_IN is pending; blocks further
	 * attempts until onActivityResult clears it.
	 */
	private boolean mResolvingConnectionFailure;
	
	/**
	 * The two request codes keep the two alarms' PendingIntents distinct even though both wrap the
	 * same Intent.
	 */
	public static final int RC_NOTIFY = 9555;
	public static final int RC_NOTIFY_WEEK = 9556;
	
	private GoogleAnalytics mGoogleAnalytics;
	protected Tracker mGaTracker;

	private static final String TRACKING_PREF_KEY = "trackingPreference";
	// SharedPreferences holds its listeners weakly, so this one is kept here.
	private SharedPreferences.OnSharedPreferenceChangeListener mTrackingPrefListener;
	private static final int GA_DISPATCH_PERIOD_SECONDS = 30;
	private static final boolean GA_DRY_RUN = false;
	
	public void showReviewUI() {
		final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
	    try {
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
	    } catch (ActivityNotFoundException anfe) {
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));    
	   	}		
	}
	
	@Override
	protected void	onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);

        // Position 1 puts BouncyCastle ahead of the platform providers for later JCA lookups that
        // do not name a provider.
        Security.insertProviderAt(new BouncyCastleProvider(), 1); 

        // The app is in front, so pending life alarms are removed.
        cancelFullLifeNotification();
        
		
        String s3 = "+fkKlSZwkmi9bYC5q1kWz3l1L86rCtBEf2MJgHbqVK1iIpPuQVCCv7rM8mKQ1xWTA0m35v6moUmpJzTC1K6IDctcsCJ0cKBy7lSeqhipFT7B5Kzp+C2GjiXG3M";
        String s4 = "kvecgZruGmIf7pqlpXFw+Q7W4oQ7z5rIGQSh21BY7bJoPxKUWvzNdEi/VNU9mMfc3OtLiK2t6BTqJhoIwxioDxZhzkqx2qHOqKYW7dmZgIdFmz//I+F+spDKPKKe+Q3uTL5iONzCOZ0j6IBYZlK+09ZXJAxvQx754eiEIj1qcS+Ngm0wIDAQAB";

				
		// The joined string depends on the order of the three pieces.
		mIabHelper = new IabHelper(this, sSerialVersionUID+s3+s4);
		
		// mSessionCallback is set by a field initializer, which runs before onCreate, so it is not
		// null here.
		mUiHelper = new UiLifecycleHelper(this, mSessionCallback);
		mUiHelper.onCreate(savedInstanceState);

        AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();

		VelmetorPublicSigner cps = null;
		try {
		cps = new VelmetorPublicSigner("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCIZDPg7EWd27sr+ECrnDUS+1plhYj9W1JL1vUsTBcbcoVnBaRKKtjQiLphWV1hwc8e4kYzM7y6EYt9xkwsG9xRvU+1Q2G5Z/feF9I6CGjaLNrxvXkOXMy15UxI5rmFzvQUlAzgQy39CH/Vkl9911a1c/v2DgI6VURKzm5zyK9HMQIDAQAB"); 
		} catch (VelmetorSignatureException ec) {
			// A VelmetorSignatureException from the constructor becomes an unchecked exception, so
			// onCreate aborts and the activity does not start.
			throw new RuntimeException("SIG SEGV 03");
		}

		mAndroidFacebookSDK = new AndroidFacebookSDK(this);
		AndroidAsyncHttpClientFactory aahcf = new AndroidAsyncHttpClientFactory(this);

		// The game gets the device's ANDROID_ID, the package name and the helpers built above; the
		// listener wiring below needs this object.
		mGame = new DonutParty(Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID), this.getPackageName(), aahcf, mAndroidFacebookSDK, mIabHelper, cps);

		mGame.setGoogleAnalyticsProvider(this);
		mGame.setGooglePlayGamesHelper(this);

		aahcf.setConnectionStatusListener(mGame);
				
		mAndroidFacebookSDK.setListener(mGame);
		mFbListener = mGame;
		
		mGooglePlayGamesListener = mGame;

		// Must precede the client builder, because initialize sets up graphics, whose view hosts
		// Play Games popups.
		initialize(mGame, cfg);
		// The client is only built here; connecting starts in onStart or signInClicked.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
		.setViewForPopups(graphics.getView())
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
		.addApi(Games.API).addScope(Games.SCOPE_GAMES)
		.build();
		
        mGoogleAnalytics = GoogleAnalytics.getInstance(this);
        mGoogleAnalytics.getLogger().setLogLevel(Logger.LogLevel.INFO);

        // Set the interval at which dispatch will occur.
        mGoogleAnalytics.setLocalDispatchPeriod(GA_DISPATCH_PERIOD_SECONDS);

        // Set dryRun to true to turn off real hit dispatch.
        mGoogleAnalytics.setDryRun(GA_DRY_RUN);
        
		// Keep the analytics app opt-out in sync with the tracking preference.
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference reads as false, so tracking stays on until the user opts out.
		boolean optOut = pref.getBoolean(TRACKING_PREF_KEY, false);
		mGoogleAnalytics.setAppOptOut(optOut);
		
		pref.registerOnSharedPreferenceChangeListener(mTrackingPrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(
					SharedPreferences sharedPreferences, String key) {
				// Other preference changes are ignored; only the tracking key updates the opt-out.
				if (key.equals(TRACKING_PREF_KEY)) {
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(sharedPreferences.getBoolean(key, false));
				}
		}});
		
        mGaTracker = mGoogleAnalytics.newTracker(R.xml.global_tracker);

		// Each launch sends this event; the two subclasses send a second launch event after
		// calling super.onCreate.
		mGaTracker.send(new HitBuilders.EventBuilder().setCategory("AppLaunch").setAction("Normal").build());
		
	}
	
	@Override
	public void onResume() {
		super.onResume();

        cancelFullLifeNotification();

		Session session = Session.getActiveSession();
		// Re-reports an opened or closed Facebook session on each resume, so the game is told the
		// current open state whenever it returns.
		if (session != null &&
		       (session.isOpened() || session.isClosed()) ) {
		    onSessionStateChange(session, session.getState(), null);
		}
		mUiHelper.onResume();
	}
	
	@Override
	public void onWindowFocusChanged (boolean hasFocus) {
		// Gaining focus removes alarms and recomputes lives from saved preferences, while losing
		// focus saves them. The null guards skip both while the game or its prefs helper is not
		// yet available.
		if (hasFocus) {

            cancelFullLifeNotification();

            if (mGame != null && mGame.getPrefsHelper() != null)
                mGame.calculateLifeStatsFromPrefs();
        } else {

            if (mGame != null && mGame.getPrefsHelper() != null)
                mGame.saveLifePrefs();
        }
	}
	
	@Override
	public void onPause() {
		mUiHelper.onPause();
		if (null != mGame) {
			mGame.maybeSaveGameState();

            mGame.stopLifeReplenishTimer();

            // LifeNotificationsEnabled counts as true when never set.
            if (mGame.getPrefsHelper() != null && mGame.getPrefsHelper().getBool("LifeNotificationsEnabled", true)) {
                long millisToFullLives = mGame.getMillisToFullLives();
                // A partly full count uses a fixed 14,400,000 ms (4 hours) instead of the computed
                // time. For example, if sMaxLives were 5, having 2 lives sets the alarm 4 hours
                // ahead. At 0 lives or at the maximum, getMillisToFullLives is used.
                if (StaticDataHelper.CurrentLives > 0 && StaticDataHelper.CurrentLives < DonutParty.sMaxLives)
                    millisToFullLives = 14400000L;

                // Only a positive delay schedules alarms; zero or less schedules nothing.
                if (millisToFullLives > 0)
                    setLifeFullNotification(millisToFullLives);
            }
        }

        super.onPause();
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook session and helper first, whatever its request code,
        // and is then dispatched below.
        Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
        mUiHelper.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
			// Clearing both flags lets onConnectionFailed attempt resolution again on the next
			// failure.
			mPlayGamesSignInClicked = false;
			mResolvingConnectionFailure = false;
	    	
	    	if (resultCode == RESULT_OK) {
	    		// If the error resolution was successful we should continue
	    		// processing errors.
	    		mGoogleApiClient.connect();
	    	} else if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
	    	      // This result indicates that the user should disconnect and reconnect. Call connect again
	    	      // to reconnect. An internal client error or problem has occurred
	    	      // that can be resolved by reconnecting.
	    		mGoogleApiClient.connect();
	    	} else if (resultCode == RESULT_CANCELED) {
				// User intentionally cancelled this sign in attempt.
				// Mark the user as 'don't auto-connect', which will skip
				// the auto-connect logic in onStart.
				if (mGame != null && mGame.getPrefsHelper() != null) {
					// Storing false stops onStart from auto-connecting on later starts.
					mGame.getPrefsHelper().putBool("AutoLogInGp", false);
					mGame.getPrefsHelper().save();	    				
				}
				mGoogleApiClient.disconnect();
			} else {
				BaseGameUtils.showActivityResultError(this,requestCode,resultCode, R.string.sign_in_failed);
				
				if (mGame != null && mGame.getPrefsHelper() != null) {
					// Any other failure also turns off auto-connect after the error dialog.
					mGame.getPrefsHelper().putBool("AutoLogInGp", false);
					mGame.getPrefsHelper().save();
				}

			}
        } else if (requestCode == RC_DISPLAY_ACHIEVEMENTS
        		&& resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
			// user signed out

			mGooglePlayGamesListener.setSkipResetAutoLoginPlayGamesOnDisconnect(true);
			mPlayGamesSignInClicked = false;
			// The listener is marked to skip its auto-login reset before it hears of the
			// disconnect. The client is disconnected only if it is still connected.
			if (mGoogleApiClient.isConnected()) {
				mGoogleApiClient.disconnect();
			}
			mGooglePlayGamesListener.onDisconnected();

			// With no Facebook data bundle, progress is reset. postRunnable runs it on the libGDX
			// render thread, not on the UI thread that delivers this result.
			if (mGame.getFacebookDataBundle() == null) {
	    		Gdx.app.postRunnable(new Runnable() {
	    			@Override
	    			public void run() {
	    	    		mGame.resetProgress();
	    			}
	    		});
			}			
		} else if (mIabHelper != null &&
					mIabHelper.handleActivityResult(requestCode, resultCode, data)) {
			// handled by the in-app billing helper
		} else {
            // Results that no branch claims, including those IabHelper declines, reach the
            // superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
    	// Saves state and stops the timer, then releases the helpers and nulls them so later null
    	// checks, such as the one in onActivityResult, skip them.
    	super.onDestroy();
    	if (null != mGame) {
	    	mGame.maybeSaveGameState();
	    	mGame.stopLifeReplenishTimer();
    	}
    	if (mUiHelper != null) {
    		mUiHelper.onDestroy();
    		mUiHelper = null;
    	}
    	if (mIabHelper != null) {
    		mIabHelper.dispose();
    		mIabHelper = null;
    	}
    }
    
    public final void fetchAppRequests() {
    	if (mAndroidFacebookSDK != null) {
    		mAndroidFacebookSDK.getAppRequests();
    	}
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mUiHelper.onSaveInstanceState(outState);
    }
    
    /**
     * A null session counts as not open; only the open flag reaches the listener.
     */
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // tell the listener whether the session is open
        mFbListener.onSessionStateChanged(session != null && session.isOpened());
    }

	private Session.StatusCallback mSessionCallback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	        onSessionStateChange(session, state, exception);
	    }
	};

	@Override
	protected void onStart() {
		super.onStart();
		if (mGame != null && mGame.getPrefsHelper() != null) {
			if (null != mGoogleApiClient) {
				// AutoLogInGp defaults to true, so auto-connect happens until a cancelled or
				// failed sign-in stores false.
				if (mGame.getPrefsHelper().getBool("AutoLogInGp", true)) {
					mGoogleApiClient.connect();
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// unbind from playgames when we stop
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();

			if (mGooglePlayGamesListener != null)
			{
				mGooglePlayGamesListener.onDisconnected();
			}
		}
	
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (mGooglePlayGamesListener != null) {
			mGooglePlayGamesListener.onConnected();	
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects at once after any suspension, whatever the cause.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

        // Example: on first start, auto-connect fails and needs sign-in. mAutoStartSignInFlow is
        // true, so it is cleared, mResolvingConnectionFailure is set and the resolution screen
        // opens with RC_SIGN_IN, whose result arrives in onActivityResult. If no resolution can be
        // started, the flag is reset at once. The listener hears of the disconnect in both cases,
        // but not while a resolution is already pending.
        if (!mResolvingConnectionFailure) {
        	
        	if (mPlayGamesSignInClicked || mAutoStartSignInFlow) {
        		mAutoStartSignInFlow = false;
        		mPlayGamesSignInClicked = false;
        		mResolvingConnectionFailure = true;
        	
        		if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, LanguagesManager.getInstance().getString("GPlusGenericSignInError"))) {
        			mResolvingConnectionFailure = false;
        		}
        	}
			if (mGooglePlayGamesListener != null)
			{
				mGooglePlayGamesListener.onDisconnected();
			}
        }
	}

	@Override
	public void displayAchievements() {
		// Does nothing when not connected. A sign-out from the shown screen returns
		// RESULT_RECONNECT_REQUIRED under RC_DISPLAY_ACHIEVEMENTS.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Intent intent = Games.Achievements.getAchievementsIntent(mGoogleApiClient);
			startActivityForResult(intent, RC_DISPLAY_ACHIEVEMENTS);	
		}
	}

	/**
	 * Returns null when not signed in or when the fetch fails. GoogleAuthUtil.getToken blocks on
	 * the network, so callers should stay off the main thread. A UserRecoverableAuthException
	 * opens its consent screen under RC_SIGN_IN, so cancelling it goes through the sign-in branch
	 * of onActivityResult and turns off auto-connect.
	 */
	@Override
	public String getAccessToken() {
		String token = null;
		if (isSignedIn()) {

			String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
			
			try {
				token = GoogleAuthUtil.getToken(
						getApplicationContext(), accountName, "oauth2:profile email");
			} catch (IOException transientEx) {
	    	    Gdx.app.log("PLAYGAMES", transientEx.getMessage());
			} catch (UserRecoverableAuthException e) {
				startActivityForResult(e.getIntent(), RC_SIGN_IN);
	        } catch (GoogleAuthException authEx) {
	    	    Gdx.app.log("PLAYGAMES", authEx.getMessage());
	    	}
		
		} else {
	    	Gdx.app.log("PLAYGAMES", "tried to get access token when not signed in");
		}
		return token;
	}

	@Override
	public String getId() {
		// Returns null if not signed in, if there is no current person, or if that person has no
		// id.
		String rv = null;
		if (isSignedIn()) {
			if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
				Person cp = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
				if (cp.hasId()) {
					rv = cp.getId();
				} else {
			    	Gdx.app.log("PLAYGAMES", "currentperson has no id");
				}
			} else {
		    	Gdx.app.log("PLAYGAMES", "no currentperson");
			}
		} else {
	    	Gdx.app.log("PLAYGAMES", "tried to get id when not signed in");
		}
		return rv;
	}

	@Override
	public boolean isSignedIn() {
		return (mGoogleApiClient != null && mGoogleApiClient.isConnected());
	}

	@Override
	public void signInClicked() {
		// start the asynchronous sign in flow
		mPlayGamesSignInClicked = true;
		
		// The flag set above lets onConnectionFailed show a resolution even after the automatic
		// attempt is spent.
		mGoogleApiClient.connect();
		

	}

	@Override
	public void signOutClicked() {
		// sign out.
		mPlayGamesSignInClicked = false;
		// The listener is told of the disconnect whether or not the client was connected.
		Games.signOut(mGoogleApiClient);
		if (mGoogleApiClient.isConnected()) {	
			mGoogleApiClient.disconnect();
		}
		mGooglePlayGamesListener.onDisconnected();
	}

	@Override
	public boolean unlockAchievement(String id) {
		// True only means the request was sent on a connected client; the returned PendingResult
		// is not awaited, so success of the unlock is not reported.
		boolean rv = false;
		if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
			Games.Achievements.unlock(mGoogleApiClient, id);
			rv = true;
		}
		return rv;
	}

	@Override
	public boolean incrementAchievement(String id, int increment) {
		// As in unlockAchievement, true means sent, not confirmed.
		boolean rv = false;
		if (null != mGoogleApiClient && mGoogleApiClient.isConnected()) {
			Games.Achievements.increment(mGoogleApiClient, id, increment);
			rv = true;
		}
		return rv;
	}

	@Override
	public void event(String category, String action) {
		// Events are dropped while no tracker exists.
		if (mGaTracker != null) {
			mGaTracker.send(new HitBuilders.EventBuilder(category, action).build());
		}
	}

	@Override
	public void event(String category, String action, String label, long value) {
		if (mGaTracker != null) {
			mGaTracker.send(new HitBuilders.EventBuilder()
					.setCategory(category)
					.setAction(action)
					.setLabel(label)
					.setValue(value)
					.build());
		}
	}


	@Override
	public void cancelFullLifeNotification() {
		// cancel either notification
        Intent i = new Intent(this, LifeAlarmReceiver.class);
        // Cancelling matches a PendingIntent by request code and Intent, so both codes used in
        // setLifeFullNotification are rebuilt with the same Intent.
        PendingIntent pi = PendingIntent.getBroadcast(this, RC_NOTIFY, i, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		if (pi != null) 
			am.cancel(pi);

		pi = PendingIntent.getBroadcast(this, RC_NOTIFY_WEEK, i, PendingIntent.FLAG_UPDATE_CURRENT);
		if (pi != null) 
			am.cancel(pi);
	}

	@Override
	public void setLifeFullNotification(long millisToFullLives) {
		Intent i = new Intent(this, LifeAlarmReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(this, RC_NOTIFY, i, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		// RTC alarms use wall-clock time and do not wake the device. Because FLAG_UPDATE_CURRENT
		// reuses the same PendingIntent, a new set replaces the earlier alarm rather than adding
		// one. Example: a 14,400,000 ms delay fires 4 hours after the pause.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + millisToFullLives, pi);
		
		pi = PendingIntent.getBroadcast(this, RC_NOTIFY_WEEK, i, PendingIntent.FLAG_UPDATE_CURRENT);
		// The second alarm is one week (604,800,000 ms) ahead, whatever millisToFullLives is.
		am.set(AlarmManager.RTC, System.currentTimeMillis() + WEEK_MILLIS, pi);
		
	}
}
