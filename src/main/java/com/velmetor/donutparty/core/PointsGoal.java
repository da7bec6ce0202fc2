package com.velmetor.donutparty.core;

// Goal for getting a certain number of points.
public class PointsGoal extends Goal 
{
	// Are we triggering the completion on the finished, or in the update?
	private boolean mTriggerOnFinished;
	
	// How many points we need to get the level complete.
	private long mMinPoints;
	/**
	 * Expected to rise strictly: min < mid < max, unless the sanity check in init is bypassed by
	 * all being -1.
	 */
	private long mMidPoints;
	private long mMaxPoints;
	
	// What our completion level is.
	private int mCompletionLevel;
	
	// Do we need to clear sprinkles?
	private boolean mMustClearSprinkles;
	// If our main goal has been completed, what's the sprinkle status?
	private boolean mSprinklesCompleted;
	
	public PointsGoal(GoalsManager mgr)
	{
		// Call base constructor.
		super(mgr);
	}
	
	// Initialize what we need to get the goal.
	final public void init(long minPoints, long midPoints, long maxPoints, boolean mustClearSprinkles, boolean triggerOnFinished)
	{
		// Ensure the points are at least sane.
		if ( (midPoints != -1L || midPoints != -1L || maxPoints != -1L) &&
			 (minPoints >= midPoints || midPoints >= maxPoints) )
		{
			// The first clause repeats midPoints, so minPoints alone never decides it; with mid
			// and max both -1 it is skipped, otherwise any non-increasing order throws.
			throw new RuntimeException("bad points values");
		}
		
		// Copy parameters.
		mMinPoints = minPoints;
		mMidPoints = midPoints;
		mMaxPoints = maxPoints;
		mCompletionLevel = 0;
		mMustClearSprinkles = mustClearSprinkles;
		mSprinklesCompleted = false;
		mTriggerOnFinished = triggerOnFinished;
		
		// Only the sprinkle variant resets CompletedState; otherwise it keeps whatever the base
		// class set.
		if (mMustClearSprinkles)
		{
			// Initialize so that we don't claim to be done until we really are.
			CompletedState = STATE_IN_PROGRESS;
		}
	}
	
	final public int getCompletionLevel()
	{
		return mCompletionLevel;
	}
	
	// Return how complete the level would be if you could move all the rest of the moves left into points.
	final public int getCompletionLevelGivenMovesLeft(GameGrid grid, int movesLeftFactoredIn)
	{
		// Compute total factored points.
		long totalPoints = grid.getPoints() + (long) 1000 * movesLeftFactoredIn;
		
		// Find what level that corresponds to.
		boolean metGoldGoals = false;
		// Checked from highest down so the first match wins; e.g. 4000 points plus 2 moves gives
		// 6000, which beats a max of 5000 and returns 3.
		metGoldGoals = totalPoints >= mMaxPoints;
		if (metGoldGoals)
			return 3;
			
		boolean metSilverGoals = false;
		metSilverGoals = totalPoints >= mMidPoints;
		if (metSilverGoals)
			return 2;
			
		boolean metMinGoals = false;
		metMinGoals = totalPoints >= mMinPoints;
		if (metMinGoals)
			return 1;
		
		return 0;
	}
	
	public boolean getMustClearSprinkles()
	{
		return mMustClearSprinkles;
	}
	
	final public long getMinPoints()
	{
		return mMinPoints;
	}
	
	final public long getMidPoints()
	{
		return mMidPoints;
	}
	
	final public long getMaxPoints()
	{
		return mMaxPoints;
	}
	
	public boolean sprinklesCompleted()
	{
		return mSprinklesCompleted;
	}
	
	// Notify the goal it should update itself.
	@Override
	public void update(GameGrid grid, float elapsedTimeSec)
	{
		boolean minPoints = false;
		minPoints = grid.getPoints() >= mMinPoints;
		
		if (mMustClearSprinkles)
		{
			mSprinklesCompleted = !grid.sprinklesExist();
			// Level 1 needs both the minimum points and no sprinkles left on the grid.
			mCompletionLevel = (!grid.sprinklesExist() && minPoints) ? 1 : 0;
		}
		else
		{
			mCompletionLevel = minPoints ? 1 : 0;
		}

		// Mid and max only raise the level once level 1 is reached, so high points with sprinkles
		// still present stay at 0.
		if (mCompletionLevel > 0)
		{
			if (grid.getPoints() >= mMidPoints)
				mCompletionLevel = 2;
			if (grid.getPoints() >= mMaxPoints)
				mCompletionLevel = 3;
		}

		if (mMustClearSprinkles)
		{
			// Once CompletedState is success this block is skipped, so notifyFinished fires at most once
			// per run of reaching the goal here.
			if (minPoints && !grid.sprinklesExist() && CompletedState != STATE_COMPLETED_SUCCESS)
			{
				// Only notify when not already finished and not failed.
				if (CompletedState != STATE_COMPLETED_FAILURE && CompletedState != STATE_COMPLETED_SUCCESS)
					notifyFinished();
				
				CompletedState = STATE_COMPLETED_SUCCESS;
			}
		}
		else
		{
			if (minPoints)
			{
				// Without triggerOnFinished the goal still marks itself complete but never
				// notifies; in this branch the notify repeats on every update while the points
				// stay met.
				if (mTriggerOnFinished)
					notifyFinished();
				CompletedState = STATE_COMPLETED_SUCCESS;
			}
		}
	}
}
