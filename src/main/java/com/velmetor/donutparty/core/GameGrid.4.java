package com.velmetor.donutparty.core;

import java.util.HashMap;

public class GameGrid
{
	private DonutParty mGame;
	private GridObject[] mGrid;
	private IGameplayContainer mContainer;
	private HashMap<Integer, Boolean> mLastChangedPositions;
	
	private int mWidth;
	private int mHeight;
	private int mGridLen;
	private int mNumLetterColumnsOnBoard;
	private boolean[] mLetterColumnsOnBoard;
	private boolean mLastClearedPiecesMapDirty;
	
	private int[] mLowestMatchByCol;
	
	private int[] mPotentialMovePositions;
	private int mNumPotentialMovePositions;
	
	private int[] mBombIndicesToExplode;
	private int mNumBombIndicesToExplode;
	private float[] mGridClearTimers;
	private boolean mTrackLastClearedPieces;
	private int[] mLastClearedPieces;
	private int mNumRowMatches;
	private int mPendingClears;
	private ISoundPlayer mSoundPlayer;

	/**
	 * Types 0, 1, 2, 11 and 12, pieces with flag 8 or 0x10, and type 9 never match.
	 */
	public boolean isTypeMatch(int index, int type)
	{
		int origType = mGrid[index].Type;
		if(origType == 2) return false;
		if(origType == 12) return false;
		if(origType == 0) return false;
		if(origType == 1) return false;
		if(origType == 11) return false;
		if(origType == type && ((mGrid[index].getFlags() & 8) == 0) && ((mGrid[index].getFlags() & 0x10) == 0) && origType != 9)
			return true;
		return false;
	}
	
	/**
	 * Stops at the first movable pair found. Each cell checks up, right, down and left, with
	 * bounds tests at the grid edges.
	 */
	public boolean potentialMatchExists()
	{
		boolean foundExists = false;
		for(int y = 0; y < mHeight; ++y)
		{
			for(int x = 0; x < mWidth; ++x)
			{
				if(!foundExists)
				{
					if(y > 0)
					{
						int swapPos1 = (mWidth * y) + x;
						int swapPos2 = (mWidth * (y - 1)) + x;

						if(matchAfterTheoreticalswap(swapPos1, swapPos2))
							foundExists = true;
					}
				}
				
				if(!foundExists)
				{
					if(x < mWidth - 1)
					{
						int swapPos1 = (mWidth * y) + x;
						int swapPos2 = (mWidth * y) + x + 1;

						if(matchAfterTheoreticalswap(swapPos1, swapPos2))
							foundExists = true;
					}
				}
				
				if(!foundExists)
				{
					if(y < mHeight - 1)
					{
						int swapPos1 = (mWidth * y) + x;
						int swapPos2 = (mWidth * (y + 1)) + x;

						if(matchAfterTheoreticalswap(swapPos1, swapPos2))
							foundExists = true;
					}
				}
					
				if(!foundExists)
				{
					if(x > 0)
					{
						int swapPos1 = (mWidth * y) + x;
						int swapPos2 = (mWidth * y) + x - 1;

						if(matchAfterTheoreticalswap(swapPos1, swapPos2))
							foundExists = true;
					}
				}
				
				if(foundExists) break;
			}
		}

		return foundExists;
	}

