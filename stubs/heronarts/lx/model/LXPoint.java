/*
 * Replacement for the LX library's point: a position, its index in the model's color buffer and
 * its coordinates normalized to the root model's bounds.
 */
package heronarts.lx.model;

public class LXPoint {
  public int index;
  public final float x;
  public final float y;
  public final float z;
  public float xn;
  public float yn;
  public float zn;

  public LXPoint(double x, double y, double z) {
    this.x = (float) x;
    this.y = (float) y;
    this.z = (float) z;
  }
}
