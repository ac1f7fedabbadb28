package tetris;

import heronarts.lx.LX;
import heronarts.lx.LXComponent;
import heronarts.lx.modulator.LXWaveshape;
import heronarts.lx.utils.LXUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tetris.tetrimino.Tetrimino;

/**
 * Game logic.
 */
public class TetrisGame extends LXComponent {
  // A soft drop is when the player accelerates the fall by pressing the down
  // key.  1 point per cell is awarded.
  public static final int POINTS_SOFT_DROP = 1;
  // A hard drop is when the player drops the tetrimino to the bottom in a single
  // motion.  2 points are awarded per drop.
  public static final int POINTS_HARD_DROP = 2;
  // Points awarded after each row is cleared
  public static final int POINTS_LINE_COMPLETED = 100;
  // Points awarded when four lines are cleared in a single drop
  public static final int POINTS_TETRIS = 800;

  public enum Status {
    READY_TO_START ("Ready To Start"),
    PLAYING ("Playing"),
    PAUSED ("Paused"),
    GAME_OVER ("GAME OVER");

    private String label;

    private Status(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return this.label;
    }
  }

  /**
   * An interface for listening to Tetris game changes.
   */
  public interface Listener {
    /**
     * Invoked when the score on the game changes.
     * 
     * @param tetrisGame Game
     * @param score The new score
     */
    default public void scoreChanged(TetrisGame tetrisGame, int score) {};

    /**
     * Invoked when the game status changes.
     * 
     * @param tetrisGame Game
     * @param status New status
     */
    default public void statusChanged(TetrisGame tetrisGame, Status status) {};
  }

  private final List<Listener> listeners = new ArrayList<Listener>();
  /**
   * Static, so it is shared by every game instance. Raised when a game ends with a higher score.
   */
  private static int highScore = 0;
  public final TetrisGameField field;
  private Status status = Status.READY_TO_START;
  private int score = 0;
  private int linesCleared = 0;
  private int level = 0;
  private int fallIntervalMs;
  private Tetrimino tetrimino;
  private long lastMoveMillis;

  public TetrisGame(LX lx, TetrisScreen screen, Direction direction, 
      TetrisTheme theme, int width, int height, int xOffset, int yOffset) {
    super(lx);
    Tetris.verbose("new game at dimensions " + width + " x " + height);
    this.field = new TetrisGameField(screen, direction, width, height, xOffset, yOffset,
      // Provide space for tetriminos to be created above the field at the top - 
      // it is critical this space is sufficient so that at least one full tetrimino can fit.
      Margin.TopMargin(4));
    this.field.setTheme(theme);
    this.field.setBackground(theme.getBackgroundColor());
    updateLevel();
  }
  
  public int getScore() {
    return this.score;
  }

  /**
   * Listeners are told once per call, so a two-line clear fires scoreChanged twice.
   */
  protected int increaseScore(int points) {
    this.score += points;
    for (Listener listener : listeners) {
      listener.scoreChanged(this, this.score);
    }
    return this.score;
  }

  public Status getStatus() {
    return this.status;
  }

  protected void setStatus(Status status) {
    // Listeners hear only real changes. Setting the current status again notifies no one.
    if (this.status != status) {
      this.status = status;
      for (Listener listener : listeners) {
        listener.statusChanged(this, this.status);
      }
    }
  }

  public int getHighScore() {
    return highScore;
  }

  public int getLinesCleared() {
    return this.linesCleared;
  }

  protected void updateLevel() {
    // Update the level, but don't allow it to be zero
    this.level = LXUtils.constrain(this.linesCleared / 10, 1, 20);
    this.fallIntervalMs = 1000 / this.level;
  }

  public void play() {
    // PLAYING has nothing to do here, and GAME_OVER cannot be left from here.
    switch (getStatus()) {
      case READY_TO_START:
        start();
        break;
      case PAUSED:
        setStatus(Status.PLAYING);
        break;
      case GAME_OVER:
        // TODO: indicate cannot play
        break;
    }
  }

  public void pause() {
    if (getStatus() == Status.PLAYING) {
      setStatus(Status.PAUSED);
    }
  }

  
  public void endGame() {
    if (getStatus() != Status.GAME_OVER) {
      gameOver();
    }
  }

