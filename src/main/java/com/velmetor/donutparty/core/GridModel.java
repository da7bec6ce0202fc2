/*
 * Plain mutable holder of a grid's size, oil settings and objects.
 */
package com.velmetor.donutparty.core;

public final class GridModel {
    public int Width;
    public int Height;
    public int TurnsToNewOil;
    public int MaxOilPieces;
    public GridObjectInfo[] GridObjectsArray;
}
