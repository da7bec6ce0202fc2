/*
 * Base for one level goal that reports to the GoalsManager owning it. Subclasses implement update
 * to move CompletedState from in progress to success or failure. notifyFinished tells the manager
 * only once per reset, so repeat calls never count a goal twice.
 */
package com.velmetor.donutparty.core;

public abstract class Goal {
    
    // FLOW CONTROL -----------------------------------------------------------

    
    
    public Goal(GoalsManager goalsManager) {
        this.mGoalsManager = goalsManager;
        if (mGoalsManager == null) {
            throw new RuntimeException("goalsManager cannot be null");
        }
        // Because reset runs here, a subclass override of reset runs before the subclass
        // constructor body.
        this.reset();
    }
    
    public abstract void update(GameGrid grid, float dt);
    
    public void notifyFinished() {
        if(!this.mNotified) {
            this.mGoalsManager.goalCompleted();
            this.mNotified = true;
        }
    }
    
    public void reset() {
        this.mNotified = false;
        this.CompletedState = Goal.STATE_IN_PROGRESS;
    }
    
    // FIELDS -----------------------------------------------------------------
    
    public int CompletedState;
    private boolean mNotified;
    protected GoalsManager mGoalsManager;
    
    // CONSTANTS --------------------------------------------------------------
    
    public static final int STATE_IN_PROGRESS = 0;
    public static final int STATE_COMPLETED_SUCCESS = 1;
    public static final int STATE_COMPLETED_FAILURE = 2;
    
}
