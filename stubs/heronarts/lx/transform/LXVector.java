/*
 * Replacement for the LX library's vector of three floats.
 */
package heronarts.lx.transform;

public class LXVector {
  public float x;
  public float y;
  public float z;

  public LXVector(float x, float y, float z) {
    this.x = x;
    this.y = y;
    this.z = z;
  }
}
