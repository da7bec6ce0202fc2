package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.velmetor.donutparty.core.CityMenuItem;
import com.velmetor.donutparty.core.Dialog;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.GamePlayStateInfo;
import com.velmetor.donutparty.core.HudCard;
import com.velmetor.donutparty.core.LevelSelectGridItem;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/** Entering and leaving a level, lives, the saved round and the review prompt (issue 7). */
@RunWith(RobolectricTestRunner.class)
// The game's clock (TimeUtils) follows the phone's clock, so a test can let half an hour pass.
@Config(instrumentedPackages = "com.badlogic.gdx.utils.TimeUtils")
public class PlayJobsTest {
	/**
	 * One life's wait: each step of this length brings exactly one more life, as the first test
	 * checks.
	 */
	private static final Duration sHalfHour = Duration.ofMinutes(30);

	@Before
	public void newProcess() {
		MenuSavedState.newProcess();
	}

	/** From the main menu, through the city's level map, to a level's card. */
	private static void openCard(GameHarness game, int city, int level) throws Exception {
		// This first wait is long because it includes the app's start-up; the later waits follow a
		// single tap.
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
		// The frames after each state change let the new screen settle before its actors are
		// looked up and tapped.
		game.frames(60);
		// city and level are indexes into the actors as the harness lists them, counted from 0.
		game.tap(game.actors(CityMenuItem.class).get(city));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 200));
		game.frames(60);
		game.tap(game.actors(LevelSelectGridItem.class).get(level));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 10));
		game.frames(40);
	}

	/**
	 * Lets a label lookup serve as a condition for frames(...). BooleanSupplier cannot throw a
	 * checked exception, so the reflective one is rethrown unchecked.
	 */
	private static BooleanSupplier shows(GameHarness game, String text) {
		return () -> {
			try {
				return game.label(text) != null;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		};
	}

	/** The shown life countdown ("mm:ss"), or null. */
	private static String countdown(GameHarness game) throws Exception {
		for (Label label : game.actors(Label.class)) {
			// The label must also be found by game.label, so only a shown "mm:ss" counts. The
			// first such label wins.
			if (label.getText().toString().matches("\\d\\d:\\d\\d") && game.label(label.getText().toString()) != null) {
				return label.getText().toString();
			}
		}
		// No countdown is shown, for example when lives are full.
		return null;
	}

	// E5, E8, D9, D7, P2, and BACK while a level loads, in play, on its dialogs and on the card (O)
	@Test
	public void losingCostsALifeThatComesBackInHalfAnHour() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		openCard(game, 0, 0);
		game.tap(game.label("Play"));
		assertTrue(game.untilState(GameState.LOADING, 60));
		// BACK while the level loads does nothing.
		game.back();
		// One frame lets the BACK be handled before isFinishing is read.
		game.frames(1);
		assertFalse(game.getController().get().isFinishing());
		assertTrue(game.untilState(GameState.PLAYING, 900));
		game.frames(30);
		// The level's intro card, gone at the first tap.
		assertNotNull(game.label("Score 600 points in 15 moves!"));
		// An alpha above one half means the card is shown, not fading.
		assertTrue(game.actors(HudCard.class).get(0).getColor().a > 0.5f);
		game.tap(360, 640);
		game.frames(40);
		assertTrue(game.actors(HudCard.class).isEmpty());
		// BACK closes a confirm dialog over the round and the round goes on.
		game.tap(game.image("hud/button_purchase_moves.png"));
		game.frames(40);
		assertEquals(1, game.actors(Dialog.class).size());
		game.back();
		game.frames(40);
		assertEquals(0, game.actors(Dialog.class).size());
		assertEquals(GameState.PLAYING, game.getState());
		// Pausing writes the round, and resuming straight away lets play go on. A round in play
		// must be on file.
		game.pause();
		game.getController().resume();
		game.frames(2);
		assertNotNull(savedRound());

		// The first BACK asks to end the game, and a second BACK returns to play. The back arrow
		// below acts as the first BACK.
		game.back();
		assertEquals(GameState.ENDGAME_CONFIRM, game.getState());
		game.frames(40);
		game.back();
		assertEquals(GameState.PLAYING, game.getState());
		game.frames(40);
		game.tap(game.image("ui/back_arrow.png"));
		assertEquals(GameState.ENDGAME_CONFIRM, game.getState());
		game.frames(40);
		game.tap(game.label("End Game"));
		assertTrue(game.untilState(GameState.LOSE, 60));
		// Leaving play drops the saved round.
		assertNull(savedRound());
		game.frames(40);

		game.back();
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
		game.frames(40);
		game.tap(game.label("Retry"));
		assertTrue(game.untilState(GameState.PLAYING, 300));
		game.frames(40);
		game.tap(360, 640);
		game.frames(10);
		game.tap(game.image("ui/settings_gear.png"));
		assertEquals(GameState.SETTINGS, game.getState());
		game.frames(40);
		game.back();
		assertTrue(game.untilState(GameState.PLAYING, 60));
		game.frames(40);
		game.back();
		game.frames(40);
		game.tap(game.label("End Game"));
		assertTrue(game.untilState(GameState.LOSE, 60));
		game.frames(40);
		// The lose dialog's X leads to the level's card, as BACK does.
		game.tap(game.image("ui/dialog_x.png"));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
		game.frames(40);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 60));
		game.frames(90);

		// Two losses, two lives; the next one is on its way.
		assertNotNull(game.label("3"));
		String countdown = countdown(game);
		// Reads "29:", not "30:", because some seconds of frames have run since the loss.
		// String.valueOf makes the failure message, which is "null" when no countdown is shown.
		assertTrue(String.valueOf(countdown), countdown != null && countdown.startsWith("29:"));
		// The game's clock follows ShadowSystemClock (see @Config), so this moves the game half an
		// hour on at once.
		ShadowSystemClock.advanceBy(sHalfHour);
		assertTrue(game.frames(shows(game, "4"), 150));
		// Lets the next life's countdown start before it is read.
		game.frames(70);
		countdown = countdown(game);
		assertTrue(String.valueOf(countdown), countdown != null && countdown.startsWith("29:"));
		ShadowSystemClock.advanceBy(sHalfHour);
		assertTrue(game.frames(shows(game, "5"), 150));
		game.frames(70);
		// Full: no countdown, and no more lives come.
		assertNull(countdown(game));
		// A further half hour at 5 lives must add nothing.
		ShadowSystemClock.advanceBy(sHalfHour);
		game.frames(90);
		assertNotNull(game.label("5"));

		// Nothing of the round is kept once the player has left it.
		game.pause();
		assertNull(savedRound());
	}

	/** The round kept in Meta/playstate.dat, or null. */
	private static GamePlayStateInfo savedRound() throws Exception {
		String saved = MenuSavedState.readPlayState();
		// A missing file gives null.
		GamePlayStateInfo round = saved == null ? null : new Json().fromJson(GamePlayStateInfo.class, saved);
		// A file without a game state counts as no round, such as one holding only PreambleState,
		// as the third test writes.
		return round == null || round.getGameState() == null ? null : round;
	}

	// D8, B11
	@Test
	public void livesEarnedAwayAreCreditedAndBackQuitsSavingThem() throws Exception {
		// Moves the clock on first, so that LastSaveTime, 25 minutes before now, is still a time
		// after the clock's start.
		ShadowSystemClock.advanceBy(Duration.ofHours(2));
		// Last played 25 minutes ago with one life and 20 minutes to the next.
		MenuSavedState.prefs().edit().putInt("ContinueCityIndex", 0).putInt("ContinueLevelIndex", 0)
			.putInt("NumLives", 1).putLong("LifeTimeRemaining", 20 * 60 * 1000)
			.putLong("LastSaveTime", SystemClock.uptimeMillis() - 25 * 60 * 1000).commit();
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
		game.frames(90);
		// 1 life with 20 minutes to go, away 25 minutes: a life came 5 minutes ago, making 2, and
		// the next is just under 25:00 away.
		assertNotNull(game.texts().toString(), game.label("2"));
		String countdown = countdown(game);
		assertTrue(String.valueOf(countdown), countdown != null && countdown.compareTo("25:") < 0 && countdown.compareTo("20:") > 0);

		// Away for 65 minutes: two more lives, and the countdown goes on from what was left.
		game.getController().windowFocusChanged(false);
		// From 25 minutes left: a life after 25 minutes and another after 30 more, making 4, with
		// 10 minutes into the next. That leaves just under 20:00.
		ShadowSystemClock.advanceBy(Duration.ofMinutes(65));
		game.getController().windowFocusChanged(true);
		game.frames(90);
		assertNotNull(game.label("4"));
		countdown = countdown(game);
		assertTrue(String.valueOf(countdown), countdown != null && countdown.compareTo("20:") < 0 && countdown.compareTo("15:") > 0);

		game.back();
		game.frames(1);
		// BACK on the main menu finishes the activity, and pausing then keeps the lives as they
		// were.
		assertTrue(game.getController().get().isFinishing());
		game.pause();
		assertEquals(4, MenuSavedState.prefs().getInt("NumLives", 0));
	}

	// E7, P1 (also with the settings open over the round), C8 from play, P3
	@Test
	public void roundIsSavedWhenPausedAndResumedOnTheNextLaunch() throws Exception {
		// Three super donuts bought for the first level, kept with the saved round's data.
		MenuSavedState.writePlayState("{\"PreambleState\":{\"0_0\":{\"NumSupers\":3}}}");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		openCard(game, 0, 0);
		// The super button is lit because of the three supers bought above for level 0_0.
		assertNotNull(game.image("ui/button_purchase_super_on.png"));
		game.tap(game.label("Play"));
		assertTrue(game.untilState(GameState.PLAYING, 900));
		game.frames(30);
		game.tap(360, 640);
		game.frames(40);
		game.tap(game.image("ui/settings_gear.png"));
		assertEquals(GameState.SETTINGS, game.getState());
		game.frames(40);

		game.pause();
		// The round is saved as PLAYING even with the settings open over it.
		assertEquals(GameState.PLAYING, savedRound().getGameState());
		assertEquals(3, supers(MenuSavedState.readPlayState()));
		game.getController().resume();
		game.frames(2);
		game.tap(game.image("ui/dialog_x.png"));
		assertTrue(game.untilState(GameState.PLAYING, 60));

		game.pause();
		// Kept to compare the board after the relaunch.
		String grid = new JsonReader().parse(MenuSavedState.readPlayState()).get("GridState").toJson(JsonWriter.OutputType.json);

		game = new GameHarness(AndroidLauncher.class);
		// A new harness is the next launch. It goes straight into the saved round, not to the
		// menu.
		assertTrue(game.untilState(GameState.PLAYING, 900));
		game.frames(30);
		assertTrue(game.texts().contains("0 / 600"));
		// The saved round is read once.
		assertNull(MenuSavedState.readPlayState());
		game.pause();
		assertEquals(grid, new JsonReader().parse(MenuSavedState.readPlayState()).get("GridState").toJson(JsonWriter.OutputType.json));

		// A round saved on its lose dialog is not played on: the next launch opens the menu.
		Json json = new Json();
		GamePlayStateInfo lost = json.fromJson(GamePlayStateInfo.class, MenuSavedState.readPlayState());
		lost.setGameState(GameState.LOSE);
		MenuSavedState.writePlayState(json.toJson(lost));
		game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.MAIN_MENU, 900));
	}

	/** The next launch resumes the round being won; Next on its win dialog brings the review prompt. */
	private static GameHarness reviewPrompt(String wonRound) throws Exception {
		// The round must have its win pending, so it goes on to WIN by itself after the launch.
		MenuSavedState.writePlayState(wonRound);
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.untilState(GameState.PLAYING, 900));
		assertTrue(game.untilState(GameState.WIN, 300));
		game.frames(60);
		game.tap(game.label("Next Level"));
		assertTrue(game.untilState(GameState.REVIEW_PLEASE, 60));
		// The prompt is marked as seen as soon as it is shown.
		assertTrue(MenuSavedState.prefs().getBoolean("HasSeenReviewNag", false));
		game.frames(40);
		return game;
	}

	/**
	 * Counts the saved grid's pieces of GridObjectType 9. A piece with no type reads as 0 and is
	 * not counted.
	 */
	private static int supers(String playState) {
		int supers = 0;
		for (JsonValue piece : new JsonReader().parse(playState).get("GridState")) {
			supers += piece.getInt("GridObjectType", 0) == 9 ? 1 : 0;
		}
		return supers;
	}

	// N1 (BACK on the prompt, then Rate It), H1 (after a win on a city's last level), H3, P3 (a round
	// paused as it was being won)
	@Test
	public void reviewPromptAfterAWinPastTheFirstCityThenTheNextCity() throws Exception {
		// Donut School and San Diego won, Los Angeles at its third level.
		MenuSavedState.writeProgress("[" + MenuSavedState.levels(2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2) + ","
			+ MenuSavedState.levels(2, 2) + "]");
		GameHarness game = new GameHarness(AndroidLauncher.class);
		openCard(game, 1, 2);
		game.tap(game.label("Play"));
		assertTrue(game.untilState(GameState.PLAYING, 900));
		game.frames(30);
		// The round the game saves on leaving, made one that was paused in the second the level was
		// being won.
		game.pause();
		Json json = new Json();
		GamePlayStateInfo round = json.fromJson(GamePlayStateInfo.class, MenuSavedState.readPlayState());
		// Both flags are set, so the relaunch ends the round as a victory without a move.
		round.setWinPending(true);
		round.setWinPendingVictory(true);
		String won = json.toJson(round);

		// BACK on the prompt goes on as Not Now does.
		game = reviewPrompt(won);
		game.back();
		assertTrue(game.untilState(GameState.CITY_TRANSITION, 100));
		game.pause();
		// Cleared so the second launch shows the prompt again.
		MenuSavedState.prefs().edit().putBoolean("HasSeenReviewNag", false).commit();

		game = reviewPrompt(won);
		game.tap(game.label("Rate It"));
		// Robolectric records the store Intent instead of starting it.
		Intent store = shadowOf(game.getController().get()).getNextStartedActivity();
		assertEquals("market://details?id=com.velmetor.donutparty", store.getDataString());
		// Seen once, it does not come again: on to the next city.
		assertTrue(game.untilState(GameState.CITY_TRANSITION, 100));
		assertNotNull(game.label("Sunshine, palm trees and sprinkles!"));
		Actor continueButton = game.label("Continue").getParent().getParent();
		// Continue is untouchable while the transition plays and touchable after it. A tap before
		// then would do nothing.
		assertTrue(game.frames(() -> !continueButton.isTouchable(), 10));
		assertTrue(game.frames(continueButton::isTouchable, 700));
		game.frames(40);
		game.tap(game.label("Continue"));
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 200));
		game.frames(30);
		assertTrue(game.texts().containsAll(List.of("Los Angeles", "2/3", "4/9")));
	}
}
