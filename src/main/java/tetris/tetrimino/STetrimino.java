/*
 * Defines the S piece as four blocks placed from offset tables of x and y offsets per block,
 * starting at pivot (0,0); left equals right and up equals down.
 */
package tetris.tetrimino;

import tetris.TetrisField;

public class STetrimino extends Tetrimino {

  public static final int NUM_BLOCKS = 4;

  private static final int[][] blockOffsetLeft = {
    { -1, -1, 0, 0},
    { -1,  0, 0, 1}
  };

  private static final int[][] blockOffsetRight = {
    { -1, -1, 0, 0},
    { -1,  0, 0, 1}
  };

  /**
   * Facing up, the row at y covers x-1 to x, and the row at y-1 covers x to x+1.
   */
  private static final int[][] blockOffsetUp = {
    { -1,  0, 0, 1},
    {  0,  0, -1, -1}
  };

  private static final int[][] blockOffsetDown = {
    { -1, 0, 0, 1},
    { 0, 0, -1, -1}
  };

  public STetrimino(TetrisField field) {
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
