package com.velmetor.donutparty.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import java.util.HashMap;
import java.util.Iterator;

public class GameGrid
{

    public boolean IsChaining;
    private boolean mForkPowerupInProgress;

    private DonutParty mGame;

    private int mWidth;
    private int mHeight;
    private int mGridLen;
    private GridObject[] mGrid;
    private int mUserSwap1;
    private int mUserSwap2;
    private int mHorizMatchingPositions[];
    private int mNumHorizMatchingPositions;
    private int mVertMatchingPositions[];
    private int mNumVertMatchingPositions;
    private HashMap<Integer, Boolean> mLastChangedPositions;
    private int[] mLowestMatchByCol;

    // letter columns
    private boolean[] mLetterColumnsOnBoard;
    private int mNumLetterColumnsOnBoard;
    private boolean[] mUnfilledLetterColumns;
    private int mNumUnfilledLetterColumns;

    // states
    private float mCongratsAlpha;
    private int mPendingClears;

    // systems
    private ParticleCore mParticleSystem;
    private Sprite mCongratsSprite;
    private float mCongratsTextTime;
    private float mCongratsTextDAlpha;
    private float mCongratsPosX;
    private float mCongratsPosY;
    private float mCongratsScale;
    private float mCongratsDScale;
    private String mCongratsTextureKey;
    private int mNumLastChangedPositions;
    private int mLastChangedPositionsArray[];
    private int[] mPotentialMovePositions;
    private int mNumPotentialMovePositions;

    // points
    private long mPoints;

    private long mCurrentChainPoints;
    private int[] mLastClearedPieces;
    private boolean mLastClearedPiecesMapDirty;

    private boolean mTrackLastClearedPieces;
    private float[] mGridClearTimers;
    private IGameplayContainer mContainer;
    private ISoundPlayer mSoundPlayer;

