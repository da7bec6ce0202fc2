package com.velmetor.donutparty.core;

/**
 * A count-up goal for one piece type and flavor, completed once the cleared count reaches the
 * target.
 */
public class OrderGoal extends Goal
{
	int			mTargetNumber;		// The target number for the goal.
	int			mCurrentNumber;		// The number the player has currently gathered.
	int			mPieceType;			// The type of piece.
	int			mPieceFlavor;		// The flavor of the piece, if applicable.
	int			mUiCount;			// The count for the UI.
	int			mIndex;				// The index of the goal.

	/************************* Constructors & Destructors ************************************************************/

	/**
	 * Constructor.
	 */
	public OrderGoal(GoalsManager goalsManager)
	{
		super(goalsManager);
	}

	/************************* Getters & Setters *********************************************************************/

	/**
	 * Initializes the order with the given parameters.
	 * @param pieceType The type of piece for this order.
	 * @param pieceFlavor The flavor of the piece for this order, if applicable.
	 * @param targetNum The target number for the order.
	 * @param index The index of the order.
	 */
	public void init(int pieceType, int pieceFlavor, int targetNum, int index)
	{
		mPieceType = pieceType;
		mPieceFlavor = pieceFlavor;
		mTargetNumber = targetNum;
		mIndex = index;
		mCurrentNumber = 0;
		mUiCount = 0;
	}

	/**
	 * Gets the target number for the goal.
	 * @return The target number for the order.
	 */
	public final int getTargetNumber()
	{
		return mTargetNumber;
	}

	/**
	 * Gets the current number for the goal.
	 * @return The number the player has gathered.
	 */
	public final int getCurrentNumber()
	{
		return mCurrentNumber;
	}

	/**
	 * Adds to the current number for the goal.
	 * @param piecesCleared The number of pieces cleared in the latest update.
	 */
	public final void setCurrentNumber(int piecesCleared)
	{
		// Adds rather than sets, despite the name; the total is clamped to the target so the UI
		// never shows more than asked for.
		mCurrentNumber += piecesCleared;

		if (mCurrentNumber >= mTargetNumber)
		{
			mCurrentNumber = mTargetNumber;
			// Completion is sticky here; nothing in this class sets CompletedState back to in progress.
			CompletedState = STATE_COMPLETED_SUCCESS;
		}
	}

	/**
	 * Sets the UI count for the goal.
	 * @param uiCount The count for the Ui.
	 */
	public final void setUiCount(int uiCount)
	{
		mUiCount = uiCount;
	}

	/**
	 * Used to tick down the UI count.
	 */
	public final void dockUiCount()
	{
		if (mUiCount > 0)
		{
			--mUiCount;
			// The container is only told about changes, so a count already at zero sends no
			// update.
			mGoalsManager.getContainer().updateOrder(mIndex, mUiCount);
		}
	}

	/**
	 * Gets the piece type for the goal.
	 * @return int The type of piece.
	 */
	public final int getPieceType()
	{
		return mPieceType;
	}

	/**
	 * Gets the piece flavor for the goal.
	 * @return int The flavor of the piece, if applicable.
	 */
	public final int getPieceFlavor()
	{
		return mPieceFlavor;
	}

	/************************* Engine Methods ************************************************************************/

	@Override
	public void update(GameGrid gameGrid, float deltaTime)
	{
		// Counting stops once complete, so later clears are not added.
		if (CompletedState == STATE_IN_PROGRESS)
		{
			// Get the numbers of pieces cleared.
			int[] pieceNums = gameGrid.getLastClearedPieces();

			// Update our numbers.
			if (mPieceType == 1)
			{
				// Flavors 1 and 2 both count toward an either-or order, so each type adds two
				// slots.
				boolean isEitherOr = (mPieceFlavor == 1 || mPieceFlavor == 2);

				// TODO: make this smarter.
				for (int i = 3; i <= 8; ++i)
				{
					if (isEitherOr)
					{
						setCurrentNumber(pieceNums [(i * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS) + 1]);
						setCurrentNumber(pieceNums [(i * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS) + 2]);
					}
					else
						setCurrentNumber(pieceNums [(i * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS) + mPieceFlavor]);
				}
			}
			else
				setCurrentNumber(pieceNums [((mPieceType * GridObjectPieceFlavor.NUM_OBJECT_FLAVORS) + mPieceFlavor)]);
		}
	}
}
