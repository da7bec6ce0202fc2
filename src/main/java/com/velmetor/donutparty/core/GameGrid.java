/*
 * Runs the match-three board: one flat array of GridObject cells indexed as mWidth * row + col,
 * where row 0 gets the highest y on screen, plus parallel per-cell arrays for clear timers, damage
 * timers, sprinkle levels and oil tiles, all sized for the 9x9 maximum. A player swap or a fake
 * move records changed cells in mLastChangedPositions. When mMovingCount falls to zero, moveEnded
 * calls checkForMatches(true), which marks pieces with a ClearType, starts their clear timers and
 * queues striped or bomb pieces for explodeBombs. update counts those timers down and plays each
 * explosion; when the last pending clear finishes, uiClearDone runs shiftColumn on every column,
 * and the falling pieces bring control back to moveEnded for the next link of a chain. With no
 * match, moveEnded fills empties diagonally, swaps a failed user swap back, or reshuffles through
 * initialPopulate once no move remains.
 */
package com.velmetor.donutparty.core;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * All buffers are allocated once at the 9x9 maximum; a level only uses the first mGridLen = mWidth
 * * mHeight cells, and reset turns every slot into a HOLE so slots past the level stay inert.
 */
public class GameGrid
{
    // Dimension of the grid
    // game piece layout and properties
    //width in grid units
    private int mWidth;
    /**
     * Rows in grid units; index i - mWidth is the cell drawn directly above i, and i + mWidth the
     * cell below it.
     */
    private int mHeight;

    // Grid physical dimension
    private float mTopLeftX = 0;
    /**
     * Screen edges written by center: mTopLeftX is the left edge and mLowerRightY the bottom edge,
     * while mLowerRightX and mTopLeftY hold the right and top edges computed after the last row is
     * laid out.
     */
    private float mTopLeftY = 0;
    private float mLowerRightX = 0;
    private float mLowerRightY = 0;

    public float getTopLeftX()    { return mTopLeftX; }
    public float getTopLeftY()    { return mTopLeftY; }
    public float getLowerRightX() { return mLowerRightX; }
    public float getLowerRightY() { return mLowerRightY; }
    /**
     * Pixel extent is the cell count times PlayScreen.sGridPixelDimension; center uses both sizes
     * to put the board's middle at the world's middle.
     */
    public final float getPixelWidth()  { return PlayScreen.sGridPixelDimension * mWidth; }
    public final float getPixelHeight() { return PlayScreen.sGridPixelDimension * mHeight;}
    public final int getHeight()        { return mHeight; }
    public final int getWidth()         { return mWidth; }

    // The grid
    // 1D array for grid, indexed by mWidth*y + x
    private GridObject[] mGrid;
    /**
     * Guards initialize against a second call; reset clears it, and initialPopulate refuses to run
     * while it is false.
     */
    private boolean mInitialized;

    // Particle system
    // systems
    private ParticleCore mParticleSystem;

    public final ParticleCore getParticleSystem() { return mParticleSystem; }

    // Parent view
    private IGameplayContainer mContainer;

    // Sound player
    private ISoundPlayer mSoundPlayer;

    // Game ref
    private DonutParty mGame;

    // PRIMARY GAMEPLAY MEMBERS BEGIN
    public boolean Locked;        				// True to prevent any user input to the game grid.
    /**
     * -1 means no cell is held; tapped sets it from mWidth * yquad + xquad, so a tap at column 2,
     * row 3 of a 7-wide board gives 23.
     */
    public int TapQuadIndex;    				// The index into the mGrid array of the top-left tile of the quad the user currently taps
    public int TapQuadX, TapQuadY;  			// The x,y position of the top-left tile of the quad the user currently taps
    /**
     * Set once a pass finds a match, and by restoreGrid and reshuffles. While set, the two-cell
     * special combos are skipped, points double and moveEnded stops counting moves.
     */
    public boolean IsChaining;      			// True iff we are currently processing a chain of matches.

    // temp array of GridObject's that are BOMBS, and will be exploded at the end of the current chain
    private int[] mBombIndicesToExplode;
    /**
     * Depth of the mBombIndicesToExplode stack: markPieceForClear and processMatches push every
     * striped or bomb piece they mark, and explodeBombs pops from the top until this reaches zero.
     */
    private int mNumBombIndicesToExplode;

    // stripe/swirl pending activation
    // player swap tracking
    private int mUserSwap1, mUserSwap2;

    /*
     * Clear types
     */
    public static final int CLEARTYPE_DO_NOT_CLEAR = 0;
    public static final int CLEARTYPE_NORMAL = 1;
    public static final int CLEARTYPE_STRIPE_HORIZ = 2;
    public static final int CLEARTYPE_STRIPE_VERT = 3;
    public static final int CLEARTYPE_LBOMB = 4;
    public static final int CLEARTYPE_BOMB = 5;
    public static final int CLEARTYPE_FILL = 6;

    /**
     * Capacity of mLastClearedPieces, which is indexed by type *
     * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + flavor, so every type and flavor pair the board
     * can hold must map below this bound.
     */
    private static final int sClearedPiecesMapSize = 65;

    //65 counters of cleared pieces
    private int[] mLastClearedPieces;
    /**
     * Snapshot of the keys of mLastChangedPositions taken at the start of the run scan;
     * checkForMatches loops over this copy because doDamage keeps adding keys to the map inside
     * that loop, which iteration over the map itself would not tolerate.
     */
    private int[] mLastChangedPositionsArray;
    private int mNumLastChangedPositions;
    /**
     * Used as a set of changed cell indices. Exactly two entries while not chaining is read as a
     * player swap by checkForMatches and moveEnded; any other count means a cascade, a fill or a
     * restore.
     */
    private HashMap<Integer, Boolean> mLastChangedPositions;
    // is used to cache the last cleared pieces map to only rebuild it if something has changed its order or membership
    private boolean mLastClearedPiecesMapDirty;

    //if true, then keep track of which pieces got cleared in mLastClearedPieces
    private boolean mTrackLastClearedPieces;
    /**
     * Seconds left before a cell's queued obstacle damage or clear is shown; -1 means idle. The
     * marking methods add to mNumPendingDamageTypes or mPendingClears only while the timer is
     * still -1, so re-marking a cell does not count it twice.
     */
    private float[] mGridDamageTimers;
    private float[] mGridClearTimers;

    /**
     * Animation state for the super-bomb pair: startVortex sets the rates, update integrates them
     * each frame, and draw shows mVortexSprite while mVortexPieceTextureKey is non-null.
     */
    private float mVortexPieceTime;
    private float mVortexPieceTimeThresh1;
    private float mVortexPieceTimeThresh2;
    private String mVortexPieceTextureKey;
    private float mVortexPieceAlpha;
    private float mVortexPieceDAlpha;
    private float mVortexPieceAngle;
    private float mVortexPieceDAngle;
    private float mVortexPiecePosX;
    private float mVortexPiecePosY;
    private float mVortexPieceDPosX;
    private float mVortexPieceDPosY;
    private float mVortexPieceScale;
    private float mVortexPieceDScale;
    private Sprite mVortexSprite;

    /**
     * Indices filled on the current initialPopulate attempt, so a retry can put exactly those
     * cells back to EMPTY before rolling again.
     */
    private int[] mEmptiesPopulate; // buffer used for populating empties array list
    /**
     * Per column, true while the bottom-row letter slot is inactive and still waits for a matching
     * falling letter; initialize sets it and checkForMatches clears it when the slot is filled.
     */
    private boolean[] mUnfilledLetterColumns;


    // Saved piece types and flavors
    private int[] mSavedTypes;
    /**
     * Type and flavor of special pieces lifted off the board by a reshuffle in moveEnded;
     * initialPopulate drops them back onto random plain cells, and mNumSavedTypes counts the
     * entries.
     */
    private int[] mSavedFlavors;

	/*
     * Bonus stuff
	 */
	public static final int POWERUP_STRIPE_SINGLE = 1;
	/**
	 * Single-bit flags, so several powerups can arrive ORed into one mask for receivePowerups,
	 * which handles each set bit in turn.
	 */
	public static final int POWERUP_SWIRL_SINGLE = 2;
	public static final int POWERUP_BOMB_SINGLE = 4;
	public static final int POWERUP_STRIPE_SWIRL_PACK = 8;
	public static final int POWERUP_BOMB_PACK = 16;
	public static final int POWERUP_TOGO_BOX = 32;
	public static final int POWERUP_FORKS_PACK = 64;
	public static final int POWERUP_SUPERNOVA = 128;
	public static final int POWERUP_EXTRA_MOVES = 256;
	public static final int POWERUP_KEEP_PLAYING = 512;

	/**
	 * Defaults used by receivePowerups when numPowerups is 0 or less.
	 */
	public static final int NUM_EXTRA_MOVES = 6;
	public static final int PACK_SIZE = 3;

    /*
     * Match lengths
     */
    public static final int sMinMatchLength = 3;

    /**
     * A run of five or more makes its first cell a BOMB clear type, which
     * transformObjectFromClearType turns into a super bomb; a run of four makes a stripe instead.
     */
    public static final int sBombMatchLength = 5;

    // Point tallying
    // points
    private long mPoints;

    /**
     * Points gathered over the current chain, already doubled where chaining doubled them; when a
     * pass finds no match it picks the congrats tier and is reset to 0.
     */
    private long mCurrentChainPoints;

    // Pending damage
    private int[] mPendingDamageTypes;
    /**
     * Number of cells whose damage timer is running; update skips every damage timer while it is
     * 0.
     */
    private int mNumPendingDamageTypes;


    // Tracking empty positions
    // info on empty squares to fill in
    private ArrayList<Integer> mEmptiesArray;

    // Moves
    private int mMovesTaken;

    /*
     * Gameplay-controlled extra props
     */
    private int mBonusMoves;


    // Hints
    public static final float sHintGlowTime = 2.0f;

    /**
     * Seconds the unlocked board must sit idle before update glows the stored potential move for
     * sHintGlowTime.
     */
    public static final float sHintStuckTime = 5.0f;

    private float mTimeStuck;
    private boolean mAlertedOnlyPointsLeft;
    /**
     * Makes gameEnded fire only once; receivePowerups clears it when extra moves are granted, so
     * running out again can end the game again.
     */
    private boolean mTriggeredGameOver;

    // letter columns
    private boolean[] mLetterColumnsOnBoard;
    private int mNumLetterColumnsOnBoard;
    /**
     * Cap on letters falling at once, set through setWordDropInfo and checked by resetType before
     * it drops another letter.
     */
    private int mMaxLettersOnBoard;
    //lowest changed index in each column
    // keep track of the lowest match for each column
    private int[] mLowestMatchByCol;

    // VFX - congrats for level completion
    public static final float sCongratsTime = 0.8f;
    /**
     * update subtracts sCongratsDY times the frame time from the y position, so this negative rate
     * raises the text by 13.5 units per second.
     */
    public static final float sCongratsDY = -13.5f;
    public static final float sCongratsDScale = 1.1f;
    public static final float sCongratsDAlpha = 3.75f;
    public static final float sCongratsMaxScale = 1.5f;

    // <editor-fold defaultstate="collapsed" desc="Congratulations Data Fields">
    private String mCongratsTextureKey;
    /**
     * Congrats text state: checkForMatches picks the texture and starting values, update moves,
     * scales and fades it, and draw shows it while mCongratsTextureKey is non-null.
     */
    private float mCongratsTextTime;
    private float mCongratsTextDAlpha;
    private float mCongratsScale;
    private float mCongratsDScale;
    // states
    private float mCongratsAlpha;
    private float mCongratsPosX;
    private float mCongratsPosY;
    private Sprite mCongratsSprite;
    // </editor-fold>

    // Ghost borders
    private int[] mGhostBorderPieceIndexes;
  // Ghost border sprites used to visualize adjacent (empty) spaces.
    private int mNumGhostBorders;
    /**
     * Fixed pool of 40 sprites filled by maybeAddGhostPieceForEdgePos; mNumGhostBorders says how
     * many of them are in use.
     */
    private Sprite[] mGhostBorders;


    // Filling state
    private boolean mFilling;
    /**
     * Which diagonal moveEnded tries first when filling an empty cell from above: true looks one
     * column right, false one column left. It flips after a successful fill and after each side
     * that fails.
     */
    private boolean mEmptyCheckDir;

    // Count of moves in progress
    private int mMovingCount;
    /**
     * When false, a won level skips the final detonation of the special pieces left on the board.
     */
    private boolean mDoFinalExplosions;

    // Is win pending (timer ticking down)?
    private boolean mWinPending;
    /**
     * Whether the pending end is a win; update uses it to decide on final explosions and passes it
     * to gameEnded.
     */
    private boolean mWinPendingVictory;
    public static final float sWinPendTime = 1.0f;
    /**
     * Seconds since the win countdown started, or -1 while it is not running; update only advances
     * it between 0 and sWinPendTime.
     */
    private float mTimeWinPending;
    public static final float sBaseExplodeTime = 0.0f;
    /**
     * Delay added per index step of distance in the row, column and super-bomb sweeps, so
     * explosions ripple outward from their source.
     */
    public static final float sExplodeTimeInterval = 0.0115f;
    /**
     * Delay before a non-centre cell of a bomb blast clears; blast centres use 0.63 s instead.
     */
    public static final float sBombExplodeTime = 0.7f;

    /**
     * Cells glowing as a hint; draw also reads the counter to skip the glow pass when nothing
     * glows.
     */
    private int[] mGlowingGridObjects;
    private int mNumGlowingGridObjects;

    // Oil tiles
    private OilTile[] mOilTiles;
    /**
     * Compact list of the cells that hold oil, built by initialize; mNumOilTiles is its length.
     */
    private int[] mOilTileIndices;
    private int mNumOilTiles;

    /*
     * Letter matching
     */
    private int[] mHorizMatchingPositions;
    /**
     * Runs being built around one changed cell, where index 0 is always the changed cell itself.
     * Each run stays within one row or column, so 9 entries are enough.
     */
    private int mNumHorizMatchingPositions;
    private int[] mVertMatchingPositions;
    private int mNumVertMatchingPositions;

    // Drops/clears queued?
    private int mPendingClears;


	/*
     * Level info
	 */
    //full size of grid
    private int mGridLen;

    /*
     * Sprinkles members (all-levels special
     * obstacle) begin
     */
    // <editor-fold defaultstate="collapsed" desc="Sprinkle Data Fields">
    private int mSprinkleTileCount;
    // for saving states
    private int mTotalSprinkleTiles;
    /**
     * Shared sprites moved onto every sprinkled cell in draw; level 1 uses the first, level 2 the
     * second with additive blending.
     */
    private Sprite mSprinkleSprite1;
    private Sprite mSprinkleSprite2;
    //sprinkle level per tile, 0 = none
    private int[] mSprinkleTiles;
    // </editor-fold>

	/*
     * Potential moves
	 */
    private int[] mPotentialMovePositions;
    /**
     * Length of mPotentialMovePositions, the hint cells; 0 means no hint is ready. Its 18 slots
     * hold either a run of up to 9 or the two cells of a special swap.
     */
    private int mNumPotentialMovePositions;

    /*
     * Forks members and stuff begin
     */
    private int mAvailableForkPowerups;
    /**
     * Fork sprite and its motion; only updated and drawn while a fork powerup is active.
     */
    private Fork mFork;
    /**
     * True while the fork flies toward a tapped cell; taps are ignored until forkMoveEnded clears
     * it.
     */
    private boolean mForkMoving;

    private boolean mForkPowerupInProgress;
    // location where user tapped for fork powerup
    private int mForkTapIndex;

	/**
	 * Result of tryInitiateForkPowerup: SUCCESS starts a fork, FAIL_GRID_LOCKED means the board is
	 * busy, FAIL_IN_PROGRESS means a fork is already active, and FAIL means no forks are left.
	 */
	public enum ForkInitiateStatus
	{
		SUCCESS,
		FAIL_GRID_LOCKED,
		FAIL_IN_PROGRESS,
		FAIL
	}

    /*
     * Reset all gameplay state to defaults.
     */
    public final void reset()
    {
        // The loops run over the full 9x9 capacity rather than the current level size, so no data
        // from a larger earlier level survives into a smaller one.
        int i;

        /*
         * Reset fields
         */
        for (i = 0; i < sMaxBoardDimension; i++)
        {
            mColClickPlayed[i] = false;

            mLetterColumnsOnBoard[i] = false;
            mLowestMatchByCol[i] = -1;

            mRowClickPlayed[i] = false;
            mRowMatches[i] = -1;

            mUnfilledLetterColumns[i] = false;
        }
        for (i = 0; i < sMaxBoardDimension * sMaxBoardDimension; i++)
        {
            mGridClearTimers[i] = -1.0f;
            mGridDamageTimers[i] = -1.0f;
            mOilTileIndices[i] = -1;
            mPendingDamageTypes[i] = DamageType.NONE;
            mSprinkleTiles[i] = 0;

            // Every slot becomes a HOLE until initialize overwrites the first mGridLen cells of
            // the next level.
            mGrid[i].Reset();
            mGrid[i].Type = GridObjectType.HOLE;
        }
        mLastChangedPositions.clear();

        mAlertedOnlyPointsLeft = false;

        mEmptiesArray.clear();

        mPoints = 0;
        mCurrentChainPoints = 0;

        mAvailableForkPowerups = 0;

        mForkTapIndex = -1;

        mSprinkleTileCount = 0;
        mTotalSprinkleTiles = 0;

        mMaxLettersOnBoard = 0;
        mLetterDropColumnRadius = 0;

        mNumBombIndicesToExplode = 0;
        mNumLetterColumnsOnBoard = 0;
        mNumPotentialMovePositions = 0;
        mNumRowMatches = 0;
        mNumUnfilledLetterColumns = 0;
        mNumGhostBorders = 0;
        mNumSavedTypes = 0;

        mMovingCount = 0;
        mFilling = false;
        mTriggeredGameOver = false;
        IsChaining = false;

        Locked = false;
        TapQuadIndex = -1;

        mEmptyCheckDir = false;
        mTimeStuck = 0.0f;

        // -1 keeps update from advancing the win timer until winPending or moveEnded starts it.
        mTimeWinPending = -1.0f;
        mMovesTaken = 0;

        mTrackLastClearedPieces = false;
        mLastClearedPiecesMapDirty = false;

        mForkMoving = false;
        mForkPowerupInProgress = false;

        mUserSwap1 = -1;
        mUserSwap2 = -1;

        mDoFinalExplosions = true;

        mBonusMoves = 0;
        mGridLen = 0;
        mNumOilTiles = 0;
        mNumHorizMatchingPositions = 0;
        mNumPendingDamageTypes = 0;
        mNumVertMatchingPositions = 0;
        mPendingClears = 0;
        mSprinkleTileCount = 0;
        mTotalSprinkleTiles = 0;

        mNumGlowingGridObjects = 0;

        mWinPending = false;
        mWinPendingVictory = false;

        mCongratsTextureKey = null;
        mCongratsTextTime = 0.0f;
        mCongratsTextDAlpha = 0.0f;
        mCongratsScale = 0.0f;
        mCongratsDScale = 0.0f;
        mCongratsAlpha = 0.0f;
        mCongratsPosX = 0.0f;
        mCongratsPosY = 0.0f;

        mVortexPieceTextureKey = null;
        mVortexPieceAlpha = 0.0f;
        mVortexPieceDAlpha = 0.0f;
        mVortexPieceAngle = 0.0f;
        mVortexPieceDAngle = 0.0f;
        mVortexPiecePosX = 0.0f;
        mVortexPiecePosY = 0.0f;
        mVortexPieceDPosX = 0.0f;
        mVortexPieceDPosY = 0.0f;
        mVortexPieceScale = 0.0f;
        mVortexPieceDScale = 0.0f;
        mVortexPieceTime = 0.0f;
        mVortexPieceTimeThresh1 = 0.0f;
        mVortexPieceTimeThresh2 = 0.0f;

        // Allows the next initialize call to proceed.
        mInitialized = false;
    }


