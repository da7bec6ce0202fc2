/*
 * Tracks a level's goals (up to four order goals, one points goal and one word goal) and decides
 * when the level is won or lost. Call reset, then initialize, then add goals. Each call to
 * updateGoals refreshes the moves left, advances the goals and moves the state from playing to
 * pending win or lost, telling the grid through winPending. All order goals together count as one
 * goal in the totals. Goals report completion back through goalCompleted, and keepPlaying puts a
 * finished level back into play with extra moves.
 */
package com.velmetor.donutparty.core;

import java.util.HashMap;

public class GoalsManager {
    
    /**
     * Allocates the four order slots and the single points and word goals once; levels reuse them
     * through reset instead of creating new goals.
     */
    public GoalsManager(IGameplayContainer gameplayContainer) {
        this.mGameplayContainer = gameplayContainer;
        this.mOrderGoals = new OrderGoal[sMaxOrderGoals];
        for (int i=0; i<sMaxOrderGoals; i++) {
            this.mOrderGoals[i] = new OrderGoal(this);
        }
        this.mOrderGoalsByKey = new HashMap<Integer, OrderGoal>(sMaxOrderGoals);
        this.mPointsGoal = new PointsGoal(this);
        this.mWordGoal = new WordGoal(this);
    }
    
    /**
     * Puts every counter back to its unset value and resets each goal object, so the next level
     * starts from STATE_NOTHING and must be initialized again.
     */
    public final void reset() {
        this.mCityIndex = -1;
        this.mLevelIndex = -1;
        this.mMovesAllowed = -1;
        this.mMovesLeft = -1;
        this.mMustCompleteAllGoals = false;
        this.mGoalsLeftToComplete = -1;
        this.mTotalGoals = 0;
        this.mOrderGoalsRemaining = 0;
        this.mHasPointsGoal = false;
        this.mHasWordGoal = false;
        this.mNumOrderGoals = 0;
        this.mWordGoal.reset();
        this.mPointsGoal.reset();
        for (int i=0; i<sMaxOrderGoals; i++) {
            this.mOrderGoals[i].reset();
        }
        this.mOrderGoalsByKey.clear();
        this.mState = STATE_NOTHING;
        this.mInitialized = false;
    }
    
    /**
     * Throws if called twice without reset. It zeroes mTotalGoals but leaves the goal flags and
     * mGoalsLeftToComplete as they are, so run reset first and add goals only afterwards;
     * setPointsGoal reads the mode stored here.
     */
    public final void initialize(int CityIndex, int levelNumber, long highScore, int movesAllowed, boolean mustcompleteAllGoals) {
        if (mInitialized) {
            throw new RuntimeException("already initialized");
        }
        this.mCityIndex = CityIndex;
        this.mLevelIndex = levelNumber;
        mMustCompleteAllGoals = mustcompleteAllGoals;
        mTotalGoals = 0;
        mMovesAllowed = movesAllowed;
        mMovesLeft = mMovesAllowed;
        mOrderGoalsRemaining = 0;
        mState = STATE_PLAYING;
        mOrderGoalsByKey.clear();
        mInitialized = true;
    }
    
    public IGameplayContainer getContainer() {
        return this.mGameplayContainer;
    }
    
    /**
     * Fills the next free slot and indexes it by type times NUM_OBJECT_FLAVORS plus flavor, so
     * type 4 with flavor 1 gets key 21. A second goal for the same pair replaces the first in the
     * map, and clearedPiece then updates only the later one. Only the first order goal calls
     * goalAdded, which makes the whole group count as one goal.
     */
    public final void addOrderGoal(int pieceType, int pieceFlavor, int targetNumber) {
        if (mNumOrderGoals >= sMaxOrderGoals) {
            throw new RuntimeException("already at max orders");
        }
        if (targetNumber <= 0) {
            throw new RuntimeException("must target >= 0");
        }
        mOrderGoals[mNumOrderGoals].init(pieceType, pieceFlavor, targetNumber, mNumOrderGoals);
        mOrderGoals[mNumOrderGoals].setUiCount(targetNumber);
        mOrderGoalsByKey.put(pieceType * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + pieceFlavor, mOrderGoals[mNumOrderGoals]);
        mNumOrderGoals ++;
        if (mNumOrderGoals == 1) {
            goalAdded();
        }
        mOrderGoalsRemaining = mNumOrderGoals;
    }
    
    public final OrderGoal getOrderGoal(int orderIndex) {
        if (orderIndex >= 0 && orderIndex < mNumOrderGoals) {
            return mOrderGoals[orderIndex];
        } else {
            return null;
        }
    }
    
