/*
 * Holds an oil tile's public Level, its grid, and the level limits 1 and 4.
 */
package com.velmetor.donutparty.core;

public class OilTile {
    public int Level;

    public static final int sMinLevel = 1;
    public static final int sMaxLevel = 4;
    
    private GameGrid mGrid;
    
    public OilTile(GameGrid grid) {
        mGrid = grid;
    }

}
