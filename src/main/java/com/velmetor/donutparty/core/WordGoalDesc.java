package com.velmetor.donutparty.core;

/**
 * Descriptor for creating some instance of a word goal.
 */
public class WordGoalDesc {
    /**
     * Fields are copied one for one into WordGoal.init(word, radius, maxLetters).
     */
    public String Word;
    public int LetterColumnDropRadius;
    public int MaxLettersOnBoard;
}
