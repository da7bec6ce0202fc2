package com.velmetor.donutparty.core;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.HashMap;

public class GameGrid {
	
	private boolean mInitialized;
	
	private int mWidth;
	private int mHeight;
	private int mGridLen;
	
	private GridObject[] mGrid;
	private float mTimeWinPending;
	private int[] mEmptiesPopulate;
	private int[] mSprinkleTiles;
	private ArrayList<Integer> mEmptiesArray;
	private HashMap<Integer, Boolean> mLastChangedPositions;
	private ParticleCore mParticleSystem;
	public boolean IsChaining;
	public boolean Locked;
	private int mNumGlowingGridObjects;
	
	private boolean mWinPending;
	private boolean mWinPendingVictory;
	
	private IGameplayContainer mContainer;
	
	private long mPoints;
	
	private int mMovingCount;
	
	public int TapQuadX;
	public int TapQuadY;
	public int TapQuadIndex;
	
	private int mUserSwap1;
	private int mUserSwap2;
	
	private int mLetterDropColumnRadius;
	private int mMaxLettersOnBoard;
	private int mNumUnfilledLetterColumns;
	
	private int mNumSavedTypes;
	private int[] mSavedTypes;
	private int[] mSavedFlavors;
	private int mBonusMoves;
	private int mMovesTaken;
	
	private Fork mFork;
	
	private boolean mForkPowerupInProgress;
	private boolean mForkMoving;
	private int mForkTapIndex;   // location where user tapped for fork powerup
	
	public enum ForkInitiateStatus
	{
		SUCCESS,
		FAIL_GRID_LOCKED,
		FAIL_IN_PROGRESS,
		FAIL
	}
	
	private int mAvailableForkPowerups;
	private boolean[] mUnfilledLetterColumns;
	
	private DonutParty mGame;
	
	// for saving states
	private int mTotalSprinkleTiles;
	
	private int mLastClearedPieces[];
	private boolean mTrackLastClearedPieces;
	
	private int mSprinkleTileCount;
	
	private ISoundPlayer mSoundPlayer;
	private int[] mLowestMatchByCol;  // keep track of the lowest match for each column
	private boolean mAlertedOnlyPointsLeft;
	private int mNumBombIndicesToExplode;
	private boolean mDoFinalExplosions;
	
	public final void alertOnlyPointsLeft()
	{
		if (!mAlertedOnlyPointsLeft)
		{
			mContainer.pingPoints();
			mAlertedOnlyPointsLeft = true;
		}
	}
	
	public final GridObjectInfo[] getGridInfos()
	{
		GridObjectInfo[] infos = new GridObjectInfo[mGridLen];
		for (int i = 0; i < mGridLen; i++)
		{
			GridObjectInfo info = new GridObjectInfo();
			info.AppleLevel = mGrid[i].AppleLevel;
			info.FreezeLevel = mGrid[i].FreezeLevel;
			info.GridObjectFlags = mGrid[i].getFlags();
			info.GridObjectFlavor = mGrid[i].getFlavor();
			info.GridObjectType = mGrid[i].Type;
			info.IsLetterActive = mGrid[i].isLetterActive();
			info.Letter = mGrid[i].getLetter();
			info.LetterColumn = mGrid[i].getLetterCol();
			info.SprinkleLevel = mSprinkleTiles[i];
			infos[i] = info;
		}
		return infos;
	}
	
