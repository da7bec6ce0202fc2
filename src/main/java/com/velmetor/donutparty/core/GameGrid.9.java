package com.velmetor.donutparty.core;

public class GameGrid
{
	public static enum ForkInitiateStatus
	{
		SUCCESS,
		FAIL_GRID_LOCKED,
		FAIL_IN_PROGRESS,
		FAIL
	}

	private int mWidth;
	
	private GridObject[] mGrid;	// 1D array for grid, indexed by mWidth*y + x

	/**
	 * Picks the background or border texture, its rotation and flipping for the cell at
	 * (posX, posY) from a neighbour bitmask: 0x10 self, 0x80 up, 0x08 right, 0x02 down,
	 * 0x20 left, 0x100 up-left, 0x40 up-right, 0x01 down-right, 0x04 down-left.
	 */
	private void assignBorderTextureForMask(int posX, int posY, int borderMask)
	{
		// Cells are stored row by row, so posX must be in [0, mWidth) and posY must be a valid
		// row. Otherwise pos lands on a different cell or falls outside mGrid.
		final int pos = mWidth*posY + posX;
		
		// Bit 0x10 marks the cell itself as active. An active cell always ends up with
		// board/background.png whenever any branch assigns a texture.
		final boolean active = (borderMask & 0x10) != 0;
		final boolean up = (borderMask & 0x80) != 0;
		final boolean right = (borderMask & 0x08) != 0;
		final boolean down = (borderMask & 0x02) != 0;
		final boolean left = (borderMask & 0x20) != 0;
		final boolean upLeft = (borderMask & 0x100) != 0;
		final boolean upRight = (borderMask & 0x40) != 0;
		final boolean downLeft = (borderMask & 0x04) != 0;
		final boolean downRight = (borderMask & 0x01) != 0;
		
		// reset values
		mGrid[pos].setBackgroundTextureKey(null);
		mGrid[pos].BackgroundFlipX = false;
		mGrid[pos].BackgroundFlipY = false;

		// With no neighbour bits at all, an active cell gets the plain background. An inactive
		// cell keeps the null key set just above, so it draws no background.
		if (!up && !right && !down && !left && !upLeft && !upRight && !downLeft && !downRight)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
		}
		else if (up && right && down && left)
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole.png");
		else if (left && up && right && !down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
		}
		else if (!left && up && right && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
			mGrid[pos].BackgroundTexAngle = (active ? 0 : 270);
		}
		else if (left && !up && right && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
			mGrid[pos].BackgroundTexAngle = (active ? 0 : 180);
		}
		else if (left && up && !right && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_edge.png");
			mGrid[pos].BackgroundTexAngle = (active ? 0 : 90);
		}
		else if (left && right && !up && !down)
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_section.png");
		else if (!left && !right && up && down)
		{
			mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_hole_section.png");
			mGrid[pos].BackgroundTexAngle = 270;
		}
		else if (left && down && !up && !right)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
				mGrid[pos].setBackgroundTextureKey(upRight ? "board/border_step_corner.png" : "board/border_step.png");
		}
		else if (down && right && !up && !left)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].setBackgroundTextureKey(upLeft ? "board/border_step_corner.png" : "board/border_step.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
		}
		else if (up && right && !left && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].setBackgroundTextureKey(downLeft ? "board/border_step_corner.png" : "board/border_step.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
		}
		else if (up && left && !down && !right)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].setBackgroundTextureKey(downRight ? "board/border_step_corner.png" : "board/border_step.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
		}
		else if (up && !left && !right && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else if (downRight && downLeft)
				mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
			else if (downRight)
				mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
			else if (downLeft)
			{
				mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				mGrid[pos].BackgroundFlipX = true;
			}
			else
				mGrid[pos].setBackgroundTextureKey("board/border_side.png");
		}
		else if (left && !up && !right && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				// The flip is applied after rotation, so "which diagonal needs the flip" differs
				// per side: for left it is downRight, but for right it is upLeft.
				mGrid[pos].BackgroundTexAngle = 90;
				
				if (upRight && downRight)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
				}
				else if (upRight)
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				else if (downRight)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
					mGrid[pos].BackgroundFlipX = true;
				}
				else
					mGrid[pos].setBackgroundTextureKey("board/border_side.png");
			}
		}
		else if (down && !left && !up && !right)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].BackgroundTexAngle = 180;
				
				if (upLeft && upRight)
					mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
				else if (upLeft)
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				else if (upRight)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
					mGrid[pos].BackgroundFlipX = true;
				}
				else
					mGrid[pos].setBackgroundTextureKey("board/border_side.png");
			}
		}
		else if (right && !up && !left && !down)
		{
			if (active)
				mGrid[pos].setBackgroundTextureKey("board/background.png");
			else
			{
				mGrid[pos].BackgroundTexAngle = 270;
				
				if (upLeft && downLeft)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_2corner.png");
				}
				else if (downLeft)
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
				else if (upLeft)
				{
					mGrid[pos].setBackgroundTextureKey("board/border_side_1corner.png");
					mGrid[pos].BackgroundFlipX = true;
				}
				else
					mGrid[pos].setBackgroundTextureKey("board/border_side.png");
			}
		}
		else if (!up && !right && !down && !left)
		{
			if (upLeft && !upRight && !downRight && !downLeft)
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
			else if (upRight && !downRight && !downLeft && !upLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (downRight && !downLeft && !upLeft && !upRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
			else if (downLeft && !upLeft && !upRight && !downRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
			else if (upLeft && upRight && !downRight && !downLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 0;
			}
			else if (upRight && downRight && !downLeft && !upLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (downRight && downLeft && !upLeft && !upRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
			else if (downLeft && upLeft && !upRight && !downRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2adj.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
			else if (upLeft && downRight && !upRight && !downLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2opp.png");
			}
			else if (upRight && downLeft && !upLeft && !downRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_2opp.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (downLeft && upLeft && upRight && !downRight)
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
			else if (upLeft && upRight && downRight && !downLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
				mGrid[pos].BackgroundTexAngle = 270;
			}
			else if (upRight && downRight && downLeft && !upLeft)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
				mGrid[pos].BackgroundTexAngle = 180;
			}
			else if (downRight && downLeft && upLeft && !upRight)
			{
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_3.png");
				mGrid[pos].BackgroundTexAngle = 90;
			}
			else if (upLeft && upRight && downRight && downLeft)
				mGrid[pos].setBackgroundTextureKey(active ? "board/background.png" : "board/border_corner_4.png");
		}
	}
}
