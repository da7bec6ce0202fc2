package com.velmetor.donutparty.core;

// All the information about a PointsGoal
public class PointsGoalDesc 
{
	// How many points we need to get the level complete.
	public long MinPoints;
	/**
	 * Same ordering rule as PointsGoal.init: min < mid < max.
	 */
	public long MidPoints;
	public long MaxPoints;
	
	// Do we need to clear sprinkles?
	public boolean MustClearSprinkles;
}