  public void moveLeft() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      this.field.move(this.tetrimino, Direction.LEFT);
    }
  }

  public void moveRight() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      this.field.move(this.tetrimino, Direction.RIGHT);
    }
  }

  public void rotate() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      rotateRight();
    }
  }

  public void rotateLeft() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      this.field.rotate(this.tetrimino, false);
    }
  }

  public void rotateRight() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      this.field.rotate(this.tetrimino, true);
    }
  }

  public void softDrop() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      tryMoveDown();
      // tryMoveDown may have ended the game; in that case no points are added.
      if (getStatus() == Status.PLAYING) {
        increaseScore(POINTS_SOFT_DROP);
      }
    }
  }

  /**
   * Repeats until the piece lands, and the final call removes it and clears this.tetrimino. Points
   * are fixed per drop, not per row fallen.
   */
  public void hardDrop() {
    if ((getStatus() == Status.PLAYING) && (this.tetrimino != null)) {
      while (tryMoveDown());
      if (getStatus() == Status.PLAYING) {
        increaseScore(POINTS_HARD_DROP);
      }
    }
  }

  private final List<Integer> completedRows = new ArrayList<Integer>();
  private final List<TetrisField.Block> completedBlocks = new ArrayList<TetrisField.Block>();
  private final LXWaveshape rowAnimation = LXWaveshape.TRI;
  private static final int ANIMATION_LENGTH_MS = 1000;

  private void start() {
    if (getStatus() != Status.READY_TO_START) {
      LX.error("TetrisGame can not be started if it is not ready.");
      return;
    }
    // Starts the fall timer so the first drop waits a full interval.
    this.lastMoveMillis = this.lx.engine.nowMillis;
    addTetrimino();
    setStatus(Status.PLAYING);
  }

  public void loop(double deltaMs) {
    if (getStatus() != Status.PLAYING) {
      // Don't render the background here as it is redundant
      return;
    }
    long elapsed = this.lx.engine.nowMillis - this.lastMoveMillis;
    // While cleared rows animate, nothing falls or spawns. lastMoveMillis was set when the piece
    // landed, so elapsed times the animation.
    if (this.completedRows.size() > 0) {
      // completedRows is stored bottom row first, since tryMoveDown scans from height - 1 upward.
      // Walking it backwards therefore deletes the topmost row first.
      if (elapsed > ANIMATION_LENGTH_MS) {
        // Delay complete: delete the rows now
        // Delete in reverse, from the top row down, so that if multiple rows are cleared at once,
        // the move down operations don't drop rows that were scheduled to be deleted
        for (int iRow = this.completedRows.size() - 1; iRow >= 0; --iRow) {
          this.field.deleteRow(this.completedRows.remove(iRow));
        }
        this.completedBlocks.clear();

      } else {
        // Still animating
        double basis = 1.0 - LXUtils.wrapn(((elapsed / (double)ANIMATION_LENGTH_MS) * 3.0));
        // The basis runs three cycles per second. At elapsed 500 ms, 1.5 wraps to 0.5, so the
        // basis is 0.5.
        double animationLevel = this.rowAnimation.compute(basis);
        for (TetrisField.Block block : this.completedBlocks) {
          block.setAnimationLevel(animationLevel);
        }
      }
      return;
    }
    if (elapsed > this.fallIntervalMs) {
      // After a landing this.tetrimino is null, so a new piece spawns one fall interval later.
      if (this.tetrimino == null) {
        // A new tetrimino is dropping
        addTetrimino();
      }
      tryMoveDown();
    }
  }

  private boolean tryMoveDown() {
      // Reset even when the move fails, which times both the row animation and the next spawn.
      this.lastMoveMillis = this.lx.engine.nowMillis;
      boolean moved = this.field.move(this.tetrimino, Direction.DOWN);
      if (!moved) {
        // The landed blocks stay on the field; only the tetrimino itself is dropped.
        this.field.removeTetrimino(this.tetrimino);
        this.tetrimino = null;
        // If any row has been completely filled, clear it
        for (int row = this.field.height - 1; row >= 0; row--) {
          boolean rowFull = true;
          for (int x = 0; x < this.field.width; x++) {
            if (this.field.isLocationEmpty(x, row)) {
                rowFull = false;
                break;
            }
          }
          if (rowFull) {
            // Delay row deletion so players can see the results of their work
            this.completedRows.add(row);
            // Keep a reference to all the blocks in the row now, for animation purposes
            for (int x = 0; x < this.field.width; x++) {
              this.completedBlocks.addAll(this.field.getCell(x, row).blocks);
            }
          }
        }
        if (this.completedRows.size() > 0) {
          // Add to the score based on how many lines were cleared
          int lines = this.completedRows.size();
          // 4 lines give 800 points, 5 lines give 900, and 3 lines give 300.
          while (lines >= 4) {
            increaseScore(POINTS_TETRIS);
            lines -= 4;
          }
          while (lines >= 1) {
            increaseScore(POINTS_LINE_COMPLETED);
            lines -= 1;
          }
          this.linesCleared += this.completedRows.size();
          updateLevel();

        } else {
          // Checked only when no row was cleared. Any block still above row 0, in the top margin,
          // ends the game.
          for (TetrisField.Block block : field.blocks) {
            if (!field.isVisible(block.getX(), block.getY())) {
              // Non-visible block: end of game
              gameOver();
              return false;
            }
          }
        }
      }
      return moved;
  }

  private void addTetrimino() {
    this.tetrimino = field.addTetrimino();
    if (this.tetrimino == null) {
      LX.error("Game failed, could not create tetrimino.");
      // Sets GAME_OVER directly, without the verbose game-over log.
      setStatus(Status.GAME_OVER);
      return;
    }
    // Centred horizontally, with its bottom row at y -1 just above the visible field. Width 10 and
    // piece width 4 place it at x 3.
    field.locateBottomLeft(this.tetrimino,
      (field.width - this.tetrimino.getWidth()) / 2,
      -1);
  }

  private void gameOver() {
    Tetris.verbose("GAME OVER.  Score: " + this.score + "  Level: " + this.level + "  Lines Cleared: " + this.linesCleared);
    highScore = LXUtils.max(highScore, this.score);
    setStatus(Status.GAME_OVER);
  }

  public final void addListener(Listener listener) {
    // A null listener throws NullPointerException, and a duplicate throws IllegalStateException.
    Objects.requireNonNull(listener, "May not add null TetrisGame.Listener");
    if (this.listeners.contains(listener)) {
      throw new IllegalStateException("May not add duplicate TetrisGame.Listener: " + listener);
    }
    this.listeners.add(listener);
  }
  
  public final void removeListener(Listener listener) {
    // Removing an unregistered listener throws IllegalStateException.
    if (!this.listeners.contains(listener)) {
      throw new IllegalStateException("May not remove non-registered TetrisGame.Listener: " + listener);
    }
    this.listeners.remove(listener);
  }

  public void render(int[] colors) {
    this.field.render(colors);
  }

  @Override
  public void dispose() {
    this.field.dispose();
  }
}
