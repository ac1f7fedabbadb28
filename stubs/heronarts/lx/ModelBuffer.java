/*
 * Replacement for the LX library's model buffer: one color per point of the model.
 */
package heronarts.lx;

public class ModelBuffer {
  private final int[] array;

  public ModelBuffer(LX lx) {
    this.array = new int[lx.getModel().size()];
  }

  public int[] getArray() {
    return this.array;
  }

  /**
   * The buffer holds no resource beyond its array.
   */
  public void dispose() {}
}
