/*
 * Drives one session through GameHarness: from the main menu into the first level of the first
 * city, then out of it through the back button and the end-game confirm. It checks that the lost
 * level costs a life, adds one step to the losses achievement, and leaves a LOSE tracking hit but
 * no PLAY hit once the tracking preference flips. Pausing the activity then shows that a life
 * short schedules two reminder alarms and that resuming clears them.
 */
package com.velmetor.donutparty;

import static com.velmetor.donutparty.FacebookJobsTest.hit;
import static com.velmetor.donutparty.GameHarness.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.facebook.Graph;
import com.google.android.gms.games.Games;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.LevelSelectGridItem;
import com.velmetor.donutparty.core.StaticDataHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LifeReminderJobsTest {

	// K3 and M (a lost level counts towards its achievement and is tracked), L6 (opting out and
	// back in while the game runs), L1 (with all lives and with one lost), L2
	@Test
	public void aLostLevelCountsAndItsLifeIsRemindedOf() throws Exception {
		Graph.reset();
		// Achievement steps are reset so the single loss counted below comes from this test alone.
		Games.Achievements.reset();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 600));
		AlarmManager alarms = (AlarmManager)RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		// With every life still held, leaving the app sets no reminder, so the shadow AlarmManager
		// stays empty.
		game.getController().pause();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
		game.getController().resume();
		game.frames(60);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(game.getController().get());
		// The preference is set before the level starts, and the PLAY hit below is absent under
		// it.
		settings.edit().putBoolean("trackingPreference", true).commit();
		game.tap(game.actors(CityMenuItem.class).get(0));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 300));
		game.frames(30);
		game.tap(game.actors(LevelSelectGridItem.class).get(0));
		assertEquals(GameState.LEVEL_PREAMBLE, game.getState());
		game.frames(30);
		game.tap((Actor)field(game.getGame().getPreambleContent(), "mPlayButton"));
		assertTrue(game.untilState(GameState.PLAYING, 600));
		assertFalse(hit(game, "LEVEL", "PLAY", "0,0", 1L));
		// Flipped while the level runs, so the LOSE hit recorded later reflects the changed
		// preference.
		settings.edit().putBoolean("trackingPreference", false).commit();
		game.frames(60);
		// the first tap puts away the card with the level's goal
		game.tap(game.getGame().getHudCard());
		game.tap((Actor)field(game.getGame().getScreen(), "mButtonBack"));
		assertEquals(GameState.ENDGAME_CONFIRM, game.getState());
		game.frames(30);
		game.tap((Actor)field(game.getGame().getEndGameConfirmDialogContent(), "mEndGameButton"));
		assertTrue(game.untilState(GameState.LOSE, 120));
		// Ending the level through the confirm dialog costs one life, taking the count from five
		// to four.
		assertEquals(4, StaticDataHelper.CurrentLives);
		assertEquals(1, Games.Achievements.getSteps("ACHIEVEMENT_ID_LOSSES"));
		assertTrue(hit(game, "LEVEL", "LOSE", "0,0", 1L));
		game.frames(30);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
		game.frames(30);
		game.back();
		// BACK steps out one screen at a time: from the loss screen to the level card, then to the
		// level map.
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 120));

		// away with a life short: reminded in 4 hours, and again in a week; back, no reminders
		game.getController().pause();
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, scheduled.size());
		long now = System.currentTimeMillis();
		// The 5-second tolerance covers the time between scheduling on pause and reading the clock
		// here; 4 * 3600 is 14400 seconds.
		assertEquals(4 * 3600, (scheduled.get(0).getTriggerAtMs() - now) / 1000, 5);
		// The weekly reminder comes second: 7 * 24 * 3600 is 604800 seconds.
		assertEquals(7 * 24 * 3600, (scheduled.get(1).getTriggerAtMs() - now) / 1000, 5);
		game.getController().resume();
		assertEquals(0, shadowOf(alarms).getScheduledAlarms().size());
	}
}
