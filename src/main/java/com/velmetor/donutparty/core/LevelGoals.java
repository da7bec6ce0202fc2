/*
 * Limits and goals for one level: time, moves, points, orders and word.
 */
package com.velmetor.donutparty.core;

public final class LevelGoals
{
    public int TimeLimitSeconds;
    public int MovesAllowed;
    public boolean MustCompleteAll;

    public PointsGoalDesc Points;
    public OrderGoalDesc[] Orders;
    public WordGoalDesc Word;
}
