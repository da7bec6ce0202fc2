/*
 * Each constant is a distinct bit, so one int can hold several at once, combined with | and tested
 * with &; FROZEN | SPRINKLED is 8 | 32 = 40.
 */
package com.velmetor.donutparty.core;

/**
 * Bit flags for grid objects.
 */
public class GridObjectFlags {
    public static final int PLAYER_MOVEABLE = 1 << 0;
    
    public static final int RIGID = 1 << 1;
    
    public static final int PASS_THROUGH = 1 << 2;
    
    public static final int FROZEN = 1 << 3;
    
    public static final int POWDERED = 1 << 4;
    
    public static final int SPRINKLED = 1 << 5;
    
    public static final int DONT_RESHUFFLE = 1 << 6;
    
    public static final int SHELF = 1 << 7;
    
    public static final int BURNED = 1 << 8;
    
    private GridObjectFlags() {
    }
}
