package com.velmetor.donutparty.core;

/**
 * Mutable per-level progress record; fields mirror LevelScoreInfo for serialization.
 */
public class LevelInfo
{
    private String mLevelFilePath;

    private String mUniqueId;

    /// The number of times we have failed at the level.
    private int mFailedAttempts;

    /// The number of times we have successfully completed the level.
    private int mSuccessfulAttempts;

    /// Indicates that the level has been completed
    private boolean mCompleted;

    /// Indicates if the level is enabled or not
    private boolean mEnabled;

    /// true if the player skipped this level
    private boolean mSkipped;

    /// The score for this level
    private long mScore;

    /// The number of stars for this level
    private int mNumStars;

    /// The purchases from the level retry UI.
    private int mForkPurchases;
    private int mMovesPurchases;
    private int mContinuePurchases;

    /**
     * Levels start disabled, incomplete and with no attempts or purchases; mNumStars is left at
     * its zero default.
     */
    public LevelInfo(String filePath, String id)
    {
        mLevelFilePath = filePath;
        mUniqueId = id;
        mFailedAttempts = 0;
        mSuccessfulAttempts = 0;
        mCompleted = false;
        mEnabled = false;
        mSkipped = false;
        mScore = 0;
        mForkPurchases = 0;
        mMovesPurchases = 0;
        mContinuePurchases = 0;
    }

    public String getUniqueId() { return mUniqueId;}
    /**
     * The counters have no upper bound and would overflow past Integer.MAX_VALUE.
     */
    public void addFailedAttempt() { mFailedAttempts += 1; }
    public void addSuccessfulAttempt() { mSuccessfulAttempts += 1; }

    public boolean getCompleted() { return mCompleted; }
    public void setCompleted(boolean value) { mCompleted = value; }

    public boolean getEnabled() { return mEnabled; }
    public void setEnabled(boolean value) { mEnabled = value; }

    public boolean getSkipped() { return mSkipped; }
    public void setSkipped(boolean value) { mSkipped = value; }

    public long getScore() { return mScore; }
    public void setScore(long value) {
        mScore = value;
    }

    public int getNumStars() { return mNumStars; }
    public void setNumStars(int value) {
        mNumStars = value;
    }

    public String getFilePath() { return mLevelFilePath; }
    /**
     * Only the path changes; the unique id has no setter and stays fixed.
     */
    public void setFilePath(String value) {
        mLevelFilePath = value;
    }
    public int getFailedAttempts() { return mFailedAttempts; }
    public void setFailedAttempts(int value) {
        mFailedAttempts = value;
    }

    public int getSuccessfulAttempts() { return mSuccessfulAttempts; }
    public void setSuccessfulAttempts(int value) {
        mSuccessfulAttempts = value;
    }

    public int getForkPurchases() { return mForkPurchases; }
    public void setForkPurchases(int value) { mForkPurchases = value; }

    public int getMovesPurchases() { return mMovesPurchases; }
    public void setMovesPurchases(int value) { mMovesPurchases = value; }

    public int getContinuePurchases() { return mContinuePurchases; }
    public void setContinuePurchases(int value) { mContinuePurchases = value; }
}
