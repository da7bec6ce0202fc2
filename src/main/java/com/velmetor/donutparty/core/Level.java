/*
 * Bundles a level's metadata, grid model and goals into one record.
 */
package com.velmetor.donutparty.core;

public final class Level
{
    public Meta LevelMeta;
    public GridModel LevelGrid;
    public LevelGoals LevelGoals;
}
