/*
 * Integer codes for what a grid slot holds, from holes, empty cells and walls through the donut
 * kinds to dollops, letters and apples. Codes run from 0 to 12 without gaps, and NUM_OBJECT_TYPES
 * is their count, 13.
 */
package com.velmetor.donutparty.core;

public class GridObjectType {
	
	private GridObjectType() {}
	
	public static final int HOLE = 0;
	public static final int EMPTY = 1;
	public static final int WALL = 2;

	public static final int DONUT_ORANGE_BAR = 3;
	public static final int DONUT_PURPLE_JELLY = 4;
	public static final int DONUT_PINK_HEART = 5;
	public static final int DONUT_YELLOW_TWIST = 6;
	public static final int DONUT_BLUE_ROUND = 7;
	public static final int DONUT_GREEN_HOLES = 8;
	public static final int DONUT_SUPER_BOMB = 9;

	public static final int DOLLOP = 10;
	public static final int LETTER = 11;
	public static final int APPLE = 12;

	public static final int NUM_OBJECT_TYPES = 13;
	
}