    /**
     * Maps a digit character to its number texture; '0' and every non-digit character fall through
     * to the default zero texture.
     */
    public String getTextureKeyForDigitChar(char c)
    {
        String texKey = "ui/level_number_0.png";

        switch (c)
        {
            case '1':
                texKey = "ui/level_number_1.png";
                break;
            case '2':
                texKey = "ui/level_number_2.png";
                break;
            case '3':
                texKey = "ui/level_number_3.png";
                break;
            case '4':
                texKey = "ui/level_number_4.png";
                break;
            case '5':
                texKey = "ui/level_number_5.png";
                break;
            case '6':
                texKey = "ui/level_number_6.png";
                break;
            case '7':
                texKey = "ui/level_number_7.png";
                break;
            case '8':
                texKey = "ui/level_number_8.png";
                break;
            case '9':
                texKey = "ui/level_number_9.png";
                break;
            default:
                break;
        }

        return texKey;
    }

    /**
     * Applies each set bit of powerups in a fixed order: bombs, supernova, extra moves, forks,
     * keep playing. numPowerups is the count for that powerup; for extra moves and forks a value
     * of 0 or less falls back to NUM_EXTRA_MOVES or PACK_SIZE.
     */
    public final void receivePowerups(int powerups, int numPowerups)
    {

		/*
		 * Spawn bombs as needed
		 */
        if ((powerups & POWERUP_BOMB_PACK) != 0)
        {
            for (int i = 0; i < numPowerups; i++)
            {
                // Each bomb-pack entry picks its own random type and flavor and converts one plain
                // piece chosen at random.
                final int type = GetRandomPlayableObjectType();

                // Flavor is 1, 2 or 3; Math.abs keeps the remainder of a negative random int
                // non-negative.
                final int flavor = Math.abs(Utilities.sRandom.nextInt() % 3) + 1;

                transformMoveablePieces(type, flavor, 1, true);
            }

            // transformMoveablePieces records the touched cells in mLastChangedPositions; fakeMove
            // runs moveEnded so any match the new pieces form gets resolved.
            fakeMove();
        }

        /*
         * Perform supernova
         */
        if ((powerups & POWERUP_SUPERNOVA) != 0)
        {
            // numPowerups plain pieces at random cells become super bombs.
            transformMoveablePieces(GridObjectType.DONUT_SUPER_BOMB, GridObjectPieceFlavor.PLAIN, numPowerups, true);

            fakeMove();
        }

        /*
         * Add extra moves
         */
        if ((powerups & POWERUP_EXTRA_MOVES) != 0)
        {
            int numMovesToAdd = NUM_EXTRA_MOVES;

            if (numPowerups > 0)
            {
                numMovesToAdd = numPowerups;
            }

            // Granting moves re-arms the game-over trigger so running out again ends the game.
            mTriggeredGameOver = false;
            mBonusMoves += numMovesToAdd;

            mContainer.boardChanged();
        }

        /*
         * Set number of available forks
         */
        if ((powerups & POWERUP_FORKS_PACK) != 0)
        {
            int numForksToAdd = PACK_SIZE;

            if (numPowerups > 0)
            {
                numForksToAdd = numPowerups;
            }

            // The fork count is capped at 6 and replaces, rather than adds to, any forks left;
            // numPowerups 9 gives 6.
            if (numForksToAdd > 6)
            {
                numForksToAdd = 6;
            }

            mAvailableForkPowerups = numForksToAdd;

            mContainer.updateForksRemaining(mAvailableForkPowerups);
        }

        /*
         * Cancel pending win
         */
        if ((powerups & POWERUP_KEEP_PLAYING) != 0)
        {
            // Cancels a pending win and unlocks the board so the player can keep moving.
            mWinPending = false;
            mWinPendingVictory = false;
            mTimeWinPending = -1.0f;

            Locked = false;
        }
    }


    /**
     * Allocates every buffer once at the 9x9 maximum so later levels only reuse them, then calls
     * reset to fill them with idle values; initialize has to follow before the board holds a
     * level.
     */
    public GameGrid(DonutParty game, IGameplayContainer container, ISoundPlayer soundPlayer)
    {
        mGame = game;
        mContainer = container;
        mSoundPlayer = soundPlayer;

        mBombIndicesToExplode = new int[sMaxBoardDimension * sMaxBoardDimension];
        mColClickPlayed = new boolean[sMaxBoardDimension];
        mCongratsSprite = new Sprite();
        mFork = new Fork(mGame, this);
        mEmptiesArray = new ArrayList<Integer>(sMaxBoardDimension * sMaxBoardDimension);
        mEmptiesPopulate = new int[sMaxBoardDimension * sMaxBoardDimension];
        // 40 ghost border sprites cover a full 9x9 board: its 4 corner cells take 3 sprites each
        // and its 28 other edge cells 1 each, 12 + 28 = 40.
        mGhostBorders = new Sprite[40];
        mGhostBorderPieceIndexes = new int[40];

        for (int i = 0; i < mGhostBorders.length; i++)
        {
            mGhostBorders[i] = new Sprite();
        }

        mGrid = new GridObject[sMaxBoardDimension * sMaxBoardDimension];
        for (int i = 0; i < mGrid.length; i++)
        {
            mGrid[i] = new GridObject(mGame, this);
        }

        mGlowingGridObjects = new int[sMaxBoardDimension * sMaxBoardDimension];
        mGridClearTimers = new float[sMaxBoardDimension * sMaxBoardDimension];
        mGridDamageTimers = new float[sMaxBoardDimension * sMaxBoardDimension];
        mLastChangedPositionsArray = new int[sMaxBoardDimension * sMaxBoardDimension];
        mLastChangedPositions = new HashMap<Integer, Boolean>(sMaxBoardDimension * sMaxBoardDimension);
        mLetterColumnsOnBoard = new boolean[sMaxBoardDimension];
        mLowestMatchByCol = new int[sMaxBoardDimension];
        mOilTiles = new OilTile[sMaxBoardDimension * sMaxBoardDimension];

        for (int i = 0; i < mOilTiles.length; i++)
        {
            mOilTiles[i] = new OilTile(this);
        }

        mOilTileIndices = new int[sMaxBoardDimension * sMaxBoardDimension];
        mPendingDamageTypes = new int[sMaxBoardDimension * sMaxBoardDimension];
        // Hint buffer of 18 entries: room for a run of up to 9 or for a swap pair.
        mPotentialMovePositions = new int[sMaxBoardDimension * 2];
        mRowClickPlayed = new boolean[sMaxBoardDimension];
        mRowMatches = new int[sMaxBoardDimension];
        mSavedFlavors = new int[sMaxBoardDimension * sMaxBoardDimension];
        mSavedTypes = new int[sMaxBoardDimension * sMaxBoardDimension];
        mSprinkleSprite1 = new Sprite();
        mSprinkleSprite2 = new Sprite();
        mSprinkleTiles = new int[sMaxBoardDimension * sMaxBoardDimension];
        mUnfilledLetterColumns = new boolean[sMaxBoardDimension];

        mHorizMatchingPositions = new int[sMaxBoardDimension];
        mVertMatchingPositions = new int[sMaxBoardDimension];
        mLastClearedPieces = new int[sClearedPiecesMapSize];
        mParticleSystem = new ParticleCore();

        reset();
    }

    /*
     * Select a random playable piece type
     */
    public static int GetRandomPlayableObjectType()
    {
        // nextInt(6) gives 0 to 5, so playable types are the six values 3 through 8.
        return Utilities.sRandom.nextInt(6) + 3;
    }


    /**
     * Loads particle sets, the fork, each cell's assets and the vortex sprite; startVortex uses
     * mVortexSprite, so this must run before any pair of super bombs is swapped.
     */
    public final void load()
    {
        mParticleSystem.createPreCachedParticleSets(mGame);

        mFork.load();

        for (int i = 0; i < mGrid.length; i++)
        {
            mGrid[i].load();
        }

        mVortexSprite = new Sprite(mGame.getTexture("donuts/donut_super.png"));
    }

    /*
     * Simulate a move so the board processes its changes.
     */
    public final void fakeMove()
    {
        // Raising the count first means the decrement in moveEnded returns it to its earlier
        // value; if no piece is moving it reaches 0 and the board processes mLastChangedPositions
        // at once, otherwise processing waits for the moves in flight.
        mMovingCount++;

        moveEnded();
    }

    /*
     * Center the grid in the world and lay out the pieces
     */
    public final void center(float worldWidth, float worldHeight)
    {
        // Puts the board's middle at the world's middle: for a 7-wide board with 100-unit cells in
        // a 1000-wide world, the left edge is 500 - 350 = 150.
        float lowerLeftX = worldWidth / 2.0f - getPixelWidth() / 2.0f;
        float lowerLeftY = worldHeight / 2.0f - getPixelHeight() / 2.0f;

        mTopLeftX = lowerLeftX;
        mLowerRightY = lowerLeftY;

        float curX = lowerLeftX;
        float curY = lowerLeftY;

        mSprinkleSprite1.setRegion(mGame.getTexture("obstacles/obstacle_sprinkles1.png"));
        mSprinkleSprite2.setRegion(mGame.getTexture("obstacles/obstacle_sprinkles2.png"));
        mSprinkleSprite1.setOriginCenter();
        mSprinkleSprite2.setOriginCenter();
        mSprinkleSprite1.setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
        mSprinkleSprite2.setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
        mSprinkleSprite2.setAlpha(0.6f);

        // Rows are laid out from the bottom row upward
        for (int i = mHeight - 1; i >= 0; i--)
        {
            for (int j = 0; j < mWidth; j++)
            {
                GridObject obj = mGrid[mWidth * i + j];

                obj.setPosition(curX, curY);
                obj.setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
                // ScreenLockPos is the cell's resting place; swaps, drops and fork targeting all
                // aim at it.
                obj.setScreenLockPos(curX, curY);

                curX += PlayScreen.sGridPixelDimension;
            }

            mLowerRightX = curX;
            curX = lowerLeftX;
            curY += PlayScreen.sGridPixelDimension;
            mTopLeftY = curY;
        }

        // Only the size is refreshed here; ghost border positions come from ScreenLockPos when
        // assignBorderTextures builds them.
        for (int i = 0; i < mNumGhostBorders; i++)
        {
            mGhostBorders[i].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
        }
    }

    /*
     * Set up the grid from level object infos
     */
    public final void initialize(int width, int height, GridObjectInfo[] objects, int objectsLen,
            boolean doFinalExplosions)
    {
        // A second initialize without a reset in between throws.
        if (mInitialized)
        {
            throw new RuntimeException("already initialized");
        }

        // Each side must be 1 to 9 and at least one side must reach sMinMatchLength; a 2x5 board
        // passes, a 2x2 board throws.
        if (width <= 0 || height <= 0 || width > sMaxBoardDimension || height > sMaxBoardDimension ||
                (width < sMinMatchLength && height < sMinMatchLength))
        {
            throw new RuntimeException("invalid dimensions");
        }

        mWidth = width;
        mHeight = height;
        mGridLen = mWidth * mHeight;
        mDoFinalExplosions = doFinalExplosions;

        // objects must hold exactly one entry per cell, in row-major order.
        if (objectsLen != mGridLen)
        {
            throw new RuntimeException("invalid objects array");
        }

        for (int i = 0; i < objectsLen; i++)
        {
            int col = i % mWidth;

            mGrid[i].Reset();
            mGrid[i].setFlags(objects[i].GridObjectFlags);
            mGrid[i].AppleLevel = objects[i].AppleLevel;
            mGrid[i].FreezeLevel = objects[i].FreezeLevel;

            if (objects[i].SprinkleLevel > 0)
            {
                mSprinkleTiles[i] = objects[i].SprinkleLevel;
            }

            mGrid[i].Type = objects[i].GridObjectType;
            mGrid[i].setFlavor(objects[i].GridObjectFlavor);

            // Letter pieces
            if (mGrid[i].Type == GridObjectType.LETTER)
            {
                // Three letter cases: an active letter above the bottom row is a falling letter
                // bound for LetterColumn and counts as on board; an inactive letter in the bottom
                // row is an open slot for its own column; an active letter in the bottom row is a
                // filled slot and changes no counter.
                mGrid[i].setLetterActive(objects[i].IsLetterActive);

                int row = i / mWidth;

                if (objects[i].IsLetterActive && row < mHeight - 1)
                {
                    mGrid[i].setLetter((char) objects[i].Letter, objects[i].LetterColumn);
                    mLetterColumnsOnBoard[objects[i].LetterColumn] = true;
                    mNumLetterColumnsOnBoard++;
                }
                else if (!objects[i].IsLetterActive && row == mHeight - 1)
                {
                    mGrid[i].setLetter((char) objects[i].Letter, col);
                    mUnfilledLetterColumns[col] = true;
                    mNumUnfilledLetterColumns++;
                }
                else if (objects[i].IsLetterActive && row == mHeight - 1)
                {
                    mGrid[i].setLetter((char) objects[i].Letter, objects[i].LetterColumn);
                }

                mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
            }

            // Both sprinkle counts start equal; uiExplodePiece lowers mSprinkleTileCount as tiles
            // wear away, while mTotalSprinkleTiles keeps the original total.
            if (mSprinkleTiles[i] > 0)
            {
                mSprinkleTileCount++;
                mTotalSprinkleTiles++;
            }

            // Only levels inside OilTile's range create an oil tile, whose index is appended to
            // the compact list.
            if (objects[i].OilLevel >= OilTile.sMinLevel && objects[i].OilLevel <= OilTile.sMaxLevel)
            {
                mOilTiles[i].Level = objects[i].OilLevel;
                mOilTileIndices[mNumOilTiles] = i;
                mNumOilTiles++;
            }
        }

        // A freshly built board has no tap, fork target or points alert pending.
        TapQuadIndex = -1;
        TapQuadX = -1;
        TapQuadY = -1;

        mAvailableForkPowerups = 0;
        mForkTapIndex = -1;
        mAlertedOnlyPointsLeft = false;

        mInitialized = true;
    }

    // <editor-fold defaultstate="collapsed" desc="Data Fields">
    private int mNumUnfilledLetterColumns;
    /**
     * Row flags let pieceLanded play one landing sound per row per settle, with the column flag
     * set alongside; moveEnded clears both once all motion stops.
     */
    private boolean[] mColClickPlayed;
    private boolean[] mRowClickPlayed;
    private int mNumRowMatches;
    /**
     * Queue of vacated cell indices that shiftColumn uses to pick where the next surviving piece
     * falls; mNumRowMatches is its length.
     */
    private int[] mRowMatches;
    /**
     * How many columns away from a refilled cell resetType may drop a letter; resetType shows how
     * the chance is rolled.
     */
    private int mLetterDropColumnRadius;
    private int mNumSavedTypes;
    // </editor-fold>

    public static final int sMaxBoardDimension = 9;
    /**
     * Highest freeze and apple levels; doDamage removes the obstacle when a hit pushes its level
     * past this value.
     */
    public static final int sMaxFreezeLevel = 3;
    public static final int sMaxAppleLevel = 3;
    /**
     * Sprinkle levels that rise above this value wear to 0 in uiExplodePiece.
     */
    public static final int sMaxSprinkleLevel = 2;

	/**
	 * One-shot per level: pings the container only the first time; reset and initialize re-arm it.
	 */
	public final void alertOnlyPointsLeft()
	{
		if (!mAlertedOnlyPointsLeft)
		{
			mContainer.pingPoints();
			mAlertedOnlyPointsLeft = true;
		}
	}
	
	/**
	 * Builds a fresh GridObjectInfo for each active cell from the live board, in the same
	 * row-major order that restoreGrid and initialize expect.
	 */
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
	
	/**
	 * Rebuilds a saved board only when the saved size matches the current level and the array
	 * holds w * h entries; otherwise it does nothing. Settings that come from level setup rather
	 * than from the save are copied out first and put back after the reset.
	 */
	public final void restoreGrid(GridObjectInfo[] gridInfo, int w, int h, int movesTaken, int bonusMoves, int forksRemaining, boolean winPending, boolean winPendingVictory, long points, int numOrder, int num2Order, int num3Order, int num4Order)
	{
		if (mWidth == w && mHeight == h && gridInfo != null && w * h == gridInfo.length)
		{
			boolean trackLastClearedPieces = mTrackLastClearedPieces;
			int maxLettersOnBoard = mMaxLettersOnBoard;
			int totalSprinkleTiles = mTotalSprinkleTiles;
			int letterDropColumnRadius = mLetterDropColumnRadius;
			boolean doFinalExplosions = mDoFinalExplosions;
			
			reset();
			// initialize needs mInitialized to be false, which the reset just before provides.
			initialize(w, h, gridInfo, gridInfo.length, doFinalExplosions);
			mContainer.centerGrid();
			// Fills any EMPTY saved cell with a random piece that forms no match, without the
			// drop-in animation; numEmptiesToFill -1 means this is not a reshuffle.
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
			mLetterDropColumnRadius = letterDropColumnRadius;
			mContainer.orderGoalNumbers(numOrder, num2Order, num3Order, num4Order);
			mContainer.updateScore(points);
			mContainer.forceUpdateGoals();
			
			// Marking every cell changed with chaining already on lets moveEnded resolve any match
			// the saved board holds as a chain, without counting a move or treating it as a swap
			// to undo.
			IsChaining = true;
			for (int i = 0; i < mGridLen; i++)
			{
				mLastChangedPositions.put(i, true);
			}
			// Setting the count to 1 makes the moveEnded call below reach 0 and process at once.
			mMovingCount = 1;
			moveEnded();
		}
	}

