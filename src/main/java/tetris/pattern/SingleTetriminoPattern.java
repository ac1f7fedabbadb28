/*
 * An LX pattern that places one tetrimino on a Tetris field using normalized X/Y, rotation and
 * color parameters. The constructor builds a field over the current TetrisScreen and adds a first
 * piece; the Randomize trigger swaps it for a new one. Each frame, run applies color and rotation,
 * converts X/Y into a bottom-left cell, and renders the field.
 */
package tetris.pattern;

import heronarts.lx.LX;
import heronarts.lx.LXCategory;
import heronarts.lx.color.LXColor;
import heronarts.lx.color.LinkedColorParameter;
import heronarts.lx.parameter.CompoundParameter;
import heronarts.lx.parameter.EnumParameter;
import heronarts.lx.parameter.TriggerParameter;
import heronarts.lx.pattern.LXPattern;

import tetris.Direction;
import tetris.Margin;
import tetris.Tetris;
import tetris.TetrisField;
import tetris.TetrisScreen;
import tetris.TetrisTheme;
import tetris.tetrimino.Tetrimino;

@LXCategory(Tetris.CATEGORY)
public class SingleTetriminoPattern extends LXPattern {

  /**
   * Built over TetrisScreen.get(), so a screen must be constructed before this pattern.
   */
  protected final TetrisField field;

  public final CompoundParameter x =
    new CompoundParameter("X", 0.5)
    .setDescription("X location");

  public final CompoundParameter y =
    new CompoundParameter("Y", 0.5)
    .setDescription("Y location");

  public final EnumParameter<Direction> orientation =
    new EnumParameter<Direction>("Rotate", Direction.UP)
    .setDescription("Orientation of the tetrimino");

  public final LinkedColorParameter color =
    new LinkedColorParameter("Color", LXColor.WHITE)
    .setDescription("Tetrimino color");

  public final TriggerParameter randomize =
    new TriggerParameter("Randomize", this::onRandomize)
    .setDescription("Create new tetrimino of a random type");

  private Tetrimino tetrimino;

  public SingleTetriminoPattern(LX lx) {
    super(lx);
    addParameter("color", this.color);
    addParameter("x", this.x);
    addParameter("y", this.y);
    addParameter("rotate", this.orientation);
    addParameter("randomize", this.randomize);
    this.field = new TetrisField(TetrisScreen.get(), new Margin());
    // Uses the B&W theme; each frame also sets the piece's own color from the color parameter.
    this.field.setTheme(TetrisTheme.BLACK_AND_WHITE);
    createTetrimino();
  }

  private void createTetrimino() {
    // Removes the old piece before adding the new one, so the field holds only the current
    // tetrimino.
    if (this.tetrimino != null) {
      field.removeTetrimino(this.tetrimino, true);
    }
    this.tetrimino = field.addTetrimino();
  }

  private void onRandomize() {
    createTetrimino();
  }

  @Override
  protected void run(double deltaMs) {
    double x = this.x.getValue();
    double y = this.y.getValue();
    Direction direction = this.orientation.getEnum();
    this.tetrimino.setColor(this.color.calcColor());
    this.tetrimino.setDirection(direction);
    // Width and height are read after setDirection, so both bounds use the current orientation.
    // For example, a field 10 wide with a piece 4 wide gives xMax 6, and X at 0.5 truncates to
    // column 3.
    int xMax = this.field.width - tetrimino.getWidth();
    // Y at 0 puts the bottom edge on row height - 1. Y at 1 raises it by yRange. For example,
    // height 20 with a piece 2 high gives yRange 18, and Y at 0.5 gives row 20 - 1 - 9 = 10.
    int yRange = this.field.height - this.tetrimino.getHeight();
    this.field.locateBottomLeft(
      this.tetrimino,
      (int) (x * xMax),
      (int) (this.field.height - 1 - (y * yRange)));
    this.field.render(colors);
  }

}
