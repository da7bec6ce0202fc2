package com.velmetor.donutparty.core;

// Describes the presets of powerups hand to player on a level
public class LevelPreamblePowerupState {
    // number of combos on layout on this level
    private int mNumCombos;

    // number of super donuts on layout on this level
    private int mNumSupers;

    public int getNumCombos() {
        return mNumCombos;
    }

    public int getNumSupers() {
        return mNumSupers;
    }

    public void setNumCombos(int value) {
        mNumCombos = value;
    }

    public void setNumSupers(int value) {
        mNumSupers = value;
    }
}
