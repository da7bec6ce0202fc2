package com.velmetor.donutparty.core;
import com.badlogic.gdx.graphics.g2d.Sprite;

import java.util.ArrayList;
import java.util.HashMap;

public class GameGrid
{
    // Dimension of the grid
    private int mWidth;
    private int mHeight;

    // Grid physical dimension
    private float mTopLeftX = 0;
    private float mTopLeftY = 0;
    private float mLowerRightX = 0;
    private float mLowerRightY = 0;

    public float getTopLeftX()    { return mTopLeftX; }
    public float getTopLeftY()    { return mTopLeftY; }
    public float getLowerRightX() { return mLowerRightX; }
    public float getLowerRightY() { return mLowerRightY; }
    public final float getPixelWidth()  { return PlayScreen.sGridPixelDimension * mWidth; }
    public final float getPixelHeight() { return PlayScreen.sGridPixelDimension * mHeight;}
    public final int getHeight()        { return mHeight; }
    public final int getWidth()         { return mWidth; }

    // The grid
    private GridObject[] mGrid;
    private boolean mInitialized;

    // Particle system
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
    public int TapQuadIndex;    				// The index into the mGrid array of the top-left tile of the quad the user currently taps
    public int TapQuadX, TapQuadY;  			// The x,y position of the top-left tile of the quad the user currently taps
    public boolean IsChaining;      			// True iff we are currently processing a chain of matches.

    // temp array of GridObject's that are BOMBS, and will be exploded at the end of the current chain
    private int[] mBombIndicesToExplode;
    private int mNumBombIndicesToExplode;

    // stripe/swirl pending activation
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

    private static final int sClearedPiecesMapSize = 65;

    private int[] mLastClearedPieces;
    private int[] mLastChangedPositionsArray;
    private int mNumLastChangedPositions;
    private HashMap<Integer, Boolean> mLastChangedPositions;
    // is used to cache the last cleared pieces map to only rebuild it if something has changed its order or membership
    private boolean mLastClearedPiecesMapDirty;

    private boolean mTrackLastClearedPieces;
    private float[] mGridDamageTimers;
    private float[] mGridClearTimers;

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

    private int[] mEmptiesPopulate; // buffer used for populating empties array list
    private boolean[] mUnfilledLetterColumns;


    // Saved piece types and flavors
    private int[] mSavedTypes;
    private int[] mSavedFlavors;

	/*
     * Bonus stuff
	 */
	public static final int POWERUP_STRIPE_SINGLE = 1;
	public static final int POWERUP_SWIRL_SINGLE = 2;
	public static final int POWERUP_BOMB_SINGLE = 4;
	public static final int POWERUP_STRIPE_SWIRL_PACK = 8;
	public static final int POWERUP_BOMB_PACK = 16;
	public static final int POWERUP_TOGO_BOX = 32;
	public static final int POWERUP_FORKS_PACK = 64;
	public static final int POWERUP_SUPERNOVA = 128;
	public static final int POWERUP_EXTRA_MOVES = 256;
	public static final int POWERUP_KEEP_PLAYING = 512;

	public static final int NUM_EXTRA_MOVES = 6;
	public static final int PACK_SIZE = 3;

    /*
     * Match lengths
     */
    public static final int sMinMatchLength = 3;

    public static final int sBombMatchLength = 5;

    // Point tallying
    private long mPoints;

    private long mCurrentChainPoints;

    // Pending damage
    private int[] mPendingDamageTypes;
    private int mNumPendingDamageTypes;


    // Tracking empty positions
    private ArrayList<Integer> mEmptiesArray;

    // Moves
    private int mMovesTaken;

    /*
     * Gameplay-controlled extra props
     */
    private int mBonusMoves;


    // Hints
    public static final float sHintGlowTime = 2.0f;

    public static final float sHintStuckTime = 5.0f;

    private float mTimeStuck;
    private boolean mAlertedOnlyPointsLeft;
    private boolean mTriggeredGameOver;

    private boolean[] mLetterColumnsOnBoard;
    private int mNumLetterColumnsOnBoard;
    private int mMaxLettersOnBoard;
    private int[] mLowestMatchByCol;

    // VFX - congrats for level completion
    public static final float sCongratsTime = 0.8f;
    public static final float sCongratsDY = -13.5f;
    public static final float sCongratsDScale = 1.1f;
    public static final float sCongratsDAlpha = 3.75f;
    public static final float sCongratsMaxScale = 1.5f;

    private String mCongratsTextureKey;
    private float mCongratsTextTime;
    private float mCongratsTextDAlpha;
    private float mCongratsScale;
    private float mCongratsDScale;
    private float mCongratsAlpha;
    private float mCongratsPosX;
    private float mCongratsPosY;
    private Sprite mCongratsSprite;

