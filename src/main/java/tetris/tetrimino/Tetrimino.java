/*
 * Models a piece of blocks on a TetrisField, located by a pivot (x, y) and an orientation that
 * selects a table of per-block offsets. Moves and rotations are first computed as QueuedPosition
 * candidates without changing the piece, so callers can test them against the field.
 * applyQueuedPosition then commits one candidate, moves each block, caches the bounding box, and
 * discards every other candidate queued since the last commit. setDirection and construction queue
 * and apply in one step.
 */
package tetris.tetrimino;

import heronarts.lx.utils.LXUtils;

import java.util.ArrayList;
import java.util.List;

import tetris.Direction;
import tetris.TetrisField;

public abstract class Tetrimino {

  /**
   * Row indices into every offset table: row 0 holds the x offset and row 1 the y offset of each
   * block.
   */
  protected static final int X_OFFSET = 0;
  protected static final int Y_OFFSET = 1;

  private final int[][] blockOffsetLeft;
  private final int[][] blockOffsetRight;
  private final int[][] blockOffsetUp;
  private final int[][] blockOffsetDown;

  public static class BlockLocation {
    public final TetrisField.Block block;
    public final int x;
    public final int y;

    public BlockLocation(TetrisField.Block block, int x, int y) {
      this.block = block;
      this.x = x;
      this.y = y;
    }
  }

  public final TetrisField field;

  private int x;
  private int y;
  /**
   * Inclusive bounding box of the occupied cells, changed only when a queued position is applied.
   */
  private int xMin;
  private int xMax;
  private int yMin;
  private int yMax;

  /**
   * Candidate placement holding the target cell of each block and its bounding box; blocks must
   * hold at least one entry, since element 0 seeds the bounds.
   */
  public class QueuedPosition {
    public final Tetrimino tetrimino;
    public final int x;
    public final int y;
    public final Direction orientation;
    public final BlockLocation[] blocks;
    public final int xMin;
    public final int xMax;
    public final int yMin;
    public final int yMax;

    protected QueuedPosition(Tetrimino tetrimino, int x, int y, Direction orientation, BlockLocation[] blocks) {
      this.tetrimino = tetrimino;
      this.x = x;
      this.y = y;
      this.orientation = orientation;
      this.blocks = blocks;

      // Compute bounds
      int xMax, xMin, yMax, yMin;
      // For blocks at x 4, 5, 5, 6 the loop yields xMin 4 and xMax 6.
      xMin = xMax = this.blocks[0].x;
      yMin = yMax = this.blocks[0].y;
      for (int i = 1; i < this.blocks.length; i++) {
        xMin = LXUtils.min(xMin, this.blocks[i].x);
        xMax = LXUtils.max(xMax, this.blocks[i].x);
        yMin = LXUtils.min(yMin, this.blocks[i].y);
        yMax = LXUtils.max(yMax, this.blocks[i].y);
      }
      this.xMin = xMin;
      this.xMax = xMax;
      this.yMin = yMin;
      this.yMax = yMax;
    }
  }

  /**
   * Field initializers run before the constructor body, so createBlocks already sees UP here.
   */
  private Direction orientation = Direction.UP;

  public final int numBlocks;

  /**
   * Block i is placed using column i of the offset tables.
   */
  protected final TetrisField.Block[] blocks;

  /**
   * Each offset table row must have at least numBlocks entries, or queueLocation fails with an
   * index error.
   */
  protected Tetrimino(TetrisField field, int numBlocks, int x, int y, int[][] blockOffsetLeft,int[][] blockOffsetRight, int[][] blockOffsetUp, int[][] blockOffsetDown) {
    this.field = field;
    this.numBlocks = numBlocks;
    this.x = x;
    this.y = y;
    this.blockOffsetLeft = blockOffsetLeft;
    this.blockOffsetRight = blockOffsetRight;
    this.blockOffsetUp = blockOffsetUp;
    this.blockOffsetDown = blockOffsetDown;
    this.blocks = new TetrisField.Block[numBlocks];
    createBlocks();
  }

  private void createBlocks() {
    for (int i = 0; i < this.numBlocks; ++i) {
      // The field creates each block and links it to this piece.
      blocks[i] = field.addBlock(this);
    }
    // Queuing and then applying sets the blocks' locations and the cached bounds for the starting
    // pivot.
    applyQueuedPosition(this.queueLocation(x, y, orientation));
  }

  protected int[][] getBlockOffsets(Direction direction) {
    switch (direction) {
      case LEFT:
        return this.blockOffsetLeft;
      case RIGHT:
        return this.blockOffsetRight;
      case DOWN:
        return this.blockOffsetDown;
      // Any value other than LEFT, RIGHT and DOWN falls through to the up table.
      default:
      case UP:
        return this.blockOffsetUp;
    }
  }