	/**
	 * Probes whether swapping the two cells would produce a match and records the pair in
	 * mPotentialMovePositions. The grid is restored before returning, so the board ends unchanged.
	 */
	public boolean matchAfterTheoreticalswap(int swapIndex1, int swapIndex2)
	{
		boolean foundExists = false;
		
		// letters may not be swapped with each other or out of the bottom row
		boolean isLetterCheckOk = true;
		if(mGrid[swapIndex1].Type == 11 || mGrid[swapIndex2].Type == 11)
		{
			boolean isLettIndex1 = (mGrid[swapIndex1].Type == 11);
			boolean isLettIndex2 = (mGrid[swapIndex2].Type == 11);
			
			int lvl1 = swapIndex1 / mWidth;
			int lvl2 = swapIndex2 / mWidth;
			
			if(isLettIndex1 && isLettIndex2)
			{
				isLetterCheckOk = false;
			}
			else if(isLettIndex1 && lvl1 == mHeight - 1)
			{
				isLetterCheckOk = false;
			}
			else if(isLettIndex2 && lvl2 == mHeight - 1)
			{
				isLetterCheckOk = false;
			}
		}
		
		if(mGrid[swapIndex1].isUserMoveable() && mGrid[swapIndex2].isUserMoveable() && isLetterCheckOk)
		{
			if( mGrid[swapIndex1].Type != 9 && mGrid[swapIndex2].Type != 9)
			{
				// When both pieces have a nonzero flavor the swap always counts as a move, so no
				// match scan is run.
				if( mGrid[swapIndex1].getFlavor() != 0 && mGrid[swapIndex2].getFlavor() != 0)
				{
					foundExists = true;
					mNumPotentialMovePositions = 0;
					mPotentialMovePositions[mNumPotentialMovePositions++] = swapIndex1;
					mPotentialMovePositions[mNumPotentialMovePositions++] = swapIndex2;
				}
				else
				{
					// Swaps for real so checkForMatches(false) can scan the board, then swaps back
					// below. The scan relies on mLastChangedPositions marking both cells.
					GridObject temp = mGrid[swapIndex1];
					mGrid[swapIndex1] = mGrid[swapIndex2];
					mGrid[swapIndex2] = temp;
	
					mLastChangedPositions.put(swapIndex1, true);
					mLastChangedPositions.put(swapIndex2, true);
					
					if(checkForMatches(false))
					{
						foundExists = true;
						// The scan fills mPotentialMovePositions from the swapped board. The moved
						// cell is renamed back to its pre-swap index so the hint points at the
						// piece's current spot.
						for(int i = 0; i < mNumPotentialMovePositions; i++)
						{
							if(mPotentialMovePositions[i] == swapIndex1)
							{
								mPotentialMovePositions[i] = swapIndex2;
								break;
							}
							else if(mPotentialMovePositions[i] == swapIndex2)
							{
								mPotentialMovePositions[i] = swapIndex1;
								break;
							}
						}
					}
					
					temp = mGrid[swapIndex1];
					mGrid[swapIndex1] = mGrid[swapIndex2];
					mGrid[swapIndex2] = temp;
		
					// Resets the per-scan state that checkForMatches left, so the probe does not
					// leak into the next real match pass.
					mLastChangedPositions.clear();
					for(int i = 0; i < mWidth; i++)
						mLowestMatchByCol[i] = -1;
					mNumRowMatches = 0;
				}
			}
			else if(mGrid[swapIndex1].Type != 11 && mGrid[swapIndex2].Type != 11)
			{
				foundExists = true;
				mNumPotentialMovePositions = 0;
				mPotentialMovePositions[mNumPotentialMovePositions++] = swapIndex1;
				mPotentialMovePositions[mNumPotentialMovePositions++] = swapIndex2;
			}
		}
		
		return foundExists;
	}
	
	/**
	 * Only pieces with flag 1 score. Flags 8 and 0x10 take precedence over type 9, which takes
	 * precedence over flavor. A flavor outside 0..3 scores 0.
	 */
	public long getBasePointsForPiece(int i)
	{
		long pointValue = 0;
		if((mGrid[i].getFlags() & 1) != 0)
		{
			int flavor = mGrid[i].getFlavor();
			if((mGrid[i].getFlags() & 8) != 0)
			{
				pointValue = 10;
			}
			else if((mGrid[i].getFlags() & 0x10) != 0)
			{
				pointValue = 5;
			}
			else if(mGrid[i].Type == 9)
			{
				pointValue = 80;
			}
			else if(flavor == 0)
			{
				pointValue = 20;
			}
			else if(flavor == 1 || flavor == 2)
			{
				pointValue = 40;
			}
			else if(flavor == 3)
			{
				pointValue = 60;
			}
		}
		return pointValue;
	}
	
	public long markPieceForClear(int i)
	{
		return markPieceForClear(i, true, false, -1.0f);
	}
	
