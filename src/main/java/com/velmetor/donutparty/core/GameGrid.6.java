package com.velmetor.donutparty.core;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class GameGrid {
	public boolean IsChaining;
	public boolean Locked;	
	
	private boolean mTriggeredGameOver;
	private ISoundPlayer mSoundPlayer;
	
	// player swap tracking
	private int mUserSwap1;
	private int mUserSwap2;
	private HashMap<Integer, Boolean> mLastChangedPositions;
	
	private Fork mFork;
	private boolean mForkPowerupInProgress;
	private int mMovingCount;
	private int mMovesTaken;
	private long mPoints;
	private float mTimeStuck;
	
	// game piece layout and properties
	private int mWidth;
	private int mHeight;
	private int mGridLen;
	
	// info on empty squares to fill in
	private ArrayList<Integer> mEmptiesArray;
	private GridObject[] mGrid;
	private int[] mLowestMatchByCol;
	
	private boolean mEmptyCheckDir;
	private boolean mFilling;
	
	private int[] mSavedTypes;
	private int[] mSavedFlavors;
	private int mNumSavedTypes;
	
	private int[] mPotentialMovePositions;
	private int mNumPotentialMovePositions;
	
	private IGameplayContainer mContainer;
	
	private boolean[] mRowClickPlayed;
	private boolean[] mColClickPlayed;
	
	private ParticleCore mParticleSystem;
	private int[] mGlowingGridObjects;
	private int mNumGlowingGridObjects;
	
	private float[] mGridDamageTimers;
	private int[] mPendingDamageTypes;
	private int mNumPendingDamageTypes;
	
	private float[] mGridClearTimers;
	private int mPendingClears;
	private int mNumBombIndicesToExplode;
	
	private boolean mDoFinalExplosions;
	private boolean mWinPending;
	private boolean mWinPendingVictory;
	private float mTimeWinPending;

	private Sprite mCongratsSprite; 
	private String mCongratsTextureKey;
	private float mCongratsPosX;
	private float mCongratsPosY;
	private float mCongratsAlpha;
	private float mCongratsTextDAlpha;
	private float mCongratsScale;
	private float mCongratsDScale;
	private float mCongratsTextTime;

	private Sprite mVortexSprite;
	private String mVortexPieceTextureKey;
	private float mVortexPiecePosX;
	private float mVortexPiecePosY;
	private float mVortexPieceAlpha;
	private float mVortexPieceScale;
	private float mVortexPieceDAlpha;
	private float mVortexPieceDScale;
	private float mVortexPieceDPosX;
	private float mVortexPieceDPosY;
	private float mVortexPieceTime;
	private float mVortexPieceTimeThresh1;
	private float mVortexPieceTimeThresh2;
	private float mVortexPieceDAngle;
	private float mVortexPieceAngle;

	/**
	 * Called once for each piece movement that finishes. mMovingCount counts movements still in
	 * flight, so board bookkeeping runs only when the last one lands.
	 */
	public final void moveEnded() {
		boolean movingBackUserSwap = false;
		boolean reshuffling = false;
		mMovingCount--;
		if(mMovingCount == 0) {
			// bookkeeping
			int i;
			for(i = 0; i < mGridLen; i++)
				mGrid[i].Splashed = false;
			for(i = 0; i < mWidth; i++)
				mColClickPlayed[i] = false;
			for(i = 0; i < mHeight; i++)
				mRowClickPlayed[i] = false;
			// The board is reported changed before any match or fill logic starts new swaps for
			// this round.
			mContainer.boardChanged();
			// An empty mLastChangedPositions means nothing moved that could match, so the board
			// just unlocks.
			if(mLastChangedPositions.size() > 0) {
				// First check for match
				if(checkForMatches(true) == true) {
					// (Auto)chain of matches, don't move back!
					if(IsChaining == false) {
						// A chain counts as one move, and only its first match adds to it. Matches
						// from the fork powerup or after a pending win never add a move.
						if(mForkPowerupInProgress == false && !mWinPending)
							mMovesTaken++;
						IsChaining = true;
					}
				}
				else {
					int numEmpties = mEmptiesArray.size();
					mFilling = false;
					boolean moved = false;
					// Anything other than a plain two-position user swap goes to the fill pass: a
					// chain, a powerup, or a different number of changed positions. A plain swap
					// with no match is moved back.
					if(IsChaining || mLastChangedPositions.size() != 2 || mForkPowerupInProgress) {
						// Check if this will be a filling of empty space move
						Collections.sort(mEmptiesArray);
						mLastChangedPositions.clear();
						int curBelow;
						int curCol;
						for(i = numEmpties - 1; i >= 0; i--) {
							curBelow = mEmptiesArray.get(i);
							// Check for a potential filling move to this empty
							if(curBelow >= mWidth && mGrid[curBelow].Type == 1) {
								curCol = (curBelow % mWidth);
								// There are at most two tries, one for each side. If the first
								// side fails, mEmptyCheckDir flips so the second try looks at the
								// other side.
								for(int t = 0; t < 2; t++) {
									int colCheckDiff = 0;
									if(mEmptyCheckDir) colCheckDiff = 1;
									else colCheckDiff = -1;
									// Check for off-board
									if(curCol + colCheckDiff >= 0 && curCol + colCheckDiff < mWidth) {
										// This is the diagonal neighbour one row index lower. For
										// example, with mWidth 8 and curBelow 17 (column 1)
										// checking +1, the neighbour is 17 + 1 - 8 = 10, in column
										// 2.
										if(mGrid[curBelow + colCheckDiff - mWidth].isMoveable()) {
											swap(curBelow, curBelow + colCheckDiff - mWidth, 4.5f, false);
											mGrid[curBelow + colCheckDiff - mWidth].ClearType = 6;
											// mLowestMatchByCol only ever grows here. It keeps the
											// largest index touched in each column.
											if(mLowestMatchByCol[curCol + colCheckDiff] < (curBelow + colCheckDiff - mWidth))
												mLowestMatchByCol[curCol + colCheckDiff] = (curBelow + colCheckDiff - mWidth);
											moved = true;
											mFilling = true;
											shiftColumn(curCol + colCheckDiff, true, 0f);
											curCol += colCheckDiff;
											// Check for a chain of empties
											int tempAbove = curBelow + mWidth;
											if(tempAbove < mGridLen && mGrid[tempAbove].Type == 1) {
												while(tempAbove < mGridLen && mGrid[tempAbove].Type == 1) {
													swap(tempAbove, tempAbove - mWidth, 4.5f, false);
													if(mLowestMatchByCol[curCol] < tempAbove)
														mLowestMatchByCol[curCol] = tempAbove;
													tempAbove += mWidth;
												}
												shiftColumn(curCol, true, 0f);
											}
										}
									}
									if(moved) {
										// This empty is filled, so it is dropped. The outer break
										// means only one fill starts per moveEnded call. Later
										// calls, triggered when these movements finish, handle the
										// rest.
										mEmptiesArray.remove(i);
										i++;
										break;
									}
									else mEmptyCheckDir = !mEmptyCheckDir;
								}
							}
							if(moved) break;
						}
						// With no fill possible and no potential match, the board is reshuffled.
						// Otherwise the potential-move positions are sorted for the idle hint.
						if(!moved) {
							// ** Reshuffle ** //
							if(potentialMatchExists() == false) {
								// No moves left
								int numEmptySpaces = 0;
								mNumSavedTypes = 0;
								for(i = 0; i < mGridLen; i++) {
									// Only ordinary pieces are emptied for the reshuffle. The
									// excluded types and flags 8, 0x10 and 0x40 keep their
									// squares.
									if(mGrid[i].Type != 0 && mGrid[i].Type != 2 &&  mGrid[i].Type != 12 && mGrid[i].Type != 10 
											&& mGrid[i].Type != 11 && (mGrid[i].getFlags() & 8) == 0 && (mGrid[i].getFlags() & 0x10) == 0
											&& (mGrid[i].getFlags() & 0x40) == 0) {
										numEmptySpaces++;
										// Type 9 pieces and pieces with a flavor are saved so the
										// repopulate can restore them. This assumes mSavedTypes
										// has room for every such piece.
										if(mGrid[i].Type == 9 || mGrid[i].getFlavor() != 0) {
											// Preserve type/flavor
											mSavedTypes[mNumSavedTypes] = mGrid[i].Type;
											mSavedFlavors[mNumSavedTypes] = mGrid[i].getFlavor();
											mNumSavedTypes++;
										}
										mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), -2.5f, -2.0f, 1f);
										mGrid[i].Type = 1;
									}
								}
								// numEmptySpaces is the count of squares just set to type 1 that
								// need new pieces.
								initialPopulate(true, false, numEmptySpaces);
								if(mWinPending == false)
									mContainer.showReshuffleNotification();
								reshuffling = true;
							}
							else Arrays.sort(mPotentialMovePositions, 0, mNumPotentialMovePositions);
						} // END if not moved
						if(!moved) {
							IsChaining = false;
							// The board stays locked while a win is pending or a reshuffle is
							// animating.
							Locked = mWinPending;
							if(reshuffling)
								Locked = true;
							forkFinished();
							mTimeStuck = 0f;
						}
						else {
							// Consecutive fills alternate their preferred side.
							mEmptyCheckDir = !mEmptyCheckDir;
						}
					}
					else { // This wasn't a filling move, match wasn't detected, move back
						// A plain swap always has exactly two keys here, because the size check
						// above rules out any other count.
						int[] movedKeys = new int[2];
						Iterator<Integer> itr = mLastChangedPositions.keySet().iterator();
						movedKeys[0] = itr.next();
						movedKeys[1] = itr.next();
						swap(movedKeys[0], movedKeys[1], 4.25f, false);
						movingBackUserSwap = true;
						mLastChangedPositions.clear();
						mSoundPlayer.playSound("sfx/nomatch.ogg");
					}
					
					// With no empties the round is over. A reshuffle keeps IsChaining and the
					// changed positions so its new pieces are checked for matches when they land.
					if(numEmpties == 0) {
						if(reshuffling) {
							IsChaining = true;
							if(mWinPending) {}
						}
						if(reshuffling == false) 
							mLastChangedPositions.clear();
						mEmptyCheckDir = false;
						if(reshuffling == false)
							IsChaining = false;
						// The board also stays locked while the swap-back animates.
						Locked = (mWinPending || reshuffling || movingBackUserSwap);
						forkFinished();
						mTimeStuck = 0f;
					}
				} // END if checkForMatches(true) returns false
			}
			else {
				Locked = mWinPending;
				forkFinished();
				IsChaining = false;
				mTimeStuck = 0f;
			}
			// The user swap markers reset after every settled round, whatever the outcome.
			mUserSwap1 = -1;
			mUserSwap2 = -1;
		} // END if all movement is done
		if(Locked == false) {
		}
		// The board has settled after a pending win with nothing left to explode or clear.
		// Restarting mTimeWinPending at 0 begins the one-second wait in update().
		if(mWinPending && !IsChaining && Locked) {
			if(mMovingCount == 0 && mNumBombIndicesToExplode == 0 && mPendingClears == 0)
				mTimeWinPending = 0f;
		}
	}
	
	public final void update(float deltaTime) {
		mParticleSystem.update(deltaTime);
		int i;
		for(i = 0; i < mGridLen; i++) {
			// A timer of -1 means no damage is pending on that square. mNumPendingDamageTypes lets
			// the check be skipped when none are pending.
			if(mNumPendingDamageTypes > 0 && mGridDamageTimers[i] >= 0f) {
				mGridDamageTimers[i] -= deltaTime;
				if(mGridDamageTimers[i] <= 0f) {
					mGridDamageTimers[i] = -1f;
					// Damage type 2 only refreshes this square's overlay. Type 3 refreshes the
					// overlays of the whole column.
					if(mPendingDamageTypes[i] == 2) {
						mParticleSystem.activateSet("IceShards", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -190f, 190f, true, 0.7f, 0.7f, false, 392f);
						mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/glass_damage1.ogg" : "sfx/glass_damage2.ogg");
						mGrid[i].setOverlayTextureKey(getOverlayTextureKeyForObject(mGrid[i]));
					}
					else if(mPendingDamageTypes[i] == 3) {
						int curCol = i % mWidth;
						mParticleSystem.activateSet("IceShards", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -260f, 260f, true, 0.9f, 0.9f, false, 392f);
						mParticleSystem.activateSet("Snowflake", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -64f, 64f, true, -0.12f, -0.12f, false, 0f);
						mSoundPlayer.playSound("sfx/glass_break.ogg");
						for(int t = curCol; t < mGridLen; t += mWidth) {
							mGrid[t].setOverlayTextureKey(getOverlayTextureKeyForObject(mGrid[t]));
						}
					}
					else if(mPendingDamageTypes[i] == 1) {
						int curCol = i % mWidth;
						mParticleSystem.activateSet("Powder1", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -20.5f, 20.5f, true, -1.0f, -1.0f, true, 245f / 2f);
						mParticleSystem.activateSet("Powder2", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -10f, 10f, true, 1.25f, 1.25f, false, 49f);
						mSoundPlayer.playSound("sfx/poof.ogg");
						// Clearing flag 0x10 changes which texture the piece gets, so the texture
						// is looked up after the flag changes.
						mGrid[i].setFlags(mGrid[i].getFlags() & ~0x10);
						mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
						mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
						for(int t = curCol; t < mGridLen; t += mWidth) {
							if(mGrid[t].Type == 11)
								mGrid[t].setLetterActive(mGrid[t].isLetterActive());
							else {
								mGrid[t].setObjectTextureKey(getTextureKeyForObject(mGrid[t]));
								mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
							}
						}
					}
					else if(mPendingDamageTypes[i] == 4) {
						int curCol = i % mWidth;
						mParticleSystem.activateSet("AppleBits", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -100f, 100f, true, 0f, 0f, false, 245f);
						mSoundPlayer.playSound("sfx/superhalo.ogg");
						mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
						mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
						for(int t = curCol; t < mGridLen; t += mWidth) {
							mGrid[t].setObjectTextureKey(getTextureKeyForObject(mGrid[t]));
							mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
						}
					}
					mGrid[i].Splashed = false;
					mPendingDamageTypes[i] = 0;
					mNumPendingDamageTypes--;
				}
			}
			
			// mGridClearTimers works the same way: -1 means no clear is scheduled on that square.
			if(mPendingClears > 0 && mGridClearTimers[i] >= 0f) {
				mGridClearTimers[i] -= deltaTime;
				if(mGridClearTimers[i] <= 0f) {
					// Clear piece
					mGridClearTimers[i] = -1f;
					uiExplodePiece(i);
					mGrid[i].Splashed = false;
					// uiClearDone runs once per cleared square, after the piece is exploded.
					uiClearDone();
				}
			}
			
			mGrid[i].update(deltaTime);
		} // END for each grid object
		if(mForkPowerupInProgress)
			mFork.update(deltaTime);
		
		// The congrats text fades in, then reverses to fade out once 0.8 s has passed. It is
		// dropped once alpha reaches exactly 0.
		if(mCongratsTextureKey != null) {
			if(mCongratsAlpha == 0f) 
				mCongratsTextureKey = null;
			else {
				mCongratsAlpha = Utilities.constrict(mCongratsAlpha, mCongratsTextDAlpha * deltaTime, 0f, 1f);
				mCongratsScale = Utilities.constrict(mCongratsScale, mCongratsDScale * deltaTime, 0f, 1.5f);
				mCongratsPosY -= -13.5f * deltaTime;
				mCongratsTextTime += deltaTime;
				mCongratsSprite.setScale(mCongratsScale);
				mCongratsSprite.setPosition(mCongratsPosX, mCongratsPosY);
				if(mCongratsTextTime > 0.8f && mCongratsTextDAlpha > 0f)
					mCongratsTextDAlpha = -mCongratsTextDAlpha;
			} 
		}
		
		if(mVortexPieceTextureKey != null) {
			if(mVortexPieceAlpha == 0f) 
				mVortexPieceTextureKey = null;
			else {
				mVortexPiecePosX += mVortexPieceDPosX * deltaTime;
				mVortexPiecePosY += mVortexPieceDPosY * deltaTime;
				mVortexPieceAlpha = Utilities.constrict(mVortexPieceAlpha, mVortexPieceDAlpha * deltaTime, 0f, 1f);
				mVortexPieceAngle += mVortexPieceDAngle * deltaTime;
				mVortexPieceScale += mVortexPieceDScale * deltaTime;
				mVortexPieceTime += deltaTime;
				// The vortex piece moves in three phases: it moves and grows, then holds still
				// after Thresh1, then grows fast and fades after Thresh2. It is dropped once alpha
				// reaches 0.
				if(mVortexPieceTime > mVortexPieceTimeThresh2) {
					mVortexPieceDScale = 10f;
					mVortexPieceDAlpha = -0.5f;
				}
				else if(mVortexPieceTime > mVortexPieceTimeThresh1) {
					mVortexPieceDScale = 0f;
					mVortexPieceDPosY = 0f;
					mVortexPieceDPosX = 0f;
				}
				mVortexSprite.setPosition(mVortexPiecePosX, mVortexPiecePosY);
				mVortexSprite.setAlpha(mVortexPieceAlpha);
				mVortexSprite.setScale(mVortexPieceScale); 
				mVortexSprite.setRotation(mVortexPieceAngle);
			} 
		}
		
		if(Locked == false) {
			mTimeStuck += deltaTime;
			// After 5 s unlocked without a move, the potential-move pieces glow as a hint. The
			// timer then restarts.
			if(mTimeStuck >= 5f) {
				if(mNumPotentialMovePositions > 0) {
					for(i = 0; i < mNumPotentialMovePositions; i++) {
						if(mGrid[mPotentialMovePositions[i]].isGlowing() == false && mNumGlowingGridObjects < mGridLen)
							mGlowingGridObjects[mNumGlowingGridObjects++] = i;
						mGrid[mPotentialMovePositions[i]].glow(true, 2f, 1.5f);
					}
				}
				mTimeStuck = 0f;
			}
		}
		else {
			// mTimeWinPending is negative when no wait is running. Once it reaches 1 s, it is set
			// to -1 so the final step runs only once.
			if(mWinPending && mTimeWinPending < 1f && mTimeWinPending >= 0f) {
				// Wait before the final win or loss
				mTimeWinPending += deltaTime;
				if(mTimeWinPending >= 1f) {
					// Execute the final explosions on a victory
					boolean markedOnePiece = false;
					// On a victory with final explosions, every flavored piece and type 9 piece
					// not flagged 0x10 is exploded. The game-end call waits until those explosions
					// settle, and happens only if nothing was marked.
					if(mWinPendingVictory && mDoFinalExplosions) {
						int curCol;
						mNumBombIndicesToExplode = 0;
						for(i = 0; i < mGridLen; i++) {
							curCol = i % mWidth;
							if((mGrid[i].getFlags() & 0x10) == 0) {
								if(mGrid[i].getFlavor() != 0) {
									markPieceForClear(i);
									markedOnePiece = true;
									if(mLowestMatchByCol[curCol] < i)
										mLowestMatchByCol[curCol] = i;
								}
								if(mGrid[i].Type == 9) {
									mPoints += explodeSuperBomb(i, GetRandomPlayableObjectType());
									markedOnePiece = true;
									if(mLowestMatchByCol[curCol] < i)
										mLowestMatchByCol[curCol] = i;
								}
							}
						}
					}
					mTimeWinPending = -1f;
					if(markedOnePiece)
						mPoints += explodeBombs();
					else if(mTriggeredGameOver == false) {
						mContainer.gameEnded(mWinPendingVictory);
						// mTriggeredGameOver makes sure gameEnded fires at most once.
						mTriggeredGameOver = true;
					}
				}
			}
		}
	} // END update()
	
}
