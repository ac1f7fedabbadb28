package tetris;

import tetris.tetrimino.Tetrimino;

/**
 * A collection of tetris blocks that have dropped.
 */
public class TetrisGameField extends TetrisField {
  public TetrisGameField(TetrisScreen screen, Direction direction, int width, int height,
      int xOffset, int yOffset, Margin margin) {
    super(screen, width, height, margin);
    setDirection(direction);
  }

  /**
   * Move off the top of the field (UP) is not allowed unlike the generic non-game field.
   */
  @Override
  public boolean move(Tetrimino tetrimino, Direction direction) {
    // UP is always refused. A refused move or rotation leaves the tetrimino where it was.
    if (direction == Direction.UP) {
      return false;
    }
    Tetrimino.QueuedPosition p = tetrimino.queueMove(direction);
    // The spawn margin counts as on the field, so a piece may move while still above row 0.
    if (!hasCollisions(p) && onField(p)) {
      tetrimino.applyQueuedPosition(p);
      return true;
    }
    return false;
  }

  @Override
  public boolean rotate(Tetrimino tetrimino, boolean clockwise) {
    Tetrimino.QueuedPosition p = tetrimino.queueRotation(clockwise);
    if (!hasCollisions(p) && onField(p)) {
      tetrimino.applyQueuedPosition(p);
      return true;
    }
    return false;
  }

  @Override
  public boolean locate(Tetrimino tetrimino, final int x, final int y, final Direction direction) {
    return locate(tetrimino, x, y, direction, false);
  }

  public boolean locate(Tetrimino tetrimino, final int x, final int y, final Direction direction, boolean forcePlay) {
    Tetrimino.QueuedPosition p = tetrimino.queueLocation(x, y, direction);
    // forcePlay applies the position even if it overlaps blocks or leaves the field.
    if (forcePlay || (!hasCollisions(p) && onField(p))) {
      tetrimino.applyQueuedPosition(p);
      return true;
    }
    return false;
  }

  /**
   * Delete the blocks in the row, and shift all above rows down one row to fill the space.
   * 
   * @param y Row to delete.
   */
  public void deleteRow(int y) {
    // Deleted blocks leave the field entirely. Shifting starts just above the row, so each
    // destination cell has just been emptied: deleting row 5 moves 4 to 5, 3 to 4, and so on down
    // to 0 to 1. Blocks above row 0 are not shifted.
    for (int x = 0; x < this.width; x++) {
      // Null the old tetriminos from the blocks in the row
      removeBlocks(getCell(x, y));
      // Shift all blocks above down one row.  Moving a block automatically moves the Cells
      // it is contained within.
      for (int yAbove = y - 1; yAbove >= 0 ; yAbove--) {
        Cell fromCell = getCell(x, yAbove);
        Cell toCell = getCell(x, yAbove + 1);
        moveBlocks(fromCell, toCell);
      }
    }
  }
}