	/**
	 * Fills EMPTY playable cells with random plain pieces so nothing matches on arrival and at
	 * least one move exists. numEmptiesToFill above 0 switches to reshuffle mode, which also
	 * rerolls moveable pieces, skips powdered and DONT_RESHUFFLE cells, puts saved specials back,
	 * and then requires the filled count to equal numEmptiesToFill.
	 */
	public final void initialPopulate(boolean swapInAnim, boolean shuffleCheckFrozenDonuts, int numEmptiesToFill)
	{
		if (!mInitialized)
			throw new RuntimeException("grid not initialized");
		
		boolean reshuffling = (numEmptiesToFill > 0);
	
		int empties = 0;
		int filledSoFar = 0;
		
		// Each pass of this loop is one full attempt; it repeats until potentialMatchExists finds
		// a legal move.
		while (true)
		{
			// Undo the cells rolled on the previous attempt before starting over.
			for (int i = 0; i < empties; i++)
			{
				// clear the slots filled on the previous attempt
				mGrid[ mEmptiesPopulate[i] ].Type = GridObjectType.EMPTY;
			}
			
			empties = 0;
			filledSoFar = 0;
			for (int i = 0; i < mGridLen; i++)
			{
				mGrid[i].setRotation(0);
				mGrid[i].Angle = 0;
				// Shelves, dollops, walls and apples only get their textures refreshed; they are
				// never rolled.
				if ((mGrid[i].getFlags() & GridObjectFlags.SHELF) != 0)
					mGrid[i].setOverlayTextureKey( getOverlayTextureKeyForObject(mGrid[i]) );
				
				if (mGrid[i].Type == GridObjectType.DOLLOP)
				{
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
				}
				else if (mGrid[i].Type == GridObjectType.WALL)
				{
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
				}
				else if (mGrid[i].Type == GridObjectType.APPLE)
				{
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
				}
				else if (((mGrid[i].getFlags() & GridObjectFlags.PLAYER_MOVEABLE) != 0) && mGrid[i].Type != GridObjectType.LETTER && (((mGrid[i].getFlags() & GridObjectFlags.FROZEN) == 0) || shuffleCheckFrozenDonuts)
						&& (((mGrid[i].getFlags() & GridObjectFlags.POWDERED) == 0) || !reshuffling) && (!reshuffling || (mGrid[i].getFlags() & GridObjectFlags.DONT_RESHUFFLE) == 0))
				{
					// Eligible cells are player-moveable, not letters, not frozen unless
					// shuffleCheckFrozenDonuts is set, and during a reshuffle neither powdered nor
					// DONT_RESHUFFLE.
					if (mGrid[i].Type == GridObjectType.EMPTY)
					{
						// generate new type
						mEmptiesPopulate[empties] = i;
						empties++;
						int donutType = GetRandomPlayableObjectType();
						mGrid[i].Type = donutType;
						mGrid[i].setFlavor(GridObjectPieceFlavor.PLAIN);  // not flavored
					}
					else if (reshuffling && mGrid[i].isMoveable())
					{
						// when reshuffling, moveable pieces get a new type too
						mEmptiesPopulate[empties] = i;
						empties++;
						int donutType = GetRandomPlayableObjectType();
						mGrid[i].Type = donutType;
						mGrid[i].setFlavor(GridObjectPieceFlavor.PLAIN);  // not flavored
					}
					
					
					mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
					mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
					mGrid[i].setOverlayTextureKey( getOverlayTextureKeyForObject(mGrid[i]) );
					// filledSoFar counts every eligible cell visited, rolled or not, and is the
					// value the reshuffle check compares with numEmptiesToFill.
					filledSoFar++;
					
					// register moved position
					mLastChangedPositions.put(i, true);
					
					// A new piece that makes a match is reset to empty and the index steps back,
					// so the same slot is re-rolled on the next iteration until it forms no match;
					// at slot 0 it steps back to -1.
					while (checkForMatches(false))
					{
						mGrid[i].Type = GridObjectType.EMPTY;
						mLastChangedPositions.remove(i);
						i--;
						// Stepping the counters back along with i keeps the revisited cell from
						// being counted twice.
						if (filledSoFar > 0)
							filledSoFar--;
						if (empties > 0)
							empties--;
					}
					
					if (swapInAnim && (i >= 0) && ((mGrid[i].getFlags() & GridObjectFlags.RIGID) == 0))
					{
						int r = i / mWidth;
						int c = i % mWidth;
						// The drop-in start is y = (mHeight - r) * cell size + 1280, far above the
						// board; the delay 0.35 + (mHeight - r) * 0.125 lands lower rows first, so
						// on a 9-row board the bottom row waits 0.475 s and row 0 waits 1.475 s.
						mGrid[i].setPosition(mGrid[i].getX(), (PlayScreen.sGridPixelDimension*mHeight - (r*PlayScreen.sGridPixelDimension)) + 1280.0f );
						mGrid[i].move(r, c, mGrid[i].ScreenLockPos, GridObject.sFallBaseRate, true, 0.35f + (mHeight-r)*0.125f);
					}
					
					
					// Emptying the set after each cell means the next match test only looks at the
					// next new piece.
					mLastChangedPositions.clear();
					
				}
			}
			
			// put the saved pieces back at random positions
			if (reshuffling && mNumSavedTypes > 0)
			{
				// Each saved special goes to a random cell that passes the same eligibility tests
				// and still holds a plain piece, so a special put back earlier is normally not
				// overwritten.
				for (int i = 0; i < mNumSavedTypes; i++)
				{
					boolean done = false;
					while (!done)
					{
						int randomPos = Utilities.sRandom.nextInt(mGridLen);
						if (mGrid[randomPos].isUserMoveable() && mGrid[randomPos].Type != GridObjectType.LETTER && (((mGrid[randomPos].getFlags() & GridObjectFlags.FROZEN) == 0) || shuffleCheckFrozenDonuts)
								&& (((mGrid[randomPos].getFlags() & GridObjectFlags.POWDERED) == 0)) && (mGrid[randomPos].getFlags() & GridObjectFlags.DONT_RESHUFFLE) == 0  && mGrid[randomPos].getFlavor() == GridObjectPieceFlavor.PLAIN)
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
			
			// A board with no possible move is discarded and rolled again.
			if (potentialMatchExists())
				break;
		}
		
		if (reshuffling)
		{
			// After a reshuffle every cell is marked changed, so the next checkForMatches looks at
			// the whole board.
			for (int i = 0; i < mGridLen; i++)
			{
				mLastChangedPositions.put(i, true);
			}
		}
		
		mEmptiesArray.clear();
		
		// Invariant check: a reshuffle must refill exactly as many cells as moveEnded emptied.
		if (reshuffling && filledSoFar != numEmptiesToFill)
			throw new RuntimeException("reshuffling && filledSoFar != emptySpaces");
	}
	
	
	/**
	 * Turns up to amountToTransform random user-moveable pieces into objType with flavor, sampling
	 * at most 5000 random cells. With observeFlavor only plain, non-super pieces are eligible;
	 * cells already of objType are skipped either way.
	 */
	public final void transformMoveablePieces(int objType, int flavor, int amountToTransform, boolean observeFlavor)
	{
		int tries = 5000;
		while (amountToTransform > 0 && tries > 0)
		{
			// Math.abs of the remainder keeps the slot within 0 to mGridLen - 1 even when nextInt
			// is negative.
			int curSlot = Math.abs(Utilities.sRandom.nextInt() % mGridLen);
			if (mGrid[curSlot].isUserMoveable() && mGrid[curSlot].Type != objType)
			{
				if (!observeFlavor || (mGrid[curSlot].getFlavor() == GridObjectPieceFlavor.PLAIN && mGrid[curSlot].Type != GridObjectType.DONUT_SUPER_BOMB))
				{
					mGrid[curSlot].Type = objType;
					mGrid[curSlot].setFlavor(flavor);
					mGrid[curSlot].setObjectTextureKey(getTextureKeyForObject(mGrid[curSlot]));
					mGrid[curSlot].setObjectTextureScale(getTextureScaleForObject(mGrid[curSlot]));
					mParticleSystem.activateSet("BigStars", mGrid[curSlot].ScreenLockPos.x, mGrid[curSlot].ScreenLockPos.y, -30.1f, 30.1f, true, 3, 3, false, 0);
					amountToTransform--;
				}
			}
			
			// Every sampled cell is recorded, converted or not, so the following move check
			// re-examines it.
			mLastChangedPositions.put(curSlot, true);
			tries--;
		}
	}
	
	/**
	 * While a fork is armed, any donut in the DONUT_ORANGE_BAR to DONUT_SUPER_BOMB range can be
	 * targeted; otherwise only cells the player may move.
	 */
	public boolean isTileClickable(int index)
	{
		if (mForkPowerupInProgress)
		{
			int type = mGrid[index].Type;
			return (type >= GridObjectType.DONUT_ORANGE_BAR && type <= GridObjectType.DONUT_SUPER_BOMB);
		}
		else
		{
			return mGrid[index].isUserMoveable();
		}
	}
	
	/**
	 * tapped true is a press, false a release. A press in fork mode sends the fork to the cell and
	 * leaves TapQuadIndex at -1 so no swap can start; a normal press selects and glows the cell.
	 */
	public void tapped(int xquad, int yquad, boolean tapped)
	{
		if (tapped)
		{
			if (mForkPowerupInProgress)
			{
				// ignore taps while the fork is moving
				if (!mForkMoving)
				{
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
				// The glow counter only grows for a cell not already glowing, keeping it in step
				// with the decrements in glowDone.
				if (!mGrid[TapQuadIndex].isGlowing())
					mNumGlowingGridObjects++;
				mGrid[TapQuadIndex].glow(true, -1, GridObject.sGlowDelta);
				
				mSoundPlayer.playSound("sfx/tap.ogg");
			}
		}
		else
		{
			// Release turns off the glow of the last selected cell, read from TapQuadX and
			// TapQuadY.
			if (TapQuadX > -1 && TapQuadY > -1)
			{
				mGrid[TapQuadY * mWidth + TapQuadX].glow(false, -1, GridObject.sGlowDelta);
			}
			TapQuadIndex = -1;
		}
	}
	
	/**
	 * Sends the fork from its current spot to a point offset from the cell by half the fork's
	 * width minus one cell across and by the fork's height minus a third of a cell down, and glows
	 * the target cell.
	 */
	public void moveFork(int index)
	{
		mGrid[index].glow(true, 2.0f, GridObject.sGlowDelta);
		mFork.move(new Vector2(mFork.getX(), mFork.getY()), new Vector2(mGrid[index].ScreenLockPos.x + mFork.getWidth()/2.0f - PlayScreen.sGridPixelDimension, mGrid[index].ScreenLockPos.y - mFork.getHeight() + PlayScreen.sGridPixelDimension/3.0f));
		mForkMoving = true;
	}
	
	/**
	 * Resolves the fork hit at mForkTapIndex. If the cell held ice, powder or an apple, doDamage
	 * returns points and only that layer breaks; a fake move processes it and the fork is spent at
	 * once. Otherwise the piece is cleared and, for specials, its effect fires; that fork is spent
	 * later, when moveEnded settles the board and calls forkFinished.
	 */
	public void forkMoveEnded()
	{
		int index = mForkTapIndex;
		int column = index % mWidth;
		
		long points = 0;
		points = doDamage(index);
		if (points == 0)
		{
			// countBombs false keeps a super bomb here from firing its own random-type sweep; the
			// branch below handles it instead.
			points += markPieceForClear(index, false, false, -1);
			if (mGrid[index].Type == GridObjectType.DONUT_SUPER_BOMB)
			{
				// A forked super bomb clears the 7x7 square around it, since dim 3 spans -3 to 3.
				points += markSurroundForClear(index, 3);
				mNumBombIndicesToExplode = 0;
			}
			else if (mGrid[index].getFlavor() != GridObjectPieceFlavor.PLAIN)
			{
				// The stripe or bomb that markPieceForClear pushed onto the stack fires now.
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
		// Records the hit cell as this column's lowest change so shiftColumn starts from it.
		if (mLowestMatchByCol[column] < index)
			mLowestMatchByCol[column] = index;
		
		mContainer.boardChanged();
		
		mForkMoving = false;
	}
	
	/**
	 * Spends a fork only while one is active, so repeated calls from moveEnded do nothing after
	 * the first.
	 */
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
	
	/**
	 * Reads the bottom-row cell of col at index mGridLen - mWidth + col; on a 7x9 board column 2
	 * is 63 - 7 + 2 = 58. Out-of-range columns give false.
	 */
	public boolean colHasLetter(int col)
	{
		if (col < 0 || col >= mWidth)
			return false;

		if (mGrid[mGridLen - mWidth + col].Type == GridObjectType.LETTER)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the live per-column array, not a copy, so callers see updates as slots are filled.
	 */
	public boolean[] getUnfilledLetterColumnsArray()
	{
		return mUnfilledLetterColumns;
	}
	
	/**
	 * Live counters indexed by type * NUM_OBJECT_FLAVORS + flavor; clearLastClearedPiecesMap
	 * zeroes them.
	 */
	public int[] getLastClearedPieces()
	{
		return mLastClearedPieces;
	}
	
	public long getPoints()
	{
		return mPoints;
	}
	
	/**
	 * Radius 0 limits letter drops to a letter's own column; larger values let resetType place it
	 * in nearby columns too.
	 */
	public void setWordDropInfo(int letterDropColumnRadius, int maxLettersOnBoard)
	{
		mLetterDropColumnRadius = letterDropColumnRadius;
		mMaxLettersOnBoard = maxLettersOnBoard;
	}
	
	/**
	 * Locks input and marks the game as ending. The 1 second countdown starts now only if the
	 * board was idle; if pieces are still moving, moveEnded starts it once everything has settled.
	 */
	public final void winPending(boolean victory)
	{
		mWinPending = true;
		mWinPendingVictory = victory;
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
	
	/**
	 * Stores the swap cells for the special combos in checkForMatches, then swaps only when both
	 * cells hold pieces the player may move; the return value says whether the swap started.
	 */
	public boolean userSwap(int swapIndex1, int swapIndex2)
	{
		mUserSwap1 = swapIndex1;
		mUserSwap2 = swapIndex2;
		
		
		
		boolean valid = false;
		
		if (mGrid[swapIndex1].Type != GridObjectType.EMPTY && mGrid[swapIndex2].Type != GridObjectType.EMPTY)
		{
			if (mGrid[swapIndex1].isUserMoveable() && mGrid[swapIndex2].isUserMoveable())
			{
				mGrid[swapIndex1].glow(false, -1, GridObject.sGlowDelta);
				
				// do it!
				swap(swapIndex1, swapIndex2, GridObject.sUserMoveRate, false);
				valid = true;
			}
		}
		
		return valid;
	}
	
	/**
	 * While the board is locked nothing changes. A second request while a fork is armed but still
	 * parked cancels it without spending a fork. A new fork appears centred horizontally, a
	 * quarter of its texture height below y 0.
	 */
	public ForkInitiateStatus tryInitiateForkPowerup()
	{
		ForkInitiateStatus status = ForkInitiateStatus.FAIL;
		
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
			
			mFork.setPosition(mContainer.getWorldWidth()/2.0f - mGame.getTexture("ui/bonus_fork.png").getWidth()*1.25f/2.0f, -mGame.getTexture("ui/bonus_fork.png").getHeight()/4.0f);
			mFork.appear();
			
			status = ForkInitiateStatus.SUCCESS;
		}
		
		return status;
	}

    /**
     * Scans the cells in mLastChangedPositions for runs and special swaps. With
     * selectAndMarkForClear false it only answers whether a match exists and fills the hint
     * buffer; with true it also marks pieces, starts clear timers, fires specials and adds points
     * to mPoints. Returns whether anything matched.
     */
    public boolean checkForMatches(boolean selectAndMarkForClear)
    {
        boolean matchFound = false;

        long points = 0;

        // Reset on each pass so shiftColumn only sees cells changed by this pass.
        for (int x = 0; x < mWidth; x++)
        {
            mLowestMatchByCol[x] = -1;
        }

        // The special pairs are only tested for a player's own two-cell swap, never during a
        // chain.
        if (mLastChangedPositions.size() == 2)
        {
            if (IsChaining == false)
            {
                Iterator<Integer> it = mLastChangedPositions.keySet().iterator();
                final int changePos1 = it.next();
                final int changePos2 = it.next();

                final boolean changePos1Striped = mGrid[changePos1].getFlavor() == GridObjectPieceFlavor.STRIPED_H || mGrid[changePos1].getFlavor() == GridObjectPieceFlavor.STRIPED_V;
                final boolean changePos2Striped = mGrid[changePos2].getFlavor() == GridObjectPieceFlavor.STRIPED_H || mGrid[changePos2].getFlavor() == GridObjectPieceFlavor.STRIPED_V;

                final boolean changePos1Bomb = mGrid[changePos1].getFlavor() == GridObjectPieceFlavor.SMALL_BOMB;
                final boolean changePos2Bomb = mGrid[changePos2].getFlavor() == GridObjectPieceFlavor.SMALL_BOMB;

                final boolean changePos1Special = mGrid[changePos1].Type == GridObjectType.DONUT_SUPER_BOMB;
                final boolean changePos2Special = mGrid[changePos2].Type == GridObjectType.DONUT_SUPER_BOMB;

                final boolean changePos1Letter = mGrid[changePos1].Type == GridObjectType.LETTER;
                final boolean changePos2Letter = mGrid[changePos2].Type == GridObjectType.LETTER;

                // Combos are tried in this order: letters, stripe with stripe, stripe with bomb,
                // bomb with bomb, then a super bomb on either side.
                if (changePos1Letter || changePos2Letter)
                {
                    // letter pieces never combine
                    matchFound = false;
                } else if (changePos1Striped && changePos2Striped)
                {
                    if (selectAndMarkForClear)
                    {
                        int pos1;
                        int pos2;

                        // The stripes' own flavors are set to plain before marking, so
                        // markPieceForClear does not queue them as extra bombs and only one row
                        // and one column fire.
                        mGrid[changePos1].ClearType = GridObjectClearType.DO_NOT_CLEAR;
                        mGrid[changePos2].ClearType = GridObjectClearType.DO_NOT_CLEAR;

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
                            mLastClearedPieces[(mGrid[changePos1].Type) * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[changePos1].getFlavor()]++;
                            mLastClearedPieces[(mGrid[changePos2].Type) * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[changePos2].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos1].Type, mGrid[changePos1].getFlavor());
                            mContainer.clearedPiece(mGrid[changePos2].Type, mGrid[changePos2].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                        }

                        mGrid[pos1].setFlavor(GridObjectPieceFlavor.PLAIN);
                        mGrid[pos2].setFlavor(GridObjectPieceFlavor.PLAIN);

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

                        // Silencing both keeps uiExplodePiece from playing the single-stripe sound
                        // on top of the combo sound.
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

                        // The effect is centred on mUserSwap2, the second cell of the player's
                        // swap.
                        final int pos1 = mUserSwap2;

                        if (mTrackLastClearedPieces)
                        {
                            mLastClearedPieces[mGrid[bombPos].Type * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[bombPos].getFlavor()]++;
                            mLastClearedPieces[mGrid[stripePos].Type * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[stripePos].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[bombPos].Type, mGrid[bombPos].getFlavor());
                            mContainer.clearedPiece(mGrid[stripePos].Type, mGrid[stripePos].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                        }

                        mGrid[pos1].setGhosting(mGrid[stripePos].getObjectTextureKey(), 6.6f, -(8f / 9f), 2.5f);

                        mGrid[bombPos].setFlavor(GridObjectPieceFlavor.PLAIN);
                        mGrid[stripePos].setFlavor(GridObjectPieceFlavor.PLAIN);

                        // First a 3x3 square around the centre is marked without bomb spread, then
                        // three full lines through it.
                        markSurroundForClear(pos1, 1, false, false, 0, 0);
                        mSoundPlayer.playSound("sfx/stripebomb.ogg");

                        float delay = 0.75f;

                        if (stripeType == GridObjectPieceFlavor.STRIPED_H)
                        {
                            // clear three rows around the swap
                            for (int i = -1; i <= 1; i++)
                            {
                                // Rows one above and one below the centre; an index outside the
                                // grid means the centre sits in the top or bottom row.
                                final int markPos = pos1 + (i * mWidth);
                                if (markPos < 0 || markPos >= mGridLen)
                                {
                                    continue;
                                }

                                if ((mGrid[markPos].getFlags() & GridObjectFlags.PLAYER_MOVEABLE) != 0)
                                {
                                    mGrid[markPos].setFlavor(GridObjectPieceFlavor.STRIPED_H);
                                }

                                points += markRowForClear(markPos, delay);
                                if (mGrid[markPos].isUserMoveable() && mGrid[markPos].Type != GridObjectType.LETTER)
                                {
                                    // Each line's cell next to the centre, if it holds a moveable
                                    // non-letter piece, is parked above the screen, ready to fall
                                    // back in.
                                    mGrid[markPos].setPosition(mGrid[markPos].getX(), Gdx.graphics.getHeight() + PlayScreen.sGridPixelDimension);
                                }
                                // Counted once per cell; the timer is then set to the shared 0.75
                                // s delay.
                                if (mGridClearTimers[markPos] == -1)
                                {
                                    mPendingClears++;
                                }
                                mGridClearTimers[markPos] = delay;
                            }
                        } else if (stripeType == GridObjectPieceFlavor.STRIPED_V)
                        {
                            // clear three columns around the swap
                            final int pos1Col = pos1 % mWidth;
                            // Columns are checked against pos1Col rather than the index, because
                            // pos1 + i at a row's edge would wrap into the neighbouring row.
                            for (int i = -1; i <= 1; i++)
                            {
                                if (pos1Col + i < 0 || pos1Col + i >= mWidth)
                                {
                                    continue;
                                }

                                if ((mGrid[pos1 + i].getFlags() & GridObjectFlags.PLAYER_MOVEABLE) != 0)
                                {
                                    mGrid[pos1 + i].setFlavor(GridObjectPieceFlavor.STRIPED_V);
                                }

                                points += markColForClear((pos1 + i), delay);
                                if (mGrid[pos1 + i].isUserMoveable() && mGrid[pos1 + i].Type != GridObjectType.LETTER)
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
                            // stripeType is always one of the two striped flavors here, since
                            // stripePos was chosen as the striped cell.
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
                            mLastClearedPieces[(mGrid[changePos1].Type) * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[changePos1].getFlavor()]++;
                            mLastClearedPieces[(mGrid[changePos2].Type) * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[changePos2].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos1].Type, mGrid[changePos1].getFlavor());
                            mContainer.clearedPiece(mGrid[changePos2].Type, mGrid[changePos2].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                        }

                        mGrid[changePos1].setFlavor(GridObjectPieceFlavor.PLAIN);
                        mGrid[changePos2].setFlavor(GridObjectPieceFlavor.PLAIN);

                        // Two bombs clear a 7x7 square around the second cell, with bomb spread,
                        // timed delays and up to 0.75 s of random shake.
                        points += markSurroundForClear(changePos2, 3, true, true, 0, 0.75f);
                    }
                } else if (changePos1Special)
                {
                    matchFound = true;
                    if (selectAndMarkForClear)
                    {
                        // A super bomb with a plain piece clears every piece of that piece's type.
                        if (mGrid[changePos2].getFlavor() == GridObjectPieceFlavor.PLAIN && !changePos2Special)
                        {
                            points += explodeSuperBomb(changePos1, mGrid[changePos2].Type);
                        }
                        // super bomb with a striped piece: stripe every piece of that type
                        else if (changePos2Striped)
                        {
                            // Every other piece of the partner's type becomes a random horizontal
                            // or vertical stripe; the sweep then marks them with a 1 second delay,
                            // and the stripes fire through explodeBombs after the scan.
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
                                        mGrid[i].setFlavor(GridObjectPieceFlavor.STRIPED_H);
                                    } else
                                    {
                                        mGrid[i].setFlavor(GridObjectPieceFlavor.STRIPED_V);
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
                            mLastClearedPieces[(mGrid[changePos1].Type) * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[changePos1].getFlavor()]++;
                            mContainer.clearedPiece(mGrid[changePos1].Type, mGrid[changePos1].getFlavor());
                            mLastClearedPiecesMapDirty = true;
                            // The super bomb takes a random playable type before marking, so
                            // markPieceForClear clears it as a normal piece instead of starting
                            // another sweep.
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

                                    mGrid[i].setFlavor(GridObjectPieceFlavor.SMALL_BOMB);

                                    mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
                                    mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));

                                    mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), 2, -1f, 4f);

                                    // do damage!
                                    final long points1 = doDamage(i, true, 0.5f);
                                    points += points1;
                                    // A piece with an obstacle only loses a layer; an unprotected
                                    // one explodes as a 3x3 bomb with a 0.5 s delay.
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
                            // Two super bombs: the vortex plays and a square of radius max(mWidth,
                            // mHeight) clears, which reaches every cell from any centre; on a 9x9
                            // board radius 9 spans the whole grid even from a corner.
                            startVortex(changePos2, 15.5f, 0.75f, 1.25f);
                            points += markSurroundForClear(changePos2, Math.max(mWidth, mHeight), true, true, 0f, 3f);
                            // Achievement progress is reported only while mGame says its
                            // games-services session is connected.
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

                    if (mLowestMatchByCol[changePos2 % mWidth] < changePos2)
                    {
                        mLowestMatchByCol[changePos2 % mWidth] = changePos2;
                    }
                } else if (changePos2Special)
                {
                    matchFound = true;
                    if (selectAndMarkForClear)
                    {
                        // changePos1 cannot be a super bomb here, because that case took the
                        // branch above.
                        if (mGrid[changePos1].getFlavor() == GridObjectPieceFlavor.PLAIN)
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
                                        mGrid[i].setFlavor(GridObjectPieceFlavor.STRIPED_H);
                                    } else
                                    {
                                        mGrid[i].setFlavor(GridObjectPieceFlavor.STRIPED_V);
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
                            mLastClearedPieces[(mGrid[changePos2].Type) * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + mGrid[changePos2].getFlavor()]++;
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

                                    mGrid[i].setFlavor(GridObjectPieceFlavor.SMALL_BOMB);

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

                        if (mLowestMatchByCol[changePos2 % mWidth] < changePos2)
                        {
                            mLowestMatchByCol[changePos2 % mWidth] = changePos2;
                        }
                    }
                }
            }
        }

        // Ordinary runs are looked for around every changed cell, after any special combo above.
        if (mLastChangedPositions.size() > 0)
        {
            mNumHorizMatchingPositions = 0;
            mNumVertMatchingPositions = 0;

            mNumLastChangedPositions = mLastChangedPositions.size();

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

                // Frozen or powdered cells cannot start a run.
                if ((mGrid[changedPos].getFlags() & GridObjectFlags.FROZEN) == 0 && (mGrid[changedPos].getFlags() & GridObjectFlags.POWDERED) == 0)
                {
                    if (type == GridObjectType.LETTER && selectAndMarkForClear)
                    {
                        // builder letter!
                        final int builderLetterCol = changedPos % mWidth;
                        // A letter counts as finished below when only holes lie under it in its
                        // column.
                        boolean finishedBelow = true;
                        for (int i = changedPos + mWidth; i < mGridLen; i += mWidth)
                        {
                            if ((mGrid[i].Type) != GridObjectType.HOLE)
                            {
                                finishedBelow = false;
                                break;
                            }
                        }


                        // Such a letter reached during a chain, unless it was just marked as the
                        // letter that filled its slot, is lost: clearLetter removes it and frees
                        // its column.
                        if (finishedBelow && IsChaining && (mGrid[changedPos].Type) == GridObjectType.LETTER && ((mGrid[changedPos].getFlags() & GridObjectFlags.PLAYER_MOVEABLE) != 0) && !mGrid[changedPos].isLastMove())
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
                            if (row == mHeight - 2)
                            {
                                if (mGrid[changedPos + mWidth].Type == GridObjectType.LETTER)
                                {

                                    final int letterBelow = mGrid[changedPos + mWidth].getLetter();
                                    final int letter = changedObj.getLetter();
                                    // Equal letters over an inactive slot fill that slot: the
                                    // bottom cell loses RIGID, becomes moveable and is marked to
                                    // clear, the falling letter is flagged as its last move, and
                                    // 100 points are added. A different letter, or an already
                                    // active slot, loses the falling letter instead.
                                    if (letterBelow == letter && (mGrid[changedPos + mWidth].isLetterActive() == false))
                                    {
                                        if (selectAndMarkForClear)
                                        {
                                            mGrid[changedPos + mWidth].ClearType = GridObjectClearType.NORMAL;
                                            if (mGridClearTimers[changedPos + mWidth] == -1)
                                            {
                                                mGridClearTimers[changedPos + mWidth] = 0f;
                                                mPendingClears++;
                                            }
                                            int bFlags = mGrid[changedPos + mWidth].getFlags();
                                            bFlags &= ~GridObjectFlags.RIGID;
                                            bFlags |= GridObjectFlags.PLAYER_MOVEABLE;
                                            mGrid[changedPos + mWidth].setFlags(bFlags);

                                            mGrid[changedPos].setLastMove();

                                            mGrid[changedPos].glow(true, 3, GridObject.sGlowDelta);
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
                        // Both runs start with the changed cell and then extend left and right, up
                        // and down, while isTypeMatch holds.
                        mHorizMatchingPositions[mNumHorizMatchingPositions++] = changedPos;
                        mVertMatchingPositions[mNumVertMatchingPositions++] = changedPos;
                        // horiz
                        {
                            // to the left
                            final int left = changedPos % mWidth;
                            // The left scan may check col cells and the right scan mWidth - col -
                            // 1; for column 2 of a 7-wide row that is columns 1 and 0, then
                            // columns 3 through 6.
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
                            // Three or more in either direction counts as a match.
                            if ((mNumHorizMatchingPositions >= sMinMatchLength || mNumVertMatchingPositions >= sMinMatchLength))
                            {

                                matchFound = true;
                                mNumPotentialMovePositions = 0;
                                // The hint buffer takes the horizontal run when it is long enough,
                                // otherwise the vertical one.
                                if (mNumHorizMatchingPositions >= sMinMatchLength)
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
                                    // Both runs being 3 or 4 long forms an L or T. Both arrays
                                    // begin with changedPos, so the first comparison already
                                    // matches and the corner is changedPos itself, which
                                    // processMatches turns into an LBOMB.
                                    if (mNumHorizMatchingPositions >= sMinMatchLength && mNumVertMatchingPositions >= sMinMatchLength && mNumHorizMatchingPositions < sBombMatchLength && mNumVertMatchingPositions < sBombMatchLength)
                                    {
                                        // check if we're an L
                                        for (int i = 0; i < mNumHorizMatchingPositions; i++)
                                        {
                                            final int horizPos = mHorizMatchingPositions[i];
                                            for (int j1 = 0; j1 < mNumVertMatchingPositions; j1++)
                                            {
                                                final int vertPos = mVertMatchingPositions[j1];
                                                if (horizPos == vertPos)
                                                {
                                                    isLMatch = true;
                                                    lMatchPos = horizPos;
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

                                    // The longer run is processed first; processMatches only sets
                                    // a special on a cell still unmarked, so the first run decides
                                    // what the shared cell becomes.
                                    if (mNumHorizMatchingPositions > mNumVertMatchingPositions)
                                    {
                                        if (mNumHorizMatchingPositions >= sMinMatchLength)
                                        {
                                            points += processMatches(mHorizMatchingPositions, mNumHorizMatchingPositions, lMatchPos, true);
                                        }
                                        if (mNumVertMatchingPositions >= sMinMatchLength)
                                        {
                                            points += processMatches(mVertMatchingPositions, mNumVertMatchingPositions, lMatchPos, false);
                                        }
                                    } else
                                    {
                                        if (mNumVertMatchingPositions >= sMinMatchLength)
                                        {
                                            points += processMatches(mVertMatchingPositions, mNumVertMatchingPositions, lMatchPos, false);
                                        }

                                        if (mNumHorizMatchingPositions >= sMinMatchLength)
                                        {
                                            points += processMatches(mHorizMatchingPositions, mNumHorizMatchingPositions, lMatchPos, true);
                                        }
                                    }

                                    if (points > 0)
                                    {
                                        // points is the running total for this whole call, so the
                                        // sprite shows everything earned so far in this pass.
                                        mGrid[changedPos].setPointSprite(points, 0);
                                    }

                                }

                            }

                            // Reset so the next changed cell builds its own runs.
                            mNumHorizMatchingPositions = 0;
                            mNumVertMatchingPositions = 0;
                        }
                    }
                }
            }

            // Stripes and bombs queued by all runs fire once after the scan; their hits can queue
            // more, which explodeBombs also drains.
            points += explodeBombs();
        }


        // A three-run of plain pieces worth 60 scores 120 during a cascade.
        if (IsChaining)
        {
            // double points when chaining
            points *= 2;
        }

        mPoints += points;
        mCurrentChainPoints += points;
        mContainer.updateScore(mPoints);

        if (!matchFound)
        {
            // The first pass without a match ends the chain; a chain total of 200 or more picks a
            // tier, so 1200 points falls in the 1001 to 1500 band and shows the third image.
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

                // The text starts centred horizontally, half its height above the world's middle,
                // at alpha 0.1 and scale 0.8; update animates it from there.
                Texture congratsTex = mGame.getTexture(mCongratsTextureKey);
                mCongratsSprite.setRegion(congratsTex);
                mCongratsSprite.setSize(congratsTex.getWidth(), congratsTex.getHeight());
                mCongratsSprite.setOriginCenter();
                mCongratsPosX = mContainer.getWorldWidth() / 2.0f - congratsTex.getWidth() / 2.0f;
                mCongratsPosY = mContainer.getWorldHeight() / 2.0f + congratsTex.getHeight() / 2.0f;
                mCongratsSprite.setPosition(mCongratsPosX, mCongratsPosY);
                mCongratsTextTime = 0.0f;
                mCongratsTextDAlpha = sCongratsDAlpha;
                mCongratsScale = 0.8f;
                mCongratsDScale = sCongratsDScale;
                mCongratsAlpha = 0.1f;
            }
            // the chain is over, start counting again
            mCurrentChainPoints = 0;
        }

        return matchFound;
    }

	/**
	 * Walls, apples, holes, empties and letters never match; otherwise the cell must hold the same
	 * type, be neither frozen nor powdered, and not be a super bomb.
	 */
	public boolean isTypeMatch(int index, int type)
	{
		int origType = mGrid[index].Type;
		if(origType == GridObjectType.WALL) return false;
		if(origType == GridObjectType.APPLE) return false;
		if(origType == GridObjectType.HOLE) return false;
		if(origType == GridObjectType.EMPTY) return false;
		if(origType == GridObjectType.LETTER) return false;
		if(origType == type && ((mGrid[index].getFlags() & GridObjectFlags.FROZEN) == 0) && ((mGrid[index].getFlags() & GridObjectFlags.POWDERED) == 0) && origType != GridObjectType.DONUT_SUPER_BOMB)
			return true;
		return false;
	}
	
	/**
	 * Tries, for each cell in reading order, a swap with the cell above, right, below and left,
	 * stopping at the first that works. mPotentialMovePositions then describes that move, which
	 * update later glows as a hint.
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
	 * Answers whether swapping the two cells would do something, without moving any sprite. Two
	 * letters, or a letter in the bottom row, cannot swap. Two specials, or a super bomb with any
	 * non-letter piece, count at once; otherwise the array entries are exchanged,
	 * checkForMatches(false) runs, and everything is put back.
	 */
	public boolean matchAfterTheoreticalswap(int swapIndex1, int swapIndex2)
	{
		boolean foundExists = false;
		
		// letters may not be swapped with each other or out of the bottom row
		boolean isLetterCheckOk = true;
		if(mGrid[swapIndex1].Type == GridObjectType.LETTER || mGrid[swapIndex2].Type == GridObjectType.LETTER)
		{
			boolean isLettIndex1 = (mGrid[swapIndex1].Type == GridObjectType.LETTER);
			boolean isLettIndex2 = (mGrid[swapIndex2].Type == GridObjectType.LETTER);
			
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
			if( mGrid[swapIndex1].Type != GridObjectType.DONUT_SUPER_BOMB && mGrid[swapIndex2].Type != GridObjectType.DONUT_SUPER_BOMB)
			{
				if( mGrid[swapIndex1].getFlavor() != GridObjectPieceFlavor.PLAIN && mGrid[swapIndex2].getFlavor() != GridObjectPieceFlavor.PLAIN)
				{
					foundExists = true;
					mNumPotentialMovePositions = 0;
					mPotentialMovePositions[mNumPotentialMovePositions++] = swapIndex1;
					mPotentialMovePositions[mNumPotentialMovePositions++] = swapIndex2;
				}
				else
				{
					// Only the array references move, so positions and animations are untouched.
					GridObject temp = mGrid[swapIndex1];
					mGrid[swapIndex1] = mGrid[swapIndex2];
					mGrid[swapIndex2] = temp;
	
					mLastChangedPositions.put(swapIndex1, true);
					mLastChangedPositions.put(swapIndex2, true);
					
					if(checkForMatches(false))
					{
						foundExists = true;
						// The run was found on the swapped board, so the entry at one swapped
						// index is changed to the other index; the hint then points at the cell
						// the player must move.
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
		
					// Undo the side effects of the test so real processing starts clean.
					mLastChangedPositions.clear();
					for(int i = 0; i < mWidth; i++)
						mLowestMatchByCol[i] = -1;
					mNumRowMatches = 0;
				}
			}
			else if(mGrid[swapIndex1].Type != GridObjectType.LETTER && mGrid[swapIndex2].Type != GridObjectType.LETTER)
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
	 * Points for one cleared piece, and only player-moveable cells score. Ice is checked before
	 * powder, which comes before the type and flavor values: frozen 10, powdered 5, super bomb 80,
	 * plain 20, striped 40, small bomb 60.
	 */
	public long getBasePointsForPiece(int i)
	{
		long pointValue = 0;
		if((mGrid[i].getFlags() & GridObjectFlags.PLAYER_MOVEABLE) != 0)
		{
			int flavor = mGrid[i].getFlavor();
			if((mGrid[i].getFlags() & GridObjectFlags.FROZEN) != 0)
			{
				pointValue = 10;
			}
			else if((mGrid[i].getFlags() & GridObjectFlags.POWDERED) != 0)
			{
				pointValue = 5;
			}
			else if(mGrid[i].Type == GridObjectType.DONUT_SUPER_BOMB)
			{
				pointValue = 80;
			}
			else if(flavor == GridObjectPieceFlavor.PLAIN)
			{
				pointValue = 20;
			}
			else if(flavor == GridObjectPieceFlavor.STRIPED_H || flavor == GridObjectPieceFlavor.STRIPED_V)
			{
				pointValue = 40;
			}
			else if(flavor == GridObjectPieceFlavor.SMALL_BOMB)
			{
				pointValue = 60;
			}
		}
		return pointValue;
	}
	
	/**
	 * Marks with bomb counting on and no delay.
	 */
	public long markPieceForClear(int i)
	{
		return markPieceForClear(i, true, false, -1.0f);
	}
	
	/**
	 * Marks one moveable, still unmarked piece as NORMAL and returns its points; a marked or
	 * non-moveable cell earns 0, so overlapping sweeps score each piece once. With countBombs true
	 * a letter is skipped and a plain super bomb fires a sweep of a random type; stripes and bombs
	 * go on the stack either way.
	 */
	public long markPieceForClear(int i, boolean countBombs, boolean setClearTime, float clearDelayTime)
	{
		long blueberriesEarned = 0;
		if(mGrid[i].Type == GridObjectType.LETTER && countBombs)
		{
		}
		else if((mGrid[i].getFlags() & GridObjectFlags.PLAYER_MOVEABLE) != 0 && mGrid[i].ClearType == GridObjectClearType.DO_NOT_CLEAR)
		{
			mGrid[i].ClearType = GridObjectClearType.NORMAL;
			blueberriesEarned = getBasePointsForPiece(i);
			// The timer only starts, and mPendingClears only grows, for an idle cell; setClearTime
			// chooses clearDelayTime over an immediate 0.
			if(mGridClearTimers[i] == -1.0f)
			{
				mGridClearTimers[i] = setClearTime ? clearDelayTime : 0.0f;
				mPendingClears++;
			}

			if(mGrid[i].getFlavor() != GridObjectPieceFlavor.PLAIN)
				mBombIndicesToExplode[mNumBombIndicesToExplode++] = i;
			else if(mGrid[i].Type == GridObjectType.DONUT_SUPER_BOMB && countBombs)
			{
				int typeToClear = GetRandomPlayableObjectType();
				blueberriesEarned += explodeSuperBomb(i, typeToClear, setClearTime, clearDelayTime);
			}
			
			if(mTrackLastClearedPieces)
			{
				mLastClearedPieces[(mGrid[i].Type * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS) + mGrid[i].getFlavor()]++;
				mContainer.clearedPiece(mGrid[i].Type, mGrid[i].getFlavor());
				mLastClearedPiecesMapDirty = true;
			}
			blueberriesEarned += doSprinklesDamage(i);
		}
		return blueberriesEarned;
	}
	
	/**
	 * Clears the whole row through index. Each cell first takes obstacle damage; only an
	 * unprotected cell is marked, splashes its neighbours and shows its points. The row total is
	 * multiplied by mWidth.
	 */
	public long markRowForClear(int index, float clearDelayTime)
	{
		long blueberriesEarned = 0;
		int x = index % mWidth;
		
		for(int j = 0; j < mWidth; ++j)
		{
			int cellPos = index - x + j;
			// Delay grows with distance times mWidth: on a 9-wide board a cell 3 away waits 3 * 9
			// * 0.0115 = 0.3105 s past clearDelayTime.
			float timeContrib = Math.abs((cellPos - index) * mWidth) * sExplodeTimeInterval;
			float areaClearDelayTime = clearDelayTime + timeContrib ;
			
			long spriteBlueberries;
			spriteBlueberries = doDamage(cellPos, true, areaClearDelayTime);
			blueberriesEarned += spriteBlueberries;
			if(spriteBlueberries == 0)
			{
				spriteBlueberries = markPieceForClear(cellPos, true, true, areaClearDelayTime);
				blueberriesEarned += spriteBlueberries;
				if(spriteBlueberries != 0)
				{
					blueberriesEarned += splashDamage(cellPos, true, areaClearDelayTime);
					mGrid[cellPos].setPointSprite(spriteBlueberries, mGridClearTimers[cellPos]);
					if(mLowestMatchByCol[j] < cellPos && mGrid[cellPos].isMoveable())
						mLowestMatchByCol[j] = cellPos;
				}
			}
		}
		
		// A row worth 100 on a 7-wide board returns 700.
		return blueberriesEarned * mWidth;
	}
	
	/**
	 * Column version of markRowForClear: the same damage-then-mark order, with the total
	 * multiplied by mHeight.
	 */
	public long markColForClear(int index, float p_clearDelayTime)
	{
		long pointsEarned = 0;
		
		int x = index % mWidth;
		for(int  k = 0; k < mHeight; ++k)
		{
			int cellPos = (x + (mWidth * k));
			// Index distance within a column is already a multiple of mWidth, so two rows away on
			// a 9-wide board waits 18 * 0.0115 = 0.207 s, matching the row timing.
			float timeContrib = Math.abs(cellPos - index) * sExplodeTimeInterval;
			float clearDelayTime = p_clearDelayTime + timeContrib;
			
			long spriteBlueberries = doDamage(cellPos, true, clearDelayTime);
			pointsEarned += spriteBlueberries;
			if(spriteBlueberries == 0)
			{
				spriteBlueberries = markPieceForClear(cellPos, true, true, clearDelayTime);
				pointsEarned += splashDamage(cellPos, true, clearDelayTime);
				mGrid[cellPos].setPointSprite(spriteBlueberries, mGridClearTimers[cellPos]);
				pointsEarned += spriteBlueberries;
			}
			// k runs from top to bottom, so the column's lowest change ends as its lowest moveable
			// cell.
			if(mGrid[cellPos].isMoveable())
				mLowestMatchByCol[x] = cellPos;
		}
		
		return pointsEarned * mHeight;
	}
	
	/**
	 * Square sweep with bomb spread but no timed delays.
	 */
	public long markSurroundForClear(int index, int dim)
	{
		return markSurroundForClear(index, dim, true, false, 0.0f, 0.0f);
	}
	
	/**
	 * Clears the square of side 2 * dim + 1 around index, so dim 1 is 3x3 and dim 3 is 7x7, cut
	 * off at the board's edges. Returns 8 times the points earned.
	 */
	public long markSurroundForClear(int index, int dim, boolean doBombSpread, boolean setClearTime, float fromBombExplodeDelay, float shakeRandRange)
	{
		long pointsEarned = 0;
		
		int xOrig = index % mWidth;
		for(int i = -dim; i <= dim; ++i)
		{
			int curPos = index + (mWidth * i);
			// The row test uses the index range; the column test below uses x, so the square never
			// wraps across a row edge.
			if(curPos >= 0 && curPos < mGridLen)
			{
				for(int j = -dim; j <= dim; ++j)
				{
					int x = xOrig + j;
					if(x >= 0 && x < mWidth)
					{
						float perPieceDelay = 0.0f;
						// With spread, each non-hole cell is flagged as hit; the centre and any
						// small bomb inside count as bomb centres and go off after 0.63 s, the
						// rest after 0.7 s, plus fromBombExplodeDelay when timed.
						if(doBombSpread)
						{
							if(mGrid[curPos + j].Type != GridObjectType.HOLE)
							{
								mGrid[curPos + j].IsHitByBomb = true;
								mGrid[curPos + j].IsBombCenter = ((curPos + j == index) || mGrid[curPos + j].getFlavor() == GridObjectPieceFlavor.SMALL_BOMB);
								perPieceDelay += (mGrid[curPos + j].IsBombCenter ? 0.63f : sBombExplodeTime) + (setClearTime ? fromBombExplodeDelay : 0.0f);
								// Shake randomises the blast: about one in three moveable pieces
								// becomes a centre, and each gets up to shakeRandRange * mWidth /
								// 9 extra seconds, so 0.75 on a 9-wide board adds up to 0.75 s.
								if(setClearTime && shakeRandRange > 0.0f && mGrid[curPos + j].isUserMoveable() && mGrid[curPos + j].Type != GridObjectType.LETTER)
								{
									mGrid[curPos + j].IsBombCenter = Utilities.sRandom.nextInt(3) == 0;
									perPieceDelay += Utilities.sRandom.nextFloat() * shakeRandRange * (mWidth / 9.0);
								}
							}
						}
						
						long blueberriesEarned = doDamage(curPos + j, setClearTime, fromBombExplodeDelay + perPieceDelay);
						pointsEarned += blueberriesEarned;
						if(blueberriesEarned == 0)
						{
							// Bomb centres are marked with countBombs false, so a super bomb at a
							// centre is cleared without starting its own sweep.
							blueberriesEarned = markPieceForClear(curPos + j, !mGrid[curPos + j].IsBombCenter, true, perPieceDelay);
							
							pointsEarned += splashDamage(curPos + j, true, perPieceDelay);
							
							if(mGrid[curPos + j].Type != GridObjectType.LETTER && mGrid[curPos + j].Type != GridObjectType.HOLE)
							{
 								// Counted only when the cell's timer is idle and spread is on;
 								// with spread the timer is then overwritten with the per-piece
 								// delay.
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
							
							pointsEarned += blueberriesEarned;
						
							if(mLowestMatchByCol[j + xOrig] < curPos + j)
								mLowestMatchByCol[j + xOrig] = curPos + j;
						}
					}
				}
			}
		}
		
		return 8 * pointsEarned;		
	}
	
	/**
	 * Marks one run and returns its points. Base, special and sprinkle points are multiplied by
	 * the length bonus, and splash points are added after. vert true turns a four-run's first cell
	 * into STRIPE_VERT; checkForMatches passes true for horizontal runs.
	 */
	public long processMatches(int[] processIndices, int numProcessIndices, int lastMoveClickPos, boolean vert)
	{
		long pointsEarned = 0;
		long pointsToSet = 0;
		long splashPoints = 0;
		
		// The bonus multiplier is max(0, n - 3) + 1, so 3 gives 1, 4 gives 2 and 5 gives 3. Four
		// plain pieces score (4 * 20 + 10) * 2 = 180 before splash.
		long colBonus = numProcessIndices - sMinMatchLength >= 0 ? numProcessIndices - sMinMatchLength : 0;
		colBonus++;
	
		for(int i = 0; i < numProcessIndices; ++i)
		{
			int markCurPos = processIndices[i];
			if(mGrid[markCurPos].ClearType == GridObjectClearType.DO_NOT_CLEAR)
			{
				// The L corner becomes an LBOMB instead of NORMAL, worth 25 more.
				boolean clickFlip = lastMoveClickPos != -1 && markCurPos == lastMoveClickPos;
				mGrid[markCurPos].ClearType = clickFlip ? GridObjectClearType.LBOMB : GridObjectClearType.NORMAL;
				if(mGrid[markCurPos].ClearType == GridObjectClearType.LBOMB)
				{
					mGrid[markCurPos].IsHitByBomb = false;
					mGrid[markCurPos].IsBombCenter = false;
				}
				
				if(mGrid[markCurPos].ClearType == GridObjectClearType.LBOMB)
					pointsToSet += 25;

				if(mGrid[markCurPos].getFlavor() != GridObjectPieceFlavor.PLAIN)
				{
					mBombIndicesToExplode[mNumBombIndicesToExplode++] = markCurPos;
					pointsToSet += 15;
				}
				pointsToSet += doSprinklesDamage(markCurPos);
				// splash points are added after the multiplier
				splashPoints += splashDamage(markCurPos, false, 0.0f);
				
				// Only the first cell, the changed one, can turn into a special: a run of 5 or
				// more gives BOMB worth 30, a run of 4 gives a stripe worth 10 unless the cell is
				// already an LBOMB.
				if(i == 0 && numProcessIndices > sMinMatchLength)
				{
					if(numProcessIndices >= sBombMatchLength)
					{
						mGrid[markCurPos].ClearType = GridObjectClearType.BOMB;
						mGrid[markCurPos].IsHitByBomb = false;
						mGrid[markCurPos].IsBombCenter = false;
						pointsToSet += 30;
					}
					else if(mGrid[markCurPos].ClearType == GridObjectClearType.NORMAL)
					{
						mGrid[markCurPos].ClearType = vert ? GridObjectClearType.STRIPE_VERT : GridObjectClearType.STRIPE_HORIZ;
						mGrid[markCurPos].IsHitByBomb = false;
						mGrid[markCurPos].IsBombCenter = false;
						pointsToSet += 10;
					}
				}
				
				if(mTrackLastClearedPieces)
				{
					mLastClearedPieces[(mGrid[markCurPos].Type * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS) + mGrid[markCurPos].getFlavor()]++;
					mContainer.clearedPiece(mGrid[markCurPos].Type, mGrid[markCurPos].getFlavor());
					mLastClearedPiecesMapDirty = true;
				}
				
				pointsToSet += getBasePointsForPiece(markCurPos);
				
				int column = processIndices[i] % mWidth;
				if(mLowestMatchByCol[column] < markCurPos)
					mLowestMatchByCol[column] = markCurPos;
				
				// Runs clear at once; the timer is set only if no earlier sweep already timed the
				// cell.
				if(mGridClearTimers[markCurPos] == -1.0f)
				{
					mGridClearTimers[markCurPos] = 0.0f;
					mPendingClears++;
				}
			}
			else if(lastMoveClickPos != -1 && lastMoveClickPos == markCurPos)
			{
				if(mGrid[markCurPos].ClearType == GridObjectClearType.NORMAL)
				{
					mGrid[markCurPos].ClearType = GridObjectClearType.LBOMB;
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

	/**
	 * Removes an active letter that missed its slot: it is marked without bomb counting and its
	 * column is freed so resetType may drop a new letter for it.
	 */
	public final void clearLetter(int pos)
	{
		if(mGrid[pos].Type == GridObjectType.LETTER && mGrid[pos].isLetterActive())
		{
			markPieceForClear(pos, false, false, -1.0f);
			mLetterColumnsOnBoard[mGrid[pos].getLetterCol()] = false;
			mNumLetterColumnsOnBoard--;
			mGame.getSoundPlayer().playSound("sfx/lettermiss.ogg");
		}
	}
	
	/**
	 * Drains the bomb stack last in, first out; each popped stripe or bomb sweeps its line or 3x3
	 * square, which may push more bombs, so the loop runs until the stack is empty. A bomb whose
	 * timer is running starts its sweep after that timer, otherwise at 0. Any other flavor throws.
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
				case GridObjectPieceFlavor.STRIPED_H:
				{
					pointsPerArea += markRowForClear(curPos, (mGridClearTimers[curPos] + 0.0f >= 0.0f ? mGridClearTimers[curPos] : 0));
				}
				break;
				case GridObjectPieceFlavor.STRIPED_V:
				{
					pointsPerArea += markColForClear(curPos, (mGridClearTimers[curPos] + 0.0f >= 0.0f ? mGridClearTimers[curPos] : 0));
				}
				break;
				case GridObjectPieceFlavor.SMALL_BOMB:
				{
					pointsPerArea += markSurroundForClear(curPos,  1, true, true, (mGridClearTimers[curPos] >= 0.0f ? mGridClearTimers[curPos] : 0), 0.0f);
				}
				break;
				default:
				{
					throw new RuntimeException("can't explode non-bomb piece");
				}
			}
		}
		return pointsPerArea;
	}
	
	/**
	 * Untimed sweep.
	 */
	public long explodeSuperBomb(int superBombPos, int targetType)
	{
		return explodeSuperBomb(superBombPos, targetType, false, 0.0f);
	}
	
	/**
	 * Clears the super bomb and every piece of targetType. Each piece's delay grows with its index
	 * distance: with no extra delay, a piece 10 cells away waits 0.0115 * 2.5 * 10 = 0.2875 s.
	 */
	public long explodeSuperBomb(int superBombPos, int targetType, boolean setClearTime, float clearTime)
	{
		long pointsEarned = 0;
		for(int i = 0; i < mGridLen; ++i)
		{
			if(i == superBombPos || mGrid[i].Type == targetType)
			{
				float areaClearDelayTime = sBaseExplodeTime + (setClearTime && clearTime >= 0.0f ? clearTime : 0) + sExplodeTimeInterval * (2.5f * Math.abs(i - superBombPos));
				long spriteBlueberries = doDamage(i, true, areaClearDelayTime);
				pointsEarned += spriteBlueberries;
				if(spriteBlueberries == 0)
				{
					// The super bomb itself is marked without bomb counting so it does not start
					// another sweep; every other cell counts bombs.
					spriteBlueberries = markPieceForClear(i, i != superBombPos, setClearTime, clearTime);
					// Pieces not already hit by a bomb twist before going: stripes time out at
					// their ripple delay, plain pieces 0.7 s after clearTime.
					if(mGrid[i].getFlavor() == GridObjectPieceFlavor.STRIPED_H || mGrid[i].getFlavor() == GridObjectPieceFlavor.STRIPED_V)
					{
						if(!mGrid[i].IsHitByBomb)
						{
							mGridClearTimers[i] = areaClearDelayTime;
							mGrid[i].twist(true, setClearTime && clearTime >= 0.0f ? clearTime : 0.0f);
						}
					}
					else if(mGrid[i].getFlavor() == GridObjectPieceFlavor.PLAIN)
					{
						if(!mGrid[i].IsHitByBomb)
						{
							mGrid[i].twist(true, setClearTime && clearTime >= 0.0f ? clearTime : 0.0f);
							mGridClearTimers[i] = (setClearTime && clearTime >= 0.0f ? clearTime : 0.0f) + sBombExplodeTime;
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

	/**
	 * Knocks one layer off an obstacle at pos and returns its points, or 0 when the cell has no
	 * ice, powder or apple; callers read 0 as the signal to clear the piece itself. Each hit
	 * starts the damage timer if idle, adds timeVal when trackTime is set, and records the damage
	 * type update will show.
	 */
	public long doDamage(int pos, boolean trackTime, float timeVal)
    {
        long score = 0;
        
        int x = pos % mWidth;
        
        if((mGrid[pos].getFlags() & GridObjectFlags.FROZEN) != 0)//frozen piece
        {
            // FreezeLevel rises with each hit; going from 3 to 4 passes sMaxFreezeLevel, removes
            // the ice and scores 40, while a lower level steps up by one for 10.
            int lvl = mGrid[pos].FreezeLevel + 1;
            
            if(lvl > sMaxFreezeLevel)//break freeze completely, score super bonus!
            {
                score += 40;
                lvl = 0;
                mGrid[pos].FreezeLevel = lvl;
                
                mGrid[pos].setFlags(mGrid[pos].getFlags() & (~GridObjectFlags.FROZEN));
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = DamageType.ICE_FINAL;
            }
            else//break freeze another level, score bonus
            {
                score += 10;
                mGrid[pos].FreezeLevel = lvl;
                
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = DamageType.ICE;
            }
            
            mLastChangedPositions.put(pos, true);
            
            //mark the run of type 1 pieces below this one
            for(int i=pos + mWidth;i<mGridLen && mGrid[i].Type == GridObjectType.EMPTY;i+=mWidth)
            {
                // Marking the empty cells under the ice as changed, and lowering the column's
                // start, lets shiftColumn refill them.
                mGrid[i].ClearType = GridObjectClearType.NORMAL;
                mLastChangedPositions.put(i, true);
                
                if(mLowestMatchByCol[x] < i)
                {
                    mLowestMatchByCol[x] = i;
                }
            }
            
            if(mLowestMatchByCol[x] < pos)
            {
                mLowestMatchByCol[x] = pos;
            }
        }
        else if((mGrid[pos].getFlags() & GridObjectFlags.POWDERED) != 0)//powdered piece
        {
            // Powder comes off in a single hit worth 5 points.
            mGrid[pos].setFlags(mGrid[pos].getFlags() & (~GridObjectFlags.POWDERED));
            if(mGridDamageTimers[pos] == -1)
            {
                mNumPendingDamageTypes++;
                mGridDamageTimers[pos] = 0;
            }
            if(trackTime)
            {
                mGridDamageTimers[pos] += timeVal;
            }
            
            mPendingDamageTypes[pos] = DamageType.POWDER;
            mLastChangedPositions.put(pos, true);
            
            if(mLowestMatchByCol[x] < pos)
            {
                mLowestMatchByCol[x] = pos;
            }
            
            score += 5;
        }
        else if(mGrid[pos].Type == GridObjectType.APPLE)//apple
        {
            // Apples take hits like ice: level 3 plus one passes sMaxAppleLevel for 60, and the
            // cell becomes an empty moveable one passed to markPieceForClear; lower levels step up
            // by one for 15.
            int lvl = mGrid[pos].AppleLevel + 1;
            
            if(lvl > sMaxAppleLevel)//break apple completely, score super bonus!
            {
                score += 60;
                lvl = 0;
                mGrid[pos].AppleLevel = lvl;
                
                mGrid[pos].setFlags((mGrid[pos].getFlags() & (~GridObjectFlags.RIGID)) | GridObjectFlags.PLAYER_MOVEABLE);
                
                mGrid[pos].Type = GridObjectType.EMPTY;
                
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = DamageType.APPLE;
                markPieceForClear(pos);
                
                int xx = pos % mWidth;
                if(mLowestMatchByCol[xx] < pos)
                {
                    mLowestMatchByCol[xx] = pos;
                }
            }
            else//break apple another level, score bonus
            {
                score += 15;
                mGrid[pos].AppleLevel = lvl;
                
                if(mGridDamageTimers[pos] == -1)
                {
                    mNumPendingDamageTypes++;
                    mGridDamageTimers[pos] = 0;
                }
                if(trackTime)
                {
                    mGridDamageTimers[pos] += timeVal;
                }
                
                mPendingDamageTypes[pos] = DamageType.APPLE;
            }
        }
        
        // Marks the cell as hit during this settle; moveEnded, update and resetType clear the flag
        // again.
        mGrid[pos].Splashed = true;
        return score;
    }
	
	/**
	 * Extra points for clearing a sprinkled cell: 15 above sMaxSprinkleLevel, otherwise 5. The
	 * level itself only changes in uiExplodePiece.
	 */
	public long doSprinklesDamage(int pos)
    {
        long score = 0;
        if(mSprinkleTiles[pos] > 0)
        {
            if(mSprinkleTiles[pos] > sMaxSprinkleLevel)
            {
                score += 15;
            }
            else
            {
                score += 5;
            }
        }
        return score;
    }
	
	/**
	 * Damages the up to four neighbours of a cleared cell; holes and walls do not splash. Column
	 * checks keep the left and right hits from wrapping across row edges.
	 */
	public long splashDamage(int pos, boolean trackTime, float timeVal)
    {
        long score = 0;
	    
        if(mGrid[pos].Type != GridObjectType.HOLE && mGrid[pos].Type != GridObjectType.WALL)
        {
            int x = pos % mWidth;
            
            if(x > 0)
            {
                score += doDamage(pos - 1, trackTime, timeVal);
            }
            
            if(x < mWidth - 1)
            {
                score += doDamage(pos + 1, trackTime, timeVal);
            }
            
            if(pos - mWidth >= 0)
            {
                score += doDamage(pos - mWidth, trackTime, timeVal);
            }
            
            if(pos + mWidth < mGridLen)
            {
                score += doDamage(pos + mWidth, trackTime, timeVal);
            }
            
            mGrid[pos].Splashed = true;
        }
        
        return score;
    }
	
    /**
     * Zeroes the counters only when tracking is on and something was counted since the last
     * zeroing.
     */
    public final void clearLastClearedPiecesMap()
    {
        if(mTrackLastClearedPieces && mLastClearedPiecesMapDirty)
        {
            for(int i=0;i<sClearedPiecesMapSize;i++)
            {
                mLastClearedPieces[i] = 0;
            }
            mLastClearedPiecesMapDirty = false;
        }
    }
    
    public void setTrackLastClearedPieces(boolean val)
    {
        mTrackLastClearedPieces = val;
    }
    
    /**
     * Donuts through the super bomb draw at 1.175 times size, active letters at 1.1, everything
     * else at 1.
     */
    public float getTextureScaleForObject(GridObject obj)
    {
        float val = 1.0f;
        
        if(obj.Type >= GridObjectType.DONUT_ORANGE_BAR && obj.Type <= GridObjectType.DONUT_SUPER_BOMB)
        {
            val = 1.175f;
        }
        else if(obj.Type == GridObjectType.LETTER)
        {
            if(obj.isLetterActive()){
                val = 1.1f;
            } else {
                val = 1.0f;
            }
        }
        
        return val;
    }
    
	/**
	 * Only apples pass their level; powder comes from the cell's flags.
	 */
	public String getTextureKeyForObject(GridObject obj)
    {
        int type = obj.Type;
        int flavor = obj.getFlavor();
        
        boolean isPowder = (obj.getFlags() & GridObjectFlags.POWDERED) != 0 ? true : false;
        
        int appleLvl = 0;
        if(obj.Type == GridObjectType.APPLE) appleLvl = obj.AppleLevel;
        
        return getTextureKeyForObjectParams(type, flavor, isPowder, appleLvl);
    }
	
	/**
	 * Donut textures start from the plain image; a stripe or bomb flavor replaces it, and powder
	 * replaces any of them. Apple level 2 or 3 picks its own image, any other level the first one.
	 * Types without a case return null.
	 */
	public String getTextureKeyForObjectParams(int type, int flavor, boolean isPowder, int appleLvl)
	{
	    String texKey = null;
        
        switch(type)
        {
        case GridObjectType.WALL:
            
            texKey = "obstacles/obstacle_box.png";
            
            break;
                
        case GridObjectType.DONUT_ORANGE_BAR:
            
            //flavor picks stripe or bomb, powder wins over both
            texKey = "donuts/donut_orange.png";
            
            if(flavor == GridObjectPieceFlavor.STRIPED_H) texKey = "donuts/donut_orange_stripeh.png";
            if(flavor == GridObjectPieceFlavor.STRIPED_V) texKey = "donuts/donut_orange_stripev.png";
            if(flavor == GridObjectPieceFlavor.SMALL_BOMB) texKey = "donuts/donut_orange_bomb.png";
            if(isPowder) texKey = "donuts/donut_orange_powder.png";
            
            break;
            
        case GridObjectType.DONUT_PURPLE_JELLY:
            
            texKey = "donuts/donut_purple.png";
            
            if(flavor == GridObjectPieceFlavor.STRIPED_H) texKey = "donuts/donut_purple_stripeh.png";
            if(flavor == GridObjectPieceFlavor.STRIPED_V) texKey = "donuts/donut_purple_stripev.png";
            if(flavor == GridObjectPieceFlavor.SMALL_BOMB) texKey = "donuts/donut_purple_bomb.png";
            if(isPowder) texKey = "donuts/donut_purple_powder.png";
            
            break;
        case GridObjectType.DONUT_PINK_HEART:
            
            texKey = "donuts/donut_pink.png";
            
            if(flavor == GridObjectPieceFlavor.STRIPED_H) texKey = "donuts/donut_pink_stripeh.png";
            if(flavor == GridObjectPieceFlavor.STRIPED_V) texKey = "donuts/donut_pink_stripev.png";
            if(flavor == GridObjectPieceFlavor.SMALL_BOMB) texKey = "donuts/donut_pink_bomb.png";
            if(isPowder) texKey = "donuts/donut_pink_powder.png";
            
            break;
        case GridObjectType.DONUT_YELLOW_TWIST:
            
            texKey = "donuts/donut_yellow.png";
            
            if(flavor == GridObjectPieceFlavor.STRIPED_H) texKey = "donuts/donut_yellow_stripeh.png";
            if(flavor == GridObjectPieceFlavor.STRIPED_V) texKey = "donuts/donut_yellow_stripev.png";
            if(flavor == GridObjectPieceFlavor.SMALL_BOMB) texKey = "donuts/donut_yellow_bomb.png";
            if(isPowder) texKey = "donuts/donut_yellow_powder.png";
            
            break;
        case GridObjectType.DONUT_BLUE_ROUND:
            
            texKey = "donuts/donut_blue.png";
            
            if(flavor == GridObjectPieceFlavor.STRIPED_H) texKey = "donuts/donut_blue_stripeh.png";
            if(flavor == GridObjectPieceFlavor.STRIPED_V) texKey = "donuts/donut_blue_stripev.png";
            if(flavor == GridObjectPieceFlavor.SMALL_BOMB) texKey = "donuts/donut_blue_bomb.png";
            if(isPowder) texKey = "donuts/donut_blue_powder.png";
            
            break;
        case GridObjectType.DONUT_GREEN_HOLES:
            
            texKey = "donuts/donut_green.png";
            
            if(flavor == GridObjectPieceFlavor.STRIPED_H) texKey = "donuts/donut_green_stripeh.png";
            if(flavor == GridObjectPieceFlavor.STRIPED_V) texKey = "donuts/donut_green_stripev.png";
            if(flavor == GridObjectPieceFlavor.SMALL_BOMB) texKey = "donuts/donut_green_bomb.png";
            if(isPowder) texKey = "donuts/donut_green_powder.png";
            
            break;
        case GridObjectType.DONUT_SUPER_BOMB:
            //super donut
            if(isPowder) texKey = "donuts/donut_super_powder.png";
            else texKey = "donuts/donut_super.png";    
            
            break;
        case GridObjectType.APPLE:
            
            texKey = "obstacles/apple1.png";
            
            if(appleLvl == 2)
            {
                texKey = "obstacles/apple2.png";
            }
            else if(appleLvl == 3)
            {
                texKey = "obstacles/apple3.png";
            }
            
            break;
        default:
            break;
        }
	    
	    return texKey;
	}
	
    /**
     * Holes only get the shelf overlay, ice gets one image per freeze level 1 to 3, level 0 none,
     * and any other level throws; dollops never get an overlay.
     */
    public String getOverlayTextureKeyForObject(GridObject obj)
    {
        String texKey = null;
        
        if(obj.Type != GridObjectType.DOLLOP)
        {
            if(obj.Type == GridObjectType.HOLE)
            {
                if((obj.getFlags() & GridObjectFlags.SHELF) != 0)
                {
                    texKey = "obstacles/obstacle_shelf.png";
                }
            }
            else
            {
                if((obj.getFlags() & GridObjectFlags.FROZEN) != 0)
                {
                    switch(obj.FreezeLevel)
                    {
                    case 0:
                        break;
                    case 1:
                        texKey = "obstacles/obstacle_ice1.png";
                        break;
                    case 2:
                        texKey = "obstacles/obstacle_ice2.png";
                        break;
                    case 3:
                        texKey = "obstacles/obstacle_ice3.png";
                        break;
                    default:
                        throw new RuntimeException("bad freeze level");
                    }
                }
            }
        }
        
        return texKey;
    }
	
	/**
	 * Ignores out-of-range cells. The sprite copies the cell's texture and sets rates so that at
	 * timeThresh1 it reaches the world's middle one cell up, at scale 1 + dScaleTo: with 15.5 and
	 * 0.75 that is 20.67 scale units per second. It spins at 180 degrees per second and starts
	 * fully opaque.
	 */
	public final void startVortex(int gridIndex, float dScaleTo, float timeThresh1, float timeThresh2)
	{
	    if(gridIndex < 0 || gridIndex >= mGridLen)
	    {
	        return;
	    }
	    
	    //set up and position vortex sprite
	    mVortexPieceTextureKey = mGrid[gridIndex].getObjectTextureKey();
	    mVortexPiecePosX = mGrid[gridIndex].ScreenLockPos.x;
	    mVortexPiecePosY = mGrid[gridIndex].ScreenLockPos.y;
	    
	    mVortexPieceDPosX = (mContainer.getWorldWidth() / 2.0f - mVortexPiecePosX) / timeThresh1;
	    mVortexPieceDPosY = (mContainer.getWorldHeight() / 2.0f + PlayScreen.sGridPixelDimension - mVortexPiecePosY) / timeThresh1;
	    
	    mVortexPieceTime = 0.0f;
	    
	    mVortexPieceDAlpha = 1.5f * 2.5f;
	    
	    mVortexPieceAngle = 0.0f;
	    mVortexPieceDAngle = 90.0f * 2.0f;
	    
	    mVortexPieceDScale = dScaleTo / timeThresh1;
	    
	    mVortexPieceScale = 1.0f;
	    mVortexPieceAlpha = 1.0f;
	    
	    mVortexPieceTimeThresh1 = timeThresh1;
	    mVortexPieceTimeThresh2 = timeThresh2;
	    
	    mVortexSprite.setRegion(mGame.getTexture(mVortexPieceTextureKey));
	    mVortexSprite.setOriginCenter();
	}
	
    /**
     * Swaps two cells only if they differ, both are player-moveable or either is a dollop, and
     * neither is frozen; otherwise nothing happens. Objects and their ScreenLockPos trade places
     * together, so each slot keeps its screen home.
     */
    public final void swap(int index1, int index2, float moveTime, boolean optionalPieceAnimation)
    {
        int flags1 = mGrid[index1].getFlags();
        int flags2 = mGrid[index2].getFlags();
        
        int type1 = mGrid[index1].Type;
        int type2 = mGrid[index2].Type;
        
        if(index1 != index2 && (((flags1 & flags2 & GridObjectFlags.PLAYER_MOVEABLE) != 0) || type1 == GridObjectType.DOLLOP || type2 == GridObjectType.DOLLOP) && (flags1 & GridObjectFlags.FROZEN) == 0 && (flags2 & GridObjectFlags.FROZEN) == 0)//must be movable and not frozen
        {
            //swap them
            GridObject tmp = mGrid[index1];
            mGrid[index1] = mGrid[index2];
            mGrid[index2] = tmp;
    
            //swap positions
            Vector2 tmpVec = mGrid[index1].ScreenLockPos;
            mGrid[index1].ScreenLockPos = mGrid[index2].ScreenLockPos;
            mGrid[index2].ScreenLockPos = tmpVec;
            
            //it shouldn't matter because they will soon move into place
            mGrid[index1].setPosition(mGrid[index2].ScreenLockPos.x, mGrid[index2].ScreenLockPos.y);
            // Each object starts from the home it just left, so the move calls below carry it
            // across to its new slot.
            mGrid[index2].setPosition(mGrid[index1].ScreenLockPos.x, mGrid[index1].ScreenLockPos.y);
    
            //actually, we must still trigger a move
            mGrid[index1].move(index1 / mWidth, index1 % mWidth, mGrid[index1].ScreenLockPos, moveTime, optionalPieceAnimation);
            mGrid[index2].move(index2 / mWidth, index2 % mWidth, mGrid[index2].ScreenLockPos, moveTime, optionalPieceAnimation);
    
            // Both slots are recorded; a pair is what checkForMatches and moveEnded read as a user
            // swap.
            mLastChangedPositions.put(Integer.valueOf(index1), true);
            mLastChangedPositions.put(Integer.valueOf(index2), true);
        }
    }
    
	/**
	 * Floors at 0 so extra calls cannot make the glow counter negative.
	 */
	public final void glowDone()
	{
	    mNumGlowingGridObjects--;
	    if(mNumGlowingGridObjects < 0) mNumGlowingGridObjects = 0;
	}
	
	/**
	 * Each started movement raises the count and locks input; the matching decrements in moveEnded
	 * bring it back.
	 */
	public final void moveStarted()
	{
	    mMovingCount++;
	    Locked = true;
	}
	
	/**
	 * One landing sound per row per settle; moveEnded clears the flags.
	 */
	public final void pieceLanded(int row, int col)
	{
	    if(!mRowClickPlayed[row])
	    {
	        mSoundPlayer.playSound("sfx/shift.ogg");
	        mRowClickPlayed[row] = true;
	        mColClickPlayed[col] = true;
	    }
	}

	/**
	 * Runs the board's state machine once the last moving piece stops. A match marks pieces and
	 * starts or continues a chain. Without one it slides a piece diagonally into an empty cell,
	 * swaps a failed user swap back, or reshuffles when no move is left, then unlocks or keeps the
	 * board locked for a win, reshuffle or swap-back.
	 */
	public final void moveEnded() {
		boolean movingBackUserSwap = false;
		boolean reshuffling = false;
		mMovingCount--;
		if(mMovingCount == 0) {
			// bookkeeping
			int i;
			// Per-settle flags are reset only once all motion has stopped.
			for(i = 0; i < mGridLen; i++)
				mGrid[i].Splashed = false;
			for(i = 0; i < mWidth; i++)
				mColClickPlayed[i] = false;
			for(i = 0; i < mHeight; i++)
				mRowClickPlayed[i] = false;
			mContainer.boardChanged();
			if(mLastChangedPositions.size() > 0) {
				// First check for match
				if(checkForMatches(true) == true) {
					// (Auto)chain of matches, don't move back!
					if(IsChaining == false) {
						// Only the first match of a player's action counts as a move, and not for
						// forks or after a win is pending.
						if(mForkPowerupInProgress == false && !mWinPending)
							mMovesTaken++;
						IsChaining = true;
					}
				}
				else {
					int numEmpties = mEmptiesArray.size();
					mFilling = false;
					boolean moved = false;
					// Anything but a plain two-cell user swap is treated as a cascade that may
					// need diagonal filling.
					if(IsChaining || mLastChangedPositions.size() != 2 || mForkPowerupInProgress) {
						// Check if this will be a filling of empty space move
						Collections.sort(mEmptiesArray);
						// Sorted ascending, so the backward loop starts from the bottom-most empty
						// cell.
						mLastChangedPositions.clear();
						int curBelow;
						int curCol;
						for(i = numEmpties - 1; i >= 0; i--) {
							curBelow = mEmptiesArray.get(i);
							// Check for a potential filling move to this empty
							if(curBelow >= mWidth && mGrid[curBelow].Type == GridObjectType.EMPTY) {
								// Top-row empties are skipped; for the others, the diagonal cell
								// one row up on the current side must hold a moveable piece.
								curCol = (curBelow % mWidth);
								for(int t = 0; t < 2; t++) {
									int colCheckDiff = 0;
									if(mEmptyCheckDir) colCheckDiff = 1;
									else colCheckDiff = -1;
									// Check for off-board
									if(curCol + colCheckDiff >= 0 && curCol + colCheckDiff < mWidth) {
										if(mGrid[curBelow + colCheckDiff - mWidth].isMoveable()) {
											// That piece slides into the empty cell, is marked
											// FILL, and its old column shifts down behind it.
											swap(curBelow, curBelow + colCheckDiff - mWidth, GridObject.sFallFillRate, false);
											mGrid[curBelow + colCheckDiff - mWidth].ClearType = GridObjectClearType.FILL;
											if(mLowestMatchByCol[curCol + colCheckDiff] < (curBelow + colCheckDiff - mWidth))
												mLowestMatchByCol[curCol + colCheckDiff] = (curBelow + colCheckDiff - mWidth);
											moved = true;
											mFilling = true;
											shiftColumn(curCol + colCheckDiff, true, 0f);
											curCol += colCheckDiff;
											// Check for a chain of empties
											int tempAbove = curBelow + mWidth;
											// If empties continue below the filled cell, the piece
											// keeps falling into each of them in turn, and that
											// column shifts too.
											if(tempAbove < mGridLen && mGrid[tempAbove].Type == GridObjectType.EMPTY) {
												while(tempAbove < mGridLen && mGrid[tempAbove].Type == GridObjectType.EMPTY) {
													swap(tempAbove, tempAbove - mWidth, GridObject.sFallFillRate, false);
													if(mLowestMatchByCol[curCol] < tempAbove)
														mLowestMatchByCol[curCol] = tempAbove;
													tempAbove += mWidth;
												}
												shiftColumn(curCol, true, 0f);
											}
										}
									}
									// Only one fill happens per settle; its motion ends in another
									// moveEnded call, which looks for the next.
									if(moved) {
										mEmptiesArray.remove(i);
										i++;
										break;
									}
									else mEmptyCheckDir = !mEmptyCheckDir;
								}
							}
							if(moved) break;
						}
						if(!moved) {
							// ** Reshuffle ** //
							if(potentialMatchExists() == false) {
								// No moves left
								int numEmptySpaces = 0;
								// Only ordinary pieces are rerolled; obstacles, letters, frozen,
								// powdered and DONT_RESHUFFLE cells stay. Super bombs and flavored
								// pieces are saved so initialPopulate can put them back.
								mNumSavedTypes = 0;
								for(i = 0; i < mGridLen; i++) {
									if(mGrid[i].Type != GridObjectType.HOLE && mGrid[i].Type != GridObjectType.WALL &&  mGrid[i].Type != GridObjectType.APPLE && mGrid[i].Type != GridObjectType.DOLLOP 
											&& mGrid[i].Type != GridObjectType.LETTER && (mGrid[i].getFlags() & GridObjectFlags.FROZEN) == 0 && (mGrid[i].getFlags() & GridObjectFlags.POWDERED) == 0
											&& (mGrid[i].getFlags() & GridObjectFlags.DONT_RESHUFFLE) == 0) {
										numEmptySpaces++;
										if(mGrid[i].Type == GridObjectType.DONUT_SUPER_BOMB || mGrid[i].getFlavor() != GridObjectPieceFlavor.PLAIN) {
											// Preserve type/flavor
											mSavedTypes[mNumSavedTypes] = mGrid[i].Type;
											mSavedFlavors[mNumSavedTypes] = mGrid[i].getFlavor();
											mNumSavedTypes++;
										}
										mGrid[i].setGhosting(mGrid[i].getObjectTextureKey(), -2.5f, -2.0f, 1f);
										mGrid[i].Type = GridObjectType.EMPTY;
									}
								}
								// numEmptySpaces tells initialPopulate how many cells it must
								// refill.
								initialPopulate(true, false, numEmptySpaces);
								if(mWinPending == false)
									mContainer.showReshuffleNotification();
								reshuffling = true;
							}
							else Arrays.sort(mPotentialMovePositions, 0, mNumPotentialMovePositions);
						} // END if not moved
						// No fill happened, so the chain is over. The board stays locked for a
						// pending win or for a reshuffle, whose drop-in moves end in a later
						// moveEnded.
						if(!moved) {
							IsChaining = false;
							Locked = mWinPending;
							if(reshuffling)
								Locked = true;
							forkFinished();
							mTimeStuck = 0f;
						}
						else {
							// After a fill, the other diagonal is tried first next time.
							mEmptyCheckDir = !mEmptyCheckDir;
						}
					}
					else { // This wasn't a filling move, match wasn't detected, move back
						// A two-cell swap that made no match is swapped back; the map is emptied
						// so the return trip ends in the nothing-changed branch and unlocks the
						// board.
						int[] movedKeys = new int[2];
						Iterator<Integer> itr = mLastChangedPositions.keySet().iterator();
						movedKeys[0] = itr.next();
						movedKeys[1] = itr.next();
						swap(movedKeys[0], movedKeys[1], GridObject.sUserMoveRate, false);
						movingBackUserSwap = true;
						mLastChangedPositions.clear();
						mSoundPlayer.playSound("sfx/nomatch.ogg");
					}
					
					// With no empties waiting, the settle finishes. After a reshuffle, chaining
					// stays on and the map keeps every cell, so matches on the new board resolve
					// without counting a move.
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
						// Input stays locked while a win is pending, a reshuffle drops in or a
						// failed swap returns.
						Locked = (mWinPending || reshuffling || movingBackUserSwap);
						forkFinished();
						mTimeStuck = 0f;
					}
				} // END if checkForMatches(true) returns false
			}
			else {
				// Nothing changed, as after a swap-back: unlock unless a win is pending.
				Locked = mWinPending;
				forkFinished();
				IsChaining = false;
				mTimeStuck = 0f;
			}
			// Swap cells only matter for the settle that follows the player's swap.
			mUserSwap1 = -1;
			mUserSwap2 = -1;
		} // END if all movement is done
		if(Locked == false) {
		}
		// Once a pending win's board is fully still, with no queued bombs or clears, the 1 second
		// countdown in update starts.
		if(mWinPending && !IsChaining && Locked) {
			if(mMovingCount == 0 && mNumBombIndicesToExplode == 0 && mPendingClears == 0)
				mTimeWinPending = 0f;
		}
	}
	
	/**
	 * Per-frame driver: counts down damage and clear timers and plays their effects, updates every
	 * cell, the fork, the congrats text and the vortex, glows a hint after idle time, and runs the
	 * win countdown while the board is locked.
	 */
	public final void update(float deltaTime) {
		mParticleSystem.update(deltaTime);
		int i;
		for(i = 0; i < mGridLen; i++) {
			// When a damage timer ends its effect plays and textures refresh; plain ice hits
			// refresh only the cell, while final ice, powder and apple changes refresh the whole
			// column.
			if(mNumPendingDamageTypes > 0 && mGridDamageTimers[i] >= 0f) {
				mGridDamageTimers[i] -= deltaTime;
				if(mGridDamageTimers[i] <= 0f) {
					mGridDamageTimers[i] = -1f;
					if(mPendingDamageTypes[i] == DamageType.ICE) {
						mParticleSystem.activateSet("IceShards", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -190f, 190f, true, 0.7f, 0.7f, false, 392f);
						mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/glass_damage1.ogg" : "sfx/glass_damage2.ogg");
						mGrid[i].setOverlayTextureKey(getOverlayTextureKeyForObject(mGrid[i]));
					}
					else if(mPendingDamageTypes[i] == DamageType.ICE_FINAL) {
						// Breaking the last ice layer refreshes overlays down the whole column.
						int curCol = i % mWidth;
						mParticleSystem.activateSet("IceShards", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -260f, 260f, true, 0.9f, 0.9f, false, 392f);
						mParticleSystem.activateSet("Snowflake", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -64f, 64f, true, -0.12f, -0.12f, false, 0f);
						mSoundPlayer.playSound("sfx/glass_break.ogg");
						for(int t = curCol; t < mGridLen; t += mWidth) {
							mGrid[t].setOverlayTextureKey(getOverlayTextureKeyForObject(mGrid[t]));
						}
					}
					else if(mPendingDamageTypes[i] == DamageType.POWDER) {
						int curCol = i % mWidth;
						mParticleSystem.activateSet("Powder1", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -20.5f, 20.5f, true, -1.0f, -1.0f, true, 245f / 2f);
						mParticleSystem.activateSet("Powder2", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -10f, 10f, true, 1.25f, 1.25f, false, 49f);
						mSoundPlayer.playSound("sfx/poof.ogg");
						mGrid[i].setFlags(mGrid[i].getFlags() & ~GridObjectFlags.POWDERED);
						mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
						mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
						// Letters in the column refresh through setLetterActive, every other cell
						// through its texture key and scale.
						for(int t = curCol; t < mGridLen; t += mWidth) {
							if(mGrid[t].Type == GridObjectType.LETTER)
								mGrid[t].setLetterActive(mGrid[t].isLetterActive());
							else {
								mGrid[t].setObjectTextureKey(getTextureKeyForObject(mGrid[t]));
								mGrid[t].setObjectTextureScale(getTextureScaleForObject(mGrid[t]));
							}
						}
					}
					else if(mPendingDamageTypes[i] == DamageType.APPLE) {
						int curCol = i % mWidth;
						mParticleSystem.activateSet("AppleBits", mGrid[i].ScreenLockPos.x, mGrid[i].ScreenLockPos.y, -100f, 100f, true, 0f, 0f, false, 245f);
						mSoundPlayer.playSound("sfx/superhalo.ogg");
						mGrid[i].setObjectTextureKey(getTextureKeyForObject(mGrid[i]));
						mGrid[i].setObjectTextureScale(getTextureScaleForObject(mGrid[i]));
						for(int t = curCol; t < mGridLen; t += mWidth) {
							mGrid[t].setObjectTextureKey(getTextureKeyForObject(mGrid[t]));
							mGrid[t].setObjectTextureScale(getTextureScaleForObject(mGrid[t]));
						}
					}
					mGrid[i].Splashed = false;
					mPendingDamageTypes[i] = DamageType.NONE;
					mNumPendingDamageTypes--;
				}
			}
			
			// When a clear timer ends the piece explodes; uiClearDone counts it off, and the last
			// one shifts every column.
			if(mPendingClears > 0 && mGridClearTimers[i] >= 0f) {
				mGridClearTimers[i] -= deltaTime;
				if(mGridClearTimers[i] <= 0f) {
					// Clear piece
					mGridClearTimers[i] = -1f;
					uiExplodePiece(i);
					mGrid[i].Splashed = false;
					uiClearDone();
				}
			}
			
			mGrid[i].update(deltaTime);
		} // END for each grid object
		if(mForkPowerupInProgress)
			mFork.update(deltaTime);
		
		// Alpha rises at 3.75 per second, about 0.24 s from 0.1 to 1, while scale grows 1.1 per
		// second from 0.8 toward 1.5; after sCongratsTime the alpha rate flips sign and the text
		// fades.
		if(mCongratsTextureKey != null) {
			// The key is dropped once constrict has brought alpha to exactly 0.
			if(mCongratsAlpha == 0f) 
				mCongratsTextureKey = null;
			else {
				mCongratsAlpha = Utilities.constrict(mCongratsAlpha, mCongratsTextDAlpha * deltaTime, 0f, 1f);
				mCongratsScale = Utilities.constrict(mCongratsScale, mCongratsDScale * deltaTime, 0f, sCongratsMaxScale);
				mCongratsPosY -= sCongratsDY * deltaTime;
				mCongratsTextTime += deltaTime;
				mCongratsSprite.setScale(mCongratsScale);
				mCongratsSprite.setPosition(mCongratsPosX, mCongratsPosY);
				if(mCongratsTextTime > sCongratsTime && mCongratsTextDAlpha > 0f)
					mCongratsTextDAlpha = -mCongratsTextDAlpha;
			} 
		}
		
		// Before timeThresh1 the sprite flies and grows; between the thresholds it only spins;
		// after timeThresh2 it grows at 10 per second and fades at 0.5 per second.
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
		
		// After 5 idle seconds the hint cells glow for sHintGlowTime and the idle clock restarts.
		if(Locked == false) {
			mTimeStuck += deltaTime;
			if(mTimeStuck >= sHintStuckTime) {
				if(mNumPotentialMovePositions > 0) {
					for(i = 0; i < mNumPotentialMovePositions; i++) {
						// Hint cells not already glowing are recorded, capped at the board size.
						if(mGrid[mPotentialMovePositions[i]].isGlowing() == false && mNumGlowingGridObjects < mGridLen)
							mGlowingGridObjects[mNumGlowingGridObjects++] = mPotentialMovePositions[i];
						mGrid[mPotentialMovePositions[i]].glow(true, sHintGlowTime, GridObject.sGlowDelta);
					}
				}
				mTimeStuck = 0f;
			}
		}
		else {
			// While locked with a pending win, the win timer runs up to sWinPendTime.
			if(mWinPending && mTimeWinPending < sWinPendTime && mTimeWinPending >= 0f) {
				// Wait before the final win or loss
				mTimeWinPending += deltaTime;
				if(mTimeWinPending >= sWinPendTime) {
					// Execute the final explosions on a victory
					boolean markedOnePiece = false;
					// On a victory with final explosions, every non-powdered special left on the
					// board is set off. If any was, the game waits for the blasts; when the next
					// full settle in moveEnded restarts the timer, this check runs again. Only
					// when nothing is left does gameEnded fire, and only once.
					if(mWinPendingVictory && mDoFinalExplosions) {
						int curCol;
						mNumBombIndicesToExplode = 0;
						for(i = 0; i < mGridLen; i++) {
							curCol = i % mWidth;
							if((mGrid[i].getFlags() & GridObjectFlags.POWDERED) == 0) {
								if(mGrid[i].getFlavor() != GridObjectPieceFlavor.PLAIN) {
									markPieceForClear(i);
									markedOnePiece = true;
									if(mLowestMatchByCol[curCol] < i)
										mLowestMatchByCol[curCol] = i;
								}
								if(mGrid[i].Type == GridObjectType.DONUT_SUPER_BOMB) {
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
						mTriggeredGameOver = true;
					}
				}
			}
		}
	} // END update()

	// <editor-fold defaultstate="collapsed" desc="Explosion">
	private final void uiExplodePiece(int index)
	{
		// Plays the visuals and sound for a cell whose clear timer ended, then wears its sprinkle.
		// Silenced lasts for one explosion only.
		boolean allowSound = !mGrid[index].Silenced;
		mGrid[index].Silenced = false;

		if (mGrid[index].Type == GridObjectType.LETTER)
		{
			mParticleSystem.activateSet("Stars", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -82.1f, 82.1f, true, -0.75f, -0.75f, false, 0f);
			mGrid[index].setGhosting(mGrid[index].getObjectTextureKey(), 1.25f, -1f, 1f);
		}
		else
		{
			// Bomb hits show a large blast at a centre and a small one elsewhere.
			if (mGrid[index].IsHitByBomb)
			{
				if (mGrid[index].IsBombCenter)
				{
					mSoundPlayer.playSound("sfx/small_bomb.ogg");
				}
				mParticleSystem.activateSet("Boom", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, mGrid[index].IsBombCenter ? 16.75f : 1.05f, mGrid[index].IsBombCenter ? 16.75f : 1.05f, false, 0f);
			}

			if (mGrid[index].getFlavor() == GridObjectPieceFlavor.STRIPED_H)
			{
				mParticleSystem.activateSet("LineSparkleH", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension, -0.5f, false, 0f);
				mParticleSystem.activateSet("LineSparkleH", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension / 2.0f, -1f, false, 0f);
				mParticleSystem.activateSet("StarFlares", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -40f, 40f, true, 1.25f, 1.25f, false, 245f);
				if (allowSound)
				{
					mSoundPlayer.playSound("sfx/stripe.ogg");
				}
			}
			else if (mGrid[index].getFlavor() == GridObjectPieceFlavor.STRIPED_V)
			{
				mParticleSystem.activateSet("LineSparkleV", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension, -0.5f, false, 0f);
				mParticleSystem.activateSet("LineSparkleV", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, 0f, 0f, false, PlayScreen.sGridPixelDimension / 2.0f, -1f, false, 0f);
				mParticleSystem.activateSet("StarFlares", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, -40f, 40f, true, 1.25f, 1.25f, false, 245f);
				if (allowSound)
				{
					mSoundPlayer.playSound("sfx/stripe.ogg");
				}
			}

			// randInt is 0, 1 or 2: star flares appear only for 2, star dots for 0 and 2.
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
			// Normally cleared and FILL pieces are parked above the screen so they can fall back
			// in when refilled; pieces becoming specials stay in place.
			if (mGrid[index].ClearType == GridObjectClearType.NORMAL || mGrid[index].ClearType == GridObjectClearType.FILL)
			{
				mGrid[index].setPosition(mGrid[index].getX(), Gdx.graphics.getHeight() + PlayScreen.sGridPixelDimension);
			}
		}

		// Each explosion raises the sprinkle level by one and passing sMaxSprinkleLevel removes
		// it, so level 1 becomes 2 and level 2 becomes 0, lowering the remaining count.
		int sprinkleLevel = mSprinkleTiles[index];
		if (sprinkleLevel > 0)
		{
			sprinkleLevel++;
			if (sprinkleLevel > sMaxSprinkleLevel)
			{
				sprinkleLevel = 0;
				mSprinkleTileCount--;
			}

			mParticleSystem.activateSet("Sprinkle", mGrid[index].ScreenLockPos.x, mGrid[index].ScreenLockPos.y, mGrid[index].IsHitByBomb ? -360f : -240.5f, mGrid[index].IsHitByBomb ? 400f : 260.5f, true, -1f, -1f, false, 355.25f);
			mSoundPlayer.playSound(Utilities.sRandom.nextBoolean() ? "sfx/sprinkles_1.ogg" : "sfx/sprinkles_2.ogg");

			mSprinkleTiles[index] = sprinkleLevel;
		}
	}

	/**
	 * Drops surviving pieces down over cleared cells in col and refills the gaps, starting at the
	 * column's lowest change and walking up one row at a time. Returns whether any tile moved.
	 * mRowMatches acts as a queue of vacated slots that the next piece above may fall into.
	 */
	private final boolean shiftColumn(int col, boolean filling, float delay)
	{
		boolean movedTiles = false;
		int numNullSpaces = 0, numHoleSpaces = 0, skipBookmark = 0;
		int curIndex = mLowestMatchByCol[col];
		int bottomIndex = curIndex / mWidth;

		mNumRowMatches = 0;
		// -1 means nothing changed in this column.
		if (curIndex == -1)
		{
			return movedTiles;
		}

		// Walk up the column from its lowest match
		while (true)
		{
			int cur_y = curIndex / mWidth;
			// Stop at the top, at a rigid or shelf tile that is not pass-through, or at a frozen
			// tile.
			if (curIndex < 0 || (mGrid[curIndex].getFlags() & GridObjectFlags.PASS_THROUGH) == 0 && ((mGrid[curIndex].getFlags() & GridObjectFlags.RIGID) != 0 || (mGrid[curIndex].getFlags() & GridObjectFlags.SHELF) != 0) || (mGrid[curIndex].getFlags() & GridObjectFlags.FROZEN) != 0)
			{
				// A blocking tile or the top of the column: refill the cleared tiles below it
				numNullSpaces = numHoleSpaces = skipBookmark = mNumRowMatches = 0;
				// Empties between the stop and the lowest change are reset: below a blocking tile
				// they stay EMPTY and go into mEmptiesArray for diagonal filling in moveEnded; at
				// the top of the column they get new random pieces. This reset stops early at a
				// wall, apple or other fixed piece, and the walk then continues above the blocking
				// tile.
				for (int i = curIndex + mWidth; i <= mLowestMatchByCol[col]; i += mWidth)
				{
					if (mGrid[i].Type == GridObjectType.EMPTY)
					{
						resetType(i, curIndex >= 0);
						if (curIndex >= 0)
						{
							mEmptiesArray.add(Integer.valueOf(i));
						}
					}
					else if (mGrid[i].Type != GridObjectType.HOLE && (mGrid[i].getFlags() & GridObjectFlags.SHELF) == 0 && (mGrid[i].Type == GridObjectType.WALL || mGrid[i].Type == GridObjectType.APPLE || !mGrid[i].isMoveable()))
					{
						break;
					}
				}

				if (curIndex < 0)
				{
					break;
				}
			}
			else if (mGrid[curIndex].Type != GridObjectType.HOLE && (mGrid[curIndex].getFlags() & GridObjectFlags.PASS_THROUGH) == 0)
			{
				// This piece survives the clear or is about to become a special.
				if (mGrid[curIndex].ClearType != GridObjectClearType.NORMAL && mGrid[curIndex].ClearType != GridObjectClearType.FILL)
				{
					// The default target drops the piece by the cleared and hole cells passed so
					// far; two cleared cells below gives curIndex + 2 * mWidth.
					int moveto = curIndex + (numNullSpaces + numHoleSpaces) * mWidth;

					// A plain survivor rotates the queue: its oldest slot is dropped and this cell
					// is appended as the slot for the next piece above.
					if (mGrid[curIndex].ClearType == GridObjectClearType.DO_NOT_CLEAR && mGrid[curIndex].Type != GridObjectType.LETTER)
					{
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
						// Letters and pieces marked to become specials fall to the oldest queued
						// slot instead; a new special first gets its texture and ghost effect.
						boolean replace = false;
						if (mGrid[curIndex].ClearType != GridObjectClearType.DO_NOT_CLEAR)
						{
							transformObjectFromClearType(curIndex);
							mGrid[curIndex].setGhosting(mGrid[curIndex].getObjectTextureKey(), 6.4f, -2f, 6f);
							replace = true;
						}

						if (mNumRowMatches > 0)
						{
							moveto = mRowMatches[0];
							for (int i = 0; i < mNumRowMatches - 1; i++)
							{
								mRowMatches[i] = mRowMatches[i + 1];
							}
							mNumRowMatches--;
							// The single bar is a non-short-circuit OR of two booleans; either way
							// the vacated cell joins the queue.
							if (replace | moveto > curIndex)
							{
								mRowMatches[mNumRowMatches++] = curIndex;
							}
						}
					}

					// Only moves when a cleared cell lies below. The swap sends the piece down and
					// the empty cell up, where it is parked above the screen and dropped into its
					// slot; when not filling each row higher adds 0.125 s, so three rows above the
					// bottom row waits delay + 0.375 s.
					if (numNullSpaces > 0)
					{
						swap(curIndex, moveto, filling ? GridObject.sMoveRate : GridObject.sFallBaseRate, !filling);
						mGrid[curIndex].setPosition(mGrid[curIndex].getX(), 1280f + PlayScreen.sGridPixelDimension);
						mGrid[curIndex].move(cur_y, col, mGrid[curIndex].ScreenLockPos, filling ? GridObject.sMoveRate : GridObject.sFallBaseRate, !filling, filling ? 0f : delay + (bottomIndex - cur_y) * 0.125f);

						movedTiles = true;
						// Slots passed while holes were being skipped are queued one by one until
						// the bookmark runs out.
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
					// A cleared cell is counted, queued as a free slot, parked above the screen,
					// reset to EMPTY and marked changed, so the next match check looks at whatever
					// lands there.
					numNullSpaces++;
					mRowMatches[mNumRowMatches++] = curIndex;

					mGrid[curIndex].setPosition(mGrid[curIndex].getX(), 1280f + PlayScreen.sGridPixelDimension);
					mGrid[curIndex].move(cur_y, col, mGrid[curIndex].ScreenLockPos, filling ? GridObject.sMoveRate : GridObject.sFallBaseRate, true, filling ? 0f : delay + (bottomIndex - cur_y) * 0.125f);
					movedTiles = true;
					resetType(curIndex, true, filling);

					mLastChangedPositions.put(curIndex, true);
					// After a run of holes, the null count resumes from the value saved when the
					// first hole was met.
					if (numHoleSpaces > 0)
					{
						numNullSpaces = skipBookmark;
						skipBookmark = 0;
					}
					numHoleSpaces = 0;
				}
			}
			else
			{
				// Holes and pass-through tiles are counted so pieces above fall past them; the
				// bookmark saves the null count at the first hole.
				numHoleSpaces++;
				if (skipBookmark == 0)
				{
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
		// Uses the non-filling ClearType.
		resetType(index, clear, false);
	}

	/**
	 * Turns a cell into a fresh plain moveable piece, or an EMPTY one when clear is true, wiping
	 * obstacle flags, overlay and every visual effect. ClearType becomes FILL when filling, which
	 * shiftColumn and uiExplodePiece handle like a cleared cell.
	 */
	private final void resetType(int index, boolean clear, boolean filling)
	{
		int donutType = clear ? GridObjectType.EMPTY : GetRandomPlayableObjectType();
		mGrid[index].Type = donutType;
		mGrid[index].setFlags(GridObjectFlags.PLAYER_MOVEABLE);
		mGrid[index].setFlavor(GridObjectPieceFlavor.PLAIN);
		mGrid[index].setObjectTextureKey(getTextureKeyForObject(mGrid[index]));
		mGrid[index].setObjectTextureScale(getTextureScaleForObject(mGrid[index]));
		mGrid[index].setOverlayTextureKey(null);
		mGrid[index].ClearType = filling ? GridObjectClearType.FILL : GridObjectClearType.DO_NOT_CLEAR;

		// Occasionally drop a letter piece into a column that still needs one
		if (!clear && mNumUnfilledLetterColumns > 0 && mNumLetterColumnsOnBoard < mMaxLettersOnBoard && mNumLetterColumnsOnBoard < mNumUnfilledLetterColumns && Utilities.sRandom.nextInt() % 5 == 0)
		{
			// A letter drop needs an unfilled slot, fewer letters falling than both the cap and
			// the open slots, and a roll where nextInt() % 5 is 0, which holds for one value in
			// five whatever the sign.
			int col = index % mWidth;
			// For each i the candidate is the first open column at or after i with no letter on
			// board, so columns are tried from left to right.
			for (int i = 0; i < mWidth; i++)
			{
				int firstAvailableCol = -1;
				for (int j = i; j < sMaxBoardDimension; j++)
				{
					if (mUnfilledLetterColumns[j] && !mLetterColumnsOnBoard[j])
					{
						firstAvailableCol = j;
						break;
					}
				}

				// With radius 0 no roll is needed, but the check below then only accepts the
				// cell's own column. With a radius, the own column needs a positive remainder of
				// nextInt() % 4, which ranges from -3 to 3, and a nearby column a zero remainder.
				boolean shouldTryLetter = mLetterDropColumnRadius == 0;
				if (!shouldTryLetter)
				{
					for (int x = -mLetterDropColumnRadius; x <= mLetterDropColumnRadius; x++)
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
					// The falling letter copies the letter waiting in that column's bottom-row
					// slot.
					char letter = mGrid[(mHeight - 1) * mWidth + firstAvailableCol].getLetter();
					mGrid[index].Type = GridObjectType.LETTER;
					mGrid[index].setLetter(letter, firstAvailableCol);
					mGrid[index].setLetterActive(true);
					mGrid[index].setObjectTextureScale(getTextureScaleForObject(mGrid[index]));
					mLetterColumnsOnBoard[firstAvailableCol] = true;
					mNumLetterColumnsOnBoard++;
					break;
				}
			}
		}

		// Clears glow, rotation, tremble, twist and bomb flags left over from the previous
		// occupant.
		mGrid[index].glow(false, -1f, GridObject.sGlowDelta);
		mGrid[index].setRotation(0f);
		mGrid[index].Angle = 0f;
		mGrid[index].trembleAndGlow(false);
		mGrid[index].twist(false, 0f);
		mGrid[index].IsHitByBomb = false;
		mGrid[index].Splashed = false;
		mGrid[index].IsBombCenter = false;
	}

	/**
	 * Turns a cell marked as a special into that special and keeps it on the board: the stripe
	 * clear types give striped flavors, LBOMB a small bomb, BOMB the super bomb type with plain
	 * flavor, and anything else a plain piece. ClearType goes back to DO_NOT_CLEAR.
	 */
	private final void transformObjectFromClearType(int index)
	{
		int typeToSet = mGrid[index].Type, flavorToSet = GridObjectPieceFlavor.PLAIN;
		switch (mGrid[index].ClearType)
		{
		case GridObjectClearType.STRIPE_HORIZ:
			flavorToSet = GridObjectPieceFlavor.STRIPED_H;
			break;
		case GridObjectClearType.STRIPE_VERT:
			flavorToSet = GridObjectPieceFlavor.STRIPED_V;
			break;
		case GridObjectClearType.LBOMB:
			flavorToSet = GridObjectPieceFlavor.SMALL_BOMB;
			break;
		case GridObjectClearType.BOMB:
			typeToSet = GridObjectType.DONUT_SUPER_BOMB;
			break;
		default:
			break;
		}

		mGrid[index].Type = typeToSet;
		mGrid[index].setFlavor(flavorToSet);
		mGrid[index].setObjectTextureKey(getTextureKeyForObject(mGrid[index]));
		mGrid[index].setObjectTextureScale(getTextureScaleForObject(mGrid[index]));
		mGrid[index].ClearType = GridObjectClearType.DO_NOT_CLEAR;
	}
	// </editor-fold>

	// <editor-fold defaultstate="collapsed" desc="UI Events">
	private final void uiClearDone()
	{
		// Counts one clear off; the last pending clear shifts every column, each column that moved
		// adding 0.105 s for the columns after it. If columns 0 and 2 move, column 2 waits 0.105
		// s.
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
		// Layer order: backgrounds, sprinkles, pieces, ghost borders, fork, normal particles,
		// point sprites, additive particles and glows, then congrats text and vortex on top.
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
					// Level-2 sprinkles draw additively, then normal alpha blending is restored
					// for the next sprite.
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

		// Additive blending covers the second particle pass and the glows, and is reset before the
		// congrats text.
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
		// Rebuilds background textures and ghost borders from which cells are holes; ghost border
		// positions are read from ScreenLockPos, so center must already have run.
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
				// shiftVal counts down from 8 as the 3x3 neighbourhood is read row by row, so bit
				// 8 is up-left, bit 4 the cell itself and bit 0 down-right; a cell fully
				// surrounded by non-holes gets 0x1FF.
				int curPos = y * mWidth + x, neighborMask = 0, shiftVal = 8;
				if (mGrid[curPos].Type != GridObjectType.HOLE)
				{
					mGrid[curPos].setBackgroundTextureKey("board/background.png");
				}

				// One bit per cell of the 3x3 neighborhood, highest bit first
				for (int i = -1; i <= 1; i++)
				{
					for (int j = -1; j <= 1; j++)
					{
						int neighborX = x + j, neighborY = y + i;
						if (isInBounds(neighborX, neighborY) && mGrid[neighborY * mWidth + neighborX].Type != GridObjectType.HOLE)
						{
							neighborMask |= (1 << shiftVal);
						}
						shiftVal--;
					}
				}

				// Only cells on the board's outer edge get ghost borders.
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
		// True for cells inside the board; neighbours off the board are left out of the mask, like
		// holes.
		return x >= 0 && x < mWidth && (y >= 0 && y < mHeight);
	}
	// </editor-fold>

  // Adds ghost border sprites around a position on the outer edge of the grid. The neighbour
  // bits in borders are 0x20 (left), 0x08 (right), 0x80 (up) and 0x02 (down).
  private boolean maybeAddGhostPieceForEdgePos(int col, int row, int borders) {
    // Only edge cells are accepted; any other cell throws.
    if ((col == 0 || col == mWidth - 1) || (row == 0 || row == mHeight - 1)) {
      boolean addedBorder = false;

      int gridIndex = row * mWidth + col;
      // A non-hole edge cell gets a corner piece at a board corner and one side piece per outer
      // edge it touches, so a corner cell uses 3 sprites and any other edge cell 1.
      if (mGrid[gridIndex].Type != GridObjectType.HOLE) {
        // Add corner ghost border if appropriate.
        if (col == 0 && row == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setRotation(0);
          mGhostBorders[mNumGhostBorders].setFlip(true, true);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        } else if (col == mWidth - 1 && row == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, true);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        } else if (col == 0 && row == mHeight - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(true, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        } else if (col == mWidth - 1 && row == mHeight - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        // Add edge ghost border if appropriate.
        if (col == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          // The left side piece is rotated 270 degrees and the right one 90; top and bottom pieces
          // use flips instead.
          mGhostBorders[mNumGhostBorders].setRotation(270);
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        if (row == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x,
                  mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, true);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        if (col == mWidth - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setRotation(90);
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        if (row == mHeight - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x,
                  mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }
      }
      else { // Otherwise the borders depend on which neighbours are present.
        // For a hole on the edge the outer side counts as present, so corner pieces are drawn
        // where the board continues next to the hole.
        boolean leftPiecePresent = ((borders & 0x20) != 0) || (col == 0);
        boolean rightPiecePresent = ((borders & 0x08) != 0) || (col == mWidth - 1);
        boolean upPiecePresent = ((borders & 0x80) != 0) || (row == 0);
        boolean downPiecePresent = ((borders & 0x02) != 0) || (row == mHeight - 1);

        if (col == 0 && row == 0) {
          if (downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(180);
            mGhostBorders[mNumGhostBorders].setFlip(false, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        } else if (col == mWidth - 1 && row == 0) {
          if (downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(false, true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (leftPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(false, true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        } else if (col == 0 && row == mHeight - 1) {
          if (upPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        } else if (col == mWidth - 1 && row == mHeight - 1) {
          if (upPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(0);
            mGhostBorders[mNumGhostBorders].setFlip(false, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (leftPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(0);
            mGhostBorders[mNumGhostBorders].setFlip(false, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        }

        // Top or bottom edge away from the corners: shape depends on the horizontal neighbours.
        if ((row == 0 || row == mHeight - 1) && (col > 0 && col < mWidth - 1)) {
          // Neighbours on both sides give a two-corner piece, one neighbour gives a single corner
          // flipped toward that side, and none gives nothing.
          if (leftPiecePresent && rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner_2adj.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + (row == 0 ? PlayScreen.sGridPixelDimension : -PlayScreen.sGridPixelDimension));
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(row == 0, row == 0);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (leftPiecePresent && !rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + (row == 0 ? PlayScreen.sGridPixelDimension : -PlayScreen.sGridPixelDimension));
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(false, (row == 0));

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (!leftPiecePresent && rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + (row == 0 ? PlayScreen.sGridPixelDimension : -PlayScreen.sGridPixelDimension));
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, (row == 0));

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        }

        // Left or right edge away from the corners: shape depends on the vertical neighbours.
        if ((col == 0 || col == mWidth - 1) && (row > 0 && row < mHeight - 1)) {
          // Same rule as the top and bottom edges, using the vertical neighbours and rotated 270
          // degrees for the two-corner case.
          if (upPiecePresent && downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner_2adj.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + (col == 0 ? -PlayScreen.sGridPixelDimension : PlayScreen.sGridPixelDimension),
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(270);
            mGhostBorders[mNumGhostBorders].setFlip(col == 0, col != 0);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (upPiecePresent && !downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + (col == 0 ? -PlayScreen.sGridPixelDimension : PlayScreen.sGridPixelDimension),
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip((col == 0), false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (!upPiecePresent && downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + (col == 0 ? -PlayScreen.sGridPixelDimension : PlayScreen.sGridPixelDimension),
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip((col == 0), true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        }
      }

      return addedBorder;
    }
    else {
      throw new RuntimeException();
    }
  }

	/**
	 * Picks the background or border texture, its rotation and flipping for the cell at
	 * (posX, posY) from a neighbour bitmask: 0x10 self, 0x80 up, 0x08 right, 0x02 down,
	 * 0x20 left, 0x100 up-left, 0x40 up-right, 0x01 down-right, 0x04 down-left.
	 */
	private void assignBorderTextureForMask(int posX, int posY, int borderMask)
	{
		// Orthogonal cases are tested first: all four sides, then three, then two opposite or
		// adjacent, then one. Diagonal-only corner shapes apply only when no side neighbour
		// exists. Any non-hole cell ends on the plain background; only holes get border art.
		final int pos = mWidth*posY + posX;
		
		final boolean active = (borderMask & 0x10) != 0;
		final boolean up = (borderMask & 0x80) != 0;
		final boolean right = (borderMask & 0x08) != 0;
		final boolean down = (borderMask & 0x02) != 0;
		final boolean left = (borderMask & 0x20) != 0;
		final boolean upLeft = (borderMask & 0x100) != 0;
		final boolean upRight = (borderMask & 0x40) != 0;
		final boolean downLeft = (borderMask & 0x04) != 0;
		final boolean downRight = (borderMask & 0x01) != 0;
		
		// reset values
		mGrid[pos].setBackgroundTextureKey(null);
		mGrid[pos].BackgroundFlipX = false;
		mGrid[pos].BackgroundFlipY = false;

		// An isolated cell: a non-hole gets the background, a hole gets nothing.
		if (!up && !right && !down && !left && !upLeft && !upRight && !downLeft && !downRight)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
		}
		else if (up && right && down && left)
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole.png");
		else if (left && up && right && !down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
		}
		else if (!left && up && right && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
			mGrid[pos].BackgroundTexAngle = (active ? 0 : 270);
		}
		else if (left && !up && right && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
			mGrid[pos].BackgroundTexAngle = (active ? 0 : 180);
		}
		else if (left && up && !right && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
			mGrid[pos].BackgroundTexAngle = (active ? 0 : 90);
		}
		else if (left && right && !up && !down)
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_section.png");
		else if (!left && !right && up && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_section.png");
			mGrid[pos].BackgroundTexAngle = 270;
		}
		else if (left && down && !up && !right)
		{
			// Two adjacent sides make a step; the diagonal between the two missing sides, when
			// present, switches to the step-with-corner image.
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
				mGrid[pos].setBackgroundTextureKey(upRight ? "board/border_step_corner.png" : "board/border_step.png");
		}
		else if (down && right && !up && !left)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].setBackgroundTextureKey(upLeft ? "board/border_step_corner.png" : "board/border_step.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
		}
		else if (up && right && !left && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].setBackgroundTextureKey(downLeft ? "board/border_step_corner.png" : "board/border_step.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
		}
		else if (up && left && !down && !right)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].setBackgroundTextureKey(downRight ? "board/border_step_corner.png" : "board/border_step.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
		}
		else if (up && !left && !right && !down)
		{
			// With one side present, the diagonals on the far side choose a plain, one-corner,
			// mirrored one-corner or two-corner edge.
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else if (downRight && downLeft)
				mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
			else if (downRight)
				mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
			else if (downLeft)
			{
				mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				mGrid[pos].BackgroundFlipX = true;
			}
			else
				mGrid[pos].setBackgroundTextureKey("board/border_side.png");
		}
		else if (left && !up && !right && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].BackgroundTexAngle = 90;
				
				if (upRight && downRight)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
				}
				else if (upRight)
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				else if (downRight)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
					mGrid[pos].BackgroundFlipX = true;
				}
				else
					mGrid[pos].setBackgroundTextureKey("board/border_side.png");
			}
		}
		else if (down && !left && !up && !right)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].BackgroundTexAngle = 180;
				
				if (upLeft && upRight)
					mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
				else if (upLeft)
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				else if (upRight)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
					mGrid[pos].BackgroundFlipX = true;
				}
				else
					mGrid[pos].setBackgroundTextureKey("board/border_side.png");
			}
		}
		else if (right && !up && !left && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].BackgroundTexAngle = 270;
				
				if (upLeft && downLeft)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
				}
				else if (downLeft)
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				else if (upLeft)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
					mGrid[pos].BackgroundFlipX = true;
				}
				else
					mGrid[pos].setBackgroundTextureKey("board/border_side.png");
			}
		}
		else if (!up && !right && !down && !left)
		{
			// Diagonal neighbours only: the count and placement of the diagonals choose the corner
			// image, rotated in 90 degree steps.
			if (upLeft && !upRight && !downRight && !downLeft)
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
			else if (upRight && !downRight && !downLeft && !upLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (downRight && !downLeft && !upLeft && !upRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
			else if (downLeft && !upLeft && !upRight && !downRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
			else if (upLeft && upRight && !downRight && !downLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 0;
			}
			else if (upRight && downRight && !downLeft && !upLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (downRight && downLeft && !upLeft && !upRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
			else if (downLeft && upLeft && !upRight && !downRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
			else if (upLeft && downRight && !upRight && !downLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2opp.png");
			}
			else if (upRight && downLeft && !upLeft && !downRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2opp.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (downLeft && upLeft && upRight && !downRight)
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
			else if (upLeft && upRight && downRight && !downLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (upRight && downRight && downLeft && !upLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
			else if (downRight && downLeft && upLeft && !upRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
			else if (upLeft && upRight && downRight && downLeft)
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_4.png");
		}
	}
}
