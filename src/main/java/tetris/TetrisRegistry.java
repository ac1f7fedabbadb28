/*
 * Keeps one shared, ordered list of tetrimino classes and builds instances from them by
 * reflection. The list starts with seven default classes and can then be changed through
 * addTetrimino and removeTetrimino. createRandomTetrimino picks an index into the read-only view
 * and hands the class to createTetrimino, which goes to instantiateTetrimino. That method looks
 * first for a constructor taking a TetrisField and then for a public no-argument one.
 */
package tetris;

import heronarts.lx.LX;
import heronarts.lx.utils.LXUtils;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import tetris.tetrimino.JTetrimino;
import tetris.tetrimino.LTetrimino;
import tetris.tetrimino.STetrimino;
import tetris.tetrimino.SquareTetrimino;
import tetris.tetrimino.StraightTetrimino;
import tetris.tetrimino.TTetrimino;
import tetris.tetrimino.Tetrimino;
import tetris.tetrimino.ZTetrimino;

/**
 * Lightweight singleton class to manage the various kinds of tetris pieces and
 * factory methods that produce them.
 */
public class TetrisRegistry {

  /**
   * Created lazily by get(); there is no synchronization, so two threads calling get() at the same
   * time could each build an instance.
   */
  private static TetrisRegistry current;

  public static TetrisRegistry get() {
    return (current == null) ? current = new TetrisRegistry() : current;
  }

  /**
   * Filled by the static block below, which runs when the class is initialized. That is before
   * get() can construct an instance, so every instance copies all seven defaults.
   */
  private static final List<Class<? extends Tetrimino>> DEFAULT_TETROMINOS = new ArrayList<Class<? extends Tetrimino>>();

  /**
   * A per-instance copy, so adding or removing on the registry never changes DEFAULT_TETROMINOS.
   */
  private final List<Class<? extends Tetrimino>> mutableTetriminos =
    new ArrayList<Class<? extends Tetrimino>>(DEFAULT_TETROMINOS);

  /**
   * A live read-only view: additions and removals made through the methods below show up here at
   * once.
   */
  public final List<Class<? extends Tetrimino>> tetriminos = Collections.unmodifiableList(this.mutableTetriminos);

  static {
    DEFAULT_TETROMINOS.add(StraightTetrimino.class);
    DEFAULT_TETROMINOS.add(SquareTetrimino.class);
    DEFAULT_TETROMINOS.add(TTetrimino.class);
    DEFAULT_TETROMINOS.add(JTetrimino.class);
    DEFAULT_TETROMINOS.add(LTetrimino.class);
    DEFAULT_TETROMINOS.add(STetrimino.class);
    DEFAULT_TETROMINOS.add(ZTetrimino.class);
  }

  /**
   * Rejects null and duplicate classes, which keeps each class in the list at most once; returns
   * this so calls can be chained.
   */
  public TetrisRegistry addTetrimino(Class<? extends Tetrimino> tetrimino) {
    Objects.requireNonNull(tetrimino, "May not add null TetrisRegistry.addTetrimino");
    if (this.mutableTetriminos.contains(tetrimino)) {
      throw new IllegalStateException("Attemping to register tetrimino twice: " + tetrimino);
    }
    this.mutableTetriminos.add(tetrimino);
    return this;
  }

  /**
   * A class that is not registered is an error rather than a no-op, so callers must check
   * tetriminos first.
   */
  public TetrisRegistry removeTetrimino(Class<? extends Tetrimino> tetrimino) {
    if (!this.mutableTetriminos.contains(tetrimino)) {
      throw new IllegalStateException("Attemping to unregister tetrimino that does not exist: " + tetrimino);
    }
    this.mutableTetriminos.remove(tetrimino);
    return this;
  }

  public Tetrimino createRandomTetrimino(TetrisField field) throws Exception {
    // Passes size minus one as the upper bound, for example 6 with the seven defaults. Each
    // registered class gets an equal chance, and the result depends on the list being non-empty.
    return createTetrimino(field, tetriminos.get(LXUtils.randomi(tetriminos.size() - 1)));
  }

  public Tetrimino createTetrimino(TetrisField field, Class<? extends Tetrimino> tetrimino) throws Exception {
    return instantiateTetrimino(field, tetrimino);
  }

  /**
   * The inner catch falls back only on NoSuchMethodException. The outer catch also wraps failures
   * thrown from inside that fallback, such as a missing no-arg constructor or an exception in a
   * constructor. Each failure is logged and rethrown with the class name, keeping the cause.
   */
  public Tetrimino instantiateTetrimino(TetrisField field, Class<? extends Tetrimino> tetrimino) throws Exception {
    try {
      try {
        Constructor<? extends Tetrimino> c = tetrimino.getConstructor(TetrisField.class);
        return c.newInstance(field);
      } catch (NoSuchMethodException nsmx) {
        Constructor<? extends Tetrimino> c = tetrimino.getConstructor();
        return c.newInstance();
      }
    } catch (Exception x) {
      LX.error(x, "Exception in instantiateTetrimino: " + x.getMessage());
      throw new Exception(tetrimino.getSimpleName() +
        " could not be loaded. Check that all required content files are present and constructor is public.", x);
    }
  }


}
