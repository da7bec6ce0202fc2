package com.velmetor.donutparty.core;

/**
 * Callbacks from the game board to the view that displays it. They cover goals, score, moves,
 * forks and notices.
 */
public interface IGameplayContainer {
    void centerGrid();

    /**
     * Places the goal counters of one quadrant for the given piece count and board cell.
     */
    void orderGoalNumbers(int quadrantId, int numPieces, int row, int col);

    void updateOrder(int quadrantId, int order);

    void forceUpdateGoals();

    void updateScore(long finalScore);

    void clearedPiece(int quadrantId, int nextPlaceholder);

    void setMovesLeft(int movesLeft);

    void gameEnded(boolean won);

    void forkFinished();

    void updateForksRemaining(int forksRemaining);

    /**
     * Size of the world the grid is laid out in, used by centerGrid.
     */
    float getWorldWidth();

    float getWorldHeight();

    void pingPoints();

    void showReshuffleNotification();

    void boardChanged();

    void showWinNotification();
}
