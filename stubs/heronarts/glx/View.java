/*
 * Stand-in for a GLX view: the bgfx view id that draws are submitted to.
 */
package heronarts.glx;

public class View {
  public final int id;

  public View(GLX glx, int id) {
    this.id = id;
  }
}
