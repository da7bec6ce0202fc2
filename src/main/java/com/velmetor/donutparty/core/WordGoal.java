/*
 * Tracks a goal that succeeds once the grid reports no unfilled letter columns. init stores the
 * word, drop radius and on-board letter cap for other code to read, and update polls the grid each
 * tick while the goal is in progress.
 */
package com.velmetor.donutparty.core;

/**
 * Goal for the player to spell out certain words.
 */
public class WordGoal extends Goal {
    private String mWord;
    private int mLetterDropColumnRadius;
    private int mMaxLettersOnBoard;

    public WordGoal(GoalsManager gm) {
        super(gm);
    }

    public void init(String word, int letterDropColumnRadius, int maxLettersOnBoard) {
        // Reset runs before the new values are stored, so a reused goal starts again from the base
        // state.
        reset();
        mWord = word;
        mLetterDropColumnRadius = letterDropColumnRadius;
        mMaxLettersOnBoard = maxLettersOnBoard;
    }

    public final int getLetterDropColumnRadius() {
        return mLetterDropColumnRadius;
    }

    public final int getMaxLettersOnBoard() {
        return mMaxLettersOnBoard;
    }

    public final String getWord() {
        return mWord;
    }

    @Override
    public void update(GameGrid grid, float timeDelta) {
        // Once all columns are filled, fire that callback and finish the goal
        if (CompletedState == STATE_IN_PROGRESS) {
            // State leaves in-progress before notifyFinished, so the callback fires once and later
            // updates do nothing.
            if (grid.getUnfilledLetterColumns() == 0) {
                CompletedState = STATE_COMPLETED_SUCCESS;
                notifyFinished();
            }
        }
    }
}
