/*
 * Defines the square piece as four blocks placed from offset tables that are identical for every
 * orientation, starting at pivot (0,0).
 */
package tetris.tetrimino;

import tetris.TetrisField;

public class SquareTetrimino extends Tetrimino {

  public static final int NUM_BLOCKS = 4;

  /**
   * Every orientation occupies x to x+1 by y-1 to y, so rotating never changes the occupied cells.
   */
  private static final int[][] blockOffsetLeft = {
    { 0, 0, 1, 1},
    { 0, -1, -1, 0}
  };

  private static final int[][] blockOffsetRight = {
    { 0, 0, 1, 1},
    { 0, -1, -1, 0}
  };

  private static final int[][] blockOffsetUp = {
    { 0, 0, 1, 1},
    { 0, -1, -1, 0}
  };

  private static final int[][] blockOffsetDown = {
    { 0, 0, 1, 1},
    { 0, -1, -1, 0}
  };

  public SquareTetrimino(TetrisField field) {
    super(
      field,
      NUM_BLOCKS,
      0,
      0,
      blockOffsetLeft,
      blockOffsetRight,
      blockOffsetUp,
      blockOffsetDown
    );
  }
}
