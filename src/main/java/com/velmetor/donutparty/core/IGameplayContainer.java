/*
 * Calls from the gameplay logic to the view that hosts the board: score, moves, forks and
 * order-goal updates, reshuffle and win notifications, the end of the game, and queries for the
 * world width and height.
 */
package com.velmetor.donutparty.core;

public interface IGameplayContainer {
    void centerGrid();

    /**
     * Shows the counts still owed on the four order goals.
     */
    void orderGoalNumbers(int order0, int order1, int order2, int order3);

    void updateOrder(int index, int count);

    void forceUpdateGoals();

    void updateScore(long finalScore);

    void clearedPiece(int type, int flavor);

    void setMovesLeft(int movesLeft);

    void gameEnded(boolean won);

    void forkFinished();

    void updateForksRemaining(int forksRemaining);

    float getWorldWidth();

    float getWorldHeight();

    void pingPoints();

    void showReshuffleNotification();

    void boardChanged();

    void showWinNotification();
}
