/*
 * A mutable holder for a snapshot of a game in progress: timestamp, game state, position in the
 * city and level sequence, grid contents and size, move and score counters, four order values and
 * per-round clear counts. Every field is private with a plain getter and setter, and none of them
 * checks or converts values. Any consistency, such as grid dimensions against the array length, is
 * left to the code that fills it. Fields never set keep Java defaults: 0, false or null.
 */
package com.velmetor.donutparty.core;

import java.util.HashMap;

public class GamePlayStateInfo
{
    /**
     * Kept as text here, unlike the long timestamp in FacebookFriendList.
     */
    private String Timestamp;
    private DonutParty.GameState GameState;
    /**
     * Maps a string key to a LevelPreamblePowerupState. The setter keeps the caller's map itself,
     * not a copy, so later changes to that map show through.
     */
    private HashMap<String, LevelPreamblePowerupState> PreambleState;
    private int CurrentCityIndex;
    private int CurrentLevelIndex;
    private int ForksRemaining;
    private boolean WinPending;
    private boolean WinPendingVictory;
    /**
     * A flat array with separate width and height fields. The setter keeps the caller's array
     * reference, so edits made to it after saving change this snapshot.
     */
    private GridObjectInfo[] GridState;
    private int GridWidth;
    private int GridHeight;
    private int MovesTaken;
    private int BonusMoves;
    /**
     * Points and the three thresholds below are long, while the move counts above are int.
     */
    private long Points;
    private long MinPoints;
    private long MidPoints;
    private long MaxPoints;
    /**
     * Four separate int fields rather than an array, each with its own accessor pair.
     */
    private int Order0;
    private int Order1;
    private int Order2;
    private int Order3;
    private int BluesClearedThisRound;
    private int StripesClearedThisRound;
    private int SmallBombsClearedThisRound;
    private int SuperBombsClearedThisRound;

    public String getTimestamp() { return Timestamp; }
    public void setTimestamp(String timestamp) { Timestamp = timestamp; }

    public DonutParty.GameState getGameState() { return GameState; }
    public void setGameState(DonutParty.GameState gameState) { GameState = gameState; }

    public HashMap<String, LevelPreamblePowerupState> getPreambleState() { return PreambleState; }
    public void setPreambleState(HashMap<String, LevelPreamblePowerupState> preambleState) { PreambleState = preambleState; }

    public int getCurrentCityIndex() {return CurrentCityIndex;}
    public void setCurrentCityIndex(int currentCityIndex) {CurrentCityIndex = currentCityIndex;}

    public int getCurrentLevelIndex() {return CurrentLevelIndex;}
    public void setCurrentLevelIndex(int currentLevelIndex) {CurrentLevelIndex = currentLevelIndex;}

    public int getForksRemaining() {return ForksRemaining;}
    public void setForksRemaining(int forksRemaining) {ForksRemaining = forksRemaining;}

    /**
     * The boolean accessors use the get prefix rather than is.
     */
    public boolean getWinPending() {return WinPending;}
    public void setWinPending(boolean winPending) {WinPending = winPending;}

    public boolean getWinPendingVictory() {return WinPendingVictory;}
    public void setWinPendingVictory(boolean winPendingVictory) {WinPendingVictory = winPendingVictory;}

    public GridObjectInfo[] getGridState() { return GridState; }
    public void setGridState(GridObjectInfo[] gridState) { GridState = gridState; }

    public int getGridWidth() { return GridWidth; }
    public void setGridWidth(int gridWidth) { GridWidth = gridWidth; }

    public int getGridHeight() { return GridHeight; }
    public void setGridHeight(int gridHeight) { GridHeight = gridHeight; }

    public int getMovesTaken() {return MovesTaken;}
    public void setMovesTaken(int movesTaken) {MovesTaken = movesTaken;}

    public int getBonusMoves() {return BonusMoves;}
    public void setBonusMoves(int bonusMoves) {BonusMoves = bonusMoves;}

    public long getPoints() {return Points;}
    public void setPoints(long points) {Points = points;}

    public long getMinPoints() {return MinPoints;}
    public void setMinPoints(long minPoints) {MinPoints = minPoints;}

    public long getMidPoints() {return MidPoints;}
    public void setMidPoints(long midPoints) {MidPoints = midPoints;}

    public long getMaxPoints() {return MaxPoints;}
    public void setMaxPoints(long maxPoints) {MaxPoints = maxPoints;}

    public int getOrder0() {return Order0;}
    public void setOrder0(int order0) {Order0 = order0;}

    public int getOrder1() {return Order1;}
    public void setOrder1(int order1) {Order1 = order1;}

    public int getOrder2() {return Order2;}
    public void setOrder2(int order2) {Order2 = order2;}

    public int getOrder3() {return Order3;}
    public void setOrder3(int order3) {Order3 = order3;}

    public int getBluesClearedThisRound() { return BluesClearedThisRound; }
    public void setBluesClearedThisRound(int bluesClearedThisRound) { BluesClearedThisRound = bluesClearedThisRound; }

    public int getStripesClearedThisRound() { return StripesClearedThisRound; }
    public void setStripesClearedThisRound(int stripesClearedThisRound) { StripesClearedThisRound = stripesClearedThisRound; }

    public int getSmallBombsClearedThisRound() { return SmallBombsClearedThisRound; }
    public void setSmallBombsClearedThisRound(int smallBombsClearedThisRound) { SmallBombsClearedThisRound = smallBombsClearedThisRound; }

    public int getSuperBombsClearedThisRound() { return SuperBombsClearedThisRound; }
    public void setSuperBombsClearedThisRound(int superBombsClearedThisRound) { SuperBombsClearedThisRound = superBombsClearedThisRound; }

    /**
     * Static, so it can be created without an outer instance. It holds two counts per preamble
     * entry, both 0 until set.
     */
    public static class LevelPreamblePowerupState
    {
        private int NumSupers;
        private int NumCombos;

        public int getNumSupers() {return NumSupers;}
        public void setNumSupers(int numSupers) {NumSupers = numSupers;}

        public int getNumCombos() {return NumCombos;}
        public void setNumCombos(int numCombos) {NumCombos = numCombos;}
    }
}
