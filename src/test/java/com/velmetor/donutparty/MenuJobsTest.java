package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.badlogic.gdx.graphics.glutils.FileTextureData;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.TimeUtils;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.Dialog;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.LevelSelectGridItem;
import com.velmetor.donutparty.core.SoundKeys;
import com.velmetor.donutparty.core.StarRating;
import com.velmetor.donutparty.core.StaticDataHelper;
import com.velmetor.donutparty.core.Utilities;

import java.time.Duration;
import java.util.List;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** Start, main menu, settings, level map and level card (issue 7). */
@RunWith(RobolectricTestRunner.class)
// The game's clock (TimeUtils) follows the phone's clock, as the lives tests need; the same setting
// here lets all of this area's tests share one sandbox.
@Config(instrumentedPackages = "com.badlogic.gdx.utils.TimeUtils")
public class MenuJobsTest {
	/**
	 * Each test starts from the statics a fresh process would have, so lives or a city index set
	 * by one test cannot carry into the next.
	 */
	@Before
	public void newProcess() {
		MenuSavedState.newProcess();
	}

	// A5, D8: quitting during the splash keeps the saved lives and the time away.
	@Test
	public void backDuringTheSplashQuits() throws Exception {
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		// A player who has played, with one life, saved 45 minutes ago with 20 minutes to the next.
		MenuSavedState.prefs().edit().putInt("NumLives", 1).putLong("LifeTimeRemaining", 20 * 60 * 1000)
			.putLong("LastSaveTime", TimeUtils.millis() - 45 * 60 * 1000).putInt("ContinueCityIndex", 0).putInt("ContinueLevelIndex", 0).commit();
		// Two frames in, the game is still on its splash, which reports itself as LOADING.
		GameHarness game = new GameHarness(AndroidLauncher.class);
		game.frames(2);
		assertEquals(GameState.LOADING, game.getState());

		// BACK on the splash finishes the activity at once, without leaving LOADING for the menu.
		game.back();
		game.frames(1);
		assertTrue(game.getController().get().isFinishing());
		assertEquals(GameState.LOADING, game.getState());
		// Pause, stop and destroy follow in the order Android uses when an activity finishes, and
		// pausing is where the lives and save time are written.
		game.pause();
		game.getController().stop().destroy();

		// One more minute away makes 45 + 1 = 46 minutes since the save.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		game = new GameHarness(AndroidLauncher.class);
		// Loading takes hundreds of frames, hence the wide limit.
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
		// 10 + 46 minutes since the last life: one more, and 4 minutes to the next
		assertEquals(2, StaticDataHelper.CurrentLives);
		// With 20 of 30 minutes left at the save, 10 + 46 = 56 minutes passed: one life at 30, so
		// the timer restarted 26 minutes ago.
		long sinceLastLife = TimeUtils.timeSinceMillis((long)GameHarness.field(game.getGame(), "mLifeReplenishTimerStarted"));
		assertEquals(26, sinceLastLife / 60000);
	}