	/**
	 * A piece is marked once: ClearType 0 becomes 1, and a second call returns 0. Letters are
	 * skipped while countBombs is true. The timer value -1 means "not yet pending", so
	 * mPendingClears is raised only once per cell.
	 */
	public long markPieceForClear(int i, boolean countBombs, boolean setClearTime, float clearDelayTime)
	{
		long blueberriesEarned = 0;
		if(mGrid[i].Type == 11 && countBombs)
		{
		}
		else if((mGrid[i].getFlags() & 1) != 0 && mGrid[i].ClearType == 0)
		{
			mGrid[i].ClearType = 1;
			blueberriesEarned = getBasePointsForPiece(i);
			if(mGridClearTimers[i] == -1.0f)
			{
				mGridClearTimers[i] = setClearTime ? clearDelayTime : 0.0f;
				mPendingClears++;
			}

			// A flavored piece is queued for explodeBombs. A type 9 piece with flavor 0 explodes
			// at once against a random type, unless countBombs is false.
			if(mGrid[i].getFlavor() != 0)
				mBombIndicesToExplode[mNumBombIndicesToExplode++] = i;
			else if(mGrid[i].Type == 9 && countBombs)
			{
				int typeToClear = GetRandomPlayableObjectType();
				blueberriesEarned += explodeSuperBomb(i, typeToClear, setClearTime, clearDelayTime);
			}
			
			if(mTrackLastClearedPieces)
			{
				// The tally index is Type * 5 + flavor, which assumes flavor stays below 5.
				mLastClearedPieces[(mGrid[i].Type * 5) + mGrid[i].getFlavor()]++;
				mContainer.clearedPiece(mGrid[i].Type, mGrid[i].getFlavor());
				mLastClearedPiecesMapDirty = true;
			}
			blueberriesEarned += doSprinklesDamage(i);
		}
		return blueberriesEarned;
	}
	
	/**
	 * Clears the whole row of index. Each cell's delay grows with its distance from index, scaled
	 * by mWidth. For example, with mWidth 9, a cell 2 columns away waits 2*9*0.0115 = 0.207 more.
	 */
	public long markRowForClear(int index, float clearDelayTime)
	{
		long blueberriesEarned = 0;
		int x = index % mWidth;
		
		for(int j = 0; j < mWidth; ++j)
		{
			int sprinklePos = index - x + j;
			float timeContrib = Math.abs((sprinklePos - index) * mWidth) * 0.0115f;
			float areaClearDelayTime = clearDelayTime + timeContrib ;
			
			long spriteBlueberries;
			// Damage that earns points replaces a normal clear for that cell. A normal clear is
			// tried only when doDamage returns 0.
			spriteBlueberries = doDamage(sprinklePos, true, areaClearDelayTime);
			blueberriesEarned += spriteBlueberries;
			if(spriteBlueberries == 0)
			{
				spriteBlueberries = markPieceForClear(sprinklePos, true, true, areaClearDelayTime);
				blueberriesEarned += spriteBlueberries;
				if(spriteBlueberries != 0)
				{
					blueberriesEarned += splashDamage(sprinklePos, true, areaClearDelayTime);
					mGrid[sprinklePos].setPointSprite(spriteBlueberries, mGridClearTimers[sprinklePos]);
					if(mLowestMatchByCol[j] < sprinklePos && mGrid[sprinklePos].isMoveable())
						mLowestMatchByCol[j] = sprinklePos;
				}
			}
		}
		
		// The row total is multiplied by the row width.
		return blueberriesEarned * mWidth;
	}
	
	public long markColForClear(int index, float p_clearDelayTime)
	{
		long numPiecesCleared = 0;
		
		int x = index % mWidth;
		for(int  k = 0; k < mHeight; ++k)
		{
			int sprinklePos = (x + (mWidth * k));
			// Here the distance is in raw indices, so the delay already grows by mWidth*0.0115 per
			// row.
			float timeContrib = Math.abs(sprinklePos - index) * 0.0115f;
			float clearDelayTime = p_clearDelayTime + timeContrib;
			
			long spriteBlueberries = doDamage(sprinklePos, true, clearDelayTime);
			numPiecesCleared += spriteBlueberries;
			if(spriteBlueberries == 0)
			{
				spriteBlueberries = markPieceForClear(sprinklePos, true, true, clearDelayTime);
				numPiecesCleared += splashDamage(sprinklePos, true, clearDelayTime);
				mGrid[sprinklePos].setPointSprite(spriteBlueberries, mGridClearTimers[sprinklePos]);
				numPiecesCleared += spriteBlueberries;
			}
			// Unlike the other clears, this sets the value without comparing. The last movable
			// cell going downward wins.
			if(mGrid[sprinklePos].isMoveable())
				mLowestMatchByCol[x] = sprinklePos;
		}
		
		return numPiecesCleared * mHeight;
	}
	
