package com.velmetor.donutparty;

import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.velmetor.donutparty.core.DonutParty.GameState;
import com.velmetor.donutparty.core.GameGrid;
import com.velmetor.donutparty.core.GridObject;
import com.velmetor.donutparty.core.OilTile;
import com.velmetor.donutparty.core.PlayScreen;
import com.velmetor.donutparty.core.StarRating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * The board of the level being played, read through the game's own objects, and swipes on the
 * screen at its cells as a finger makes them.
 */
public class PlayBoard {
	private final GameHarness mGame;

	public PlayBoard(GameHarness game) {
		mGame = game;
	}

	public PlayScreen getScreen() {
		return (PlayScreen)mGame.getGame().getScreen();
	}

	public GameGrid getGrid() {
		return (GameGrid)field(getScreen(), "mGrid");
	}

	public GridObject cell(int col, int row) {
		GameGrid grid = getGrid();
		// Cells are stored row by row: on a 9-wide grid, column 2 of row 1 is index 1 * 9 + 2 =
		// 11.
		return ((GridObject[])field(grid, "mGrid"))[row * grid.getWidth() + col];
	}

	public int width() {
		return getGrid().getWidth();
	}

	public int height() {
		return getGrid().getHeight();
	}

	/** Screen pixels (y downward) of a cell's centre; row 0 is the top row. */
	public float[] screenOf(int col, int row) {
		GameGrid grid = getGrid();
		float dim = PlayScreen.sGridPixelDimension;
		float worldX = grid.getTopLeftX() + (col + 0.5f) * dim;
		float worldY = grid.getLowerRightY() + (row + 0.5f) * dim;
		float width = Gdx.graphics.getWidth();
		float height = Gdx.graphics.getHeight();
		// World units scale to pixels by screen size over world size: a world 720 wide on a
		// 1080-pixel screen scales by 1.5.
		return new float[] {worldX / getScreen().getWorldWidth() * width, worldY / getScreen().getWorldHeight() * height};
	}

	public void touchDown(int col, int row) {
		float[] at = screenOf(col, row);
		mGame.touch(MotionEvent.ACTION_DOWN, at[0], at[1]);
	}

	public void touchUp(int col, int row) {
		float[] at = screenOf(col, row);
		mGame.touch(MotionEvent.ACTION_UP, at[0], at[1]);
	}

	/** A finger put on one cell and slid onto its neighbour. */
	public void swipe(int col, int row, int toCol, int toRow) {
		float[] from = screenOf(col, row);
		float[] to = screenOf(toCol, toRow);
		mGame.drag(from[0], from[1], to[0], to[1]);
	}

	/** Dismisses the level's opening card with a tap, as a player does, and waits for the pieces to land. */
	public boolean ready() {
		// Any tap closes the card; a corner point is used.
		mGame.tap(1f, 1f);
		return waitSettled(300);
	}

	/** The moves-left number on the HUD. */
	public String moves() {
		return ((Label)field(getScreen(), "mMovesValueLabel")).getText().toString();
	}

	/** The score on the HUD's sign. */
	public String score() {
		return ((Label)field(getScreen(), "mScoreLabel")).getText().toString();
	}

	public long points() {
		return getGrid().getPoints();
	}

	/** Plays matching swipes until the level ends; false if it has not ended after that many. */
	public boolean playUntilOver(int maxSwipes) {
		// Stops early once the level leaves PLAYING.
		for (int i = 0; i < maxSwipes && mGame.getState() == GameState.PLAYING; i++) {
			play(cells -> !cells.isEmpty());
		}
		// The end dialog can take up to 600 frames to come.
		return mGame.frames(() -> mGame.getState() != GameState.PLAYING, 600);
	}

	/** The sprinkle level on a cell's tile (0 when it has none). */
	public int sprinkles(int index) {
		return ((int[])field(getGrid(), "mSprinkleTiles"))[index];
	}

	/** The HUD's low-moves warning: 0 none, 1 mild, 2 severe, as long as its pulsing number shows. */
	public int movesWarning() {
		boolean shown = ((Actor)field(getScreen(), "mMovesValuePanic")).isVisible();
		// mPanicMode is read only while the pulsing number shows.
		return shown ? (Integer)field(getScreen(), "mPanicMode") : 0;
	}

	/** The count shown beside the HUD's order icon of that place (0 to 3). */
	public String order(int place) {
		return ((Label)field(getScreen(), "mHudOrder" + place + "Label")).getText().toString();
	}

	/** Pumps frames until the score changes: the frame in which a swipe's own match was scored. */
	public boolean untilScored(int maxFrames) {
		long before = points();
		return mGame.frames(() -> points() != before, maxFrames);
	}