    // Ghost borders
    private int[] mGhostBorderPieceIndexes;
    private int mNumGhostBorders;
    private Sprite[] mGhostBorders;


    // Filling state
    private boolean mFilling;
    private boolean mEmptyCheckDir;

    // Count of moves in progress
    private int mMovingCount;
    private boolean mDoFinalExplosions;

    // Is win pending (timer ticking down)?
    private boolean mWinPending;
    private boolean mWinPendingVictory;
    public static final float sWinPendTime = 1.0f;
    private float mTimeWinPending;
    public static final float sBaseExplodeTime = 0.0f;
    public static final float sExplodeTimeInterval = 0.0115f;
    public static final float sBombExplodeTime = 0.7f;

    private int[] mGlowingGridObjects;
    private int mNumGlowingGridObjects;

    // Oil tiles
    private OilTile[] mOilTiles;
    private int[] mOilTileIndices;
    private int mNumOilTiles;

    /*
     * Letter matching
     */
    private int[] mHorizMatchingPositions;
    private int mNumHorizMatchingPositions;
    private int[] mVertMatchingPositions;
    private int mNumVertMatchingPositions;

    // Drops/clears queued?
    private int mPendingClears;


	/*
     * Level info
	 */
    private int mGridLen;

    /*
     * Sprinkles members (all-levels special
     * obstacle) begin
     */
    private int mSprinkleTileCount;
    private int mTotalSprinkleTiles;
    private Sprite mSprinkleSprite1;
    private Sprite mSprinkleSprite2;
    private int[] mSprinkleTiles;

	/*
     * Potential moves
	 */
    private int[] mPotentialMovePositions;
    private int mNumPotentialMovePositions;

    /*
     * Forks members and stuff begin
     */
    private int mAvailableForkPowerups;
    private Fork mFork;
    private boolean mForkMoving;

    private boolean mForkPowerupInProgress;
    private int mForkTapIndex;

    /*
     * Reset all gameplay state to defaults.
     */
    public final void reset()
    {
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
            mPendingDamageTypes[i] = 0;
            mSprinkleTiles[i] = 0;

            mGrid[i].Reset();
            // Type 0 is set after GridObject.Reset so every cell starts with that type.
            mGrid[i].Type = 0;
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
        // -1 means no quad is currently tapped; the same value marks "none" for mForkTapIndex and
        // the user swap slots.
        TapQuadIndex = -1;

        mEmptyCheckDir = false;
        mTimeStuck = 0.0f;

        // -1 means no win countdown is running; receivePowerups uses the same value when
        // cancelling one.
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

        mInitialized = false;
    }


    public String getTextureKeyForDigitChar(char c)
    {
        // Any character that is not '1' to '9' falls back to the zero digit texture.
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

    public final void receivePowerups(int powerups, int numPowerups)
    {

		/*
		 * Spawn bombs as needed
		 */
        if ((powerups & POWERUP_BOMB_PACK) != 0)
        {
            for (int i = 0; i < numPowerups; i++)
            {
                final int type = GetRandomPlayableObjectType();

                // Flavor is 1, 2 or 3; Math.abs keeps the remainder non-negative for negative
                // random ints, except Integer.MIN_VALUE, which stays negative.
                final int flavor = (Math.abs(Utilities.sRandom.nextInt()) % 3) + 1;

                transformMoveablePieces(type, flavor, 1, true);
            }

            // Each powerup block that transforms pieces runs fakeMove so the board reprocesses the
            // new pieces as if the player had moved.
            fakeMove();
        }

        /*
         * Perform supernova
         */
        if ((powerups & POWERUP_SUPERNOVA) != 0)
        {
            // Turns numPowerups moveable pieces into type 9 with flavor 0.
            transformMoveablePieces(9, 0, numPowerups, true);

            fakeMove();
        }

        /*
         * Add extra moves
         */
        if ((powerups & POWERUP_EXTRA_MOVES) != 0)
        {
            int numMovesToAdd = NUM_EXTRA_MOVES;

            // A positive count overrides the default of NUM_EXTRA_MOVES; zero or a negative count
            // uses the default of 6.
            if (numPowerups > 0)
            {
                numMovesToAdd = numPowerups;
            }

            // Clears the game-over trigger so the extra moves can be played.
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

            // The fork count is capped at 6 and replaces, rather than adds to, the current count.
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
            mWinPending = false;
            mWinPendingVictory = false;
            mTimeWinPending = -1.0f;

            Locked = false;
        }
    }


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
        // Up to 40 ghost borders can be shown; mNumGhostBorders counts how many of these sprites
        // are in use.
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
        // Holds up to 2 * sMaxBoardDimension potential move positions.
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
        // Per-level sizes are not known yet, so all buffers are sized for the maximum board and
        // reused.
        mParticleSystem = new ParticleCore();

        // reset() indexes every array allocated above, so it must run last.
        reset();
    }

