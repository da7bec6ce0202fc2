package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Graph;
import com.facebook.Session;
import com.velmetor.donutparty.core.DataReader;
import com.velmetor.donutparty.core.DonutParty;
import com.velmetor.donutparty.core.DonutParty.GameState;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The three ways in (A1-A3) and the lives-full reminder between them (L1, L2). */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest {
	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager)RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** The game runs on the launcher's helpers, no reminder is left and the launch event is sent. */
	private static void assertLaunched(AndroidLauncher launcher, String launchAction) {
		DonutParty game = launcher.mGame;
		assertTrue(game.getHttpClientFactory() instanceof AndroidAsyncHttpClientFactory);
		assertTrue(game.getFacebook() instanceof AndroidFacebookSDK);
		// Launching clears both reminders.
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		assertTrue(launcher.mGaTracker.getHits().stream().anyMatch(hit -> "AppLaunch".equals(hit.get("&ec")) && launchAction.equals(hit.get("&ea"))));
	}

	@Test
	public void iconLaunchThenTheLivesFullNotificationOpensTheGame() throws Exception {
		// A1, L1, A2, L2. Two of five lives left from an earlier run.
		Graph.reset();
		// Lives stored from the earlier run; with 1-4 of them, leaving sets the 4-hour refill
		// reminder.
		RuntimeEnvironment.getApplication().getSharedPreferences("dpprefs.prf", Context.MODE_PRIVATE).edit().putInt("NumLives", 2).commit();
		// A progress file cut short (not whole Base64) counts as none.
		File meta = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Meta");
		meta.mkdirs();
		// The cut-short Base64 is the check here; the game still reaches the main menu.
		Files.writeString(new File(meta, "prog.dat").toPath(), "eyJVdGNUaW1lc3");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertLaunched(game.getController().get(), "Normal");
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		// The billing setup went through the launcher's IabHelper to the store.
		assertTrue(game.getGame().getIabMgr().getSetupSuccessful());

		// Leaving the game sets the refill reminder (4 hours, with 1-4 lives) and the weekly one.
		long left = System.currentTimeMillis();
		game.getController().pause().stop();
		// The refill reminder and the weekly one.
		assertEquals(2, alarms().getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm refill = alarms().peekNextScheduledAlarm();
		// Measured from just before pause(), within one second of 4 hours.
		assertEquals(4 * 3600000L, refill.triggerAtTime - left, 1000);

		alarms().fireAlarm(refill);
		// Lets the alarm's receiver run on the main looper and post the notification.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager notifications = (NotificationManager)RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(AndroidLauncherNotification.class.getName(), open.getComponent().getClassName());

		// The player taps it: the other reminder goes too.
		AndroidLauncher fromNotification = Robolectric.buildActivity(AndroidLauncherNotification.class, open).setup().get();
		assertLaunched(fromNotification, "LifeNotification");
		// The launcher's signer is in force: the shipped level data carries no signature.
		assertThrows(Exception.class, () -> fromNotification.mGame.getDataReader().ReadXml("levels/ds01.xml", DataReader.XmlType.LEVEL));
	}

	@Test
	public void socialLaunchOpensTheInboxOfAFacebookPlayer() throws Exception {
		// A3. The player logged in to Facebook on an earlier run; a reminder is pending.
		Graph.reset();
		// Opening a session and then dropping the active one leaves a stored login, as from an
		// earlier run, rather than a live session.
		Session.openActiveSession(Robolectric.buildActivity(Activity.class).get(), true, null, null);
		Session.setActiveSession(null);
		// A launcher that is only built schedules the reminder in an hour; the count of two
		// confirms both are pending.
		Robolectric.buildActivity(AndroidLauncher.class).get().setLifeFullNotification(3600000L);
		assertEquals(2, alarms().getScheduledAlarms().size());

		GameHarness game = new GameHarness(AndroidLauncherSocial.class);
		assertLaunched(game.getController().get(), "Social");
		// A plain launch of a Facebook player opens the leaderboard; this one opens the inbox.
		assertTrue(game.untilState(GameState.SOCIAL_INBOX, 600));
	}
}