	public long markSurroundForClear(int index, int dim)
	{
		return markSurroundForClear(index, dim, true, false, 0.0f, 0.0f);
	}
	
	/**
	 * Clears a (2*dim+1) square around index. Rows and columns outside the grid are skipped, so a
	 * square at an edge does not wrap to the next row.
	 */
	public long markSurroundForClear(int index, int dim, boolean doBombSpread, boolean setClearTime, float fromBombExplodeDelay, float shakeRandRange)
	{
		long numPiecesCleared = 0;
		
		int xOrig = index % mWidth;
		for(int i = -dim; i <= dim; ++i)
		{
			int curPos = index + (mWidth * i);
			if(curPos >= 0 && curPos < mGridLen)
			{
				for(int j = -dim; j <= dim; ++j)
				{
					int x = xOrig + j;
					if(x >= 0 && x < mWidth)
					{
						float perPieceDelay = 0.0f;
						if(doBombSpread)
						{
							if(mGrid[curPos + j].Type != 0)
							{
								mGrid[curPos + j].IsHitByBomb = true;
								mGrid[curPos + j].IsBombCenter = ((curPos + j == index) || mGrid[curPos + j].getFlavor() == 3);
								// A bomb center goes off slightly earlier (0.63) than its
								// neighbors (0.7). With shake enabled, random jitter scales with
								// mWidth/9.
								perPieceDelay += (mGrid[curPos + j].IsBombCenter ? 0.63f : 0.7f) + (setClearTime ? fromBombExplodeDelay : 0.0f);
								if(setClearTime && shakeRandRange > 0.0f && mGrid[curPos + j].isUserMoveable() && mGrid[curPos + j].Type != 11)
								{
									mGrid[curPos + j].IsBombCenter = Utilities.sRandom.nextInt(3) == 0;
									perPieceDelay += Utilities.sRandom.nextFloat() * shakeRandRange * ((float)mWidth / 9.0);
								}
							}
						}
						
						long blueberriesEarned = doDamage(curPos + j, setClearTime, fromBombExplodeDelay + perPieceDelay);
						numPiecesCleared += blueberriesEarned;
						if(blueberriesEarned == 0)
						{
							// Bomb centers are marked with countBombs false, so an exploding bomb
							// does not trigger a super bomb again and skips its own letter check.
							blueberriesEarned = markPieceForClear(curPos + j, !mGrid[curPos + j].IsBombCenter, true, perPieceDelay);
							
							numPiecesCleared += splashDamage(curPos + j, true, perPieceDelay);
							
							if(mGrid[curPos + j].Type != 11 && mGrid[curPos + j].Type != 0)
							{
 								if(mGridClearTimers[curPos + j] == -1.0f && doBombSpread)
									mPendingClears++;
								if(doBombSpread)
								{
									mGridClearTimers[curPos + j] = perPieceDelay;
									mGrid[curPos + j].trembleAndGlow(true);
									if(mGrid[curPos + j].IsBombCenter)
										mSoundPlayer.playSound("sfx/rumble.ogg");
								}
							}
							
							mGrid[curPos + j].setPointSprite(blueberriesEarned, mGridClearTimers[curPos + j]);
							
							numPiecesCleared += blueberriesEarned;
						
							if(mLowestMatchByCol[j + xOrig] < curPos + j)
								mLowestMatchByCol[j + xOrig] = curPos + j;
						}
					}
				}
			}
		}
		
		// Each piece in the area is worth eight times its base.
		return 8 * numPiecesCleared;		
	}
	