    /*
     * Select a random playable piece type
     */
    public static int GetRandomPlayableObjectType()
    {
        // Returns a type in the range 3 to 8 inclusive.
        return Utilities.sRandom.nextInt(6) + 3;
    }


    public final void load()
    {
        mParticleSystem.createPreCachedParticleSets(mGame);

        mFork.load();

        for (int i = 0; i < mGrid.length; i++)
        {
            mGrid[i].load();
        }

        // The vortex sprite needs a texture, so it is created in load() rather than in the
        // constructor.
        mVortexSprite = new Sprite(mGame.getTexture("donuts/donut_super.png"));
    }

    /*
     * Simulate a move so the board processes its changes.
     */
    public final void fakeMove()
    {
        // Bumps the moving count first so moveEnded sees one move in flight, just as after a real
        // player move.
        mMovingCount++;

        moveEnded();
    }

    /*
     * Center the grid in the world and lay out the pieces
     */
    public final void center(float worldWidth, float worldHeight)
    {
        // Centers the grid's pixel rectangle in the world; e.g. an 800-wide world and a 400-pixel
        // grid give a left edge of 200.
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
        // The second sprinkle layer is drawn partly transparent.
        mSprinkleSprite2.setAlpha(0.6f);

        // Rows are laid out from the bottom row upward
        for (int i = mHeight - 1; i >= 0; i--)
        {
            for (int j = 0; j < mWidth; j++)
            {
                // Cells are stored row-major with row 0 at the top, so index = mWidth * row + col;
                // iterating rows from mHeight - 1 down places the bottom row at the lowest Y.
                GridObject obj = mGrid[mWidth * i + j];

                obj.setPosition(curX, curY);
                obj.setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
                obj.setScreenLockPos(curX, curY);

                curX += PlayScreen.sGridPixelDimension;
            }

            // Every row has the same width, so the last assignment is simply lowerLeftX + mWidth *
            // sGridPixelDimension.
            mLowerRightX = curX;
            curX = lowerLeftX;
            curY += PlayScreen.sGridPixelDimension;
            // After the loop ends on row 0 this holds the Y just above the top row, so mTopLeftY
            // ends up greater than mLowerRightY (Y grows upward).
            mTopLeftY = curY;
        }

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
        // initialize may run only once per reset(); reset() clears mInitialized so the same grid
        // can load another level.
        if (mInitialized)
        {
            throw new RuntimeException("already initialized");
        }

        // Rejects sizes that cannot fit the preallocated arrays, and boards where neither axis can
        // hold a run of sMinMatchLength pieces.
        if (width <= 0 || height <= 0 || width > sMaxBoardDimension || height > sMaxBoardDimension ||
                (width < sMinMatchLength && height < sMinMatchLength))
        {
            throw new RuntimeException("invalid dimensions");
        }

        mWidth = width;
        mHeight = height;
        mGridLen = mWidth * mHeight;
        mDoFinalExplosions = doFinalExplosions;

        // The level data must describe exactly one info per cell; any other count is refused
        // before any cell is touched.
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
            if (mGrid[i].Type == 11)
            {
                mGrid[i].setLetterActive(objects[i].IsLetterActive);

                int row = i / mWidth;

                // An active letter above the bottom row counts toward the letter columns on the
                // board, keyed by its own LetterColumn rather than its board column.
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

            if (mSprinkleTiles[i] > 0)
            {
                // mSprinkleTileCount and mTotalSprinkleTiles start equal here; reset() zeroes both
                // before a level loads.
                mSprinkleTileCount++;
                mTotalSprinkleTiles++;
            }

            // Only oil levels 1 to 4 create an oil tile; other values leave the cell without one.
            if (objects[i].OilLevel >= 1 && objects[i].OilLevel <= 4)
            {
                mOilTiles[i].Level = objects[i].OilLevel;
                // Oil tile indices are packed at the front of mOilTileIndices, so only the first
                // mNumOilTiles entries are meaningful.
                mOilTileIndices[mNumOilTiles] = i;
                mNumOilTiles++;
            }
        }

        TapQuadIndex = -1;
        TapQuadX = -1;
        TapQuadY = -1;

        mAvailableForkPowerups = 0;
        mForkTapIndex = -1;
        mAlertedOnlyPointsLeft = false;

        mInitialized = true;
    }

    private int mNumUnfilledLetterColumns;
    private boolean[] mColClickPlayed;
    private boolean[] mRowClickPlayed;
    private int mNumRowMatches;
    private int[] mRowMatches;
    private int mLetterDropColumnRadius;
    private int mNumSavedTypes;

    public static final int sMaxBoardDimension = 9;
    public static final int sMaxFreezeLevel = 3;
    public static final int sMaxAppleLevel = 3;
    public static final int sMaxSprinkleLevel = 2;

}
