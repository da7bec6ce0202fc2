package com.velmetor.donutparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velmetor.donutparty.core.CityInfo;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.GridObject;
import com.velmetor.donutparty.core.PlayScreen;
import com.velmetor.donutparty.core.Utilities;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The match-3 rules on test boards (src/test/assets/levels/gp_*.xml) whose pieces are all fixed, so
 * that a swipe has one known outcome.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayRulesTest {
	@Before
	public void newProcess() {
		MenuSavedState.newProcess();
	}

	/**
	 * The level is pointed at the board file before it is entered, so that file is loaded; the
	 * board is readied before it is returned.
	 */
	private static PlayBoard enter(GameHarness game, int city, int level, String board) throws Exception {
		game.getGame().getJourney().getCitiesList().get(city).getLevelAt(level).setFilePath(board);
		assertTrue(game.enterLevel(city, level));
		PlayBoard play = new PlayBoard(game);
		play.ready();
		return play;
	}

	// F3, F4, then F5: four in a line make a striped donut, five a super donut, an L a bomb; a
	// match scores 20 a piece (10 more for a stripe, 30 for a super) times one more for each piece
	// past three; pieces that fall into a line score again, doubled, and a chain of 200 or more
	// shows a cheer.
	@Test
	public void specialsAreMadeByLongLinesAndGoOffTogether() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		PlayBoard board = enter(game, 0, 0, "gp_specials.xml");

		assertTrue(board.swipeUntilScored(new int[] {1, 7, 0, 7}));
		// Four in a line with a stripe made: 4 * 20 + 10 = 90, times 2 for the one piece past
		// three, gives 180.
		assertEquals((4 * 20 + 10) * 2, board.points());
		// 180 alone is under 200, so the cheer can show only once fallen pieces add to the chain.
		assertTrue(game.frames(() -> board.cheer() != null, 300));
		assertTrue(board.waitSettled(600));
		// At least one fallen line of three, doubled, on top of the first match: 180 + 3 * 20 * 2
		// = 300.
		assertTrue(board.points() >= 180 + 3 * 20 * 2);
		// every plain donut that fell or bounced rests on its square
		for (int c = 0; c < board.width(); c++) {
			for (int r = 0; r < board.height(); r++) {
				GridObject piece = board.cell(c, r);
				// Types below 9 with flavor 0 are the plain donuts; type 9 is the super donut.
				if (piece.Type < 9 && piece.getFlavor() == 0) {
					assertEquals(piece.ScreenLockPos.y, piece.getY(), 0.01f);
				}
			}
		}
		assertEquals(3, board.cell(0, 8).Type);
		assertEquals(1, board.cell(0, 8).getFlavor());

		long before = board.points();
		assertTrue(board.swipeUntilScored(new int[] {3, 6, 4, 6}));
		// Five in a line with a super: 5 * 20 + 30 = 130, times 3 for the two pieces past three,
		// gives 390.
		assertEquals(before + (5 * 20 + 30) * 3, board.points());
		assertTrue(board.waitSettled(600));
		assertEquals(9, board.cell(4, 8).Type);

		before = board.points();
		assertTrue(board.swipeUntilScored(new int[] {5, 8, 6, 8}));
		// The L adds 3 * 20 + 25 + 2 * 20 = 125.
		assertEquals(before + 3 * 20 + 25 + 2 * 20, board.points());
		assertTrue(board.waitSettled(600));
		assertEquals(5, board.cell(6, 8).Type);
		assertEquals(3, board.cell(6, 8).getFlavor());

		// F5: two specials swapped go off together: two striped donuts clear the row of the one
		// swiped and the column of the other; two bombs clear seven by seven around the second; two
		// super donuts clear the whole board while the super donut spins up to the middle.
		PlayLevelJobsTest.leave(game);
		enter(game, 0, 0, "gp_combos.xml");
		assertEquals(1, board.cell(3, 4).getFlavor());
		assertEquals(2, board.cell(4, 4).getFlavor());

		assertTrue(board.swipeUntilScored(new int[] {3, 4, 4, 4}));
		// Row 4 and column 4 clear across all nine cells.
		for (int i = 0; i < 9; i++) {
			assertTrue("row cell " + i, board.clearing(i, 4));
			assertTrue("column cell " + i, board.clearing(4, i));
		}
		assertTrue(board.waitSettled(600));
		assertEquals("19", board.moves());

		assertEquals(3, board.cell(0, 8).getFlavor());
		assertEquals(3, board.cell(1, 8).getFlavor());
		assertTrue(board.swipeUntilScored(new int[] {0, 8, 1, 8}));
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 9; r++) {
				// The second bomb is at (1,8): seven by seven around it spans columns -2 to 4 and
				// rows 5 to 11, cut by the 9 by 9 board to columns 0 to 4 and rows 5 to 8, and
				// nothing else clears.
				assertEquals(c + "," + r, c <= 4 && r >= 5, board.clearing(c, r));
			}
		}
		assertTrue(board.waitSettled(600));

		assertEquals(9, board.cell(7, 7).Type);
		assertEquals(9, board.cell(8, 7).Type);
		assertTrue(board.swipeUntilScored(new int[] {7, 7, 8, 7}));
		for (int c = 0; c < 9; c++) {
			for (int r = 0; r < 9; r++) {
				assertTrue(c + "," + r, board.clearing(c, r));
			}
		}
		// The super donut spins for a while; this waits, up to 120 frames, until 0.8 has passed.
		assertTrue(game.frames(() -> board.vortexTime() > 0.8f, 120));
		float[] at = board.vortexAt();
		assertEquals(board.getScreen().getWorldWidth() / 2f, at[0], 20f);
		// The middle is taken one grid square above the world's centre, with 20 allowed either way
		// on both axes.
		assertEquals(board.getScreen().getWorldHeight() / 2f + PlayScreen.sGridPixelDimension, at[1], 20f);
	}

	// F14, then F9, F15, G2: when no swipe can line anything up, the board is reshuffled, with a
	// card saying so, and its striped and bomb donuts are kept; the walls stay.
	@Test
	public void noMoveReshufflesThenASpelledWordWinsAndTravelsOn() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		PlayBoard board = enter(game, 0, 0, "gp_shuffle.xml");
		int[] stripe = {board.cell(1, 1).Type, board.cell(1, 1).getFlavor()};
		int[] bomb = {board.cell(6, 3).Type, board.cell(6, 3).getFlavor()};
		assertEquals(1, stripe[1]);
		assertEquals(3, bomb[1]);

		board.swipe(4, 8, 5, 8);
		// game.label throws a checked exception, which the lambda cannot pass on.
		assertTrue(game.frames(() -> {
			try {
				return game.label("No more moves! Reshuffling...") != null;
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}, 300));
		// The reshuffle puts the two back where they may line up and go off at once, so they are
		// counted as it shows its card.
		assertEquals(1, board.count(stripe[0], stripe[1]));
		assertEquals(1, board.count(bomb[0], bomb[1]));
		assertTrue(board.waitSettled(600));
		assertNotNull(board.findMatchingSwipe());
		assertEquals("19", board.moves());
		// Row 7, columns 1 to 7, still holds type 2 after the reshuffle.
		for (int c = 1; c < 8; c++) {
			assertEquals(2, board.cell(c, 7).Type);
		}

		// F9, F15 (any goal, final explosions), G2: the letter lands on its slot and spells the word,
		// which wins the level though the points goal is not met yet; before the dialog the bomb left
		// on the board goes off; Next after the last level of a city travels to the next city.
		PlayLevelJobsTest.leave(game);
		enter(game, 1, 2, "gp_word.xml");
		assertEquals(1, board.getGrid().getUnfilledLetterColumns());
		GridObject letter = board.cell(0, 0);

		assertTrue(board.swipeUntilScored(new int[] {1, 3, 0, 3}));
		assertTrue(game.frames(() -> board.getGrid().getUnfilledLetterColumns() == 0, 300));
		assertTrue(game.frames(() -> board.getGrid().getWinPending(), 300));
		long won = board.points();
		// Points stay under 2000 here, so the win comes from the spelled word.
		assertTrue(won < 2000);
		assertEquals(3, board.cell(3, 2).getFlavor());

		assertTrue(game.untilState(GameState.WIN, 600));
		assertTrue(board.points() > won);
		// The letter is the same piece that started at (0,0), now at (0,4) and active.
		assertTrue(board.cell(0, 4) == letter && letter.isLetterActive());
		// No type 4 piece of flavor 3 is left: the bomb has gone off.
		assertEquals(0, board.count(4, 3));
		// Sixty more frames pass before the dialog's stars are read.
		game.frames(60);
		assertEquals(3, board.dialogStars());
		game.tap(game.label("Next Level"));
		assertTrue(game.untilState(GameState.CITY_TRANSITION, 120));
	}

	// P3 on a word level: the round resumed at the next launch keeps the level's letter drop radius
	// (Donut School 10 lets a letter fall one column beside its own).
	@Test
	public void aResumedWordLevelKeepsItsLetterDropRadius() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		enter(game, 0, 0, "ds10.xml");
		// Pausing saves the round; the new harness is the next launch.
		game.pause();
		game = new GameHarness(AndroidLauncher.class);
		// The new game has its own journey, so its level must be pointed at ds10.xml again.
		game.getGame().getJourney().getCitiesList().get(0).getLevelAt(0).setFilePath("ds10.xml");
		assertTrue(game.untilState(GameState.PLAYING, 900));
		// A radius of 1: a letter may fall one column either side of its own.
		assertEquals(1, PlayBoard.field(new PlayBoard(game).getGrid(), "mLetterDropColumnRadius"));
	}

	// Every level the game ships sets up its board: its file is read and the board filled with a
	// move to make.
	@Test
	public void everyShippedLevelSetsUpItsBoard() throws Exception {
		GameHarness game = new GameHarness(AndroidLauncher.class);
		assertTrue(game.enterLevel(0, 0));
		PlayBoard board = new PlayBoard(game);
		List<CityInfo> cities = game.getGame().getJourney().getCitiesList();
		for (int city = 0; city < cities.size(); city++) {
			for (int level = 0; level < cities.get(city).getNumLevels(); level++) {
				String file = cities.get(city).getLevelAt(level).getFilePath();
				game.getGame().loadLevelData(city, level);
				// One frame lets the load take effect before the state is read.
				game.frames(1);
				assertEquals(file, GameState.PLAYING, game.getState());
				// Either a plain match or a swipe of specials counts as a move to make.
				assertTrue(file, board.findMatchingSwipe() != null || board.specialSwipe() != null);
			}
		}
		// a donut rolled into the first square that lines up there is rolled again
		cities.get(0).getLevelAt(0).setFilePath("gp_specials.xml");
		game.getGame().loadLevelData(0, 0);
		game.frames(1);
		// (1,0) and (2,0) are 3s, so a 3 rolled into (0,0) would make a line of three.
		board.cell(0, 0).Type = 1;
		board.cell(1, 0).Type = 3;
		board.cell(2, 0).Type = 3;
		Utilities.sRandom.setSeed(0); // its first roll is a 3
		board.getGrid().initialPopulate(false, true, -1);
		assertTrue(board.cell(0, 0).Type >= 3);
	}
}
