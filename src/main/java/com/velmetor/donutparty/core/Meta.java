/*
 * Plain public fields for per-level settings: HUD card image and text, background, score and three
 * flags.
 */
package com.velmetor.donutparty.core;

public final class Meta {

    public String InitHudCardImagePath;
    public String InitHudCardTextRsrc;
    public String BackgroundImagePath;
    public int Score;
    public boolean DoFinalExplosions;
    public boolean DoMovesPanic;
    public boolean AutoDismissHudCard;
    
}
