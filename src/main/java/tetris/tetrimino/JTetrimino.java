/*
 * Defines the J piece as four blocks placed from per-orientation offset tables, where row 0 holds
 * x and row 1 holds y offsets for each block index, starting at pivot (0,0).
 */
package tetris.tetrimino;

import tetris.TetrisField;

public class JTetrimino extends Tetrimino {

  public static final int NUM_BLOCKS = 4;

  private static final int[][] blockOffsetLeft = {
    {-1,  0, 1, 1},
    { 0,  0, 0, 1}
  };

  private static final int[][] blockOffsetRight = {
    { 1,  0, -1, -1},
    { 0,  0,  0, -1}
  };

  /**
   * Facing up, blocks 0 to 2 form a column at x+1 from y-1 to y+1, and block 3 sits at (x, y+1).
   */
  private static final int[][] blockOffsetUp = {
    { 1, 1, 1,  0},
    {-1, 0, 1,  1}
  };

  private static final int[][] blockOffsetDown = {
    {0, 0, 0,  1},
    {1, 0, -1, -1}
  };

  public JTetrimino(TetrisField field) {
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
