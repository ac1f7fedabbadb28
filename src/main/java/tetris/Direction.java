/*
 * Four directions, each naming its neighbour a quarter turn either way: clockwise runs UP, RIGHT,
 * DOWN, LEFT and back to UP, and each counter-clockwise result is the reverse, so four turns in
 * one sense return to the start.
 */
package tetris;

import heronarts.lx.utils.LXUtils;

public enum Direction {
  UP {
    public Direction rotateCW() { return RIGHT; }
    public Direction rotateCCW() { return LEFT; }
  },
  DOWN {
    public Direction rotateCW() { return LEFT; }
    public Direction rotateCCW() { return RIGHT; }
  },
  LEFT {
    public Direction rotateCW() { return UP; }
    public Direction rotateCCW() { return DOWN; }
  },
  RIGHT {
    public Direction rotateCW() { return DOWN; }
    public Direction rotateCCW() { return UP; }
  };

  public abstract Direction rotateCW();
  public abstract Direction rotateCCW();

  public static Direction random() {
    return values()[LXUtils.randomi(values().length - 1)];
  }
}
