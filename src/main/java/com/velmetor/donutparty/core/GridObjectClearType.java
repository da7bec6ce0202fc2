/*
 * Integer codes for how a grid object is cleared, from not at all to normal, stripes, bombs and
 * fill; the class is never instantiated.
 */
package com.velmetor.donutparty.core;

public class GridObjectClearType {
    public static final int DO_NOT_CLEAR = 0;
    public static final int NORMAL = 1;
    public static final int STRIPE_HORIZ = 2;
    public static final int STRIPE_VERT = 3;
    public static final int LBOMB = 4;
    public static final int BOMB = 5;
    public static final int FILL = 6;
    
    private GridObjectClearType() {
    }
}
