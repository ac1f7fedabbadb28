/*
 * Keeps the dropped blocks of a tetris field and the pieces that own them, and paints them into a
 * screen color buffer. Every block sits in one flat list, while a width-by-height grid of cells
 * indexes only blocks at visible coordinates; Block.setLocation calls back into the field so the
 * grid follows each block's coordinates. Pieces come from the registry, are coloured from the
 * theme and placed by applying queued positions, which the base move, rotate and locate apply
 * unchecked. Rendering walks the grid and shows the first block of each cell or the background.
 */
package tetris;

import heronarts.lx.LX;
import heronarts.lx.color.LXColor;
import heronarts.lx.utils.LXUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import tetris.tetrimino.Tetrimino;

/**
 * A collection of tetris blocks that have dropped.
 */
public class TetrisField {
  private final TetrisScreen screen;
  private TetrisTheme theme;

  /**
   * A block starts at (-1, -1), outside the grid, so it joins no cell until setLocation gives it a
   * visible spot.
   */
  public class Block {
    private int x = -1;
    private int y = -1;
    private int color;
    private double animationLevel = ANIMATION_OFF;
    private Tetrimino tetrimino;

    private Block() {
      this(null);
    }

    private Block(Tetrimino tetrimino) {
      this.tetrimino = tetrimino;
    }

    public int getX() { return x; }
    public int getY() { return y; }
  
    /**
     * An unchanged location returns early; otherwise onBlockMoved moves the block from the cell at
     * the old coordinates to the cell at the new ones.
     */
    public void setLocation(int x, int y) {
      if ((this.x == x) && (this.y == y)) {
        return;
      }
      int prevX = this.x;
      int prevY = this.y;
      this.x = x;
      this.y = y;
      onBlockMoved(this, prevX, prevY, x, y);
    }
  
    public Tetrimino getTetrimino() { return tetrimino; }
    public Block setTetrimino(Tetrimino tetrimino) {
      this.tetrimino = tetrimino;
      return this;
    }
  
    public Block removeTetrimino() {
      this.tetrimino = null;
      return this;
    }

    /**
     * Level 0 means no dimming; setAnimationLevel clamps any level into 0 to 1.
     */
    public static final double ANIMATION_OFF = 0.0;
  
    public void setAnimationLevel(double animationLevel) {
      this.animationLevel = LXUtils.constrain(animationLevel, 0, 1.0);
    }
  
    public void setColor(int color) {
      this.color = color;
    }
  
    private int getColor() {
      return this.color;
    }
  
    /**
     * The stored color is dimmed by 1 minus the level, e.g. level 0.25 keeps about 75% brightness
     * and level 1 gives black.
     */
    public int calcColor() {
      int color = getColor();
      if (this.animationLevel != ANIMATION_OFF) {
        color = scaleBrightness(color, 1.0 - this.animationLevel);
      }
      return color;
    }
  
    /**
     * Multiplies the color by a gray of the given level at the full blend amount of 256, so scale
     * 0.5 roughly halves each channel.
     */
    private static int scaleBrightness(int src, double scale) {
      return LXColor.multiply(src, LXColor.grayn(scale), 0xff+1);
    }
  
    /**
     * Only the piece link is dropped; the coordinates and any cell membership stay, so callers
     * take the block out of its cell first, as removeBlock does.
     */
    public void dispose() {
      this.tetrimino = null;
    }
  }
  
  /**
   * One grid slot; it can hold several blocks because the base field applies moves without
   * collision checks. blocks is a read-only view of the same list, so it reflects later adds and
   * removes.
   */
  public class Cell {
    public final int x;
    public final int y;
    private final List<Block> mutableBlocks = new ArrayList<Block>();
    public final List<Block> blocks = Collections.unmodifiableList(mutableBlocks);
    public Cell(int x, int y) {
      this.x = x;
      this.y = y;
    }

    /**
     * Duplicates are ignored, so adding a block twice leaves it listed once.
     */
    public Cell add(Block block) {
      if (!this.mutableBlocks.contains(block)) {
        this.mutableBlocks.add(block);
      }
      return this;
    }

    public Cell clear() {
      this.mutableBlocks.clear();
      return this;
    }

    public Block get(int index) {
      return this.mutableBlocks.get(index);
    }

    public boolean remove(Block block) {
      return this.mutableBlocks.remove(block);
    }

    public int size() {
      return this.mutableBlocks.size();
    }
  }