	/**
	 * Marks one matched line. colBonus is max(n-3, 0)+1, so 3 pieces give x1, 4 give x2 and 5 give
	 * x3. Splash points are added after the multiplier.
	 */
	public long processMatches(int[] processIndices, int numProcessIndices, int lastMoveClickPos, boolean vert)
	{
		long pointsEarned = 0;
		long pointsToSet = 0;
		long splashPoints = 0;
		
		long colBonus = numProcessIndices - 3 >= 0 ? numProcessIndices - 3 : 0;
		colBonus++;
	
		for(int i = 0; i < numProcessIndices; ++i)
		{
			int markCurPos = processIndices[i];
			if(mGrid[markCurPos].ClearType == 0)
			{
				// The cell the player clicked becomes ClearType 4 (+25). A cell already marked by
				// an earlier match is upgraded to 4 too.
				boolean clickFlip = lastMoveClickPos != -1 && markCurPos == lastMoveClickPos;
				mGrid[markCurPos].ClearType = clickFlip ? 4 : 1;
				if(mGrid[markCurPos].ClearType == 4)
				{
					mGrid[markCurPos].IsHitByBomb = false;
					mGrid[markCurPos].IsBombCenter = false;
				}
				
				if(mGrid[markCurPos].ClearType == 4)
					pointsToSet += 25;

				if(mGrid[markCurPos].getFlavor() != 0)
				{
					mBombIndicesToExplode[mNumBombIndicesToExplode++] = markCurPos;
					pointsToSet += 15;
				}
				pointsToSet += doSprinklesDamage(markCurPos);
				// splash points are added after the multiplier
				splashPoints += splashDamage(markCurPos, false, 0.0f);
				
				// In a match longer than 3, the first index becomes a special piece: 5 for five or
				// more pieces, otherwise 3 (vertical) or 2 (horizontal). A clicked cell (4) is not
				// overwritten for 4-matches.
				if(i == 0 && numProcessIndices > 3)
				{
					if(numProcessIndices >= 5)
					{
						mGrid[markCurPos].ClearType = 5;
						mGrid[markCurPos].IsHitByBomb = false;
						mGrid[markCurPos].IsBombCenter = false;
						pointsToSet += 30;
					}
					else if(mGrid[markCurPos].ClearType == 1)
					{
						mGrid[markCurPos].ClearType = vert ? 3 : 2;
						mGrid[markCurPos].IsHitByBomb = false;
						mGrid[markCurPos].IsBombCenter = false;
						pointsToSet += 10;
					}
				}
				
				if(mTrackLastClearedPieces)
				{
					mLastClearedPieces[(mGrid[markCurPos].Type * 5) + mGrid[markCurPos].getFlavor()]++;
					mContainer.clearedPiece(mGrid[markCurPos].Type, mGrid[markCurPos].getFlavor());
					mLastClearedPiecesMapDirty = true;
				}
				
				pointsToSet += getBasePointsForPiece(markCurPos);
				
				int column = processIndices[i] % mWidth;
				if(mLowestMatchByCol[column] < markCurPos)
					mLowestMatchByCol[column] = markCurPos;
				
				if(mGridClearTimers[markCurPos] == -1.0f)
				{
					mGridClearTimers[markCurPos] = 0.0f;
					mPendingClears++;
				}
			}
			else if(lastMoveClickPos != -1 && lastMoveClickPos == markCurPos)
			{
				if(mGrid[markCurPos].ClearType == 1)
				{
					mGrid[markCurPos].ClearType = 4;
					mGrid[markCurPos].IsHitByBomb = false;
					mGrid[markCurPos].IsBombCenter = false;
					pointsToSet += 25;
				}
			}
		}
		
		pointsToSet *= colBonus;
		pointsEarned = pointsToSet + splashPoints;
		
		if(numProcessIndices >= 5)
			mSoundPlayer.playSound("sfx/match5_superbomb.ogg");
		else if(numProcessIndices == 3)
			mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/match3_2.ogg" : "sfx/match3_3.ogg");
		else if(numProcessIndices == 4)
			mSoundPlayer.playSound("sfx/match4.ogg");

		return pointsEarned;
	}