	/** The gold stars lit on the HUD's star meter. */
	public int meterStars() {
		int lit = 0;
		Object meter = field(getScreen(), "mStarMeter");
		for (String star : new String[] {"mStarImage1Gold", "mStarImage2Gold", "mStarImage3Gold"}) {
			lit += ((Actor)field(meter, star)).isVisible() ? 1 : 0;
		}
		return lit;
	}

	/** The stars shown by the star rating on the open dialog. */
	public int dialogStars() {
		Object dialog = field(mGame.getGame(), "mDialog");
		Group content = (Group)field(dialog, "mContent");
		for (Actor child : content.getChildren()) {
			if (child instanceof StarRating) {
				return (Integer)field(child, "mLevel");
			}
		}
		// -2 when the dialog has no star rating, a value no star count can take.
		return -2;
	}

	/** How many pieces on the board glow. */
	public int glowing() {
		int glowing = 0;
		for (int r = 0; r < height(); r++) {
			for (int c = 0; c < width(); c++) {
				glowing += cell(c, r).isGlowing() ? 1 : 0;
			}
		}
		return glowing;
	}

	/** The X in the open dialog's corner. */
	public Actor dialogClose() {
		Object dialog = field(mGame.getGame(), "mDialog");
		return (Actor)field(dialog, "mUpperRight");
	}

	/** The board's oil tiles: cell index to oil level. */
	public Map<Integer, Integer> oilTiles() {
		Map<Integer, Integer> oil = new TreeMap<Integer, Integer>();
		int[] indices = (int[])field(getGrid(), "mOilTileIndices");
		Object[] tiles = (Object[])field(getGrid(), "mOilTiles");
		// Only the first mNumOilTiles entries of the index list are in use; the tiles are looked
		// up by cell index.
		for (int i = 0; i < (Integer)field(getGrid(), "mNumOilTiles"); i++) {
			oil.put(indices[i], ((OilTile)tiles[indices[i]]).Level);
		}
		return oil;
	}

	/** Whether the cell's piece is marked to be cleared. */
	public boolean clearing(int col, int row) {
		float[] timers = (float[])field(getGrid(), "mGridClearTimers");
		// A piece counts as clearing if it has a clear type or its clear timer has started (0 or
		// more).
		return cell(col, row).ClearType != 0 || timers[row * width() + col] >= 0f;
	}

	/** How many pieces of that type and flavor the board holds. */
	public int count(int type, int flavor) {
		int found = 0;
		for (int r = 0; r < height(); r++) {
			for (int c = 0; c < width(); c++) {
				found += cell(c, r).Type == type && cell(c, r).getFlavor() == flavor ? 1 : 0;
			}
		}
		return found;
	}

	/** How long the super donut vortex has been spinning. */
	public float vortexTime() {
		return (Float)field(getGrid(), "mVortexPieceTime");
	}

	/** Where the super donut vortex is drawn. */
	public float[] vortexAt() {
		Sprite vortex = (Sprite)field(getGrid(), "mVortexSprite");
		return new float[] {vortex.getX(), vortex.getY()};
	}

	/** The cheer drawn over the board after a good chain, or null. */
	public String cheer() {
		return (String)field(getGrid(), "mCongratsTextureKey");
	}

	/** The forks the HUD's fork button shows. */
	public int forks() {
		return (Integer)field(getScreen(), "mForksRemaining");
	}

	/** The HUD's fork button. */
	public Actor forkButton() {
		return (Actor)field(getScreen(), "mButtonPlusForks");
	}

	/** The HUD's back arrow. */
	public Actor backArrow() {
		return (Actor)field(getScreen(), "mButtonBack");
	}

	/** Whether the board is still, waiting for a swipe. */
	public boolean settled() {
		// The grid stays Locked while pieces move, so a swipe sent then would not be taken.
		return mGame.getState() == GameState.PLAYING && !getGrid().Locked;
	}

	public boolean waitSettled(int maxFrames) {
		return mGame.frames(this::settled, maxFrames);
	}

	/** A swipe {col, row, toCol, toRow} of two donuts that lines up three of a kind, or null. */
	public int[] findMatchingSwipe() {
		return findSwipe(cells -> !cells.isEmpty());
	}

	/** A swipe of two different donuts that lines nothing up, or null. */
	public int[] findDudSwipe() {
		return findSwipe(List::isEmpty);
	}

	/**
	 * The first swipe of two different donuts whose lined-up cells (indices row * width + col,
	 * none if it lines nothing up) the test wants, or null.
	 */
	public int[] findSwipe(Predicate<List<Integer>> wanted) {
		for (Object[] swipe : allSwipes()) {
			@SuppressWarnings("unchecked")
			List<Integer> cells = (List<Integer>)swipe[1];
			if (wanted.test(cells)) {
				return (int[])swipe[0];
			}
		}
		return null;
	}