  private int background = LXColor.BLACK;
  private Direction direction = Direction.UP;
  public final int width;
  public final int height;
  // Space near field where tetriminos can be created, in field coordinates
  public final int xMin;
  public final int xMax;
  public final int yMin;
  public final int yMax;
  /**
   * The distance where the field starts, in screen coordinates.
   */
  public final int offsetX;
  public final int offsetY;
  /**
   * Indexed [x][y], x in 0..width-1 and y in 0..height-1.
   */
  private final Cell[][] visibleBlocks;

  public TetrisField(TetrisScreen screen) {
    this(screen, new Margin());
  }

  public TetrisField(TetrisScreen screen, Margin margin) {
    this(screen, screen.width, screen.height, margin);
  }

  public TetrisField(TetrisScreen screen, int width, int height, Margin margin) {
    this(screen, width, height, 0, 0, margin);
  }

  /**
   * Example: width 10, height 20 and a top margin of 4 give x from 0 to 9 and y from -4 to 19, so
   * pieces may sit four rows above row 0 while only rows 0 to 19 get cells.
   */
  public TetrisField(TetrisScreen screen, int width, int height, int xOffset, int yOffset, Margin margin) {
    this.screen = screen;
    this.width = width;
    this.height = height;
    this.xMin = 0 - margin.left;
    this.xMax = width - 1 + margin.right;
    this.yMin = 0 - margin.top;
    this.yMax = height - 1 + margin.bottom;
    this.offsetX = xOffset;
    this.offsetY = yOffset;

    // A convenient grid which contains the blocks currently visible in the field.
    // Only cells inside the field are stored in the grid (those within the height
    // and width dimensions).
    this.visibleBlocks = new Cell[width][height];
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) {
        this.visibleBlocks[x][y] = new Cell(x, y);
      }
    }
  }

  public TetrisField setDirection(Direction direction) {
    this.direction = direction;
    return this;
  }

  public Direction getDirection() {
    return this.direction;
  }

  public TetrisTheme getTheme() {
    return theme;
  }

  /**
   * Existing pieces are recoloured at once; with pieces present the theme must be non-null, since
   * themeChanged asks it for each piece's color.
   */
  public TetrisField setTheme(TetrisTheme theme) {
    this.theme = theme;
    themeChanged(theme);
    return this;
  }

  protected void themeChanged(TetrisTheme theme) {
    for (Tetrimino tetrimino : tetriminos) {
      tetrimino.setColor(theme.getColor(tetrimino));
    }
  }

  public void setBackground(int color) {
    this.background = color;
  }

  /**
   * The new block is in the flat list only; it enters a cell when setLocation first puts it
   * somewhere visible.
   */
  public Block addBlock(Tetrimino tetrimino) {
    Block block = new Block(tetrimino);
    this.mutableBlocks.add(block);
    return block;
  }

  protected final void clearBlocks() {
    // Clear visible blocks first, then blocks, so that there will be no double-remove
    for (int x = 0; x < this.width; x++) {
      for (int y = 0; y < this.height; y++) {
        this.visibleBlocks[x][y].clear();
      }
    }
    // Removing from the end keeps the indices still to be visited valid.
    for (int i = this.mutableBlocks.size() - 1; i >= 0; --i) {
      this.mutableBlocks.remove(i).dispose();
    }
  }

  /**
   * Every block of the field, including blocks outside the grid such as those in the top margin.
   */
  final private List<Block> mutableBlocks = new ArrayList<Block>();
  public final List<Block> blocks = Collections.unmodifiableList(this.mutableBlocks);

  public List<Block> getBlocks() {
    return this.blocks;
  }

  /**
   * Iterates backward because each setLocation removes the block from from.blocks through
   * onBlockMoved, shrinking the list during the loop; a forward walk would skip entries.
   */
  protected void moveBlocks(Cell from, Cell to) {
    Objects.requireNonNull(from, "Cannot move blocks from null cell");
    Objects.requireNonNull(to, "Cannot move blocks to null cell");
    if (from == to) {
      return;
    }
    for (int b = from.blocks.size() - 1; b >= 0; b--) {
      Block block = from.blocks.get(b);
      // Moving the block will update the cell via onBlockMoved
      block.setLocation(to.x, to.y);
    }
  }

  /**
   * Off-grid coordinates, such as the initial (-1, -1) or margin rows, are skipped, so a block
   * enters the grid only on reaching a visible spot and leaves it when moving off.
   */
  private void onBlockMoved(Block block, int prevX, int prevY, int x, int y) {
    if (isVisible(prevX, prevY)) {
      this.visibleBlocks[prevX][prevY].remove(block);
    }
    if (isVisible(x, y)) {
      this.visibleBlocks[x][y].add(block);
    }
  }

  /**
   * getCell gives null for a block outside the grid, which is then only dropped from the flat
   * list.
   */
  protected void removeBlock(Block block) {
    removeBlock(block, getCell(block));
  }

  protected void removeBlocks(Cell cell) {
    // Backward, because each removal shrinks the cell's list.
    for (int b = cell.blocks.size() - 1; b >= 0; b--) {
      Block block = cell.blocks.get(b);
      removeBlock(block, cell);
    }
  }

  private void removeBlock(Block block, Cell cell) {
    // If the block is on the field, remove it
    if (cell != null) {
      cell.remove(block);
    }
    this.mutableBlocks.remove(block);
    block.dispose();
  }

  public boolean onField(int x, int y) {
    return (x >= this.xMin) && (x <= this.xMax) && (y >= this.yMin) && (y <= this.yMax);
  }

  /**
   * True only when the queued bounding box lies wholly inside the margin-widened area, e.g. with a
   * top margin of 4 a box reaching y = -4 passes and one reaching y = -5 fails.
   */
  public boolean onField(Tetrimino.QueuedPosition qp) {
    return (this.xMin <= qp.xMin) && (this.xMax >= qp.xMax) && (this.yMin <= qp.yMin) && (this.yMax >= qp.yMax);
  }

  /**
   * Only grid cells count; margin positions are on the field but not visible.
   */
  public boolean isVisible(int x, int y) {
    return (x >= 0) && (x < this.width) && (y >= 0) && (y < this.height);
  }

  /**
   * Passing no piece makes any block in the cell count as occupying it.
   */
  public boolean isLocationEmpty(int x, int y) {
    return !hasOtherBlocks(x, y, null);
  }

  protected Cell getCell(Block block) {
    return hasCell(block) ? getCell(block.x, block.y) : null;
  }

  /**
   * No bounds check; coordinates outside the grid throw ArrayIndexOutOfBoundsException.
   */
  protected Cell getCell(int x, int y) {
    return this.visibleBlocks[x][y];
  }

  public boolean hasCell(Block block) {
    return isVisible(block.x, block.y);
  }

  /**
   * With a piece given, only blocks of a different piece count, so a queued position overlapping
   * the piece's own current blocks is not a collision.
   */
  public boolean hasOtherBlocks(int x, int y, Tetrimino tetrimino) {
    if (!isVisible(x, y)) {
      // Positions behind and outside the field can not have blocks
      return false;
    }
    if (tetrimino == null) {
      return this.visibleBlocks[x][y].size() > 0;
    }
    for (Block other : this.visibleBlocks[x][y].blocks) {
      if (!tetrimino.equals(other.getTetrimino())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Positions outside the grid never collide, so a piece may overlap nothing while in the margin.
   */
  public boolean hasCollisions(Tetrimino.QueuedPosition qp) {
    for (int i = 0; i < qp.blocks.length; i++) {
      if (this.hasOtherBlocks(qp.blocks[i].x, qp.blocks[i].y, qp.tetrimino)) {
        return true;
      }
    }
    return false;
  }

  // Manage tetrominos
  final private List<Tetrimino> mutableTetriminos = new ArrayList<Tetrimino>();
  public final List<Tetrimino> tetriminos = Collections.unmodifiableList(this.mutableTetriminos);

  public Tetrimino addTetrimino() {
    return addTetrimino(0, 0);
  }

  public Tetrimino addTetrimino(int x, int y) {
    Tetrimino tetrimino = null;
    // The piece is placed with its pivot at x, y. Any failure while creating, colouring or placing
    // is logged and null is returned, so callers must check for null. Without a theme, no colour is
    // set here.
    try {
      tetrimino = TetrisRegistry.get().createRandomTetrimino(this);
      if (this.theme != null) {
        int color = this.theme.getColor(tetrimino);
        tetrimino.setColor(color);
      }
      tetrimino.applyQueuedPosition(tetrimino.queueLocation(x, y, tetrimino.getOrientation()));
      // The piece is listed only after creation, colouring and placement return without throwing.
      this.mutableTetriminos.add(tetrimino);

    } catch (Exception ex) {
      LX.error(ex, "Failed to create tetrimino");
      tetrimino = null;
    }
    return tetrimino;
  }

  public void clear() {
    // Aborts need to clear all screen blocks from memory.  Deleting the blocks is the most direct way of
    // doing that.  We need to remove all tetriminos *AND* all blocks on the field.
    for (int t = this.mutableTetriminos.size() - 1; t >= 0; t--) {
      Tetrimino tetrimino = this.mutableTetriminos.get(t);
      removeTetrimino(tetrimino);
    }
    for (int b = this.mutableBlocks.size() - 1; b >= 0; b--) {
      Block block = this.mutableBlocks.get(b);
      removeBlock(block);
    }
  }

  /**
   * The base field applies the move unconditionally and always reports true; TetrisGameField
   * overrides this to check collisions and bounds.
   */
  public boolean move(Tetrimino tetrimino, Direction direction) {
    tetrimino.applyQueuedPosition(tetrimino.queueMove(direction));
    return true;
  }

  public boolean rotate(Tetrimino tetrimino, boolean clockwise) {
    tetrimino.applyQueuedPosition(tetrimino.queueRotation(clockwise));
    return true;
  }

  public boolean locate(Tetrimino tetrimino, int x, int y, Direction direction) {
    tetrimino.applyQueuedPosition(tetrimino.queueLocation(x, y, direction));
    return true;
  }

  public boolean locateBottomLeft(Tetrimino tetrimino, int x, int y) {
    tetrimino.applyQueuedPosition(tetrimino.queueBottomLeft(x, y));
    return true;
  }

  public void removeTetrimino(Tetrimino tetrimino) {
    removeTetrimino(tetrimino, false);
  }

  /**
   * A piece not on this field is logged and ignored. Without removeBlocks its blocks stay in the
   * grid as dropped blocks, which is how the game keeps a landed piece.
   */
  public void removeTetrimino(Tetrimino tetrimino, boolean removeBlocks) {
    if (!this.mutableTetriminos.contains(tetrimino)) {
      LX.error("Tetromino does not belong to this field.");
      return;
    }
    if (removeBlocks) {
      for (int b = 0; b < tetrimino.numBlocks; b++) {
        Block block = tetrimino.getBlock(b);
        if (block != null) {
          this.removeBlock(tetrimino.getBlock(b));
        }
      }
    }
    this.mutableTetriminos.remove(tetrimino);
    tetrimino.dispose();
  }

  /**
   * When several blocks share a cell the first one listed decides the color; an empty cell shows
   * the background.
   */
  private int getCellColor(int x, int y) {
    if (this.visibleBlocks[x][y].size() == 0) {
      return this.background;
    }
    return this.visibleBlocks[x][y].get(0).calcColor();
  }

  public void render(int[] colors) {
    render(colors, true);
  }

  /**
   * LEFT turns the grid: cell (x, y) is drawn at screen (y, width-1-x), e.g. width 10 sends (0, 3)
   * to (3, 9); the other directions draw unrotated. With drawBackground false, empty cells are
   * skipped and keep whatever color the buffer already holds.
   */
  public void render(int[] colors, boolean drawBackground) {
    switch (this.direction) {
      case LEFT:
        for (int x = 0; x < this.width; x++) {
          for (int y = 0; y < this.height; y++) {
            if (drawBackground || !isLocationEmpty(x, y)) {
              this.screen.render(colors, y, this.width - 1 - x, getCellColor(x, y));
            }
          }
        }
        break;
      case UP:
      case RIGHT:
      case DOWN:
      default:
        for (int x = 0; x < this.width; x++) {
          for (int y = 0; y < this.height; y++) {
            // If the position is empty, ignore it unless commanded to render the background
            if (drawBackground || !isLocationEmpty(x, y)) {
              this.screen.render(colors, x, y, getCellColor(x, y));
            }
          }
        }
        break;
    }
  }

  /**
   * Same position mapping as render, but the given color is drawn without looking at the grid.
   */
  public void renderCellDirect(int[] colors, int x, int y, int color) {
    switch (this.direction) {
      case LEFT:
        this.screen.render(colors, y, this.width - 1 - x, color);
        break;
      case UP:
      case RIGHT:
      case DOWN:
      default:
        this.screen.render(colors, x, y, color);
        break;
    }
  }

  /**
   * Clearing removes every piece and block, dropping the links between them.
   */
  public void dispose() {
    clear();
  }
}