	// A4 (the music loading starts), B8, C1, C2, C3, C6, C8 from the menu
	@Test
	public void settingsAreSavedPreferencesTheGameObeys() throws Exception {
		// One life short, so leaving the app would set the "lives full" reminder.
		MenuSavedState.prefs().edit().putInt("NumLives", 4).commit();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
		// The menu starts its music on arrival, before any setting is touched.
		assertTrue(MenuSavedState.musicPlaying());
		// Frames let the menu finish appearing so taps land on settled actors.
		game.frames(60);

		game.tap(game.image("ui/settings_gear.png"));
		assertTrue(game.untilState(GameState.SETTINGS, 10));
		game.frames(40);

		game.tap(game.label("Sound"));
		assertFalse(MenuSavedState.prefs().getBoolean("SoundEnabled", true));
		// The count is read after sound is off, so the next taps show whether a click was played.
		int sounds = MenuSavedState.soundsPlayed();
		// Index of the playing track among the three music keys, so it can be chosen again below.
		int track = List.of(SoundKeys.MUSIC, SoundKeys.MUSIC2, SoundKeys.MUSIC3).indexOf(GameHarness.field(game.getGame().getSoundPlayer(), "mCurMusicKey"));
		game.tap(game.label("Music"));
		assertFalse(MenuSavedState.prefs().getBoolean("MusicEnabled", true));
		assertFalse(MenuSavedState.musicPlaying());
		assertEquals("no click with sound off", sounds, MenuSavedState.soundsPlayed());
		game.tap(game.label("Sound"));
		assertTrue(MenuSavedState.prefs().getBoolean("SoundEnabled", false));
		assertTrue(MenuSavedState.soundsPlayed() > sounds);
		// The game's Random seeded so that music turned back on picks the track that was stopped.
		long seed = 0;
		// java.util.Random gives the same sequence for the same seed, so sRandom's first
		// nextInt(3) after setSeed equals this one.
		while (new Random(seed).nextInt(3) != track) {
			seed++;
		}
		Utilities.sRandom.setSeed(seed);
		game.tap(game.label("Music"));
		assertTrue(MenuSavedState.prefs().getBoolean("MusicEnabled", false));
		assertTrue(MenuSavedState.musicPlaying());

		// The alarm shadow is taken once and read after each pause.
		ShadowAlarmManager alarms = shadowOf((AlarmManager)game.getController().get().getSystemService(Context.ALARM_SERVICE));
		game.tap(game.label("Life notifications"));
		assertFalse(MenuSavedState.prefs().getBoolean("LifeNotificationsEnabled", true));
		// Reminders are only set when the app pauses, so pausing is what tests the switch.
		game.pause();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		game.getController().resume();
		game.frames(2);
		game.tap(game.label("Life notifications"));
		assertTrue(MenuSavedState.prefs().getBoolean("LifeNotificationsEnabled", false));
		game.pause();
		// Expected trigger time, checked to within a minute either side.
		long inFourHours = System.currentTimeMillis() + 4 * 60 * 60 * 1000;
		assertEquals(2, alarms.getScheduledAlarms().size());
		assertEquals(inFourHours, alarms.peekNextScheduledAlarm().getTriggerAtMs(), 60000);
		game.getController().resume();
		game.frames(2);
		// Coming back to the app cancels the reminders it set on leaving.
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		game.tap(game.label("Help"));
		// Each link opens a VIEW intent for its page.
		assertViewed(game, "https://example.com/help");
		game.tap(game.label("Terms"));
		assertViewed(game, "https://example.com/terms");
		game.tap(game.label("Privacy"));
		assertViewed(game, "https://example.com/privacy");

		game.tap(game.image("ui/dialog_x.png"));
		game.frames(40);
		assertEquals(GameState.MAIN_MENU, game.getState());
		// No settings label remains once the dialog has closed.
		assertNull(game.label("Sound"));
	}

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call checks the one started
	 * by the tap just before.
	 */
	private static void assertViewed(GameHarness game, String url) {
		Intent intent = shadowOf(game.getController().get()).getNextStartedActivity();
		assertNotNull(url, intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}

	// B12, B2, B1, D1, E1, E9, D5, D2, and BACK on a confirm dialog, the level card and the level map (O)
	@Test
	public void cityListLevelMapAndLevelCard() throws Exception {
		// Donut School half done; its third level won with 3 stars.
		MenuSavedState.writeProgress("[" + MenuSavedState.levels(1, 2, 3, 2, 1) + "]");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
		game.frames(60);
		List<String> texts = game.texts();
		// Five of ten levels won is "5/10"; stars 1 + 2 + 3 + 2 + 1 = 9 of 10 × 3 = 30 is "9/30".
		assertTrue(texts.toString(), texts.containsAll(List.of("Donut School", "5/10", "9/30")));
		// Two further cities are shown as not yet available.
		assertEquals(texts.toString(), 2, texts.stream().filter("Coming Soon"::equals).count());

		// BACK closes a confirm dialog (here the lives offer) and stays on the menu.
		game.tap(game.image("ui/life_heart.png"));
		game.frames(40);
		assertEquals(1, game.actors(Dialog.class).size());
		game.back();
		game.frames(40);
		assertEquals(0, game.actors(Dialog.class).size());
		assertEquals(GameState.MAIN_MENU, game.getState());

		// Continue opens the first level not yet won.
		game.tap(game.label("Continue"));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 10));
		game.frames(40);
		// The sixth level is the first after the five won, so it has no stars and a best score of
		// 0.
		assertCard(game, "Donut School", 0, "Best score: 0", 6);
		game.tap(game.image("ui/dialog_x.png"));
		game.frames(40);
		assertEquals(GameState.MAIN_MENU, game.getState());

