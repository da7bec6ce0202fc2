package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.util.ArrayList;
import java.util.HashMap;

public class GameGrid
{
	// <editor-fold defaultstate="collapsed" desc="Sprinkle Data Fields">
	private int mSprinkleTiles[];
	private int mSprinkleTileCount;
	// </editor-fold>
	// <editor-fold defaultstate="collapsed" desc="Congratulations Data Fields">
	private float mCongratsAlpha;
	private String mCongratsTextureKey;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Data Fields">
	private Sprite mSprinkleSprite1, mSprinkleSprite2;

	private Sprite mCongratsSprite;

	private Sprite mVortexSprite;
	private String mVortexPieceTextureKey;

	private Sprite mGhostBorders[];
	private int mNumGhostBorders;

	private GridObject mGrid[];
	private ArrayList<Integer> mEmptiesArray;

	private boolean mFilling;
	private int mPendingClears;
	private int mNumRowMatches;
	private int mRowMatches[];

	private int mLowestMatchByCol[];
	private HashMap<Integer, Boolean> mLastChangedPositions;
	private boolean mForkPowerupInProgress;
	private Fork mFork;
	private ParticleCore mParticleSystem;
	private ISoundPlayer mSoundPlayer;
	private boolean mUnfilledLetterColumns[];
	private boolean mLetterColumnsOnBoard[];
	private int mNumLetterColumnsOnBoard;
	private int mNumUnfilledLetterColumns;
	private int mMaxLettersOnBoard;
	private int mLetterDropColumnRadius;
	private int mGridLen;
	private int mNumGlowingGridObjects;
	private int mHeight;
	private int mWidth;
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Explosion">
	private final void uiExplodePiece(int index)
	{
		// Silenced suppresses only the stripe sound once; the flag is cleared so the next
		// explosion of this cell plays normally.
		boolean allowSound = !mGrid[index].Silenced;
		mGrid[index].Silenced = false;

		if (mGrid[index].Type == 11)
		{
			mParticleSystem.activateSet("Stars", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -82.1f, 82.1f, true, -0.75f, -0.75f, false, 0f);
			mGrid[index].setGhosting(mGrid[index].getObjectTextureKey(), 1.25f, -1f, 1f);
		}
		else
		{
			if (mGrid[index].IsHitByBomb)
			{
				if (mGrid[index].IsBombCenter)
				{
					mSoundPlayer.playSound("sfx/small_bomb.ogg");
				}
				mParticleSystem.activateSet("Boom", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, mGrid[index].IsBombCenter ? 16.75f : 1.05f, mGrid[index].IsBombCenter ? 16.75f : 1.05f, false, 0f);
			}

			if (mGrid[index].getFlavor() == 1)
			{
				mParticleSystem.activateSet("LineSparkleH", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension, -0.5f, false, 0f);
				mParticleSystem.activateSet("LineSparkleH", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension / 2.0f, -1f, false, 0f);
				mParticleSystem.activateSet("StarFlares", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -40f, 40f, true, 1.25f, 1.25f, false, 245f);
				if (allowSound)
				{
					mSoundPlayer.playSound("sfx/stripe.ogg");
				}
			}
			else if (mGrid[index].getFlavor() == 2)
			{
				mParticleSystem.activateSet("LineSparkleV", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension, -0.5f, false, 0f);
				mParticleSystem.activateSet("LineSparkleV", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension / 2.0f, -1f, false, 0f);
				mParticleSystem.activateSet("StarFlares", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -40f, 40f, true, 1.25f, 1.25f, false, 245f);
				if (allowSound)
				{
					mSoundPlayer.playSound("sfx/stripe.ogg");
				}
			}

			// nextInt(3) gives 0..2: value 2 adds flares, values 0 and 2 add dots, so 1 adds
			// neither.
			int randInt = Utilities.sRandom.nextInt(3);
			mParticleSystem.activateSet("Stars", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -100.1f, 100.1f, true, -0.75f, -0.75f, true, mGrid[index].IsHitByBomb ? 245f : 0f);
			mParticleSystem.activateSet("Stars", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -100.1f, 100.1f, true, -0.75f, -0.75f, true, mGrid[index].IsHitByBomb ? 245f : 0f);
			if (randInt > 1)
			{
				mParticleSystem.activateSet("StarFlares", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -40f, 40f, true, 1.15f, 1.15f, false, mGrid[index].IsHitByBomb ? 245f : 0f);
			}
			if (randInt % 2 == 0)
			{
				mParticleSystem.activateSet("StarDots", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -25f, 25f, true, -1.15f, -1.15f, false, 0f);
			}

			mGrid[index].setGhosting(mGrid[index].getObjectTextureKey(), -2.5f, -2f, 1f);
			if (mGrid[index].ClearType == 1 || mGrid[index].ClearType == 6)
			{
				// Pieces cleared this way are parked above the screen top so shiftColumn can drop
				// them back in.
				mGrid[index].setPosition(mGrid[index].getX(), Gdx.graphics.getHeight() + PlayScreen.sGridPixelDimension);
			}
		}

		// Sprinkle levels step 1 -> 2 -> 0; reaching 3 wraps to 0 and lowers the count of
		// sprinkled tiles. Level 0 tiles are never touched.
		int sprinkleLevel = mSprinkleTiles[index];
		if (sprinkleLevel > 0)
		{
			sprinkleLevel++;
			if (sprinkleLevel > 2)
			{
				sprinkleLevel = 0;
				mSprinkleTileCount--;
			}

			mParticleSystem.activateSet("Sprinkle", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, mGrid[index].IsHitByBomb ? -360f : -240.5f, mGrid[index].IsHitByBomb ? 400f : 260.5f, true, -1f, -1f, false, 355.25f);
			mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/sprinkles_1.ogg" : "sfx/sprinkles_2.ogg");

			mSprinkleTiles[index] = sprinkleLevel;
		}
	}