	public final void restoreGrid(GridObjectInfo[] gridInfo, int w, int h, int movesTaken, int bonusMoves, int forksRemaining, boolean winPending, boolean winPendingVictory, long points, int numOrder, int num2Order, int num3Order, int num4Order)
	{
		// A save whose size does not match the current grid is ignored without any notice.
		if (mWidth == w && mHeight == h && gridInfo != null && w * h == gridInfo.length)
		{
			// These settings come from the level, not the save, so they are held across reset()
			// and put back afterwards.
			boolean trackLastClearedPieces = mTrackLastClearedPieces;
			int maxLettersOnBoard = mMaxLettersOnBoard;
			int totalSprinkleTiles = mTotalSprinkleTiles;
			
			reset();
			initialize(w, h, gridInfo, gridInfo.length, mDoFinalExplosions);
			mContainer.centerGrid();
			// Passing -1 as the fill count means only empties are filled and nothing restored is
			// re-rolled, since the saved infos already give the types.
			initialPopulate(false, true, -1);
			
			mAvailableForkPowerups = forksRemaining;
			mWinPending = winPending;
			mWinPendingVictory = winPendingVictory;
			mPoints = points;
			mMovesTaken = movesTaken;
			mBonusMoves = bonusMoves;
			
			mTrackLastClearedPieces = trackLastClearedPieces;
			mMaxLettersOnBoard = maxLettersOnBoard;
			mTotalSprinkleTiles = totalSprinkleTiles;
			mContainer.orderGoalNumbers(numOrder, num2Order, num3Order, num4Order);
			mContainer.updateScore(points);
			mContainer.forceUpdateGoals();
			
			// Marks every tile as changed and fakes one finished move, so that moveEnded()
			// rechecks the whole restored board.
			IsChaining = true;
			for (int i = 0; i < mGridLen; i++)
			{
				mLastChangedPositions.put(i, true);
			}
			mMovingCount = 1;
			moveEnded();
		}
	}

