package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.JsonReader;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.GameGrid;
import com.velmetor.donutparty.core.GridObject;
import com.velmetor.donutparty.core.LanguagesManager;
import com.velmetor.donutparty.core.LevelInfo;
import com.velmetor.donutparty.core.LevelSelectScreen;
import com.velmetor.donutparty.core.StaticDataHelper;
import com.velmetor.donutparty.server.ProgressServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a level as a player does, from its first touch on the board to the dialog that ends it. */
@RunWith(RobolectricTestRunner.class)
public class PlayLevelJobsTest {
	@Before
	public void newProcess() {
		// Every test starts from MenuSavedState.newProcess(), not from what the test before left
		// saved.
		MenuSavedState.newProcess();
	}

	// F1, F2, F3, F11, F12, F15 (all goals), G1, T4, G10, G2, then F19, G6, G9: the first level
	// played to a win, Next, and the next level quit.
	@Test
	public void firstLevelWonIsRecordedThenTheNextIsQuitAsALoss() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 0));
		PlayBoard board = new PlayBoard(game);
		board.ready();

		// F1: a touched piece glows until the finger lifts.
		GridObject touched = board.cell(2, 2);
		board.touchDown(2, 2);
		assertTrue(touched.isGlowing());
		board.touchUp(2, 2);
		assertFalse(touched.isGlowing());

		// F2: a swipe that lines nothing up swaps the two pieces and swaps them back, costing no move.
		int[] dud = board.findDudSwipe();
		GridObject first = board.cell(dud[0], dud[1]);
		board.swipe(dud[0], dud[1], dud[2], dud[3]);
		assertTrue(board.waitSettled(300));
		assertEquals(first, board.cell(dud[0], dud[1]));
		// Still the level's 15 moves and no points, so the dud swap cost nothing.
		assertEquals("15", board.moves());
		assertEquals("0", board.score());

		// F2, F3, F12: a swipe that lines up three clears them, scores and counts a move.
		int[] swipe = board.findMatchingSwipe();
		board.swipe(swipe[0], swipe[1], swipe[2], swipe[3]);
		assertTrue(board.waitSettled(300));
		assertEquals("14", board.moves());
		// Three pieces at 20 points each make at least 60. Cascades can add more.
		assertTrue(board.points() >= 60);
		assertNotNull(game.label(board.points() + " / 600"));

		// F15: with all goals to meet, reaching the points ends the level at once, moves still left.
		int puts = ProgressServerJobsTest.requests("/putProgress").size();
		assertTrue(board.playUntilOver(20));
		assertEquals(GameState.WIN, game.getState());
		long points = board.points();
		int movesLeft = Integer.parseInt(board.moves());
		assertTrue(points >= 600 && movesLeft > 0);
		// F11: the star meter lit the star for the points goal.
		assertTrue(board.meterStars() >= 1);
		game.frames(60);

		// G1, G10: the result with its bonus for moves left, its stars on the dialog, kept and saved.
		long score = points + movesLeft * 1000L;
		assertNotNull(game.label(movesLeft + " moves left bonus: " + movesLeft * 1000));
		assertNotNull(game.label("Score: " + score));
		assertNotNull(game.label("New best score!"));
		assertEquals(3, board.dialogStars());
		LevelInfo level = game.getGame().getJourney().getCitiesList().get(0).getLevelAt(0);
		assertTrue(level.getCompleted());
		assertEquals(3, level.getNumStars());
		assertEquals(score, level.getScore());
		assertTrue(game.getGame().getJourney().getCitiesList().get(0).getLevelAt(1).getEnabled());
		assertTrue(Gdx.files.local("Meta/prog.dat").exists());
		// T4: the player signed in to Play Games by itself, so the result is put to the server at once.
		assertEquals(puts + 1, ProgressServerJobsTest.requests("/putProgress").size());
		// The first request after the count, the one this win made.
		ProgressServer.Request put = ProgressServerJobsTest.requests("/putProgress").get(puts);
		assertEquals(game.getGame().getPlayGamesId(), put.getBody().getString("gpId"));
		// "p" holds the progress as a JSON string. CityScores[0][0] is city 0, level 0.
		assertEquals(score, new JsonReader().parse(put.getBody().getString("p")).get("CityScores").get(0).get(0).getLong("Score"));

		// G2: Next shows the next level's card.
		game.tap(game.label("Next Level"));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 120));
		game.frames(30);
		assertEquals(1, StaticDataHelper.CurrentLevelIndex);
		assertEquals(0, board.dialogStars());
		assertNotNull(game.label("Best score: 0"));

		// F19, G6, G9: quitting asks first; ending the game is a loss that costs a life, shows what
		// was missing and offers Retry.
		game.tap(game.label("Play"));
		assertTrue(game.untilState(GameState.PLAYING, 300));
		board.ready();
		// Plays one scoring move, so the lose dialog has points to show.
		board.play(cells -> !cells.isEmpty());
		points = board.points();
		// Read before quitting. Keep Going must cost no life, and End Game exactly one.
		int lives = StaticDataHelper.CurrentLives;
		game.tap(board.backArrow());
		assertTrue(game.untilState(GameState.ENDGAME_CONFIRM, 60));
		game.frames(30);
		game.tap(game.label("Keep Going"));
		assertTrue(game.untilState(GameState.PLAYING, 60));
		assertEquals(lives, StaticDataHelper.CurrentLives);
		game.frames(30);

		// BACK does the same.
		endGame(game);
		game.frames(30);
		assertEquals(lives - 1, StaticDataHelper.CurrentLives);
		assertNotNull(game.label("Level Failed"));
		assertNotNull(game.label("Score " + points + "/800"));

		game.tap(board.dialogClose());
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 120));
		game.frames(30);
		game.tap(game.label("Retry"));
		assertTrue(game.untilState(GameState.PLAYING, 300));
		board.ready();
		// Retry starts the level over, with its full 20 moves and no points.
		assertEquals("20", board.moves());
		assertEquals("0", board.score());
	}

	// F13, G3, G10, F16, G5: a hint while idle; Retry after a win; a fork used; the win dialog closed
	// with BACK (O). Then C8 from play and G1 on a level with no move limit.
	@Test
	public void idleHintRetryAForkAndClosingTheWinDialog() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 0));
		PlayBoard board = new PlayBoard(game);
		board.ready();

		// F13: nothing glows until the board has been left alone for five seconds (the game's clock
		// is the real one).
		long idle = System.currentTimeMillis() + 3500;
		game.frames(() -> System.currentTimeMillis() >= idle, 1000);
		assertEquals(0, board.glowing());
		assertTrue(game.frames(() -> board.glowing() >= 2, 240));

		// G3, G10: Retry shows the level's card again with the stars and best score just won.
		assertTrue(board.playUntilOver(20));
		assertEquals(GameState.WIN, game.getState());
		game.frames(60);
		LevelInfo level = game.getGame().getJourney().getCitiesList().get(0).getLevelAt(0);
		game.tap(game.label("Retry"));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 120));
		game.frames(30);
		assertEquals(level.getNumStars(), board.dialogStars());
		assertNotNull(game.label("Best score: " + level.getScore()));
		game.tap(game.label("Retry"));
		assertTrue(game.untilState(GameState.PLAYING, 300));
		board.ready();
		assertEquals("15", board.moves());
		assertEquals("0", board.score());

		// F16: with forks owned, the fork button brings up the fork (with its instructions the first
		// time), and a tap on a donut breaks it for its points without spending a move.
		// The forks a bought pack gives (a purchase here cannot be signed):
		board.getScreen().receivePowerups(GameGrid.POWERUP_FORKS_PACK, 3);
		assertEquals(3, board.forks());
		game.tap(board.forkButton());
		game.frames(30);
		assertNotNull(game.label(LanguagesManager.getInstance().getString("ForkInstructions")));
		assertTrue(game.getGame().getPrefsHelper().getBool("HasSeenForkInstructions", false));
		// Closes the fork's instructions before the board is touched.
		game.tap(1f, 1f);
		game.frames(30);
		assertTrue(board.cell(2, 2).Type >= 3 && board.cell(2, 2).Type <= 8);
		board.touchDown(2, 2);
		board.touchUp(2, 2);
		assertTrue(board.untilScored(180));
		// Only the broken donut scores: one piece at 20 points.
		assertEquals(20, board.points());
		// The fork count drops to 2, and the moves stay at 15.
		assertTrue(game.frames(() -> board.forks() == 2, 300));
		assertEquals("15", board.moves());
		assertTrue(board.waitSettled(300));

		// G5: closing the win dialog (here with BACK) goes back to the city's levels.
		assertTrue(board.playUntilOver(20));
		assertEquals(GameState.WIN, game.getState());
		game.frames(60);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 120));
		game.frames(30);
		assertTrue(game.getGame().getScreen() instanceof LevelSelectScreen);

		// C8: on Los Angeles 2 the gear answers once the level's card, with its picture, is gone.
		game.back();
		assertTrue(game.enterLevel(2, 1));
		board.ready();
		game.frames(30);
		game.tap(game.image("ui/settings_gear.png"));
		assertTrue(game.untilState(GameState.SETTINGS, 10));
		game.frames(40);
		game.back();
		assertTrue(game.untilState(GameState.PLAYING, 60));

		// G1 with unlimited moves: no moves bonus, and the stars rate the points alone.
		assertEquals("Unlimited", board.moves());
		assertTrue(board.playUntilOver(200));
		assertEquals(GameState.WIN, game.getState());
		game.frames(60);
		long points = board.points();
		assertNotNull(game.label("Score: " + points));
		level = game.getGame().getJourney().getCitiesList().get(2).getLevelAt(1);
		assertEquals(points, level.getScore());
		// This level's thresholds: 6000 points for 3 stars and 4000 for 2. For example, 5000
		// points give 2 stars.
		assertEquals(points >= 6000 ? 3 : points >= 4000 ? 2 : 1, level.getNumStars());
		assertEquals(level.getNumStars(), board.dialogStars());
	}

	// F8, F12, F15 (a loss), G6: matches wear the sprinkles away; the moves count down with a
	// warning from ten left; when they run out with a goal unmet the level is lost, and the lose
	// dialog shows what was missing.
	@Test
	public void sprinklesWearAwayAndRunningOutOfMovesLosesTheLevel() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 6));
		PlayBoard board = new PlayBoard(game);
		board.ready();
		// This level starts with 12 sprinkle tiles.
		assertEquals(12, board.getGrid().getNumSprinkles());

		// F8: a tile of sprinkle level 2 clears with one piece cleared on it, one of level 1 with two.
		for (int i = 0; i < 10 && board.getGrid().getNumSprinkles() == 12; i++) {
			// A cell on level-2 sprinkles weighs 10 and one on level-1 weighs 1. A swipe over a
			// level-2 tile therefore wins, and it can clear that tile in one match. At most 10
			// swipes are made, stopping once a tile is gone.
			int[] swipe = board.bestSwipe(cells -> cells.stream().mapToInt(cell -> board.sprinkles(cell) == 2 ? 10 : board.sprinkles(cell)).sum());
			board.swipe(swipe[0], swipe[1], swipe[2], swipe[3]);
			board.waitSettled(600);
		}
		int sprinkles = board.getGrid().getNumSprinkles();
		assertTrue(sprinkles < 12);

		// F12: from here on the sprinkles are left alone, and the moves run out.
		while (game.getState() == GameState.PLAYING) {
			int moves = Integer.parseInt(board.moves());
			// No warning above 10 moves, 1 from 10 to 6, and 2 from 5 down.
			assertEquals("moves " + moves, moves > 10 ? 0 : moves > 5 ? 1 : 2, board.movesWarning());
			// Only matches on bare tiles, so some sprinkles are left and the level is lost.
			board.play(cells -> !cells.isEmpty() && cells.stream().allMatch(cell -> board.sprinkles(cell) == 0));
		}
		assertEquals("0", board.moves());
		assertTrue(game.untilState(GameState.LOSE, 300));
		game.frames(60);
		assertNotNull(game.label("Level Failed"));
		int left = board.getGrid().getNumSprinkles();
		assertTrue(left > 0);
		// Shows how many were cleared out of 12. For example, 3 left reads "9/12".
		assertNotNull(game.label((12 - left) + "/12"));
	}

	// F6, F5, F10, F15 (any goal), N1, then F10, F7: powder comes off a donut at the first match
	// beside it; the super donut swapped with a plain neighbour clears every unpowdered piece of
	// that colour; clearing it fills the level's order, and since any goal wins, that ends the
	// level; Next brings no review prompt in the first city. Then another level's orders and oil.
	@Test
	public void superDonutFillsTheOrderThatWinsThenOrdersAndOil() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 7));
		PlayBoard board = new PlayBoard(game);
		board.ready();
		int[][] powder = {{1, 1}, {4, 1}, {0, 4}, {5, 4}};
		// If the powder did not come off here, the super donut's clear below must take it off.
		boolean powderOff = hitObstacles(board, powder, POWDER_OFF) != 0;

		assertEquals("x 1", board.order(0));
		int[] swipe = board.superSwipe();
		int colour = board.cell(swipe[2], swipe[3]).Type;
		// Else the powder on, or beside, the pieces of the colour the super donut clears.
		List<int[]> dusted = new ArrayList<int[]>();
		for (int[] p : powder) {
			// The powdered cell itself and its four neighbours.
			for (int[] d : new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
				int c = p[0] + d[0];
				int r = p[1] + d[1];
				if ((board.cell(p[0], p[1]).getFlags() & 0x10) != 0 && c >= 0 && r >= 0 && c < board.width() && r < board.height()
						&& board.cell(c, r).Type == colour && (board.cell(c, r).isUserMoveable() || d[0] == 0 && d[1] == 0)) {
					dusted.add(p);
				}
			}
		}
		assertTrue(powderOff || !dusted.isEmpty());
		List<GridObject> sameColour = new ArrayList<GridObject>();
		for (int r = 0; r < board.height(); r++) {
			for (int c = 0; c < board.width(); c++) {
				// Only pieces without the powder flag, the flag hits() counts as powder. The super
				// donut clears only unpowdered pieces.
				if (board.cell(c, r).Type == colour && (board.cell(c, r).getFlags() & 0x10) == 0) {
					sameColour.add(board.cell(c, r));
				}
			}
		}
		String moves = board.moves();

		assertTrue(board.swipeUntilScored(swipe));
		for (GridObject piece : sameColour) {
			assertTrue(piece.ClearType != 0);
		}
		for (int[] p : dusted) {
			assertEquals(0, board.cell(p[0], p[1]).getFlags() & 0x10);
		}
		assertTrue(game.untilState(GameState.WIN, 600));
		assertEquals("x 0", board.order(0));
		// The super swipe costs exactly one move.
		assertEquals(Integer.parseInt(moves) - 1, Integer.parseInt(board.moves()));

		// F10, F7: on San Diego's second level clearing blue donuts fills the blue order, its count
		// on the HUD going down as they go; the level's oil is read and kept under the pieces, which
		// play as on any other tile.
		// N1: in the first city no review prompt comes before the next level's card.
		game.frames(60);
		game.tap(game.label("Next Level"));
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 120));
		game.frames(30);
		game.tap(board.dialogClose());
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 120));
		game.frames(30);
		game.back();
		assertTrue(game.enterLevel(1, 1));
		board.ready();
		assertEquals("x 10", board.order(1));
		int w = board.width();
		// Cells are numbered row × width + column. For example, column 5 of row 1 is w + 5.
		int[] oil = {1 * w + 1, 1 * w + 5, 3 * w + 2, 3 * w + 4};

		int blueMatches = 0;
		// At most 10 tries, stopping after two blue matches.
		for (int i = 0; i < 10 && blueMatches < 2; i++) {
			int[] blues = null;
			for (int[] blue : board.swipesLiningUp(7)) {
				// An exact three of plain pieces, so the order goes down by 3 and no more.
				if (board.linedUp(blue).size() == 3 && board.plain(board.linedUp(blue))) {
					blues = blue;
				}
			}
			if (blues == null) {
				// With no such match, plays one over an oil tile, to move pieces across the oil.
				board.play(cells -> cells.stream().anyMatch(cell -> Arrays.stream(oil).anyMatch(o -> o == cell)));
				continue;
			}
			int left = Integer.parseInt(board.order(1).substring(2));
			assertTrue(board.swipeUntilScored(blues));
			assertEquals("x " + Math.max(0, left - 3), board.order(1));
			blueMatches++;
			board.waitSettled(600);
		}
		assertTrue(blueMatches > 0);

		assertEquals(4, board.oilTiles().size());
		for (int o = 0; o < oil.length; o++) {
			// Each oil tile keeps the value listed for it, in order 1 to 4, after pieces have
			// moved over it.
			assertEquals(Integer.valueOf(o + 1), board.oilTiles().get(oil[o]));
		}
	}

	// F6: each piece of a match hits the obstacles beside it. On the apple level a hit apple
	// drops a level or goes, and the shelves stay; on a test board with every piece fixed, ice
	// rises a freeze level a hit and breaks at the hit after level 3, freeing its piece, an apple
	// likewise, powder comes off at the first hit, and a wall stays; each hit scores.
	@Test
	public void matchesBesideObstaclesBreakThem() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 8));
		PlayBoard board = new PlayBoard(game);
		board.ready();
		assertTrue(hitObstacles(board, new int[][] {{1, 5}, {2, 5}, {3, 5}, {4, 5}}, APPLE_HIT | APPLE_GONE) != 0);
		assertEquals(0, board.cell(0, 5).Type);
		assertEquals(0x80, board.cell(0, 5).getFlags() & 0x80);
		assertEquals(0, board.cell(5, 5).Type);

		leave(game);
		// Loads the test board in place of level 0_0. It is set after leaving, so entering the
		// level reads it fresh.
		game.getGame().getJourney().getCitiesList().get(0).getLevelAt(0).setFilePath("gp_obstacles.xml");
		assertTrue(game.enterLevel(0, 0));
		board.ready();
		assertTrue(board.swipeUntilScored(new int[] {1, 4, 1, 5}));
		// 110 points: 60 for the three pieces and 50 from the hits beside them.
		assertEquals(3 * 20 + 10 + 40, board.points());
		// After one hit the ice is at FreezeLevel 2, so the piece stays frozen.
		assertEquals(2, board.cell(0, 6).FreezeLevel);
		assertFalse(board.cell(0, 6).isUserMoveable());
		assertEquals(0, board.cell(1, 6).getFlags() & 8);
		assertTrue(board.cell(1, 6).isUserMoveable());
		assertTrue(board.waitSettled(600));

		long points = board.points();
		assertTrue(board.swipeUntilScored(new int[] {4, 4, 4, 5}));
		// 60 for the pieces, plus 60 and 15 from the hits.
		assertEquals(points + 3 * 20 + 60 + 15, board.points());
		assertTrue(board.cell(3, 6).Type != 12);
		assertEquals(12, board.cell(4, 6).Type);
		assertEquals(2, board.cell(4, 6).AppleLevel);
		assertTrue(board.waitSettled(600));

		points = board.points();
		assertTrue(board.swipeUntilScored(new int[] {7, 4, 7, 5}));
		assertEquals(points + 3 * 20 + 5, board.points());
		assertEquals(0, board.cell(6, 6).getFlags() & 0x10);
		assertTrue(board.cell(6, 6).isUserMoveable());
		assertEquals(2, board.cell(8, 6).Type);
	}

	/** Ends the game being played, a loss. */
	static void endGame(GameHarness game) throws ReflectiveOperationException {
		game.back();
		assertTrue(game.untilState(GameState.ENDGAME_CONFIRM, 60));
		game.frames(30);
		game.tap(game.label("End Game"));
		assertTrue(game.untilState(GameState.LOSE, 60));
		game.frames(30);
	}

	/** Ends the game being played and goes back to the main menu. */
	static void leave(GameHarness game) throws ReflectiveOperationException {
		// No wait follows the last BACK. Callers go on from there.
		endGame(game);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_PREAMBLE, 60));
		game.frames(30);
		game.back();
		assertTrue(game.untilState(GameState.LEVEL_SELECT_SINGLE, 60));
		game.frames(30);
		game.back();
	}

	/**
	 * Single bits, so kinds of hit can be ORed into one int.
	 */
	private static final int ICE_RAISED = 1;
	private static final int ICE_BROKEN = 2;
	private static final int APPLE_HIT = 4;
	private static final int APPLE_GONE = 8;
	private static final int POWDER_OFF = 16;

	/**
	 * Plays matches beside the obstacles until a wanted kind of hit has been seen (or 20 swipes),
	 * checking each hit in the frame its match scores; returns the wanted kinds seen.
	 */
	static int hitObstacles(PlayBoard board, int[][] obstacles, int wanted) {
		int seen = 0;
		// Stops once any wanted kind has been seen, not all of them.
		for (int move = 0; move < 20 && (seen & wanted) == 0; move++) {
			int unseen = wanted & ~seen;
			int[] swipe = board.findSwipe(cells -> board.plain(cells) && (hits(board, obstacles, cells) & unseen) != 0);
			if (swipe == null) {
				// Else a match as low on the board as there is, to stir the pieces by the obstacles.
				swipe = board.bestSwipe(cells -> cells.stream().mapToInt(cell -> cell).max().getAsInt());
				if (swipe == null) {
					break;
				}
				board.swipe(swipe[0], swipe[1], swipe[2], swipe[3]);
				board.waitSettled(600);
				continue;
			}
			List<Integer> cells = board.linedUp(swipe);
			// Taken before the swipe, since the swipe changes the obstacles.
			int[][] before = new int[obstacles.length][];
			for (int o = 0; o < obstacles.length; o++) {
				GridObject piece = board.cell(obstacles[o][0], obstacles[o][1]);
				before[o] = new int[] {piece.Type, piece.getFlags(), piece.FreezeLevel, piece.AppleLevel};
			}
			int expected = hits(board, obstacles, cells);
			assertTrue(board.swipeUntilScored(swipe));
			for (int o = 0; o < obstacles.length; o++) {
				int col = obstacles[o][0];
				int row = obstacles[o][1];
				// Each matched cell beside the obstacle counts as one hit.
				int beside = (int)cells.stream().filter(cell -> board.beside(cell, col, row)).count();
				GridObject piece = board.cell(col, row);
				if (beside == 0) {
					continue;
				}
				if ((before[o][1] & 0x10) != 0) {
					assertEquals(0, piece.getFlags() & 0x10);
				}
				else if (before[o][0] == 12 && before[o][3] + beside > 3) {
					assertTrue(piece.Type != 12);
				}
				else if (before[o][0] == 12) {
					assertEquals(before[o][3] + beside, piece.AppleLevel);
				}
				else if ((before[o][1] & 8) != 0 && before[o][2] + beside > 3) {
					assertEquals(0, piece.getFlags() & 8);
					assertTrue(piece.isUserMoveable());
				}
				else if ((before[o][1] & 8) != 0) {
					assertEquals(before[o][2] + beside, piece.FreezeLevel);
					assertFalse(piece.isUserMoveable());
				}
			}
			// Uses the kinds expected before the swipe, as the obstacles stood then.
			seen |= expected;
			board.waitSettled(600);
		}
		return seen & wanted;
	}

	/** The kinds of hit a match on these cells makes on the obstacles still there. */
	private static int hits(PlayBoard board, int[][] obstacles, List<Integer> cells) {
		int hits = 0;
		for (int[] o : obstacles) {
			GridObject piece = board.cell(o[0], o[1]);
			int beside = (int)cells.stream().filter(cell -> board.beside(cell, o[0], o[1])).count();
			if (beside == 0) {
				continue;
			}
			if ((piece.getFlags() & 0x10) != 0) {
				hits |= POWDER_OFF;
			}
			else if (piece.Type == 12) {
				hits |= piece.AppleLevel + beside > 3 ? APPLE_GONE : APPLE_HIT;
			}
			else if ((piece.getFlags() & 8) != 0) {
				hits |= piece.FreezeLevel + beside > 3 ? ICE_BROKEN : ICE_RAISED;
			}
		}
		return hits;
	}
}
