/*
 * Defines the straight piece as four blocks in one row or column, placed from per-orientation x
 * and y offset tables, starting at pivot (0,0).
 */
package tetris.tetrimino;

import tetris.TetrisField;

public class StraightTetrimino extends Tetrimino {

  public static final int NUM_BLOCKS = 4;

  /**
   * Left and right cover the same cells, x-1 to x+2 on row y, but in reverse block order; up and
   * down do likewise in a column.
   */
  private static final int[][] blockOffsetLeft = {
    {2, 1, 0,-1},
    {0, 0, 0, 0}
  };

  private static final int[][] blockOffsetRight = {
    {-1, 0, 1, 2},
    { 0, 0, 0, 0}
  };

  private static final int[][] blockOffsetUp = {
    { 0, 0, 0, 0},
    { 1, 0,-1,-2}
  };

  private static final int[][] blockOffsetDown = {
    { 0, 0, 0, 0},
    {-2,-1, 0, 1}
  };

  public StraightTetrimino(TetrisField field) {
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