	public final void initialPopulate(boolean swapInAnim, boolean shuffleCheckFrozenDonuts, int numEmptiesToFill)
	{
		if (!mInitialized)
			throw new RuntimeException("grid not initialized");
		
		// A positive count means reshuffle mode, where moveable pieces are re-rolled and flagged
		// 0x10 and 0x40 tiles are skipped; -1 means fill only the empty slots.
		boolean reshuffling = (numEmptiesToFill > 0);
	
		int empties = 0;
		int filledSoFar = 0;
		
		// Repeats whole fills until potentialMatchExists() holds, so a board that can never yield
		// a move loops here without end.
		while (true)
		{
			// Undoes only the slots recorded in mEmptiesPopulate on the previous pass and leaves
			// pieces that were already placed alone.
			for (int i = 0; i < empties; i++)
			{
				// clear the slots filled on the previous attempt
				mGrid[ mEmptiesPopulate[i] ].Type = 1;
			}
			
			empties = 0;
			filledSoFar = 0;
			for (int i = 0; i < mGridLen; i++)
			{
				mGrid[i].setRotation(0);
				mGrid[i].Angle = 0;
				if ((mGrid[i].getFlags() & 0x80) != 0)
					mGrid[i].setOverlayTextureKey( getOverlayTextureKeyForObject(mGrid[i]) );
				
				if (mGrid[i].Type == 10)
				{
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
				}
				else if (mGrid[i].Type == 2)
				{
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
				}
				else if (mGrid[i].Type == 12)
				{
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
				}
				else if (((mGrid[i].getFlags() & 1) != 0) && mGrid[i].Type != 11 && (((mGrid[i].getFlags() & 8) == 0) || shuffleCheckFrozenDonuts)
						&& (((mGrid[i].getFlags() & 0x10) == 0) || !reshuffling) && (!reshuffling || (mGrid[i].getFlags() & 0x40) == 0))
				{
					if (mGrid[i].Type == 1)
					{
						// generate new type
						mEmptiesPopulate[empties] = i;
						empties++;
						int donutType = GetRandomPlayableObjectType();
						mGrid[i].Type = donutType;
						mGrid[i].setFlavor(0);  // not flavored
					}
					else if (reshuffling && mGrid[i].isMoveable())
					{
						// when reshuffling, moveable pieces get a new type too
						mEmptiesPopulate[empties] = i;
						empties++;
						int donutType = GetRandomPlayableObjectType();
						mGrid[i].Type = donutType;
						mGrid[i].setFlavor(0);  // not flavored
					}
					
					
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
					mGrid[i].setOverlayTextureKey( getOverlayTextureKeyForObject(mGrid[i]) );
					filledSoFar++;
					
					// register moved position
					mLastChangedPositions.put(i, true);
					
					// A new piece that makes a match is reset to empty and the index steps back,
					// so the same slot is re-rolled on the next iteration until it forms no match.
					while (checkForMatches(false))
					{
						mGrid[i].Type = 1;
						mLastChangedPositions.remove(i);
						// At index 0 the index cannot step back, and the loop's i++ then moves
						// past slot 0 while it is left empty (Type 1).
						if (i > 0)
							i--;
						if (filledSoFar > 0)
							filledSoFar--;
						if (empties > 0)
							empties--;
					}
					
					if (swapInAnim && (i >= 0) && ((mGrid[i].getFlags() & 2) == 0))
					{
						int r = i / mWidth;
						int c = i % mWidth;
						// Starts the piece above the board, 1280 pixels past the grid's pixel
						// height, and then lowers it; lower rows get a longer delay, 0.35 +
						// (mHeight - r) * 0.125 seconds.
						mGrid[i].setPosition(mGrid[i].getX(), (PlayScreen.sGridPixelDimension*mHeight - (r*PlayScreen.sGridPixelDimension)) + 1280.0f );
						mGrid[i].move(r, c, mGrid[i].ScreenLockPos, 2.25f, true, 0.35f + (mHeight-r)*0.125f);
					}
					
					
					// Clearing after each piece keeps checkForMatches(false) looking only at the
					// slot just filled.
					mLastChangedPositions.clear();
					
				}
			}
			
			// put the saved pieces back at random positions
			if (reshuffling && mNumSavedTypes > 0)
			{
				// Each saved type goes to a random empty-flavored user-moveable tile; this spins
				// until one is found, and without such a tile it never ends.
				for (int i = 0; i < mNumSavedTypes; i++)
				{
					boolean done = false;
					while (!done)
					{
						int randomPos = Utilities.sRandom.nextInt(mGridLen);
						if (mGrid[randomPos].isUserMoveable() && mGrid[randomPos].Type != 11 && (((mGrid[randomPos].getFlags() & 8) == 0) || shuffleCheckFrozenDonuts)
								&& (((mGrid[randomPos].getFlags() & 0x10) == 0)) && (mGrid[randomPos].getFlags() & 0x40) == 0  && mGrid[randomPos].getFlavor() == 0)
						{
							mGrid[randomPos].Type = mSavedTypes[i];
							mGrid[randomPos].setFlavor(mSavedFlavors[i]);
							mGrid[randomPos].setObjectTextureKey(getTextureKeyForObject(mGrid[randomPos]));
							mGrid[randomPos].setObjectTextureScale(getTextureScaleForObject(mGrid[randomPos]));
							mLastChangedPositions.put(randomPos, true);
							done = true;
						}
					}
				}
			}
			
			if (potentialMatchExists())
				break;
		}
		
		if (reshuffling)
		{
			for (int i = 0; i < mGridLen; i++)
			{
				mLastChangedPositions.put(i, true);
			}
		}
		
		mEmptiesArray.clear();
		
		// In reshuffle mode the number of filled tiles must equal the requested count, otherwise
		// the grid state is treated as corrupt.
		if (reshuffling && filledSoFar != numEmptiesToFill)
			throw new RuntimeException("reshuffling && filledSoFar != emptySpaces");
	}
	
	
	public final void transformMoveablePieces(int objType, int flavor, int amountToTransform, boolean observeFlavor)
	{
		// The cap of 5000 tries ends the loop when too few eligible tiles exist, so fewer than
		// amountToTransform may change.
		int tries = 5000;
		while (amountToTransform > 0 && tries > 0)
		{
			// Math.abs(Integer.MIN_VALUE) stays negative, so the modulo can give a negative slot.
			int curSlot = Math.abs(Utilities.sRandom.nextInt()) % mGridLen;
			if (mGrid[curSlot].isUserMoveable() && mGrid[curSlot].Type != objType)
			{
				// With observeFlavor set, flavored pieces and type 9 pieces are left alone.
				if (!observeFlavor || (mGrid[curSlot].getFlavor() == 0 && mGrid[curSlot].Type != 9))
				{
					mGrid[curSlot].Type = objType;
					mGrid[curSlot].setFlavor(flavor);
					mGrid[curSlot].setObjectTextureKey(getTextureKeyForObject(mGrid[curSlot]));
					mGrid[curSlot].setObjectTextureScale(getTextureScaleForObject(mGrid[curSlot]));
					mParticleSystem.activateSet("BigStars", mGrid[curSlot].ScreenLockPos.x, mGrid[curSlot].ScreenLockPos.y, -30.1f, 30.1f, true, 3, 3, false, 0);
					amountToTransform--;
				}
			}
			
			// Each slot tried is marked changed, even when it was not transformed.
			mLastChangedPositions.put(curSlot, true);
			tries--;
		}
	}
	
