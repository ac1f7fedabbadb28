/*
 * Maps each tetrimino to a display color and gives the field a background color. CLASSIC picks
 * fixed colors by piece type, and BLACK_AND_WHITE draws every piece white on black.
 * PaletteTetrisTheme draws a random color from the engine's current palette swatch on black.
 */
package tetris;

import heronarts.lx.LX;
import heronarts.lx.color.LXColor;
import heronarts.lx.utils.LXUtils;

import tetris.tetrimino.JTetrimino;
import tetris.tetrimino.LTetrimino;
import tetris.tetrimino.STetrimino;
import tetris.tetrimino.SquareTetrimino;
import tetris.tetrimino.StraightTetrimino;
import tetris.tetrimino.TTetrimino;
import tetris.tetrimino.Tetrimino;
import tetris.tetrimino.ZTetrimino;

/**
 * Tetrimino color theme: defines the colors that each type of tetrimino should
 * be rendered in.
 */
public interface TetrisTheme {

  /**
   * Fields declared in an interface are implicitly public, static and final, so implementers and
   * callers share these constants.
   */
  final static int CYAN = LXColor.rgb(0, 255, 255);
  final static int BLUE_25 = LXColor.rgb(0, 0, 64);
  final static int BLUE_50 = LXColor.rgb(0, 0, 127);
  final static int GRAY = LXColor.rgb(128, 128, 128);
  final static int ORANGE = LXColor.rgb(255, 165, 0);
  final static int PURPLE = LXColor.rgb(128, 0, 128);
  final static int YELLOW = LXColor.rgb(255, 255, 0);

  /**
   * Returned as an LX packed color int, like the color getColor returns.
   */
  public int getBackgroundColor();

  public int getColor(Tetrimino tetrimino);

  final static TetrisTheme CLASSIC = new TetrisTheme() {
    @Override
    public int getBackgroundColor() {
      return BLUE_50;
    }

    @Override
    public int getColor(Tetrimino tetrimino) {
      // Checks run in this order, so a subclass matches the first type it extends. Any type not
      // listed, including a user-registered piece, falls through to GRAY.
      if (tetrimino instanceof StraightTetrimino) {
        return CYAN;
      } else if (tetrimino instanceof SquareTetrimino) {
        return YELLOW;
      } else if (tetrimino instanceof TTetrimino) {
        return PURPLE;
      } else if (tetrimino instanceof JTetrimino) {
        return LXColor.BLUE;
      } else if (tetrimino instanceof LTetrimino) {
        return ORANGE;
      } else if (tetrimino instanceof STetrimino) {
        return LXColor.GREEN;
      } else if (tetrimino instanceof ZTetrimino) {
        return LXColor.RED;
      }
      return GRAY;
    }

    @Override
    public String toString() {
      return "Classic";
    }
  };

  final static TetrisTheme BLACK_AND_WHITE = new TetrisTheme() {

    @Override
    public int getBackgroundColor() {
      return LXColor.BLACK;
    }

    @Override
    public int getColor(Tetrimino tetrimino) {
      // Ignores the piece type entirely, so every tetrimino is identical under this theme.
      return LXColor.WHITE;
    }

    @Override
    public String toString() {
      return "B&W";
    }
  };

  /**
   * Holds the LX instance so the engine's palette is read at each call, not captured once.
   */
  public static class PaletteTetrisTheme implements TetrisTheme {
    private final LX lx;

    public PaletteTetrisTheme(LX lx) {
      this.lx = lx;
    }

    @Override
    public int getBackgroundColor() {
      return LXColor.BLACK;
    }

    @Override
    public int getColor(Tetrimino tetrimino) {
      // The tetrimino argument is ignored, and a fresh random index is drawn on each call, so
      // repeated calls for the same piece can return different swatch colors. The bound passed is
      // the swatch size minus one.
      return lx.engine.palette.swatch
          .colors.get(LXUtils.randomi(lx.engine.palette.swatch
              .colors.size() - 1))
          .getColor();
    }

    @Override
    public String toString() {
      return "Palette";
    }

  }

}