		// The tapped city's picture flies off from where it sits.
		CityMenuItem city = game.actors(CityMenuItem.class).get(0);
		// The picture's place is taken before the tap, as the flight starts from there.
		Vector2 at = city.getCityImage().localToStageCoordinates(new Vector2());
		game.tap(city);
		// Read straight after the tap, before frames move the copy far from its start.
		assertEquals(at.y, ((Image)GameHarness.field(game.getGame().getScreen(), "mCityGhostImage")).getY(), 30);
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 200));
		game.frames(60);
		assertTrue(game.texts().containsAll(List.of("Donut School", "5/10", "9/30")));
		// Not every level has its cup yet: no way on to the next city.
		assertNull(game.image("ui/skyline_san_diego_photo.png"));

		// The third level: 3 stars and score 100 + 2 = 102, with number 3 on its cup.
		game.tap(game.actors(LevelSelectGridItem.class).get(2));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 10));
		game.frames(40);
		assertCard(game, "Donut School", 3, "Best score: 102", 3);
		game.back();
		game.frames(40);
		assertEquals(GameState.LEVEL_SELECT_SINGLE, game.getState());
		// The card's labels are gone after BACK.
		assertNull(game.label("Best score: 102"));

		// A locked level does not open.
		game.tap(game.actors(LevelSelectGridItem.class).get(7));
		game.frames(10);
		assertEquals(GameState.LEVEL_SELECT_SINGLE, game.getState());

		ScrollPane levels = game.actors(ScrollPane.class).get(0);
		// Dragging upward scrolls the map down.
		game.drag(360, 900, 360, 700);
		game.frames(60);
		float scrolled = levels.getScrollPercentY();
		assertTrue(scrolled > 0);
		game.tap(game.image("ui/back_arrow.png"));
		assertTrue(game.untilState(GameState.MAIN_MENU, 100));
		game.frames(60);
		game.tap(game.actors(CityMenuItem.class).get(0));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 200));
		game.frames(10);
		// Leaving for the menu and opening the city again keeps the map where it was scrolled.
		assertEquals(scrolled, levels.getScrollPercentY(), 0.001f);

		// BACK on the level map returns to the menu.
		game.back();
		assertTrue(game.untilState(GameState.MAIN_MENU, 100));
	}

	/** The level card: city name, gold stars, best score and the level's number on its cup. */
	private static void assertCard(GameHarness game, String city, int stars, String best, int number) throws Exception {
		assertNotNull(game.label(city));
		assertNotNull(game.label(best));
		// Only the card's rating uses the big stars.
		int gold = 0;
		for (StarRating rating : game.actors(StarRating.class)) {
			gold += count(rating, "ui/star_left_big.png") + count(rating, "ui/star_big.png") + count(rating, "ui/star_right_big.png");
		}
		assertEquals(stars, gold);
		// The cup shows the level's number as its own image.
		assertNotNull(game.image("ui/level_number_" + number + ".png"));
	}

	/**
	 * Counts visible Images drawn from that texture file in the actor and everything below it; a
	 * texture not loaded from a file never matches.
	 */
	private static int count(Actor actor, String texturePath) {
		int found = 0;
		if (actor.isVisible() && actor instanceof Image && ((Image)actor).getDrawable() instanceof TextureRegionDrawable) {
			Object data = ((TextureRegionDrawable)((Image)actor).getDrawable()).getRegion().getTexture().getTextureData();
			if (data instanceof FileTextureData && ((FileTextureData)data).getFileHandle().path().equals(texturePath)) {
				found++;
			}
		}
		if (actor instanceof Group) {
			for (Actor child : ((Group)actor).getChildren()) {
				found += count(child, texturePath);
			}
		}
		return found;
	}

	// D4, H1, H3, and BACK on the city transition (O)
	@Test
	public void nextCityButtonTravelsToTheNextCity() throws Exception {
		// Ten levels with two stars each: "10/10" and 20 of 30 stars.
		MenuSavedState.writeProgress("[" + MenuSavedState.levels(2, 2, 2, 2, 2, 2, 2, 2, 2, 2) + "]");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
		game.frames(60);
		game.tap(game.actors(CityMenuItem.class).get(0));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 200));
		game.frames(60);
		assertTrue(game.texts().containsAll(List.of("10/10", "20/30")));

		// The next city's photo waits below the last level.
		game.drag(360, 1000, 360, 300);
		game.frames(90);
		game.tap(game.image("ui/skyline_san_diego_photo.png"));
		assertTrue(game.untilState(GameState.CITY_TRANSITION, 100));
		assertTrue(game.texts().toString(), game.texts().contains("Sunny donuts by the bay!"));
		// BACK is ignored during the trip.
		game.back();
		assertEquals(GameState.CITY_TRANSITION, game.getState());
		// Continue shows once the trip is over.
		Actor continueButton = game.label("Continue").getParent().getParent();
		// The button first stays untouchable, then becomes touchable before 700 frames have
		// passed.
		assertTrue(game.frames(() -> !continueButton.isTouchable(), 10));
		assertTrue(game.frames(continueButton::isTouchable, 700));
		game.frames(40);
		game.tap(game.label("Continue"));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 200));
		game.frames(30);
		List<String> texts = game.texts();
		// The new city has three levels: none won, 0 of 9 stars.
		assertTrue(texts.toString(), texts.containsAll(List.of("San Diego", "0/3", "0/9")));
		// Each city has its own place in the list.
		assertEquals(0, game.actors(ScrollPane.class).get(0).getScrollPercentY(), 0.001f);
	}
}
