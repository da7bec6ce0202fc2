package com.velmetor.donutparty.core;

import com.badlogic.gdx.graphics.g2d.Sprite;

public class GameGrid
{
  /**
   * Supplies the border textures by asset path.
   */
  private DonutParty mGame;

  private int mWidth;
  private int mHeight;

  /**
   * Row-major cells, mWidth * mHeight long. Each cell's ScreenLockPos is the anchor for its ghost
   * sprites.
   */
  private GridObject[] mGrid;

  /**
   * Parallel to mGhostBorders: entry i holds the grid index of the cell that produced sprite i.
   */
  private int[] mGhostBorderPieceIndexes;

  // Ghost border sprites used to visualize adjacent (empty) spaces.
  private int mNumGhostBorders;
  private Sprite[] mGhostBorders;

  // Adds ghost border sprites around a position on the outer edge of the grid. The neighbour
  // bits in borders are 0x20 (left), 0x08 (right), 0x80 (up) and 0x02 (down).
  private boolean maybeAddGhostPieceForEdgePos(int col, int row, int borders) {
    // Precondition: mGhostBorders and mGhostBorderPieceIndexes must have room past
    // mNumGhostBorders, since the count is advanced with no bounds check. An occupied corner adds
    // 3 sprites (1 corner and 2 sides). On a 1x1 grid the single cell matches every corner and
    // side test, but the first matching corner branch ends the corner chain, so it adds 1 corner
    // and 4 sides, 5 in all.
    if ((col == 0 || col == mWidth - 1) || (row == 0 || row == mHeight - 1)) {
      boolean addedBorder = false;

      // Row-major index. For example, with mWidth 6, col 2 and row 3 give 3 * 6 + 2 = 20.
      int gridIndex = row * mWidth + col;
      // A cell with a nonzero Type gets borders on every outward side. A cell with Type 0 gets
      // borders only where the borders bits or the grid edge call for them.
      if (mGrid[gridIndex].Type != 0) {
        // Add corner ghost border if appropriate.
        if (col == 0 && row == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          // Rotation is set only in some branches. Where it is not set, a reused sprite keeps the
          // rotation from its last use.
          mGhostBorders[mNumGhostBorders].setRotation(0);
          mGhostBorders[mNumGhostBorders].setFlip(true, true);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        } else if (col == mWidth - 1 && row == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, true);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        } else if (col == 0 && row == mHeight - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(true, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        } else if (col == mWidth - 1 && row == mHeight - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        // Add edge ghost border if appropriate.
        if (col == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          // The side texture is rotated about its center to face each edge: 270 on the left, 90 on
          // the right. The top and bottom use flips instead.
          mGhostBorders[mNumGhostBorders].setRotation(270);
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        if (row == 0) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x,
                  mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, true);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        if (col == mWidth - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                  mGrid[gridIndex].ScreenLockPos.y);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setRotation(90);
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }

        if (row == mHeight - 1) {
          mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_side.png"));
          mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setPosition(
                  mGrid[gridIndex].ScreenLockPos.x,
                  mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
          mGhostBorders[mNumGhostBorders].setOriginCenter();
          mGhostBorders[mNumGhostBorders].setFlip(false, false);

          mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
          mNumGhostBorders++;
          addedBorder = true;
        }
      }
      else { // Otherwise the borders depend on which neighbours are present.
        // Off-grid directions count as present, so at the ends of an edge a missing neighbour
        // outside the grid never suppresses a piece.
        boolean leftPiecePresent = ((borders & 0x20) != 0) || (col == 0);
        boolean rightPiecePresent = ((borders & 0x08) != 0) || (col == mWidth - 1);
        boolean upPiecePresent = ((borders & 0x80) != 0) || (row == 0);
        boolean downPiecePresent = ((borders & 0x02) != 0) || (row == mHeight - 1);

        // At a corner, the flags for the two off-grid directions are always true. Only the two
        // in-grid neighbours decide which of the two corner pieces appear.
        if (col == 0 && row == 0) {
          // The piece sits beside the cell at the same y, toward the grid's outer side, and is
          // turned 180 degrees.
          if (downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(180);
            mGhostBorders[mNumGhostBorders].setFlip(false, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        } else if (col == mWidth - 1 && row == 0) {
          if (downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(false, true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (leftPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(false, true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        } else if (col == 0 && row == mHeight - 1) {
          if (upPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x - PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        } else if (col == mWidth - 1 && row == mHeight - 1) {
          if (upPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + PlayScreen.sGridPixelDimension,
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(0);
            mGhostBorders[mNumGhostBorders].setFlip(false, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          if (leftPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y - PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setRotation(0);
            mGhostBorders[mNumGhostBorders].setFlip(false, false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        }

        // Top or bottom edge away from the corners: shape depends on the horizontal neighbours.
        if ((row == 0 || row == mHeight - 1) && (col > 0 && col < mWidth - 1)) {
          if (leftPiecePresent && rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner_2adj.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            // The piece sits one cell outward: above for row 0 and below for the last row.
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + (row == 0 ? PlayScreen.sGridPixelDimension : -PlayScreen.sGridPixelDimension));
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            // Flipping on both axes for row 0 mirrors the bottom-edge piece so it faces upward.
            mGhostBorders[mNumGhostBorders].setFlip(row == 0, row == 0);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (leftPiecePresent && !rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + (row == 0 ? PlayScreen.sGridPixelDimension : -PlayScreen.sGridPixelDimension));
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            // The horizontal flip picks which side the corner opens toward, and the vertical flip
            // mirrors it for the top row.
            mGhostBorders[mNumGhostBorders].setFlip(false, (row == 0));

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (!leftPiecePresent && rightPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x,
                    mGrid[gridIndex].ScreenLockPos.y + (row == 0 ? PlayScreen.sGridPixelDimension : -PlayScreen.sGridPixelDimension));
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip(true, (row == 0));

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        }

        // Left or right edge away from the corners: shape depends on the vertical neighbours.
        if ((col == 0 || col == mWidth - 1) && (row > 0 && row < mHeight - 1)) {
          if (upPiecePresent && downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner_2adj.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + (col == 0 ? -PlayScreen.sGridPixelDimension : PlayScreen.sGridPixelDimension),
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            // The two-sided texture is turned 270 degrees to run vertically. The flips mirror it
            // between the left and right edges.
            mGhostBorders[mNumGhostBorders].setRotation(270);
            mGhostBorders[mNumGhostBorders].setFlip(col == 0, col != 0);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (upPiecePresent && !downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + (col == 0 ? -PlayScreen.sGridPixelDimension : PlayScreen.sGridPixelDimension),
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip((col == 0), false);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
          else if (!upPiecePresent && downPiecePresent) {
            mGhostBorders[mNumGhostBorders].setRegion(mGame.getTexture("board/border_corner.png"));
            mGhostBorders[mNumGhostBorders].setSize(PlayScreen.sGridPixelDimension, PlayScreen.sGridPixelDimension);
            mGhostBorders[mNumGhostBorders].setPosition(
                    mGrid[gridIndex].ScreenLockPos.x + (col == 0 ? -PlayScreen.sGridPixelDimension : PlayScreen.sGridPixelDimension),
                    mGrid[gridIndex].ScreenLockPos.y);
            mGhostBorders[mNumGhostBorders].setOriginCenter();
            mGhostBorders[mNumGhostBorders].setFlip((col == 0), true);

            mGhostBorderPieceIndexes[mNumGhostBorders] = gridIndex;
            mNumGhostBorders++;
            addedBorder = true;
          }
        }
      }

      // Stays false for a Type 0 cell with no qualifying neighbours, for example a top-edge cell
      // that has neither a left nor a right neighbour.
      return addedBorder;
    }
    else {
      // Only positions on the outer ring are accepted; an interior position throws instead of
      // returning false.
      throw new RuntimeException();
    }
  }
}