	public final void clearLetter(int pos)
	{
		if(mGrid[pos].Type == 11 && mGrid[pos].isLetterActive())
		{
			markPieceForClear(pos, false, false, -1.0f);
			mLetterColumnsOnBoard[mGrid[pos].getLetterCol()] = false;
			// The count is decremented only for active letters, so it stays in step with
			// mLetterColumnsOnBoard.
			mNumLetterColumnsOnBoard--;
			mGame.getSoundPlayer().playSound("sfx/lettermiss.ogg");
		}
	}
	
	/**
	 * Pops bombs in LIFO order. Clears in progress may push more bombs, so the loop runs until the
	 * stack is empty. A negative timer starts at 0.
	 */
	public long explodeBombs()
	{
		long pointsPerArea = 0;
		while(mNumBombIndicesToExplode > 0)
		{
			int curPos = mBombIndicesToExplode[mNumBombIndicesToExplode - 1];
			mNumBombIndicesToExplode--;
			switch(mGrid[curPos].getFlavor())
			{
				case 1:
				{
					pointsPerArea += markRowForClear(curPos, (mGridClearTimers[curPos] + 0.0f >= 0.0f ? mGridClearTimers[curPos] : 0));
				}
				break;
				case 2:
				{
					pointsPerArea += markColForClear(curPos, (mGridClearTimers[curPos] + 0.0f >= 0.0f ? mGridClearTimers[curPos] : 0));
				}
				break;
				case 3:
				{
					pointsPerArea += markSurroundForClear(curPos,  1, true, true, (mGridClearTimers[curPos] >= 0.0f ? mGridClearTimers[curPos] : 0), 0.0f);
				}
				break;
				default:
				{
					// Only flavors 1..3 are queued, so any other flavor here means the queue is
					// inconsistent.
					throw new RuntimeException("can't explode non-bomb piece");
				}
			}
		}
		return pointsPerArea;
	}
	
	public long explodeSuperBomb(int superBombPos, int targetType)
	{
		return explodeSuperBomb(superBombPos, targetType, false, 0.0f);
	}
	
	/**
	 * Clears every piece of targetType plus the bomb itself. The delay grows by 0.02875 per index
	 * of distance. Pieces already hit by a bomb keep their bomb timing.
	 */
	public long explodeSuperBomb(int superBombPos, int targetType, boolean setClearTime, float clearTime)
	{
		long pointsEarned = 0;
		for(int i = 0; i < mGridLen; ++i)
		{
			if(i == superBombPos || mGrid[i].Type == targetType)
			{
				float areaClearDelayTime = 0.0f + (setClearTime && clearTime >= 0.0f ? clearTime : 0) + 0.0115f * (2.5f * Math.abs(i - superBombPos));
				long spriteBlueberries = doDamage(i, true, areaClearDelayTime);
				pointsEarned += spriteBlueberries;
				if(spriteBlueberries == 0)
				{
					spriteBlueberries = markPieceForClear(i, i != superBombPos, setClearTime, clearTime);
					if(mGrid[i].getFlavor() == 1 || mGrid[i].getFlavor() == 2)
					{
						if(!mGrid[i].IsHitByBomb)
						{
							mGridClearTimers[i] = areaClearDelayTime;
							mGrid[i].twist(true, setClearTime && clearTime >= 0.0f ? clearTime : 0.0f);
						}
					}
					else if(mGrid[i].getFlavor() == 0)
					{
						if(!mGrid[i].IsHitByBomb)
						{
							mGrid[i].twist(true, setClearTime && clearTime >= 0.0f ? clearTime : 0.0f);
							mGridClearTimers[i] = (setClearTime && clearTime >= 0.0f ? clearTime : 0.0f) + 0.7f;
						}
					}
					pointsEarned += spriteBlueberries;
					pointsEarned += splashDamage(i, true, areaClearDelayTime);
					if(spriteBlueberries != 0)
					{
						int x = i % mWidth;
						if(mLowestMatchByCol[x] < i)
							mLowestMatchByCol[x] = i;
					}
				}
			}
		}
		
		mSoundPlayer.playSound("sfx/superspin.ogg");
		
		return pointsEarned;
	}
	
	
	public long doDamage(int position)
	{
		return doDamage(position, false, 0.0f);
	}

}