    /**
     * Returns null until setWordGoal runs, whereas getPointsGoal always hands back its object.
     */
    public final WordGoal getWordGoal() {
        if (mHasWordGoal) {
            return mWordGoal;
        } else {
            return null;
        }
    }
    
    /**
     * Passes the all-goals mode from initialize to the points goal, so initialize must come first;
     * a second call throws.
     */
    public final void setPointsGoal(long minPoints, long midPoints, long maxPoints, boolean mustClearSprinkles) {
        if (this.mHasPointsGoal) {
            throw new RuntimeException("already set points");
        }
        this.mPointsGoal.init(minPoints, midPoints, maxPoints, mustClearSprinkles, this.mMustCompleteAllGoals);
        goalAdded();
        mHasPointsGoal = true;
    }
    
    public final boolean hasPointsGoal() {
        return this.mHasPointsGoal;
    }
    
    public final PointsGoal getPointsGoal() {
        return this.mPointsGoal;
    }
    
    public boolean getHasWordGoal() {
        return this.mHasWordGoal;
    }
    
    public final void setWordGoal(String word, int letterDropColumnRadius, int maxLettersOnBoard) {
        if (mHasWordGoal) {
            throw new RuntimeException("already set word");
        }
        this.mWordGoal.init(word, letterDropColumnRadius, maxLettersOnBoard);
        goalAdded();
        mHasWordGoal = true;
    }
    
    /**
     * The first call lifts the unset -1 to 0 before counting, so one goal leaves both counters at
     * 1.
     */
    public final void goalAdded() {
        if (this.mGoalsLeftToComplete < 0) {
            this.mGoalsLeftToComplete = 0;
        }
        this.mGoalsLeftToComplete ++;
        this.mTotalGoals ++;
    }
    
    public final void goalCompleted() {
        this.mGoalsLeftToComplete --;
    }
    
    /** Moves left for the bonus and the stars; a level with no move limit (-1) has none left. */
    public final int getMovesLeft() {
        return Math.max(0, this.mMovesLeft);
    }
    
    public final int getNumOrdersLeft() {
        return this.mOrderGoalsRemaining;
    }
    
    public final int getCurOrderCount(int orderIndex) {
        if (orderIndex >= 0 && orderIndex < mNumOrderGoals) {
            return mOrderGoals[orderIndex].getCurrentNumber();
        } else {
            return -1;
        }
    }
    
    public final int getTargetOrderCount(int orderIndex) {
        if (orderIndex >= 0 && orderIndex < mNumOrderGoals) {
            return mOrderGoals[orderIndex].getTargetNumber();
        } else {
            return -1;
        }
    }
    
    /**
     * Each argument is the count still needed for slots 0 to 3; a value below 0, or a slot not yet
     * added, is skipped. The current count becomes target minus that value, so target 10 with 3
     * still needed gives current 7 and UI count 3.
     */
    public final void orderGoalNumbers(int order0, int order1, int order2, int order3) {
        if (this.mNumOrderGoals > 0) {
            if (order0 > -1 && this.mNumOrderGoals >= 1) {
                this.mOrderGoals[0].setCurrentNumber(this.mOrderGoals[0].getTargetNumber() - order0);
                this.mOrderGoals[0].setUiCount(this.mOrderGoals[0].getTargetNumber() - this.mOrderGoals[0].getCurrentNumber());
                if (this.mOrderGoals[0].CompletedState == Goal.STATE_COMPLETED_SUCCESS) {
                    mOrderGoalsRemaining --;
                }
            }
            if (order1 > -1 && this.mNumOrderGoals >= 2) {
                this.mOrderGoals[1].setCurrentNumber(this.mOrderGoals[1].getTargetNumber() - order1);
                this.mOrderGoals[1].setUiCount(this.mOrderGoals[1].getTargetNumber() - this.mOrderGoals[1].getCurrentNumber());
                if (this.mOrderGoals[1].CompletedState == Goal.STATE_COMPLETED_SUCCESS) {
                    mOrderGoalsRemaining --;
                }
            }
            if (order2 > -1 && this.mNumOrderGoals >= 3) {
                this.mOrderGoals[2].setCurrentNumber(this.mOrderGoals[2].getTargetNumber() - order2);
                this.mOrderGoals[2].setUiCount(this.mOrderGoals[2].getTargetNumber() - this.mOrderGoals[2].getCurrentNumber());
                if (this.mOrderGoals[2].CompletedState == Goal.STATE_COMPLETED_SUCCESS) {
                    mOrderGoalsRemaining --;
                }
            }
            if (order3 > -1 && this.mNumOrderGoals >= 4) {
                this.mOrderGoals[3].setCurrentNumber(this.mOrderGoals[3].getTargetNumber() - order3);
                this.mOrderGoals[3].setUiCount(this.mOrderGoals[3].getTargetNumber() - this.mOrderGoals[3].getCurrentNumber());
                if (this.mOrderGoals[3].CompletedState == Goal.STATE_COMPLETED_SUCCESS) {
                    mOrderGoalsRemaining --;
                }
            }
        }
    }
    
