package com.velmetor.donutparty.core;

// POJO
public class LevelScoreInfo {
    // Indicates if a level is skipped or not
    public boolean getSkipped() { return Skipped; }
    /**
     * The field names are the keys of a level's entry in the progress JSON, as in
     * {"Score":1000,"NumStars":1,"SuccessfulAttempts":1}.
     */
    public void setSkipped(boolean value) {
        Skipped = value;
    }
    private boolean Skipped;

    // The score that the player has gotten
    public long getScore() { return Score; }
    public void setScore(long value) {
        Score = value;
    }
    /**
     * Kept as a long. Nothing here checks it or the star count against a range.
     */
    private long Score;

    // The number of stars that the player has gotten
    public int getNumStars() { return NumStars; }
    public void setNumStars(int value) {
        NumStars = value;
    }
    private int NumStars;

    // The number of unsuccessful level attempts
    public int getFailedAttempts() { return FailedAttempts; }
    public void setFailedAttempts(int value) {
        FailedAttempts = value;
    }
    private int FailedAttempts;

    // The number of successful level attempts
    public int getSuccessfulAttempts() { return SuccessfulAttempts; }
    public void setSuccessfulAttempts(int value) {
        SuccessfulAttempts = value;
    }
    private int SuccessfulAttempts;

    /// The purchases from the level retry UI.
    public int getForkPurchases() { return ForkPurchases; }
    public void setForkPurchases(int value) { ForkPurchases = value; }
    private int ForkPurchases;

    public int getMovesPurchases() { return MovesPurchases; }
    public void setMovesPurchases(int value) { MovesPurchases = value; }
    private int MovesPurchases;

    public int getContinuePurchases() { return ContinuePurchases; }
    public void setContinuePurchases(int value) { ContinuePurchases = value; }
    private int ContinuePurchases;
}
