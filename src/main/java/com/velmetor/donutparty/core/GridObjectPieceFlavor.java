/*
 * Integer codes for piece flavors 0 to 4; NUM_OBJECT_FLAVORS is their count and the multiplier
 * GoalsManager uses when building order keys.
 */
package com.velmetor.donutparty.core;

public class GridObjectPieceFlavor {
	public static final int PLAIN = 0;
	public static final int STRIPED_H = 1;
	public static final int STRIPED_V = 2;
	public static final int SMALL_BOMB = 3;
	public static final int BURNED = 4;

	public static final int NUM_OBJECT_FLAVORS = 5;

	private GridObjectPieceFlavor() {
	}
}