    /**
     * Only acts while order goals remain. An exact type and flavor match docks that goal's UI
     * count; otherwise a striped piece falls back to the goal under key 6, then key 7, and a small
     * bomb checks key flavor plus 5, which is 8.
     */
    public final void clearedPiece(int objectType, int objectFlavor) {
        if (this.mOrderGoalsRemaining > 0 && this.mNumOrderGoals != 0) {
            int key = objectType * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS + objectFlavor;
            if (mOrderGoalsByKey.containsKey(key)) {
                mOrderGoalsByKey.get(key).dockUiCount();
            } else {
                boolean isStriped = objectFlavor == GridObjectPieceFlavor.STRIPED_H || objectFlavor == GridObjectPieceFlavor.STRIPED_V;
                if (isStriped) {
                    if (mOrderGoalsByKey.containsKey(6)) {
                        mOrderGoalsByKey.get(6).dockUiCount();
                    } else if (mOrderGoalsByKey.containsKey(7)) {
                        mOrderGoalsByKey.get(7).dockUiCount();
                    }
                } else {
                    if (objectFlavor == GridObjectPieceFlavor.SMALL_BOMB) {
                        key = objectFlavor + 5;
                        if (mOrderGoalsByKey.containsKey(key)) {
                            mOrderGoalsByKey.get(key).dockUiCount();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * With boardChanged false no goal advances and moves are not recounted; only the hint and the
     * end conditions are checked.
     */
    public final void updateGoals(GameGrid grid, float dt, boolean boardChanged) {
        if (mGoalsLeftToComplete >= 0) {
            boolean forceFinish = false;
            forceFinish |= this.mGoalsLeftToComplete == 0;
            if (boardChanged) {
                // Moves are recounted only while some remain, so a level with no limit (-1) is
                // never counted and reaching 0 stops the recount. For example, 20 allowed, 5 taken
                // and 2 bonus gives 17.
                if (mMovesLeft > 0) {
                    mMovesLeft = mMovesAllowed - grid.getMovesTaken() + grid.getBonusMoves();
                    mGameplayContainer.setMovesLeft(mMovesLeft);
                    forceFinish |= this.mMovesLeft == 0;
                }
                // -------------------------------------------------
                if (this.mOrderGoalsRemaining > 0 && this.mNumOrderGoals != 0) {
                    // Only unfinished orders are updated, and mOrderGoalsRemaining drops on the
                    // pass where an order ends in success or failure, so each order is counted
                    // once here.
                    for (int i=0; i<this.mNumOrderGoals; i++) {
                        if (this.mOrderGoals[i].CompletedState != Goal.STATE_COMPLETED_SUCCESS) {
                            this.mOrderGoals[i].update(grid, dt);
                            if (this.mOrderGoals[i].CompletedState == Goal.STATE_COMPLETED_SUCCESS || this.mOrderGoals[i].CompletedState == Goal.STATE_COMPLETED_FAILURE) {
                                this.mOrderGoalsRemaining --;
                            }
                        }
                    }
                    // The block is entered only while orders remain, so the group reports one
                    // goalCompleted on the pass its last order ends. The level finishes at once if
                    // there is no points goal, or if the points goal already succeeded and not
                    // every goal is required.
                    if (this.mOrderGoalsRemaining == 0) {
                        this.goalCompleted();
                        if (!this.mHasPointsGoal || (this.mPointsGoal.CompletedState == Goal.STATE_COMPLETED_SUCCESS && !this.mMustCompleteAllGoals)) {
                            forceFinish = true;
                        }
                    }
                }
                if (this.mHasPointsGoal) {
                    this.mPointsGoal.update(grid, dt);
                    // points goal exception.
                    // if they managed to get the correct points AND complete the order goals,
                    // force finish it.
                    if (this.mPointsGoal.CompletedState == Goal.STATE_COMPLETED_SUCCESS && this.mMustCompleteAllGoals) {
                        // In all-goals mode this also needs the word goal, if there is one, to be
                        // out of progress.
                        if ((this.mNumOrderGoals == 0 || (this.mNumOrderGoals > 0 && this.mOrderGoalsRemaining == 0))
                                && (!this.mHasWordGoal || this.mWordGoal.CompletedState != Goal.STATE_IN_PROGRESS)) {
                            forceFinish = true;
                        }
                    }
                    // In any-goal mode a lost level finishes again once the points goal has
                    // settled either way.
                    if (!this.mMustCompleteAllGoals && this.mState == STATE_LOST && this.mPointsGoal.CompletedState != Goal.STATE_IN_PROGRESS) {
                        forceFinish = true;
                    }
                }
                if (this.mHasWordGoal) {
                    this.mWordGoal.update(grid, dt);
                }
            }
            // Warns the grid on every pass while play continues with one goal left, the points
            // goal still in progress and its sprinkles done.
            if (!forceFinish
                    && mState == STATE_PLAYING
                    && this.mGoalsLeftToComplete == 1
                    && this.mHasPointsGoal
                    && this.mPointsGoal.CompletedState == Goal.STATE_IN_PROGRESS
                    && this.mPointsGoal.sprinklesCompleted()) {
                grid.alertOnlyPointsLeft();
            }
            // The result is judged when forced, in all-goals mode once none are left, and
            // otherwise once any goal has completed; with 2 goals and 1 left, any-goal mode judges
            // here.
            if (((this.mState == STATE_PLAYING) || (this.mState == STATE_LOST))
                    && (forceFinish || ((this.mMustCompleteAllGoals ? (this.mGoalsLeftToComplete == 0) : (this.mGoalsLeftToComplete < this.mTotalGoals))))) {
                int numSuccess = 0;
                if (this.mHasWordGoal && this.mWordGoal.CompletedState == Goal.STATE_COMPLETED_SUCCESS) {
                    numSuccess ++;
                }
                // The order group counts as one success once no order remains.
                if (this.mNumOrderGoals > 0 && this.mOrderGoalsRemaining == 0) {
                    numSuccess ++;
                }
                if (this.mHasPointsGoal && this.mPointsGoal.CompletedState == Goal.STATE_COMPLETED_SUCCESS) {
                    numSuccess ++;
                }
                // All-goals mode needs every goal, such as 2 successes of 2; any-goal mode needs
                // just one.
                boolean wonLevel = this.mMustCompleteAllGoals ? (numSuccess == this.mTotalGoals) : (numSuccess > 0);
                this.mState = wonLevel ? STATE_PENDING_WIN : STATE_LOST;
                if (this.mState == STATE_PENDING_WIN) {
                    grid.winPending(true);
                } else if (this.mState == STATE_LOST) {
                    grid.winPending(false);
                }
            }
        }
    }
    
    /**
     * Returns to playing from any state and adds GameGrid.NUM_EXTRA_MOVES to the stored moves
     * left.
     */
    public final void keepPlaying() {
        this.mState = STATE_PLAYING;
        this.mMovesLeft += GameGrid.NUM_EXTRA_MOVES;
    }
    
    /**
     * Without a points goal there are no stars; otherwise the points goal rates the level using
     * the moves left, clamped at 0.
     */
    public final int getNumStars(GameGrid grid) {
       return !this.mHasPointsGoal ? 0 : this.mPointsGoal.getCompletionLevelGivenMovesLeft(grid, getMovesLeft());
    }
    
    private IGameplayContainer mGameplayContainer;
    private int mState;
    private boolean mInitialized;
    private int mCityIndex;
    private int mLevelIndex;
    private int mMovesAllowed;
    private int mMovesLeft;
    private boolean mMustCompleteAllGoals;
    // at the start of the level starts as -1
    // to let the loading progress without
    // the goals complete check.
    private int mGoalsLeftToComplete;
    private int mTotalGoals;
    
    /**
     * Fixed slots; only the first mNumOrderGoals are in use, and the rest keep their reset state.
     */
    private OrderGoal[] mOrderGoals;
    /**
     * Keyed by type times NUM_OBJECT_FLAVORS plus flavor.
     */
    private HashMap<Integer, OrderGoal> mOrderGoalsByKey;
    /**
     * Orders not yet ended; the order group is done when this reaches 0.
     */
    private int mOrderGoalsRemaining;
    private boolean mHasPointsGoal;
    private PointsGoal mPointsGoal;
    
    private boolean mHasWordGoal;
    private WordGoal mWordGoal;
    
    private int mNumOrderGoals;
    
    // CONSTANTS --------------------------------------------------------------
        
    public static final int sMaxOrderGoals = 4;
        
    public static final int STATE_NOTHING = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_LOST = 2;
    public static final int STATE_PENDING_WIN = 3;
    public static final int STATE_WIN = 4;
}
