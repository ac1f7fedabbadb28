/*
 * Immutable per-side padding for a field, widening the area where pieces may sit beyond the
 * visible cells; each static helper sets one side and leaves the other three at zero.
 */
package tetris;

public class Margin {
  public final int top;
  public final int bottom;
  public final int left;
  public final int right;

  public Margin() {
    this(0, 0, 0, 0);
  }

  public Margin(int margin) {
    this(margin, margin, margin, margin);
  }

  /**
   * Arguments run top, bottom, left, right, so vertical sides come before horizontal ones.
   */
  public Margin(int top, int bottom, int left, int right) {
    this.top = top;
    this.bottom = bottom;
    this.left = left;
    this.right = right;
  }

  static Margin TopMargin(int top) {
    return new Margin(top, 0, 0, 0);
  }

  static Margin BottomMargin(int bottom) {
    return new Margin(0, bottom, 0, 0);
  }

  static Margin LeftMargin(int left) {
    return new Margin(0, 0, left, 0);
  }

  static Margin RightMargin(int right) {
    return new Margin(0, 0, 0, right);
  }
}