	public boolean isTileClickable(int index)
	{
		if (mForkPowerupInProgress)
		{
			int type = mGrid[index].Type;
			// While the fork is active, only types 3 through 9 can be chosen.
			return (type >= 3 && type <= 9);
		}
		else
		{
			return mGrid[index].isUserMoveable();
		}
	}
	
	public void tapped(int xquad, int yquad, boolean tapped)
	{
		if (tapped)
		{
			if (mForkPowerupInProgress)
			{
				// ignore taps while the fork is moving
				if (!mForkMoving)
				{
					// Tap coordinates are turned into a row-major index: row times width plus
					// column.
					mForkTapIndex = mWidth*yquad + xquad;  // tap index
					moveFork(mForkTapIndex);
					
					mSoundPlayer.playSound("sfx/fork.ogg");
				}
				TapQuadIndex = -1;
			}
			else
			{
				TapQuadX = xquad;
				TapQuadY = yquad;
				TapQuadIndex = mWidth*yquad + xquad;
				// Counts an object once, when it starts glowing, so repeated taps do not
				// overcount.
				if (!mGrid[TapQuadIndex].isGlowing())
					mNumGlowingGridObjects++;
				mGrid[TapQuadIndex].glow(true, -1, 1.5f);
				
				mSoundPlayer.playSound("sfx/tap.ogg");
			}
		}
		else
		{
			// The release un-glows the last tapped quad from TapQuadX and TapQuadY, which are not
			// reset here.
			if (TapQuadX > -1 && TapQuadY > -1)
			{
				mGrid[TapQuadY * mWidth + TapQuadX].glow(false, -1, 1.5f);
			}
			TapQuadIndex = -1;
		}
	}
	
	public void moveFork(int index)
	{
		mGrid[index].glow(true, 2.0f, 1.5f);
		mFork.move(new Vector2(mFork.getX(), mFork.getY()), new Vector2(mGrid[index].ScreenLockPos.x + mFork.getWidth()/2.0f - PlayScreen.sGridPixelDimension, mGrid[index].ScreenLockPos.y - mFork.getHeight() + PlayScreen.sGridPixelDimension/3.0f));
		mForkMoving = true;
	}
	
	public void forkMoveEnded()
	{
		int index = mForkTapIndex;
		int column = index % mWidth;
		
		long points = 0;
		points = doDamage(index);
		// A zero from doDamage means nothing was damaged, so the piece is cleared; type 9 also
		// clears its surroundings, and a flavored piece sets off bombs.
		if (points == 0)
		{
			points += markPieceForClear(index, false, false, -1);
			if (mGrid[index].Type == 9)
			{
				points += markSurroundForClear(index, 3);
				// The 3x3 clear handles this explosion directly, so the pending bomb count is
				// dropped.
				mNumBombIndicesToExplode = 0;
			}
			else if (mGrid[index].getFlavor() != 0)
			{
				points += explodeBombs();
			}
			else
			{
				mSoundPlayer.playSound("sfx/match3_1.ogg");
			}
		}
		else
		{
			// let's fake a move
			fakeMove();

			forkFinished();
		}
		
		mPoints += points;
		mContainer.forkFinished();
		mContainer.updateScore(mPoints);
		// Keeps the deepest row index cleared in this column; a larger index is further down the
		// grid.
		if (mLowestMatchByCol[column] < index)
			mLowestMatchByCol[column] = index;
		
		mContainer.boardChanged();
		
		mForkMoving = false;
	}
	
	public void forkFinished()
	{
		if (mForkPowerupInProgress)
		{
			mAvailableForkPowerups--;
			mContainer.updateForksRemaining(mAvailableForkPowerups);
			mForkPowerupInProgress = false;
		}
	}
	
