/*
 * Defines the T piece as four blocks placed from per-orientation offset tables of x and y offsets
 * per block, starting at pivot (0,0).
 */
package tetris.tetrimino;

import tetris.TetrisField;

public class TTetrimino extends Tetrimino {

  public static final int NUM_BLOCKS = 4;

  private static final int[][] blockOffsetLeft = {
    { 0, 0, -1, 0},
    { 1,  0, 0, -1}
  };

  private static final int[][] blockOffsetRight = {
    { 0, 0, 1, 0},
    {-1, 0, 0, 1}
  };

  /**
   * Facing up, blocks 0, 1 and 3 span x-1 to x+1 on row y, and block 2 sits at (x, y-1).
   */
  private static final int[][] blockOffsetUp = {
    {-1, 0, 0, 1},
    { 0, 0, -1, 0}
  };

  private static final int[][] blockOffsetDown = {
    {1, 0, 0, -1},
    {0, 1, 0, 0}
  };

  public TTetrimino(TetrisField field) {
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
