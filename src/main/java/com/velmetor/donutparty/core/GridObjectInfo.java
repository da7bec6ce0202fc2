/*
 * Mutable record of one grid object: its type and flavor codes, a flag word, letter data and level
 * counts.
 */
package com.velmetor.donutparty.core;

/**
 * An object in the GridModel.
 */
public final class GridObjectInfo {
    public int GridObjectType;
	public int GridObjectFlavor;
	public int GridObjectFlags;
	public boolean IsLetterActive;
	public int Letter;
	public int LetterColumn;
	public int FreezeLevel;
	public int SprinkleLevel;
	public int AppleLevel;
	public int OilLevel;
}