	private final boolean shiftColumn(int col, boolean filling, float delay)
	{
		boolean movedTiles = false;
		int numNullSpaces = 0, numHoleSpaces = 0, skipBookmark = 0;
		// Column walk starts at this column's lowest matched index; -1 means nothing in the column
		// was cleared, so there is nothing to shift.
		int curIndex = mLowestMatchByCol[col];
		// Row of the lowest match, used to stagger drop delays: tiles higher up the column get an
		// extra 0.125s per row above it.
		int bottomIndex = curIndex / mWidth;

		mNumRowMatches = 0;
		if (curIndex == -1)
		{
			return movedTiles;
		}

		// Walk up the column from its lowest match
		while (true)
		{
			int cur_y = curIndex / mWidth;
			// Stop walking when past the top (negative index) or at a tile whose flags block
			// falling; flag 4 overrides flags 2 and 0x80, flag 8 always blocks. The curIndex < 0
			// test must come first so mGrid is never read out of range.
			if (curIndex < 0 || (mGrid[curIndex].getFlags() & 4) == 0 && ((mGrid[curIndex].getFlags() & 2) != 0 || (mGrid[curIndex].getFlags() & 0x80) != 0) || (mGrid[curIndex].getFlags() & 8) != 0)
			{
				// A blocking tile or the top of the column: refill the cleared tiles below it
				numNullSpaces = numHoleSpaces = skipBookmark = mNumRowMatches = 0;
				// Refill runs from just below the blocker down to the lowest match; cells still of
				// type 1 are re-rolled, and only counted as new empties when a real blocker (not
				// the top) was hit.
				for (int i = curIndex + mWidth; i <= mLowestMatchByCol[col]; i += mWidth)
				{
					if (mGrid[i].Type == 1)
					{
						// Passing curIndex >= 0 as clear keeps type-1 cells cleared under a
						// blocker, so only cells open to the top get new random pieces.
						resetType(i, curIndex >= 0);
						if (curIndex >= 0)
						{
							mEmptiesArray.add(Integer.valueOf(i));
						}
					}
					else if (mGrid[i].Type != 0 && (mGrid[i].getFlags() & 0x80) == 0 && (mGrid[i].Type == 2 || mGrid[i].Type == 12 || !mGrid[i].isMoveable()))
					{
						break;
					}
				}

				if (curIndex < 0)
				{
					break;
				}
			}
			else if (mGrid[curIndex].Type != 0 && (mGrid[curIndex].getFlags() & 4) == 0)
			{
				if (mGrid[curIndex].ClearType != 1 && mGrid[curIndex].ClearType != 6)
				{
					// Default target is the cell as many rows down as the null and hole spaces
					// seen so far below it.
					int moveto = curIndex + (numNullSpaces + numHoleSpaces) * mWidth;

					if (mGrid[curIndex].ClearType == 0 && mGrid[curIndex].Type != 11)
					{
						// mRowMatches is a small queue of vacated cells; when full enough, the
						// oldest entry is dropped before this index is appended, keeping at most
						// one slot per pending gap.
						if (mNumRowMatches > 0)
						{
							for (int i = 0; i < mNumRowMatches - 1; i++)
							{
								mRowMatches[i] = mRowMatches[i + 1];
							}
							mNumRowMatches--;
						}
						mRowMatches[mNumRowMatches++] = curIndex;
					}
					else
					{
						boolean replace = false;
						if (mGrid[curIndex].ClearType != 0)
						{
							transformObjectFromClearType(curIndex);
							mGrid[curIndex].setGhosting(mGrid[curIndex].getObjectTextureKey(), 6.4f, -2f, 6f);
							replace = true;
						}

						if (mNumRowMatches > 0)
						{
							// A special piece that was part of a match lands in the oldest vacated
							// cell instead of sliding by the gap count.
							moveto = mRowMatches[0];
							for (int i = 0; i < mNumRowMatches - 1; i++)
							{
								mRowMatches[i] = mRowMatches[i + 1];
							}
							mNumRowMatches--;
							// Non-short-circuit OR evaluates both sides; the piece's own cell is
							// queued as vacated if it was transformed or its target lies below it.
							if (replace | moveto > curIndex)
							{
								mRowMatches[mNumRowMatches++] = curIndex;
							}
						}
					}

					if (numNullSpaces > 0)
					{
						swap(curIndex, moveto, filling ? 3.75f : 2.25f, !filling);
						// Start the piece above the visible board so the move animates a drop into
						// place.
						mGrid[curIndex].setPosition(mGrid[curIndex].getX(), 1280f + PlayScreen.sGridPixelDimension);
						mGrid[curIndex].move(cur_y, col, mGrid[curIndex].ScreenLockPos, filling ? 3.75f : 2.25f, !filling, filling ? 0f : delay + (bottomIndex - cur_y) * 0.125f);

						movedTiles = true;
						// skipBookmark counts gaps carried past a run of holes; once it drains,
						// holes no longer add to the shift distance.
						if (skipBookmark > 0)
						{
							mRowMatches[mNumRowMatches++] = curIndex;
							skipBookmark--;
							if (skipBookmark == 0)
							{
								numHoleSpaces = 0;
							}
						}
					}
				}
				else
				{
					// ClearType 1 or 6: the cell was cleared, so it becomes a gap that pieces
					// above will fall into.
					numNullSpaces++;
					mRowMatches[mNumRowMatches++] = curIndex;

					mGrid[curIndex].setPosition(mGrid[curIndex].getX(), 1280f + PlayScreen.sGridPixelDimension);
					mGrid[curIndex].move(cur_y, col, mGrid[curIndex].ScreenLockPos, filling ? 3.75f : 2.25f, true, filling ? 0f : delay + (bottomIndex - cur_y) * 0.125f);
					movedTiles = true;
					// The cleared cell is respawned above the screen as a fresh random piece;
					// filling decides whether it is tagged ClearType 6.
					resetType(curIndex, true, filling);

					mLastChangedPositions.put(curIndex, true);
					if (numHoleSpaces > 0)
					{
						// After a cleared cell, gaps remembered before the holes become the active
						// null count again.
						numNullSpaces = skipBookmark;
						skipBookmark = 0;
					}
					numHoleSpaces = 0;
				}
			}
			else
			{
				// Empty or non-falling cell: counted as a hole so falling pieces skip over it.
				numHoleSpaces++;
				if (skipBookmark == 0)
				{
					// Remember the null count at the first hole of a run so it can be restored
					// after the run.
					skipBookmark = numNullSpaces;
				}
			}
			curIndex -= mWidth;
		}

		return movedTiles;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Type Mechanics">
	private final void resetType(int index, boolean clear)
	{
		resetType(index, clear, false);
	}

	private final void resetType(int index, boolean clear, boolean filling)
	{
		// clear=true leaves the cell as type 1, an empty slot awaiting refill; otherwise a random
		// playable type is rolled.
		int donutType = clear ? 1 : GetRandomPlayableObjectType();
		mGrid[index].Type = donutType;
		mGrid[index].setFlags(1);
		mGrid[index].setFlavor(0);
		mGrid[index].setObjectTextureKey(getTextureKeyForObject(mGrid[index]));
		mGrid[index].setObjectTextureScale(getTextureScaleForObject(mGrid[index]));
		mGrid[index].setOverlayTextureKey(null);
		mGrid[index].ClearType = filling ? 6 : 0;

		// Occasionally drop a letter piece into a column that still needs one
		if (!clear && mNumUnfilledLetterColumns > 0 && mNumLetterColumnsOnBoard < mMaxLettersOnBoard && mNumLetterColumnsOnBoard < mNumUnfilledLetterColumns && Utilities.sRandom.nextInt() % 5 == 0)
		{
			int col = index % mWidth;
			for (int i = 0; i < mWidth; i++)
			{
				int firstAvailableCol = -1;
				// Scans columns i..8 for the first one still needing a letter that has none on the
				// board.
				for (int j = i; j < 9; j++)
				{
					if (mUnfilledLetterColumns[j] && !mLetterColumnsOnBoard[j])
					{
						firstAvailableCol = j;
						break;
					}
				}

				boolean shouldTryLetter = mLetterDropColumnRadius == 0;
				if (!shouldTryLetter)
				{
					// Within the radius the letter goes in with 3/4 odds in its own column and 1/4
					// odds in a nearby one. Java's % can return a negative value, so these are
					// odds over the sign of the remainder, not an exact split.
					for (int x = -mLetterDropColumnRadius; x < mLetterDropColumnRadius; x++)
					{
						if (col + x == firstAvailableCol)
						{
							if (x == 0)
							{
								shouldTryLetter = (Utilities.sRandom.nextInt() % 4 > 0);
							}
							else
							{
								shouldTryLetter = (Utilities.sRandom.nextInt() % 4 == 0);
							}
							break;
						}
					}
				}

				if (firstAvailableCol != -1 && firstAvailableCol >= col - mLetterDropColumnRadius && firstAvailableCol <= mLetterDropColumnRadius + col && !mLetterColumnsOnBoard[firstAvailableCol] && mUnfilledLetterColumns[firstAvailableCol] && shouldTryLetter)
				{
					// The letter to drop is read from the bottom row cell of the target column.
					char letter = mGrid[(mHeight - 1) * mWidth + firstAvailableCol].getLetter();
					mGrid[index].Type = 11;
					mGrid[index].setLetter(letter, firstAvailableCol);
					mGrid[index].setLetterActive(true);
					mGrid[index].setObjectTextureScale(getTextureScaleForObject(mGrid[index]));
					mLetterColumnsOnBoard[firstAvailableCol] = true;
					mNumLetterColumnsOnBoard++;
					break;
				}
			}
		}

		mGrid[index].glow(false, -1f, 1.5f);
		mGrid[index].setRotation(0f);
		mGrid[index].Angle = 0f;
		mGrid[index].trembleAndGlow(false);
		mGrid[index].twist(false, 0f);
		mGrid[index].IsHitByBomb = false;
		mGrid[index].Splashed = false;
		mGrid[index].IsBombCenter = false;
	}

	private final void transformObjectFromClearType(int index)
	{
		int typeToSet = mGrid[index].Type, flavorToSet = 0;
		// ClearType 2, 3 and 4 become flavors 1, 2 and 3 with the same type; ClearType 5 becomes
		// type 9 with flavor 0.
		switch (mGrid[index].ClearType)
		{
		case 2:
			flavorToSet = 1;
			break;
		case 3:
			flavorToSet = 2;
			break;
		case 4:
			flavorToSet = 3;
			break;
		case 5:
			typeToSet = 9;
			break;
		default:
			break;
		}

		mGrid[index].Type = typeToSet;
		mGrid[index].setFlavor(flavorToSet);
		mGrid[index].setObjectTextureKey(getTextureKeyForObject(mGrid[index]));
		mGrid[index].setObjectTextureScale(getTextureScaleForObject(mGrid[index]));
		mGrid[index].ClearType = 0;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="UI Events">
	private final void uiClearDone()
	{
		// Columns shift only after the last pending clear finishes; each column that moves adds
		// 0.105s so columns cascade left to right.
		mPendingClears--;
		if (mPendingClears == 0)
		{
			float delay = 0f;
			for (int curCol = 0; curCol < mWidth; curCol++)
			{
				if (shiftColumn(curCol, mFilling, delay))
				{
					delay += 0.105f;
				}
			}
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Draw">
	public final void draw(SpriteBatch batch)
	{
		int i;
		for (i = 0; i < mGridLen; i++)
		{
			mGrid[i].drawBackground(batch);
		}

		for (i = 0; i < mGridLen; i++)
		{
			if (mSprinkleTileCount > 0 && mSprinkleTiles[i] > 0)
			{
				if (mSprinkleTiles[i] == 1)
				{
					mSprinkleSprite1.setPosition(mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y);
					mSprinkleSprite1.draw(batch);
				}
				else if (mSprinkleTiles[i] == 2)
				{
					// Level-2 sprinkles draw additively; normal alpha blending must be restored
					// before the next sprite.
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
					mSprinkleSprite2.setPosition(mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y);
					mSprinkleSprite2.draw(batch);
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				}
			}
		}

		for (i = 0; i < mGridLen; i++)
		{
			mGrid[i].draw(batch);
		}

		if (mNumGhostBorders > 0)
		{
			for (i = 0; i < mNumGhostBorders; i++)
			{
				mGhostBorders[i].draw(batch);
			}
		}

		if (mForkPowerupInProgress)
		{
			mFork.render(batch);
		}

		mParticleSystem.draw(batch, false);
		for (i = 0; i < mGridLen; i++)
		{
			mGrid[i].drawPoints(batch);
		}

		// Additive blending covers the additive particle pass and the glow pass, then alpha
		// blending is restored for the overlays.
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		mParticleSystem.draw(batch, true);

		if (mNumGlowingGridObjects > 0)
		{
			for (i = 0; i < mGridLen; i++)
			{
				mGrid[i].drawGlow(batch);
			}
		}
		batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		if (mCongratsTextureKey != null)
		{
			mCongratsSprite.draw(batch, mCongratsAlpha);
		}

		if (mVortexPieceTextureKey != null)
		{
			mVortexSprite.draw(batch);
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Borders">
	public final void assignBorderTextures()
	{
		for (int i = 0; i < mGhostBorders.length; i++)
		{
			mGhostBorders[i].setRotation(0f);
			mGhostBorders[i].setFlip(false, false);
		}

		mNumGhostBorders = 0;
		for (int y = 0; y < mHeight; y++)
		{
			for (int x = 0; x < mWidth; x++)
			{
				// The 3x3 mask uses bits 8..0 in row-major order, so bit 4 is the cell itself. For
				// example, with only the cell and its right neighbour filled, the mask is 0x10 |
				// 0x08 = 0x18.
				int curPos = y * mWidth + x, neighborMask = 0, shiftVal = 8;
				if (mGrid[curPos].Type != 0)
				{
					mGrid[curPos].setBackgroundTextureKey("board/background.png");
				}

				// One bit per cell of the 3x3 neighborhood, highest bit first
				for (int i = -1; i <= 1; i++)
				{
					for (int j = -1; j <= 1; j++)
					{
						int neighborX = x + j, neighborY = y + i;
						if (isInBounds(neighborX, neighborY) && mGrid[neighborY * mWidth + neighborX].Type != 0)
						{
							neighborMask |= (1 << shiftVal);
						}
						shiftVal--;
					}
				}

				// Only edge cells can get a ghost border piece; corners are handled by the row
				// test.
				if (y == 0 || y == mHeight - 1)
				{
					maybeAddGhostPieceForEdgePos(x, y, neighborMask);
				}
				else if (x == 0 || x == mWidth - 1)
				{
					maybeAddGhostPieceForEdgePos(x, y, neighborMask);
				}
				assignBorderTextureForMask(x, y, neighborMask);

				mGrid[curPos].updateBackgroundTexProperties();
			}
		}
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="Helpers">
	private boolean isInBounds(int x, int y)
	{
		return x >= 0 && x < mWidth && (y >= 0 && y < mHeight);
	}
	// </editor-fold>

}