    /**
     * Scans the cells changed since the last settle and scores any matches they form. With
     * selectAndMarkForClear false it only reports whether a match exists and marks, scores and
     * plays nothing, apart from the letter-piece branch, which still sets the lowest-match column.
     * Points from this call are doubled while chaining, then added to both the running score and
     * the current chain total.
     */
    public boolean checkForMatches(boolean selectAndMarkForClear)
    {
        boolean matchFound = false;

        long points = 0;

        // Reset to -1 so that any real position found this pass is greater. Each entry keeps the
        // largest, lowest-on-board, position cleared in that column.
        for (int x = 0; x < mWidth; x++)
        {
            mLowestMatchByCol[x] = -1;
        }

        // Exactly two changed positions with no chain running means a fresh user swap. Only then
        // are the special-piece combinations checked, before the ordinary line matching below.
        if (mLastChangedPositions.size() == 2)
        {
            if (IsChaining == false)
            {
                // HashMap key order is not the swap order, so changePos1 and changePos2 may be
                // either of the two swapped cells. Branches that need the swap direction use
                // mUserSwap1 and mUserSwap2 instead.
                Iterator<Integer> it = mLastChangedPositions.keySet().iterator();
                final int changePos1 = it.next();
                final int changePos2 = it.next();

                // Flavors 1 and 2 are the two stripe directions and flavor 3 is a bomb, as the
                // checks below use them.
                final boolean changePos1Striped = mGrid[changePos1].getFlavor() == 1 || mGrid[changePos1].getFlavor() == 2;
                final boolean changePos2Striped = mGrid[changePos2].getFlavor() == 1 || mGrid[changePos2].getFlavor() == 2;

                final boolean changePos1Bomb = mGrid[changePos1].getFlavor() == 3;
                final boolean changePos2Bomb = mGrid[changePos2].getFlavor() == 3;

                final boolean changePos1Special = mGrid[changePos1].Type == 9;
                final boolean changePos2Special = mGrid[changePos2].Type == 9;

                final boolean changePos1Pusher = mGrid[changePos1].Type == 11;
                final boolean changePos2Pusher = mGrid[changePos2].Type == 11;

                // Type 11 pieces are tested first, so a letter piece swapped with any special
                // piece never triggers a combination.
                if (changePos1Pusher || changePos2Pusher)
                {
                    // letter pieces never combine
                    matchFound = false;
                } else if (changePos1Striped && changePos2Striped)
                {
                    if (selectAndMarkForClear)
                    {
                        int pos1;
                        int pos2;

                        mGrid[changePos1].ClearType = 0;
                        mGrid[changePos2].ClearType = 0;

                        // pos1 gets the row, pos2 gets the column
                        if (Math.abs(changePos2 - changePos1) == 1)
                        {
                            pos1 = mUserSwap1;
                            pos2 = mUserSwap2;
                        } else
                        {
                            pos1 = mUserSwap2;
                            pos2 = mUserSwap1;
                        }

                        if (mTrackLastClearedPieces)
                        {
                            // Counts are indexed as Type * 5 + flavor, so flavors must stay in
                            // 0..4. For example, Type 2 with flavor 1 lands in slot 11.
                            mLastClearedPieces[(mGrid[changePos1].Type) * 5 + mGrid[changePos1].getFlavor()]++;
                            mLastClearedPieces[(mGrid[changePos2].Type) * 5 + mGrid[changePos2].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos1].Type, mGrid[changePos1].getFlavor());
                            mContainer.clearedPiece(mGrid[changePos2].Type, mGrid[changePos2].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                        }

                        // Flavor is reset to 0 before the rows and columns are marked, so the
                        // striped pieces are not fired a second time as stripes when they are
                        // cleared.
                        mGrid[pos1].setFlavor(0);
                        mGrid[pos2].setFlavor(0);

                        // set off all the lines!
                        points += markRowForClear(pos1, 0);
                        points += markColForClear(pos2, 0);

                        mParticleSystem.activateSet("LineSparkleH",
                                                    mGrid[pos1].ScreenLockPos.x,
                                                    mGrid[pos1].ScreenLockPos.y,
                                                    0,
                                                    0,
                                                    false,
                                                    PlayScreen.sGridPixelDimension,
                                                    -0.5f,
                                                    false,
                                                    0);
                        mParticleSystem.activateSet("LineSparkleH",
                                                    mGrid[pos1].ScreenLockPos.x,
                                                    mGrid[pos1].ScreenLockPos.y,
                                                    0,
                                                    0,
                                                    false,
                                                    PlayScreen.sGridPixelDimension / 2.0f,
                                                    -1f,
                                                    false,
                                                    0);

                        mParticleSystem.activateSet("LineSparkleV",
                                                    mGrid[pos2].ScreenLockPos.x,
                                                    mGrid[pos2].ScreenLockPos.y,
                                                    0,
                                                    0,
                                                    false,
                                                    PlayScreen.sGridPixelDimension,
                                                    -0.5f,
                                                    false,
                                                    0);
                        mParticleSystem.activateSet("LineSparkleV",
                                                    mGrid[pos2].ScreenLockPos.x,
                                                    mGrid[pos2].ScreenLockPos.y,
                                                    0,
                                                    0,
                                                    false,
                                                    PlayScreen.sGridPixelDimension / 2.0f,
                                                    -1f,
                                                    false,
                                                    0);
                        mParticleSystem.activateSet("StarFlares",
                                                    mGrid[pos2].ScreenLockPos.x,
                                                    mGrid[pos2].ScreenLockPos.y,
                                                    -40f,
                                                    40f,
                                                    true,
                                                    1.25f,
                                                    1.25f,
                                                    false,
                                                    0);

                        // Silenced is set on both swapped cells.
                        mGrid[changePos1].Silenced = true;
                        mGrid[changePos2].Silenced = true;

                        mSoundPlayer.playSound("sfx/stripestripe.ogg");
                    }
                    matchFound = true;
                } else if (((changePos1Striped || changePos2Striped)) &&
                           ((changePos1Bomb || changePos2Bomb)))
                {
                    // striped bomb
                    if (selectAndMarkForClear)
                    {
                        final int stripePos;
                        final int bombPos;
                        final int stripeType;
                        if (changePos1Striped)
                        {
                            stripePos = changePos1;
                            bombPos = changePos2;
                            stripeType = mGrid[stripePos].getFlavor();
                        } else
                        {
                            stripePos = changePos2;
                            bombPos = changePos1;
                            stripeType = mGrid[stripePos].getFlavor();
                        }

                        // The combination is centred on the second user swap cell, whichever of
                        // the two held the stripe.
                        final int pos1 = mUserSwap2;

                        if (mTrackLastClearedPieces)
                        {
                            mLastClearedPieces[mGrid[bombPos].Type * 5 + mGrid[bombPos].getFlavor()]++;
                            mLastClearedPieces[mGrid[stripePos].Type * 5 + mGrid[stripePos].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[bombPos].Type, mGrid[bombPos].getFlavor());
                            mContainer.clearedPiece(mGrid[stripePos].Type, mGrid[stripePos].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                        }

                        mGrid[pos1].setGhosting(mGrid[stripePos].getObjectTextureKey(), 6.6f, -(8f / 9f), 2.5f);

                        mGrid[bombPos].setFlavor(0);
                        mGrid[stripePos].setFlavor(0);

                        // markSurroundForClear is called with radius 1 here, and its return value
                        // is not added to the score.
                        markSurroundForClear(pos1, 1, false, false, 0, 0);
                        mSoundPlayer.playSound("sfx/stripebomb.ogg");

                        float delay = 0.75f;

                        // The stripe flavor is read before setFlavor(0) above, so it still holds
                        // the direction. Any flavor other than 1 or 2 throws, because no other
                        // flavor counts as striped.
                        if (stripeType == 1)
                        {
                            // clear three rows around the swap
                            for (int i = -1; i <= 1; i++)
                            {
                                // The three rows are pos1 and the positions one row above and
                                // below it. Rows that fall off the top or bottom of the board are
                                // skipped.
                                final int markPos = pos1 + (i * mWidth);
                                if (markPos < 0 || markPos >= mGridLen)
                                {
                                    continue;
                                }

                                // Flag bit 1 sets a stripe flavor on the cell before its row is
                                // marked.
                                if ((mGrid[markPos].getFlags() & 1) != 0)
                                {
                                    mGrid[markPos].setFlavor(1);
                                }

                                points += markRowForClear(markPos, delay);
                                // Moveable pieces other than letters are moved to just above the
                                // screen top.
                                if (mGrid[markPos].isUserMoveable() && mGrid[markPos].Type != 11)
                                {
                                    mGrid[markPos].setPosition(mGrid[markPos].getX(), Gdx.graphics.getHeight() + PlayScreen.sGridPixelDimension);
                                }
                                // A timer of -1 means no clear is pending, so mPendingClears is
                                // only incremented once per cell even when several effects hit it.
                                // The timer is then reset to the shared delay.
                                if (mGridClearTimers[markPos] == -1)
                                {
                                    mPendingClears++;
                                }
                                mGridClearTimers[markPos] = delay;
                            }
                        } else if (stripeType == 2)
                        {
                            // clear three columns around the swap
                            final int pos1Col = pos1 % mWidth;
                            // Neighbouring columns are bounded by the column index rather than by
                            // array range. Otherwise pos1 ± 1 could wrap into the next row at the
                            // board edge.
                            for (int i = -1; i <= 1; i++)
                            {
                                if (pos1Col + i < 0 || pos1Col + i >= mWidth)
                                {
                                    continue;
                                }

                                if ((mGrid[pos1 + i].getFlags() & 1) != 0)
                                {
                                    mGrid[pos1 + i].setFlavor(2);
                                }

                                points += markColForClear((pos1 + i), delay);
                                if (mGrid[pos1 + i].isUserMoveable() && mGrid[pos1 + i].Type != 11)
                                {
                                    mGrid[pos1 + i].setPosition(mGrid[pos1 + i].getX(), Gdx.graphics.getHeight() + PlayScreen.sGridPixelDimension);
                                }
                                if (mGridClearTimers[pos1 + i] == -1)
                                {
                                    mPendingClears++;
                                }
                                mGridClearTimers[pos1 + i] = delay;
                            }
                        } else
                        {
                            throw new RuntimeException();
                        }
                    }
                    matchFound = true;
                } else if (changePos1Bomb && changePos2Bomb)
                {
                    // two bombs make a big bomb
                    matchFound = true;
                    if (selectAndMarkForClear)
                    {
                        if (mTrackLastClearedPieces)
                        {
                            mLastClearedPieces[(mGrid[changePos1].Type) * 5 + mGrid[changePos1].getFlavor()]++;
                            mLastClearedPieces[(mGrid[changePos2].Type) * 5 + mGrid[changePos2].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos1].Type, mGrid[changePos1].getFlavor());
                            mContainer.clearedPiece(mGrid[changePos2].Type, mGrid[changePos2].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                        }

                        mGrid[changePos1].setFlavor(0);
                        mGrid[changePos2].setFlavor(0);

                        // Radius 3 around the second changed position. Both flags are true, and
                        // 0.75 is passed as the last argument.
                        points += markSurroundForClear(changePos2, 3, true, true, 0, 0.75f);
                    }
                } else if (changePos1Special)
                {
                    matchFound = true;
                    if (selectAndMarkForClear)
                    {
                        // A super bomb with a plain piece goes off on that piece's Type. Another
                        // special piece is excluded so that it reaches the two-super-bomb branch
                        // below.
                        if (mGrid[changePos2].getFlavor() == 0 && !changePos2Special)
                        {
                            points += explodeSuperBomb(changePos1, mGrid[changePos2].Type);
                        }
                        // super bomb with a striped piece: stripe every piece of that type
                        else if (changePos2Striped)
                        {
                            // Every other piece of the swapped Type is randomly given a horizontal
                            // or vertical stripe, then re-skinned. This happens before the super
                            // bomb goes off, so the stripes fire when those pieces are cleared.
                            for (int i = 0; i < mGridLen; i++)
                            {
                                if (i == changePos1)
                                {
                                    continue;
                                }
                                if ((mGrid[i].Type) == (mGrid[changePos2].Type))
                                {
                                    final boolean stripeHorizontal = Utilities.sRandom.nextBoolean();
                                    if (stripeHorizontal)
                                    {
                                        mGrid[i].setFlavor(1);
                                    } else
                                    {
                                        mGrid[i].setFlavor(2);
                                    }
                                    mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
                                    mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
                                    mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), 4f, -2.3f, 2.5f);
                                    mGrid[i].twist(true, 0f);
                                }
                            }
                            mSoundPlayer.playSound("sfx/superhalo.ogg");
                            points += explodeSuperBomb(changePos1, mGrid[changePos2].Type, true, 1f);
                        }
                        // super bomb with a bomb: turn every piece of that type into a bomb
                        else if (changePos2Bomb)
                        {
                            // This counter is incremented without checking
                            // mTrackLastClearedPieces, unlike the other branches.
                            mLastClearedPieces[(mGrid[changePos1].Type) * 5 + mGrid[changePos1].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos1].Type, mGrid[changePos1].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                            // The super bomb's cell is given a random playable Type before it is
                            // marked for clear.
                            mGrid[changePos1].Type = GetRandomPlayableObjectType();
                            markPieceForClear(changePos1);
                            mSoundPlayer.playSound("sfx/superhalobomb.ogg");

                            for (int i = 0; i < mGridLen; i++)
                            {
                                if (i == changePos1)
                                {
                                    continue;
                                }
                                if ((mGrid[i].Type) == (mGrid[changePos2].Type))
                                {

                                    mGrid[i].setFlavor(3);

                                    mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
                                    mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));

                                    mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), 2, -1f, 4f);

                                    // do damage!
                                    final long points1 = doDamage(i, true, 0.5f);
                                    points += points1;
                                    if (points1 == 0)
                                    {
                                        final long points2 = markSurroundForClear(i, 1, true, true, 0.5f, 0f);
                                        // if we marked it for clear, up that column
                                        if (points2 != 0)
                                        {
                                            points += points2;
                                            final int clearPieceCol = i % mWidth;
                                            if (mLowestMatchByCol[clearPieceCol] < i)
                                            {
                                                mLowestMatchByCol[clearPieceCol] = i;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // two super bombs clear the whole board
                        else if (changePos2Special)
                        {
                            // Both pieces are super bombs. The surround radius is the larger board
                            // side, which reaches every cell from any position.
                            startVortex(changePos2, 15.5f, 0.75f, 1.25f);
                            points += markSurroundForClear(changePos2, Math.max(mWidth, mHeight), true, true, 0f, 3f);
                            if (mGame.isPlayGamesConnected())
                            {
                                mGame.unlockPlayGamesAchievement("CgkIiZqpgcYLEAIQHQ");
                                mGame.incrementPlayGamesAchievement("CgkIiZqpgcYLEAIQHg", 1);
                                mGame.incrementPlayGamesAchievement("CgkIiZqpgcYLEAIQKQ", 1);
                                mGame.incrementPlayGamesAchievement("CgkIiZqpgcYLEAIQHw", 1);
                                Gdx.app.log("ACHIEVEMENTS", "incrementing supersuper achievements by 1");
                            }
                        }
                    }

                    // After any super bomb combination, the column of changePos2 is recorded as
                    // holding a match at least that low. This runs even in check-only mode.
                    if (mLowestMatchByCol[changePos2 % mWidth] < changePos2)
                    {
                        mLowestMatchByCol[changePos2 % mWidth] = changePos2;
                    }
                } else if (changePos2Special)
                {
                    matchFound = true;
                    if (selectAndMarkForClear)
                    {
                        // Unlike the mirrored branch above, this does not check whether changePos1
                        // is also special. It cannot be here, because a super bomb at changePos1
                        // is handled by the earlier branch.
                        if (mGrid[changePos1].getFlavor() == 0)
                        {
                            points += explodeSuperBomb(changePos2, mGrid[changePos1].Type);
                        }
                        // super bomb with a striped piece: stripe every piece of that type
                        else if (changePos1Striped)
                        {
                            for (int i = 0; i < mGridLen; i++)
                            {
                                if (i == changePos2)
                                {
                                    continue;
                                }
                                if ((mGrid[i].Type) == (mGrid[changePos1].Type))
                                {
                                    final boolean stripeHorizontal = Utilities.sRandom.nextBoolean();
                                    if (stripeHorizontal)
                                    {
                                        mGrid[i].setFlavor(1);
                                    } else
                                    {
                                        mGrid[i].setFlavor(2);
                                    }
                                    mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
                                    mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
                                    mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), 4f, -3f, 2.5f);
                                    mGrid[i].twist(true, 0f);
                                }
                            }
                            mSoundPlayer.playSound("sfx/superhalo.ogg");
                            points += explodeSuperBomb(changePos2, mGrid[changePos1].Type, true, 1f);
                        }
                        // super bomb with a bomb: turn every piece of that type into a bomb
                        else if (changePos1Bomb)
                        {
                            mLastClearedPieces[(mGrid[changePos2].Type) * 5 + mGrid[changePos2].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos2].Type, mGrid[changePos2].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                            mGrid[changePos2].Type = GetRandomPlayableObjectType();
                            markPieceForClear(changePos2);
                            mSoundPlayer.playSound("sfx/superhalobomb.ogg");

                            for (int i = 0; i < mGridLen; i++)
                            {
                                if (i == changePos2)
                                {
                                    continue;
                                }
                                if ((mGrid[i].Type) == (mGrid[changePos1].Type))
                                {

                                    mGrid[i].setFlavor(3);

                                    mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
                                    mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));

                                    mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), 2, -1f, 4f);

                                    // do damage!
                                    final long points1 = doDamage(i, true, 0.5f);
                                    points += points1;
                                    if (points1 == 0)
                                    {
                                        long points2 = markSurroundForClear(i, 1, true, true, 0.5f, 0f);
                                        // if we marked it for clear, up that column
                                        if (points2 != 0)
                                        {
                                            points += points2;
                                            final int clearPieceCol = i % mWidth;
                                            if (mLowestMatchByCol[clearPieceCol] < i)
                                            {
                                                mLowestMatchByCol[clearPieceCol] = i;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Here the lowest-match update sits inside selectAndMarkForClear, whereas
                        // the mirrored branch does it unconditionally.
                        if (mLowestMatchByCol[changePos2 % mWidth] < changePos2)
                        {
                            mLowestMatchByCol[changePos2 % mWidth] = changePos2;
                        }
                    }
                }
            }
        }

        // Line matching runs for every changed position, whether it came from a swap or from
        // pieces settling during a chain.
        if (mLastChangedPositions.size() > 0)
        {
            mNumHorizMatchingPositions = 0;
            mNumVertMatchingPositions = 0;

            mNumLastChangedPositions = mLastChangedPositions.size();

            // The keys are copied into an array first, because the matching calls below may change
            // mLastChangedPositions.
            int j = 0;
            for (final int i : mLastChangedPositions.keySet())
            {
                mLastChangedPositionsArray[j++] = i;
            }

            for (int x = 0; x < mNumLastChangedPositions; x++)
            {
                final int changedPos = mLastChangedPositionsArray[x];
                final GridObject changedObj = mGrid[changedPos];

                final int type = changedObj.Type;

                // Cells with flag 8 or flag 0x10 set take no part in matching.
                if ((mGrid[changedPos].getFlags() & 8) == 0 && (mGrid[changedPos].getFlags() & 0x10) == 0)
                {
                    if (type == 11 && selectAndMarkForClear)
                    {
                        // builder letter!
                        final int builderLetterCol = changedPos % mWidth;
                        boolean finishedBelow = true;
                        // A letter is finished below only when every cell beneath it in its column
                        // has Type 0.
                        for (int i = changedPos + mWidth; i < mGridLen; i += mWidth)
                        {
                            if ((mGrid[i].Type) != 0)
                            {
                                finishedBelow = false;
                                break;
                            }
                        }


                        // During a chain, a finished letter with flag 1 set that is not on its
                        // last move is cleared outright. The loop then moves to the next changed
                        // position.
                        if (finishedBelow && IsChaining && (mGrid[changedPos].Type) == 11 && ((mGrid[changedPos].getFlags() & 1) != 0) && !mGrid[changedPos].isLastMove())
                        {
                            clearLetter(changedPos);
                            if (mLowestMatchByCol[builderLetterCol] < changedPos)
                            {
                                mLowestMatchByCol[builderLetterCol] = changedPos;
                            }

                            matchFound = true;
                            continue;
                        } else if (IsChaining || mForkPowerupInProgress)
                        {
                            // only the row just above the bottom row is checked against the letter below it
                            final int row = changedPos / mWidth;
                            // Only a letter on the second-to-last row is compared with the letter
                            // directly below it.
                            if (row == mHeight - 2)
                            {
                                if (mGrid[changedPos + mWidth].Type == 11)
                                {

                                    final int x1 = mGrid[changedPos + mWidth].getLetter();
                                    final int x2 = changedObj.getLetter();
                                    // Matching letters lock the lower piece: it gets ClearType 1,
                                    // flag 2 off and flag 1 on, and a clear timer of 0. Its timer
                                    // is only started if none is already pending.
                                    if (x1 == x2 && (mGrid[changedPos + mWidth].isLetterActive() == false))
                                    {
                                        if (selectAndMarkForClear)
                                        {
                                            mGrid[changedPos + mWidth].ClearType = 1;
                                            if (mGridClearTimers[changedPos + mWidth] == -1)
                                            {
                                                mGridClearTimers[changedPos + mWidth] = 0f;
                                                mPendingClears++;
                                            }
                                            int bFlags = mGrid[changedPos + mWidth].getFlags();
                                            bFlags &= ~2;
                                            bFlags |= 1;
                                            mGrid[changedPos + mWidth].setFlags(bFlags);

                                            // The upper letter is flagged as on its last move, so
                                            // the finished-letter rule above will not clear it
                                            // again on the next pass.
                                            mGrid[changedPos].setLastMove();

                                            mGrid[changedPos].glow(true, 3, 1.5f);
                                            mSoundPlayer.playSound("sfx/letterfall.ogg");
                                            mParticleSystem.activateSet("BigStars",
                                                                        mGrid[changedPos + mWidth].ScreenLockPos.x,
                                                                        mGrid[changedPos + mWidth].ScreenLockPos.y,
                                                                        -32.1f,
                                                                        32.1f,
                                                                        true,
                                                                        3f,
                                                                        3f,
                                                                        false,
                                                                        0);

                                            if (mLowestMatchByCol[builderLetterCol] < changedPos + mWidth)
                                            {
                                                mLowestMatchByCol[builderLetterCol] = changedPos + mWidth;
                                            }

                                            // this letter column is no longer on the board
                                            mLetterColumnsOnBoard[changedObj.getLetterCol()] = false;
                                            mNumLetterColumnsOnBoard--;
                                            mUnfilledLetterColumns[builderLetterCol] = false;
                                            mNumUnfilledLetterColumns--;

                                            points += 100;
                                            matchFound = true;
                                        }
                                    } else
                                    {
                                        // clear if the letter below doesnt match
                                        clearLetter(changedPos);
                                        if (mLowestMatchByCol[builderLetterCol] < changedPos)
                                        {
                                            mLowestMatchByCol[builderLetterCol] = changedPos;
                                        }

                                        matchFound = true;
                                    }
                                }
                            }
                        }
                    } else
                    {
                        // The changed cell itself starts both runs, so a run length of 3 means it
                        // plus two neighbours.
                        mHorizMatchingPositions[mNumHorizMatchingPositions++] = changedPos;
                        mVertMatchingPositions[mNumVertMatchingPositions++] = changedPos;
                        // horiz
                        {
                            // to the left
                            final int left = changedPos % mWidth;
                            for (int i = 1; i <= left; i++)
                            {
                                if (isTypeMatch(changedPos - i, type))
                                {
                                    mHorizMatchingPositions[mNumHorizMatchingPositions++] = changedPos - i;
                                } else
                                {
                                    break;
                                }
                            }

                            // to the right
                            final int right = (mWidth - (changedPos % mWidth));
                            for (int i = 1; i < right; i++)
                            {
                                if (isTypeMatch(changedPos + i, type))
                                {
                                    mHorizMatchingPositions[mNumHorizMatchingPositions++] = changedPos + i;
                                } else
                                {
                                    break;
                                }
                            }

                            // up
                            int up = changedPos;
                            while (true)
                            {
                                up -= mWidth;
                                if (up >= 0 && isTypeMatch(up, type))
                                {
                                    mVertMatchingPositions[mNumVertMatchingPositions++] = up;
                                } else
                                {
                                    break;
                                }
                            }
                            // down
                            int down = changedPos;
                            while (true)
                            {
                                down += mWidth;
                                if (down < mGridLen && isTypeMatch(down, type))
                                {
                                    mVertMatchingPositions[mNumVertMatchingPositions++] = down;
                                } else
                                {
                                    break;
                                }
                            }


                            boolean isLMatch = false;
                            int lMatchPos = -1;
                            if ((mNumHorizMatchingPositions >= 3 || mNumVertMatchingPositions >= 3))
                            {

                                matchFound = true;
                                // The potential-move buffer takes the horizontal run when it is 3
                                // or more, otherwise the vertical run.
                                mNumPotentialMovePositions = 0;
                                if (mNumHorizMatchingPositions >= 3)
                                {
                                    for (int i = 0; i < mNumHorizMatchingPositions; i++)
                                    {
                                        mPotentialMovePositions[mNumPotentialMovePositions++] = mHorizMatchingPositions[i];
                                    }
                                } else
                                {
                                    for (int i = 0; i < mNumVertMatchingPositions; i++)
                                    {
                                        mPotentialMovePositions[mNumPotentialMovePositions++] = mVertMatchingPositions[i];
                                    }
                                }

                                if (selectAndMarkForClear)
                                {
                                    // An L or T shape needs both runs to be 3 or 4 long. A run of
                                    // 5 is left to processMatches alone. Both runs start with
                                    // changedPos, so the shared cell found is that cell.
                                    if (mNumHorizMatchingPositions >= 3 && mNumVertMatchingPositions >= 3 && mNumHorizMatchingPositions < 5 && mNumVertMatchingPositions < 5)
                                    {
                                        // check if we're an L
                                        for (int i = 0; i < mNumHorizMatchingPositions; i++)
                                        {
                                            final int s = mHorizMatchingPositions[i];
                                            for (int j1 = 0; j1 < mNumVertMatchingPositions; j1++)
                                            {
                                                final int c = mVertMatchingPositions[j1];
                                                if (s == c)
                                                {
                                                    isLMatch = true;
                                                    lMatchPos = s;
                                                    break;
                                                }
                                            }
                                            if (isLMatch)
                                            {
                                                mSoundPlayer.playSound("sfx/match5_smallbomb.ogg");
                                                break;
                                            }
                                        }
                                    }

                                    // The longer run is processed first, with ties going to the
                                    // vertical run. Each run still needs length 3 or more, and
                                    // both runs get the same lMatchPos.
                                    if (mNumHorizMatchingPositions > mNumVertMatchingPositions)
                                    {
                                        if (mNumHorizMatchingPositions >= 3)
                                        {
                                            points += processMatches(mHorizMatchingPositions, mNumHorizMatchingPositions, lMatchPos, true);
                                        }
                                        if (mNumVertMatchingPositions >= 3)
                                        {
                                            points += processMatches(mVertMatchingPositions, mNumVertMatchingPositions, lMatchPos, false);
                                        }
                                    } else
                                    {
                                        if (mNumVertMatchingPositions >= 3)
                                        {
                                            points += processMatches(mVertMatchingPositions, mNumVertMatchingPositions, lMatchPos, false);
                                        }

                                        if (mNumHorizMatchingPositions >= 3)
                                        {
                                            points += processMatches(mHorizMatchingPositions, mNumHorizMatchingPositions, lMatchPos, true);
                                        }
                                    }

                                    if (points > 0)
                                    {
                                        // points is the running total for this whole call, so the
                                        // popup shows everything scored so far, not just this
                                        // match.
                                        mGrid[changedPos].setPointSprite(points, 0);
                                    }

                                }

                            }

                            // The run counters are reset so the next changed position starts with
                            // empty runs.
                            mNumHorizMatchingPositions = 0;
                            mNumVertMatchingPositions = 0;
                        }
                    }
                }
            }

            // Bombs queued by the marking above go off once, after all changed positions have been
            // scanned.
            points += explodeBombs();
        }


        if (IsChaining)
        {
            // double points when chaining
            points *= 2;
        }

        mPoints += points;
        mCurrentChainPoints += points;
        mContainer.updateScore(mPoints);

        // No match means the chain has settled. A chain worth 200 or more picks a congratulation
        // tier by its total. For example, 1200 points falls in the third tier.
        if (!matchFound)
        {
            if (mCurrentChainPoints >= 200)
            {
                // show congrats text
                if (mCurrentChainPoints <= 500)
                {
                    mCongratsTextureKey = "ui/effect_exclamation1.png";
                    mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/exclamation1_1.ogg" : "sfx/exclamation1_2.ogg");
                } else if (mCurrentChainPoints <= 1000)
                {
                    mCongratsTextureKey = "ui/effect_exclamation2.png";
                    mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/exclamation2_1.ogg" : "sfx/exclamation2_2.ogg");
                } else if (mCurrentChainPoints <= 1500)
                {
                    mCongratsTextureKey = "ui/effect_exclamation3.png";
                    mSoundPlayer.playSound("sfx/exclamation3.ogg");
                } else if (mCurrentChainPoints <= 2500)
                {
                    mCongratsTextureKey = "ui/effect_exclamation4.png";
                    mSoundPlayer.playSound("sfx/exclamation4.ogg");
                } else if (mCurrentChainPoints <= 4000)
                {
                    mCongratsTextureKey = "ui/effect_exclamation5.png";
                    mSoundPlayer.playSound("sfx/exclamation5.ogg");
                } else if (mCurrentChainPoints <= 6000)
                {
                    mCongratsTextureKey = "ui/effect_exclamation6.png";
                    mSoundPlayer.playSound("sfx/exclamation6.ogg");
                } else if (mCurrentChainPoints <= 8000)
                {
                    mCongratsTextureKey = "ui/effect_exclamation7.png";
                    mSoundPlayer.playSound("sfx/exclamation7.ogg");
                } else
                {
                    mCongratsTextureKey = "ui/effect_exclamation8.png";
                    mSoundPlayer.playSound("sfx/exclamation8.ogg");
                }

                Texture congratsTex = mGame.getTexture(mCongratsTextureKey);
                mCongratsSprite.setRegion(congratsTex);
                mCongratsSprite.setSize(congratsTex.getWidth(), congratsTex.getHeight());
                mCongratsSprite.setOriginCenter();
                // Centred horizontally and placed half the texture height above the middle of the
                // world.
                mCongratsPosX = mContainer.getWorldWidth() / 2.0f - congratsTex.getWidth() / 2.0f;
                mCongratsPosY = mContainer.getWorldHeight() / 2.0f + congratsTex.getHeight() / 2.0f;
                mCongratsSprite.setPosition(mCongratsPosX, mCongratsPosY);
                mCongratsTextTime = 0.0f;
                mCongratsTextDAlpha = 3.75f;
                mCongratsScale = 0.8f;
                mCongratsDScale = 1.1f;
                mCongratsAlpha = 0.1f;
            }
            // the chain is over, start counting again
            mCurrentChainPoints = 0;
        }

        return matchFound;
    }
}
