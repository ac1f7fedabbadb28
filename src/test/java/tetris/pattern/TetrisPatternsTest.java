/*
 * Drives three tetris patterns through a headless Studio console: each test builds its own Studio,
 * picks a pattern, sets parameters and fires controls by name, steps frames, then reads the
 * engine's color buffer back. grid walks every point of every cell under the model's "tetris"
 * submodel, and count tallies exact RGB matches in that list. The assertions therefore check game
 * state (piece position, score, status) against what the grid shows.
 */
package tetris.pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heronarts.lx.model.LXModel;
import heronarts.lx.model.LXPoint;
import heronarts.lx.studio.Studio;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tetris.TetrisGame;
import tetris.tetrimino.Tetrimino;

class TetrisPatternsTest {

  /**
   * Colors of the grid's cells, column by column.
   */
  private static List<Integer> grid(Studio studio) {
    List<Integer> cells = new ArrayList<Integer>();
    // Only the first submodel that sub("tetris") returns is read; its children are walked in model
    // order, so two grids compare point by point.
    for (LXModel cell : studio.lx.getModel().sub("tetris").get(0).children) {
      for (LXPoint p : cell.points) {
        // Masking with 0xffffff drops the alpha byte, so opaque black reads as 0 and white as
        // 0xffffff in the counts.
        cells.add(studio.lx.engine.colors[p.index] & 0xffffff);
      }
    }
    return cells;
  }

  private static long count(Studio studio, int color) {
    // Matches the masked RGB exactly, so count(studio, 0) finds black points whatever their alpha.
    return grid(studio).stream().filter(c -> c == color).count();
  }

  @Test
  void gamePlaysFromTheConsole() {
    Studio studio = new Studio();
    studio.run("pattern TetrisGame", "set Theme Classic");
    studio.frames(1);
    TetrisGame game = ((TetrisGamePattern) studio.lx.engine.getActivePattern()).game1;
    assertEquals(TetrisGame.Status.PLAYING, game.getStatus());
    Tetrimino piece = game.field.tetriminos.get(0);
    assertEquals(200, count(studio, 0x00007f));

    int y = piece.getY();
    // Seventy frames move the piece down exactly one row; y stays the baseline for the soft-drop
    // and pause checks below.
    studio.frames(70);
    assertEquals(y + 1, piece.getY());

    // Absolute controls on a field turned LEFT: Up moves right, Down moves left.
    int x = piece.getX();
    studio.run("trigger Up");
    assertEquals(x + 1, piece.getX());
    studio.run("trigger Down");
    assertEquals(x, piece.getX());
    // A soft drop moves the piece one more row (y + 2) and adds 1 to the score.
    studio.run("trigger SD");
    assertEquals(y + 2, piece.getY());
    assertTrue(studio.run("params").contains("Score = 1"));

    assertTrue(studio.run("controls").contains("UIButton \"HD\" enabled"));
    studio.run("click Play/Pause");
    assertTrue(studio.run("params").contains("Status = Paused"));
    // While paused, 140 frames, twice what moved the piece a row above, leave y at y + 2.
    studio.frames(140);
    assertEquals(y + 2, piece.getY());
    studio.run("trigger Play/Pause");
    assertTrue(studio.run("params").contains("Status = Playing"));

    // The hard drop lands the piece: the score goes from 1 to 3 and the field holds no moving
    // tetrimino.
    studio.run("trigger HD");
    assertTrue(studio.run("params").contains("Score = 3"));
    assertTrue(game.field.tetriminos.isEmpty());

    studio.frames(1);
    // The Classic grid is kept as a list so the B&W frame can be compared with it point by point.
    List<Integer> classic = grid(studio);
    studio.run("set Theme B&W");
    studio.frames(1);
    assertNotEquals(classic, grid(studio));
    // Under B&W, 200 − 196 leaves 4 points that are not black.
    assertEquals(196, count(studio, 0));
  }

  @Test
  void singleTetriminoDrawsOnePieceWhereXAndYPutItAndRandomizeReplacesIt() {
    Studio studio = new Studio();
    // With X and Y at 0, exactly 4 points are white and the tetris_col_1 output has a positive
    // level.
    studio.run("pattern SingleTetrimino", "set X 0", "set Y 0");
    studio.frames(1);
    assertEquals(4, count(studio, 0xffffff));
    assertTrue(studio.level("tetris_col_1") > 0);
    studio.run("set X 1");
    studio.frames(1);
    assertEquals(0, studio.level("tetris_col_1"));
    assertTrue(studio.level("tetris_col_20") > 0);

    SingleTetriminoPattern pattern = (SingleTetriminoPattern) studio.lx.engine.getActivePattern();
    // The old piece is kept so the test can check that Randomize puts a different tetrimino in
    // place rather than adding one: the field still holds 1 piece and 4 blocks.
    Tetrimino before = pattern.field.tetriminos.get(0);
    studio.run("trigger Randomize");
    studio.frames(1);
    assertEquals(1, pattern.field.tetriminos.size());
    assertNotEquals(before, pattern.field.tetriminos.get(0));
    assertEquals(4, pattern.field.blocks.size());
    assertEquals(4, count(studio, 0xffffff));
  }

  @Test
  void silhouettesDrawARowOfPiecesAndRandomizeReplacesIt() {
    Studio studio = new Studio();
    studio.run("pattern TetrisSilhouettes");
    studio.frames(1);
    TetrisSilhouettesPattern pattern = (TetrisSilhouettesPattern) studio.lx.engine.getActivePattern();
    // The list is copied so the old pieces survive for comparison, whatever the pattern does to
    // its own list on Randomize.
    List<Tetrimino> before = new ArrayList<Tetrimino>(pattern.field.tetriminos);
    assertTrue(count(studio, 0xffffff) >= 4);
    // Every one of the 200 points is either white or black, with no third color.
    assertEquals(200, count(studio, 0xffffff) + count(studio, 0));
    studio.run("trigger Randomize");
    studio.frames(1);
    assertFalse(pattern.field.tetriminos.isEmpty());
    // No piece from before Randomize may remain on the field.
    assertTrue(pattern.field.tetriminos.stream().noneMatch(before::contains));
    assertTrue(count(studio, 0xffffff) >= 4);
  }
}