  public TetrisField.Block getBlock(int i) {
    return this.blocks[i];
  }

  public int getX() {
    return this.x;
  }

  public int getY() {
    return this.y;
  }

  public int getXmin() {
    return this.xMin;
  }

  public int getXmax() {
    return this.xMax;
  }

  public int getYmin() {
    return this.yMin;
  }

  public int getYmax() {
    return this.yMax;
  }

  public Direction getOrientation() {
    return this.orientation;
  }

  public int getWidth() {
    // Bounds are inclusive, hence +1: the straight piece facing left spans x offsets -1 to 2,
    // giving width 4.
    return this.xMax - this.xMin + 1;
  }

  public int getHeight() {
    return this.yMax - this.yMin + 1;
  }

  /**
   * Candidates stay valid only until the next applyQueuedPosition, which clears this list.
   */
  private final List<QueuedPosition> queuedPositions = new ArrayList<>();

  // --- Move block ---
  public QueuedPosition queueMove(Direction direction) {
    // Returns a candidate only; DOWN adds 1 to y and UP subtracts 1, and any other direction is
    // treated as DOWN.
    switch(direction) {
      case LEFT:
        return queueLocation(this.x - 1, this.y, this.orientation);
      case RIGHT:
        return queueLocation(this.x + 1, this.y, this.orientation);
      case UP:
        return queueLocation(this.x, this.y - 1, this.orientation);
      default:
      case DOWN:
        return queueLocation(this.x, this.y + 1, this.orientation);
    }
  }

  public Tetrimino setRandomDirection() {
    // Applied at once without any check against the field, and it clears pending candidates.
    setDirection(Direction.random());
    return this;
  }

  public Tetrimino setDirection(Direction direction) {
    applyQueuedPosition(queueLocation(this.x, this.y, direction));
    return this;
  }

  // --- Rotate block ---
  public QueuedPosition queueRotation(boolean clockwise) {
    // Rotation keeps the pivot fixed and only swaps the offset table.
    return queueLocation(this.x, this.y, clockwise ? this.orientation.rotateCW() : this.orientation.rotateCCW());
  }

  public QueuedPosition queueBottomLeft(int x, int y) {
    // Shifts the pivot so the current orientation's left column lands on x and its bottom row on
    // y: with pivot (5,6), xMin 4 and yMax 7, queueBottomLeft(0,10) gives pivot (1,9).
    return queueLocation(x + (this.x - this.xMin), y - (this.yMax - this.y), getOrientation());
  }

  public QueuedPosition queueLocation(int x, int y, Direction direction) {
    // Each call adds another entry to queuedPositions, and the list grows until a position is
    // applied.
    final int[][] offsets = this.getBlockOffsets(direction);
    BlockLocation[] blockLocations = new BlockLocation[this.numBlocks];
    int iBlock = 0;

    for (TetrisField.Block block : this.blocks) {
      blockLocations[iBlock] = new BlockLocation(
        block,
        x + offsets[X_OFFSET][iBlock],
        y + offsets[Y_OFFSET][iBlock]
      );
      ++iBlock;
    }
    final QueuedPosition pos = new QueuedPosition(this, x, y, direction, blockLocations);
    this.queuedPositions.add(pos);
    return pos;
  }

  public void applyQueuedPosition(QueuedPosition pos) {
    // QueuedPosition does not override equals, so only a candidate object created by this piece
    // since the last apply is accepted.
    if (!queuedPositions.contains(pos)) {
      throw new IllegalStateException("Queued position is expired or does not belong to this tetrimino.");
    }
    // Clearing stops candidates computed from the old pivot from being applied later.
    queuedPositions.clear();
    this.x = pos.x;
    this.y = pos.y;
    this.orientation = pos.orientation;
    for (int i = 0; i < this.numBlocks; i++) {
      this.blocks[i].setLocation(pos.blocks[i].x, pos.blocks[i].y);
    }
    this.xMin = pos.xMin;
    this.xMax = pos.xMax;
    this.yMin = pos.yMin;
    this.yMax = pos.yMax;
  }

  // --- Change color ---
  public void setColor(int color) {
    for (TetrisField.Block block : this.blocks) {
      block.setColor(color);
    }
  }

  // --- Release blocks ---
  public void dispose() {
    // Clears each block's link back to this piece and drops it; the null check makes repeat calls
    // do nothing.
    for (int i = 0; i < numBlocks; ++i) {
      if (blocks[i] != null) {
        blocks[i].setTetrimino(null);
        blocks[i] = null;
      }
    }
  }
}