	public boolean sprinklesExist()
	{
		return mSprinkleTileCount > 0;
	}
	
	public int getTotalSprinkles()
	{
		return mTotalSprinkleTiles;
	}
	
	public int getNumSprinkles()
	{
		return mSprinkleTileCount;
	}
	
	public int getBonusMoves()
	{
		return mBonusMoves;
	}
	
	public int getMovesTaken()
	{
		return mMovesTaken;
	}
	
	public int getUnfilledLetterColumns()
	{
		return mNumUnfilledLetterColumns;
	}
	
	public boolean colHasLetter(int col)
	{
		if (col < 0 || col >= mWidth)
			return false;

		// Only the bottom row is checked; index mGridLen - mWidth + col is that row's tile in the
		// column.
		if (mGrid[mGridLen - mWidth + col].Type == 11)
			return true;
		else
			return false;
	}
	
	public boolean[] getUnfilledLetterColumnsArray()
	{
		return mUnfilledLetterColumns;
	}
	
	public int[] getLastClearedPieces()
	{
		return mLastClearedPieces;
	}
	
	public long getPoints()
	{
		return mPoints;
	}
	
	public void setWordDropInfo(int letterDropColumnRadius, int maxLettersOnBoard)
	{
		mLetterDropColumnRadius = letterDropColumnRadius;
		mMaxLettersOnBoard = maxLettersOnBoard;
	}
	
	public final void winPending(boolean victory)
	{
		mWinPending = true;
		mWinPendingVictory = victory;
		// If the grid was already locked, the pending timer keeps running rather than restarting.
		if (!Locked)
			mTimeWinPending = 0;
		if (mWinPendingVictory)
		{
			mContainer.showWinNotification();
		}
		Locked = true;
	}
	
	public boolean getWinPending()
	{
		return mWinPending;
	}
	
	public boolean getWinPendingVictory()
	{
		return mWinPendingVictory;
	}
	
	public boolean userSwap(int swapIndex1, int swapIndex2)
	{
		mUserSwap1 = swapIndex1;
		mUserSwap2 = swapIndex2;
		
		
		
		boolean valid = false;
		
		// Empty slots (Type 1) cannot be swapped.
		if (mGrid[swapIndex1].Type != 1 && mGrid[swapIndex2].Type != 1)
		{
			if (mGrid[swapIndex1].isUserMoveable() && mGrid[swapIndex2].isUserMoveable())
			{
				mGrid[swapIndex1].glow(false, -1, 1.5f);
				
				// do it!
				swap(swapIndex1, swapIndex2, 4.25f, false);
				valid = true;
			}
		}
		
		return valid;
	}
	
	public ForkInitiateStatus tryInitiateForkPowerup()
	{
		ForkInitiateStatus status = ForkInitiateStatus.FAIL;
		
		// A locked grid rejects a fork, and an active fork is reported even when it is locked.
		if (Locked)
		{
			if (mForkPowerupInProgress)
			{
				status = ForkInitiateStatus.FAIL_IN_PROGRESS;
			}
			else
			{
				status = ForkInitiateStatus.FAIL_GRID_LOCKED;
			}
		}
		else if (mForkPowerupInProgress)
		{
			status = ForkInitiateStatus.FAIL_IN_PROGRESS;
			
			// A second request while the fork is idle cancels it without spending a charge; once
			// it is moving, the request is ignored.
			if (!mForkMoving)
			{
				// just cancel
				mForkPowerupInProgress = false;
				mFork.disappear();
				mContainer.forkFinished();
			}
		}
		else if (mAvailableForkPowerups > 0)
		{
			mForkPowerupInProgress = true;
			
			// Centers the fork horizontally, allowing for its 1.25x scale, and sits it a quarter
			// of its height below the bottom edge.
			mFork.setPosition(mContainer.getWorldWidth()/2.0f - mGame.getTexture("ui/bonus_fork.png").getWidth()*1.25f/2.0f, -mGame.getTexture("ui/bonus_fork.png").getHeight()/4.0f);
			mFork.appear();
			
			status = ForkInitiateStatus.SUCCESS;
		}
		
		return status;
	}
}
