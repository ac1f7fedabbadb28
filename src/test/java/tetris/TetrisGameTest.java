/*
 * Plays small Tetris games against the shared TetrisScreen, with the registry cut down to squares,
 * and checks wall stops, line clearing, scoring, game over and listener calls. It also checks
 * piece placement in a TetrisField and that a removed piece type is not dealt until added again.
 * Frames run through Studio, then game.loop, between drops.
 */
package tetris;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import heronarts.lx.studio.Studio;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import tetris.tetrimino.SquareTetrimino;
import tetris.tetrimino.StraightTetrimino;
import tetris.tetrimino.Tetrimino;

class TetrisGameTest {

  /**
   * Runs the body with squares as the only registered piece.
   */
  private static void withSquaresOnly(Runnable body) {
    TetrisRegistry registry = TetrisRegistry.get();
    // Copied first, so the registry's own list is not streamed while pieces are removed from it.
    List<Class<? extends Tetrimino>> saved = new ArrayList<Class<? extends Tetrimino>>(registry.tetriminos);
    saved.stream().filter(c -> c != SquareTetrimino.class).forEach(registry::removeTetrimino);
    try {
      body.run();
    } finally {
      saved.stream().filter(c -> c != SquareTetrimino.class).forEach(registry::addTetrimino);
    }
  }

  private static Tetrimino piece(TetrisGame game) {
    return game.field.tetriminos.get(0);
  }

  @Test
  void wallsStopThePieceAndFullLinesClearAndScore() {
    Studio studio = new Studio();
    withSquaresOnly(() -> {
      TetrisGame game = new TetrisGame(studio.lx, TetrisScreen.get(), Direction.UP, TetrisTheme.CLASSIC, 4, 4, 0, 0);
      game.play();
      game.moveLeft();
      game.moveLeft();
      // Two moves left bring the square's left edge to column 0.
      assertEquals(0, piece(game).getXmin());
      game.hardDrop();
      // A hard drop alone scores 2.
      assertEquals(2, game.getScore());

      studio.frames(70);
      game.loop(16);
      game.moveRight();
      game.moveRight();
      assertEquals(3, piece(game).getXmax());
      game.hardDrop();
      // Two drops at 2 each plus two completed lines; two 2 x 2 squares side by side fill two rows
      // of 4, giving the 8 blocks checked below.
      assertEquals(2 + 2 + 2 * TetrisGame.POINTS_LINE_COMPLETED, game.getScore());
      assertEquals(2, game.getLinesCleared());
      assertEquals(8, game.field.blocks.size());

      studio.frames(70);
      game.loop(16);
      // After further frames and a loop the cleared blocks are gone and play goes on.
      assertTrue(game.field.blocks.isEmpty());
      assertEquals(TetrisGame.Status.PLAYING, game.getStatus());
    });
  }

  @Test
  void aPieceThatCanNotEnterTheFieldEndsTheGame() {
    Studio studio = new Studio();
    withSquaresOnly(() -> {
      TetrisGame game = new TetrisGame(studio.lx, TetrisScreen.get(), Direction.UP, TetrisTheme.CLASSIC, 3, 2, 0, 0);
      List<TetrisGame.Status> heard = new ArrayList<TetrisGame.Status>();
      game.addListener(new TetrisGame.Listener() {
        public void statusChanged(TetrisGame g, TetrisGame.Status status) {
          heard.add(status);
        }
      });
      game.play();
      game.hardDrop();
      studio.frames(70);
      game.loop(16);
      game.hardDrop();
      assertEquals(TetrisGame.Status.GAME_OVER, game.getStatus());
      // The listener hears PLAYING and then GAME_OVER, each exactly once.
      assertEquals(List.of(TetrisGame.Status.PLAYING, TetrisGame.Status.GAME_OVER), heard);
      assertEquals(2, game.getScore());
      assertTrue(game.getHighScore() >= 2);
      game.play();
      // play after game over leaves the status at GAME_OVER.
      assertEquals(TetrisGame.Status.GAME_OVER, game.getStatus());
    });
  }

  @Test
  void aPieceAddedAtAPlaceHasItsPivotThere() {
    new Studio();
    Tetrimino piece = new TetrisField(TetrisScreen.get()).addTetrimino(3, 5);
    // The pivot of the added piece is at the requested (3, 5).
    assertEquals(3, piece.getX());
    assertEquals(5, piece.getY());
  }

  @Test
  void aRemovedTypeIsNeverDealtUntilItIsAddedAgain() throws Exception {
    new Studio();
    TetrisRegistry registry = TetrisRegistry.get();
    TetrisField field = new TetrisField(TetrisScreen.get());
    registry.removeTetrimino(StraightTetrimino.class);
    try {
      for (int i = 0; i < 200; i++) {
        // 200 deals with the straight piece removed must never give one.
        assertFalse(registry.createRandomTetrimino(field) instanceof StraightTetrimino);
      }
    } finally {
      registry.addTetrimino(StraightTetrimino.class);
    }
    boolean dealt = false;
    for (int i = 0; i < 200 && !dealt; i++) {
      dealt = registry.createRandomTetrimino(field) instanceof StraightTetrimino;
    }
    // Once re-added, a straight piece must turn up within 200 deals.
    assertTrue(dealt);
  }
}