	/** The swipe that lines up three or more and rates highest, or null. */
	public int[] bestSwipe(ToIntFunction<List<Integer>> rating) {
		int[] best = null;
		int bestRating = Integer.MIN_VALUE;
		for (Object[] swipe : allSwipes()) {
			@SuppressWarnings("unchecked")
			List<Integer> cells = (List<Integer>)swipe[1];
			// The first matching swipe is always taken; later ones replace it only when rated
			// strictly higher, so ties keep the earlier.
			if (!cells.isEmpty() && (best == null || rating.applyAsInt(cells) > bestRating)) {
				best = (int[])swipe[0];
				bestRating = rating.applyAsInt(cells);
			}
		}
		return best;
	}

	/**
	 * Every swipe of two different donuts, not both striped or bombs: {int[] {col, row, toCol,
	 * toRow}, the cells it lines up}.
	 */
	private List<Object[]> allSwipes() {
		List<Object[]> swipes = new ArrayList<Object[]>();
		int w = width();
		int h = height();
		int[] types = new int[w * h];
		for (int r = 0; r < h; r++) {
			for (int c = 0; c < w; c++) {
				GridObject o = cell(c, r);
				boolean donut = o.isUserMoveable() && o.Type >= 3 && o.Type <= 8;
				// Non-donut cells get -1 - index, a negative value no other cell shares: index 0
				// is -1, index 5 is -6. They never join a run.
				types[r * w + c] = donut ? o.Type : -1 - r * w - c;
			}
		}
		for (int r = 0; r < h; r++) {
			for (int c = 0; c < w; c++) {
				// Only the right and lower neighbour, so each pair is tried once.
				for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
					int c2 = c + d[0];
					int r2 = r + d[1];
					// Skips edges, non-donuts, two alike (swapping changes nothing) and two
					// striped or bomb donuts, which specialSwipe handles.
					if (c2 >= w || r2 >= h || types[r * w + c] < 0 || types[r2 * w + c2] < 0 || types[r * w + c] == types[r2 * w + c2]
							|| cell(c, r).getFlavor() != 0 && cell(c2, r2).getFlavor() != 0) {
						continue;
					}
					// A copy is swapped so that the board's types stay intact for the next pair.
					int[] t = types.clone();
					t[r * w + c] = types[r2 * w + c2];
					t[r2 * w + c2] = types[r * w + c];
					List<Integer> cells = new ArrayList<Integer>();
					// Runs through either swapped cell count; a cell in both a row and a column
					// run is listed twice.
					lined(t, w, h, c, r, cells);
					lined(t, w, h, c2, r2, cells);
					swipes.add(new Object[] {new int[] {c, r, c2, r2}, cells});
				}
			}
		}
		return swipes;
	}

	/** Plays the first swipe the test wants, else any that lines up three (else a special's), and waits for the board to settle. */
	public void play(Predicate<List<Integer>> wanted) {
		int[] swipe = findSwipe(wanted);
		if (swipe == null) {
			swipe = findMatchingSwipe();
		}
		if (swipe == null) {
			swipe = specialSwipe();
		}
		swipe(swipe[0], swipe[1], swipe[2], swipe[3]);
		// Also stops if the swipe ends the level, since the board then never settles.
		mGame.frames(() -> settled() || mGame.getState() != GameState.PLAYING, 600);
	}

	private static void lined(int[] t, int w, int h, int c, int r, List<Integer> cells) {
		int type = t[r * w + c];
		int left = c;
		int right = c;
		while (left > 0 && t[r * w + left - 1] == type) left--;
		while (right < w - 1 && t[r * w + right + 1] == type) right++;
		// right - left >= 2 means three or more: left 3 and right 5 gives cells 3, 4, 5.
		if (right - left >= 2) {
			for (int x = left; x <= right; x++) cells.add(r * w + x);
		}
		int top = r;
		int bottom = r;
		while (top > 0 && t[(top - 1) * w + c] == type) top--;
		while (bottom < h - 1 && t[(bottom + 1) * w + c] == type) bottom++;
		if (bottom - top >= 2) {
			for (int y = top; y <= bottom; y++) cells.add(y * w + c);
		}
	}

	/** A swipe of a super donut, or of two striped or bomb donuts, with its neighbour; or null. */
	public int[] specialSwipe() {
		for (int r = 0; r < height(); r++) {
			for (int c = 0; c < width(); c++) {
				for (int[] d : new int[][] {{1, 0}, {0, 1}}) {
					if (c + d[0] < width() && r + d[1] < height()) {
						GridObject a = cell(c, r);
						GridObject b = cell(c + d[0], r + d[1]);
						// Type 9 is the super donut, as in superSwipe.
						if (a.isUserMoveable() && b.isUserMoveable() && a.Type != 11 && b.Type != 11
								&& (a.Type == 9 || b.Type == 9 || a.getFlavor() != 0 && b.getFlavor() != 0)) {
							return new int[] {c, r, c + d[0], r + d[1]};
						}
					}
				}
			}
		}
		return null;
	}

	/** A swipe of a super donut with a plain donut beside it, or null. */
	public int[] superSwipe() {
		for (int r = 0; r < height(); r++) {
			for (int c = 0; c < width(); c++) {
				if (cell(c, r).Type != 9 || !cell(c, r).isUserMoveable()) {
					continue;
				}
				// All four neighbours here, since the super donut may sit at either end of the
				// swipe.
				for (int[] d : new int[][] {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
					int c2 = c + d[0];
					int r2 = r + d[1];
					if (c2 >= 0 && r2 >= 0 && c2 < width() && r2 < height() && cell(c2, r2).isUserMoveable()
							&& cell(c2, r2).Type >= 3 && cell(c2, r2).Type <= 8 && cell(c2, r2).getFlavor() == 0) {
						return new int[] {c, r, c2, r2};
					}
				}
			}
		}
		return null;
	}

	/** Plays a swipe and stops in the frame its own match is scored, before anything falls. */
	public boolean swipeUntilScored(int[] swipe) {
		long before = points();
		float[] from = screenOf(swipe[0], swipe[1]);
		float[] to = screenOf(swipe[2], swipe[3]);
		mGame.touch(MotionEvent.ACTION_DOWN, from[0], from[1]);
		// The finger moves in up to four steps and stops moving once the match scores, so nothing
		// further is dragged.
		for (int i = 1; i <= 4 && points() == before; i++) {
			mGame.touch(MotionEvent.ACTION_MOVE, from[0] + (to[0] - from[0]) * i / 4f, from[1] + (to[1] - from[1]) * i / 4f);
		}
		boolean scored = mGame.frames(() -> points() != before, 120);
		// The finger is lifted only after the score is seen.
		mGame.touch(MotionEvent.ACTION_UP, to[0], to[1]);
		return scored;
	}

	/** The cells a swipe lines up. */
	public List<Integer> linedUp(int[] swipe) {
		for (Object[] candidate : allSwipes()) {
			// Arrays.equals compares the swipes by content; int[] equals would compare identity.
			if (Arrays.equals((int[])candidate[0], swipe)) {
				@SuppressWarnings("unchecked")
				List<Integer> cells = (List<Integer>)candidate[1];
				return cells;
			}
		}
		return null;
	}

	/** The swipes that line up donuts of that type. */
	public List<int[]> swipesLiningUp(int type) {
		List<int[]> found = new ArrayList<int[]>();
		for (Object[] swipe : allSwipes()) {
			@SuppressWarnings("unchecked")
			List<Integer> cells = (List<Integer>)swipe[1];
			if (!cells.isEmpty() && typeLinedUp(cells, (int[])swipe[0]) == type) {
				found.add((int[])swipe[0]);
			}
		}
		return found;
	}

	/** The type of donut a match on these cells lines up: the type of one that is not swiped. */
	public int typeLinedUp(List<Integer> cells, int[] swipe) {
		for (int cell : cells) {
			int c = cell % width();
			int r = cell / width();
			// The board still holds the pre-swap pieces, so a swiped cell may hold another type; a
			// cell not swiped holds the lined-up one.
			if (!(c == swipe[0] && r == swipe[1]) && !(c == swipe[2] && r == swipe[3])) {
				return cell(c, r).Type;
			}
		}
		return -1;
	}

	/** Whether no cell of these is striped or a bomb. */
	public boolean plain(List<Integer> cells) {
		return cells.stream().allMatch(cell -> cell(cell % width(), cell / width()).getFlavor() == 0);
	}

	/** Whether a cell index lies next to (not on) the cell at col, row. */
	public boolean beside(int index, int col, int row) {
		int c = index % width();
		int r = index / width();
		// Beside means one step across or down: (2, 4) is beside (2, 3), but (3, 4) is not.
		return Math.abs(c - col) + Math.abs(r - row) == 1;
	}

	/** GameHarness.field for use where checked exceptions cannot go, such as frame conditions. */
	static Object field(Object owner, String name) {
		try {
			return GameHarness.field(owner, name);
		} catch (ReflectiveOperationException e) {
			// Wrapped unchecked so it can be called inside lambdas.
			throw new RuntimeException(e);
		}
	}
}
