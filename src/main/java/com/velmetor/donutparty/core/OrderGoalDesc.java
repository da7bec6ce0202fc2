/*
 * Data holder for an order's piece type, flavor and target count.
 */
package com.velmetor.donutparty.core;

public final class OrderGoalDesc
{
	public int PieceType;
	public int PieceFlavor;
	public int TargetNumber;
}
